package unnamed;

/** A group chat room, listed on the roster in the group of the rooms. */
public class GroupChat extends RosterEntry {
    /** The id of the roster group that lists the rooms. */
    public static final String listId = Localizer.getInstance().getString(5104);

    public GroupChat(String jid, String name) {
        super(jid, name, "none", new String[] { listId });
    }
}
