package unnamed;

import java.util.Vector;

/**
 * A group of a CollapsibleGroupList: the row that shows its header and the group's child items.
 */
final class GroupEntry {
    private final ScrollableBase row;
    private final Vector items = new Vector();

    GroupEntry(ScrollableBase row) {
        this.row = row;
    }

    static ScrollableBase getRow(GroupEntry entry) {
        return entry.row;
    }

    static Vector getItems(GroupEntry entry) {
        return entry.items;
    }

    static void addChildren(GroupEntry entry, Vector children) {
        for (int i = 0; i < children.size(); i++) {
            entry.items.addElement(children.elementAt(i));
        }
    }

    /** The icon cell of the row, whose image tells whether the group is expanded. */
    TextItem getView() {
        return (TextItem) ((ScrollableBase) row.getItem(0)).getItem(0);
    }
}
