/*
 * Drives the roster on the client's main screen, using one boot for the whole class on an empty
 * store. Setup gives alice's roster bob in Friends and dave in Work, saves a vCard for bob with a
 * nickname, full name, UID and PNG avatar, and sends bob's presence "at home". Helpers move focus
 * by pressing DOWN, open a row's or a group's command menu with LEFT_SOFT, and answer native text
 * boxes. The tests share the session and its roster, and those that take bob offline or rename his
 * group restore both for later lookups. Changes made on screen are checked through a fresh Smack
 * login as alice.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.microedition.lcdui.TextBox;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.jxmpp.jid.impl.JidCreate;

/** The roster on the main screen of the running program, with bob online as a Smack peer. */
public class RosterTest {
  private static XMPPTCPConnection bob;
  private static byte[] photo;

  @BeforeClass
  public static void start() throws Exception {
    XMPPTCPConnection alice = LocalServer.peer("alice", "alicepass");
    Roster.getInstanceFor(alice).createItem(JidCreate.bareFrom("bob@localhost"), "Bob", new String[] {"Friends"});
    Roster.getInstanceFor(alice).createItem(JidCreate.bareFrom("dave@localhost"), "Dave", new String[] {"Work"});
    alice.disconnect();
    bob = LocalServer.peer("bob", "bobpass");
    VCard card = new VCard();
    card.setNickName("bobby");
    card.setField("FN", "Bob Builder");
    card.setField("UID", "b-42");
    // The avatar is one of the program's own icons, so infoShowsThePeersVCard can compare its
    // width with the same image loaded by DisplayManager.
    photo = Files.readAllBytes(Paths.get("src/main/resources/icons/checked.png"));
    card.setAvatar(photo, "image/png");
    VCardManager.getInstanceFor(bob).saveVCard(card);
    Emulator.clearStorage();
    Emulator.boot();
    // On an empty store the client first shows its configuration form, and these presses answer
    // it.
    Emulator.press(Emulator.LEFT_SOFT, Emulator.LEFT_SOFT, Emulator.RIGHT_SOFT, Emulator.RIGHT_SOFT, '5');
    Emulator.waitFor(() -> XmlTags.getInstance().getRoster().getEntry("bob@localhost") != null);
    // Sent only after bob is in the client's roster, so the client matches the presence to his
    // entry.
    bob.sendStanza(bob.getStanzaFactory().buildPresenceStanza()
        .to(JidCreate.from(XmlTags.getInstance().jid)).setStatus("at home").build());
  }

  @AfterClass
  public static void stop() {
    bob.disconnect();
  }

  private static ContactList group(String id) {
    // visibleGroups maps a group name to its list; it gives null while the group has no visible
    // contact, as the offline test relies on.
    return (ContactList) ContactInfo.visibleGroups.get(id);
  }

  private static RosterEntryItem bobRow(String id) throws Exception {
    RosterEntry entry = XmlTags.getInstance().getRoster().getEntry("bob@localhost");
    // Waits up to 10 s for bob's row in that group.
    Emulator.waitFor(() -> group(id) != null && group(id).getItem(entry) != null);
    return group(id).getItem(entry);
  }

  /** Moves the focus down the main screen until it is on the item. */
  private static void focus(Component item) {
    // Gives up after 20 DOWN presses, and the assertion then fails if the item was never reached.
    for (int i = 0; i < 20 && AppModel.getInstance().display.getActiveLeaf() != item; i++) {
      Emulator.press(Emulator.DOWN);
    }
    assertTrue(AppModel.getInstance().display.getActiveLeaf() == item);
  }

  @Test
  public void aGroupExpandsAndCollapses() throws Exception {
    RosterEntryItem row = bobRow("Friends");
    CollapsibleGroupList list = AppModel.getInstance().display;
    focus(group("Friends"));
    // The starting state depends on earlier tests, so it is read before toggling; the group is the
    // list's focused item exactly while it is expanded.
    boolean expanded = list.getItems().contains(row);
    Emulator.press(Emulator.FIRE);
    assertEquals(!expanded, list.getItems().contains(row));
    assertEquals(!expanded, list.getFocusedItem() == group("Friends"));
    Emulator.press(Emulator.FIRE);
    assertEquals(expanded, list.getItems().contains(row));
  }

  /** The texts of the item and of the items inside it. */
  private static String texts(Component item) {
    StringBuilder all = new StringBuilder(item instanceof TextItem ? ((TextItem) item).text + "\n" : "");
    if (item.getItems() != null) {
      // Collects texts from the plain children first, then from each non-null slot of a
      // ScrollableBase.
      for (Object child : item.getItems()) all.append(texts((Component) child));
    }
    for (int i = 0; item instanceof ScrollableBase && i < ((ScrollableBase) item).items.length; i++) {
      if (((ScrollableBase) item).getItem(i) != null) all.append(texts(((ScrollableBase) item).getItem(i)));
    }
    return all.toString();
  }

  /** Expands bob's group and chooses the contact command at that index on bob's row. */
  private static MenuScreen command(int index) throws Exception {
    RosterEntryItem row = bobRow("Friends");
    // The group is the focused item only while it is expanded, so FIRE here expands it.
    if (AppModel.getInstance().display.getFocusedItem() != group("Friends")) {
      focus(group("Friends"));
      Emulator.press(Emulator.FIRE);
    }
    focus(row);
    // LEFT_SOFT opens the row's contact commands, then index DOWN presses select one: 0 opens the
    // info screen, 1 the group selection.
    Emulator.press(Emulator.LEFT_SOFT);
    for (int i = 0; i < index; i++) Emulator.press(Emulator.DOWN);
    Emulator.press(Emulator.FIRE);
    return Emulator.screen();
  }

  @Test
  public void infoShowsThePeersVCard() throws Exception {
    ContactInfoScreen info = (ContactInfoScreen) command(0);
    // the photo comes last
    Emulator.waitFor(() -> ContactInfoScreen.getAvatar(info).icon.getWidth() == DisplayManager.loadImage("/icons/checked.png").getWidth());
    assertEquals("bobby", ((TextItem) ContactInfoScreen.getNickRow(info).getItem(1)).text);
    assertEquals("Bob Builder", ((TextItem) ContactInfoScreen.getNameRow(info).getItem(1)).text);
    assertEquals("b-42", ((TextItem) ContactInfoScreen.getIdRow(info).getItem(1)).text);
    String all = texts(ContactInfoScreen.getItemList(info));
    // The collected texts serve as the failure message.
    assertTrue(all, all.contains("bob@localhost") && all.contains("peer") && all.contains("at home"));
    Emulator.press(Emulator.RIGHT_SOFT); // back
    assertTrue(Emulator.screen() instanceof AppModel);
  }

  @Test
  public void choosingGroupsChangesTheRosterOnTheServer() throws Exception {
    MenuScreen form = command(1);
    assertTrue(form instanceof GroupSelectionForm);
    // The new group "Team" is typed into the native text box.
    Emulator.press(Emulator.FIRE); // the new group's field
    Emulator.enter("Team");
    Emulator.command("OK");
    Emulator.waitFor(() -> Emulator.current() == DisplayManager.getInstance());
    // down to the group of another contact, every row drawn on the way, and checked
    Menu list = (Menu) form.getItems().elementAt(0);
    // Moves down at most nine rows until the "Work" check item is focused; each step asserts stale
    // is 0, i.e. every pixel above the bottom row was repainted.
    for (int i = 0; i < 9 && !(list.getActiveLeaf() instanceof CheckItem && "Work".equals(((TextItem) list.getActiveLeaf()).text)); i++) {
      assertEquals(0, Emulator.stale(Emulator.DOWN));
    }
    // Checking Work too leaves bob in Friends, Team and Work, the list asserted on the server.
    Emulator.press(Emulator.FIRE);
    Emulator.press(Emulator.RIGHT_SOFT); // save
    assertTrue(Emulator.screen() instanceof AppModel);
    bobRow("Team");
    XMPPTCPConnection alice = LocalServer.peer("alice", "alicepass");
    Roster roster = Roster.getInstanceFor(alice);
    // Fetches alice's roster afresh from the server so the saved groups are read back.
    roster.reloadAndWait();
    assertEquals(Arrays.asList("Friends", "Team", "Work"), roster.getEntry(JidCreate.bareFrom("bob@localhost")).getGroups()
        .stream().map(g -> g.getName()).sorted().collect(java.util.stream.Collectors.toList()));
    alice.disconnect();
  }

  /** Chooses the main screen's command that shows or hides the offline contacts. */
  private static void toggleShowAll() {
    Container commands = AppModel.getInstance().getOverlay();
    // The command list opens with RIGHT_SOFT, focus goes down to its last entry, the show-all
    // toggle, and a second RIGHT_SOFT chooses it.
    Emulator.press(Emulator.RIGHT_SOFT);
    while (commands.focusIndex != commands.getItems().size() - 1) Emulator.press(Emulator.DOWN);
    Emulator.press(Emulator.RIGHT_SOFT);
  }

  @Test
  public void offlineContactsAreListedOnlyWhileAllAreShown() throws Exception {
    RosterEntry entry = bobRow("Friends").entry;
    String jid = XmlTags.getInstance().jid;
    bob.sendStanza(bob.getStanzaFactory().buildPresenceStanza().ofType(Presence.Type.unavailable).to(JidCreate.from(jid)).build());
    // With bob offline, no contact in Friends is visible, so the group leaves visibleGroups.
    Emulator.waitFor(() -> group("Friends") == null);
    toggleShowAll();
    // With all contacts shown, bob is listed again in the muted colour.
    assertEquals(Theme.mutedColor, bobRow("Friends").textColor);
    toggleShowAll();
    assertTrue(group("Friends") == null);
    bob.sendStanza(bob.getStanzaFactory().buildPresenceStanza().to(JidCreate.from(jid)).setStatus("at home").build());
    // Brings bob back online for the tests that follow.
    Emulator.waitFor(entry::isOnline);
  }

  /** Chooses the group's command at that index and answers its text box. */
  private static void groupCommand(String id, int index, String text) throws Exception {
    focus(group(id));
    Emulator.press(Emulator.LEFT_SOFT);
    for (int i = 0; i < index; i++) Emulator.press(Emulator.DOWN);
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor(() -> Emulator.current() instanceof TextBox);
    ((TextBox) Emulator.current()).setString(text);
    Emulator.command("Save");
    Emulator.waitFor(() -> Emulator.current() == DisplayManager.getInstance());
  }

  @Test
  public void aGroupsCommandsAddAContactToItAndRenameIt() throws Exception {
    bobRow("Friends");
    // Index 0 adds the typed JID as a contact in this group.
    groupCommand("Friends", 0, "carol@localhost");
    Emulator.waitFor(() -> XmlTags.getInstance().getRoster().getEntry("carol@localhost") != null);
    RosterEntry carol = XmlTags.getInstance().getRoster().getEntry("carol@localhost");
    assertArrayEquals(new String[] {"Friends"}, carol.getGroups());
    XMPPTCPConnection peer = LocalServer.peer("carol", "carolpass");
    // carol's presence makes her visible, so her row appears in Friends.
    peer.sendStanza(peer.getStanzaFactory().buildPresenceStanza().to(JidCreate.from(XmlTags.getInstance().jid)).build());
    Emulator.waitFor(() -> group("Friends").getItem(carol) != null);
    // both available: sorted by name
    assertEquals(Arrays.asList(bobRow("Friends"), group("Friends").getItem(carol)), ListManager.getChildren(group("Friends")));

    // Index 1 renames the group: Friends disappears and Pals holds both contacts.
    groupCommand("Friends", 1, "Pals");
    Emulator.waitFor(() -> group("Friends") == null && group("Pals") != null && group("Pals").getItem(carol) != null);
    bobRow("Pals");
    // Renamed back so later tests find bob in Friends again.
    groupCommand("Pals", 1, "Friends");
    bobRow("Friends");
    peer.disconnect();
  }
}
