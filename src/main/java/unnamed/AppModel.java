package unnamed;

import java.io.ByteArrayOutputStream;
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

  /** Whether the phone's camera and microphone can capture (MMAPI's system properties). */
  public boolean cameraSupported = "true".equals(System.getProperty("supports.video.capture"));
  public boolean audioSupported = "true".equals(System.getProperty("supports.audio.capture"));
  /** The file store service that discovery found, where media is uploaded. */
  public String fileServiceJid, uploadUrl, uploadSuffix;
  private TextItem albumCommand = new TextItem(Localizer.getInstance().getString(724));

  public AppModel() {
    instance = this;
    messageNotice.maxWidth = maxWidth - 2 * messageNotice.getX();
    setOverlay(new Container(""));
    getOverlay().add(albumCommand);
  }

  public static AppModel getInstance() {
    return instance;
  }

  public void onItemAction(Container screen, Component item) {
    if (item == albumCommand) {
      DisplayManager.getInstance().show(MediaAlbumScreen.getInstance());
    } else if (screen == messageNotice) {
      openChat((RosterEntry) item.getData(), null);
    }
  }

  public static boolean canSendMedia() {
    return instance.fileServiceJid != null;
  }

  /**
   * The keys that Menu leaves to the screen, keyA and keyB, switch to the screen opened first,
   * so that pressing them again goes round the open screens; true when they did.
   */
  public static boolean handleGlobalKey(int code, MenuScreen screen) {
    Vector screens = DisplayManager.getInstance().getScreens();
    if ((code != DisplayManager.keyA && code != DisplayManager.keyB) || screens.size() < 2) {
      return false;
    }
    DisplayManager.getInstance().show((MenuScreen) screens.elementAt(0));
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

  public static AppModel getChatManager() {
    return instance;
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
