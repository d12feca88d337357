/*
 * A Menu that shows only as many options from its OptionList pager as fit on screen, on behalf of
 * a TextInputItem owner. Whenever the pager reports it is not loaded, paintItems builds one
 * TextItem per visible slot. UP and DOWN then shift the window firstIndex..lastIndex by one
 * option, reusing the item that scrolls out. setFilter and a changed preferred height reset the
 * pager, which forces a rebuild. The scrollbarVisible flag is set by paintScrollbar during
 * painting and tells handleKey whether to consume keys at either end.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PagedList extends Menu implements PageSource
{
	/**
	 * Read back through getFilter and measured by measureFilter.
	 */
	String filter = "";
	OptionList pager = new OptionList(this);
	/**
	 * Pager indexes of the first and last options currently held in the item list.
	 */
	private int firstIndex = 0;
	private int lastIndex = 0;
	private Component focusItem = null;
	private TextInputItem owner;

	public PagedList(TextInputItem owner)
	{
		setSelectable(true);
		this.owner = owner;
	}

	public final void setFilter(String filter)
	{
		this.filter = filter;
		this.pager.reset();
		getItems().removeAllElements();
	}

	public final void setPreferredHeight(int preferredHeight)
	{
		// Only a real change resets the pager, so repeated layout passes with the same height keep
		// the built items.
		if(this.preferredHeight != preferredHeight) this.pager.reset();
		super.setPreferredHeight(preferredHeight);
	}

	/**
	 * An explicit height other than -1 wins. Otherwise the height is computed once and cached: the
	 * clip bottom, less 7, less the owner's label height when the label has text. For a clip at y
	 * 20 with height 200 and a 15-high label, that gives 220 - 7 - 15 = 198.
	 */
	public final int getPreferredHeight(Graphics uiGraphics)
	{
		if(this.preferredHeight != -1) return this.preferredHeight;
		if(this.cachedHeight > 0) return this.cachedHeight;

		int height = uiGraphics.getClipY() + uiGraphics.getClipHeight();
		this.cachedHeight = height;

		this.cachedHeight -= 7;
		if(this.owner.getLabel().text.length() > 0)
			this.cachedHeight -= this.owner.getLabel().getPreferredHeight(uiGraphics);

		return this.cachedHeight;
	}

	protected final void paintItems(Graphics uiGraphics, int contentWidth, int contentHeight)
	{
		int width = contentWidth - 1;
		if(this.owner.isExpanded()) width -= Theme.paddingSize;

		// Rebuilds the visible items, adding them until their summed height reaches the content
		// height minus one item height, or until every option is used. With 20-high items and 100
		// of content, the loop stops after the fourth item, giving lastIndex 3.
		if(!this.pager.loaded)
		{
			clear();

			this.pager.layout(uiGraphics.getFont(), width - 2);
			int totalSize = 0;
			int i = 0;

			while(true)
			{
				TextItem child = new TextItem("");
				child.setBackgroundColor(Theme.whiteColor);
				child.setPadding(0);
				child.backgroundColor = Theme.whiteColor;
				child.setSelectable(true);
				child.setFocused(this.focused);
				child.setText(this.pager.getOption(i));

				addItem(child);
				totalSize += child.getPreferredHeight(uiGraphics);

				i++;
				if(totalSize >= contentHeight - child.getPreferredHeight(uiGraphics) || i >= this.pager.getCount())
				{
					this.firstIndex = 0;
					this.lastIndex = getItems().size() - 1;
					break;
				}
			}
		}

		int componentsHeight = 0;
		Enumeration list = getItems().elements();
		while(list.hasMoreElements())
			componentsHeight += ((Component) list.nextElement()).getPreferredHeight(uiGraphics);
		// Cleared before painting so that paintScrollbar, which sets it, records whether this
		// paint drew a scrollbar.
		this.scrollbarVisible = false;

		super.paintItems(uiGraphics, contentWidth, contentHeight);
		// After each paint, every generated item is removed from the parent screen's history.
		list = getItems().elements();
		while(list.hasMoreElements())
			this.parent.removeFromHistory((Component) list.nextElement());

		uiGraphics.setColor(this.backgroundColor);
		if(this.scrollbarVisible) contentWidth -= Theme.paddingSize;
		// Fills the space below the items with the background, narrowed by the scrollbar width
		// when one was drawn.
		uiGraphics.fillRect(0, componentsHeight, contentWidth, contentHeight - componentsHeight);
	}

	protected final int measureItems(Graphics uiGraphics)
	{
		if(getItems().size() == 0) return 0;
		// When expanded, the height covers every option at the first item's height; when
		// collapsed, just one item.
		if(this.owner.isExpanded()) return ((TextItem) getItems().elementAt(0)).getPreferredHeight(uiGraphics)
				* this.pager.getCount();

		return ((TextItem) getItems().elementAt(0)).getPreferredHeight(uiGraphics);
	}

	public final boolean handleKey(int keyCode)
	{
		int action = DisplayManager.getInstance().getGameAction(keyCode);
		if(action != Canvas.DOWN && action != Canvas.UP) return super.handleKey(keyCode);
		// Only UP and DOWN are handled here, and only once the pager is loaded. Other keys go to
		// Menu.
		if(this.pager.loaded) switch(action)
		{
		case Canvas.UP:
			// Scrolling up moves the last item to the top and gives it the option before the old
			// first one; DOWN mirrors this. With 10 options and 0..3 shown, DOWN yields window
			// 1..4, and the former first item now shows option 4.
			if(this.firstIndex > 0)
			{
				this.firstIndex--;
				this.lastIndex--;

				TextItem item = (TextItem) getItems().elementAt(getItems().size() - 1);
				getItems().removeElementAt(getItems().size() - 1);

				item.setText(this.pager.getOption(this.firstIndex));
				getItems().insertElementAt(item, 0);

				setDirty(true);
				relayout();

				return true;
			}

			// At the top with no scrollbar, the key is not consumed, so focus can move out of the
			// list. Otherwise it is swallowed.
			if(this.firstIndex == 0 && !this.scrollbarVisible) return false;
			return true;

		case Canvas.DOWN:
			if(this.lastIndex < this.pager.getCount() - 1)
			{
				this.firstIndex++;
				this.lastIndex++;

				TextItem item = (TextItem) getItems().elementAt(0);
				getItems().removeElementAt(0);

				item.setText(this.pager.getOption(this.lastIndex));
				getItems().addElement(item);

				setDirty(true);
				relayout();

				return true;
			}
			if(this.lastIndex == this.pager.getCount() - 1 && !this.scrollbarVisible) return false;

			return true;
		}

		return false;
	}

	protected final void paintScrollbar(Graphics uiGraphics, int x, int y, int height)
	{
		this.scrollbarVisible = true;
		Menu.drawScrollbar(uiGraphics, x, y, height, this.firstIndex, this.lastIndex, this.pager.getCount());
	}

	public final Component getActiveLeaf()
	{
		// A focus item set through setFocusItem takes precedence over the list itself.
		if(this.focusItem != null) return this.focusItem;
		return this;
	}

	public final void setFocusItem(Component focusItem)
	{
		this.focusItem = focusItem;
	}

	public final String getFilter()
	{
		return this.filter;
	}

	public final void setFocused(boolean focused)
	{
		this.focused = focused;
		this.dirty = true;
		Enumeration list = getItems().elements();
		while(list.hasMoreElements())
			((Component) list.nextElement()).setFocused(focused);
	}

	public final void setParent(MenuScreen owner)
	{
		this.parent = owner;
		Enumeration list = getItems().elements();
		while(list.hasMoreElements())
			((Component) list.nextElement()).setParent(owner);
	}

	/**
	 * Measures the filter, not the text argument, between start and end.
	 */
	public final int measureFilter(String text, Font font, int start, int end)
	{
		return font.substringWidth(this.filter, start, end);
	}
}
