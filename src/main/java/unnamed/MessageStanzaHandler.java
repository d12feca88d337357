package unnamed;

/**
 * Handles incoming message stanzas: records each message in the sender's
 * roster entry and notifies the session listener.
 */
final class MessageStanzaHandler implements StanzaListener {

    private final XmlTags connection;

    // If true, messages of type "error" are processed too.
    private boolean acceptErrors;

    public MessageStanzaHandler(XmlTags connection, boolean acceptErrors) {
        this.connection = connection;
        this.acceptErrors = false;
        this.acceptErrors = acceptErrors;
    }

    public final void handleStanza(XmlElement stanza) {

        // Determine message type: optional `type` attribute, default is "normal".
        String type = stanza.getAttribute("type");

        // A message with no type attribute counts as "normal".
        if (type == null) {
            type = "normal";
        }
        // Skip error messages unless explicitly enabled.
        if (acceptErrors || !type.equals("error")) {
            XmlElement x;
            // Skip invites from group chats (x element within message with 'invite' child).
            if ((x = stanza.getChild(XmlTags.MUC_USER_NS, "x")) != null && type.equals("groupchat") && x.getChild(null, "invite") != null) {
                return;
            }

            // Convert the raw XML into a ChatMessage wrapper.
            final ChatMessage message = new ChatMessage(stanza);

            String from = message.getAttribute("from");

            // Malformed message without 'from'.
            if (from == null) {
                return;
            }
            // Lookup the roster to associate the message with an existing contact.
            RosterEntry entry;

            // Unknown senders get a new roster entry, keyed by bare JID, with groups taken from
            // the stanza's group children.
            if ((entry = connection.getRoster().getEntry(from)) == null) {
                // Create a placeholder roster entry for messages from unknown senders.
                XmlElement[] groupElements;
                String[] groups = new String[(groupElements = stanza.getChildren(null, "group")).length];

                for (int i = 0; i < groups.length; i++) {
                    groups[i] = groupElements[i].getText();
                }

                entry = new RosterEntry(RosterEntry.bareJid(from), stanza.getAttribute("name"), stanza.getAttribute(XmlTags.SUBSCRIPTION), groups);
                connection.getRoster().entries.put(RosterEntry.bareJid(entry.jid), entry);
            }
            // Record message in the roster entry history.
            entry.addMessage(from, message);

            // Notify the session listener, if any.
            if (XmlTags.getListener(connection) != null) {
                XmlTags.getListener(connection).showChat(entry, 0);
            }
            // Called after the listener has been notified.
            connection.messageReceived();
        }
    }
}
