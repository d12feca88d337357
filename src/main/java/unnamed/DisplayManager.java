package unnamed;

import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The one Canvas of the program. It paints the current MenuScreen into a buffer and shows it,
 * hands each key to that screen (the soft keys are the configured select and cancel keys), shows
 * and closes screens and native Displayables, loads images, and holds the timer and the batch
 * lock that other threads take while they change the screens.
 */
public final class DisplayManager extends Canvas {
  /** Key codes: the right soft key selects, the left one cancels, until configured. */
  public static int selectKey;
  public static int cancelKey;
  public static int clearKey;
  public static int starKey;
  public static int poundKey;

  private static DisplayManager instance;
  private static final Hashtable images = new Hashtable();
  private static Timer timer;

  public Image leftArrow = loadImage("/icons/arrow_left.png");
  public Image rightArrow = loadImage("/icons/arrow_right.png");

  private final Display display;
  private final Image buffer;
  private final Vector screens = new Vector();
  private MenuScreen current;
  /** The native screen last asked for: the display may show it only later. */
  private Displayable shown;
  private boolean alphaMode = false;

  private final Object lock = new Object();
  private Thread owner;
  private int depth;
  private boolean pending;

  public DisplayManager(MIDlet midlet) {
    instance = this;
    selectKey = -7;
    cancelKey = -6;
    clearKey = -8;
    starKey = Canvas.KEY_STAR;
    poundKey = Canvas.KEY_POUND;
    if (timer == null) {
      timer = new Timer();
    }
    setFullScreenMode(true);
    display = Display.getDisplay(midlet);
    buffer = Image.createImage(getWidth(), getHeight());
  }

  public static DisplayManager getInstance() {
    return instance;
  }

  /** left: the cancel key, right: the select key. */
  public static void setKeys(int left, int right) {
    cancelKey = left;
    selectKey = right;
  }

  public static Timer getTimer() {
    return timer;
  }

  /** The image from the jar, loaded once; null when there is none. */
  public static Image loadImage(String path) {
    Image image = (Image) images.get(path);
    if (image == null) {
      try {
        image = Image.createImage(path);
        images.put(path, image);
      } catch (Exception e) {
        return null;
      }
    }
    return image;
  }

  /** The picture of the screen, whose graphics measure items before anything is painted. */
  public Image getScreen() {
    return buffer;
  }

  public Vector getScreens() {
    return screens;
  }

  public MenuScreen getCurrentScreen() {
    return current;
  }

  /** The item that has focus on the screen shown, or null. */
  public Component getFocusedItem() {
    MenuScreen screen = current;
    if (screen == null || screen.focusIndex < 0 || screen.focusIndex >= screen.getItems().size()) {
      return null;
    }
    return (Component) screen.getItems().elementAt(screen.focusIndex);
  }

  public int getScreenHeight() {
    return getHeight();
  }

  /** True once the keyboard has sent letters. */
  public boolean isAlphaMode() {
    return alphaMode;
  }

  public int getGameAction(int keyCode) {
    try {
      return super.getGameAction(keyCode);
    } catch (IllegalArgumentException e) {
      return 0;
    }
  }

  /** Waits until no other thread holds the lock, then holds it (again). */
  public static void beginBatch() {
    DisplayManager dm = instance;
    synchronized (dm.lock) {
      while (dm.owner != null && dm.owner != Thread.currentThread()) {
        try {
          dm.lock.wait();
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          return;
        }
      }
      dm.owner = Thread.currentThread();
      dm.depth++;
    }
  }

  /** Lets the lock go; the last release paints what was asked for meanwhile. */
  public static void endBatch() {
    DisplayManager dm = instance;
    MenuScreen screen = null;
    synchronized (dm.lock) {
      if (dm.owner != Thread.currentThread()) {
        return;
      }
      if (--dm.depth == 0) {
        dm.owner = null;
        dm.lock.notifyAll();
        if (dm.pending) {
          dm.pending = false;
          screen = dm.current;
        }
      }
    }
    if (screen != null) {
      dm.renderScreen(screen);
    }
  }

  /** Paints the screen when it is the current one and no batch is open, else later. */
  public void renderScreen(MenuScreen screen) {
    synchronized (lock) {
      if (screen != current) {
        return;
      }
      if (owner != null) {
        pending = true;
        return;
      }
      Graphics g = buffer.getGraphics();
      screen.setDirty(true);
      screen.paintScreen(g);
    }
    repaint();
  }

  public void show(MenuScreen screen) {
    beginBatch();
    try {
      if (current != null && current != screen) {
        current.onHide();
      }
      // a screen shown before is gone back to: the screens above it close
      int at = screens.indexOf(screen);
      screens.setSize(at >= 0 ? at : screens.size());
      screens.addElement(screen);
      current = screen;
      pending = true;
      screen.onShow();
      shown = null;
      display.setCurrent(this);
    } finally {
      endBatch();
    }
  }

  /** Shows the screen with the screen to go back to. */
  public void show(MenuScreen screen, MenuScreen parent) {
    screen.setParentScreen(parent);
    show(screen);
  }

  /**
   * Shows a native screen, or with null this canvas again. A screen already asked for is not
   * asked for again: the emulator would hide it from the keys.
   */
  public static void show(Displayable displayable) {
    DisplayManager dm = instance;
    if (displayable == dm.shown && displayable != null) {
      return;
    }
    dm.shown = displayable;
    if (displayable == null) {
      dm.display.setCurrent(dm);
      if (dm.current != null) {
        dm.current.relayout();
      }
    } else {
      dm.display.setCurrent(displayable);
    }
  }

  /** Closes the screen; when it was shown, the screen shown before it comes back. */
  public void close(MenuScreen screen) {
    beginBatch();
    try {
      screens.removeElement(screen);
      if (screen == current) {
        screen.onHide();
        current = null;
        if (screens.size() > 0) {
          show((MenuScreen) screens.lastElement());
        }
      }
    } finally {
      endBatch();
    }
  }

  protected void paint(Graphics g) {
    synchronized (lock) {
      g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
    }
  }

  protected void keyPressed(int keyCode) {
    if (keyCode >= 'A' && keyCode <= 'Z' || keyCode >= 'a' && keyCode <= 'z') {
      alphaMode = true;
    }
    beginBatch();
    try {
      if (current != null) {
        current.handleKey(keyCode);
        pending = true;
      }
    } finally {
      endBatch();
    }
  }

  protected void keyRepeated(int keyCode) {
    if (Mode.current == Mode.configuring) {
      return;
    }
    beginBatch();
    try {
      if (current != null) {
        current.repeatScroll(keyCode);
        pending = true;
      }
    } finally {
      endBatch();
    }
  }
}
