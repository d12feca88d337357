package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/** The main screen of the program. */
public class AppModel extends MenuScreen {
  private static AppModel instance;
  /** Bare jids of the contacts shown even while they are offline. */
  public static final Vector alwaysShown = new Vector();
  /** The roster list that this screen shows, and the view that puts the contacts into it. */
  public final CollapsibleGroupList display = new CollapsibleGroupList();
  public final RosterView rosterView = RosterView.getList(display);
  private final Account account = new Account();
  private boolean showAll = false;

  public AppModel() {
    instance = this;
    ContactInfo.visibleGroups.clear();
    appendItem(display);
    IqPacket push = new IqPacket("iq", new String[] {"type"}, new String[] {"set"});
    push.child = new IqPacket("query", new String[] {"xmlns"}, new String[] {XmlTags.ROSTER_NAMESPACE});
    XmlTags.addListener(push, new RosterUpdateHandler(this));
  }

  public static AppModel getInstance() {
    return instance;
  }

  public Account getAccount() {
    return account;
  }

  /** Whether offline contacts are listed too. */
  public boolean showAll() {
    return showAll;
  }

  /** The roster while this screen is shown, else the screen shown. */
  public Object getCurrentView() {
    MenuScreen shown = DisplayManager.getInstance().getCurrentScreen();
    return shown == this ? (Object) rosterView : shown;
  }

  /** A contact's roster item or presence changed: its rows follow. */
  public void updateEntry(RosterEntry entry, int status) {
    DisplayManager.beginBatch();
    try {
      notifyRosterChanged(entry);
      rosterView.refresh(entry);
    } finally {
      DisplayManager.endBatch();
    }
  }

  /** Notes the contact as a member of the RosterGroup of each of its groups, and of no other. */
  public void notifyRosterChanged(RosterEntry contact) {
    for (Enumeration e = RosterGroup.getGroups().elements(); e.hasMoreElements();) {
      ((RosterGroup) e.nextElement()).removeMember(contact.jid);
    }
    for (int i = 0; i < contact.getGroups().length; i++) {
      RosterGroup.forName(contact.getGroups()[i]).addMember(contact.jid);
    }
  }

  /** The contacts of the roster; with shownOnly, those that the roster list shows. */
  public static Vector getContacts(boolean shownOnly) {
    Vector contacts = new Vector();
    for (Enumeration e = XmlTags.getInstance().getRoster().entries.elements(); e.hasMoreElements();) {
      RosterEntry entry = (RosterEntry) e.nextElement();
      if (!shownOnly || entry.isOnline() || instance.showAll() || alwaysShown.contains(entry.jid)) {
        contacts.addElement(entry);
      }
    }
    return contacts;
  }

  public void onItemAction(Container from, Component item) {
    if (from != null && rosterView.onCommand(from.getData(), item)) {
      return;
    }
  }
}
