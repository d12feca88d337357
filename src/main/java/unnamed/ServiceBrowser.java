package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * The services list: what the server offers, one row each, with a field for a name or an address
 * above it. Firing a transport asks the gateway for its description (empty field) or turns the
 * typed address into a jid (jabber:iq:gateway); firing another service searches its user
 * directory for the typed name (jabber:iq:search).
 */
public final class ServiceBrowser extends MenuScreen {
  static final String GATEWAY = "gateway";
  private static Localizer localizer = Localizer.getInstance();

  private final TextInputItem input = new TextInputItem(localizer.getString(1011), "", 255, TextField.ANY);
  private final Menu list = new Menu(false, false);
  private final ProgressItem progress = new ProgressItem(localizer.getString(4), false, -1, 2);
  private final TextItem backCommand = new TextItem(localizer.getString(1).toUpperCase());

  public ServiceBrowser() {
    setTitle(localizer.getString(1010));
    setOverlay(new Container(""));
    getOverlay().add(backCommand);
    appendItem(input);
    appendItem(list);
    list.addItem(progress);
    progress.start();
  }

  static Menu getList(ServiceBrowser browser) {
    return browser.list;
  }

  static TextInputItem getInput(ServiceBrowser browser) {
    return browser.input;
  }

  /**
   * Lists the service jid under the name; a service listed already takes the kind (when one is
   * given) and the icon.
   */
  static void addService(ServiceBrowser browser, String jid, String name, String kind) {
    addService(browser, jid, name, kind, null);
  }

  static void addService(ServiceBrowser browser, String jid, String name, String kind, Image icon) {
    DisplayManager.beginBatch();
    try {
      Command2 row = browser.find(jid);
      if (row == null) {
        row = new Command2(name);
        row.alignment = javax.microedition.lcdui.Graphics.LEFT;
        row.setData(new String[] {jid, kind});
        browser.list.addItem(row);
      } else if (kind.length() > 0) {
        ((String[]) row.getData())[1] = kind;
        row.setText(name);
      }
      if (icon != null) row.setIcon(icon);
      browser.refresh();
    } finally {
      DisplayManager.endBatch();
    }
  }

  private Command2 find(String jid) {
    Vector items = list.getItems();
    for (int i = 0; i < items.size(); i++) {
      Object data = ((Component) items.elementAt(i)).getData();
      if (data instanceof String[] && jid.equals(((String[]) data)[0])) return (Command2) items.elementAt(i);
    }
    return null;
  }

  /** The gateway's description also names what the field takes. */
  void setDescription(String text) {
    input.getLabel().setText(text);
    refresh();
  }

  /** Discovery is over: the progress row goes. */
  void hideProgress() {
    progress.stop();
    list.removeItem(progress);
    refresh();
  }

  void refresh() {
    setDirty(true);
    relayout();
  }

  public void onItemAction(Container owner, Component item) {
    if (item == backCommand) DisplayManager.getInstance().close(this);
  }

  public void onItemFired(Component item) {
    if (!(item.getData() instanceof String[])) return;
    String jid = ((String[]) item.getData())[0];
    String kind = ((String[]) item.getData())[1];
    String text = input.getText().trim();
    if (GATEWAY.equals(kind)) {
      IncomingPacket request = new IncomingPacket(jid, text.length() == 0 ? "get" : "set");
      XmlElement query = request.createChild(XmlTags.GATEWAY_NS, "query");
      if (text.length() == 0) {
        IqListener.listen(request, new DescHandler(AppModel.getInstance()));
      } else {
        query.createTextChild(XmlTags.GATEWAY_NS, "prompt", text);
      }
      XmlTags.getInstance().sendRequest(request, new QueryResultHandler(this, text.length() == 0 ? 0 : 1));
    } else if (kind.length() == 0 && text.length() > 0) {
      search(jid, text);
    }
  }

  /** Asks the directory for users whose first or last name, nick or e-mail holds the text. */
  private void search(final String target, final String text) {
    IncomingPacket request = new IncomingPacket(target, "set");
    XmlElement query = request.createChild(Namespaces.SEARCH, "query");
    String[] names = {"first", "last", "nick", "email"};
    for (int i = 0; i < names.length; i++) query.createTextChild(Namespaces.SEARCH, names[i], text);
    XmlTags.getInstance().sendRequest(request, new StanzaHandler() {
      public void handleResult(XmlElement iq) {
        XmlElement[] items = iq.findPath(new String[] {Namespaces.SEARCH}, new String[] {"query"})
            .getChildren(Namespaces.SEARCH, "item");
        String[][] found = new String[items.length][];
        for (int i = 0; i < items.length; i++) {
          String jid = items[i].getAttribute("jid");
          XmlElement nick = items[i].getChild(Namespaces.SEARCH, "nick");
          String name = nick != null ? nick.getText() : "";
          found[i] = new String[] {jid, name.length() > 0 ? name + " (" + jid + ")" : jid, name};
        }
        show(found);
      }

      public void handleError(XmlElement iq) {
        show(new String[0][]);
      }

      private void show(String[][] found) {
        RosterEntry result = new RosterEntry(target, text, null, new String[0]);
        result.fields = found;
        DisplayManager.beginBatch();
        try {
          DisplayManager.getInstance().show(new SearchResultForm(result, target), ServiceBrowser.this);
        } finally {
          DisplayManager.endBatch();
        }
      }
    });
  }
}
