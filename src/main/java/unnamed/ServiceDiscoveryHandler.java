/*
 * Walks service discovery replies in two states that share one counter. State 0 takes an items
 * reply and sends an info request to each listed jid, each answered by a new state-1 handler.
 * State 1 reads an info reply and, from its identity and features, records a conference service, a
 * file store service with its upload url and suffix, or a gateway that offers file transfer. Each
 * state-1 handler then decrements the shared pendingCount; in state 1 an error reply decrements it
 * too.
 */
package unnamed;

import java.util.Enumeration;

/**
 * Default discovery browser
 */
public final class ServiceDiscoveryHandler extends StanzaHandler {

    // 0 - handles an items reply
    // 1 - handles an info reply
    private int state = 0;

    // Holds domain being queried
    private String jid = null;

    // Holds number of left jids to parse
    private int[] pendingCount = null;

    // Reference to main app
    private final AppModel service;

    /**
     * An error in state 1 still marks that item as done; state 0 errors change nothing.
     */
    public final void handleError(XmlElement el) {
        switch (state) {
            case 1:
                pendingCount[0]--;
                break;
        }
    }

    public final void handleResult(XmlElement iq) {
        switch (state) {
            case 0:
                // Items of the queried domain
                final XmlElement query;
                if ((query = iq.getChild(XmlTags.DISCO_ITEMS_NS, "query")) != null) {
                    XmlElement[] items = query.getChildren(
                            XmlTags.DISCO_ITEMS_NS, "item");

                    // pendingCount is a one-element array handed by reference to every child
                    // handler, so all their decrements hit one counter: three items set it to 3,
                    // and three replies bring it back to 0.
                    pendingCount[0] = items.length;

                    // Lets query every item
                    for (int i = 0; i < items.length; i++) {
                        XmlElement item = items[i];

                        final String discoveryId = item.getAttribute("jid");

                        // The child gets this handler's jid, the queried domain, not the item's
                        // jid; addService later receives it as its last argument.
                        ServiceDiscoveryHandler request = new ServiceDiscoveryHandler(service, 1, jid, pendingCount);

                        IncomingPacket discoveryRequest = new IncomingPacket(discoveryId, "get");
                        discoveryRequest.createChild(XmlTags.DISCO_NS, "query");

                        // The request is also handed to a TransportDiscoListener, while the reply
                        // itself is routed to the child handler passed to sendRequest.
                        IqListener.listen(discoveryRequest, new TransportDiscoListener(service));
                        XmlTags.getInstance().sendRequest(discoveryRequest, request, 240000);
                    }
                }
                break;
            case 1: {
                // Properties of found service
                String type = null;
                String category = null;
                String name;

                // Parse info and discover transports
                final String sid = iq.getAttribute("from");
                final XmlElement queryElement = iq.getChild(XmlTags.DISCO_NS,
                        "query");

                // vars and vals select feature elements whose var attribute equals MUC_NS; the
                // path arrays walk query then identity, both in DISCO_NS.
                String[] vars = {"var"};
                String[] vals = {XmlTags.MUC_NS};
                String[] parents = {XmlTags.DISCO_NS, XmlTags.DISCO_NS};
                String[] identityPath = {"query", "identity"};
                // Null when the reply holds no query/identity path; the else branch below then
                // names the service by its sender.
                final XmlElement identity = iq.findPath(parents, identityPath);

                XmlElement[] features = null;
                if (queryElement != null) {
                    features = queryElement.childrenWhere(null,
                            XmlTags.FEATURE_ELEMENT, vars, vals);
                }

                String[] featureVars = {XmlTags.DISCO_NS, XmlTags.DISCO_NS};
                String[] featurePath = {"query", XmlTags.MUC_NS};
                iq.findPath(featureVars, featurePath);

                // type and category stay null without an identity, so type reaches addService as
                // null in that case.
                if (identity != null) {

                    // find if support multi-user chat
                    type = identity.getAttribute("type");
                    category = identity.getAttribute("category");

                    // A conference service with text type and at least one matching feature
                    // becomes conferenceJid, and the services list is refreshed.
                    if (XmlTags.CATEGORY_CONFERENCE.equals(category)
                            && XmlTags.TYPE_TEXT.equals(type)) {

                        // Feature present: remember this service
                        if (features.length > 0) {
                            service.conferenceJid = sid;

                            // Refresh services list
                            DisplayManager.beginBatch();
                            // The services refresh runs inside a display batch that the finally
                            // block always closes.
                            try {
                                AppModel.refreshServices(service);
                            } finally {
                                DisplayManager.endBatch();
                            }
                        }
                    }

                    // -> File transfer
                    if ("store".equals(category)
                            && "file".equals(type)
                            && Namespaces.isFileQuery(queryElement)) {

                        service.fileServiceJid = sid;

                        XmlElement elm;

                        // From the data form, the first field with var url gives uploadUrl and the
                        // first with var suffix gives uploadSuffix, each read from that field's
                        // value child.
                        if ((elm = queryElement.getChild(XmlTags.DATA_FORMS_NS, "x")) != null) {
                            XmlElement[] fields;
                            if ((fields = elm.childrenWhere(null,
                                    "field", new String[]{"var"},
                                    new String[]{"url"})).length > 0) {
                                service.uploadUrl = fields[0].getChild(null, "value").getText();
                            }
                            if ((fields = elm.childrenWhere(null,
                                    "field", new String[]{"var"},
                                    new String[]{"suffix"})).length > 0) {
                                service.uploadSuffix = fields[0].getChild(null, "value").getText();
                            }
                        }
                    }
                    // The name attribute labels the service; without an identity the sender jid is
                    // used instead.
                    name = identity.getAttribute("name");
                } else {
                    name = sid;
                }

                // Starts empty so a reply without a query element skips the gateway branch.
                XmlElement[] xf = new XmlElement[0];
                if (queryElement != null) {
                    // Unlike the MUC lookup, this match requires the feature element to be in
                    // DISCO_NS.
                    xf = queryElement.childrenWhere(XmlTags.DISCO_NS,
                            XmlTags.FEATURE_ELEMENT, new String[]{"var"},
                            new String[]{XmlTags.FILE_TRANSFER_FEATURE});
                }

                String typ = "";
                if (identity != null) {
                    typ = identity.getAttribute("category");
                }

                // Add if category is gateway
                if (xf.length > 0
                        && "gateway".equals(typ)) {
                    // Pass service ID and service name
                    AppModel.addService(service.gateways, name, sid, type, jid);

                    // Update view
                    Enumeration en = XmlTags.getInstance().getRoster()
                            .entries.elements();

                    DisplayManager.beginBatch();
                    try {
                        // Every roster entry is updated with code 2 before one relayout;
                        // exceptions are swallowed and endBatch still runs.
                        while (en.hasMoreElements()) {
                            RosterEntry entry = (RosterEntry) en
                                    .nextElement();

                            service.updateEntry(entry, 2);
                        }

                        service.relayout();
                    } catch (Exception e) {
                    } finally {
                        DisplayManager.endBatch();
                    }
                }

                // Reached once per successful info reply, after all processing above.
                pendingCount[0]--;
            }
            break;
        }
    }

    /**
     * i picks state 0 or 1, s is the queried domain and cc the shared counter, which state 0
     * overwrites with the item count.
     */
    public ServiceDiscoveryHandler(AppModel service, int i, String s, int[] cc) {
        this.service = service;
        state = 0;
        jid = null;
        pendingCount = null;

        this.state = i;
        this.jid = s;
        this.pendingCount = cc;
    }

}
