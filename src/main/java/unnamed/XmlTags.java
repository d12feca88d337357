package unnamed;

/**
 * The connection and the XMPP names that the handlers read.
 */
public final class XmlTags
{
	public static final String ROSTER_NAMESPACE = "jabber:iq:roster";
	public static final String SUBSCRIPTION = "subscription";
	public static final String VCARD_NS = "vcard-temp";
	public static final String VCARD_TAG = "vCard";
	public static final String DISCO_NS = "http://jabber.org/protocol/disco#info";
	public static final String DISCO_ITEMS_NS = "http://jabber.org/protocol/disco#items";
	public static final String FEATURE_ELEMENT = "feature";
	public static final String FEATURE_VAR = "http://jabber.org/protocol/muc";
	public static final String FILE_TRANSFER_FEATURE = "http://jabber.org/protocol/si/profile/file-transfer";
	public static final String CATEGORY_CONFERENCE = "conference";
	public static final String TYPE_TEXT = "text";
	public static final String QUERY_NS = "jabber:iq:gateway";
	public static final String DATA_FORMS_NS = "jabber:x:data";
	public static final String VALIDATE_NS = "urn:xmpp:media-element";
	public static final String VALIDATE_TAG = "media";
	public static final String MEDIA_SOURCE = "uri";
	public static final String X_NAMESPACE = "http://jabber.org/protocol/muc#user";
	public static final String SENDER_NAMESPACE = "jabber:x:delay";
	public static final String SENDER_ELEMENT = "x";
}
