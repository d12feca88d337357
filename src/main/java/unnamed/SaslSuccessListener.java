package unnamed;

/* Handles the SASL success reply by restarting the connection. */
final class SaslSuccessListener implements StanzaListener {
    private final SaslHandshake owner;

    SaslSuccessListener(SaslHandshake owner) {
        this.owner = owner;
    }

    public final void handleStanza(XmlElement stanza) {
        // After SASL success the stream is restarted, as XMPP requires. Any other element fails
        // authentication.
        if ("success".equals(stanza.name)) {
            owner.connection.restart();
            Log.write(Log.INFO, null);
        } else {
            Log.write(Log.ERROR, "Cannot authenticate");
        }
    }
}
