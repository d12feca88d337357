package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The base of every item drawn on a MenuScreen: its size, colours, focus and dirty state, the key
 * handling and the screen and container it sits in.
 */
public class Component {
  /** The screen the item is shown on. */
  protected MenuScreen parent;
  /** The list or container that holds the item. */
  protected Component container;
  protected ScreenListener style;
  /** The item's own screen of commands. */
  protected Container commands;
  protected boolean dirty = true;
  protected boolean focused = false;
  protected boolean focusable = false;
  protected boolean selected = false;
  protected boolean fixed = false;
  protected int cachedHeight = -1;
  protected int height = 0;
  protected int width = 0;
  protected int layoutFlags = 0;
  protected int padding = 2;
  public int marginWidth = 0;
  /** Fill colour that replaces the soft background while set (not negative). */
  public int colorOverride = -1;
  public int backgroundColor = -1;
  public int borderColor = -1;
  boolean canEdit = false;
  protected Object data;

  /** Paints the item into the area from the current translation, then it is clean. */
  protected void paint(Graphics g, int width, int height) {
    int fill = colorOverride >= 0 ? colorOverride : backgroundColor;
    if (fill >= 0) {
      g.setColor(fill);
      g.fillRect(0, 0, width, height);
    }
    paintItems(g, width, height);
    dirty = false;
  }

  protected void paintItems(Graphics g, int width, int height) {
  }

  public int getPreferredHeight(Graphics g) {
    return height;
  }

  public boolean handleKey(int keyCode) {
    return false;
  }

  public boolean relayout() {
    if (style != null) {
      return style.relayout();
    }
    return parent != null && parent.relayout();
  }

  public void setDirty(boolean dirty) {
    this.dirty = dirty;
  }

  public boolean isDirty() {
    return dirty;
  }

  public void setFocused(boolean focused) {
    this.focused = focused;
    dirty = true;
  }

  public boolean isFocusable() {
    return focusable;
  }

  public void setSelectable(boolean selectable) {
    focusable = selectable;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public void setFixed(boolean fixed) {
    this.fixed = fixed;
  }

  public Component getActiveLeaf() {
    return this;
  }

  /** The item's own screen of commands, or null when it opens none. */
  public Container getScreen() {
    return commands;
  }

  public void setCommands(Container commands) {
    this.commands = commands;
  }

  public Component getSubItem() {
    return null;
  }

  public boolean hasSubmenu() {
    return getScreen() != null;
  }

  public void setParent(MenuScreen parent) {
    this.parent = parent;
  }

  public MenuScreen getParentScreen() {
    return parent;
  }

  public void setContainer(Component container) {
    this.container = container;
  }

  public Component getContainer() {
    return container;
  }

  /** The items of a list or container; a plain item holds none. */
  public Vector getItems() {
    return null;
  }

  public void selectItem(Component item) {
  }

  /** Told by a child list when its selection changes. */
  public void notifyChanged(Component child) {
    dirty = true;
  }

  public void setStyle(ScreenListener style) {
    this.style = style;
  }

  public void setColorOverride(int color) {
    colorOverride = color;
    dirty = true;
  }

  public void setBackgroundColor(int color) {
    backgroundColor = color;
    dirty = true;
  }

  public void setBorderColor(int color) {
    borderColor = color;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public void setHeight(int height) {
    this.height = height;
    dirty = true;
  }

  public void setPadding(int padding) {
    this.padding = padding;
  }

  public void setData(Object data) {
    this.data = data;
  }

  public Object getData() {
    return data;
  }

  public void setLayoutFlags(int flags) {
    layoutFlags = flags;
  }

  protected void drawBorder(Graphics g, int x, int y, int width, int height) {
    g.setColor(borderColor >= 0 ? borderColor : Theme.borderColor);
    g.drawRect(x, y, width - 1, height - 1);
  }
}
