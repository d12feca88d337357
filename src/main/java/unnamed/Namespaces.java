package unnamed;

/** XMPP names that the discovery, gateway and search handlers read. */
final class Namespaces {
  static final String DISCO_INFO = XmlTags.DISCO_NS;
  static final String IQ = XmlTags.QUERY_NS;
  static final String SEARCH = "jabber:iq:search";
  static final String FILE_STORE = "urn:xmpp:http:upload:0";

  /** True when a disco#info query lists the file store feature. */
  static boolean isFileQuery(XmlElement query) {
    return query != null && query.childrenWhere(null, XmlTags.FEATURE_ELEMENT, new String[] {"var"},
        new String[] {FILE_STORE}).length > 0;
  }
}
