/*
 * A text box for composing a message to one roster contact, prefilled from the owning ChatWindow's
 * draft. The constructor resolves the destination address and starts a one-second repeating
 * RefreshTask on the shared timer. Send transmits a "chat" message, logs it on the contact and
 * refreshes the chat screen; back saves the typed text as the draft. Both commands dismiss the box
 * and cancel the task.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class ChatInputBox extends TextBox implements CommandListener {

	private static Localizer localizer = Localizer.getInstance();
	
	private ChatWindow screen;
	private RosterEntry contact;
	
	protected Command sendCommand = new Command(localizer.getString(11), Command.OK, 1);
	private Command backCommand = new Command(localizer.getString(1), Command.CANCEL, 1);	

	private String title = "";

	
	protected String jid = null;
	
	RefreshTask refreshTask = new RefreshTask(this);

	// text box for composing a message to the contact

	public ChatInputBox (ChatWindow screen, RosterEntry contact, String jid) {
		// Initial text is the chat window's saved draft, capped at 2000 characters, with any input
		// allowed.
		super("", screen.draft, 2000, TextField.ANY);
		this.screen = screen;
		this.contact = contact;
		this.title = this.contact.getName();
		this.setTitle(this.title);
		this.addCommand(sendCommand);
		this.addCommand(backCommand);
		this.setCommandListener(this);
		
		this.jid = jid;
		// With no address given, the "from" of the presence the contact returns for a null
		// argument is used; jid stays null when none is found.
		if (jid == null) {
			XmlElement presence = contact.findPresence(null);
			if (presence != null) this.jid = presence.getAttribute("from");
		}
		
		// First run after one second, then every second, until a command branch below cancels the
		// task.
		DisplayManager.getTimer().scheduleAtFixedRate(refreshTask, 1000L, 1000L);
	}


	public void commandAction (Command command, Displayable arg1) {
		if (command == this.sendCommand) {
			ChatMessage msg = createMessage(this.jid, "chat");
			this.contact.addMessage(this.jid, msg);
			screen.refresh();
			try {
				// endBatch sits in finally, so the batch is closed even if show throws.
				DisplayManager.beginBatch();
		        DisplayManager.show((Displayable) null);
			} finally {
				DisplayManager.endBatch();
			}
			refreshTask.cancel();
		} else if (command == this.backCommand) {
			// Keeping the text here lets the next box for this chat open with it, since the
			// constructor reads screen.draft.
			this.screen.draft = this.getString();
			DisplayManager.show((Displayable) null);
			refreshTask.cancel();
		}
	}
	
	
	final ChatMessage createMessage(String to, String type) {
		// Removing the send command first means it cannot be issued a second time on this
		// instance.
		this.removeCommand(sendCommand);

		String body = this.getString();
		ChatMessage msg = new ChatMessage(to, type);
		msg.setBody(body);
		
		XmlTags.getInstance().send(msg);
		// After a send the draft is cleared, so the next box opens empty.
		this.screen.draft = "";

		return msg;
	}
	
	static String getTitle (ChatInputBox instance) {
		return instance.title;
	}
}
