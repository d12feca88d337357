package unnamed;

import java.util.Hashtable;

/**
 * The header of a group on the roster list: the group's id (its name, which it shows), the list
 * that holds it, and whether it is hidden. Its commands are made when they are first asked for.
 */
public class ContactInfo extends TextItem {
    static Localizer strings = Localizer.getInstance();
    /** The groups on the roster list, by id. */
    public static Hashtable visibleGroups = new Hashtable();
    /** The groups of contacts with no group, of contacts outside the roster, and of transports. */
    public static final String defaultId = strings.getString(5101);
    public static final String notInRosterId = strings.getString(5102);
    public static final String transportsId = strings.getString(5103);

    protected String groupId;
    protected CollapsibleGroupList display;
    /** A hidden group is not offered when a contact's groups are chosen. */
    public boolean hidden;

    /** state: 0 for a group that is shown, another value for a hidden one. */
    protected ContactInfo(String id, CollapsibleGroupList display, int state) {
        super(id);
        groupId = id;
        this.display = display;
        hidden = state != 0;
        setSelectable(true);
    }

    public final String getGroupId() {
        return groupId;
    }

    /**
     * The group of that id on the roster list, or null; with create a missing group is made and
     * added to the display.
     */
    public static ContactInfo find(String id, CollapsibleGroupList display, boolean create) {
        ContactInfo group = (ContactInfo) visibleGroups.get(id);
        if (group == null && create) {
            group = new ContactList(id, display, 0);
            visibleGroups.put(id, group);
            ListManager.addGroup(group);
        }
        return group;
    }

    /** The group's commands, which know the group as their data. */
    public Container createCommands() {
        Container cmds = new Container(groupId);
        cmds.setData(this);
        return cmds;
    }

    public Container getScreen() {
        if (commands == null) {
            commands = createCommands();
        }
        return commands;
    }
}
