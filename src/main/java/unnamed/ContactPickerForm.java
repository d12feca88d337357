/*
 * A menu screen that forwards a piece of text to a contact or contact resource picked from a list.
 * The constructor builds a bold header quoting the text, then a spacer, then populate adds one
 * selectable row per contact or per resource; each row carries its RosterEntry or presence packet
 * as data. Typed letters or multi-tap digit presses build a prefix filter, and applyFilter
 * rebuilds the list from a saved copy of the rows. Firing a row sends the message, logs it on the
 * originating and receiving entries and returns to the parent screen.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class ContactPickerForm extends MenuScreen {

	private MenuScreen parentScreen;
	private Menu list = new Menu(true, true);
	private TextItem okLabel = new TextItem(ChatWindow.localizer.getString(1).toUpperCase());
	
	private Vector contacts = null;
	private String text = "";
	private String subject = "";
	/**
	 * lastDigit, lastKeyTime and cycleIndex hold multi-tap state: the last digit pressed (-1 for
	 * none), when it was pressed, and the position within that digit's letter row.
	 */
	private int lastDigit = -1;
	private String filter = "";
	private long lastKeyTime = 0L;
	private int cycleIndex = 0;
	private TextItem infoLabel;
	private ProgressBar spacer;
	private RosterEntry target;
	private String fromJid;
	/**
	 * Snapshot of all contact rows, taken when the filter gets its first character; null while the
	 * list is unfiltered.
	 */
	private Vector savedItems = null;

	
	public ContactPickerForm(MenuScreen parent_, String text_, String subject_, RosterEntry target, String fromJid) {
		this.target = target;
		this.fromJid = fromJid;
		this.parentScreen = parent_;
		this.appendItem(this.list);
		this.text = text_;
		this.subject = subject_;
		this.setTitle(parentScreen.getTitle());

		contacts = AppModel.getContacts(true);

		String shortened = this.text;
		// Example: a 150-character text is shown as its first 100 characters followed by " ...".
		if (this.text.length() > 100) {
			shortened = this.text.substring(0, 100) + " ...";
		}

		String header = ChatWindow.localizer.getString(108) + " \"" + shortened + "\" " + ChatWindow.localizer.getString(109).toLowerCase() + ":";
		infoLabel = new TextItem(header);
		TextItem s = infoLabel;
		s.setWrapWidth(true, DisplayManager.getInstance().getWidth() - 40);
		s.alignment = Graphics.HCENTER;
		Font ft = Theme.plainFont;
		ft = Font.getFont(ft.getFace(), Font.STYLE_BOLD, ft.getSize());
		s.setFont(ft);
		spacer = new ProgressBar(2, FontUtil.shade(Theme.softColor, -10));
		list.addItem(s);
		list.addItem(spacer);
		s.setSelectable(false);
		this.setOverlay(new Container(""));
		this.getOverlay().add(okLabel);	
		this.populate();

		// pre-select first contact
		if (list.getItems().size() >= 3) {
			// Index 0 is the header and index 1 the spacer, so index 2 is the first contact row.
			list.setSelectedIndex(2);
		}
		
		this.selectItem(list);
		
	}

	public final boolean handleKey (int keycode) {
		// Filtering keys are only taken while no sub-screen is open and the overlay is inactive;
		// otherwise the key goes straight to the parent handler.
		if (this.subScreens.size() == 0 & !this.getOverlay().isActive()) {
			// In alpha mode, ASCII letters and digits are appended to the filter as typed.
			if (DisplayManager.getInstance().isAlphaMode() && ((keycode >= 'A' && keycode <= 'Z') || (keycode >= 'a' && keycode <= 'z') || (keycode >= '0' && keycode <= '9'))) {
				// Redraw is suppressed while the list is rebuilt, then a single relayout follows.
				this.setSuppressRedraw(true);
				filter += (char) keycode;
				applyFilter();
				this.setSuppressRedraw(false);
				this.relayout();
				return true;
			} else {

				int number = -1;
				switch(keycode) {
					case Canvas.KEY_NUM1:
					case Canvas.KEY_NUM2:
					case Canvas.KEY_NUM3:
					case Canvas.KEY_NUM4:
					case Canvas.KEY_NUM5:
					case Canvas.KEY_NUM6:
					case Canvas.KEY_NUM7:
					case Canvas.KEY_NUM8:
					case Canvas.KEY_NUM9:
					case Canvas.KEY_NUM0:
						// MIDP key codes KEY_NUM0 to KEY_NUM9 are consecutive, so this gives 0 to
						// 9 for indexing KeypadLetters.letters.
						number = keycode - Canvas.KEY_NUM0;
						this.setSuppressRedraw(true);
						long current = System.currentTimeMillis();
						// A repeat press of the same digit within 1000 ms replaces the last filter
						// character with the next letter of that row, wrapping to index 0 past the
						// end. For example, on a three-letter row a fourth quick press returns to
						// the first letter.
						if (number == lastDigit && (current - lastKeyTime <= 1000L)) {
							// user hit key of same number
							cycleIndex++;
							if (cycleIndex >= KeypadLetters.letters[number].length) 
								cycleIndex = 0;							
							filter = filter.substring(0, filter.length() - 1) + KeypadLetters.letters[number][cycleIndex];
						} else {
							cycleIndex = 0;
							lastDigit = number;
							filter += KeypadLetters.letters[number][cycleIndex];
						}
						applyFilter();
						lastKeyTime = current;
						this.setSuppressRedraw(false);
						// Re-select the first contact row, since filtering may have removed the
						// one that was selected.
						if (list.getItems().size() >= 3)
							list.setSelectedIndex(2);
						relayout();
						return true;
					default:
						int action = DisplayManager.getInstance().getGameAction(keycode);
						// FIRE sends the text to the chosen contact or resource.
						if (action == Canvas.FIRE) {
							onItemFired(list.getActiveLeaf());
							return true;
						}
						// Clear, key code 8 or LEFT deletes one filter character. Resetting
						// lastDigit makes the next digit press append rather than replace. With an
						// empty filter the key falls through to the parent handler.
						if ((keycode == DisplayManager.clearKey || keycode == 8 || action == Canvas.LEFT)) {
							if (filter.length() > 0) {
								this.setSuppressRedraw(true);
								lastDigit = -1;
								filter = filter.substring(0, filter.length() - 1);
								applyFilter();
								this.setSuppressRedraw(false);
								relayout();
								return true;
							}
						}
				}
			}
		}
		return super.handleKey(keycode);
	}

	private void applyFilter () {
		try {
			// The snapshot is taken only at the first character, when the list still holds every
			// row, and it excludes the header and spacer. Going from two characters back to one
			// reuses the existing snapshot.
			if (filter.length() == 1 && savedItems == null) { // create
				savedItems = new Vector(list.getItems().size());
				Enumeration e = list.getItems().elements();
				while (e.hasMoreElements()) {
					savedItems.addElement(e.nextElement());
				}			
				savedItems.removeElement(infoLabel);
				savedItems.removeElement(spacer);
			}
			list.clear();
			list.addItem(this.infoLabel);
			list.addItem(this.spacer);						
			Enumeration e = savedItems.elements();
			while (e.hasMoreElements()) {
				TextItem c = (TextItem) e.nextElement();
				boolean display = true;
				if (filter.length() >= 1) { // if not reset
					// Case-sensitive prefix match: a row is kept only if its text starts with the
					// filter.
					display = c.text.indexOf(filter) == 0;
				}
				if (display) {
					list.addItem(c);
				}
			}
			
			// An empty filter restores every row, drops the snapshot and restores the parent's
			// title; otherwise the title shows the current filter.
			if (filter.length() == 0) { // reset
				savedItems = null;
				this.setTitle(parentScreen.getTitle());
			} else if (filter.length() >= 1) {
				this.setTitle(filter);
			}
			
			return;
			
		} catch (Exception e) { }
	}

	private void populate() { // loads items from contact screen
		Enumeration e = contacts.elements();
		while (e.hasMoreElements()) {
			RosterEntry record = (RosterEntry) e.nextElement();
			String name = record.getName();
			IncomingPacket[] presences = record.getPresences();
			boolean isGroupchat = record instanceof GroupChat;

			try {
				// A group chat, an entry with null presences, or one with exactly one presence
				// gets a single row carrying the RosterEntry. An empty presence array adds no row.
				// Two or more presences add one row per resource, labelled "name resource" and
				// carrying that presence packet.
				if (presences != null && presences.length != 1 && !isGroupchat) {
					if (presences.length >= 2) { // one item per resource
						for (int i = 0; i < presences.length; i++) {
							String jid = presences[i].getAttribute("from");
							String resource = RosterEntry.getResource(jid);
							String label = name + " " + resource;

							TextItem s = new TextItem(label);
							Component s2 = s;
							s.setWrapWidth(true, DisplayManager.getInstance().getWidth() - 30);
							s2.setSelectable(true);
							list.addItem(s2);
							s2.setData(presences[i]);
						}
					}
					continue; // skip contacts without presence
				} else {
					TextItem s = new TextItem(name);
					TextItem s2 = s;
					s2.setSelectable(true);
					s2.setWrapWidth(true, DisplayManager.getInstance().getWidth() - 40);
					list.addItem(s2);
					s2.setData(record);
				}
			} catch (Exception e1) {}
		}

	}

	public final void onItemFired (Component c) {
		if (c instanceof TextItem) {
			Object record = c.getData();
			if (record != null) {
				
				// A resource row yields the presence's "from" address, while a contact row yields
				// the entry's jid.
				String jid = record instanceof RosterEntry ? ((RosterEntry) record).jid : ((IncomingPacket) record).getAttribute("from");
				
				RosterEntry contact = XmlTags.getInstance().getRoster().getEntry(jid);
				
				String messageType = "chat";

				String to = jid;
				
				// For a plain entry, `to` becomes its first presence's address. That value is used
				// only as the key for logging on the contact, while the message itself stays
				// addressed to jid.
				if (record instanceof GroupChat) {
					messageType = "groupchat";
				} else if (record instanceof RosterEntry) {
					IncomingPacket[] t = contact.getPresences();
					if (t != null && t.length > 0) {
						to = t[0].getAttribute("from");
					}
				}

				ChatMessage msg = new ChatMessage(jid, messageType);
				// With a subject, the body is a localized prefix, the subject, a colon and the
				// quoted text; with a null subject, it is the bare text.
				String body = this.subject != null ? ChatWindow.localizer.getString(110) + " " + this.subject + ": \"" + this.text + "\"" : this.text;
				
				msg.setBody(body);
				
				XmlTags.getInstance().send(msg);
				// The originating entry logs the sent message under fromJid, in addition to the
				// recipient's log.
				if (this.target != null) {
					this.target.addMessage(this.fromJid, msg);
				}
				if (contact != null) {
					contact.addMessage(to, msg);
					AppModel.getInstance().refreshEntry(contact, 0);
				}
								
			}

			// The form closes even when the fired row carries no data and nothing is sent.
			this.closeAndShowParent();
		}
	}

	/**
	 * The overlay's OK label closes the form without sending anything.
	 */
	public final void onItemAction (Container menu, Component item) {
		if (item == this.okLabel) {
			this.closeAndShowParent();
		}
	}
	
	private void closeAndShowParent() {
		DisplayManager.getInstance().close(this);
		DisplayManager.getInstance().show(parentScreen);
	}
}
