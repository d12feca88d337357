package unnamed;

import java.util.Hashtable;

/** The main screen of the program. */
public class AppModel extends MenuScreen {
  private static AppModel instance;
  /** The open chat windows, by the bare jid of the contact or room. */
  private static final Hashtable chats = new Hashtable();
  /** The popup that tells of a message that arrived. */
  private final Container messageNotice = new Container("");

  public AppModel() {
    instance = this;
    messageNotice.maxWidth = maxWidth - 2 * messageNotice.getX();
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

  public void onItemAction(Container screen, Component item) {
    if (screen == messageNotice) {
      openChat((RosterEntry) item.getData(), null);
    }
  }
}
