package unnamed;

/**
 * Implemented by everything that needs whole received stanzas.
 */
public interface StanzaListener {

    /**
     * Called with a received stanza.
     *
     * @param el complete stanza received
     */
    public void handleStanza(XmlElement el);
}
