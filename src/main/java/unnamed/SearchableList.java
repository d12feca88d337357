/*
 * A full-screen picker for a ChoiceGroup that narrows its options by a typed prefix. Digit keys
 * work as multi-tap letters through KeypadLetters, and in alpha mode letters and digits are
 * appended directly. The first typed character snapshots all items into filteredItems. refreshList
 * then shows those whose text starts with the prefix, ignoring case, and an empty prefix restores
 * the full list and drops the snapshot. Select writes the chosen index back to the controller.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;

public class SearchableList extends MenuScreen
{
	private final ChoiceGroup controller;
	private String typedPrefix;
	/**
	 * Snapshot of the full item list while a filter is active, and null otherwise.
	 */
	private TextItem[] filteredItems;
	/**
	 * Time and digit of the last multi-tap press, and the letter position reached on that key.
	 */
	private long lastKeyTime;
	private int lastKey;
	private int cycleIndex;
	Menu list;
	private TextItem selectCommand;
	private TextItem backCommand;

	public SearchableList(ChoiceGroup owner, String title)
	{
		this.controller = owner;
		this.lastKeyTime = 0;
		this.lastKey = -1;
		this.cycleIndex = 0;
		this.typedPrefix = "";

		this.list = new Menu(true, true);
		this.selectCommand = new TextItem(ChoiceGroup.SELECT_TEXT);
		this.backCommand = new TextItem(ChoiceGroup.CANCEL_TEXT);

		setTitle(title);
		appendItem(this.list);
		this.list.setPreferredHeight(-1);
		selectItem(this.list);

		Container overlay = new Container("");
		setOverlay(overlay);
		overlay.add(this.selectCommand);
		overlay.add(this.backCommand);
	}

	public final void onItemAction(Container owner, Component source)
	{
		if(source == this.selectCommand); // pass through

		else if(source == this.backCommand)
		{
			// Back abandons the filter and restores the full list before showing this screen.
			this.typedPrefix = "";
			if(this.filteredItems != null) refreshList();
			DisplayManager.getInstance().show(this);
		}
	}

	public boolean handleKey(final int keyCode)
	{
		// Subscreens and an active overlay get keys first, so filtering applies only to the bare
		// list.
		if(this.subScreens.size() > 0 || getOverlay() != null && getOverlay().isActive())
			return super.handleKey(keyCode);

		int action = DisplayManager.getInstance().getGameAction(keyCode);
		switch(keyCode)
		{
		case '0':
		case '1':
		case '2':
		case '3':
		case '4':
		case '5':
		case '6':
		case '7':
		case '8':
		case '9':
			int number = keyCode - '0';
			long currentTimeMillis = System.currentTimeMillis();

			// A repeat of the same digit within one second replaces the last typed letter with the
			// next letter of that key, wrapping to the first after the last. Pressing 2 three
			// times quickly shows letters 0, 1 and 2 of that key in turn, leaving the prefix one
			// character longer than before.
			if(number == this.lastKey && currentTimeMillis - this.lastKeyTime <= 1000L)
			{
				// same key clicked before keyAction timeout
				cycleIndex++;
				if(cycleIndex >= KeypadLetters.letters[number].length)
					cycleIndex = 0;

				this.typedPrefix = this.typedPrefix.substring(0, this.typedPrefix.length() - 1) +
								   KeypadLetters.letters[number][cycleIndex];
			}
			else
			{
				this.lastKey = number;
				this.cycleIndex = 0;

				// The snapshot is taken only while the prefix is empty, so it always holds the
				// unfiltered list.
				if(this.typedPrefix.length() == 0)
				{
					// if new search
					this.filteredItems = new TextItem[this.list.getItems().size()];
					this.list.getItems().copyInto(this.filteredItems);
				}
				this.typedPrefix += KeypadLetters.letters[number][cycleIndex];
			}
			this.lastKeyTime = currentTimeMillis;

			refreshList();
			return true;

		default:
			// Clear, LEFT or backspace (8) drops the last character. Resetting lastKey makes the
			// next digit start a new letter instead of cycling.
			if((keyCode == DisplayManager.clearKey || action == Canvas.LEFT || keyCode == 8) && this.typedPrefix.length() > 0)
			{
				// clear last letter
				this.lastKey = -1;
				this.typedPrefix = this.typedPrefix.substring(0, this.typedPrefix.length() - 1);
				refreshList();
				return true;
			}
			if(DisplayManager.getInstance().isAlphaMode() && (keyCode >= 'A' && keyCode <= 'Z' ||
					keyCode >= 'a' && keyCode <= 'z' || keyCode >= '0' && keyCode <= '9'))
			{
				// user requests char filtering
				if(this.typedPrefix.length() == 0)
				{
					// if new search
					this.filteredItems = new TextItem[this.list.getItems().size()];
					this.list.getItems().copyInto(this.filteredItems);
				}
				this.typedPrefix += (char) keyCode;

				refreshList();
				return true;
			}
			// Select needs a focused item unless the controller allows multiple choices.
			if((keyCode == DisplayManager.selectKey || action == Canvas.FIRE) && (this.focusIndex >= 0 || this.controller.multiple))
			{
				// user pressed OK/ enter
				Component newlySelected;
				// With no active item, no index is written here.
				if((newlySelected = this.list.getActiveLeaf()) != null)
				{
					// This index counts positions in the list as currently shown, which may be
					// filtered.
					ChoiceGroup.setIndex(this.controller, this.list.getItems().indexOf(newlySelected));
				}
				if(!this.controller.multiple)
				{
					// single-selection
					DisplayManager.getInstance().show(this.controller.getParentScreen());

					this.typedPrefix = "";
					if(this.filteredItems != null)
					{
						refreshList();
						this.list.selectItem(newlySelected);
					}

					// Set again after the filter is cleared, so the index counts positions in the
					// full list. If the full list is A, B, C and the filter shows B, C, choosing C
					// first gives 1 and then 2.
					ChoiceGroup.setIndex(this.controller, this.list.getItems().indexOf(newlySelected));
					DisplayManager.getInstance().show(this);
					DisplayManager.getInstance().show(getParentScreen());
				}
				else
				{
					// multiple-selection
					if(action == Canvas.FIRE)
						super.handleKey(keyCode); // expand/ collapse

					else
					{
						if(!this.controller.multiple)
						{
							Enumeration list = getItems().elements();
							while(list.hasMoreElements())
								((TextItem) list.nextElement()).setWrapWidth(false, this.maxWidth);
						}

						// done with search, consume selection
						if(this.filteredItems != null)
						{
							this.typedPrefix = "";
							refreshList();
							selectItem(newlySelected);
						}
						DisplayManager.getInstance().show(this);
						DisplayManager.getInstance().show(this.controller.getParentScreen());
					}

					this.controller.setDirty(true);
					relayout();
				}

				return true;
			}

			// After normal navigation every item is unwrapped, and only the active one wraps to
			// the display width minus 20, so only the focused entry shows its full text.
			boolean result = super.handleKey(keyCode);
			for(int i = 0; i < this.list.getItems().size(); i++)
				((TextItem) this.list.getItems().elementAt(i)).setWrapWidth(false, this.maxWidth);
			
			Component selected;
			if((selected = this.list.getActiveLeaf()) instanceof TextItem)
				((TextItem) selected).setWrapWidth(true, DisplayManager.getInstance().getWidth()- 20);

			relayout();
			return result;
		}
	}

	/**
	 * Called after every prefix change; filteredItems must hold the snapshot. Selection and scroll
	 * are reset because the set of shown items changes. While filtering, the title shows the
	 * header text plus the prefix.
	 */
	private void refreshList()
	{
		this.list.setSelectedIndex(-1);
		this.scrollOffset = 0;
		this.firstVisible = 0;

		if(this.typedPrefix.length() > 0)
		{
			// apply filter
			setTitle(this.controller.header.text + ": " + this.typedPrefix);

			this.list.clear();
			for(int i = 0; i < this.filteredItems.length; i++)
			{
				TextItem option = this.filteredItems[i];
				if(option.text.toUpperCase().indexOf(this.typedPrefix.toUpperCase()) == 0)
					this.list.addItem(option);
			}
		}
		else
		{
			// clear filter
			setTitle(this.controller.header.text);

			this.list.clear();
			for(int i = 0; i < this.filteredItems.length; i++)
				this.list.addItem(this.filteredItems[i]);

			this.filteredItems = null;
		}

		setOpen(true);
		relayout();
	}
}
