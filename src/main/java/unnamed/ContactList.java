/*
 * Keeps one roster group's entry items in a ListManager group, ordered greatest sortKey first, and
 * removes the group once it has no children. updateItem decides from online state, the show-all
 * setting and the always-shown set whether an entry appears, takes a misplaced item out and
 * binary-searches its new slot. itemsByKey links each entry to its item so later updates and
 * removals find it.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Contact group whose items are kept sorted.
 */
public class ContactList extends ContactInfo 
{
	/**
	 * Key is a RosterEntry, value is its RosterEntryItem
	 */
	public Hashtable itemsByKey = new Hashtable();

	protected ContactList(String id, CollapsibleGroupList display, int state){
		super(id, display, state);
	}
	
	public static TextItem addCommand = new TextItem(strings.getString(747));
	public static TextItem editCommand = new TextItem(strings.getString(760));
	public static TextItem deleteCommand = new TextItem(strings.getString(254));
	
	/**
	 * When no children remain, the group also leaves ListManager and ContactInfo.visibleGroups,
	 * even if the entry had no item.
	 */
	public final void removeItem(RosterEntry item){
		Component child = (Component) itemsByKey.remove(item);
		if(child != null)
			ListManager.removeChild(this, child);
		if(ListManager.getChildCount(this) == 0){
			ListManager.removeGroup(this);
			ContactInfo.visibleGroups.remove(groupId);
			}
	}
	
	/**
	 * Returns true when anything visible changed: an item moved, was inserted, removed or
	 * refreshed, the roster view relaid out, or a non-empty group became empty.
	 */
	public boolean updateItem(RosterEntry item, int clientStatus){
		boolean updated = false;
		RosterEntryItem child = (RosterEntryItem)itemsByKey.get(item);
		AppModel settings = AppModel.getInstance();
		// Counted before any change so the final empty check can tell whether this call emptied
		// the group.
		int size = ListManager.getChildCount(this);
		// handle change in sort order
		boolean swapped = true;
		if(child == null)
			swapped = true;
		else{
			// An existing item is misplaced when its key is greater than its previous sibling's or
			// less than its next sibling's; a new item always needs insertion.
			swapped = false;
			Vector children = ListManager.getChildren(this);
			if(children != null){
				int pos = children.indexOf(child);
				if(pos > 0){
					RosterEntryItem sibling = (RosterEntryItem) children.elementAt(pos - 1);
					if((child.sortKey).compareTo(sibling.sortKey) > 0)
						swapped = true;
				}
				if(pos < children.size() - 1){
					RosterEntryItem sibling = (RosterEntryItem) children.elementAt(pos + 1);
					if((child.sortKey).compareTo(sibling.sortKey) < 0)
						swapped = true;
				}
			}
		}
		if((child != null) && (swapped)){
			updated = true;
			// Taken out first so the search below never compares the item with itself.
			ListManager.removeChild(this, child);
		}
		if((child != null) || (item.isOnline()) || (settings.showAll())){
			if(shouldShow(item)){
				if(swapped){
					if(child == null){
						child = createItem(item);
						itemsByKey.put(item, child);
					}
					updated = true;
					// resort
					int lower =0;
					int upper = ListManager.getChildCount(this);
					int middle = 0;
					RosterEntryItem compare = null;
					// Finds the first child whose key is not greater: with keys c, b, a and new
					// key bb, middle 1 (b) sets upper to 1, middle 0 (c) sets lower to 1, so bb
					// goes in at index 1.
					while(lower != upper){
						middle = (lower + upper) / 2;
						compare = (RosterEntryItem)ListManager.getChildren(this).elementAt(middle);
						if((child.sortKey).compareTo(compare.sortKey) < 0)
							lower = middle + 1;
						else
							upper = middle;
					}
					ListManager.insertChild(this, child, lower);
				}
				// update item display
				updated |= child.refresh();
			}
		}
		// do not care about roster items not shown
		if(!shouldShow(item)){
			if(child != null){
				ListManager.removeChild(this, child);
				updated = true;
			}
			itemsByKey.remove(item);
		}
		if(!settings.isSuppressRedraw()){
			// refresh the roster view if it is the current one
			if(settings.getCurrentView() == settings.rosterView)
				updated |= settings.relayout();
			}
		if(ListManager.getChildCount(this) == 0){
			ListManager.removeGroup(this);
			ContactInfo.visibleGroups.remove(getGroupId());
			// report a change if the list was not empty before
			if (0 != size)
				updated = true;
			}
		return updated;
	}
	
	protected boolean shouldShow(RosterEntry child){
		AppModel settings = AppModel.getInstance();
		if((child.isOnline()) || (settings.showAll()) || (AppModel.alwaysShown.contains(child.jid)))
			return true;
		return false;
	}
	
	public final RosterEntryItem getItem(RosterEntry item){
		return (RosterEntryItem)itemsByKey.get(item);
	}
	
	public static ContactList open(String id, CollapsibleGroupList display, boolean create){
		return (ContactList)ContactInfo.find(id, display, create);
	}

	public Container createCommands(){
		MenuScreen screen = AppModel.getInstance();
		// Redraw stays suppressed while commands are added, then the earlier setting is restored
		// and one relayout follows.
		boolean oldSuppressed = screen.isSuppressRedraw();
		screen.setSuppressRedraw(true);
		Container cmds = super.createCommands();
		// The group-chat list offers only delete; other groups offer add, plus edit unless they
		// are the not-in-roster or transports group.
		if(!groupId.equals(GroupChat.listId)){
			cmds.add(addCommand);
			if((!groupId.equals(ContactInfo.notInRosterId)) && (!groupId.equals(ContactInfo.transportsId)))
				cmds.add(editCommand);
		}else
			cmds.add(deleteCommand);
		screen.setSuppressRedraw(oldSuppressed);
		relayout();
		return cmds;
	}
	
	/*
	 Creates the list item for a roster entry.
	*/
	protected static RosterEntryItem createItem(RosterEntry item){
		Object data = null;
		// The contactStatus value is an Object array whose first element is the importance string;
		// its presence selects the RosterEntryWithStatus variant.
		if((data = AppModel.getInstance().getAccount().contactStatus.get(item.jid)) != null){
			String importance = (String)(((Object[])data)[0]);
			RosterEntryItem realItem = new RosterEntryWithStatus(item, importance);
			return realItem;
		}
		return new RosterEntryItem(item);
	}
}
