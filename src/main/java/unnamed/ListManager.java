/*
 * Each static method forwards its call to the group's display field and passes the group along, so
 * the display can tell whose rows to change; nothing is stored here.
 */
package unnamed;

import java.util.Vector;

/** Changes the rows of a roster group on the CollapsibleGroupList that shows the group. */
final class ListManager {
    /**
     * Private, as every member is static and no instance is needed.
     */
    private ListManager() {
    }

    static void addGroup(ContactInfo group) {
        group.display.addItem(group);
    }

    static void removeGroup(ContactInfo group) {
        group.display.removeItem(group);
    }

    static Vector getChildren(ContactInfo group) {
        return group.display.getChildren(group);
    }

    static int getChildCount(ContactInfo group) {
        return group.display.getChildCount(group);
    }

    static void insertChild(ContactInfo group, Component child, int index) {
        group.display.insertChild(group, child, index);
    }

    static void removeChild(ContactInfo group, Component child) {
        group.display.removeChild(group, child);
    }
}
