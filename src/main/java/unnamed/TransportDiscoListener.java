/*
 * Handles service discovery info replies. When the identity describes a text conference service,
 * it opens the conference dialog; for each in-band registration feature, when the identity
 * category is gateway, it offers the transport with an icon. Icons load from
 * /transport/<type>.png, falling back to a generic transport icon. The progress dialog is hidden
 * at the end, even when the reply has no query.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

final class TransportDiscoListener extends IqListener {
    private final AppModel controller;

    TransportDiscoListener(AppModel controller) {
        this.controller = controller;
    }

    /**
     * Plain results are ignored; only disco info replies are acted on.
     */
    public final void handleResult(XmlElement query) {
    }

    public final void handleDiscoInfo(XmlElement info) {
        XmlElement query;
        if ((query = info.getChild(XmlTags.DISCO_NS, "query")) != null) {
            XmlElement[] features;
            String name = null;
            String transportName = null;
            // The sender address identifies the service, and it doubles as the display name when
            // there is no identity.
            String jid = info.getAttribute("from");
            XmlElement identity = null;
            if ((identity = query.getChild(XmlTags.DISCO_NS, "identity")) != null) {
                transportName = identity.getAttribute("type");
                String category = identity.getAttribute("category");

                if ("conference".equals(category) &&
                        "text".equals(transportName)) {
                    Dialogs.showConference(controller, jid);
                }

                name = identity.getAttribute("name");
            } else {
                name = jid;
            }

            features = query.getChildren(XmlTags.DISCO_NS, "feature");
            // A duplicate registration feature shows the transport dialog once for each copy.
            for (int i = 0; i < features.length; i++) {
                String feature = features[i].getAttribute("var");
                if (feature.compareTo("jabber:iq:register") == 0) {
                    Image image = null;
                    if (transportName != null) {
                        try {
                            // If no icon exists for this type, the generic transport icon is
                            // tried; if that also fails, image stays null.
                            image = Image.createImage("/transport/" + transportName + ".png");
                        } catch (IOException exc) {
                            try {
                                image = Image.createImage("/transport/" + "transport" + ".png");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        try {
                            image = Image.createImage("/transport/" + "transport" + ".png");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Services without an identity or with another category load an icon but show
                    // no dialog.
                    if( identity != null && "gateway".equals(identity.getAttribute("category")) ) {
                        Dialogs.showTransport(controller, name, jid, image,transportName );
                    }
                }
            }
        }

        // Runs on every path, so the progress indicator closes even for empty or unrelated
        // replies.
        Dialogs.hideProgress(controller);
    }
}
