package unnamed;

/**
 * A file offered to the account by stream initiation, and its data received over an in-band
 * bytestream: the offer is answered once the user has chosen, each data block is decoded into the
 * buffer, and the whole file goes to the owner of the SetRequestHandler.
 */
public final class DataTransfer implements StanzaListener
{
	private static final String streamNamespace = "http://jabber.org/protocol/ibb";

	/** The offer. */
	public XmlElement request;
	public int size;
	public String fileName;
	public String description = "";
	/** Where the file is kept, as shown to the user. */
	public String destination;
	/** The row that shows the progress, once the transfer screen has one. */
	ProgressItem progress;
	private final SetRequestHandler handler;
	private byte[] buffer;
	private int received = 0;
	private Object registration;

	DataTransfer(SetRequestHandler handler)
	{
		this.handler = handler;
	}

	static void setBuffer(DataTransfer transfer, byte[] buffer)
	{
		transfer.buffer = buffer;
	}

	static void setRegistration(DataTransfer transfer, Object registration)
	{
		transfer.registration = registration;
	}

	/**
	 * Answers the offer: in-band bytestreams are chosen, or the offer is refused.
	 */
	public final void setAccepted(boolean accepted)
	{
		if(accepted)
		{
			XmlTags.getInstance().send(KeypadLetters.toIqStanza(this.request));
			return;
		}
		XmlTags.removeListener(this.registration);
		IncomingPacket refusal = new IncomingPacket("iq", this.request.getAttribute("from"), "error", this.request.getAttribute("id"));
		XmlElement error = refusal.createChild(null, "error");
		error.setAttribute("type", "cancel");
		error.createChild("urn:ietf:params:xml:ns:xmpp-stanzas", "forbidden");
		XmlTags.getInstance().send(refusal);
	}

	/**
	 * The opening of the bytestream, a block of data or its closing; each is answered. The
	 * opening's listener gives way to one for the closing, which delivers a complete file.
	 */
	public final void handleStanza(XmlElement iq)
	{
		XmlElement element = iq.getChildren()[0];
		String from = iq.getAttribute("from");
		XmlTags.getInstance().send(new IncomingPacket("iq", from, "result", iq.getAttribute("id")));
		if(Namespaces.dataElement.equals(element.name))
		{
			byte[] block = Base64.decode(element.getText());
			System.arraycopy(block, 0, this.buffer, this.received, block.length);
			this.received += block.length;
			if(this.progress != null)
			{
				this.progress.setValue(this.received);
				this.progress.relayout();
			}
		}
		else if(XmlTags.openElement.equals(element.name))
		{
			XmlTags.removeListener(this.registration);
			IqPacket close = new IqPacket("iq", new String[] {"from", "type"}, new String[] {from, "set"});
			close.child = new IqPacket("close", new String[] {"xmlns", Namespaces.sidAttribute}, new String[] {streamNamespace, element.getAttribute(Namespaces.sidAttribute)});
			this.registration = XmlTags.addListener(close, this);
		}
		else
		{
			XmlTags.removeListener(this.registration);
			if(this.received == this.size)
				this.handler.owner.deliverBytes(this.buffer, this.request.getChild(null, Namespaces.transferElement).getAttribute("mime-type"), null, this);
		}
	}
}
