package unnamed;

/** A contact's row that also shows the importance that the account keeps for the contact. */
public class RosterEntryWithStatus extends RosterEntryItem {
    private final String importance;

    public RosterEntryWithStatus(RosterEntry entry, String importance) {
        super(entry);
        this.importance = importance;
    }

    protected String label() {
        return super.label() + " (" + importance + ")";
    }
}
