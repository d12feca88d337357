package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

/**
 * The chat with a contact, or in a group chat's room: the conversation, long messages clipped
 * (FIRE shows one whole), a button that opens the text box to write, and the chat's commands:
 * forward the chosen message, a message with a subject, a group chat with the contact, back.
 */
public class ChatWindow extends MenuScreen {
  static Localizer localizer = Localizer.getInstance();

  final RosterEntry contact;
  /** The full jid that the chat writes to, or null for the contact's own choice. */
  final String jid;
  final XmlTags connection = XmlTags.getInstance();
  /** The text that Back left in the text box. */
  String draft = "";
  /** The own nickname in a group chat's room. */
  String nickname;
  /** A message taller than this is clipped, shown in overflowFont with its label. */
  int maxTextHeight = 4 * Metrics.lineHeight(Theme.plainFont);
  Font overflowFont = Theme.smallFont;

  final Menu messageList = new Menu();
  final Command2 inputBox = new Command2(localizer.getString(320));
  final TextItem closeItem = new TextItem(localizer.getString(1));
  private final TextItem forwardItem = new TextItem(localizer.getString(108));
  private final TextItem composeItem = new TextItem(localizer.getString(321));
  private final TextItem groupItem = new TextItem(localizer.getString(322));
  private final Vector backlog = new Vector();
  /** How many of the contact's messages are listed. */
  private int listed = 0;

  public ChatWindow(RosterEntry contact, String jid) {
    this.contact = contact;
    this.jid = jid;
    setTitle(contact.getName());
    // the list takes the item area but the button's row
    messageList.setPreferredHeight(DisplayManager.getInstance().getScreenHeight() - arrowLeft.getHeight()
        - Theme.boldFont.getHeight() - 2 - Metrics.lineHeight(inputBox.font) - 2 * inputBox.padding);
    appendItem(messageList);
    appendItem(inputBox);
    selectItem(inputBox);
    setOverlay(new Container(""));
    getOverlay().add(forwardItem);
    getOverlay().add(composeItem);
    if (!(contact instanceof GroupChat)) {
      getOverlay().add(groupItem);
    }
    getOverlay().add(closeItem);
    refresh();
  }

  /** Lists the contact's messages that are not listed yet, and chooses the newest. */
  public void refresh() {
    Vector messages = contact.getMessages();
    for (; listed < messages.size(); listed++) {
      ChatMessage message = (ChatMessage) messages.elementAt(listed);
      if (message.getBody() == null) {
        continue;
      }
      backlog.addElement(new ChatEntry(message));
      String from = message.getAttribute("from");
      String sender = from == null ? RosterEntry.bareJid(connection.jid)
          : contact instanceof GroupChat && RosterEntry.getResource(from) != null ? RosterEntry.getResource(from)
          : contact.getName();
      XmlElement subject = message.getChild(null, "subject");
      ClippedText text = new ClippedText(this, sender + ": "
          + (subject != null ? subject.getText() + ": " : "") + message.getBody());
      text.setWrapWidth(true, maxWidth);
      text.setSelectable(true);
      text.setData(message);
      messageList.addItem(text);
    }
    messageList.setSelectedIndex(messageList.getItems().size() - 1);
    messageList.setDirty(true);
    relayout();
  }

  public Vector getBacklog() {
    return backlog;
  }

  public void setNickname(String nickname) {
    this.nickname = nickname;
  }

  public void onShow() {
    refresh();
  }

  /** FIRE on a message shows it whole. */
  public boolean handleKey(int key) {
    if (subScreens.size() == 0 && !getOverlay().isActive() && focusIndex == 0
        && DisplayManager.getInstance().getGameAction(key) == Canvas.FIRE
        && messageList.getActiveLeaf() instanceof ClippedText) {
      TextItem whole = new TextItem(((ClippedText) messageList.getActiveLeaf()).text);
      whole.setWrapWidth(true, maxWidth);
      DismissOnSelect screen = new DismissOnSelect(this);
      screen.setTitle(getTitle());
      screen.appendItem(whole);
      screen.setOverlay(new Container(""));
      screen.getOverlay().add(closeItem);
      DisplayManager.getInstance().show(screen);
      return true;
    }
    return super.handleKey(key);
  }

  public void onItemFired(Component item) {
    if (item != inputBox) {
      return;
    }
    ChatInputBox box;
    if (contact instanceof GroupChat) {
      // the room sends the message back to every occupant, and so to this chat
      box = new ChatInputBox(this, contact, contact.jid) {
        public void commandAction(Command command, Displayable shown) {
          if (command != sendCommand) {
            super.commandAction(command, shown);
            return;
          }
          createMessage(jid, "groupchat");
          DisplayManager.show((Displayable) null);
          refreshTask.cancel();
        }
      };
    } else {
      // an offline contact is written to at its bare jid
      box = new ChatInputBox(this, contact, jid == null && !contact.isOnline() ? contact.jid : jid);
    }
    DisplayManager.show(box);
  }

  public void onItemAction(Container screen, Component item) {
    Object message = messageList.getActiveLeaf().getData();
    if (item == closeItem) {
      DisplayManager.getInstance().close(this);
    } else if (item == forwardItem && message instanceof ChatMessage) {
      XmlElement subject = ((ChatMessage) message).getChild(null, "subject");
      DisplayManager.getInstance().show(new ContactPickerForm(this, ((ChatMessage) message).getBody(),
          subject != null ? subject.getText() : null, contact, jid));
    } else if (item == composeItem) {
      DisplayManager.getInstance().show(new ChatComposeScreen(contact, jid));
    } else if (item == groupItem) {
      inviteToRoom();
    }
  }

  /**
   * Makes a room on the conference service and joins it under the nickname (the account's jid
   * when there is none), sets it up as it is, and invites the contact; once the room answers,
   * GroupInviteListener opens it in place of this chat.
   */
  private void inviteToRoom() {
    if (AppModel.getInstance().conferenceJid == null) {
      return; // no conference service found
    }
    String room = Long.toString(System.currentTimeMillis(), 36) + "@" + AppModel.getInstance().conferenceJid;
    connection.getRoster().store(new GroupChat(room, null));
    AppModel.getInstance().joinGroupConference(room, nickname != null ? nickname : connection.jid, "");
    IncomingPacket setup = new IncomingPacket(room, "set");
    setup.createChild("http://jabber.org/protocol/muc#owner", "query").createChild(XmlTags.DATA_FORMS_NS, "x")
        .setAttribute("type", "submit");
    connection.sendRequest(setup, new GroupInviteListener(this));
    ChatMessage invite = new ChatMessage(room, null);
    invite.createChild(XmlTags.MUC_USER_NS, "x").createChild(null, "invite").setAttribute("to", contact.jid);
    connection.send(invite);
  }
}
