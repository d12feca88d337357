package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Image;

/**
 * The connection and the XMPP names that the handlers read.
 */
public final class XmlTags implements Runnable, StanzaListener
{
	public static final String ROSTER_NAMESPACE = "jabber:iq:roster";
	public static final String SUBSCRIPTION = "subscription";
	public static final String VCARD_NS = "vcard-temp";
	public static final String VCARD_TAG = "vCard";
	public static final String DISCO_NS = "http://jabber.org/protocol/disco#info";
	public static final String DISCO_ITEMS_NS = "http://jabber.org/protocol/disco#items";
	public static final String FEATURE_ELEMENT = "feature";
	public static final String MUC_NS = "http://jabber.org/protocol/muc";
	public static final String FILE_TRANSFER_FEATURE = "http://jabber.org/protocol/si/profile/file-transfer";
	public static final String CATEGORY_CONFERENCE = "conference";
	public static final String TYPE_TEXT = "text";
	public static final String GATEWAY_NS = "jabber:iq:gateway";
	public static final String DATA_FORMS_NS = "jabber:x:data";
	public static final String MEDIA_NS = "urn:xmpp:media-element";
	public static final String MEDIA_TAG = "media";
	public static final String MEDIA_SOURCE = "uri";
	public static final String MUC_USER_NS = "http://jabber.org/protocol/muc#user";
	public static final String SENDER_NAMESPACE = "jabber:x:delay";
	public static final String SENDER_ELEMENT = "x";
	/** Stream initiation and the opening of an in-band bytestream. */
	public static final String transferNamespace = "http://jabber.org/protocol/si";
	public static final String profileAttribute = "profile";
	public static final String openElement = "open";

	private static XmlTags instance;

	/** The registered listeners, each as { IqPacket, StanzaListener }. */
	private final Vector listeners = new Vector();
	private final Vector exclusiveListeners = new Vector();
	private final Roster roster = new Roster();
	private AppModel listener;
	private String host, user, password, resource;
	private int port;
	private OutputStream out;
	private Serializer reader;
	/** Set when the server's next stream start is to be read. */
	private boolean restarting;

	/** The full jid that the server bound; null until then. */
	public String jid;

	public static XmlTags getInstance()
	{
		if(instance == null) instance = new XmlTags();
		return instance;
	}

	/** The main screen that the connection tells of the session and the roster. */
	public static AppModel getListener(XmlTags connection)
	{
		return connection.listener;
	}

	public final Roster getRoster()
	{
		return this.roster;
	}

	/** The pictures that vCards brought, by the hex SHA-1 of their bytes as presences announce it. */
	private final Hashtable avatars = new Hashtable();

	public final void putAvatar(byte[] data, Image avatar)
	{
		Sha1Digest sha1 = new Sha1Digest();
		sha1.update(data, 0, data.length);
		byte[] hash = new byte[20];
		sha1.digest(hash);
		StringBuffer hex = new StringBuffer();
		for(int i = 0; i < hash.length; i++) hex.append(Integer.toHexString(0x100 | hash[i] & 0xff).substring(1));
		this.avatars.put(hex.toString(), avatar);
	}

	/** The picture of a contact's resource: its announced avatar once a vCard brought it, else a placeholder. */
	public final Image getAvatar(RosterEntry contact, String fullJid, String hash)
	{
		Image avatar = hash == null ? null : (Image) this.avatars.get(hash);
		return avatar != null ? avatar : Container.placeholderIcon;
	}

	/**
	 * Connects to host:port and logs in as user@host/resource, in a thread of its own.
	 */
	public final void connect(String host, int port, String user, String password, String resource, AppModel listener)
	{
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
		this.resource = resource;
		this.listener = listener;
		new Thread(this).start();
	}

	/**
	 * Reads the stream: each stanza goes to the listeners whose pattern it matches.
	 */
	public final void run()
	{
		try
		{
			StreamConnection socket = (StreamConnection) Connector.open("socket://" + this.host + ":" + this.port);
			this.out = socket.openOutputStream();
			this.reader = new Serializer(socket.openInputStream());
			CallbackRegistry.getInstance();
			CallbackRegistry.register();
			addListener(new IqPacket("presence", new String[0], new String[0]), this);
			new SetRequestHandler(TransferScreen.getInstance());
			addListener(new IqPacket("message", new String[0], new String[0]), new MessageStanzaHandler(this, false));
			restart();
			XmlElement element;
			while(true)
			{
				if(this.restarting)
				{
					this.restarting = false;
					this.reader.readStart();
				}
				if((element = this.reader.readElement()) == null) break;
				if("features".equals(element.name)) startFeatures(element);
				else dispatch(new IncomingPacket(element));
			}
			Log.write(Log.ERROR, "Connection closed");
		}
		catch(IOException e)
		{
			Log.write(Log.ERROR, "Connection failed: " + e.getMessage());
		}
	}

	/**
	 * Opens the stream, again after authentication.
	 */
	public final void restart()
	{
		this.restarting = true;
		write(("<?xml version='1.0'?><stream:stream to='" + this.host + "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>").getBytes());
	}

	private void startFeatures(XmlElement features)
	{
		if(features.getChild("urn:ietf:params:xml:ns:xmpp-sasl", "mechanisms") != null)
		{
			new SaslHandshake(this, this.user, this.password).start(this);
			return;
		}
		final boolean session = features.getChild("urn:ietf:params:xml:ns:xmpp-session", "session") != null;
		IncomingPacket bind = new IncomingPacket(null, "set");
		bind.createChild("urn:ietf:params:xml:ns:xmpp-bind", "bind").createTextChild(null, "resource", this.resource);
		sendRequest(bind, new StanzaHandler() {
			public void handleResult(XmlElement iq)
			{
				XmlTags.this.jid = iq.findPath(new String[] { null, null }, new String[] { "bind", "jid" }).getText();
				if(session) new SessionStarter().start(XmlTags.this);
				else onSessionStarted();
			}

			public void handleError(XmlElement iq)
			{
				Log.write(Log.ERROR, "cannot bind resource");
			}
		});
	}

	/**
	 * Fetches the roster; once it is in, sends the own presence.
	 */
	public final void onSessionStarted()
	{
		Log.write(Log.INFO, "logged in as " + this.jid);
		IncomingPacket get = new IncomingPacket(null, "get");
		get.createChild(ROSTER_NAMESPACE, "query");
		sendRequest(get, new StanzaHandler() {
			public void handleResult(XmlElement iq)
			{
				roster.update(iq.getChild(ROSTER_NAMESPACE, "query"));
				send(new IncomingPacket("presence", null, null, null));
				for(Enumeration e = roster.entries.elements(); e.hasMoreElements(); )
					listener.updateEntry((RosterEntry) e.nextElement(), 0);
				listener.discover(host);
			}

			public void handleError(XmlElement iq)
			{
				Log.write(Log.ERROR, "cannot fetch the roster");
			}
		});
	}

	/**
	 * A contact's presence: kept in its roster entry, and the main screen told.
	 */
	public final void handleStanza(XmlElement presence)
	{
		RosterEntry entry = this.roster.getEntry(presence.getAttribute("from"));
		String type = presence.getAttribute("type");
		// subscription requests and errors are no presence of a resource
		if(entry == null || (type != null && !"unavailable".equals(type))) return;
		entry.updatePresence((IncomingPacket) presence);
		this.listener.updateEntry(entry, 0);
	}

	/** A message has been received and its chat told. */
	public final void messageReceived()
	{
		Log.write(Log.INFO, "message received");
	}

	private void dispatch(IncomingPacket stanza)
	{
		Object[] registrations = null;
		synchronized(this.listeners)
		{
			for(int i = 0; registrations == null && i < this.exclusiveListeners.size(); i++)
				if(((IqPacket) ((Object[]) this.exclusiveListeners.elementAt(i))[0]).matches(stanza))
					registrations = new Object[] { this.exclusiveListeners.elementAt(i) };
			if(registrations == null)
			{
				registrations = new Object[this.listeners.size()];
				this.listeners.copyInto(registrations);
			}
		}
		for(int i = 0; i < registrations.length; i++)
		{
			Object[] registration = (Object[]) registrations[i];
			if(((IqPacket) registration[0]).matches(stanza)) ((StanzaListener) registration[1]).handleStanza(stanza);
		}
	}

	/**
	 * Hands each received stanza that matches the pattern to the listener; returns the
	 * registration that removeListener takes.
	 */
	public static Object addListener(IqPacket pattern, StanzaListener listener)
	{
		return register(getInstance().listeners, pattern, listener);
	}

	/**
	 * As addListener, but a stanza that matches the pattern goes to this listener alone.
	 */
	public static Object addExclusiveListener(IqPacket pattern, StanzaListener listener)
	{
		return register(getInstance().exclusiveListeners, pattern, listener);
	}

	private static Object register(Vector list, IqPacket pattern, StanzaListener listener)
	{
		Object registration = new Object[] { pattern, listener };
		synchronized(getInstance().listeners)
		{
			list.addElement(registration);
		}
		return registration;
	}

	public static void removeListener(Object registration)
	{
		XmlTags connection = getInstance();
		synchronized(connection.listeners)
		{
			connection.listeners.removeElement(registration);
			connection.exclusiveListeners.removeElement(registration);
		}
	}

	public final void send(XmlElement stanza)
	{
		write(Serializer.serialize(stanza));
	}

	/**
	 * Sends an iq; its result or error goes to the handler (when not null) unless the time-out in
	 * milliseconds (negative for the default) has passed.
	 */
	public final void sendRequest(IncomingPacket iq, StanzaHandler handler, int timeout)
	{
		if(handler != null) CallbackRegistry.getInstance().track(iq, handler, timeout);
		send(iq);
	}

	public final void sendRequest(IncomingPacket iq, StanzaHandler handler)
	{
		sendRequest(iq, handler, -1);
	}

	private synchronized void write(byte[] data)
	{
		try
		{
			this.out.write(data);
			this.out.flush();
		}
		catch(IOException e)
		{
			Log.write(Log.ERROR, "cannot send: " + e.getMessage());
		}
	}
}
