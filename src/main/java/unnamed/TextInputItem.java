package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Text Input item. This is a collapsible menu item used for entering text.
 * In collapsed mode, one line of the text is shown. When activated, a dialog
 * shows up, which is provided by the MIDP containing a text box. The editing,
 * in this case, is done inside a <code>javax.microedition.lcdui.TextBox</code>.
 */
public class TextInputItem extends Component implements CommandListener{
	/** Flags for setting input mode, etc. */
    private int inputFlags;
    
    /** 
     * This command is shown in the MIDP dialog. After the user presses this
     * button, the text entered in the TextBox is applied to this object.
     */
    private static Command okCommand;
    
    /** 
     * This command is shown in the MIDP dialog. After the user presses this 
     * button, the dialog closes and no changes to this object are saved.
     */
    private static Command cancelCommand;
    
    /** The dialog object used to show the text editor as an overlay. */
    private static TextBox textBox;

    static {
        initCommands("CANCEL", "OK");
    }

    public static void initCommands(String cancelCommandLabel, String okCommandLabel)
    {
        cancelCommand = new Command(cancelCommandLabel, Command.CANCEL,2);
        okCommand = new Command(okCommandLabel, Command.OK,1);
    }
    
    /** Editor used when component is focused (expanded). */
    private PagedList editor;
    
    /** Holds the maximum height that this component can occupy. */
    private int maxHeight = 0;
    
    /** Determines whether the user is editing the item. */
    private boolean editing = false;
    
    /** 
     * Determines whether a key not handled by the editor closes the editing
     * mode.
     */
    private boolean returnOnBack = true;
    
    /** 
     * Determines whether the dismiss key should be intercepted by this item.
     */
    private boolean dismissEnabled = true;
    
    /** Label component for this object. */
    private TextItem label = new TextItem(""); 

    /** Maximum length the entered text can take. */
    private int maxLength;
    
    /** Determines whether the component is expanded. */
    private boolean expanded = false;

    private boolean isEditable()
    {
    	// The item counts as editable unless the MIDP UNEDITABLE bit is set in the constraints
    	// passed to the constructor.
    	if((constraints & TextField.UNEDITABLE) > 0)
    		return false;
    	else
    		return true;
    }
	
	/** Holds the MIDP flags to set the input mode. */
	private int constraints;
		
	/** 
	 * Maximum number of rows to show in the pager. If the pager has more rows 
	 * than this, it will only show the top <code>maxRows</code>.
	 */
	private int maxRows = 4;
	
	/** 
	 * Minimum number of rows to show in the pager, regardless of the number of 
	 * rows in the pager.
	 */
	private int minRows = 1;
	
    /**
     * Defines an editable text item whose text is converted to lowercase.
     * @param item Component label
     * @param text Initial text
     * @param size Maximum number of characters
     * @param constraint Text input mode
     * @param filter Unused
     */
    public TextInputItem(String item, String text, int size, int constraint, byte filter)
    {
    	// inputFlags must be set after the chained constructor returns, because that constructor
    	// ends by resetting it to 0.
    	this(item, text, size, constraint);
        inputFlags = 1;
    }
    
    public TextInputItem(String item, String text, int size, int constraint) {
		label.setText(item != null ? item : "");				//Set label text
		label.setWrapWidth(true,DisplayManager.getInstance().getWidth() - 10);
		label.font =  Font.getFont(
				Theme.plainFont.getFace(), Font.STYLE_BOLD, Theme.plainFont.getSize());
		
		editor = new PagedList(this);						//Begin building editor list
		editor.indexOfItem(this);
		editor.setFilter(text != null ? text : "");			//Set text
		editor.setColorOverride(Theme.whiteColor);
		
		maxLength = size;
		constraints = constraint;
		
		setSelectable(true);									//Set selectable
		editor.enableWrapAround();							//Editor should wrap around
		dirty = true;

		// Height of one text line, for example 14 + 2 + 7 = 23 with a 14-pixel font; a non-empty
		// label adds its height.
		int preferredH =
			Theme.plainFont.getHeight() +	//Text line
			2 + 			 												//Editor margins
			7;																		//Vertical padding

		if(item != null && item.length() > 0) {							//If label has text,
			Graphics g = DisplayManager.getInstance().getScreen().getGraphics();
			preferredH += label.getPreferredHeight(g);					//Increase height
		}

		setMaxHeight(preferredH);
		
		// Constructors that chain to this one set their own flags after this reset.
		inputFlags = 0;
	}
    /**
     * Retrieves the item's label.
     * @return Label
     */
    public final TextItem getLabel(){
		return label;
	}

	/**
	 * Filters the given text to adhere to the properties defined with the filter
     * passed in the item's constructor. If the text is longer than the size 
     * specified in the constructor, it is truncated to that size.
     * @param text Text to filter
	 */
    public final void setText(String text) {
        // Bit 1 lowercases the text before it is truncated. The text must be non-null, or this
        // throws NullPointerException.
        if ((inputFlags & 1) > 0)	{
            text = text.toLowerCase();
        }
        
        // For example, with maxLength 5, "abcdefgh" becomes "abcde".
        if ((text.length() > maxLength))							//If text is longer than size,
        	text = text.substring(0, maxLength);					//truncate it.
        
        editor.setFilter(text);
        setDirty(true);
	}
    
    /** Retrieves the string held by the item. */
    public final String getText(){
		return editor.filter;
	}

	protected final void paint(Graphics g, int width, int height) {
		this.width = width;

		int offset;													//Get drawing Y offset
		Font ttfFont, stdFont = g.getFont();			//Default font
		ttfFont = Font.getFont(
				stdFont.getFace(), Font.STYLE_PLAIN, stdFont.getSize());

		 Vector v = editor.getItems();
		 for(Enumeration e = v.elements(); e.hasMoreElements(); ) {
			 ((TextItem)e.nextElement()).font = ttfFont;
		}

		
		g.setColor(colorOverride >= 0 ? colorOverride : Theme.softColor); 
		// Centres the content vertically: height 40 and preferred 30 give (10) / 2 - 1 = 4. A
		// negative result is clamped to 0.
		if((offset = (height - getPreferredHeight(g)) / 2 - 1) < 0)					//Get ideal drawing Y origin
			offset = 0;
		
		g.fillRect(0, 0, width, offset);								//Fill background

		int labelHeight = label.getPreferredHeight(g); //Fill label area
		if(label.isDirty()) {
			g.fillRect(0, offset, width, labelHeight + 2);
				
			if(label.text.length() > 0) {									//If label has text,
				// Graphics is shared with the rest of the screen, so every translate is undone
				// after drawing.
				g.translate(2, 1 + offset);			//Set drawing offset
				label.paint(g, width, label.getPreferredHeight(g));		//Draw label
				g.translate(-2, - 1 -  offset);			//Revert drawing offset
			}
		}

		if(editor.isDirty()) {
			g.setFont(ttfFont);										//Use plain font

			int editHeight =										//Get edit area
				this.height -
				7 -												//Vertical margins
				labelHeight;										//Label

			int drawingY =										//Get editor's ideal origin
				2 +
				labelHeight +
				offset;

			int lineFrameWidth = width - 3 + 1;			//Get text entry line
			int lineFrameHeight = editHeight + 3 + drawingY;

			g.fillRect(0, 2 + labelHeight, width, height - (2 + labelHeight));
			drawBorder(g, 1, drawingY, lineFrameWidth, lineFrameHeight);	//Draw text frame

			g.setColor(0x000000);		//Black color for editors

			String textBackup, text;									//Set filter
			textBackup = text = editor.filter;

			if(!expanded) {
				if(	(constraints & TextField.PASSWORD) != 0&&
					text != null &&
					text.length() > 0)
					text = "*******";

				// Collapsed mode shows one line. Text wider than the width minus 9 is cut to the
				// longest prefix that still leaves room for "...".
				if(ttfFont.stringWidth(text) > width - 9) {			//If text is oversized,

					int offs;
					for(offs = 0; (offs < textBackup.length()) &&
						(ttfFont.substringWidth(textBackup, 0 , offs) +
						ttfFont.stringWidth("...") < (width - 9))	;offs++);
					offs--;

					text = editor.filter.substring(0, offs);
					text += "...";
				}

				// The editor paints its filter, so the display text is swapped in here and the
				// real text is put back after painting. Without the restore, getText would return
				// the shortened text.
				editor.setFilter(text);
			}

			g.translate(3, 4 + labelHeight + offset);					//Set offset and default font
			editor.paint(g, width - 6, editHeight);							//Perform edit drawing
			g.translate(-3, -4 - labelHeight - offset);					//Revert drawing offset
			parent.removeFromHistory(editor);
			parent.removeFromHistory(label);

			if(!expanded)
				editor.setFilter(textBackup);

			g.setFont(stdFont);											//Revert default font
		}
    }

	/** Calculates the preferred height of this component. */
	public final int getPreferredHeight(Graphics g) {

		// The cached height is reused until setDirty(true) forces it to be measured again.
		if(!dirty)
			return height;

		height = editor.getPreferredHeight(g) + 7;
		if(label.text.length() > 0) {									//If label has text,
			int labelHeight = label.getPreferredHeight(g);
			height += labelHeight;
		}
		
		// A maxHeight of 0 means no cap.
		if(height > maxHeight && maxHeight > 0)
			height = maxHeight;

		return height;
	}

	public final void setFocused(boolean focused) {
		super.setFocused(focused);
		editor.setFocused(focused);									//Notify editor

		//Disabling editing mode if is not in focus
		if(!focused)
			editing = false;

	}

	/** Retrieves this component's expanded state. */
	public final boolean isExpanded(){
		return expanded;
	}
	
	/**
	 * Expands this component for viewing and navigating its rows.
	 * @param dismissCommand Unused
	 */
	public final void expand(boolean dismissCommand) {
		expanded = true;
		if(!expanded)
			return;

		TextInputItem ti = this;

		int screenWidth;
		// If the item's width minus 14 is negative, the canvas width is used to lay out the pager
		// instead.
		if((screenWidth = ti.width - 14) < 0)					//Get visible screen width
			screenWidth = 
				DisplayManager.getInstance().getWidth() -
				14 - Theme.paddingSize;

		OptionList pager;
		if((pager = editor.pager).laidOut == false) {			//If pager isn't laid out,
			pager.layout(Theme.plainFont, screenWidth);			//Lay it out

			if(ti.maxRows > 0) {									//If maximum visible rows are limited,
				// Only the first maxRows rows are marked visible, and only on the pager's first
				// layout.
				for(int i = 0; i < pager.getCount() && i < ti.maxRows; i++) //Toggle 1st n rows to visible
					pager.setRowVisible(i);
			}

		}

		int visibleRows;													//Determine the number of visible rows

		// Row count clamp: 7 rows with a maximum of 4 gives 4; 0 rows with a minimum of 1 gives 1.
		// If minRows is 0, a single blank row is still reserved.
		if((visibleRows = pager.getCount()) > ti.maxRows)			//Cap to maximum number of allowed rows
			visibleRows = ti.maxRows;

		if(visibleRows < ti.minRows)							//Increase to minimum number of allowed rows
			visibleRows = ti.minRows;

		if(visibleRows == 0)										//If none showing,
			visibleRows = 1;										//display 1 blank row

		// For example, 4 rows with a 14-pixel font give 4 * 16 + 8 = 72.
		int preferredH = //Get preferred component height
			visibleRows * (Theme.plainFont.getHeight() + 2) +		//Text line
			8; 			 												//Padding and editor margins

		if(ti.label.text != null && ti.label.text.length() > 0) {	//If label has text,
			Graphics g = DisplayManager.getInstance().getScreen().getGraphics();
			preferredH += ti.label.getPreferredHeight(g);			//Increase height
		}

		ti.setMaxHeight(preferredH);
		pager.refresh();
		setDirty(true);
		relayout();

	}

	/** Handles a key press and returns whether the key was consumed. */
	public boolean handleKey(int keyCode) {
		int keyAction = DisplayManager.getInstance().getGameAction(keyCode);

		// While editing, FIRE is always consumed and collapses the item only if dismiss is
		// enabled. Other keys go to the editor. A key the editor rejects may collapse the item,
		// but it still returns false so the container can act on it.
		if(expanded && editing) {													//If editor is expanded, behavior changes.
			if(keyAction == Canvas.FIRE) {
				if(dismissEnabled)
					collapse();
				return true;
			}
			else {
				boolean taken;
				if(!(taken = editor.handleKey(keyCode))) {	//Get key action from editor
					if(returnOnBack && dismissEnabled)
						collapse();
				}
				return taken;
			}
		}

		int kc = -1;																//Entry keycode
		switch(keyCode) {													//Reduce actions to a manageable subset

			case Canvas.KEY_NUM0:case Canvas.KEY_NUM1:case Canvas.KEY_NUM2:case Canvas.KEY_NUM3:
			case Canvas.KEY_NUM4:case Canvas.KEY_NUM5:case Canvas.KEY_NUM6:case Canvas.KEY_NUM7:
			case Canvas.KEY_NUM8:case Canvas.KEY_NUM9:
				kc = keyCode;
				break;
			default:																//Handle directional keys here
				kc = -1;
		}

		// Only digit keys and FIRE open the text box. Any other key returns false so the container
		// can use it for navigation.
		if(kc == -1 && keyAction != Canvas.FIRE)									//Invalid keys are not supported, also row/column movement
			return false;

		// FIRE on an expanded, uneditable item whose editor allows it starts in-place editing
		// instead of the popup.
		if(							//If textbox is uneditable and expanded, navigate it in place
			keyAction ==  Canvas.FIRE &&
			expanded == true &&
			editing == false &&
			isEditable() == false &&
			editor.canEdit) {
			if(dismissEnabled)
				beginEditing();

			return true;
		}

		// Uneditable items consume the key without showing a popup.
		if(isEditable()) {			//If editing is allowed,
			showTextBox();											//Show popup and return
			textBox.setCommandListener(this);
			DisplayManager.show(textBox);
		}

		return true;
	}

	private void collapse()
	{
		editing = false;
		editor.setFocused(true);
		expand(true);
		setDirty(true);

		if(getContainer() != null)
		{
			Vector v = getContainer().getItems();
			// Focus is moved to the first item of the container and then back to this item.
			getContainer().selectItem((Component)v.elementAt(0));
			relayout();

			getContainer().selectItem(this);
		}

		relayout();
	}

	/** Begins editing the text.*/
	public final void beginEditing() {
		editing = true;												//Enter editing mode

		editor.setFocused(false);					//Deactivate editor selection,
		if(editor.pager.laidOut) {	//If pager is laid out,
			int rows;

			rows = editor.pager.getCount();
			Graphics g = parent.graphics();
			// For example, 3 rows with a 14-pixel font give 48 + 7 + 5 plus the label height.
			int preferredHeight =											//Get preferred height
				rows * (Theme.plainFont.getHeight() + 2) +	//Text line
				7 + 										//Padding + editor margins
				5 +								//Selection bar
				label.getPreferredHeight(g);							//Label

			int maxHeightAllowed = 0;

			// A parent that is not a Container is treated as an Item, and its height bounds this
			// item.
			if(!(getContainer() instanceof Container)) 					//Limit to the parent component's height
			{
				maxHeightAllowed =
					getContainer().getPreferredHeight(g) -
					7 -	label.getPreferredHeight(g);	//Exclude padding and label
		}
			else if(getContainer() instanceof Container)				//Limit to the free display height
		{
				maxHeightAllowed =										//Get max available size
					DisplayManager.getInstance().getScreenHeight() -
					parent.layout.getPreferredHeight(g) -
					parent.softKeyBar.getPreferredHeight(g);

				// Keeps 35 pixels free for the menu item screen and padding.
				maxHeightAllowed -= 35; //Menu item screen and padding
			}

			if(preferredHeight > maxHeightAllowed)
				preferredHeight = maxHeightAllowed;				//Re-set max height to the limit
			setMaxHeight(preferredHeight);
		}

		setDirty(true);
		relayout();
	}
  
    public final void showTextBox() {
		// An empty label gives "_" as the title of the text box.
		String title = label.text.length() == 0								//If label is empty, use
			? "_"							//a placeholder title,
			: label.text;												//else use label text

		// The MIDP TextBox throws IllegalArgumentException if maxLength is not positive or the
		// current text breaks the constraints or the length limit. textBox is static, so only the
		// most recently opened box is read when a command arrives.
		textBox = new TextBox(title, editor.filter, maxLength, constraints);//Popup bg,
		textBox.addCommand(cancelCommand);									//cancel button,
		textBox.addCommand(okCommand);										//and ok button
		textBox.setCommandListener(this);
		DisplayManager.show(textBox);																//Draw popup and return
	}

            public void commandAction(Command c, Displayable d)
            {
            	try
            	{
                // begin and end must stay paired, so end runs in finally even when an exception is
                // thrown.
                DisplayManager.beginBatch();
                if (c == okCommand) 
                {
                    // setText lowercases and truncates the text again before it is stored.
                    setText(textBox.getString());

                    // Expanding again recomputes the height for the new number of rows.
                    if(expanded)
                    	expand(true);
                    
                    parent.onItemFired(this);
                    DisplayManager.show((Displayable) null);
                } 
                    
                else if (c == cancelCommand) 
                {
                	DisplayManager.show((Displayable) null);
                }

                	// Every command, including cancel, marks the item dirty and lays it out again.
                	dirty = true;
                	relayout();
            	}
                catch(Exception ex)
                {

                }
                finally
                {
                	DisplayManager.endBatch();
                }
            }
    
    public final void setMaxHeight(int preferredHeight) {
		maxHeight = preferredHeight; 						//Set max height
		// The editor gets the height minus 7 pixels of margin, for example 72 gives 65.
		editor.setPreferredHeight(preferredHeight - 7);
	}

			public final void setParent(MenuScreen parent) {
				super.parent = parent;								//Set parent menu screen
				editor.setParent(parent);
				label.setParent(parent);
			}

			public final void setStyle(ScreenListener style) {
				super.setStyle(style);

				editor.setStyle(style);
				label.setStyle(style);
			}

			public final void setDirty(boolean dirty) {
				super.dirty = dirty;
				editor.setDirty(dirty);
				label.setDirty(dirty);
			}

			/**
			 * The item needs painting if it, its editor or its label is dirty.
			 */
			public final boolean isDirty() {
				if(	this.dirty == false &&
					editor.isDirty() == false &&
					label.isDirty()  == false)
					return false;

				return true;
			}

			public final void disableBack() {
				returnOnBack = false;
			}

			public final void disableDismiss() {
				dismissEnabled = false;
			}
    
    public final void setMultiline() {
		// Takes effect at the next expand, where rows are raised to at least minRows.
		minRows = 4;
	}

}
