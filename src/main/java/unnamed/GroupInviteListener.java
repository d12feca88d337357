/*
 * Handles the reply to a group-chat move by replacing a one-to-one chat window with the group chat
 * for the stanza's "from" address. Inside a display batch it closes the old window and opens the
 * group chat, then sets the nickname and sends FIRE to the new window's input. Every "chat" entry
 * of the old window's backlog is then resent as a groupchat message tagged with a sender element.
 * Errors are ignored.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;

final class GroupInviteListener extends StanzaHandler {
	private final ChatWindow chatScreen;

	GroupInviteListener(ChatWindow chatScreen) {
		this.chatScreen = chatScreen;
	}

	public final void handleError(XmlElement stanza_) {
	}

	public final void handleResult(XmlElement stanza_) {
		String jid = stanza_.getAttribute("from");
		XmlTags connection = XmlTags.getInstance();
		RosterEntry contact = connection.getRoster().getEntry(jid);
		
		// Without a roster entry for the address, nothing is changed; an entry found here is cast
		// to GroupChat.
		if (contact == null)
			return;

		GroupChat groupRecord = (GroupChat) contact;

		try {
			DisplayManager.beginBatch();
			DisplayManager.getInstance().close(chatScreen);
			AppModel.getInstance().openChat(groupRecord, null);
		} catch (Exception e) {
		} finally {
			DisplayManager.endBatch();
		}

		// The new window is looked up by jid in the chats map that openChat fills.
		ChatWindow chat = (ChatWindow) AppModel.getChats().get(jid);

		String nickname = chatScreen.nickname;
		// Without a nickname on the old window, the connection's own jid is used.
		if (nickname == null)
			nickname = chatScreen.connection.jid;
		chat.setNickname(nickname);
		chat.selectItem(chat.inputBox);
		chat.inputBox.setData(chat.messageList);
		chat.handleKey(DisplayManager.getInstance().getKeyCode(Canvas.FIRE));

		ChatEntry msg;

		// resend the chat backlog into the group chat
		Enumeration e = chatScreen.getBacklog().elements();
		String fromJid = connection.jid;
		while (e.hasMoreElements()) {
			msg = (ChatEntry) e.nextElement();
			if (msg.type.equals("chat")) {
				ChatMessage m = new ChatMessage(jid, "groupchat");
				m.setBody(msg.body);
				XmlElement x = m.createChild(XmlTags.SENDER_NAMESPACE,
						XmlTags.SENDER_ELEMENT);
				// Entries with origin 1 are tagged with the local account's jid; all others are
				// tagged with the nickname.
				if (msg.origin == 1) {
					x.setAttribute("from", fromJid);
				} else {
					x.setAttribute("from", nickname);
				}
				connection.send(m);
			}
		}
	}
}
