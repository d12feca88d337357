package unnamed;

/**
A feature descriptor for XMPP session support.
*/
final class SessionStarter extends XmppFeature implements StanzaListener{

	/**
	Creates a new descriptor for XMPP session functionality.
	*/
	public SessionStarter(){
		super("urn:ietf:params:xml:ns:xmpp-session");
	}

	/**
	Starts the session by sending a request for a session via the transport.
	@param stream the transport to use
	*/
	public final void start(XmlTags stream){
		// Kept so handleStanza can report success on the same transport.
		this.stream=stream;
		XmlElement iq=new IncomingPacket(null, "set");
		iq.appendChild(new XmlElement(namespace, "session"));
		// The listener is registered before sending, so a reply carrying this id is caught even if
		// it arrives at once.
		XmlTags.addListener(new IqPacket("iq", new String[] { "id" }, new String[] { iq.getAttribute("id") }), this);
		this.stream.send(iq);
	}
	
	/**
	Interprets a response for a session request, evaluating the &lt;iq&gt; stanza provided.
	@param stanza the stanza to interpret
	*/
	public final void handleStanza(XmlElement stanza){
		// Any other type, such as "error", is only logged and the session is not reported as
		// started.
		if("result".equals(stanza.getAttribute("type")))
			stream.onSessionStarted(); // we started the session, so we indicate success
		else
			Log.write(Log.ERROR, "cannot start session");
	}
}
