package unnamed;

final class DescHandler extends IqListener {
    
    private final AppModel owner;

    DescHandler(AppModel client) {
        owner = client;
    }

    @Override
    public final void onStart(XmlElement iq) {
        
    }
    
    @Override
    public final void onResult(XmlElement stanza) {
        XmlElement query, desc = null;
        query = stanza.getChild(XmlTags.GATEWAY_NS, "query");
        if (query != null) desc = query.getChild(XmlTags.GATEWAY_NS, "desc");
        // The description, where the reply has one, is set on the form before the form is shown.
        if (desc != null) owner.services.setDescription(desc.getText());
        DisplayManager.getInstance().show(owner.services);
    }

}
