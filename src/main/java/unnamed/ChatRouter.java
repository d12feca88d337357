/*
 * Routes chat events for one contact, identified by the jid and display name given at
 * construction, to the shared AppModel singleton. Most methods first look the jid up in the roster
 * and forward only when an entry exists; forwardEvent forwards without that check.
 */
package unnamed;

final class ChatRouter implements EventRouter {

	private String jid;

	private String name;

	public ChatRouter(String jid, String name) {
		this.jid = jid;
		this.name = name;
	}

	public final void forwardPresence(boolean lastSeen, Namespaces fromState) {
		AppModel appModel = AppModel.getInstance();

		if (AppContext.getInstance().getRoster().getEntry(jid) != null) {
			appModel.forwardPresence(lastSeen, fromState);
		}
	}

	/**
	 * The sender and portName arguments are ignored: the sender is replaced by the roster lookup
	 * for jid, and the stored name is passed on.
	 */
	public final void forwardMessage(RosterEntry sender, String portName, XmlElement message) {
		AppModel appModel = AppModel.getInstance();

		sender = AppContext.getInstance().getRoster().getEntry(jid);
		if (sender != null) {
			appModel.forwardMessage(sender, name, message);
		}
	}

	/**
	 * The reply is sent even when the contact is not in the roster; a null contact fails the
	 * instanceof test, so the type is then "chat".
	 */
	public final void forwardAndNotify(String text, boolean isHighlight, Namespaces format) {
		AppModel appModel = AppModel.getInstance();
		RosterEntry contact = AppContext.getInstance().getRoster().getEntry(jid);

		if (contact != null) {
			appModel.forwardAndNotify(name, isHighlight, format);
		}

		ChatMessage reply = new ChatMessage(jid, contact instanceof GroupChat ? "groupchat" : "chat");
		reply.setBody(MediaItemForm.resources.getString(911)
			+ " " + appModel.prefix + text + appModel.suffix);
		AppContext.getInstance().send(reply);
	}

	public final void forwardText(String text, Namespaces format) {
		AppModel appModel = AppModel.getInstance();

		if (AppContext.getInstance().getRoster().getEntry(jid) != null) {
			appModel.forwardText(name, format);
		}
	}

	public final void forwardEvent(int evt, int arg, Namespaces format) {
		AppModel.getInstance().forwardEvent(evt, arg, format);
	}

}
