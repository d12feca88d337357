package unnamed;

/* Handles SASL challenge stanza by processing the server's challenge. */
final class SaslChallengeListener implements StanzaListener {
    private final SaslHandshake owner;

    SaslChallengeListener(SaslHandshake owner) {
        this.owner = owner;
    }

    public final void handleStanza(XmlElement stanza) {
        // Only a challenge element is answered. Any other element fails authentication.
        if ("challenge".equals(stanza.name)) {
            SaslHandshake.handleChallenge(owner, stanza);
            Log.write(Log.INFO, null);
        } else {
            Log.write(Log.ERROR, "Cannot authenticate");
        }
    }
}
