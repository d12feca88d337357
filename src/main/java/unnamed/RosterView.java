package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The roster on a CollapsibleGroupList: each contact in the ContactList of each of its groups,
 * and the commands of the groups and of the contacts' rows.
 */
final class RosterView implements CommandListener {
    private static final Hashtable views = new Hashtable();
    private final CollapsibleGroupList list;
    private final Command okCommand = new Command(ContactInfo.strings.getString(17), Command.OK, 1);
    private final Command cancelCommand = new Command(ContactInfo.strings.getString(18), Command.CANCEL, 2);
    /** The group and the command that the text box shown asks for. */
    private ContactInfo inputGroup;
    private Component inputCommand;

    private RosterView(CollapsibleGroupList list) {
        this.list = list;
    }

    /** The view of the roster on that list. */
    static synchronized RosterView getList(CollapsibleGroupList list) {
        RosterView view = (RosterView) views.get(list);
        if (view == null) {
            views.put(list, view = new RosterView(list));
        }
        return view;
    }

    /** The ids of the groups that list the contact. */
    static String[] groupIds(RosterEntry contact) {
        if (contact.jid.indexOf('@') < 0) {
            return new String[] { ContactInfo.transportsId };
        }
        if (contact.getGroups().length > 0) {
            return contact.getGroups();
        }
        return new String[] { "none".equals(contact.subscription) ? ContactInfo.notInRosterId : ContactInfo.defaultId };
    }

    /**
     * Takes the contact out of the groups that it left and puts it, refreshed and in its sorted
     * place, into each of its groups; true when a row changed.
     */
    boolean refresh(RosterEntry contact) {
        boolean changed = false;
        String[] ids = groupIds(contact);
        Vector left = new Vector();
        for (Enumeration e = ContactInfo.visibleGroups.elements(); e.hasMoreElements();) {
            left.addElement(e.nextElement());
        }
        for (int i = 0; i < ids.length; i++) {
            left.removeElement(ContactInfo.visibleGroups.get(ids[i]));
        }
        for (int i = 0; i < left.size(); i++) {
            ContactList group = (ContactList) left.elementAt(i);
            if (group.getItem(contact) != null) {
                group.removeItem(contact);
                changed = true;
            }
        }
        for (int i = 0; i < ids.length; i++) {
            ContactList group = ContactList.open(ids[i], list, true);
            RosterEntryItem row = group.getItem(contact);
            if (row != null) {
                // the new key first, so that the group sees whether the row is out of order
                changed |= row.refresh();
            }
            changed |= group.updateItem(contact, 0);
        }
        return changed;
    }

    /**
     * Runs a command of a group or of a contact's row (the owner of the commands); false when the
     * command is none of theirs.
     */
    boolean onCommand(Object owner, Component command) {
        MenuScreen main = AppModel.getInstance();
        if (command == RosterEntryItem.infoCommand) {
            DisplayManager.getInstance().show(new ContactInfoScreen(((RosterEntryItem) owner).entry), main);
        } else if (command == RosterEntryItem.groupsCommand) {
            DisplayManager.getInstance().show(new GroupSelectionForm(((RosterEntryItem) owner).entry), main);
        } else if (command == RosterEntryItem.chatCommand) {
            AppModel.getInstance().openChat(((RosterEntryItem) owner).entry, null);
        } else if (command == ContactList.addCommand || command == ContactList.editCommand) {
            inputGroup = (ContactInfo) owner;
            inputCommand = command;
            String text = command == ContactList.editCommand ? inputGroup.getGroupId() : "";
            TextBox box = new TextBox(((TextItem) command).text, text, 255,
                    command == ContactList.addCommand ? TextField.EMAILADDR : TextField.ANY);
            box.addCommand(okCommand);
            box.addCommand(cancelCommand);
            box.setCommandListener(this);
            DisplayManager.show(box);
        } else if (command == ContactList.deleteCommand) {
            // the rooms leave the list and the roster; the group goes with its last row
            ContactList group = (ContactList) owner;
            Vector rows = ListManager.getChildren(group);
            for (int i = rows == null ? -1 : rows.size() - 1; i >= 0; i--) {
                RosterEntry room = ((RosterEntryItem) rows.elementAt(i)).entry;
                XmlTags.getInstance().getRoster().entries.remove(room.jid);
                group.removeItem(room);
            }
            main.relayout();
        } else {
            return false;
        }
        return true;
    }

    /**
     * The text box's answer: a new contact's jid, added to the roster in the group (with no group
     * in the groups of their own) and asked for its presence; or the group's new name, which each
     * member's roster item then carries.
     */
    public void commandAction(Command c, Displayable d) {
        DisplayManager.show((Displayable) null);
        String text = ((TextBox) d).getString().trim();
        if (c != okCommand || text.length() == 0) {
            return;
        }
        String id = inputGroup.getGroupId();
        XmlTags connection = XmlTags.getInstance();
        if (inputCommand == ContactList.addCommand) {
            IncomingPacket set = new IncomingPacket(null, "set");
            XmlElement item = set.createChild(XmlTags.ROSTER_NAMESPACE, "query").createChild(XmlTags.ROSTER_NAMESPACE, "item");
            item.setAttribute("jid", text);
            if (!id.equals(ContactInfo.defaultId) && !id.equals(ContactInfo.notInRosterId) && !id.equals(ContactInfo.transportsId)) {
                item.createTextChild(XmlTags.ROSTER_NAMESPACE, "group", id);
            }
            connection.sendRequest(set, null);
            connection.send(new IncomingPacket("presence", text, "subscribe", null));
            return;
        }
        XmlElement[] items = RosterGroup.forName(id).toStanza().getChildren(null, "item");
        for (int i = 0; i < items.length; i++) {
            XmlElement[] groups = items[i].getChildren(null, "group");
            for (int j = 0; j < groups.length; j++) {
                if (groups[j].getText().equals(id)) {
                    groups[j].clearText();
                    groups[j].addText(text);
                }
            }
            // a roster set carries one item
            IncomingPacket set = new IncomingPacket(null, "set");
            set.createChild(XmlTags.ROSTER_NAMESPACE, "query").appendChild(items[i]);
            connection.sendRequest(set, null);
        }
    }
}
