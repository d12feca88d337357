package unnamed;

/**
 * A contact's row in a group of the roster list: the contact's name, dimmed while it is offline.
 * Its commands open the contact's info, the choice of its groups and its chat.
 */
public class RosterEntryItem extends TextItem {
    public static TextItem infoCommand = new TextItem(ContactInfo.strings.getString(54));
    public static TextItem groupsCommand = new TextItem(ContactInfo.strings.getString(736));
    public static TextItem chatCommand = new TextItem(ContactInfo.strings.getString(324));
    /** Presence shows from the lowest rank to the highest; no presence ranks lowest. */
    private static final String SHOWS = "xa away dnd  chat";

    public final RosterEntry entry;
    /**
     * The rows of a group are kept in descending order of this key: the rank of the contact's
     * presence, then its name with each character complemented, so that names run from A to Z.
     */
    public String sortKey;

    public RosterEntryItem(RosterEntry entry) {
        super(entry.getName());
        this.entry = entry;
        setSelectable(true);
        Container cmds = new Container(entry.jid);
        cmds.add(infoCommand);
        cmds.add(groupsCommand);
        cmds.add(chatCommand);
        cmds.setData(this);
        setCommands(cmds);
        refresh();
    }

    /** The text of the row. */
    protected String label() {
        return entry.getName();
    }

    /** Takes the contact's name and presence; true when the row changed. */
    public boolean refresh() {
        int rank = 0;
        IncomingPacket[] presences = entry.getPresences();
        for (int i = 0; i < presences.length; i++) {
            XmlElement show = presences[i].getChild(null, "show");
            // "" (available) is found at index 11, between dnd and chat.
            rank = Math.max(rank, 1 + SHOWS.indexOf(show == null ? "  " : show.getText()) / 3);
        }
        String name = entry.getName().toLowerCase();
        StringBuffer key = new StringBuffer().append((char) ('0' + rank));
        for (int i = 0; i < name.length(); i++) {
            key.append((char) (0xFFFF - name.charAt(i)));
        }
        String label = label();
        int color = rank > 0 ? -1 : Theme.mutedColor;
        boolean changed = !key.toString().equals(sortKey) || !label.equals(text) || color != textColor;
        sortKey = key.toString();
        setText(label);
        setTextColor(color);
        return changed;
    }
}
