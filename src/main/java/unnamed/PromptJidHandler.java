/*
 * Reads the gateway query reply, taking the text of its prompt child, or of its jid child when
 * there is no prompt, as a room JID. It then joins that conference through AppModel, using
 * XmlTags' jid as the nickname and an empty string as the third argument.
 */
package unnamed;

final class PromptJidHandler extends IqListener {
    
    private final AppModel owner;
    
    PromptJidHandler(AppModel client) {
        owner = client;
    }

    @Override
    public final void onStart(XmlElement iq) {
        
    }
    
    @Override
    public final void onResult(XmlElement stanza) {
        XmlElement query, prompt = null;
        String jid;
        query = stanza.getChild(XmlTags.GATEWAY_NS, "query");
        prompt = query.getChild(XmlTags.GATEWAY_NS, "prompt");
        if (prompt == null)
            prompt = query.getChild(XmlTags.GATEWAY_NS, "jid");

        jid = prompt.getText();
        //joinGroupConference 호출
        String nick = XmlTags.getInstance().jid;
        owner.joinGroupConference(jid, nick, "");
    }

}
