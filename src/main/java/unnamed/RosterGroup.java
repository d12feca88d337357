/*
 * Keeps one group object per name in a static table, created on first request, each holding a list
 * of member JIDs without duplicates; toStanza builds a group element holding the roster item of
 * each member.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class RosterGroup
{

    public String name;

    private Vector members;

    private static Hashtable groups = new Hashtable();

    public static Hashtable getGroups()
    {
        return groups;
    }

    private RosterGroup(String name)
    {
        this.name = name;
        members = new Vector();
    }

    public static RosterGroup forName(String nm)
    {
        if (!groups.containsKey(nm))
        {
            // Later calls with the same name get this same object.
            groups.put(nm, new RosterGroup(nm));
        }
        return (RosterGroup)groups.get(nm);
    }

    public final XmlElement toStanza()
    {
        XmlElement xml = new XmlElement(XmlTags.ROSTER_NAMESPACE, "group");
        Enumeration memberList = members.elements();
        Roster roster = XmlTags.getInstance().getRoster();

        while (memberList.hasMoreElements())
        {
            String jid = (String)memberList.nextElement();
            RosterEntry contact;

            // Members with no roster entry, or whose entry gives no element, are left out.
            if ((contact = roster.getEntry(jid)) == null) { continue; }
            XmlElement item;

            if ((item = contact.toElement()) != null) { xml.appendChild(item); }
        }
        return xml;
    }

    public final void removeMember(String jid)
    {
        // Removing a JID not in the list changes nothing.
        members.removeElement(jid);
    }

    public final void addMember(String jid)
    {
        if (!members.contains(jid)) { members.addElement(jid); }
    }

    public final Enumeration getMembers()
    {
        return members.elements();
    }
}
