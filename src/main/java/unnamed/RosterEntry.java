package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A contact of the roster: bare jid, name, subscription, groups, one presence per resource and the
 * messages exchanged.
 */
public class RosterEntry {
    public String jid;
    public String name;
    public String subscription;
    /** The first group, or null. */
    public String group;
    /** A search's found users, each String[] {jid, label, name}, on the entry of the search. */
    public String[][] fields = new String[0][];
    private String[] groups;

    /** The latest presence of each resource, by full jid. */
    private final Hashtable presences = new Hashtable();

    /** The messages, a Vector for each jid they were exchanged with. */
    private final Hashtable history = new Hashtable();
    /** The same messages, all in the order they came. */
    private final Vector messages = new Vector();

    public RosterEntry(String jid, String name, String subscription, String[] groups) {
        this.jid = jid;
        setItem(name, subscription, groups);
    }

    /** Takes the name, subscription and groups of a roster item. */
    public final void setItem(String name, String subscription, String[] groups) {
        this.name = name == null ? "" : name;
        this.subscription = subscription == null ? "none" : subscription;
        this.groups = groups;
        this.group = groups.length > 0 ? groups[0] : null;
    }

    /** The jid without its resource. */
    public static String bareJid(String jid) {
        int slash = jid.indexOf('/');
        return slash < 0 ? jid : jid.substring(0, slash);
    }

    /** The resource of a full jid, or null. */
    public static String getResource(String jid) {
        int slash = jid.indexOf('/');
        return slash < 0 ? null : jid.substring(slash + 1);
    }

    /** The name to show: the roster name, or the jid when there is none. */
    public final String getName() {
        return this.name.length() > 0 ? this.name : this.jid;
    }

    public final String[] getGroups() {
        return this.groups;
    }

    public final boolean isOnline() {
        return !this.presences.isEmpty();
    }

    /** Keeps an available presence of a resource, and drops it when the resource goes offline. */
    public final void updatePresence(IncomingPacket presence) {
        String from = presence.getAttribute("from");
        if ("unavailable".equals(presence.getAttribute("type"))) this.presences.remove(from);
        else this.presences.put(from, presence);
    }

    /** The presences of the online resources; empty when offline. */
    public final IncomingPacket[] getPresences() {
        IncomingPacket[] result = new IncomingPacket[this.presences.size()];
        Enumeration e = this.presences.elements();
        for (int i = 0; i < result.length; i++) result[i] = (IncomingPacket) e.nextElement();
        return result;
    }

    /** The presence of that resource, or of any resource when it is null; null when there is none. */
    public final IncomingPacket findPresence(String resource) {
        for (Enumeration e = this.presences.elements(); e.hasMoreElements(); ) {
            IncomingPacket presence = (IncomingPacket) e.nextElement();
            if (resource == null || resource.equals(getResource(presence.getAttribute("from")))) return presence;
        }
        return null;
    }

    /** The avatar hash that a resource announced in its presence, or null. */
    public final String getPhotoHash(String fullJid) {
        IncomingPacket presence = (IncomingPacket) this.presences.get(fullJid);
        XmlElement photo = presence == null ? null : presence.findPath(new String[] { "vcard-temp:x:update", null }, new String[] { "x", "photo" });
        return photo == null ? null : photo.getText();
    }

    /** Records a message exchanged with jid (a resource of the contact; null for the contact). */
    public void addMessage(String jid, ChatMessage message) {
        String key = jid == null ? this.jid : jid;
        Vector messages = (Vector) this.history.get(key);
        if (messages == null) this.history.put(key, messages = new Vector());
        messages.addElement(message);
        this.messages.addElement(message);
    }

    public final Vector getMessages() {
        return this.messages;
    }

    /** The roster item of this contact. */
    public XmlElement toElement() {
        XmlElement item = new XmlElement(XmlTags.ROSTER_NAMESPACE, "item");
        item.setAttribute("jid", this.jid);
        if (this.name.length() > 0) item.setAttribute("name", this.name);
        for (int i = 0; i < this.groups.length; i++) item.createTextChild(null, "group", this.groups[i]);
        return item;
    }
}
