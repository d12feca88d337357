package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu whose group header rows can be expanded to show their child items
 * right below the header.
 */
public final class CollapsibleGroupList extends Menu {

    /**
     * Icon shown on every header while its group is collapsed; a null icon leaves the icon cell
     * zero pixels wide.
     */
    public Image defaultIcon = Container.placeholderIcon;
    // Icon shown on a header while its group is expanded.
    private Image expandedIcon;
    /**
     * Header items in display order. moveItem and swapItems keep this order in step with the root
     * list; getHeaders hands out copies of it.
     */
    private Vector headers;

    // Header item -> GroupEntry (row and child items)
    private Hashtable groups = new Hashtable(5);
    /**
     * Fill color of the separator bar added under each header row when spacing is positive.
     */
    private int separatorColor = 0xBBBBBB;
    private int highlightColor = 0x000000;
    private int spacing = 2;
    private int itemColor = 0xAAAAAA;
    /**
     * Values of zero or less are never applied by applyStyle, so -1 keeps each widget's own size.
     */
    private int itemHeight = -1;
    // Header whose group is currently expanded, or null.
    private Component focusedItem = null;
    private int marginWidth;
    private int itemPadding;


    /**
     * Default constructor. Adds an empty item as the first root item.
     */
    public CollapsibleGroupList() {
        expandedIcon = DisplayManager.loadImage("/icons/downimage.png");
        headers = new Vector();
        // -1 means unset: applyStyle skips values that are not positive.
        marginWidth = -1;
        itemPadding = -1;
        // The empty item goes into the root list directly, with no group row and no entry in
        // groups.
        addRootItem(new EmptyItem());
    }

    /**
     * When preferredHeight is 0, sums the heights of all root-level items,
     * capped at two thirds of the display height; otherwise defers to the
     * superclass.
     */
    public final int getPreferredHeight(Graphics g) {
        // Only root-level entries are summed. Collapsed children are not in the root list and add
        // no height.
        if (preferredHeight == 0) {
            int total = 0;
            Enumeration e = getItems().elements();
            while (e.hasMoreElements()) {
                total += ((Component) e.nextElement()).getPreferredHeight(g);
            }
            // Two thirds of the display, e.g. a 320 pixel display gives 640 / 3 = 213.
            int maxHeight = (DisplayManager.getInstance().getHeight() << 1) / 3;
            if (total > maxHeight) {
                total = maxHeight;
            }
            cachedHeight = total;
            return cachedHeight;
        }
        return super.getPreferredHeight(g);
    }

    /**
     * Adds a root-level item directly to the parent Menu without wrapping in a
     * group row. Used by the constructor for the empty first item.
     */
    public final void addRootItem(Component item) {
        super.addItem(item);
    }

    /**
     * Adds an item as a collapsible group header. Wraps the item in a
     * ScrollableBase row holding an Action with the group icon and the item,
     * followed by a separator when spacing is positive.
     */
    public final void addItem(Component item) {
        // One cell for the [icon | item] layout, plus a second when a separator is drawn.
        int rowCount;
        if (spacing > 0) {
            rowCount = 2;
        } else {
            rowCount = 1;
        }

        // Resolve a Graphics context to measure item height.
        Graphics g;
        MenuScreen screen = getParentScreen();
        if (screen == null) {
            // Before the list is attached to a screen, the first registered screen's Graphics is
            // used for measuring.
            g = ((MenuScreen) DisplayManager.getInstance().getScreens().elementAt(0)).graphics();
        } else {
            g = screen.graphics();
        }

        // Row: the [icon | item] cell on top, the optional separator below it.
        ScrollableBase row = new ScrollContainer(rowCount,
                item.getPreferredHeight(g) + (spacing >= 0 ? spacing : 0));
        // Neither the row nor its layout takes focus, so selection lands on the header item
        // itself.
        row.setSelectable(false);
        Action flowLayout = new Action(2);
        flowLayout.setSelectable(false);
        row.addItem(flowLayout, 0, item.getPreferredHeight(g), 0);

        // Optional visual separator below the row when spacing > 0.
        if (spacing > 0) {
            ProgressBar separator = new ProgressBar(spacing);
            separator.setFillColor(separatorColor);
            row.addItem(separator, 1, spacing, 0);
        }

        // Left cell: the group's icon label.
        TextItem icon = new TextItem(defaultIcon, "");
        // The icon cell is exactly as wide as the default icon.
        flowLayout.addItem(icon, 0,
                defaultIcon != null ? defaultIcon.getWidth() : 0,
                0);

        // Right cell: the group header item.
        item.setSelectable(true);
        flowLayout.addItem(item, 1, 100, 1);

        // Style is applied here and again by refreshItems, which finds the same two widgets as
        // cells 0 and 1.
        applyStyle(icon, item);

        super.addItem(row);
        // The header item itself is the key in groups. Lookups use the header, never the wrapping
        // row.
        headers.addElement(item);
        groups.put(item, new GroupEntry(row));
    }

    /**
     * Adds an item as a group header and immediately populates it with the given children.
     */
    public final void addChildren(Component header, Vector children) {
        addItem(header);
        GroupEntry entry = (GroupEntry) groups.get(header);
        // The header was just registered by addItem, so the entry exists here.
        GroupEntry.addChildren(entry, children);

        Enumeration e = children.elements();
        while (e.hasMoreElements()) {
            Component child = (Component) e.nextElement();
            child.setSelectable(true);
            child.setContainer(this);
        }
    }

    /**
     * Removes a group header and its row from this group list.
     */
    public final int removeItem(Component item) {
        // An expanded group is collapsed first, so its child block leaves the root list before the
        // row is removed.
        GroupEntry entry = (GroupEntry) groups.get(item);
        if (focusedItem == item) {
            collapseGroup(item);
        }
        groups.remove(item);
        headers.removeElement(item);
        if (focusedItem == item) {
            focusedItem = null;
        }
        // Returns whatever the superclass reports for removing the header's row.
        return super.removeItem(GroupEntry.getRow(entry));
    }

    /**
     * Removes all items and resets group state.
     */
    public final void clear() {
        super.clear();
        groups.clear();
        headers.removeAllElements();
        focusedItem = null;
    }

    public final Vector getChildren(Component header) {
        GroupEntry entry = (GroupEntry) groups.get(header);
        return entry != null ? GroupEntry.getItems(entry) : null;
    }

    public final int getChildCount(Component header) {
        Vector kids = getChildren(header);
        return kids == null ? 0 : kids.size();
    }

    public final void removeChild(Component header, Component child) {
        Vector kids = getChildren(header);

        // If the group is expanded, fix up the root-list selection index.
        if (focusedItem == header) {
            // A child that is not in the root list gives -1, and the selection is left as it is.
            int childIdx = getItems().indexOf(child);
            if (selectedIndex >= childIdx && childIdx >= 0) {
                selectedIndex--;
            }
            child.setFocused(false);
        }

        kids.removeElement(child);
        if (focusedItem == header) {
            getItems().removeElement(child);
        }

        if (getParentScreen() != null) {
            getParentScreen().removeFromHistory(child);
        }

        // Auto-collapse the group when its last child is removed.
        if (header == focusedItem && kids.size() == 0) {
            collapseGroup(header);
        }

        setDirty(true);
    }

    public final void insertChild(Component header, Component child, int index) {
        Vector kids = getChildren(header);
        kids.insertElementAt(child, index);
        child.setContainer(this);

        // Keep the selection on the same item while the group is expanded.
        if (focusedItem == header) {
            GroupEntry entry = (GroupEntry) groups.get(header);
            getItems().insertElementAt(child, getItems().indexOf(GroupEntry.getRow(entry)) + 1 + index);
            int childIdx = getItems().indexOf(child);
            if (selectedIndex >= childIdx) {
                selectedIndex++;
            }
        }

        setDirty(true);
    }

    private void applyStyle(Component icon, Component item) {
        // Each style value is copied only when positive, so zero or negative setters leave widgets
        // unchanged.
        if (itemColor > 0) {
            icon.setBackgroundColor(itemColor);
            item.setBackgroundColor(itemColor);
        }
        if (itemHeight > 0) {
            icon.setHeight(itemHeight);
            item.setHeight(itemHeight);
        }
        if (marginWidth > 0) {
            icon.marginWidth = marginWidth;
            item.marginWidth = marginWidth;
        }
        if (itemPadding > 0) {
            icon.setPadding(itemPadding);
            item.setPadding(itemPadding);
        }
    }

    public final Component getActiveLeaf() {
        // When nested in a non-screen container, a focused header reports this list as the leaf,
        // so the outer container treats the whole list as focused.
        Component focused = super.getActiveLeaf();
        if (getContainer() instanceof Container &&
            !(getContainer() instanceof MenuScreen) &&
            groups.containsKey(focused)) {
            return this;
        }
        return focused;
    }


    /**
     * Handles game-action keys. On FIRE with a group header focused, the
     * selected item gets the key first; the group is toggled only when that
     * item does not handle it.
     */
    public final boolean handleKey(int keyCode) {
        int gameAction = DisplayManager.getInstance().getGameAction(keyCode);
        if (gameAction == Canvas.FIRE) {
            Component focused = super.getActiveLeaf();
            if (groups.containsKey(focused)) {
                // The selected row gets FIRE first. The group toggles only if that row ignores it.
                // FIRE on a header is always consumed; FIRE elsewhere returns false.
                if (selectedIndex >= 0 && selectedIndex < getItems().size() &&
                        !((Component) getItems().elementAt(selectedIndex)).handleKey(keyCode)) {
                    toggleGroup(focused);
                    relayout();
                    return true;
                }
                return true;
            }
            return false;
        }
        return super.handleKey(keyCode);
    }

    /**
     * Toggles the given group header.
     */
    private void toggleGroup(Component header) {
        // Decided before collapsing, because collapseGroup clears focusedItem. Pressing the open
        // header closes it; pressing another header swaps groups.
        boolean expand = header != focusedItem;
        // Collapse current group first; then optionally expand the newly selected one.
        if (focusedItem != null) {
            // At most one group is expanded at any time.
            collapseGroup(focusedItem);
        }
        if (expand) {
            expandGroup(header);
        }
    }

    public final void focusGroup(Component header) {
        // Already expanded: nothing to do. Otherwise the open group closes and this one opens.
        boolean differentGroup = header != focusedItem;
        if (!differentGroup) {
            return;
        }
        toggleGroup(header);
    }

    /**
     * Collapses the group of the given header if it is the expanded one.
     */
    public final void toggleIfFocused(Component header) {
        boolean isFocused = header == focusedItem;
        if (!isFocused) {
            return;
        }
        toggleGroup(header);
    }

    /**
     * Returns the header item whose group is currently expanded, or null if none.
     */
    public final Component getFocusedItem() {
        return focusedItem;
    }

    /**
     * Collapses the group of the given header by removing its child block
     * from the root list and refreshing the display.
     */
    private void collapseGroup(Component header) {
        GroupEntry entry = (GroupEntry) groups.get(header);
        if (entry == null) {
            return;
        }

        // The children block that sits right after the header row.
        Vector kids = GroupEntry.getItems(entry);

        // The selection is cleared before the splice, so selectedIndex never points at a shifted
        // entry.
        setSelectedIndex(-1);
        // Every child leaves the root list. Everything from the first child's index onward moves
        // up and must be re-measured.
        int firstChildIdx = kids.size() > 0 ? getItems().indexOf(kids.elementAt(0)) : -1;
        for (int i = 0; i < kids.size(); i++) {
            getItems().removeElement(kids.elementAt(i));
        }
        refreshFrom(firstChildIdx);

        // Swap back to the default icon.
        entry.getView().setIcon(defaultIcon);

        // Re-select the header row in the root list.
        selectItem(GroupEntry.getRow(entry));

        focusedItem = null;
        // Scrolling is reset because the list just got shorter.
        resetScroll();
    }

    /**
     * Marks all root-level items from {@code startIndex} onward as dirty so
     * they are re-measured and repainted.
     */
    private void refreshFrom(int startIndex) {
        // Marks a pending refresh, and flags every root entry at or after startIndex as dirty. A
        // negative index flags every entry.
        dirty = true;
        int idx = 0;
        Enumeration e = getItems().elements();
        while (e.hasMoreElements()) {
            Component item = (Component) e.nextElement();
            if (idx >= startIndex) {
                item.setDirty(true);
            }
            idx++;
        }
    }

    /**
     * Paints the given row. For the row of the active group header, also draws
     * a line in the highlight color at its top and bottom.
     */
    protected final void paintItem(Graphics g, int width, Component item, int itemHeight, int row) {
        super.paintItem(g, width, item, itemHeight, row);

        // Only the row whose header is the active leaf gets the accent lines.
        Component activeLeaf = getActiveLeaf();
        if (activeLeaf != null) {
            GroupEntry entry = (GroupEntry) groups.get(activeLeaf);
            if (entry != null && GroupEntry.getRow(entry) == item) {
                ProgressBar accent = new ProgressBar(1, highlightColor);
                accent.paint(g, width, spacing);
                g.translate(0, itemHeight - 1);
                accent.paint(g, width, spacing);
                // Undoes the translation above, so painting of later rows is not offset.
                g.translate(0, -itemHeight + 1);
            }
        }
    }

    /**
     * Propagates the parent screen reference into every child item.
     */
    public final void setParent(MenuScreen screen) {
        super.setParent(screen);
        // Children of collapsed groups also get the new screen, so they are ready when expanded.
        Enumeration groupsEnum = groups.elements();
        while (groupsEnum.hasMoreElements()) {
            GroupEntry entry = (GroupEntry) groupsEnum.nextElement();
            Vector kids = GroupEntry.getItems(entry);
            Enumeration kidsEnum = kids.elements();
            while (kidsEnum.hasMoreElements()) {
                ((Component) kidsEnum.nextElement()).setParent(screen);
            }
        }
    }

    /**
     * Inserts the hidden child items for {@code header} into the root display list,
     * right after the header row, and switches the header to the expanded icon.
     */
    private void expandGroup(Component header) {
        GroupEntry entry = (GroupEntry) groups.get(header);
        Vector kids = GroupEntry.getItems(entry);
        // A group with no children never expands or becomes focusedItem, but its header row is
        // still selected.
        if (kids.size() > 0) {
            focusedItem = header;
            setSelectedIndex(-1);

            // Switch to the down-arrow icon to indicate the open state.
            entry.getView().setIcon(expandedIcon);

            // Splice kids in immediately after the header row in the root list.
            int rowIdx = getItems().indexOf(GroupEntry.getRow(entry));
            int insertAt = rowIdx + 1;
            // The children go directly below their header row, in their order.
            for (int i = 0; i < kids.size(); i++) {
                getItems().insertElementAt(kids.elementAt(i), insertAt + i);
            }

            refreshFrom(insertAt);
        }
        selectItem(GroupEntry.getRow(entry));
    }

    /**
     * Applies the value to this list and to every child item of all groups.
     */
    public final void setItemWidth(int itemWidth) {
        super.setWidth(itemWidth);
        // Reaches children of all groups, expanded or not.
        Enumeration groupsEnum = groups.elements();
        while (groupsEnum.hasMoreElements()) {
            GroupEntry entry = (GroupEntry) groupsEnum.nextElement();
            Vector kids = GroupEntry.getItems(entry);
            Enumeration kidsEnum = kids.elements();
            while (kidsEnum.hasMoreElements()) {
                Component item = (Component) kidsEnum.nextElement();
                item.setWidth(itemWidth);
            }
        }
    }

    /** Sets the color of the separator drawn below each group row. */
    public final void setSeparatorColor(int color) {
        separatorColor = color;
    }

    /** Sets the separator spacing to 1. */
    public final void setCompact() {
        // A one-pixel separator is used only for rows added after this call.
        spacing = 1;
    }

    /** Returns a snapshot array of all top-level group header items. */
    public final Component[] getHeaders() {
        // A copy, so callers cannot reorder the internal list.
        Component[] snapshot = new Component[headers.size()];
        headers.copyInto(snapshot);
        return snapshot;
    }

    /**
     * Collapses the group of the given label if it is expanded and removes
     * all of its child items.
     */
    public final void clearChildren(TextItem label) {
        if (focusedItem == label) {
            // Focus is dropped before collapsing, while the active leaf is still one of the
            // visible children.
            getActiveLeaf().setFocused(false);
            collapseGroup(label);
        }

        Vector kids = getChildren(label);

        if (getParentScreen() != null) {
            MenuScreen parentScreen = getParentScreen();
            Enumeration kidsEnum = kids.elements();
            while (kidsEnum.hasMoreElements()) {
                parentScreen.removeFromHistory((Component) kidsEnum.nextElement());
            }
        }

        // Clears the children in place. The header, its row and its entry stay registered.
        kids.removeAllElements();
    }

    /**
     * Moves the header item from {@code fromIndex} to {@code toIndex} in both
     * the {@code headers} vector and the root display list.
     */
    public final void moveItem(int fromIndex, int toIndex) {
        // Any exception, such as an index out of range, ends the move silently at the step that
        // threw.
        try {
            if (selectedIndex >= 0) {
                ((Component) getItems().elementAt(selectedIndex)).setFocused(false);
            }

            Component expandedItem = focusedItem;
            if (focusedItem != null) {
                // Collapsing first leaves only rows in the root list, in the order of headers after
                // the root items that head the list (the empty item).
                collapseGroup(focusedItem);
            }
            int offset = getItems().size() - headers.size();

            // Move in the persistent headers ordering vector.
            Component movingItem = (Component) headers.elementAt(fromIndex);
            // Remove, then insert into the shortened vector: moving 1 to 3 in [a,b,c,d] gives
            // [a,c,d] and then [a,c,d,b].
            headers.removeElement(movingItem);
            headers.insertElementAt(movingItem, toIndex);

            // Mirror the same move in the current root display list.
            movingItem = (Component) getItems().elementAt(offset + fromIndex);
            getItems().removeElement(movingItem);
            getItems().insertElementAt(movingItem, offset + toIndex);

            // Restore expanded state if we collapsed it for the move.
            if (expandedItem != null) {
                // Re-expanding puts the child block under the header's new position.
                expandGroup(expandedItem);
            }

            selectItem(movingItem);
        } catch (Exception e) {
        }
    }

    /**
     * Swaps the two header items at {@code indexA} and {@code indexB} in both
     * the {@code headers} vector and the root display list.
     */
    public final void swapItems(int indexA, int indexB) {
        try {
            // The upper item moves first. Example [a,b,c,d], swap 1 and 3: remove d, insert at 1
            // gives [a,d,b,c]; remove b, insert at 3 gives [a,d,c,b].
            int lower;
            int upper;
            if (indexA > indexB) {
                lower = indexB;
                upper = indexA;
            } else {
                lower = indexA;
                upper = indexB;
            }

            Component selectedItem = null;
            if (selectedIndex >= 0 && selectedIndex < getItems().size()) {
                selectedItem = (Component) getItems().elementAt(selectedIndex);
            }

            Component expandedItem = focusedItem;
            if (focusedItem != null) {
                // Collapsed during the swap so only rows sit in the root list, after the root items
                // that head it. It is expanded again afterwards.
                collapseGroup(focusedItem);
            }
            int offset = getItems().size() - headers.size();

            // Swap in the persistent headers ordering vector.
            Component itemUpper = (Component) headers.elementAt(upper);
            Component itemLower = (Component) headers.elementAt(lower);
            headers.removeElement(itemUpper);
            headers.insertElementAt(itemUpper, lower);
            headers.removeElement(itemLower);
            headers.insertElementAt(itemLower, upper);

            // Apply the same swap in the root display list.
            itemUpper = (Component) getItems().elementAt(offset + upper);
            itemLower = (Component) getItems().elementAt(offset + lower);
            getItems().removeElement(itemUpper);
            getItems().insertElementAt(itemUpper, offset + lower);
            getItems().removeElement(itemLower);
            getItems().insertElementAt(itemLower, offset + upper);

            // Restore expanded state if it was collapsed for the swap.
            if (expandedItem != null) {
                expandGroup(expandedItem);
            }

            // Reselect the originally-selected item if it was one of the two swapped.
            if ((selectedItem == itemLower || selectedItem == itemUpper) &&
                getItems().contains(selectedItem)) {
                selectItem(selectedItem);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Sets the item color and re-applies the style to all group rows.
     */
    public final void setItemColor(int color) {
        itemColor = color;
        refreshItems();
    }


    /**
     * Sets the item height and re-applies the style to all group rows.
     */
    public final void setItemHeight(int height) {
        itemHeight = height;
        refreshItems();
    }

    /**
     * Sets the item padding and re-applies the style to all group rows.
     */
    public final void setItemPadding(int padding) {
        itemPadding = padding;
        refreshItems();
    }

    /** Sets the item margin and re-applies the style to all group rows. */
    public final void setMarginWidth(int width) {
        marginWidth = width;
        refreshItems();
    }

    /**
     * Iterates every group row and calls applyStyle on the icon and item cells
     * so style changes (color, height, padding, margin) take effect immediately.
     */
    private void refreshItems() {
        Enumeration e = groups.elements();
        while (e.hasMoreElements()) {
            GroupEntry entry = (GroupEntry) e.nextElement();
            ScrollableBase row = GroupEntry.getRow(entry);
            // Relies on the layout built by addItem: cell 0 of the row is the Action, whose
            // cells 0 and 1 are the icon and the header.
            Action flowLayout = (Action) row.items[0];
            applyStyle(flowLayout.items[0], flowLayout.items[1]);
        }
    }

    /** Sets the color of the lines drawn at the top and bottom of the active group row. */
    public final void setHighlightColor(int color) {
        highlightColor = color;
    }
}
