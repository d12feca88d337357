package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
    Roster.getInstanceFor(alice).createItem(JidCreate.bareFrom("bob@localhost"), "Bob", new String[] {"Friends"});
    alice.disconnect();
    XMPPTCPConnection bob = LocalServer.peer("bob", "bobpass");

    Emulator.boot("XMPP-Resource", "login");
    XmlTags connection = XmlTags.getInstance();
    Emulator.waitFor(() -> connection.getRoster().getEntry("bob@localhost") != null);
    assertEquals("alice@localhost/login", connection.jid);
    RosterEntry entry = connection.getRoster().getEntry("bob@localhost");
    assertEquals("Bob", entry.name);
    assertEquals("none", entry.subscription);
    assertArrayEquals(new String[] {"Friends"}, entry.getGroups());
    Emulator.waitFor(() -> AppModel.getInstance().getItems().stream()
        .anyMatch(item -> item instanceof TextItem && "Bob".equals(((TextItem) item).text)));

    bob.sendStanza(bob.getStanzaFactory().buildPresenceStanza()
        .to(JidCreate.from("alice@localhost/login")).setStatus("at work").build());
    Emulator.waitFor(entry::isOnline);
    assertEquals("at work", entry.findPresence("peer").getBody());
    bob.sendStanza(bob.getStanzaFactory().buildPresenceStanza().ofType(Presence.Type.unavailable)
        .to(JidCreate.from("alice@localhost/login")).build());
    Emulator.waitFor(() -> !entry.isOnline());
    bob.disconnect();
  }

  @Test
  public void aWrongPasswordIsShownAndStartsNoSession() throws Exception {
    LocalServer.start();
    Emulator.boot("XMPP-Password", "wrong");
    Emulator.waitFor(() -> "Cannot authenticate".equals(AppModel.getInstance().getTitle()));
    assertNull(XmlTags.getInstance().jid);
  }
}
