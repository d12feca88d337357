package unnamed;

import javax.microedition.lcdui.Canvas;

/** A label with a check box that FIRE turns on and off. */
public class CheckItem extends TextItem {
  private boolean checked;

  /** A state other than 0 starts checked. */
  public CheckItem(String label, byte state) {
    super(label);
    setChecked(state != 0);
    focusable = true;
  }

  public boolean isChecked() {
    return checked;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
    setIcon(DisplayManager.loadImage(checked ? "/icons/checked.png" : "/icons/unchecked.png"));
  }

  public boolean handleKey(int keyCode) {
    if (DisplayManager.getInstance().getGameAction(keyCode) == Canvas.FIRE) {
      setChecked(!checked);
      return true;
    }
    return false;
  }
}
