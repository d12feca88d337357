/*
 * Lays out a vertical list of Components with at most one selected item and a scroll window,
 * repainting only rows that changed. selectedIndex, scrollStart and scrollEnd are shared by
 * painting, key handling and the insert and remove methods. paintItems recomputes scrollEnd on
 * each pass and scrolls until the selection is visible, while handleKey moves the selection among
 * focusable items and may nudge scrollStart. Changes mark rows dirty, and painting repaints every
 * row after the first dirty one.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu extends Component implements ScreenListener {

    /**
     * Index of the selected item, or -1 when none is selected.
     */
    protected int selectedIndex;
    /**
     * Index of the first painted item; rows before it are skipped when painting.
     */
    private int scrollStart;
    /**
     * Index of the last item that fits completely, as found by the latest paintItems pass or
     * raised by setSelectedIndex.
     */
    private int scrollEnd;
    private Vector items;
    /**
     * Fixed height in pixels, or -1 to derive the height from the clip.
     */
    int preferredHeight;
    boolean wrapAround = false;
    private boolean showArrows = false;
    /**
     * Background of odd rows, including their arrow column, when arrows are shown.
     */
    private int arrowBackground = FontUtil.shade(Theme.softColor, -10);
    private Image arrowImage = DisplayManager.loadImage("/icons/menuarrow.png");
    /**
     * Whether the last paint reserved Theme.paddingSize pixels on the right for the scrollbar.
     */
    boolean scrollbarVisible = false;


    /**
     * wrap lets UP and DOWN cycle from one end of the list to the other; arrows turns on the left
     * column drawn by paintItem.
     */
    public Menu(boolean wrap, boolean arrows) {
        this();
        wrapAround = wrap;
        showArrows = arrows;
    }


    public Menu() {
        selectedIndex = -1;
        preferredHeight = -1;
        items = new Vector();
    }


    /**
     * Passes the screen to every current item; items added later get it from addItem or
     * insertItem.
     */
    public void setParent(final MenuScreen menuScreen) {
        this.parent = menuScreen;
        Enumeration elements = items.elements();
        while (elements.hasMoreElements()) {
            final Object o = elements.nextElement();
            final Component item = (Component) o;
            item.setParent(menuScreen);
        }
    }


    protected void paintItems(Graphics g, int width, int height) {
        // Total height of all items; when it exceeds the area the rows are narrowed by the
        // scrollbar width, and a change in scrollbar visibility marks everything dirty because
        // every row's width changes.
        int h = measureItems(g);
        boolean oldVisible = scrollbarVisible;
        scrollbarVisible = false;
        if (h > height) {
            width -= Theme.paddingSize;
            scrollbarVisible = true;
        }
        if (oldVisible != scrollbarVisible) {
            setDirty(true);
        }
        final int startX = g.getTranslateX();
        final int startY = g.getTranslateY();
        boolean more = true;
        int totalHeight = 0;
        int numItems = 0;
        boolean redraw = false;
        // Each pass paints from scrollStart until the height is filled; if the selection is
        // outside that window, scrollStart moves and the pass repeats with all rows from there
        // marked dirty.
        while (more) {
            more = false;
            totalHeight = 0;
            numItems = 0;
            redraw = false;
            Enumeration elements = items.elements();
            int count = items.size();
            while (elements.hasMoreElements()) {
                if (totalHeight >= height) {
                    break;
                }
                final Object o = elements.nextElement();
                final Component item = (Component) o;
                if (numItems >= scrollStart && numItems < count) {
                    int itemHeight = item.getPreferredHeight(g);
                    // Once one row has been repainted, every following row is repainted too, since
                    // the rows below may have shifted.
                    if (redraw == true) {
                        item.setDirty(true);
                    }
                    if (item.isDirty()) {
                        paintItem(g, width, item, itemHeight, numItems);
                        redraw = true;
                    }
                    g.translate(0, itemHeight);
                    totalHeight += itemHeight;
                    // scrollEnd ends at the last row that began inside the area.
                    scrollEnd = numItems;
                }
                numItems = numItems + 1;
            }
            g.translate(startX - g.getTranslateX(), startY - g.getTranslateY());
            // The last row was cut off, so it does not count as fully visible.
            if (totalHeight > height) {
                scrollEnd = scrollEnd - 1;
            }
            // Space below the last row is filled with the override color or Theme.softColor so old
            // content does not remain.
            if (totalHeight < height) {
                int color = g.getColor();
                g.setColor(colorOverride >= 0 ? colorOverride : Theme.softColor);
                g.fillRect(0, totalHeight, width, height - totalHeight);
                g.setColor(color);
            }
            // selected item is below the visible area: scroll down until it fits, then paint again
            if (selectedIndex != -1 && selectedIndex > scrollEnd && (selectedIndex > scrollStart && selectedIndex < items.size())) {
                // Example with rows 20 high, area 60, scrollStart 0: rows 0 to 2 fit, so scrollEnd
                // is 2. With selectedIndex 4, h2 is 40 for rows 3 and 4; the loop below drops rows
                // 0 and 1, leaving scrollStart at 2, and the next pass paints rows 2 to 4.
                int h2 = 0;
                for (int i = scrollEnd + 1; i <= selectedIndex; i++) {
                    int itemheight = ((Component) items.elementAt(i)).getPreferredHeight(g);
                    h2 += itemheight;
                }
                do {
                    int itemheight = ((Component) items.elementAt(scrollStart)).getPreferredHeight(g);
                    h2 -= itemheight;
                    scrollStart++;
                } while (h2 > 0 && scrollStart < items.size() - 1);
                for (int i = scrollStart; i < items.size(); i++) {
                    ((Component) items.elementAt(i)).setDirty(true);
                }
                more = true;
            }
            // selected item is above the visible area: start the view at it
            if (selectedIndex != -1 && selectedIndex < scrollStart) {
                // Scrolling up puts the selected row at the top of the window.
                scrollStart = selectedIndex;
                for (int i = scrollStart; i < items.size(); i++) {
                    ((Component) items.elementAt(i)).setDirty(true);
                }
                more = true;
            }
        }
        if (h > height) {
            // The scrollbar is drawn at the full width, in the strip the rows left free.
            paintScrollbar(g, width + Theme.paddingSize, height, h);
        }
        g.translate(startX - g.getTranslateX(), startY - g.getTranslateY());
    }


    /**
     * With arrows, a column as wide as the arrow image plus one pixel is filled, odd rows with
     * arrowBackground and even rows with the override color or Theme.softColor. The arrow is
     * centred vertically for items with a submenu, and the item paints to the right of the column.
     */
    protected void paintItem(Graphics g, int width, Component item, int itemHeight, int row) {
        if (!showArrows) {
            item.paint(g, width, itemHeight);
        } else {
            int oldcolor = g.getColor();
            boolean shade = (row % 2 == 1);
            int arrowWidth = arrowImage.getWidth() + 1;
            g.setColor(shade ? arrowBackground : colorOverride >= 0 ? colorOverride : Theme.softColor);
            g.fillRect(0, 0, arrowWidth, itemHeight);
            if (item.hasSubmenu()) {
                g.drawImage(arrowImage, 0, (itemHeight - arrowImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
            }
            g.setColor(oldcolor);
            g.translate(arrowWidth, 0);
            // On shaded rows the item's own color override is swapped for the row shade while it
            // paints, then restored.
            int savedColor = item.colorOverride;
            if (shade) {
                item.setColorOverride(arrowBackground);
            }
            item.paint(g, width - arrowWidth, itemHeight);
            item.setColorOverride(savedColor);
            g.translate(-arrowWidth, 0);
        }
    }


    protected void paintScrollbar(Graphics g, int width, int height, int h) {
        drawScrollbar(g, width, height, h, scrollStart, scrollEnd, items.size());
    }


    /**
     * Thumb position is the share of items scrolled past, and thumb length is the visible share of
     * the total height h. Example: height 60, h 120, 6 items and scrollStart 2 give thumbStart 20
     * and thumbHeight 30.
     */
    protected static void drawScrollbar(Graphics g, int width, int height, int h, int scrollStart, int scrollEnd, int numItems) {
        int oldcolor = g.getColor();
        g.setColor(Theme.dimColor);
        // clear area
        g.translate(width - Theme.paddingSize, 0);
        g.fillRect(0, 0, Theme.paddingSize, height);
        int thumbStart = (height * scrollStart) / numItems;
        int thumbHeight = (height * height) / h;
        // When the thumb would overrun, or the last item is in view, it is pinned to the bottom;
        // in the example, scrollEnd 5 moves it to 30.
        if (thumbStart + thumbHeight > height || scrollEnd == numItems - 1) {
            thumbStart = height - thumbHeight;
        }
        g.setColor(Theme.placeholderColor);
        g.fillRect(1, thumbStart, Theme.paddingSize - 2, thumbHeight);
        g.setColor(oldcolor);
    }


    /**
     * A preferredHeight other than -1 is returned as the height as it stands. Otherwise the height
     * is the bottom of the clip, cached until setDirty or addItem sets it to -1.
     */
    public int getPreferredHeight(Graphics g) {
        if (preferredHeight != -1) {
            return preferredHeight;
        }
        if (cachedHeight > 0) {
            return cachedHeight;
        }
        return cachedHeight = g.getClipHeight() + g.getClipY();
    }


    /**
     * Every item is marked dirty whatever b is, while the menu's own flag takes b and the cached
     * height is dropped.
     */
    public final void setDirty(boolean b) {
        final Enumeration elements = items.elements();
        while (elements.hasMoreElements()) {
            final Object o = elements.nextElement();
            final Component item = (Component) o;
            item.setDirty(true);
        }
        this.dirty = b;
        cachedHeight = -1;
    }


    public final boolean isDirty() {
        final Enumeration elements = items.elements();
        while (elements.hasMoreElements()) {
            final Object o = elements.nextElement();
            final Component item = (Component) o;
            if (item.isDirty()) {
                return true;
            }
        }
        if (dirty) {
            return true;
        }
        return false;
    }


    /**
     * Each item is measured at its own vertical offset because a height may depend on clip
     * position, as Menu.getPreferredHeight does; translation is restored before returning.
     */
    protected int measureItems(Graphics g) {
        int h = 0;
        int startX = g.getTranslateX();
        int startY = g.getTranslateY();
        Enumeration elements = items.elements();
        while (elements.hasMoreElements()) {
            Object o = elements.nextElement();
            Component item = (Component) o;
            int iheight = item.getPreferredHeight(g);
            g.translate(0, iheight);
            h += iheight;
        }
        g.translate(startX - g.getTranslateX(), startY - g.getTranslateY());
        return h;
    }


    /**
     * The selected item gets the key first; if it consumes the key, focus is reset so only that
     * item is focused, and the menu is relaid out.
     */
    public boolean handleKey(final int key) {
        if (selectedIndex >= 0 && selectedIndex < items.size() && ((Component) items.elementAt(selectedIndex)).handleKey(key)) {
            Menu menu = this;
            int n = 0;
            final Enumeration elements = this.items.elements();
            while (elements.hasMoreElements()) {
                final Object o = elements.nextElement();
                final Component item = (Component) o;
                if (menu.selectedIndex != n) {
                    item.setFocused(false);
                }
                ++n;
            }
            ((Component) menu.items.elementAt(menu.selectedIndex)).setFocused(true);
            menu.setDirty(true);
            menu.relayout();
            return true;
        }
        final int gameAction = DisplayManager.getInstance().getGameAction(key);
        boolean handled = true;
        if (items.size() == 0) {
            return false;
        }
        switch (gameAction) {
            case Canvas.UP: {
                handled = false;
                // With no selection and wrap on, the upward search starts past the last item.
                if (selectedIndex == -1 && wrapAround) {
                    selectedIndex = items.size();
                }
                // handled becomes true only when some focusable item lies above the selection.
                for (int i = 0; i < selectedIndex; i++) {
                    if (((Component) items.elementAt(i)).isFocusable()) {
                        handled = true;
                        break;
                    }
                }
                int firstFocusable = -1;
                int counter = 0;
                final Enumeration elements = this.items.elements();
                while (elements.hasMoreElements()) {
                    final Object o = elements.nextElement();
                    final Component item = (Component) o;
                    if (item.isFocusable()) {
                        firstFocusable = counter;
                        break;
                    }
                    ++counter;
                }
                // At the first focusable item, wrap moves the selection past the end so the search
                // below starts from the last item. Example: with 5 focusable items and selection
                // 0, selectedIndex becomes 5 and the loop selects 4. Without wrap the key is
                // unhandled.
                if (selectedIndex >= 0 && selectedIndex == firstFocusable) {
                    if (wrapAround) {
                        ((Component) items.elementAt(selectedIndex)).setFocused(false);
                        selectedIndex = items.size();
                    } else {
                        handled = false;
                        break;
                    }
                }
                dirty = true;
                int i;
                Component c;
                for (i = selectedIndex - 1; i >= 0; --i) {
                    c = ((Component) items.elementAt(i));
                    if (c.isFocusable()) {
                        c.setFocused(true);
                        handled = true;
                        break;
                    }
                }
                if (i >= 0) {
                    if (selectedIndex < items.size()) {
                        ((Component) items.elementAt(selectedIndex)).setFocused(false);
                    }
                    selectedIndex = i;
                } else {
                    // No focusable item lies above, so the window scrolls up one row and leading
                    // rows that cannot take focus still come into view.
                    if (scrollStart > 0) {
                        scrollStart--;
                        for (i = scrollStart; i < items.size(); ++i) {
                            ((Component) items.elementAt(i)).setDirty(true);
                        }
                    }
                }
                for (i = Math.max(selectedIndex, 0); i < items.size(); ++i) {
                    ((Component) items.elementAt(i)).setDirty(true);
                }
                // If wrapping found nothing, the selection falls back to -1.
                if (selectedIndex >= items.size()) {
                    selectedIndex = -1;
                }
                break;
            }
            case Canvas.DOWN: {
                handled = false;
                // handled becomes true only when a focusable item lies below the selection.
                for (int i = selectedIndex + 1; i < items.size() && items.size() > 0; i++) {
                    if (((Component) items.elementAt(i)).isFocusable()) {
                        handled = true;
                        break;
                    }
                }
                int lastFocusable = -1;
                int counter = 0;
                final Enumeration elements = this.items.elements();
                while (elements.hasMoreElements()) {
                    final Object o = elements.nextElement();
                    final Component item = (Component) o;
                    if (item.isFocusable()) {
                        lastFocusable = counter;
                    }
                    ++counter;
                }
                // At or past the last focusable item, wrap returns the window to the top and
                // clears the selection, so the search below starts at item 0.
                if (selectedIndex >= lastFocusable && selectedIndex >= 0) {
                    if (wrapAround) {
                        ((Component) items.elementAt(selectedIndex)).setFocused(false);
                        for (int i = 0; i < scrollStart; i++) {
                            ((Component) items.elementAt(i)).setDirty(true);
                        }
                        scrollStart = 0;
                        selectedIndex = -1;
                    } else {
                        handled = false;
                        break;
                    }
                }
                dirty = true;
                int itemIndex;
                Component item;
                for (itemIndex = selectedIndex + 1; itemIndex < items.size(); ++itemIndex) {
                    item = ((Component) items.elementAt(itemIndex));
                    if (item.isFocusable()) {
                        item.setFocused(true);
                        handled = true;
                        break;
                    }
                }
                if (selectedIndex != -1 && itemIndex < items.size()) {
                    ((Component) items.elementAt(selectedIndex)).setFocused(false);
                }
                if (itemIndex < items.size()) {
                    selectedIndex = itemIndex;
                } else {
                    // No focusable item lies below, so the window scrolls down one row if rows
                    // remain out of view.
                    if (scrollEnd < items.size() - 1) {
                        scrollStart++;
                        for (itemIndex = scrollStart; itemIndex < items.size(); ++itemIndex) {
                            ((Component) items.elementAt(itemIndex)).setDirty(true);
                        }
                    }
                }
                for (itemIndex = Math.max(selectedIndex, 0); itemIndex < items.size(); ++itemIndex) {
                    ((Component) items.elementAt(itemIndex)).setDirty(true);
                }
                break;
            }
        }
        // An unhandled move drops the selection and returns false, so the caller can act on the
        // key.
        if (!handled && selectedIndex >= 0 && selectedIndex < items.size()) {
            ((Component) items.elementAt(selectedIndex)).setFocused(false);
            setSelectedIndex(-1);
            dirty = true;
        }
        // Star, pound, LEFT and RIGHT are always reported as unhandled at this point.
        if (key == DisplayManager.starKey || key == DisplayManager.poundKey || gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT) {
            handled = false;
        }
        if (dirty) {
            relayout();
        }
        return handled;
    }


    public final boolean isFocusable() {
        return true;
    }


    /**
     * Gaining focus with nothing selected selects item 0, but only if it is focusable; the focus
     * state is then passed to the selected item.
     */
    public void setFocused(boolean b) {
        super.setFocused(b);
        if (b && selectedIndex == -1 && items.size() > 0) {
            Component c = ((Component) items.elementAt(0));
            if (c.isFocusable()) {
                selectedIndex = 0;
                c.setFocused(b);
            }
        }
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            ((Component) items.elementAt(selectedIndex)).setFocused(b);
        }
    }


    /**
     * Values below -1 become -1, meaning the height is derived from the clip.
     */
    public void setPreferredHeight(int height) {
        if (height < -1) {
            height = -1;
        }
        this.preferredHeight = height;
    }


    // Items management
    public void addItem(final Component item) {
        // The new row takes this menu's parent and container, and the cached height is dropped so
        // the next measure includes it.
        items.addElement(item);
        item.setParent(parent);
        item.setContainer(this);
        item.setDirty(true);
        dirty = true;
        cachedHeight = -1;
    }


    public final Vector getItems() {
        return items;
    }


    /**
     * The vector is used as given; selection and scroll positions are not adjusted to it.
     */
    public final void setItems(Vector items) {
        this.items = items;
    }


    /**
     * Returns the item's index, or -1 when it is absent, in which case removeItemAt does nothing.
     */
    public int removeItem(final Component item) {
        dirty = true;
        item.setDirty(true);
        int index = indexOfItem(item);
        removeItemAt(index);
        return index;
    }


    public final Component removeItemAt(int index) {
        if (index < 0 || index >= items.size()) {
            return null;
        }
        // Positions after the removed row shift down by one so they keep pointing at the same
        // items.
        if (index < scrollStart) {
            scrollStart--;
        }
        if (index < scrollEnd) {
            scrollEnd--;
        }
        if (selectedIndex > index) {
            selectedIndex--;
        }
        final Component item = (Component) items.elementAt(index);
        item.setFocused(false);
        items.removeElementAt(index);
        if (parent != null) {
            parent.removeFromHistory(item);
        }
        // If the selection fell off the end, it moves to the row before the removed one. Example:
        // with 4 items and item 3 selected and removed, the selection becomes 2.
        if (selectedIndex >= items.size()) {
            selectedIndex = index - 1;
        }
        // Rows from the removed position, or from the selection if that comes earlier, are marked
        // dirty since they move up.
        int startChanged = index;
        if (selectedIndex >= 0) {
            startChanged = Math.min(startChanged, selectedIndex);
        }
        for (int i = startChanged; i < items.size(); i++) {
            ((Component) items.elementAt(i)).setDirty(true);
        }
        // When the selection now points at the row that took the removed one's place, the first
        // focusable row from there is passed to selectItem.
        if (index == selectedIndex) {
            for (int i = selectedIndex; i < items.size(); i++) {
                Component c = (Component) items.elementAt(i);
                if (c.isFocusable()) {
                    selectItem(c);
                    break;
                }
            }
        }
        dirty = true;
        return item;
    }


    public final void insertItem(final Component item, int index) {
        // An index equal to the size appends; anything outside 0 to size is ignored.
        if (index < 0 || index > items.size()) {
            return;
        }
        // A selection at or after the insertion point moves down one, with focus taken off before
        // the insert and given back after it.
        if (selectedIndex >= index && selectedIndex < items.size()) {
            ((Component) items.elementAt(selectedIndex)).setFocused(false);
            if (selectedIndex < items.size()) {
                ++selectedIndex;
            }
        }
        items.insertElementAt(item, index);
        if (selectedIndex >= 0) {
            ((Component) items.elementAt(selectedIndex)).setFocused(true);
        }
        // Rows after the new one are marked dirty because they move down.
        while (++index < items.size()) {
            ((Component) items.elementAt(index)).setDirty(true);
        }
        item.setContainer(this);
        item.setParent(parent);
        dirty = true;
    }


    public void clear() {
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            ((Component) items.elementAt(selectedIndex)).setFocused(false);
        }
        items.removeAllElements();
        setDirty(true);
        selectedIndex = -1;
        scrollStart = 0;
    }


    public final void setSelectedIndex(final int n) {
        // The container is notified before the range check, so even an out-of-range index notifies
        // it and then changes nothing; -1 clears the selection.
        if (getContainer() != null) {
            getContainer().notifyChanged(this);
        }
        if (n < -1 || n >= items.size()) {
            return;
        }
        if (selectedIndex != -1) {
            final Object o = items.elementAt(selectedIndex);
            final Component item = (Component) o;
            item.setFocused(false);
            item.setDirty(true);
        }
        selectedIndex = n;
        if (selectedIndex != -1) {
            final Object o2 = items.elementAt(n);
            final Component item2 = (Component) o2;
            item2.setFocused(true);
            item2.setDirty(true);
        }
        // scrollEnd is raised to the new selection; paintItems recomputes it and scrolls on its
        // next pass.
        if (selectedIndex > scrollEnd) {
            scrollEnd = selectedIndex;
        }
    }


    /** The selected item, whose commands the screen offers; null when none is selected. */
    public Component getSubItem() {
        return getActiveLeaf() != this ? getActiveLeaf() : null;
    }

    /**
     * Follows the selection down through nested items; returns this menu when the selection is -1
     * or past the end.
     */
    public Component getActiveLeaf() {
        if (selectedIndex < 0 || items.size() < selectedIndex + 1) {
            return this;
        }
        return ((Component) items.elementAt(selectedIndex)).getActiveLeaf();
    }


    public final void selectItem(final Component item) {
        // An item not in the list gives index -1, which clears the selection.
        final int index = indexOfItem(item);
        if (index != selectedIndex) {
            setSelectedIndex(index);
        }
        if (getContainer() != null) {
            getContainer().notifyChanged(this);
        }
    }


    public final boolean containsItem(final Component item) {
        return FontUtil.contains(items, item);
    }


    public final void enableWrapAround() {
        wrapAround = true;
    }


    public final int getSelectedIndex() {
        return selectedIndex;
    }


    /**
     * Only the first visible row is reset; scrollEnd is recomputed on the next paint.
     */
    public final void resetScroll() {
        scrollStart = 0;
    }


    final int indexOfItem(final Component item) {
        return items.indexOf(item);
    }

}
