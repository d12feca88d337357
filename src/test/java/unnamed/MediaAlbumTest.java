package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The media album in the running program, with the stand-in camera and microphone of stubs/. The
 * album is one record store kept across the tests, which run in name order: each finds the items
 * that the ones before it saved.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MediaAlbumTest {
  private static MediaAlbumScreen album;

  @BeforeClass
  public static void phoneWithCameraAndMicrophone() throws Exception {
    System.setProperty("supports.video.capture", "true");
    System.setProperty("supports.audio.capture", "true");
    Emulator.clearStorage();
  }

  /** Starts the program and opens the album from the main screen's command. */
  private static void start() throws Exception {
    Emulator.boot();
    if (Emulator.screen() instanceof ConfigForm) {
      Emulator.press(Emulator.LEFT_SOFT, Emulator.LEFT_SOFT, Emulator.RIGHT_SOFT, Emulator.RIGHT_SOFT, '5');
    }
    openAlbum();
  }

  /** Chooses the main screen's first command, the album (with many commands, in their list). */
  private static void openAlbum() {
    Emulator.press(Emulator.RIGHT_SOFT);
    if (!(Emulator.screen() instanceof MediaAlbumScreen)) {
      Emulator.press(Emulator.RIGHT_SOFT);
    }
    album = (MediaAlbumScreen) Emulator.screen();
  }

  /** Chooses the album's command at that place (take photo, record sound, back). */
  private static void command(int place) {
    Emulator.press(Emulator.RIGHT_SOFT);
    while (album.getOverlay().focusIndex != place) {
      Emulator.press(Emulator.DOWN);
    }
    Emulator.press(Emulator.RIGHT_SOFT);
  }

  /** Captures with the command at that place and saves the item as it is named, or with the name typed. */
  private static MediaItemForm capture(int place, String name) throws Exception {
    command(place);
    Emulator.waitFor(() -> Emulator.screen() instanceof MediaItemForm);
    MediaItemForm form = (MediaItemForm) Emulator.screen();
    Emulator.press(Emulator.DOWN);
    if (name != null) {
      Emulator.press(Emulator.FIRE);
      Emulator.enter(form.titleItem.getText().replaceAll(".", "\b") + "\b" + name); // erased (a key to spare), then typed
      Emulator.command("OK");
    }
    assertEquals("all drawn, the button too", 0, Emulator.stale(Emulator.DOWN, Emulator.DOWN));
    Emulator.press(Emulator.FIRE);
    assertSame(album, Emulator.screen());
    return form;
  }

  private static Menu list() {
    return (Menu) album.getItems().lastElement();
  }

  /** The rows of the page shown: each item's name, size and picture size. */
  private static List<String> rows() {
    List<String> rows = new ArrayList<>();
    for (Object item : list().getItems()) {
      if (item instanceof Action && item != list().getItems().lastElement()) {
        rows.add(((TextItem) ((Action) item).getItem(1)).text);
      }
    }
    return rows;
  }

  /** The record under that key, as the program keeps it in the record store. */
  private static byte[] stored(String key) {
    RecordStore store = new RecordStore("album");
    store.open();
    byte[] data = store.read(key.getBytes());
    store.close();
    return data;
  }

  @Test
  public void a1_photoIsSavedAndListedWithItsSize() throws Exception {
    start();
    assertEquals(Localizer.getInstance().getString(753), ((TextItem) list().getItems().firstElement()).text);
    MediaItemForm form = capture(0, "beach");
    assertEquals(Arrays.asList("beach " + form.rawData.length / 1000 + "Kb 176x144"), rows());
    command(2);
  }

  @Test
  public void a2_soundIsSavedAndListedWithItsSize() throws Exception {
    start();
    MediaItemForm form = capture(1, null);
    assertTrue(form.rawData.length > 8000);
    assertEquals(form.titleItem.getText() + " " + form.rawData.length / 1000 + "Kb", rows().get(1));
    command(2);
  }

  @Test
  public void a3_itemsArePagedThreeToAPage() throws Exception {
    start();
    capture(0, null);
    String fourth = capture(0, null).titleItem.getText();
    List<String> first = rows();
    assertEquals(3, first.size());
    Emulator.press(Emulator.DOWN, Emulator.UP, Emulator.RIGHT, Emulator.FIRE); // the pager's next
    assertEquals(1, rows().size());
    assertTrue(rows().get(0).startsWith(fourth + " "));
    Emulator.press(Emulator.UP, Emulator.RIGHT, Emulator.FIRE); // past the last page
    assertEquals(first, rows());
    Emulator.press(Emulator.UP, Emulator.LEFT, Emulator.FIRE); // back from the first page
    assertEquals(1, rows().size());
    command(2);
  }

  @Test
  public void a4_savedItemOpensWithItsNameAndDescription() throws Exception {
    start();
    String row = rows().get(1);
    Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.LEFT_SOFT, Emulator.RIGHT_SOFT); // second row: open
    MediaItemForm form = (MediaItemForm) Emulator.screen();
    assertEquals(Localizer.getInstance().getString(721), form.getTitle()); // a sound
    assertTrue(row.startsWith(form.titleItem.getText() + " "));
    assertEquals("<" + Localizer.getInstance().getString(49) + ">", form.footerItem.getText());
    Emulator.press(Emulator.RIGHT_SOFT); // close
    assertSame(album, Emulator.screen());
    command(2);
  }

  @Test
  public void a5_itemIsDeleted() throws Exception {
    start();
    List<String> before = rows();
    String id = (String) ((Action) list().getItems().firstElement()).getData();
    Emulator.press(Emulator.DOWN, Emulator.LEFT_SOFT, Emulator.DOWN, Emulator.RIGHT_SOFT); // first row: delete
    List<String> after = rows();
    assertEquals(before.subList(1, 3), after.subList(0, 2));
    assertEquals(3, after.size());
    assertNull(stored(id));
    command(2);
  }

  @Test
  public void a6_albumIsKeptAcrossARestart() throws Exception {
    start();
    List<String> before = rows();
    command(2);
    start();
    assertEquals(before, rows());
    assertEquals(3, Serializer.parse(stored("album")).getChildren(null, "file").length);
    command(2);
  }

  /** What the file store holds under the name. */
  private static byte[] inStore(String name) throws Exception {
    ByteArrayOutputStream got = new ByteArrayOutputStream();
    try (InputStream in = new URL(AppModel.getInstance().uploadUrl + name).openStream()) {
      for (int b; (b = in.read()) >= 0;) {
        got.write(b);
      }
    }
    return got.toByteArray();
  }

  @Test
  public void a7_itemIsSentToTheFileStoreThatDiscoveryFound() throws Exception {
    LocalServer.start();
    Emulator.boot();
    Emulator.waitFor(AppModel::canSendMedia);
    openAlbum();
    Emulator.press(Emulator.DOWN, Emulator.LEFT_SOFT, Emulator.DOWN, Emulator.RIGHT_SOFT); // first row: send
    MediaItemForm item = (MediaItemForm) Emulator.screen();
    assertEquals(0, Emulator.stale(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN));
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor(() -> Emulator.screen() == album);
    assertArrayEquals(item.rawData, inStore(item.titleItem.getText()));

    command(1); // a new sound, sent by its picture's command
    Emulator.waitFor(() -> Emulator.screen() instanceof MediaItemForm);
    MediaItemForm sound = (MediaItemForm) Emulator.screen();
    Emulator.press(Emulator.LEFT_SOFT);
    Emulator.waitFor(() -> Emulator.screen() == album);
    assertArrayEquals(sound.rawData, inStore(sound.titleItem.getText()));
    command(2);
  }
}
