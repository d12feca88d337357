package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/** The main screen of the program. */
public class AppModel extends MenuScreen {
  private static AppModel instance;

  private final TextItem servicesCommand = new TextItem(Localizer.getInstance().getString(1010));

  public AppModel() {
    instance = this;
    setOverlay(new Container(""));
    getOverlay().add(servicesCommand);
  }

  public void onItemAction(Container screen, Component item) {
    if (item == servicesCommand) {
      DisplayManager.getInstance().show(services, this);
    }
  }

  public static AppModel getInstance() {
    return instance;
  }

  /** The roster's rows, by contact. */
  private final Hashtable rows = new Hashtable();

  /** Shows the contact's name in the roster, once. */
  public void updateEntry(RosterEntry entry, int status) {
    DisplayManager.beginBatch();
    try {
      TextItem row = (TextItem) rows.get(entry);
      if (row == null) {
        rows.put(entry, row = new TextItem(entry.getName()));
        appendItem(row);
      } else {
        row.setText(entry.getName());
        relayout();
      }
    } finally {
      DisplayManager.endBatch();
    }
  }

  // Discovery: the services of the server (ServiceBrowser lists them), the one for group chats,
  // the file store, the gateways (each String[] {name, jid, type, domain}).
  public final ServiceBrowser services = new ServiceBrowser();
  public final Vector gateways = new Vector();
  public String pendingJid;
  public String fileServiceJid;
  public String uploadUrl;
  public String uploadSuffix;

  /** Lists the server's items on the services screen and asks each for its identity and features. */
  public final void discover(String domain) {
    IncomingPacket request = new IncomingPacket(domain, "get");
    request.createChild(XmlTags.DISCO_ITEMS_NS, "query");
    final ServiceDiscoveryHandler handler = new ServiceDiscoveryHandler(this, 0, domain, new int[1]);
    XmlTags.getInstance().sendRequest(request, new StanzaHandler() {
      public void handleResult(XmlElement iq) {
        XmlElement[] items = iq.getChild(XmlTags.DISCO_ITEMS_NS, "query").getChildren(XmlTags.DISCO_ITEMS_NS, "item");
        for (int i = 0; i < items.length; i++) {
          String jid = items[i].getAttribute("jid");
          String name = items[i].getAttribute("name");
          ServiceBrowser.addService(services, jid, name != null ? name : jid, "");
        }
        if (items.length == 0) services.hideProgress();
        handler.handleResult(iq);
      }

      public void handleError(XmlElement iq) {
        services.hideProgress();
      }
    });
  }

  public static void refreshServices(AppModel main) {
    main.services.refresh();
  }

  public static void addService(Vector list, String name, String jid, String type, String domain) {
    list.addElement(new String[] {name, jid, type, domain});
  }

  /** Joins the room under the nick, with the password when it is not empty. */
  public final void joinGroupConference(String room, String nick, String password) {
    IncomingPacket join = new IncomingPacket("presence", room + "/" + nick, null, null);
    XmlElement x = join.createChild(XmlTags.FEATURE_VAR, "x");
    if (password.length() > 0) x.createTextChild(XmlTags.FEATURE_VAR, "password", password);
    XmlTags.getInstance().send(join);
  }

  /** Gives up on the task when it has not finished within the default time-out. */
  public final void submit(SearchTask task) {
    DisplayManager.getTimer().schedule(task, AppLimits.defaultTimeout);
  }

  /** A key that the screen did not use: the clear key closes it. */
  public static boolean handleKey(int key, MenuScreen screen) {
    if (key != DisplayManager.clearKey) return false;
    DisplayManager.getInstance().close(screen);
    return true;
  }
}
