/*
 * Drives the running program in the emulator against two Smack peer connections and checks both
 * what each peer receives and what the program shows. The class setup fixes the roster split,
 * boots and logs the program in, then waits until bob is online and AppModel has a conference jid,
 * so every test starts from a live session. Each test reaches a chat either through chatFrom,
 * which has a peer write first, or through bob's roster row. Messages to the peers collect in two
 * queues that next drains with a time-out, so peer-side checks wait instead of racing the network.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.TextBox;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

/** Chats of the running program with Smack peers on the local Prosody: bob is a contact, carol is not. */
public class ChatTest {
  /**
   * Opened once for the class and disconnected in stop, so all tests share these peers and
   * whatever chats they already started.
   */
  private static XMPPTCPConnection bob, carol;
  private static final BlockingQueue<Message> toBob = new LinkedBlockingQueue<>();
  private static final BlockingQueue<Message> toCarol = new LinkedBlockingQueue<>();

  @BeforeClass
  public static void start() throws Exception {
    XMPPTCPConnection alice = LocalServer.peer("alice", "alicepass");
    // Sets up alice's roster so bob is on it and no entry for carol remains, so that the program
    // can see bob as a contact and carol as a stranger.
    Roster.getInstanceFor(alice).createItem(JidCreate.entityBareFrom("bob@localhost"), "Bob", null);
    for (org.jivesoftware.smack.roster.RosterEntry entry : Roster.getInstanceFor(alice).getEntries()) {
      if (entry.getJid().toString().startsWith("carol")) Roster.getInstanceFor(alice).removeEntry(entry);
    }
    alice.disconnect();
    bob = LocalServer.peer("bob", "bobpass");
    carol = LocalServer.peer("carol", "carolpass");
    // The MESSAGE filter makes the cast to Message hold; the queues let tests block until a
    // message really arrived.
    bob.addAsyncStanzaListener(s -> toBob.add((Message) s), StanzaTypeFilter.MESSAGE);
    carol.addAsyncStanzaListener(s -> toCarol.add((Message) s), StanzaTypeFilter.MESSAGE);
    // Clears the storage before booting, so each run starts without state kept by an earlier run.
    Emulator.clearStorage();
    Emulator.boot();
    Emulator.press(Emulator.LEFT_SOFT, Emulator.LEFT_SOFT, Emulator.RIGHT_SOFT, Emulator.RIGHT_SOFT, '5');
    // The key presses carry the program through login; the roster holding bob shows that the
    // roster fetch has completed.
    Emulator.waitFor(() -> XmlTags.getInstance().getRoster().getEntry("bob@localhost") != null);
    // The presence is addressed to the full jid the server bound, because XmlTags.handleStanza
    // only keeps presence that has no type or is unavailable, and only from a roster entry.
    bob.sendStanza(bob.getStanzaFactory().buildPresenceStanza().to(JidCreate.from(XmlTags.getInstance().jid)).build());
    Emulator.waitFor(() -> XmlTags.getInstance().getRoster().getEntry("bob@localhost").isOnline()
        && AppModel.getInstance().conferenceJid != null);
  }

  @AfterClass
  public static void stop() {
    bob.disconnect();
    carol.disconnect();
  }

  /** The peer writes to the program; the main screen's popup names it and opens its chat. */
  private static ChatWindow chatFrom(XMPPTCPConnection peer, String body) throws Exception {
    // Shows the main screen first, so the popup for the incoming message appears on it.
    DisplayManager.getInstance().show(AppModel.getInstance());
    peer.sendStanza(peer.getStanzaFactory().buildMessageStanza().to(JidCreate.from(XmlTags.getInstance().jid))
        .ofType(Message.Type.chat).setBody(body).build());
    String from = peer.getUser().asBareJid().toString();
    // Waits until the newest sub-screen's first item carries the RosterEntry of the peer's bare
    // jid, which is the popup for this message.
    Emulator.waitFor(() -> AppModel.getInstance().getSubScreens().size() > 0 && from.equals(((RosterEntry) ((Component)
        ((Container) AppModel.getInstance().getSubScreens().lastElement()).getItems().elementAt(0)).getData()).jid));
    Emulator.press(Emulator.RIGHT_SOFT);
    ChatWindow chat = (ChatWindow) Emulator.screen();
    chat.selectItem(chat.inputBox);
    // Checks with endsWith because the row may hold more than the bare body.
    assertTrue(last(chat).text.endsWith(body));
    return chat;
  }

  private static ClippedText last(ChatWindow chat) {
    // The last item of the message list is the newest row.
    return (ClippedText) chat.messageList.getItems().lastElement();
  }

  /** Chooses the command of that label in the chat's overlay. */
  private static void command(ChatWindow chat, int label) {
    // The first RIGHT_SOFT opens the overlay, DOWN moves the focus until the looked-up label is
    // focused, and the last RIGHT_SOFT chooses it.
    Emulator.press(Emulator.RIGHT_SOFT);
    String text = Localizer.getInstance().getString(label);
    while (!((TextItem) chat.getOverlay().getItems().elementAt(chat.getOverlay().focusIndex)).text.equals(text)) {
      Emulator.press(Emulator.DOWN);
    }
    Emulator.press(Emulator.RIGHT_SOFT);
  }

  private static TextBox textBox() throws InterruptedException {
    Emulator.waitFor(() -> Emulator.current() instanceof TextBox);
    return (TextBox) Emulator.current();
  }

  private static Message next(BlockingQueue<Message> queue) throws InterruptedException {
    // Waits at most ten seconds; a null there fails the test.
    Message m = queue.poll(10, TimeUnit.SECONDS);
    assertNotNull("no message arrived", m);
    return m;
  }

  @Test
  public void unknownSendersLongMessageLandsInItsChatClipped() throws Exception {
    StringBuilder text = new StringBuilder();
    // Sixty words, ten of five characters and fifty of six, joined by 59 spaces: 409 characters,
    // long enough that the row must be clipped.
    for (int i = 0; i < 60; i++) text.append("word").append(i).append(' ');
    ChatWindow chat = chatFrom(carol, text.toString().trim());
    // carol has no entry on the fetched roster, so this entry was added when her message arrived;
    // it must be the one the chat belongs to.
    RosterEntry carolEntry = XmlTags.getInstance().getRoster().getEntry("carol@localhost");
    assertSame(carolEntry, chat.contact);
    assertSame(chat.overflowFont, last(chat).getFont());

    Emulator.press(Emulator.UP, Emulator.FIRE); // the message, shown whole
    assertTrue(Emulator.screen() instanceof DismissOnSelect);
    assertEquals(last(chat).text, ((TextItem) Emulator.screen().getItems().elementAt(0)).text);
    Emulator.press(Emulator.RIGHT_SOFT);
    assertSame(chat, Emulator.screen());
  }

  @Test
  public void writingSendsAndBackKeepsTheDraft() throws Exception {
    // the chat command of bob's row on the roster
    RosterEntry entry = XmlTags.getInstance().getRoster().getEntry("bob@localhost");
    // Rows are built after the roster arrives, so the test waits until some visible group has a
    // row for bob.
    Emulator.waitFor(() -> ContactInfo.visibleGroups.values().stream()
        .anyMatch(group -> ((ContactList) group).getItem(entry) != null));
    RosterEntryItem row = (RosterEntryItem) ContactInfo.visibleGroups.values().stream()
        .map(group -> ((ContactList) group).getItem(entry)).filter(item -> item != null).findFirst().get();
    AppModel.getInstance().onItemAction(row.getScreen(), RosterEntryItem.chatCommand);
    ChatWindow chat = (ChatWindow) Emulator.screen();
    assertSame(entry, chat.contact);
    chat.selectItem(chat.inputBox);
    Emulator.press(Emulator.FIRE);
    TextBox box = textBox();
    box.setString("see y");
    // Leaves the text box with the command looked up under label 1; the wait confirms the display
    // is back on the program's screen.
    Emulator.command(Localizer.getInstance().getString(1));
    Emulator.waitFor(() -> Emulator.current() == DisplayManager.getInstance());
    Emulator.press(Emulator.FIRE);
    box = textBox();
    // Opening the input again must show the unsent text, kept as the draft.
    assertEquals("see y", box.getString());
    box.setString("see you");
    Emulator.command(Localizer.getInstance().getString(11));
    assertEquals("see you", next(toBob).getBody());
    assertTrue(last(chat).text.endsWith("see you"));
    // Sending empties the draft.
    assertEquals("", chat.draft);
  }

  @Test
  public void composeSendsAMessageWithASubject() throws Exception {
    ChatWindow chat = chatFrom(bob, "news?");
    command(chat, 321);
    ChatComposeScreen compose = (ChatComposeScreen) Emulator.screen();
    // Moves to the type list and picks its focused entry, so the type stays message and the
    // compose screen remains.
    Emulator.press(Emulator.DOWN, Emulator.FIRE, Emulator.FIRE); // the type list: message, as it was
    assertSame(compose, Emulator.screen());
    Emulator.press(Emulator.DOWN, Emulator.FIRE); // the subject
    Emulator.enter("Plans");
    Emulator.command("OK");
    Emulator.press(Emulator.DOWN, Emulator.FIRE); // the message
    Emulator.enter("lunch at noon");
    Emulator.command("OK");
    Emulator.press(Emulator.RIGHT_SOFT); // the first of two overlay labels: send
    Message m = next(toBob);
    assertEquals("Plans", m.getSubject());
    assertEquals("lunch at noon", m.getBody());
    assertSame(chat, Emulator.screen());
    // The chat shows a sent message with a subject as the subject, a colon and the body.
    assertTrue(last(chat).text.endsWith("Plans: lunch at noon"));

    command(chat, 321);
    Emulator.press(Emulator.DOWN, Emulator.FIRE, Emulator.DOWN, Emulator.FIRE); // the type list: chat
    // Checks the first item's first drawn line, so the chosen type is what the screen shows, not
    // only what it stores.
    assertEquals("chat", ((TextItem) Emulator.screen().getItems().elementAt(0)).lines.elementAt(0)); // as drawn
    Emulator.press(Emulator.LEFT_SOFT); // cancel
    assertSame(chat, Emulator.screen());
  }

  @Test
  public void forwardingSendsTheMessageToTheContactTyped() throws Exception {
    chatFrom(carol, "hello");
    // A directed presence makes carol online, so she can be found as a target in the second step.
    carol.sendStanza(carol.getStanzaFactory().buildPresenceStanza().to(JidCreate.from(XmlTags.getInstance().jid)).build());
    Emulator.waitFor(() -> XmlTags.getInstance().getRoster().getEntry("carol@localhost").isOnline());
    ChatWindow chat = chatFrom(bob, "and this");
    // UP moves the focus from the input to the newest message, which the command under label 108
    // then acts on.
    Emulator.press(Emulator.UP);
    command(chat, 108);
    // on the keypad, before any letter key: a, erased, then c by multi-tap; FIRE takes the first found
    Emulator.press('2', Emulator.LEFT, '2', '2', '2', Emulator.FIRE);
    assertEquals("and this", next(toCarol).getBody());
    assertSame(chat, Emulator.screen());

    chat = chatFrom(carol, "pass this on");
    Emulator.press(Emulator.UP);
    command(chat, 108);
    // Types a prefix of bob's name; DOWN moves to the first match and FIRE chooses it.
    Emulator.type("Bo");
    Emulator.press(Emulator.DOWN);
    Emulator.press(Emulator.FIRE);
    assertEquals("pass this on", next(toBob).getBody());
    assertSame(chat, Emulator.screen());
  }

  @Test
  public void aChatBecomesAGroupChatWithItsBacklog() throws Exception {
    BlockingQueue<EntityBareJid> invites = new LinkedBlockingQueue<>();
    MultiUserChatManager.getInstanceFor(bob).addInvitationListener(
        (c, room, inviter, reason, password, message, invitation) -> invites.add(room.getRoom()));
    ChatWindow chat = chatFrom(bob, "shall we ask carol?");
    command(chat, 322);
    // The program's command must invite bob to a new room within ten seconds.
    EntityBareJid room = invites.poll(10, TimeUnit.SECONDS);
    assertNotNull("no invitation", room);
    Emulator.waitFor(() -> Emulator.current() instanceof TextBox);
    ChatWindow group = (ChatWindow) Emulator.screen();
    // The screen shown afterwards is a chat whose contact is a GroupChat with the jid of the
    // invited room.
    assertEquals(room.toString(), group.contact.jid);
    assertTrue(group.contact instanceof GroupChat);

    ProviderManager.removeExtensionProvider("x", "jabber:x:delay"); // the reposts' sender elements have no stamp
    MultiUserChat muc = MultiUserChatManager.getInstanceFor(bob).getMultiUserChat(room);
    muc.join(Resourcepart.from("bob"));
    boolean reposted = false;
    // Reads messages, each waited for up to five seconds, until the earlier chat line shows up
    // reposted in the room or nothing more arrives.
    for (Message m; !reposted && (m = muc.nextMessage(5000)) != null; ) {
      reposted = "shall we ask carol?".equals(m.getBody());
    }
    assertTrue(reposted);
  }
}
