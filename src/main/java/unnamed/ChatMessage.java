package unnamed;

/**
 * Message stanza.
 */
public final class ChatMessage extends IncomingPacket {

    /**
     * Outgoing message to recipient with the given type.
     */
    public ChatMessage(String recipient, String type) {
        super("message", recipient, type, null);
    }

    /**
     * Sets or replaces the body of the message.
     *
     * @param message message text
     */
    public final void setBody(String message) {
        // The old body is removed first, so at most one body element remains.
        removeChild("jabber:client", "body");

        createTextChild("jabber:client", "body", message);
    }

    public ChatMessage(XmlElement entry) {
        super(entry);
    }
}
