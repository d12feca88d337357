package unnamed;

/**
 * Handles a roster push (an iq set, which reaches handleError as every type but a result does)
 * for a contact: stores the contact in the roster and refreshes the views.
 */
final class RosterUpdateHandler extends StanzaHandler {
    private final AppModel service;


    public RosterUpdateHandler(AppModel session) {
        service = session;
    }

    public final void handleResult(XmlElement entry) {
        updateRoster(entry);
    }

    public final void handleError(XmlElement entry) {
        updateRoster(entry);
    }

    /**
     * A result and an error are handled the same way.
     */
    private void updateRoster(XmlElement entry) {
        try {
            // Roster updates run inside one UI batch. Exceptions are swallowed, and endBatch
            // always runs.
            DisplayManager.beginBatch();

            // Find contact identified by this stanza: the pushed item, taken into the roster
            XmlElement query = entry.getChild(XmlTags.ROSTER_NAMESPACE, "query");
            XmlTags.getInstance().getRoster().update(query);
            String jid = query.getChild(null, "item").getAttribute("jid");

            // The contact is the roster entry matching the pushed item.
            RosterEntry contact = XmlTags.getInstance().getRoster()
                    .getEntry(jid);

            XmlTags.getInstance().getRoster().store(contact);

            service.notifyRosterChanged(contact);

            RosterView.getList(service.display).refresh(contact);
        } catch (Exception e) {
        } finally {
            DisplayManager.endBatch();
        }
    }
}
