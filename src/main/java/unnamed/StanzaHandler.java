/*
 * Routes an IQ stanza by its type: exactly "result" goes to handleResult, anything else, even a
 * missing type, to handleError.
 */
package unnamed;

public abstract class StanzaHandler implements StanzaListener {

	public long deadline = -1L;

	public void handleStanza(XmlElement iq) {
		if ("result".equals(iq.getAttribute("type"))) {
			handleResult(iq);
		} else {
			handleError(iq);
		}
	}

	public abstract void handleResult(XmlElement iq);

	public abstract void handleError(XmlElement iq);

}
