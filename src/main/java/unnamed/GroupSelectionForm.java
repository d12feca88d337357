/*
 * A form for editing which roster groups a contact belongs to. The constructor collects the
 * distinct group names from every roster entry, skipping groups whose ContactList record is
 * hidden. Each group becomes a check item, pre-checked when the contact is already in it, listed
 * under a field for a new group name. Save sends two roster "set" requests and closes the form;
 * cancel just closes it.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.TextField;

public final class GroupSelectionForm extends MenuScreen {

	private static Localizer localizer = Localizer.getInstance();
	private TextItem saveLabel = new TextItem(localizer.getString(17).toUpperCase());
	private TextItem cancelLabel = new TextItem(localizer.getString(18).toUpperCase());
	private TextInputItem searchField;
	private Vector checkItems = new Vector();
	private RosterEntry contact;
	
	public GroupSelectionForm(RosterEntry contact) {
		this.contact = contact;
		setTitle(localizer.getString(736));
		this.setOverlay(new Container(""));
		getOverlay().add(saveLabel);
		getOverlay().add(cancelLabel);
		
		Menu h = new Menu();
		h.setPreferredHeight(-1);
		h.enableWrapAround();
		this.appendItem(h);

		searchField = new TextInputItem(localizer.getString(738), "", 255, TextField.ANY);
		h.addItem(searchField);
		ProgressBar spacer = new ProgressBar(2);
		spacer.setFillColor(0xaaaaaa);
		h.addItem(spacer);
		TextItem s = new TextItem(localizer.getString(739)); 
		h.addItem(s);
		Font f = Theme.plainFont; 
		f = Font.getFont(f.getFace(), Font.STYLE_BOLD, f.getSize());
		s.setFont(f);
		Roster r = XmlTags.getInstance().getRoster();

		Vector groups = new Vector();

		Enumeration e = r.entries.elements();
		while(e.hasMoreElements()) {
			RosterEntry entry = (RosterEntry) e.nextElement();
			String[] g = entry.getGroups();
			
			for (int i = 0; i < g.length; i++) {
				String group = g[i];

				// Groups with no ContactList record count as visible.
				boolean hidden = false;
				ContactInfo groupTarget = ContactList.open(group, null, false);
				if (groupTarget != null) {
					hidden = groupTarget.hidden;
				}
				
				// The groups Vector holds each name once, in order of first appearance across the
				// roster.
				if (!hidden && !groups.contains(group)) {
					groups.addElement(group);
				}
			}	
		}		

		Enumeration f2 = groups.elements();

		while (f2.hasMoreElements()) {
			String contactGroup = (String) f2.nextElement();
			CheckItem s2 = new CheckItem(contactGroup, (byte) 0);
			h.addItem(s2);
			checkItems.addElement(s2);
			// A group is pre-checked when any of the contact's current group names equals it
			// exactly.
			for (int i = 0; i < this.contact.getGroups().length; i++) {
				if (this.contact.getGroups()[i].equals(contactGroup)) {
					s2.setChecked(true);
				}
			}
		}
	
		h.selectItem(searchField);

		selectItem(h);
	}

	public final void onItemAction (Container c, Component item) {
		if (item == saveLabel) {
			Vector groups = new Vector();
			String newGroup = searchField.getText();
			// A typed name goes first in the list, ahead of the checked groups.
			if (newGroup.length() > 0) {
				groups.addElement(newGroup);
			}
			IncomingPacket publishEvent = new IncomingPacket(null, "set");
			XmlElement query = publishEvent.createChild(XmlTags.ROSTER_NAMESPACE, "query"); 

			XmlElement item1 = query.createChild(XmlTags.ROSTER_NAMESPACE, "item"); 
			item1.setAttribute("jid", this.contact.jid);
			// The name attribute is only set when the contact has a non-empty name.
			if (this.contact.name.length() > 0) {
				item1.setAttribute("name", this.contact.name);
			}

			// The first request is sent before any group children exist, so it carries the bare
			// item. The same query is then attached to a second packet, and the groups are added
			// to item1 before that packet is sent.
			XmlTags.getInstance().sendRequest(publishEvent, null);

			publishEvent = new IncomingPacket(null, "set");
			publishEvent.appendChild(query);

			Enumeration e = checkItems.elements();
			while (e.hasMoreElements()) {
				CheckItem s = (CheckItem) e.nextElement();
				if (s.isChecked()) {
					groups.addElement(s.text);
				}
			}
			
			e = groups.elements();
			while (e.hasMoreElements()) {
				String g = (String) e.nextElement();
				XmlElement group = item1.createChild(XmlTags.ROSTER_NAMESPACE, "group"); 
				group.addText(g);
			}

			XmlTags.getInstance().sendRequest(publishEvent, null);

			DisplayManager.getInstance().close(this);
		} else if (item == cancelLabel) {
			DisplayManager.getInstance().close(this);
		}
	}
}
