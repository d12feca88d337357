package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A row of cells side by side (soft keys, buttons, an icon beside a label); LEFT and RIGHT move
 * the focus between its focusable cells unless it is locked.
 */
public class Action extends ScrollableBase {
  private boolean border = false;
  private boolean locked = false;
  private boolean centered = false;

  public Action(int size) {
    super(size);
  }

  public void addItem(Component item, int pos, int width, int layoutFlags) {
    items[pos] = item;
    item.setWidth(width);
    item.setLayoutFlags(layoutFlags);
    item.setParent(parent);
    item.setContainer(this);
    dirty = true;
  }

  /** A frame is drawn around the row. */
  public void setBorder(boolean border) {
    this.border = border;
  }

  /** A locked row keeps its focus on one cell. */
  public void setLocked(boolean locked) {
    this.locked = locked;
  }

  /** Cells that do not fill the row are centred in it. */
  public void setCentered(boolean centered) {
    this.centered = centered;
  }

  protected int measureRow(Graphics g, int bottomY) {
    int h = 0;
    for (int i = 0; i < items.length; i++) {
      if (items[i] != null) {
        h = Math.max(h, items[i].getPreferredHeight(g));
      }
    }
    return border ? h + 2 : h;
  }

  protected void paintItem(int pos, Graphics g, int width, int unused, int height) {
    items[pos].paint(g, width, height);
  }

  protected void translateView(Graphics g, int offset) {
    g.translate(offset, 0);
  }

  public boolean handleKey(int keyCode) {
    if (locked && (cursorIndex < 0 || !items[cursorIndex].handleKey(keyCode))) {
      return false;
    }
    return super.handleKey(keyCode);
  }

  protected void paint(Graphics g, int width, int height) {
    g.setColor(colorOverride >= 0 ? colorOverride : backgroundColor >= 0 ? backgroundColor : Theme.softColor);
    g.fillRect(0, 0, width, height);
    int inset = border ? 1 : 0;
    int total = 0;
    for (int i = 0; i < items.length; i++) {
      if (items[i] != null) {
        total += cellSize(g, i, width - 2 * inset);
      }
    }
    int x = centered && total < width - 2 * inset ? (width - 2 * inset - total) / 2 : 0;
    g.translate(inset + x, inset);
    paintItems(g, width - 2 * inset - x, height - 2 * inset);
    g.translate(-inset - x, -inset);
    if (border) {
      drawBorder(g, 0, 0, width, height);
    }
    dirty = false;
  }
}
