/*
 * Checks the client's start against the local server: login with the descriptor's account, roster
 * and presence tracking, a failed authentication, and XmlTags' dispatch of stanzas to listeners.
 * Each test boots a new client with its own jad overrides, and boot closes the previous client's
 * connection. Roster items are created through a Smack login as alice before the boot, so the
 * client receives them in its login roster. Stanzas come from bob logged in as a Smack peer with
 * resource "peer".
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.jxmpp.jid.impl.JidCreate;

/** The program's start logs in to the local Prosody as the descriptor's account. */
public class LoginTest {
  @Test
  public void logsInAndReceivesTheRosterAndPresencesThatPeersSetUp() throws Exception {
    XMPPTCPConnection alice = LocalServer.peer("alice", "alicepass");
    // Adding bob without any presence subscription leaves the subscription at "none", which is
    // checked below.
    Roster.getInstanceFor(alice).createItem(JidCreate.bareFrom("bob@localhost"), "Bob", new String[] {"Friends"});
    alice.disconnect();
    // bob stays connected, so his presences come from bob@localhost/peer.
    XMPPTCPConnection bob = LocalServer.peer("bob", "bobpass");

    Emulator.boot("XMPP-Resource", "login");
    XmlTags connection = XmlTags.getInstance();
    Emulator.waitFor(() -> connection.getRoster().getEntry("bob@localhost") != null);
    // The account comes from client.jad and the resource from the "login" override.
    assertEquals("alice@localhost/login", connection.jid);
    RosterEntry entry = connection.getRoster().getEntry("bob@localhost");
    assertEquals("Bob", entry.name);
    assertEquals("none", entry.subscription);
    assertArrayEquals(new String[] {"Friends"}, entry.getGroups());

    // A directed presence with a status reaches the client even though neither side is subscribed.
    bob.sendStanza(bob.getStanzaFactory().buildPresenceStanza()
        .to(JidCreate.from("alice@localhost/login")).setStatus("at work").build());
    Emulator.waitFor(entry::isOnline);
    // The contact's row shows in the Friends group only once bob is online.
    Emulator.waitFor(() -> ContactInfo.visibleGroups.get("Friends") != null
        && ((ContactList) ContactInfo.visibleGroups.get("Friends")).getItem(entry) != null);
    // Presences are kept per resource; the status text is read back as the presence's body.
    assertEquals("at work", entry.findPresence("peer").getBody());
    bob.sendStanza(bob.getStanzaFactory().buildPresenceStanza().ofType(Presence.Type.unavailable)
        .to(JidCreate.from("alice@localhost/login")).build());
    Emulator.waitFor(() -> !entry.isOnline());
    bob.disconnect();
  }

  @Test
  public void aWrongPasswordIsShownAndStartsNoSession() throws Exception {
    LocalServer.start();
    // Only the password is overridden; the title reports the failure and no JID is ever set.
    Emulator.boot("XMPP-Password", "wrong");
    Emulator.waitFor(() -> "Cannot authenticate".equals(AppModel.getInstance().getTitle()));
    assertNull(XmlTags.getInstance().jid);
  }

  @Test
  public void stanzasGoToTheListenersOfTheirPatternAndAnExclusiveOneTakesThemAlone() throws Exception {
    XMPPTCPConnection bob = LocalServer.peer("bob", "bobpass");
    Emulator.boot("XMPP-Resource", "listen");
    Emulator.waitFor(() -> XmlTags.getInstance().jid != null);
    List<String> got = new CopyOnWriteArrayList<>();
    // Matches message stanzas whose type attribute is "headline".
    IqPacket headline = new IqPacket("message", new String[] {"type"}, new String[] {"headline"});
    XmlTags.addListener(headline, stanza -> got.add("shared " + ((IncomingPacket) stanza).getBody()));
    sendHeadline(bob, "1");
    Emulator.waitFor(() -> got.contains("shared 1"));
    // While the exclusive listener is registered, it alone gets a matching stanza; removing it
    // through the returned handle restores delivery to the shared one.
    Object alone = XmlTags.addExclusiveListener(headline, stanza -> got.add("alone " + ((IncomingPacket) stanza).getBody()));
    sendHeadline(bob, "2");
    Emulator.waitFor(() -> got.contains("alone 2"));
    assertFalse(got.contains("shared 2"));
    XmlTags.removeListener(alone);
    sendHeadline(bob, "3");
    Emulator.waitFor(() -> got.contains("shared 3"));
    assertFalse(got.contains("alone 3"));
    bob.disconnect();
  }

  private static void sendHeadline(XMPPTCPConnection from, String body) throws Exception {
    // Addressed to the "listen" resource this test booted with.
    from.sendStanza(from.getStanzaFactory().buildMessageStanza().ofType(Message.Type.headline)
        .to(JidCreate.from("alice@localhost/listen")).setBody(body).build());
  }
}
