package unnamed;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.ButtonName;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDeviceButtonsHelper;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test harness: boots MicroEmulator headless in the test JVM with the real MIDlet and the
 * project's client.jad (record stores in files under a temporary home, so they outlive a
 * restart), presses keys on the real canvas and gives the screen shown.
 */
public final class Emulator {
  /** Key codes of MicroEmulator's default device. */
  public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5,
      LEFT_SOFT = -6, RIGHT_SOFT = -7;

  private static final Path HOME;

  static {
    System.setProperty("java.awt.headless", "true");
    try {
      HOME = Files.createTempDirectory("microemu-home");
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    System.setProperty("user.home", HOME.toString());
  }

  private static int boots;

  private Emulator() {
  }

  /** Deletes every record store, as on a phone where the program never ran. */
  public static void clearStorage() throws Exception {
    File dir = HOME.resolve(".microemulator").toFile();
    if (dir.exists()) {
      Files.walk(dir.toPath()).sorted((a, b) -> b.compareTo(a)).map(Path::toFile).forEach(File::delete);
    }
  }

  /**
   * Starts the MIDlet with client.jad's properties, the given name and value pairs replacing
   * theirs, and waits until it shows a screen.
   */
  public static DisplayManager boot(String... properties) throws Exception {
    List<String> lines = new ArrayList<>();
    for (String line : Files.readAllLines(Paths.get("client.jad"), StandardCharsets.UTF_8)) {
      boolean replaced = false;
      for (int i = 0; i < properties.length; i += 2) {
        replaced |= line.startsWith(properties[i] + ":");
      }
      if (!replaced) {
        lines.add(line);
      }
    }
    for (int i = 0; i < properties.length; i += 2) {
      lines.add(properties[i] + ": " + properties[i + 1]);
    }
    // each start gets a connection of its own, with a resource of its own unless one is given;
    // the program started before goes offline, as on a phone that runs one
    Field connection = XmlTags.class.getDeclaredField("instance");
    Field out = XmlTags.class.getDeclaredField("out");
    connection.setAccessible(true);
    out.setAccessible(true);
    if (connection.get(null) != null && out.get(connection.get(null)) != null) {
      ((java.io.OutputStream) out.get(connection.get(null))).close();
    }
    connection.set(null, null);
    if (!java.util.Arrays.asList(properties).contains("XMPP-Resource")) {
      lines.removeIf(line -> line.startsWith("XMPP-Resource:"));
      lines.add("XMPP-Resource: phone" + (++boots));
    }
    Path jad = Files.createTempFile(HOME, "client", ".jad");
    Files.write(jad, lines, StandardCharsets.UTF_8);
    DisplayManager old = DisplayManager.getInstance();
    Headless.main(new String[] {"--rms", "file", "--appclassloader", "system",
        "unnamed.ClientMIDlet", "--propertiesjad", jad.toString()});
    waitFor(() -> DisplayManager.getInstance() != old && DisplayManager.getInstance() != null
        && DisplayManager.getInstance().getScreens().size() > 0);
    return DisplayManager.getInstance();
  }

  /** The screen shown now. */
  public static MenuScreen screen() {
    return (MenuScreen) DisplayManager.getInstance().getScreens().lastElement();
  }

  /** Presses and releases a key on the canvas, as the device's event thread does. */
  public static void press(int... keyCodes) {
    for (int keyCode : keyCodes) {
      DisplayManager.getInstance().keyPressed(keyCode);
    }
  }

  /**
   * Fills the picture of the screen with a colour that no screen uses, presses the keys and gives
   * how many pixels of that colour are left above the bottom row: a part that nothing painted.
   */
  public static int stale(int... keyCodes) {
    Image buffer = DisplayManager.getInstance().getScreen();
    Graphics g = buffer.getGraphics();
    g.setColor(0xFF00FF);
    g.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
    press(keyCodes);
    int[] pixels = new int[buffer.getWidth() * (buffer.getHeight() - 1)];
    buffer.getRGB(pixels, 0, buffer.getWidth(), 0, 0, buffer.getWidth(), buffer.getHeight() - 1);
    int left = 0;
    for (int pixel : pixels) {
      left += (pixel & 0xFFFFFF) == 0xFF00FF ? 1 : 0;
    }
    return left;
  }

  /** Presses each character's key (digits and letters). */
  public static void type(String keys) {
    for (char c : keys.toCharArray()) {
      press(c);
    }
  }

  /** The Displayable on the device's display (the canvas, or a native screen such as a TextBox). */
  public static Displayable current() {
    return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
  }

  /**
   * Types the text on the phone's keys ('\b' erases) into the native text box that the program
   * shows, once the display has done all that was asked of it, and gives the box's text.
   */
  public static String enter(String text) throws Exception {
    waitFor(() -> current() instanceof TextBox);
    CountDownLatch done = new CountDownLatch(1);
    Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
    display.callSerially(() -> display.callSerially(done::countDown));
    done.await(10, TimeUnit.SECONDS);
    J2SEInputMethod keys = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
    for (char c : text.toCharArray()) {
      J2SEButton key = c == '\b' ? J2SEDeviceButtonsHelper.getButton(ButtonName.BACK_SPACE) : null;
      for (Object button : DeviceFactory.getDevice().getButtons()) {
        if (key == null && ((J2SEButton) button).isChar(c, InputMethod.INPUT_ABC_LOWER)) {
          key = (J2SEButton) button;
        }
      }
      keys.buttonPressed(key, c);
      keys.buttonReleased(key, c);
    }
    return ((TextBox) current()).getString();
  }

  /** Chooses the command of that label on the native screen shown, as its soft key does. */
  public static void command(String label) throws Exception {
    Displayable shown = current();
    Method commands = Displayable.class.getDeclaredMethod("getCommands");
    Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
    commands.setAccessible(true);
    listener.setAccessible(true);
    for (Object c : (Vector<?>) commands.invoke(shown)) {
      if (c != null && ((Command) c).getLabel().equals(label)) {
        ((CommandListener) listener.invoke(shown)).commandAction((Command) c, shown);
        return;
      }
    }
    throw new AssertionError("no command " + label + " on " + shown);
  }

  /** Waits up to 10 s for the condition. */
  public static void waitFor(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for the UI");
      }
      Thread.sleep(20);
    }
  }
}
