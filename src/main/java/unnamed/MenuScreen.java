/*
 * Full-screen menu built as a Container with three parts: a header row (arrow images, a progress
 * bar and a title), a scrollable list of items with one focused index, and a soft-key bar at the
 * bottom. Pop-ups sit above the list in two forms: a stack of sub screens, where the last one
 * added is on top, and one optional overlay options menu. handleKey sends a key to the top sub
 * screen first, then to an active overlay, and otherwise treats it as a soft-key press or as focus
 * movement. paintScreen repaints only dirty parts and caches its Graphics for later height
 * measurements, and the markDirty helpers decide which parts a closed or moved region touches.
 * relayout asks the DisplayManager to render, and subclasses react through onItemAction and
 * onItemSelected.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen extends Container implements ScreenListener {
  /**
   * Options menu for the screen. While it is inactive, its item texts supply the soft-key labels,
   * and the select key opens or fires it.
   */
  private Container overlay;
  /**
   * Raised around super.replaceItem and around the repeated key presses in repeatScroll, then
   * restored. Other code reads it through isSuppressRedraw.
   */
  private boolean suppressRedraw = false;

  /**
   * Stack of pop-up containers. The last element is topmost: it gets the keys in handleKey and
   * supplies the soft-key texts.
   */
  protected Vector subScreens;

  public void onShow() {
  }

  public void onHide() {
  }

  public TextItem titleLabel = new TextItem("");

  /**
   * Drawn at the left end of the header, and its height sets the height of the title row.
   */
  protected Image arrowLeft = DisplayManager.getInstance().leftArrow;

  protected Image arrowRight = DisplayManager.getInstance().rightArrow;

  /**
   * Progress bar placed in row 0 of the header layout.
   */
  private ProgressBar headerBar = new ProgressBar(1);

  /**
   * Header layout. Its view height is the top padding above the item list, and item positions in
   * the dirty checks start from it.
   */
  protected ScrollContainer layout = null;

  /**
   * Holds leftLabel and rightLabel. It is painted at the bottom, below the item area, only when
   * dirty.
   */
  protected Action softKeyBar = new Action(2);

  public TextItem leftLabel = new TextItem("");

  public TextItem rightLabel = new TextItem("");

  /**
   * Set after a key goes to a sub screen or the overlay, so the next paintScreen repaints the list
   * under the pop-ups too. paintScreen clears it.
   */
  boolean dirty = false;

  private MenuScreen parent = null;

  /**
   * Graphics from the latest paintScreen call, used for preferred-height measurements elsewhere.
   * It stays null until the first paint.
   */
  private Graphics graphics;

  /**
   * Components in most-recent-first order. setDirty empties it, and paintScreen removes the screen
   * itself from it.
   */
  private Vector history = new Vector(10);

  private boolean focusable = true;

  private DisplayManager display = null;

  public MenuScreen() {
    super("Screen");

    leftLabel.setFixed(true);
    rightLabel.setFixed(true);
    titleLabel.setFixed(true);

    scrollOffset = 0;

    // The title row is given the arrow image's height so the arrows and the title line up in the
    // header.
    int titleHeight = arrowLeft.getHeight();
    layout = new ScrollContainer(2, titleHeight);
    headerBar.setValue(0);
    layout.addItem(headerBar, 0, 1, 0);
    layout.addItem(titleLabel, 1, titleHeight, 0);

    titleLabel.setParent(this);
    titleLabel.setBackgroundColor(Theme.dividerColor);
    titleLabel.setBorderColor(Theme.inputBorderColor);
    titleLabel.font = Theme.boldFont;
    titleLabel.alignment = Graphics.HCENTER;

    this.setItems(new Vector());
    subScreens = new Vector();

    display = DisplayManager.getInstance();

    // A focusIndex of -1 means no item is focused, and handleKey then treats up and down as
    // starting from item 0.
    focusIndex = -1;
    maxWidth = DisplayManager.getInstance().getWidth();
    maxHeight = DisplayManager.getInstance().getScreenHeight();

    softKeyBar.setBorder(false);
    softKeyBar.setLocked(false);

    softKeyBar.addItem(leftLabel, 0, 50, 1);
    softKeyBar.addItem(rightLabel, 1, 50, 1);
    leftLabel.setParent(this);
    rightLabel.setParent(this);
    leftLabel.setBackgroundColor(Theme.dividerColor);
    leftLabel.setBorderColor(Theme.inputBorderColor);
    leftLabel.font = Theme.boldFont;
    leftLabel.alignment = Graphics.LEFT;
    rightLabel.setBackgroundColor(Theme.dividerColor);
    rightLabel.setBorderColor(Theme.inputBorderColor);
    rightLabel.font = Theme.boldFont;
    rightLabel.alignment = Graphics.RIGHT;

  }

  /**
   * Returns the index of the new last item and triggers a relayout on every call.
   */
  public final int appendItem(Component item) {
    this.getItems().addElement(item);
    item.setParent(this);
    item.setContainer(this);
    item.setDirty(true);
    this.relayout();
    return this.getItems().size() - 1;
  }

  /**
   * The added screen becomes the top of the stack, so later keys go to it until it is removed.
   */
  public final void addScreen(Container screen) {
    this.subScreens.addElement(screen);
    screen.setDirty(true);
    screen.setParent(this);
    this.relayout();
  }

  /**
   * Marks the screen's old rectangle dirty so items and pop-ups beneath it repaint. The relayout
   * runs even when the screen was not in the stack.
   */
  public final void removeScreen(Container screen) {
    if (screen != null && this.subScreens.contains(screen)) {
      screen.setOpen(false);
      screen.setParentMenu(null);
      this.subScreens.removeElement(screen);
      this.markDirty(new int[] { screen.getX(), screen.getY(),
          screen.getX() + screen.getWidth(),
          screen.getY() + screen.getPreferredHeight(graphics()) });
    }
    this.relayout();
  }
  
  public final boolean containsScreen(Container screen) {
    return subScreens.contains(screen);
  }

  /**
   * Valid indexes run from 0 to size inclusive. When the new item lands at or before lastVisible,
   * that value moves up by one so the same items stay in view: with lastVisible 3, inserting at 2
   * makes it 4. Every item from index onward is marked dirty because its position shifted. Any
   * other index throws ArrayIndexOutOfBoundsException.
   */
  public final void insertItem(int index, Component item) {
    if (index >= 0 && index <= this.getItems().size()) {
      int lastIndex = this.getLastVisible();
      this.getItems().insertElementAt(item, index);
      if (index <= lastIndex) {
        lastIndex++;
        this.setLastVisible(lastIndex);
      }
      item.setParent(this);
      item.setContainer(this);
      item.setDirty(true);
      for (int i = index; i < this.getItems().size(); i++) {
        ((Component) this.getItems().elementAt(i)).setDirty(true);
      }
      this.relayout();
    } else {
      throw new ArrayIndexOutOfBoundsException("Invalid menu pos: "
          + this.getItems() + ", " + this.getItems().size());
    }
  }

  /**
   * Keeps focus on the same item by decrementing focusIndex when the focus is at or after the
   * removed index. With focus 3, removing index 1 gives focus 2. Removing the focused item moves
   * focus to the item before it, or to -1 at index 0. The scroll window is then clamped:
   * firstVisible goes back to 0 if it is past the end, and lastVisible is capped at size-1, which
   * is -1 for an empty list.
   */
  public final Component removeItemAt(int index) {
    Component remove = super.removeItemAt(index);
    for (int i = index; i < this.getItems().size(); i++) {
      ((Component) this.getItems().elementAt(i)).setDirty(true);
    }

    if (this.focusIndex >= index) {
      this.focusIndex--;
    }
    if (this.firstVisible > this.getItems().size() - 1) {
      this.firstVisible = 0;
    }
    if (this.lastVisible > this.getItems().size() - 1) {
      this.lastVisible = this.getItems().size() - 1;
    }
    this.relayout();
    return remove;
  }

  public final boolean removeItem(Component item) {
    int index = this.indexOfItem(item);
    if (index >= 0) {
      this.removeItemAt(index);
      return true;
    }
    return false;
  }

  public final void resetScroll() {
    super.resetScroll();
    firstVisible = 0;
    lastVisible = 0;
    this.relayout();
  }

  /**
   * Keeps suppressRedraw raised while the base class swaps the item, then restores whatever value
   * was there before. The new item is then attached to this screen.
   */
  public final Component replaceItem(int index, Component item) {
    boolean oldSuppress = this.isSuppressRedraw();
    this.suppressRedraw = true;
    Component old = super.replaceItem(index, item);
    this.suppressRedraw = oldSuppress;
    item.setParent(this);
    item.setContainer(this);
    this.relayout();
    return old;
  }

  public final void setOverlay(Container overlay) {
    this.overlay = overlay;
    if (this.overlay != null) {
      this.overlay.setParent(this);
    }
  }

  public final Container getOverlay() {
    return this.overlay;
  }

  public void onItemFired(Component item) {
  }

  public void onDismiss() {
  }

  /**
   * Handles one key for a pop-up, either the top sub screen or the overlay. The cancel key closes
   * the pop-up, marks its area dirty, unlinks it and removes it from the stack.
   */
  final void dispatchKey(Container screen, final int key) {
    Object[] tempSubs = new Object[this.subScreens.size()];
    this.subScreens.copyInto(tempSubs);
    if (key != DisplayManager.selectKey
        && display.getGameAction(key) != Canvas.FIRE
        && key == DisplayManager.cancelKey) {
      screen.setOpen(false);
      if (screen != null) {
        int x, y, x2, y2;
        x = screen.getX();
        y = screen.getY();
        x2 = x + screen.getWidth();
        y2 = y + screen.getPreferredHeight(graphics);
        this.markDirty(new int[] { x, y, x2, y2 });
      }
      // Clears the parent-menu link held by the screen's own parent menu.
      if (screen.getParentMenu() != null) {
        screen.getParentMenu().setParentMenu(null);
      }
      this.removeScreen(screen);
      this.relayout();
      return;
    }

    // Any other key goes to the pop-up itself. A non-null result is the item the pop-up picked.
    int gameKey = display.getGameAction(key);
    Component selectedItem;
    if ((selectedItem = screen.handleInput(key, gameKey)) != null) {
      // The picked item opens no further screen. A collapsible pop-up therefore closes, along with
      // the overlay.
      if (selectedItem.getScreen() == null) {
        if (screen.isCollapsible()) {
          screen.setOpen(false);
          int top = screen.getY();
          int bottom = this.layout.getViewHeight(graphics);
          // Adds up item heights downward from the header bottom and marks dirty every item whose
          // bottom reaches the pop-up's top, so the area it covered repaints.
          for (int i = this.firstVisible; i < this.getItems().size(); i++) {
            Component item = (Component) this.getItems().elementAt(i);
            bottom += item.getPreferredHeight(graphics);
            if (bottom >= top) {
              item.setDirty(true);
            }
          }
          if (this.overlay != null) {
            this.overlay.setOpen(false);
            this.overlay.setParentMenu(null);
          }
        }
        this.relayout();
      }
      // The action fires only for select or FIRE. It runs before the removal below, so
      // onItemAction still sees the pop-up in subScreens.
      if (key == DisplayManager.selectKey || gameKey == Canvas.FIRE) {
        this.onItemAction(screen, selectedItem);
      }

      if (selectedItem.getScreen() == null) {
        if (screen.isCollapsible()) {
          this.removeScreen(screen);
        }
        this.relayout();
      }
    }
  }

  /**
   * Returns whether the key was consumed. Any exception ends handling early and returns the value
   * reached so far.
   */
  public boolean handleKey(final int key) {
    boolean handled = false;
    try {
      if (this.subScreens.size() > 0) {
        this.dispatchKey(
            (Container) this.subScreens.elementAt(this.subScreens.size() - 1),
            key);
        handled = true;
        this.dirty = true;
      } else if (overlay != null && overlay.isActive()) {
        this.dispatchKey(overlay, key);
        handled = true;
        this.dirty = true;
      } else {
        // Select with an overlay. If the overlay has exactly two options and the focused item
        // opens no screen, the first option fires at once. Any other count above one opens the
        // overlay. A single option fires directly.
        if (key == DisplayManager.selectKey) {
          if (this.overlay != null) {
            int optCount = this.overlay.getItems().size();

            Container subscreen = null;
            Component activeItem = null;
            // A focused item's sub item takes priority, and its screen is used when present.
            if (this.focusIndex >= 0 && this.focusIndex < items.size()) {
              activeItem = ((Component) this.getItems().elementAt(focusIndex))
                  .getSubItem();
            }
            if (activeItem != null) {
              subscreen = activeItem.getScreen();
            } else if (this.focusIndex >= 0
                && this.focusIndex < items.size()) {
              subscreen = ((Component) this.getItems().elementAt(focusIndex))
                  .getScreen();
            }

            if (optCount == 2 && subscreen == null) {
              this.onItemAction(overlay, (Component) this.overlay.getItems()
                  .elementAt(0));
            } else if (optCount > 1) {
              this.overlay.setOpen(true);
              this.relayout();
            } else if (optCount == 1) {
              this.onItemAction(overlay, (Component) this.overlay.getItems()
                  .elementAt(0));
            }
          }
          handled = true;
        } else if (key == DisplayManager.cancelKey) {
          if (this.focusIndex >= 0 && this.focusIndex < items.size()) {
            Component activeItem;
            Container screen;
            if ((activeItem = ((Component) this.getItems().elementAt(
                this.focusIndex)).getSubItem()) != null) {
              screen = activeItem.getScreen();
            } else {
              screen = ((Component) this.getItems().elementAt(focusIndex))
                  .getScreen();
            }
            if (this.focusIndex >= 0 && screen != null) {
              // A screen not yet laid out gets a width that leaves its x offset free on both
              // sides: a display width of 240 and x of 10 give 220.
              if (screen.getWidth() == 0) {
                screen.maxWidth = DisplayManager.getInstance().getWidth() - (screen.getX() << 1);
              }
              if (screen.getItems().size() > 1) {
                this.addScreen(screen);
              } else if (screen.getItems().size() == 1) {
                this.onItemAction(screen,
                    (Component) screen.getItems().elementAt(0));
              }
            } else if (this.overlay != null
                && this.overlay.getItems().size() == 2) {
              this.onItemAction(overlay,
                  (Component) this.overlay.getItems().elementAt(1));
            }
          } else if (this.overlay != null
              && this.overlay.getItems().size() == 2) {
            this.onItemAction(overlay,
                (Component) this.overlay.getItems().elementAt(1));
          }
        }
        // The focused item also receives the key, and its answer replaces handled, including the
        // true set by the select and cancel branches.
        if (this.focusIndex >= 0) {
          handled = ((Component) this.getItems().elementAt(this.focusIndex))
              .handleKey(key);
        }
        int gameKey = display.getGameAction(key);

        if (!handled) {
          switch (gameKey) {
          // Up searches from the item above the focus, or from 0 when nothing is focused. If the
          // found item cannot take focus, the view scrolls back to the top and the visible items
          // are redrawn.
          case Canvas.UP:
            if (this.focusIndex != 0) {
              int oldFocusIndex = 0;
              if (this.focusIndex >= 0)
                oldFocusIndex = this.focusIndex - 1;
              int next;
              if ((next = this.findFocusable(oldFocusIndex, false)) >= 0
                  && next < this.getItems().size()) {
                if (((Component) this.getItems().elementAt(next)).isFocusable()) {
                  if (this.focusIndex >= 0)
                    ((Component) this.getItems().elementAt(focusIndex))
                        .setFocused(false);
                  this.focusIndex = next;
                  ((Component) this.getItems().elementAt(focusIndex))
                      .setFocused(true);
                } else {
                  this.firstVisible = 0;
                  for (int i = 0; i <= this.lastVisible; i++) {
                    ((Component) this.getItems().elementAt(i)).setDirty(true);
                  }
                }
              }
              this.relayout();
            }
            break;
          // Down searches from the item below the focus, or from 0. If the found item cannot take
          // focus and items remain below lastVisible, the view scrolls instead.
          case Canvas.DOWN:
            if (this.focusIndex != this.getItems().size() - 1) {
              int oldFocusIndex = 0;
              if (this.focusIndex >= 0)
                oldFocusIndex = this.focusIndex + 1;
              int next;
              if ((next = this.findFocusable(oldFocusIndex, true)) >= 0
                  && next < this.getItems().size()) {
                if (((Component) this.getItems().elementAt(next)).isFocusable()) {
                  if (focusIndex >= 0)
                    ((Component) this.getItems().elementAt(focusIndex))
                        .setFocused(false);
                  this.focusIndex = next;
                  ((Component) this.getItems().elementAt(focusIndex))
                      .setFocused(true);
                } else if (this.lastVisible < this.getItems().size() - 1) {
                  // scroll down far enough to show the remaining items
                  int totalh = 0;
                  // Totals the heights of the hidden items below the view.
                  for (int i = this.lastVisible + 1; i < this.getItems()
                      .size(); i++) {
                    totalh += ((Component) this.getItems().elementAt(i))
                        .getPreferredHeight(graphics);
                  }
                  // Drops items from the top until their heights cover that total. With hidden
                  // items of 20 and 20 and top items of 30 each, 40-30=10 is still positive and
                  // 10-30=-20 stops, so firstVisible advances by 2.
                  do {
                    totalh -= ((Component) this.getItems().elementAt(
                        this.firstVisible)).getPreferredHeight(graphics);
                    this.firstVisible++;
                  } while (totalh > 0);
                  for (int i = this.firstVisible; i < this.getItems().size(); i++) {
                    ((Component) this.getItems().elementAt(i)).setDirty(true);
                  }
                }
              }
              this.relayout();
            }
            break;
          }
        }
        // FIRE on a focused item passes its sub item, if there is one, to onItemSelected and
        // always counts as handled.
        if (gameKey == Canvas.FIRE && this.focusIndex >= 0) {
          Component subItem;
          if ((subItem = ((Component) this.getItems().elementAt(this.focusIndex))
              .getSubItem()) != null) {
            this.onItemSelected(subItem);
          }
          handled = true;
        }
      }
    } catch (Exception ex) {
      // errors while handling a key are ignored
    }
    return handled;
  }

  /**
   * Re-entry guard for relayout while a render is already running.
   */
  private boolean layoutLocked = false;

  /**
   * Records a relayout request that arrived during a render, so one more pass runs afterward.
   */
  private boolean relayoutPending = false;

  /**
   * Nested calls made during rendering only set the pending flag. After the render, a pending
   * request runs again recursively. A render that throws clears both flags, so a failing render
   * does not loop. The result is always true.
   */
  public boolean relayout() {
    if (!layoutLocked) {
      try {
        layoutLocked = true;
        this.display.renderScreen(this);
        layoutLocked = false;
      } catch (Exception e) {
        layoutLocked = false;
        relayoutPending = false;
      }
      if (relayoutPending) {
        relayoutPending = false;
        return relayout();
      }
    } else {
      this.relayoutPending = true;
    }
    return true;
  }

  /**
   * Returns true when anything was drawn. The header, list, overlay, sub screens and soft keys are
   * each repainted only when they are dirty or their content changed.
   */
  public final boolean paintScreen(Graphics g) {
    this.painted = false;
    graphics = g;
    maxHeight = DisplayManager.getInstance().getScreenHeight();
    // Height reserved at the bottom for the soft-key bar.
    int bottomPad = Theme.boldFont.getHeight() + 2;
    int topPad = 0;
    if (this.layout != null) {
      topPad = this.layout.getViewHeight(g);
    }
    Font oldFont = g.getFont();
    // The header fill is drawn first, then the left arrow. The header layout is painted in the
    // space between the two arrows, and the right arrow is drawn last.
    if (this.layout != null && this.layout.isDirty()) {
      int oldColor = g.getColor();
      g.setColor(Theme.dividerColor);
      g.fillRect(0, 0, g.getClipWidth(), topPad);
      g.drawImage(this.arrowLeft, 0, 0, Graphics.LEFT | Graphics.TOP);
      g.translate(this.arrowLeft.getWidth(), 0);
      // For a clip width of 240 with two 12-pixel arrows, the title gets 216.
      int fillWidth = g.getClipWidth() - this.arrowLeft.getWidth()
          - this.arrowRight.getWidth();
      this.layout.paint(g, fillWidth, topPad);
      g.translate(fillWidth, 0);
      g.drawImage(this.arrowRight, 0, 0, Graphics.LEFT | Graphics.TOP);
      g.translate(-g.getTranslateX(), 0);
      g.setColor(oldColor);
      this.painted = true;
    }
    int clipHeight = this.display.getScreenHeight() - bottomPad;
    int w = display.getWidth();
    // Restricts drawing to the item area between the header and the soft-key bar, with its origin
    // at the header bottom.
    g.setClip(0, topPad, w, clipHeight - topPad);
    g.translate(0, topPad);
    boolean popOpen = false;
    if ((this.overlay != null && this.overlay.isActive())
        || this.subScreens.size() > 0)
      popOpen = true;
    // The list under an open pop-up repaints only when the dirty flag asks for it.
    if (!popOpen || this.dirty) {
      this.dirty = false;
      // paint the display area
      this.paint(g, w, clipHeight - topPad);
      this.removeFromHistory(this);
      // if menu contains end item
      if (this.lastVisible == this.getItems().size() - 1) {
        g.setColor(this.colorOverride >= 0 
            ? this.colorOverride : Theme.softColor);
        int fillHeight = clipHeight - topPad;
        int totalHeight = 0;
        for (int i = this.firstVisible; i <= this.lastVisible; i++) {
          totalHeight += ((Component) this.getItems().elementAt(i))
              .getPreferredHeight(g);
        }
        g.translate(g.getTranslateX()*-1, topPad + totalHeight
            - g.getTranslateY());
        // The filled height is the area height plus 1 minus the items' height: 280 and 200 give
        // 81.
        fillHeight += 1;
        fillHeight -= totalHeight;
        // A visible scrollbar narrows the fill by paddingSize+1 so the scrollbar is not painted
        // over.
        if (!this.isScrollbarVisible()) {
          g.fillRect(1, 0, w, fillHeight);
        } else {
          g.fillRect(1, 0, w - Theme.paddingSize-1, fillHeight);
        }
        // The fill may have painted over pop-ups, so all of them are marked for repaint.
        if (overlay != null)
          overlay.setDirty(true);
        Enumeration en = subScreens.elements();
        while (en.hasMoreElements()) {
          ((Container) en.nextElement()).setDirty(true);
        }
        this.painted = true;
      }
    }
    // The overlay is anchored to the bottom of the item area at x offset 29, and its height is
    // capped at half the clip height. With a clip height of 300 and a preferred height of 200, it
    // is capped at 150 and placed at y 150.
    if (this.overlay != null && this.overlay.isActive()
        && overlay.isDirty()) {
      overlay.setDirty(true);
      int halfHeight = clipHeight / 2;
      int overlayWidth = w;
      int top = clipHeight;
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      g.setClip(0, topPad, w, clipHeight - topPad);
      int overlayHeight = overlay.getPreferredHeight(g);
      if (overlayHeight > halfHeight) overlayHeight = halfHeight;
      g.translate(29, top - overlayHeight);
      overlay.setX(29); 
      overlay.setY(top - overlayHeight);
      overlay.paint(g, overlayWidth - 29, top - halfHeight);
      this.painted = true;
    }

    // Sub screens are painted in stack order, so the top one is drawn last. Each is kept below the
    // header, and its height runs down to the soft-key bar.
    boolean hasVisibleScreens = false;
    Enumeration e = this.subScreens.elements();
    while (e.hasMoreElements()) {
      hasVisibleScreens = true;
      this.painted = true;
      int ox = g.getTranslateX();
      int oy = g.getTranslateY();
      Container subscreen = (Container) e.nextElement();
      g.translate(-ox, -oy);

      if (subscreen.getY() < topPad) {
        subscreen.setY(topPad);
      }
      int currentSubHeight = display.getScreenHeight() - bottomPad - subscreen.getY();
      g.setClip(0, topPad, w, clipHeight - topPad);
      g.translate(subscreen.getX(), subscreen.getY());
      if (subscreen.isDirty()) {
        subscreen.setDirty(true);
        subscreen.paint(g, subscreen.maxWidth, currentSubHeight);
        subscreen.setOpen(true);
      }
    }
    // Resets to the item-area origin and draws a border around that area.
    g.translate(-g.getTranslateX(), topPad - g.getTranslateY());
    g.setClip(0, 0, display.getWidth(), display.getScreenHeight());
    g.setColor(0x223377);
    g.drawRect(0, 0, w - 1, clipHeight - topPad);
    g.translate(-g.getTranslateX(), -g.getTranslateY());
    // Moves the origin to the top of the soft-key bar, just below the item area.
    g.translate(0 - g.getTranslateX(), clipHeight + 1 - g.getTranslateY());
    String leftString = "";
    
    // With no pop-up open, the left label comes from the focused item's screen. A screen whose
    // single item is a TextItem shows that text, and any other screen shows actionsLabel. With
    // pop-ups open, the top sub screen's leftText is used, and an active overlay's text wins over
    // it.
    if (!hasVisibleScreens && (this.overlay == null || !this.overlay.isActive())) {
      if (this.focusIndex >= 0) {
        Component activeItem;
        Container screen;
        if ((activeItem = ((Component) this.getItems()
            .elementAt(this.focusIndex)).getSubItem()) != null) {
          screen = activeItem.getScreen();
        } else {
          screen = ((Component) this.getItems().elementAt(this.focusIndex))
              .getScreen();
        }
        if (screen != null) {
          if (screen.getItems().size() == 1) {
            Component onlyItem;
            if ((onlyItem = (Component) screen.getItems().elementAt(0)) instanceof TextItem) {
              leftString = ((TextItem) onlyItem).text;
            } else {
              leftString = Theme.actionsLabel;
            }
          } else {
            leftString = Theme.actionsLabel;
          }
        }
      }
    } else {
      if (hasVisibleScreens) {
        leftString = ((Container) this.subScreens
            .elementAt(this.subScreens.size() - 1)).leftText;
      }
      if (this.overlay != null && overlay.isActive()) {
        leftString = this.overlay.leftText;
      }
    }
    String rightString = "";
    // An inactive overlay with one option shows that option on the right. With two options and an
    // empty left label, the first option goes on the right and the second on the left. Any other
    // count shows menuLabel. An open pop-up supplies its rightText instead, and an active overlay
    // wins.
    if (this.overlay != null && !this.overlay.isActive() && !hasVisibleScreens) {
      if (this.overlay.getItems().size() == 1) {
        rightString = ((TextItem) this.overlay.getItems().elementAt(0)).text;
      } else if (this.overlay.getItems().size() == 2 && leftString.length() == 0) {
        rightString = ((TextItem) this.overlay.getItems().elementAt(0)).text;
        leftString = ((TextItem) this.overlay.getItems().elementAt(1)).text;
      } else {
        rightString = Theme.menuLabel;
      }
    } else if ((this.overlay != null && this.overlay.isActive())
        || hasVisibleScreens) {
      if (hasVisibleScreens) {
        rightString = ((Container) this.subScreens
            .elementAt(this.subScreens.size() - 1)).rightText;
      }
      if (this.overlay != null && overlay.isActive()) {
        rightString = this.overlay.rightText;
      }
    }
    // Labels are upper-cased, then reset only when the text actually changed, which also marks the
    // frame as painted.
    rightString = rightString.toUpperCase();
    leftString = leftString.toUpperCase();
    if (rightString.compareTo(this.rightLabel.text) != 0) {
      this.rightLabel.setText(rightString);
      this.painted = true;
    }
    if (leftString.compareTo(this.leftLabel.text) != 0) {
      this.leftLabel.setText(leftString);
      this.painted = true;
    }
    if (this.softKeyBar.isDirty()) {
      this.softKeyBar.paint(g, w, this.softKeyBar
          .getPreferredHeight(g));
      g.setColor(Theme.inputColor);
      // Divider between the two soft keys at mid-width.
      g.drawLine(w / 2, 0, w / 2, bottomPad);
    }
    g.setFont(oldFont);
    return painted;
  }
  
  public final String getTitle() {
    return this.titleLabel.text;
  }

  public final void setTitle(String title) {
    this.titleLabel.setText(title);
  }

  /**
   * Refits everything to a new size. The available height is h minus the header, and every item is
   * measured and marked dirty. Sub screens that overflow are shifted up or left: with an available
   * height of 260, a screen at y 200 with height 100 reaches 300 and moves to y 160.
   */
  public final void layoutAll(int w, int h) {
    int totalHeight = h - this.layout.getViewHeight(graphics);
    this.firstVisible = 0;
    Enumeration ex = this.getItems().elements();
    while (ex.hasMoreElements()) {
      Component menuItem;
      (menuItem = (Component) ex.nextElement()).getPreferredHeight(graphics);
      menuItem.setDirty(true);
    }
    // keep sub screens inside the new bounds
    Enumeration e = this.subScreens.elements();
    while (e.hasMoreElements()) {
      Container subscreen;
      int displayH = (subscreen = ((Container) e.nextElement())).getY() + subscreen.getPreferredHeight(graphics);
      if (displayH > totalHeight) {
        subscreen.setY(subscreen.getY() - (displayH - totalHeight));
      }
      int subscreenX = subscreen.getX() + subscreen.getWidth();
      if (subscreenX > w) {
        subscreen.setX(subscreen.getX() - (subscreenX - w));
      }
      // Marks the screen dirty when its x lies inside the width or its y is above the available
      // height.
      if (subscreen.getX() < w || subscreen.getY() < totalHeight) {
        subscreen.setDirty(true);
      }
    }
    this.layout.setDirty(true);
    this.softKeyBar.setDirty(true);
  }

  public void onItemAction(Container currentScreen, Component currentItem) {
  }

  public void onItemSelected(Component currentItem) {
  }

  public final Graphics graphics() {
    return this.graphics;
  }

  public final synchronized boolean isSuppressRedraw() {
    return this.suppressRedraw;
  }

  public final void setSuppressRedraw(boolean suppressRedraw) {
    this.suppressRedraw = suppressRedraw;
  }

  /**
   * The coords array is the rectangle {x1, y1, x2, y2}. Items are stacked from the header bottom
   * starting at firstVisible, then each sub screen and an active overlay are tested against that
   * rectangle.
   */
  private void markDirty(int[] coords) {
    // mark other screens and menuitems as dirty if they could be affected by
    // activity here
    int bottom = this.layout.getViewHeight(graphics);
    for (int i = this.firstVisible; i < this.getItems().size(); i++) {
      bottom = this.markItemDirty((Component) this.getItems()
          .elementAt(i), coords, bottom);
    }
    Enumeration en = this.subScreens.elements();
    while (en.hasMoreElements()) {
      this.markScreenDirty((Container) en.nextElement(), coords);
    }
    if (this.overlay != null && this.overlay.isActive()) {
      this.markScreenDirty(this.overlay, coords);
    }
  }

  /**
   * The item's full-width band starts at bottom. The method returns the band's lower edge so the
   * caller can chain items.
   */
  private int markItemDirty(Component item, int[] coords, int bottom) {
    int x2 = this.maxWidth;
    int y2 = bottom + item.getPreferredHeight(graphics);
    if (MenuScreen.intersects(coords, new int[] { 0, bottom,
        x2, y2 })) {
      item.setDirty(true);
    }
    return y2;
  }

  /**
   * Edges are inclusive, so rectangles that only touch count as overlapping: {0,0,10,10} and
   * {10,5,20,15} give true.
   */
  private static boolean intersects(int[] coords1, int[] coords2) {
    int x1 = coords1[0];
    int y1 = coords1[1];
    int x2 = coords1[2];
    int y2 = coords1[3];
    int x3 = coords2[0];
    int y3 = coords2[1];
    int x4 = coords2[2];
    int y4 = coords2[3];
    if (x4 >= x1 && x2 >= x3 && y4 >= y1 && y2 >= y3) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Same test as markDirty, but it skips the given pop-up. The cached Graphics from an earlier
   * paintScreen is required, and its clip is widened to the full screen during the measurements
   * and then restored.
   */
  public final void markDirtyExcept(Container except, int[] coords) {
    // mark other screens and menuitems as dirty if they could be affected by
    // activity here
    int oldClipWidth;
    int oldClipHeight;
    int oldClipX;
    int oldClipY;
    Graphics g = this.graphics;
    oldClipWidth = g.getClipWidth();
    oldClipHeight = g.getClipHeight();
    oldClipX = g.getClipX();
    oldClipY = g.getClipY();
    g.setClip(0, 0, DisplayManager.getInstance().getWidth(), DisplayManager.getInstance().getScreenHeight());
    int bottom = this.layout.getViewHeight(g);
    for (int i = this.firstVisible; i < this.items.size(); i++) {
      bottom = this.markItemDirty((Component) this.getItems()
          .elementAt(i), coords, bottom);
    }
    if (this.overlay != null && this.overlay != except && this.overlay.isActive()) {
      this.markScreenDirty(this.overlay, coords);
    }
    Enumeration en = this.subScreens.elements();
    while (en.hasMoreElements()) {
      Container cur;
      if ((cur = (Container) en.nextElement()) != except) {
        this.markScreenDirty(cur, coords);
      }
    }
    g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
  }

  /**
   * A pop-up's bounds are its position, width and preferred height.
   */
  private void markScreenDirty(Container cur, int[] coords) {
    int x1 = cur.getX();
    int x2 = x1 + cur.getWidth();
    int y1 = cur.getY();
    int y2 = y1 + cur.getPreferredHeight(graphics);
    if (MenuScreen.intersects(coords, new int[] { x1, y1, x2,
        y2 })) {
      cur.setDirty(true);
    }
  }

  /**
   * Passes the flag down to every sub screen and the overlay. The header and soft-key bar are
   * always marked dirty, and the history is cleared.
   */
  public final void setDirty(boolean active) {
    super.setDirty(active);
    Enumeration en = this.subScreens.elements();
    while (en.hasMoreElements()) {
      ((Component) en.nextElement()).setDirty(active);
    }
    if (overlay != null) {
      overlay.setDirty(active);
    }
    this.layout.setDirty(true);
    this.softKeyBar.setDirty(true);
    history.removeAllElements();
  }

  public final void setLastVisible(int lastVisible) {
    super.setLastVisible(lastVisible);
    // After the base call, the field is raised to the argument when it is still lower.
    if (lastVisible > this.lastVisible)
      this.lastVisible = lastVisible;
  }

  /**
   * Only up and down repeat, as five handleKey calls made with suppressRedraw raised, followed by
   * a single relayout.
   */
  public final void repeatScroll(int key) {
    switch (DisplayManager.getInstance().getGameAction(key)) {
    case Canvas.UP:
    case Canvas.DOWN:
      // scroll more
      suppressRedraw = true;
      for (int i = 0; i < 5; i++) {
        this.handleKey(key);
      }
      suppressRedraw = false;
      this.relayout();
      break;
    }
  }

  /**
   * Moves the item to the front, so the history never holds it twice.
   */
  public final void pushHistory(Component item) {
    this.removeFromHistory(item);
    this.history.insertElementAt(item, 0);
  }

  public final void removeFromHistory(Component item) {
    history.removeElement(item);
  }

  public final Vector getHistory() {
    return this.history;
  }

  public final Vector getSubScreens() {
    return this.subScreens;
  }

  public final boolean isFocusable() {
    return this.focusable;
  }

  public final void setParentScreen(MenuScreen parent) {
    this.parent = parent;
  }

  public final MenuScreen getParentScreen() {
    return parent;
  }
}
