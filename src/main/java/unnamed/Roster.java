package unnamed;

import java.util.Hashtable;

/**
 * The contacts of the account, by bare jid, as the server's roster holds them.
 */
public final class Roster {
    public final Hashtable entries = new Hashtable();

    /** The contact of a bare or full jid, or null. */
    public final RosterEntry getEntry(String jid) {
        return (RosterEntry) this.entries.get(RosterEntry.bareJid(jid));
    }

    public final void store(RosterEntry contact) {
        this.entries.put(contact.jid, contact);
    }

    /**
     * Takes in the items of a roster query (a result or a push); an item with subscription
     * "remove" is dropped. A contact keeps its presences and messages.
     */
    public final void update(XmlElement query) {
        XmlElement[] items = query.getChildren(null, "item");
        for (int i = 0; i < items.length; i++) {
            String jid = items[i].getAttribute("jid");
            String subscription = items[i].getAttribute(XmlTags.SUBSCRIPTION);
            if ("remove".equals(subscription)) {
                this.entries.remove(jid);
                continue;
            }
            XmlElement[] groupElements = items[i].getChildren(null, "group");
            String[] groups = new String[groupElements.length];
            for (int j = 0; j < groups.length; j++) groups[j] = groupElements[j].getText();
            RosterEntry entry = getEntry(jid);
            if (entry == null) store(new RosterEntry(jid, items[i].getAttribute("name"), subscription, groups));
            else entry.setItem(items[i].getAttribute("name"), subscription, groups);
        }
    }
}
