package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A fixed number of cells in a row along one axis: down the screen for scrollMode 1, across it
 * otherwise. A cell is as long as its width in pixels, or with layout flag 1 that percentage of
 * the row. The cursor is the cell that has focus; the arrow keys of the axis move it.
 */
public abstract class ScrollableBase extends Component {
  protected Component[] items;
  protected int scrollMode = 0;
  protected int scrollStep = 1;
  protected int viewHeight = -1;
  protected int cursorIndex = -1;
  /** Cells are as tall as they want to be, whatever their given size. */
  protected boolean expandable = false;

  public ScrollableBase(int size) {
    items = new Component[size];
  }

  public abstract void addItem(Component item, int pos, int width, int layoutFlags);

  protected abstract int measureRow(Graphics g, int bottomY);

  protected abstract void paintItem(int pos, Graphics g, int width, int bottomY, int height);

  protected abstract void translateView(Graphics g, int offset);

  public int getPreferredHeight(Graphics g) {
    if (expandable) {
      int h = 0;
      for (int i = 0; i < items.length; i++) {
        h += items[i] != null ? items[i].getPreferredHeight(g) : 0;
      }
      return cachedHeight = h;
    }
    return cachedHeight = measureRow(g, 0);
  }

  public void setExpandable(boolean expandable) {
    this.expandable = expandable;
  }

  public Component getItem(int pos) {
    return items[pos];
  }

  protected int cellSize(Graphics g, int pos, int length) {
    if (expandable) {
      return items[pos].getPreferredHeight(g);
    }
    return items[pos].layoutFlags == 1 ? length * items[pos].width / 100 : items[pos].width;
  }

  protected void paintItems(Graphics g, int width, int height) {
    int length = scrollMode == 1 ? height : width;
    int startX = g.getTranslateX();
    int startY = g.getTranslateY();
    int clipX = g.getClipX(), clipY = g.getClipY();
    int clipW = g.getClipWidth(), clipH = g.getClipHeight();
    int used = 0;
    for (int i = 0; i < items.length && used < length; i++) {
      if (items[i] == null) {
        continue;
      }
      int size = Math.min(cellSize(g, i, length), length - used);
      int x = g.getTranslateX();
      int y = g.getTranslateY();
      int cellWidth = scrollMode == 1 ? width : size;
      int cellHeight = scrollMode == 1 ? size : height;
      g.clipRect(0, 0, cellWidth, cellHeight);
      paintItem(i, g, cellWidth, 0, cellHeight);
      g.translate(x - g.getTranslateX(), y - g.getTranslateY());
      g.setClip(clipX + startX - x, clipY + startY - y, clipW, clipH);
      translateView(g, size);
      used += size;
    }
    g.translate(startX - g.getTranslateX(), startY - g.getTranslateY());
    g.setClip(clipX, clipY, clipW, clipH);
  }

  public void setDirty(boolean dirty) {
    super.setDirty(dirty);
    for (int i = 0; i < items.length; i++) {
      if (items[i] != null) {
        items[i].setDirty(dirty);
      }
    }
  }

  public boolean isDirty() {
    for (int i = 0; i < items.length; i++) {
      if (items[i] != null && items[i].isDirty()) {
        return true;
      }
    }
    return dirty;
  }

  public void setParent(MenuScreen parent) {
    super.setParent(parent);
    for (int i = 0; i < items.length; i++) {
      if (items[i] != null) {
        items[i].setParent(parent);
      }
    }
  }

  public boolean isFocusable() {
    if (focusable) {
      return true;
    }
    for (int i = 0; i < items.length; i++) {
      if (items[i] != null && items[i].isFocusable()) {
        return true;
      }
    }
    return false;
  }

  private int nextFocusable(int from, int direction) {
    for (int i = from; i >= 0 && i < items.length; i += direction) {
      if (items[i] != null && items[i].isFocusable()) {
        return i;
      }
    }
    return -1;
  }

  public void setFocused(boolean focused) {
    super.setFocused(focused);
    if (focused && cursorIndex < 0) {
      cursorIndex = nextFocusable(0, 1);
    }
    if (cursorIndex >= 0) {
      items[cursorIndex].setFocused(focused);
    }
  }

  public Component getActiveLeaf() {
    return cursorIndex >= 0 ? items[cursorIndex].getActiveLeaf() : this;
  }

  /** Focuses the cell that holds the item. */
  public void selectItem(Component item) {
    for (int i = 0; i < items.length; i++) {
      if (items[i] == item) {
        if (cursorIndex >= 0) {
          items[cursorIndex].setFocused(false);
        }
        cursorIndex = i;
        item.setFocused(focused);
      }
    }
  }

  /**
   * The cell under the cursor gets the key first; then the arrows of the axis move the cursor to
   * the next focusable cell, and report the key unused at either end.
   */
  public boolean handleKey(int keyCode) {
    if (cursorIndex >= 0 && items[cursorIndex].handleKey(keyCode)) {
      dirty = true;
      return true;
    }
    int action = DisplayManager.getInstance().getGameAction(keyCode);
    int direction = 0;
    if (action == (scrollMode == 1 ? Canvas.DOWN : Canvas.RIGHT)) {
      direction = 1;
    } else if (action == (scrollMode == 1 ? Canvas.UP : Canvas.LEFT)) {
      direction = -1;
    }
    if (direction == 0) {
      return false;
    }
    int next = nextFocusable(cursorIndex < 0 ? 0 : cursorIndex + direction, direction);
    if (next < 0) {
      return false;
    }
    if (cursorIndex >= 0) {
      items[cursorIndex].setFocused(false);
    }
    cursorIndex = next;
    items[next].setFocused(true);
    setDirty(true);
    relayout();
    return true;
  }
}
