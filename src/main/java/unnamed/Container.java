/*
 * Holds a vertical list of Components and a focus index, keeping each item's focused flag in step
 * with that index as items are added, removed, replaced or selected. Dirtiness goes down to the
 * items through setDirty and comes back up through isDirty, so one changed item marks the whole
 * container for painting. handleInput moves the focus in a circle and returns the focused item on
 * select. paint scrolls firstVisible so the focused item fits, draws each item in its own
 * translated clip, and records lastVisible for the scrollbar.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A vertical list of items with one focused index. As a popup (a screen's overlay of commands or
 * an item's sub screen) it is framed, open or closed, the arrow keys move its focus and select
 * gives the focused item; a MenuScreen is the full-screen list.
 */
public class Container extends Component {
  /**
   * Loaded once, when the class loads; it is null when the jar has no such image, because
   * loadImage returns null then.
   */
  public static Image placeholderIcon = DisplayManager.loadImage("/icons/placeholder.png");

  protected String name;
  protected Vector items = new Vector();
  protected int focusIndex = 0;
  protected int firstVisible = 0;
  /**
   * Set by paint to the last item it drew, or to firstVisible - 1 when nothing fits.
   */
  protected int lastVisible = 0;
  protected int scrollOffset = 0;
  protected int maxWidth = 0;
  protected int maxHeight = 0;
  protected int x = 10;
  protected int y = 0;
  protected boolean open = false;
  protected boolean collapsible = true;
  protected boolean painted = false;
  protected boolean scrollbarVisible = false;
  public String leftText = Theme.cancelLabel;
  public String rightText = Theme.selectLabel;
  private Container parentMenu;

  public Container(String name) {
    this.name = name;
  }

  public Vector getItems() {
    return items;
  }

  public void setItems(Vector items) {
    this.items = items;
  }

  public void add(Component item) {
    items.addElement(item);
    // The item takes this container's screen; setParent below passes a later screen on to items
    // added earlier.
    item.setParent(parent);
    item.setContainer(this);
    item.setDirty(true);
    dirty = true;
  }

  public void clear() {
    // Removing through removeItemAt clears each item's focused flag.
    while (items.size() > 0) {
      removeItemAt(0);
    }
    focusIndex = 0;
    firstVisible = 0;
  }

  public int indexOfItem(Component item) {
    return items.indexOf(item);
  }

  /**
   * The focus index is left as it is here; remove clamps it afterwards.
   */
  public Component removeItemAt(int index) {
    Component item = (Component) items.elementAt(index);
    items.removeElementAt(index);
    item.setFocused(false);
    dirty = true;
    return item;
  }

  public boolean remove(Component item) {
    int index = indexOfItem(item);
    if (index < 0) {
      return false;
    }
    removeItemAt(index);
    // Removing the last item leaves focusIndex at -1, which the range checks elsewhere expect;
    // with three items and focus 2, removing item 2 moves the focus to 1.
    if (focusIndex >= items.size()) {
      focusIndex = items.size() - 1;
    }
    return true;
  }

  public Component replaceItem(int index, Component item) {
    Component old = (Component) items.elementAt(index);
    items.setElementAt(item, index);
    item.setContainer(this);
    item.setDirty(true);
    // The focused flag moves to the new item only when the focused slot is the one replaced.
    if (index == focusIndex) {
      old.setFocused(false);
      item.setFocused(true);
    }
    return old;
  }

  /** Focuses the item when it is one of this container's. */
  public void selectItem(Component item) {
    int index = indexOfItem(item);
    if (index < 0) {
      return;
    }
    // focusIndex can be -1 or past the end after removals, so the old item is unfocused only when
    // the index is in range.
    if (focusIndex >= 0 && focusIndex < items.size()) {
      ((Component) items.elementAt(focusIndex)).setFocused(false);
    }
    focusIndex = index;
    item.setFocused(true);
    dirty = true;
  }

  public int getLastVisible() {
    return lastVisible;
  }

  public void setLastVisible(int lastVisible) {
    this.lastVisible = lastVisible;
  }

  public void resetScroll() {
    scrollOffset = 0;
    firstVisible = 0;
  }

  public boolean isScrollbarVisible() {
    return scrollbarVisible;
  }

  /** The first focusable index from start on in the direction, or start itself when none is. */
  protected int findFocusable(int start, boolean down) {
    for (int i = start; i >= 0 && i < items.size(); i += down ? 1 : -1) {
      if (((Component) items.elementAt(i)).isFocusable()) {
        return i;
      }
    }
    // When start is at or past the end, the result is -1 rather than start.
    return start < items.size() ? start : -1;
  }

  public boolean isCollapsible() {
    return collapsible;
  }

  public void setOpen(boolean open) {
    this.open = open;
    // Opening a list that has lost its focus gives the focus to its first item.
    if (open && focusIndex < 0 && items.size() > 0) {
      focusIndex = 0;
    }
    dirty = true;
  }

  public boolean isActive() {
    return open;
  }

  public Container getParentMenu() {
    return parentMenu;
  }

  public void setParentMenu(Container parentMenu) {
    this.parentMenu = parentMenu;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  public void setX(int x) {
    this.x = x;
  }

  public void setY(int y) {
    this.y = y;
  }

  public void setParent(MenuScreen parent) {
    super.setParent(parent);
    for (int i = 0; i < items.size(); i++) {
      ((Component) items.elementAt(i)).setParent(parent);
    }
  }

  public void setDirty(boolean dirty) {
    super.setDirty(dirty);
    for (int i = 0; i < items.size(); i++) {
      ((Component) items.elementAt(i)).setDirty(dirty);
    }
  }

  public boolean isDirty() {
    for (int i = 0; i < items.size(); i++) {
      if (((Component) items.elementAt(i)).isDirty()) {
        return true;
      }
    }
    return dirty;
  }

  /**
   * A popup's arrow keys move its focus round; select or FIRE gives the focused item, which the
   * screen then fires. Any other key goes to the focused item.
   */
  public Component handleInput(int key, int gameKey) {
    int size = items.size();
    if (size == 0) {
      return null;
    }
    // current is null when focusIndex is out of range; select then returns null, and other keys go
    // nowhere.
    Component current = focusIndex >= 0 && focusIndex < size ? (Component) items.elementAt(focusIndex) : null;
    if (key == DisplayManager.selectKey || gameKey == Canvas.FIRE) {
      return current;
    }
    if (gameKey == Canvas.UP || gameKey == Canvas.DOWN) {
      if (current != null) {
        current.setFocused(false);
      }
      // The focus wraps round: with 3 items, UP from 0 or -1 gives 2, and DOWN from 2 gives (2 +
      // 1) % 3 = 0.
      focusIndex = gameKey == Canvas.UP ? (focusIndex <= 0 ? size - 1 : focusIndex - 1)
          : (focusIndex + 1) % size;
      ((Component) items.elementAt(focusIndex)).setFocused(true);
      dirty = true;
    } else if (current != null) {
      current.handleKey(key);
    }
    return null;
  }

  public int getPreferredHeight(Graphics g) {
    // The 2 covers the popup frame, one pixel above and one below; the result is also stored in
    // height.
    int h = 2;
    for (int i = 0; i < items.size(); i++) {
      h += ((Component) items.elementAt(i)).getPreferredHeight(g);
    }
    return height = h;
  }

  /**
   * Paints the items from the first visible one down, scrolled so that the focused one shows; a
   * popup is framed, is as tall as its items at most and shows its focus in its own colours.
   */
  protected void paint(Graphics g, int width, int height) {
    // A MenuScreen fills the screen without a frame, and anything else is drawn as a popup.
    boolean popup = !(this instanceof MenuScreen);
    this.width = width;
    int inset = popup ? 1 : 0;
    if (popup) {
      height = Math.min(height, getPreferredHeight(g));
    }
    int area = height - 2 * inset;
    int size = items.size();
    int total = 0;
    int[] heights = new int[size];
    for (int i = 0; i < size; i++) {
      heights[i] = ((Component) items.elementAt(i)).getPreferredHeight(g);
      total += heights[i];
    }
    // Resets the scroll when the list has shrunk below the first visible item.
    if (firstVisible >= size) {
      firstVisible = 0;
    }
    if (focusIndex >= 0 && focusIndex < size) {
      if (focusIndex < firstVisible) {
        firstVisible = focusIndex;
      }
      int bottom = 0;
      for (int i = firstVisible; i <= focusIndex; i++) {
        bottom += heights[i];
      }
      // Drops items from the top until the focused one ends inside the area: with heights of 20,
      // an area of 50, focus 3 and firstVisible 0, bottom goes 80, 60, 40, so firstVisible ends at
      // 2.
      while (bottom > area && firstVisible < focusIndex) {
        bottom -= heights[firstVisible++];
      }
    }
    // The scrollbar takes a strip of Theme.paddingSize pixels from the items' width.
    scrollbarVisible = total > area;
    int itemWidth = width - 2 * inset - (scrollbarVisible ? Theme.paddingSize : 0);
    int startX = g.getTranslateX();
    int startY = g.getTranslateY();
    int clipX = g.getClipX(), clipY = g.getClipY();
    int clipW = g.getClipWidth(), clipH = g.getClipHeight();
    g.translate(inset, inset);
    int used = 0;
    lastVisible = firstVisible - 1;
    for (int i = firstVisible; i < size && used < area; i++) {
      Component item = (Component) items.elementAt(i);
      int x0 = g.getTranslateX();
      int y0 = g.getTranslateY();
      // The last item drawn may be cut off at the bottom of the area.
      g.clipRect(0, 0, itemWidth, Math.min(heights[i], area - used));
      // The item's own colour is restored after painting, so the popup colours hold only while it
      // is drawn here.
      int saved = item.colorOverride;
      if (popup) {
        item.colorOverride = i == focusIndex ? Theme.whiteColor : Theme.lightColor;
      }
      item.paint(g, itemWidth, heights[i]);
      item.colorOverride = saved;
      // Goes back to the item's origin, whatever the item left translated, and then moves down by
      // its height.
      g.translate(x0 - g.getTranslateX(), y0 - g.getTranslateY() + heights[i]);
      // Brings back the caller's clip, shifted into the new translation, so the next clipRect does
      // not narrow the one before it.
      g.setClip(clipX + startX - x0, clipY + startY - y0 - heights[i], clipW, clipH);
      used += heights[i];
      lastVisible = i;
    }
    g.translate(startX - g.getTranslateX(), startY - g.getTranslateY());
    g.setClip(clipX, clipY, clipW, clipH);
    // Fills the part of a popup that no item used, so that old pixels do not show through.
    if (popup && used < area) {
      g.setColor(Theme.lightColor);
      g.fillRect(inset, inset + used, itemWidth, area - used);
    }
    if (scrollbarVisible) {
      g.translate(inset, inset);
      // The scrollbar is drawn in the padding strip to the right of the items, using the range of
      // items that were just drawn.
      Menu.drawScrollbar(g, itemWidth + Theme.paddingSize, area, total, firstVisible, lastVisible, size);
      g.translate(startX - g.getTranslateX(), startY - g.getTranslateY());
    }
    if (popup) {
      drawBorder(g, 0, 0, width, height);
    }
    dirty = false;
  }
}
