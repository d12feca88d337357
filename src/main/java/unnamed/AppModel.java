package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;

/** The main screen of the program. */
public class AppModel extends MenuScreen {
  private static AppModel instance;
  /** The open chat windows, by the bare jid of the contact or room. */
  private static final Hashtable chats = new Hashtable();
  /** The popup that tells of a message that arrived. */
  private final Container messageNotice = new Container("");
  /** Bare jids of the contacts shown even while they are offline. */
  public static final Vector alwaysShown = new Vector();
  /** The roster list that this screen shows, and the view that puts the contacts into it. */
  public final CollapsibleGroupList display = new CollapsibleGroupList();
  public final RosterView rosterView = RosterView.getList(display);
  private final Account account = new Account();
  private boolean showAll = false;
  private final TextItem showAllCommand = new TextItem(Localizer.getInstance().getString(5105));

  /** Whether the phone's camera and microphone can capture (MMAPI's system properties). */
  public boolean cameraSupported = "true".equals(System.getProperty("supports.video.capture"));
  public boolean audioSupported = "true".equals(System.getProperty("supports.audio.capture"));
  /** The file store service that discovery found, where media is uploaded. */
  public String fileServiceJid, uploadUrl, uploadSuffix;
  private TextItem albumCommand = new TextItem(Localizer.getInstance().getString(724));
  private final TextItem servicesCommand = new TextItem(Localizer.getInstance().getString(1010));

  public AppModel() {
    instance = this;
    messageNotice.maxWidth = maxWidth - 2 * messageNotice.getX();
    ContactInfo.visibleGroups.clear();
    appendItem(display);
    IqPacket push = new IqPacket("iq", new String[] {"type"}, new String[] {"set"});
    push.child = new IqPacket("query", new String[] {"xmlns"}, new String[] {XmlTags.ROSTER_NAMESPACE});
    XmlTags.addListener(push, new RosterUpdateHandler(this));
    setOverlay(new Container(""));
    getOverlay().add(albumCommand);
    getOverlay().add(servicesCommand);
    getOverlay().add(showAllCommand);
  }

  public static AppModel getInstance() {
    return instance;
  }

  public void onItemAction(Container screen, Component item) {
    if (screen != null && rosterView.onCommand(screen.getData(), item)) {
      return;
    } else if (item == albumCommand) {
      DisplayManager.getInstance().show(MediaAlbumScreen.getInstance());
    } else if (item == servicesCommand) {
      DisplayManager.getInstance().show(services, this);
    } else if (item == showAllCommand) {
      showAll = !showAll;
      showAllCommand.setText(Localizer.getInstance().getString(showAll ? 5106 : 5105));
      for (Enumeration e = getContacts(false).elements(); e.hasMoreElements();) {
        updateEntry((RosterEntry) e.nextElement(), 0);
      }
    } else if (screen == messageNotice) {
      openChat((RosterEntry) item.getData(), null);
    }
  }

  /** True once discovery has found a file store service that says where to upload. */
  public static boolean canSendMedia() {
    return instance.uploadUrl != null;
  }

  /**
   * The keys that Menu leaves to the screen, starKey and poundKey, switch to the screen opened first,
   * so that pressing them again goes round the open screens; true when they did.
   */
  public static boolean handleGlobalKey(int code, MenuScreen screen) {
    Vector screens = DisplayManager.getInstance().getScreens();
    if ((code != DisplayManager.starKey && code != DisplayManager.poundKey) || screens.size() < 2) {
      return false;
    }
    MenuScreen first = (MenuScreen) screens.elementAt(0);
    screens.removeElementAt(0);
    DisplayManager.getInstance().show(first);
    return true;
  }

  /**
   * Takes a photo (type 0) or records a few seconds of sound from the MMAPI locator, by default
   * the camera or the microphone, and shows it in a MediaItemForm to be saved in the album.
   */
  public void startCapture(final String locator, final int type) {
    new Thread() {
      public void run() {
        try {
          Player player = Manager.createPlayer(locator != null ? locator
              : type == Constants.MEDIA_AUDIO ? "capture://audio" : "capture://video");
          player.realize();
          byte[] data;
          if (type == Constants.MEDIA_AUDIO) {
            RecordControl recorder = (RecordControl) player.getControl("RecordControl");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            recorder.setRecordStream(out);
            recorder.startRecord();
            player.start();
            Thread.sleep(3000);
            recorder.commit();
            data = out.toByteArray();
          } else {
            player.start();
            data = ((VideoControl) player.getControl("VideoControl")).getSnapshot(null);
          }
          player.close();
          DisplayManager.getInstance().show(new MediaItemForm(data,
              type == Constants.MEDIA_AUDIO ? AppLimits.audioExtensions[0] : "png", type));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }.start();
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
    return shown == this ? rosterView : shown;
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

  // Discovery: the services of the server (ServiceBrowser lists them), the one for group chats,
  // the gateways (each String[] {name, jid, type, domain}).
  public final ServiceBrowser services = new ServiceBrowser();
  public final Vector gateways = new Vector();
  public String conferenceJid;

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
    XmlElement x = join.createChild(XmlTags.MUC_NS, "x");
    if (password.length() > 0) x.createTextChild(XmlTags.MUC_NS, "password", password);
    XmlTags.getInstance().send(join);
  }

  /** Gives up on the task when it has not finished within the default time-out. */
  public final void submit(SearchTask task) {
    DisplayManager.getTimer().schedule(task, AppLimits.defaultTimeout);
  }

  public static Hashtable getChats() {
    return chats;
  }

  /** Shows the contact's chat window, made at its first opening; jid is the resource to write to. */
  public void openChat(RosterEntry contact, String jid) {
    ChatWindow chat = (ChatWindow) chats.get(contact.jid);
    if (chat == null) {
      chats.put(contact.jid, chat = new ChatWindow(contact, jid));
    }
    DisplayManager.getInstance().show(chat);
  }

  /** The contact's messages changed: its chat window, when open, lists them. */
  public void refreshEntry(RosterEntry contact, int state) {
    ChatWindow chat = (ChatWindow) chats.get(contact.jid);
    if (chat != null) {
      chat.refresh();
    }
  }

  /**
   * A message of the contact arrived: its chat lists it, and unless that chat is shown, a popup on
   * the main screen names the sender and opens the chat.
   */
  public void showChat(RosterEntry contact, int state) {
    if (contact == null) {
      return;
    }
    DisplayManager.beginBatch();
    try {
      refreshEntry(contact, state);
      if (DisplayManager.getInstance().getCurrentScreen() != chats.get(contact.jid)) {
        removeScreen(messageNotice);
        messageNotice.clear();
        TextItem sender = new TextItem(Localizer.getInstance().getString(323) + " " + contact.getName());
        sender.setData(contact);
        messageNotice.add(sender);
        addScreen(messageNotice);
      }
    } finally {
      DisplayManager.endBatch();
    }
  }
}
