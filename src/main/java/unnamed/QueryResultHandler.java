/*
 * Handles the reply to a gateway query and feeds it back into the owning ServiceBrowser; the mode
 * given at construction picks what is read. Mode 0 appends the text of the reply's desc element to
 * the browser's list and refreshes it inside a display batch. Mode 1 takes the prompt or jid text
 * and registers it with the browser's input text through ServiceBrowser.addService. Error replies
 * are ignored.
 */
package unnamed;

/**
 * Handles result from query request
 */
final class QueryResultHandler extends StanzaHandler {

    // 0 - reads the "desc" element of the reply
    // 1 - reads the "prompt" (or "jid") element of the reply
    private int mode;
    private final ServiceBrowser owner;

    public QueryResultHandler(ServiceBrowser service, int mode) {
        owner = service;
        this.mode = mode;
    }

    public final void handleError(XmlElement el) {
    }

    public final void handleResult(XmlElement entry) {
        switch (mode) {
            case 0:
                final XmlElement desc = entry
                        .getChild(XmlTags.GATEWAY_NS, "query").getChild(
                        XmlTags.GATEWAY_NS, "desc");
                // Any exception from adding or refreshing is swallowed, and the finally block
                // still closes the batch opened here.
                try {
                    DisplayManager.beginBatch();
                    ServiceBrowser.getList(owner).addItem(new TextItem(desc.getText()));

                    owner.refresh();
                } catch (Exception e) {
                } finally {
                    DisplayManager.endBatch();
                }
                break;
            case 1:
                final XmlElement query = entry
                        .getChild(XmlTags.GATEWAY_NS, "query");

                // Prompt wins when both elements are present; jid is only read as a fallback.
                XmlElement jidElement = query.getChild(XmlTags.GATEWAY_NS, "prompt");
                if (jidElement == null) {
                    jidElement = query.getChild(XmlTags.GATEWAY_NS, "jid");
                }
                final String jid = jidElement.getText();

                final String service = ServiceBrowser.getInput(owner).getText();

                ServiceBrowser.addService(owner, jid, service, "");
                break;
        }
    }
}
