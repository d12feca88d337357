/*
 * Keeps a single registry that matches incoming iq stanzas of type result or error to handlers
 * stored by stanza id. track stores a handler with a deadline, and dispatch removes the handler
 * for the arriving id, calls its result or error method, then drops every stored handler whose
 * deadline has passed. Every access to the shared table holds its lock.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

final class CallbackRegistry extends StanzaHandler
{

    private static CallbackRegistry instance = null;

    private Hashtable pending = new Hashtable();

    private CallbackRegistry() {}

    /**
     * Passes the static instance, so getInstance must have created it before this is called.
     */
    public static void register()
    {
        XmlTags.addListener(new IqPacket("iq", new String[] {"type"}, new String[] {"error"}), instance);

        XmlTags.addListener(new IqPacket("iq", new String[] {"type"}, new String[] {"result"}), instance);
    }

    public static CallbackRegistry getInstance()
    {
        if (instance == null) { instance = new CallbackRegistry(); }
        return instance;
    }

    public final void handleError(XmlElement xml)
    {
        dispatch(xml, false);
    }

    public final void handleResult(XmlElement xml)
    {
        dispatch(xml, true);
    }

    private void dispatch(XmlElement xml, boolean result)
    {
        String id = xml.getAttribute("id");
        StanzaHandler callback;
        synchronized (pending) {
            // Removing the handler under the lock means a second reply with the same id finds
            // nothing; the handler is then called outside the lock.
            callback = (StanzaHandler)pending.remove(id);
        }

        if (callback != null)
        {
            if (result) {
                callback.handleResult(xml);
            } else {
                callback.handleError(xml);
            }
        }

        // Drop every handler whose deadline has already passed.
        CallbackRegistry registry = this;
        synchronized (registry.pending)
        {
            Enumeration enu = registry.pending.keys();
            Vector deletables = new Vector();
            while (enu.hasMoreElements()) {
                Object key = enu.nextElement();
                StanzaHandler p = (StanzaHandler)registry.pending.get(key);
                if (p.deadline < System.currentTimeMillis()) {
                    deletables.addElement(key);
                }
            }

            Enumeration deletable_enum = deletables.elements();
            while (deletable_enum.hasMoreElements()) {
                Object deleteId = deletable_enum.nextElement();
                registry.pending.remove(deleteId);
            }
        }
    }

    public final void track(IncomingPacket stanza, StanzaHandler callback, int timeout)
    {
        synchronized (pending)
        {
            // A negative timeout falls back to AppLimits.defaultTimeout; for example 5000 at time
            // T gives a deadline of T + 5000, and the handler is pruned on the first dispatch
            // after that, since pruning happens only there.
            if (timeout < 0) { timeout = AppLimits.defaultTimeout; }
            callback.deadline = System.currentTimeMillis() + timeout;
            // A second handler with the same id replaces the first.
            pending.put(stanza.getAttribute("id"), callback);
        }
    }
}
