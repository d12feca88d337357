/*
 * Drives the running client's service browser against the local server, with a fresh boot before
 * each test that opens the browser from the main screen's overlay commands. Rows are looked up by
 * the JID in element 0 of their String[] data, and element 1 is read as the row's kind. The
 * helpers select and fire a row, or type text into the browser's field through the native text
 * box. Discovery answers arrive asynchronously, so every lookup polls until the row exists. The
 * search test also logs in a Smack peer to catch the subscription request the client sends.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.junit.Before;
import org.junit.Test;

/** Discovery of the local server's services, a gateway's prompt and a user search, in the program. */
public class DiscoveryTest {
  /**
   * The browser opened in openServices; every helper reads its list and input from this screen.
   */
  private ServiceBrowser services;

  @Before
  public void openServices() throws Exception {
    // The server script runs only once per JVM, while the client is booted anew with its own
    // resource.
    LocalServer.start();
    Emulator.boot("XMPP-Resource", "disco");
    AppModel main = AppModel.getInstance();
    DisplayManager.getInstance().show(main);
    // Each overlay item is cast to TextItem and Component, so a different item type throws here;
    // the one whose text is "Services" is triggered as the main screen would.
    for (Object command : main.getOverlay().getItems()) {
      if ("Services".equals(((TextItem) command).text)) main.onItemAction(main.getOverlay(), (Component) command);
    }
    services = main.services;
    // Checks that the browser is now the top screen, so the key presses that follow reach it.
    assertSame(services, Emulator.screen());
  }

  /**
   * Polls for up to 10 s through Emulator.waitFor and fails with an AssertionError if no row with
   * that JID appears.
   */
  private Command2 row(String jid) throws Exception {
    Emulator.waitFor(() -> find(jid) != null);
    return find(jid);
  }

  /**
   * Skips items whose data is not a String[], such as plain text rows, and gives null when nothing
   * matches.
   */
  private Command2 find(String jid) {
    for (Object item : ServiceBrowser.getList(services).getItems()) {
      Object data = ((Component) item).getData();
      if (data instanceof String[] && ((String[]) data)[0].equals(jid)) return (Command2) item;
    }
    return null;
  }

  private static String kind(Command2 row) {
    return ((String[]) row.getData())[1];
  }

  private void fire(Command2 row) {
    // Focuses the list inside the browser, then the row within it, so FIRE acts on that row rather
    // than on the field.
    services.selectItem(ServiceBrowser.getList(services));
    ServiceBrowser.getList(services).selectItem(row);
    Emulator.press(Emulator.FIRE);
  }

  /** Goes up to the field, from the list too, and types the text there. */
  private void type(String text) throws Exception {
    // At most nine UP presses move focus to index 0, the field, so a focus that never gets there
    // cannot loop forever.
    for (int i = 0; i < 9 && services.focusIndex != 0; i++) Emulator.press(Emulator.UP);
    Emulator.press(Emulator.FIRE);
    Emulator.enter(text);
    Emulator.command("OK");
    // Waits until the canvas is back on the display, so later key presses go to the browser again.
    Emulator.waitFor(() -> Emulator.current() == DisplayManager.getInstance());
  }

  @Test
  public void theServicesListShowsWhatTheServerOffers() throws Exception {
    // The condition checks the kind as well as the row, so the test goes on only once the row
    // carries its discovered category.
    Emulator.waitFor(() -> find("conference.localhost") != null && "conference".equals(kind(find("conference.localhost"))));
    Emulator.waitFor(() -> find("gateway.localhost") != null && ServiceBrowser.GATEWAY.equals(kind(find("gateway.localhost"))));
    assertEquals("Mail gateway", row("gateway.localhost").text);
    assertNotNull(row("gateway.localhost").icon);
    assertEquals("search.localhost", row("search.localhost").text);
    // A row with no discovered kind holds an empty string, not null.
    assertEquals("", kind(row("search.localhost")));
    assertEquals("conference.localhost", AppModel.getInstance().conferenceJid);
  }

  @Test
  public void theGatewayPromptTurnsATypedAddressIntoAJid() throws Exception {
    Emulator.waitFor(() -> find("gateway.localhost") != null && ServiceBrowser.GATEWAY.equals(kind(find("gateway.localhost"))));
    fire(row("gateway.localhost"));
    // The gateway's prompt is expected both as the input's label and as a text row in the list.
    String desc = "Enter the e-mail address of the person you want to contact";
    Emulator.waitFor(() -> desc.equals(ServiceBrowser.getInput(services).getLabel().text));
    assertTrue(ServiceBrowser.getList(services).getItems().stream()
        .anyMatch(item -> item instanceof TextItem && desc.equals(((TextItem) item).text)));

    type("carol@example.com");
    fire(row("gateway.localhost"));
    assertEquals("carol@example.com", row("carol%example.com@gateway.localhost").text);
  }

  @Test
  public void aSearchFindsARegisteredUserAndAddsThem() throws Exception {
    XMPPTCPConnection bob = LocalServer.peer("bob", "bobpass");
    VCard card = new VCard();
    // The nickname makes the result row read "Bobby (bob@localhost)".
    card.setNickName("Bobby");
    VCardManager.getInstanceFor(bob).saveVCard(card);
    BlockingQueue<Presence> requests = new ArrayBlockingQueue<>(5);
    // Only subscribe presences are queued, so the poll below sees the client's add request and
    // nothing else.
    bob.addAsyncStanzaListener(p -> requests.add((Presence) p),
        p -> p instanceof Presence && ((Presence) p).getType() == Presence.Type.subscribe);

    // "bobb" becomes the search term that firing the search row sends.
    type("bobb");
    fire(row("search.localhost"));
    Emulator.waitFor(() -> Emulator.screen() instanceof SearchResultForm);
    MenuScreen results = Emulator.screen();
    Emulator.press(Emulator.DOWN);
    Command2 found = (Command2) ((Menu) results.getItems().elementAt(0)).getActiveLeaf();
    assertEquals("Bobby (bob@localhost)", found.text);
    // Choosing the result adds the contact and returns to the main screen, and bob then receives a
    // subscribe from the client's account.
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor(() -> Emulator.screen() == AppModel.getInstance());
    Presence request = requests.poll(10, TimeUnit.SECONDS);
    assertEquals("alice@localhost", request.getFrom().asBareJid().toString());
    bob.disconnect();
  }
}
