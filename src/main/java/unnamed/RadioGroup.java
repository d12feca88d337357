package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RadioGroup extends ScrollContainer
{
  /**
   * Starts at 0 to match the constructor, which draws the first option as checked.
   */
  private int checkedIndex = 0;
  public RadioGroup(final String[] options)
  {
    super(options.length, 0);

    int len = options.length;
    for(int idx = 0; idx < len; idx++) // the first option starts checked
    {
      final Image icon = (idx == 0)?DisplayManager.loadImage("/icons/radio_checked.png"): DisplayManager.loadImage("/icons/radio_unchecked.png");
      final TextItem text = new TextItem(icon, options[idx]);
      text.setSelectable(true);
      // Each option gets an equal share of 100. Example: 3 options get 33 each.
      this.addItem(text, idx, 100 / len, 1);
    }

    this.focusable = true;
  }

  protected final void paintItems(final Graphics g, final int width, final int height) // Paints the current radio option state
  {
    this.getPreferredHeight(g); // updates the cached height
    super.paintItems(g, width, height); // Draws the radio items
  }

  public final int getPreferredHeight(final Graphics g)
  {
    return this.cachedHeight = this.items[0].getPreferredHeight(g) * this.items.length; // all rows share the first row's height
  }

  public final boolean isFocusable()
  {
        return super.isFocusable() && this.focusable;
  }

  /**
   * FIRE checks the option under the cursor. When neither this group nor the parent uses the key,
   * the cursor is unfocused and moved back to the checked option.
   */
  public final boolean handleKey(final int keyCode)
  {
    final int action = DisplayManager.getInstance().getGameAction(keyCode);
    boolean state = false;
    if(action == Canvas.FIRE && this.cursorIndex >= 0) // check the option under the cursor
    {
      if(this.checkedIndex >= 0) // uncheck the previous option
      {
        final TextItem s = (TextItem)this.items[this.checkedIndex];
        s.icon = DisplayManager.loadImage("/icons/radio_unchecked.png");
        s.setDirty(true);
      }

      this.checkedIndex = this.cursorIndex;
      final TextItem text = (TextItem)this.items[this.checkedIndex];
      text.icon = DisplayManager.loadImage("/icons/radio_checked.png");
      text.setFocused(true);
      this.setDirty(true);
      this.relayout();
      state = true;
    }

    state |= super.handleKey(keyCode); // the parent always sees the key as well
    if(!state)
    {
      if(this.cursorIndex >= 0) // unfocus the option under the cursor
      {
        final Component it = this.items[this.cursorIndex];
        it.setFocused(false);
        it.setDirty(true);
        this.setDirty(true);
        this.relayout();
      }

      this.cursorIndex = this.checkedIndex; // cursor goes back to the checked option
    }

    return state;
  }

  public final void setChecked(final int idx)
  {
     // An out-of-range index is ignored.
     if(idx < 0 || idx >= items.length) return;
     if(cursorIndex != -1) // unfocus the option under the cursor
     {
          items[cursorIndex].setFocused(false);
          items[cursorIndex].setDirty(true);
     }

     if(checkedIndex >= 0) // uncheck the previous option
     {
        ((TextItem)items[checkedIndex]).icon = DisplayManager.loadImage("/icons/radio_unchecked.png");
        items[checkedIndex].setFocused(false);
     }
     
     items[idx].setFocused(true);
     ((TextItem)items[idx]).icon = DisplayManager.loadImage("/icons/radio_checked.png");
     cursorIndex = idx;
     checkedIndex = cursorIndex;
     // The checked option ends unfocused, while cursorIndex still points at it.
     items[idx].setFocused(false);
     this.setDirty(true);
     this.relayout();
  }
}
