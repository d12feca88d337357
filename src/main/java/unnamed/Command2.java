package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** A button: a framed, centred label that takes focus; FIRE reports it to its screen as fired. */
public class Command2 extends TextItem {
  protected int priority = 0;

  public Command2(String label) {
    super(label);
    focusable = true;
    alignment = Graphics.HCENTER;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public boolean handleKey(int keyCode) {
    if (DisplayManager.getInstance().getGameAction(keyCode) == Canvas.FIRE && parent != null) {
      parent.onItemFired(this);
      return true;
    }
    return false;
  }

  protected void paint(Graphics g, int width, int height) {
    super.paint(g, width, height);
    drawBorder(g, 0, 0, width, height);
  }
}
