/*
 * A form item that draws a bold title header above a bordered box showing the current choice, and
 * opens a SearchableList of its options when the fire key is pressed. In single mode the options
 * are plain TextItems and the box shows the label at selectedIndex. In multiple mode they are
 * CheckItems and the box shows every checked label. The options live in list.list, while
 * selectedIndex is a separate copy that setSelectedIndex, insertItem, clear and the static
 * setIndex keep in step with it. paint rebuilds the shown text on each call, so option changes
 * appear on the next repaint.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ChoiceGroup extends TextItem {
    public static String CANCEL_TEXT = "CANCEL";
    public static String SELECT_TEXT = "SELECT";
    /**
     * Index into list.list's items used in single mode; it starts at 0 even before any item
     * exists.
     */
    private int selectedIndex = 0;
    public SearchableList list = null;
    /**
     * Fixed at construction; it decides whether addItem and insertItem create CheckItems or plain
     * TextItems.
     */
    boolean multiple = false;
    protected TextItem header = new TextItem("");

    public ChoiceGroup(String title, boolean multiple) {
        super(DisplayManager.loadImage("/icons/combo.png"), "");
        this.focusable = true;
        this.interactive = true;
        this.multiple = multiple;
        this.header.setText(title);
        this.wrapping = false;
        this.list = new SearchableList(this, title);
        this.spacing = 10;
        Font baseFont = Theme.plainFont;
        // Bold variant of the theme's plain font, keeping its face and size.
        this.header.font = Font.getFont(baseFont.getFace(), Font.STYLE_BOLD, baseFont.getSize());
        this.header.setSelectable(true);
        this.setFocusColor(Theme.whiteColor);
        this.setMaxLines(0);
        this.backgroundColor = Theme.whiteColor;
        this.header.setMaxLines(0);
        this.header.backgroundColor = Theme.softColor;
        this.header.setWrapWidth(true, DisplayManager.getInstance().getWidth() - 20);
    }

    /**
     * Header and body take focus together, so both highlight as one item.
     */
    public final void setFocused(boolean focused) {
        this.header.setFocused(focused);
        super.setFocused(focused);
    }

    public final int getPreferredHeight(Graphics g) {
        // Body text height plus header height plus 6, the 3-pixel padding on each side that paint
        // draws; e.g. header 20 and text 14 give 40.
        this.height = super.getPreferredHeight(g) + this.header.getPreferredHeight(g) + 6;
        return this.height;
    }

    protected final void paint(Graphics g, int width, int height) {
        Vector items = this.list.list.getItems();
        if(!this.multiple) {
            if(items.size() > 0 && this.selectedIndex >= 0) {
                // With no items the previous text is kept unchanged.
                this.text = ((TextItem)items.elementAt(this.selectedIndex)).text;
            }
        } else {
            // Show all checked options separated by spaces
            this.text = "";
            if(items.size() > 0) {
                Enumeration elements = items.elements();

                while(elements.hasMoreElements()) {
                    Object element;
                    if((element = elements.nextElement()) instanceof CheckItem) {
                        CheckItem checkItem = (CheckItem)element;
                        if(checkItem.isChecked()) {
                            // Each checked label gets a trailing space, so checked "Red" and
                            // "Blue" show as "Red Blue ".
                            this.text = new StringBuffer().append(this.text).append(checkItem.text).append(" ").toString();
                        }
                    }
                }
            }
        }

        this.height = height;
        int headerHeight = this.header.getPreferredHeight(g);
        this.header.paint(g, width, headerHeight);
        // The translations add up: the box starts below the header and the text at (3,
        // headerHeight + 3).
        g.translate(0, headerHeight);
        int textHeight = super.getPreferredHeight(g);
        g.setColor(Theme.softColor);
        // The box is 6 pixels taller than the text, its border is inset by 1, and the text is
        // drawn 6 pixels narrower.
        g.fillRect(0, 0, width, textHeight + 6);
        this.drawBorder(g, 1, 1, width - 2, textHeight + 4);
        g.translate(3, 3);
        super.paint(g, width - 6, textHeight);
    }

    public final TextItem addItem(String label) {
        TextItem item;
        // Single-mode options wrap at the screen width minus 20; multiple mode uses a CheckItem
        // instead.
        if(!this.multiple) {
            (item = new TextItem(label)).setWrapWidth(true, DisplayManager.getInstance().getWidth() - 20);
        } else {
            item = new CheckItem(label, (byte)0);
        }

        this.list.list.addItem(item);
        item.setSelectable(true);
        return item;
    }

    public final TextItem insertItem(String label) {
        TextItem item;
        if(!this.multiple) {
            (item = new TextItem(label)).setWrapWidth(true, DisplayManager.getInstance().getWidth() - 20);
        } else {
            item = new CheckItem(label, (byte)0);
        }

        // This inserts at the top, shifting every existing item index up by one, the selection's
        // too.
        this.list.list.insertItem(item, 0);
        // The size check skips the shift when the new item is the only one, so it takes index 0;
        // e.g. selection 2 among 4 items becomes 3.
        if(this.selectedIndex >= 0 && this.list.list.getItems().size() > 1) {
            ++this.selectedIndex;
        }
        item.setSelectable(true);
        return item;
    }

    public final void appendItem(TextItem item) {
        this.list.list.addItem(item);
        // Unlike addItem and insertItem, an appended item is set not to wrap.
        item.setWrapWidth(false, -1);
        item.setSelectable(true);
    }

    public final void clear() {
        this.list.list.clear();
        // The selection resets to 0, not -1.
        this.selectedIndex = 0;
    }

    public final boolean handleKey(int keyCode) {
        // FIRE opens the option list instead of passing the key on to TextItem.
        if(DisplayManager.getInstance().getGameAction(keyCode) == Canvas.FIRE) {
            this.open();
            return false;
        } else {
            return super.handleKey(keyCode);
        }
    }

    public final void open() {
        // If the list has items but nothing selected, the first option is selected so the list
        // opens on a highlighted entry.
        if(this.list.list.getSelectedIndex() < 0 && this.list.list.getItems().size() > 0) {
            this.setSelectedIndex(0);
        }

        DisplayManager.getInstance().show(this.list, this.getParentScreen());
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final int[] getCheckedIndices() {
        // Walks every item and counts each position, so the indices match list order; only checked
        // CheckItems are added, so single mode gives an empty array.
        Vector checked = new Vector(5);
        int index = 0;
        Enumeration elements = this.list.list.getItems().elements();

        while(elements.hasMoreElements()) {
            Object element;
            if((element = elements.nextElement()) instanceof CheckItem && ((CheckItem)element).isChecked()) {
                checked.addElement(new Integer(index));
            }

            ++index;
        }

        int[] result = new int[checked.size()];

        for(int i = 0; i < result.length; ++i) {
            result[i] = ((Integer)checked.elementAt(i)).intValue();
        }

        return result;
    }

    public final boolean[] getCheckedStates() {
        // One entry per item; multiple mode casts every item to CheckItem, while single mode marks
        // only selectedIndex as true.
        boolean[] states = new boolean[this.list.list.getItems().size()];
        if(this.multiple) {
            for(int i = 0; i < states.length; ++i) {
                states[i] = ((CheckItem)this.list.list.getItems().elementAt(i)).isChecked();
            }
        } else if(this.selectedIndex >= 0 && this.list.list.getItems().size() > 0) {
            states[this.selectedIndex] = true;
        }

        return states;
    }

    public final Component getSubItem() {
        return null;
    }

    public final String[] getSelectedTexts() {
        int[] indices;
        // Labels of the checked items in list order; empty in single mode.
        String[] texts = new String[(indices = this.getCheckedIndices()).length];

        for(int i = 0; i < indices.length; ++i) {
            texts[i] = ((TextItem)this.list.list.getItems().elementAt(indices[i])).text;
        }

        return texts;
    }

    public final String getSelectedText() {
        int index = this.selectedIndex;
        // Reads selectedIndex without a bounds check; with no items, Vector.elementAt throws
        // ArrayIndexOutOfBoundsException.
        return ((TextItem)this.list.list.getItems().elementAt(index)).text;
    }

    public final void setSelectedIndex(int index) {
        this.selectedIndex = index;
        Component previous;
        // The old highlighted option is unwrapped and the new one is wrapped at the screen width
        // minus 20, so only the active option wraps.
        if((previous = this.list.list.getActiveLeaf()) instanceof TextItem) {
            ((TextItem)previous).setWrapWidth(false, -1);
        }

        this.list.list.setSelectedIndex(index);
        Component current;
        if((current = this.list.list.getActiveLeaf()) instanceof TextItem) {
            ((TextItem)current).setWrapWidth(true, DisplayManager.getInstance().getWidth() - 20);
        }

        this.dirty = true;
    }

    public final void setCheckedStates(boolean[] states) {
        // Applies only in multiple mode with one state per item; any other input is ignored and
        // nothing is marked dirty.
        if(this.multiple && states != null && states.length == this.list.list.getItems().size()) {
            for(int i = 0; i < states.length; ++i) {
                ((CheckItem)this.list.list.getItems().elementAt(i)).setChecked(states[i]);
            }

            this.dirty = true;
            return;
        }
    }

    public final void setDirty(boolean dirty) {
        super.setDirty(dirty);
    }

    public final boolean isChecked(int index) {
        // Out-of-range indices give false; in range, the item is cast to CheckItem.
        if(index >= 0 && index < this.list.list.getItems().size()) {
            return ((CheckItem)this.list.list.getItems().elementAt(index)).isChecked();
        } else {
            return false;
        }
    }

    /**
     * Writes selectedIndex directly, leaving list.list and the dirty flag untouched, and returns
     * the index it was given.
     */
    static int setIndex(ChoiceGroup choiceGroup, int index) {
        choiceGroup.selectedIndex = index;
        return index;
    }
}
