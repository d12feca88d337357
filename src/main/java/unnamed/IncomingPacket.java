package unnamed;

/**
 * A stanza of the jabber:client namespace: iq, message or presence.
 */
public class IncomingPacket extends XmlElement
{
	private static int lastId = 0;

	/**
	 * A stanza with the given name; a null recipient, type or id leaves that attribute out.
	 */
	public IncomingPacket(String name, String to, String type, String id)
	{
		super("jabber:client", name);
		if(to != null) setAttribute("to", to);
		if(type != null) setAttribute("type", type);
		if(id != null) setAttribute("id", id);
	}

	/**
	 * An iq stanza with a fresh id.
	 */
	public IncomingPacket(String to, String type)
	{
		this("iq", to, type, "q" + nextId());
	}

	public IncomingPacket(XmlElement stanza)
	{
		super(stanza);
	}

	private static synchronized int nextId()
	{
		return ++lastId;
	}

	/**
	 * The text of a message's body or of a presence's status; null when there is none.
	 */
	public final String getBody()
	{
		XmlElement body = getChild(null, "message".equals(this.name) ? "body" : "status");
		return body == null ? null : body.getText();
	}
}
