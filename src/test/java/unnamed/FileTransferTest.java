/*
 * Checks how the client handles file offers, using one boot for the whole class and a Smack peer,
 * bob, that streams bytes to the client's full JID over in-band bytestreams only. Each test starts
 * a transfer from bob's side. The client either shows a ConfirmForm, which the test answers by
 * key, or refuses the offer by itself. The test then waits for the transfer to finish and checks
 * its Status and what TransferScreen.files holds. All the tests share one session and the
 * TransferScreen singleton, so files received earlier stay in its map.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Random;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.filetransfer.FileTransfer.Status;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferNegotiator;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.jxmpp.jid.impl.JidCreate;

/** A Smack peer offers files over in-band bytestreams; the user answers on ConfirmForm. */
public class FileTransferTest {
  private static XMPPTCPConnection bob;

  @BeforeClass
  public static void logIn() throws Exception {
    LocalServer.start();
    // An empty store makes the client show its key configuration first, which the presses below
    // answer.
    Emulator.clearStorage();
    Emulator.boot("XMPP-Resource", "transfers");
    Emulator.press('1', '1', '3', '3', '5'); // the key configuration
    // Offers are sent to the client's full JID, so login must be complete before bob sends any.
    Emulator.waitFor(() -> XmlTags.getInstance().jid != null);
    bob = LocalServer.peer("bob", "bobpass");
    // A static Smack flag: it holds for every transfer in the JVM from here on.
    FileTransferNegotiator.IBB_ONLY = true;
  }

  @AfterClass
  public static void logOut() {
    bob.disconnect();
  }

  /**
   * Waits for the ConfirmForm so the caller can answer by key; offers the client refuses without
   * asking use the three-argument form directly.
   */
  private static OutgoingFileTransfer offer(byte[] data, String name) throws Exception {
    OutgoingFileTransfer transfer = offer(data, data.length, name);
    Emulator.waitFor(() -> Emulator.screen() instanceof ConfirmForm);
    return transfer;
  }

  /**
   * The size is passed apart from the data, so an offer can announce more bytes than it carries.
   */
  private static OutgoingFileTransfer offer(byte[] data, long size, String name) throws Exception {
    OutgoingFileTransfer transfer = FileTransferManager.getInstanceFor(bob)
        .createOutgoingFileTransfer(JidCreate.entityFullFrom(XmlTags.getInstance().jid));
    // Smack's sendStream returns before the client answers, so callers wait on isDone.
    transfer.sendStream(new ByteArrayInputStream(data), name, size, "some bytes");
    return transfer;
  }

  @Test
  public void anAcceptedFileArrivesWhole() throws Exception {
    byte[] data = new byte[6000]; // two blocks of the peer's 4096
    // The fixed seed gives the same bytes on every run.
    new Random(1).nextBytes(data);
    OutgoingFileTransfer transfer = offer(data, "photo.bin");
    Emulator.press(Emulator.FIRE); // Yes, focused when the form opens
    Emulator.waitFor(transfer::isDone);
    assertEquals(Status.complete, transfer.getStatus());
    Emulator.waitFor(() -> TransferScreen.getInstance().files.containsKey("photo.bin"));
    // files maps each file name to the bytes received.
    assertArrayEquals(data, (byte[]) TransferScreen.getInstance().files.get("photo.bin"));
    assertTrue(Emulator.screen() == TransferScreen.getInstance());
    Menu rows = (Menu) TransferScreen.getInstance().getItems().elementAt(0);
    assertEquals("photo.bin", ((ProgressItem) rows.getItems().lastElement()).text);
  }

  @Test
  public void aDeclinedFileIsRefused() throws Exception {
    OutgoingFileTransfer transfer = offer(new byte[] {1, 2, 3}, "notes.txt");
    // RIGHT moves focus from Yes to No.
    Emulator.press(Emulator.RIGHT, Emulator.FIRE); // No
    Emulator.waitFor(transfer::isDone);
    assertEquals(Status.refused, transfer.getStatus());
    assertTrue(!TransferScreen.getInstance().files.containsKey("notes.txt"));
  }

  @Test
  public void aFileTooLargeToKeepIsRefusedAndTheNextOfferIsAsked() throws Exception {
    // The announced 3000000000 bytes is larger than Integer.MAX_VALUE (2147483647); the client
    // refuses it without showing a ConfirmForm.
    OutgoingFileTransfer transfer = offer(new byte[] {1}, 3000000000L, "film.mp4");
    Emulator.waitFor(transfer::isDone);
    assertEquals(Status.refused, transfer.getStatus());
    assertTrue(!(Emulator.screen() instanceof ConfirmForm));
    // A second offer checks that the client still asks after that refusal.
    transfer = offer(new byte[] {1, 2}, "small.txt");
    Emulator.press(Emulator.RIGHT, Emulator.FIRE); // No
    Emulator.waitFor(transfer::isDone);
  }
}
