package unnamed;

/** XMPP names that the discovery, gateway, search and file transfer handlers read. */
final class Namespaces {
  static final String SEARCH = "jabber:iq:search";
  static final String FILE_STORE = "urn:xmpp:http:upload:0";

  /** True when a disco#info query lists the file store feature. */
  static boolean isFileQuery(XmlElement query) {
    return query != null && query.childrenWhere(null, XmlTags.FEATURE_ELEMENT, new String[] {"var"},
        new String[] {FILE_STORE}).length > 0;
  }

  /** Stream initiation (XEP-0095) of a file (XEP-0096) and its in-band bytestream (XEP-0047). */
  static final String transferElement = "si";
  static final String fileElement = "file";
  static final String nameAttribute = "name";
  static final String sizeAttribute = "size";
  static final String descriptionElement = "desc";
  static final String idAttribute = "id";
  static final String sidAttribute = "sid";
  static final String dataElement = "data";
}
