package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScrollContainer extends ScrollableBase {
	public ScrollContainer(int size, int height){
		super(size);
		scrollMode = 1;
		scrollStep = 6;
		viewHeight = height; // -1 takes the height from the clip on first paint
	}
	
	public final void addItem(Component item, int pos, int width, int renderFlags){
		// pos must lie within items, and any item already in that slot is replaced.
		items[pos] = item; // grab the item
		item.setWidth(width); // set width for the item
		item.setLayoutFlags(renderFlags); // set layout flags for the item
		// The new item takes on the container's current selection state.
		item.setSelected(selected); // set the container's selection for this item
		item.setContainer(this); // parent is this container
	}
	
	protected final int getItemHeight(int pos){
		return items[pos].getHeight();
		}
	
	protected final int measureRow(Graphics graph, int bottomY){
		// Every row is measured as the full view height, whatever bottomY is.
		return getViewHeight(graph);
	}
		
	protected final void paintItem(int pos, Graphics graph, int width, int bottomY, int height){
		items[pos].paint(graph, width, height);
	}
	
	protected final void paintItemFromBottom(int pos, Graphics graph, int bottomY, int width, int height){
		graph.translate(0, bottomY - height);
		paintItem(pos, graph, width, bottomY, height);
		graph.translate(0, height - bottomY);
	}
	
	protected final void translateView(Graphics graph, int offset){
		graph.translate(0, offset);
	}

	public int getViewHeight(Graphics graph){
		// Resolved once to the clip's bottom edge, cached afterwards: clip y 20 and height 200
		// give 220.
		if(viewHeight == -1)
			viewHeight = graph.getClipHeight() + graph.getClipY();
		return viewHeight;
	}
	
	/**
	 * Passing -1 makes the next paint read the height from the clip again.
	 */
	public final void setViewHeight(int height){
		viewHeight = height;
	}
}
