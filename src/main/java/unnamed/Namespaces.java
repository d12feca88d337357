package unnamed;

/**
 * Element and attribute names of the XMPP extensions that the handlers read.
 */
public final class Namespaces
{
	/** Stream initiation (XEP-0095) of a file (XEP-0096) and its in-band bytestream (XEP-0047). */
	public static final String transferElement = "si";
	public static final String requestProfile = "http://jabber.org/protocol/si/profile/file-transfer";
	public static final String fileElement = "file";
	public static final String nameAttribute = "name";
	public static final String sizeAttribute = "size";
	public static final String descriptionElement = "desc";
	public static final String idAttribute = "id";
	public static final String sidAttribute = "sid";
	public static final String dataElement = "data";
}
