package unnamed;

import javax.microedition.lcdui.Graphics;

/** A bar of a fixed height: a separator line, or a progress bar filled to its value in percent. */
public class ProgressBar extends Component {
  private int fillColor = Theme.dividerColor;
  private int value = 0;

  public ProgressBar(int height) {
    this.height = height;
  }

  public ProgressBar(int height, int fillColor) {
    this(height);
    this.fillColor = fillColor;
  }

  public void setFillColor(int color) {
    fillColor = color;
    dirty = true;
  }

  /** Percent, 0 to 100. */
  public void setValue(int value) {
    this.value = value;
    dirty = true;
  }

  protected void paint(Graphics g, int width, int height) {
    g.setColor(fillColor);
    g.fillRect(0, 0, width, height);
    if (value > 0) {
      g.setColor(Theme.accentColor);
      g.fillRect(0, 0, width * value / 100, height);
    }
    dirty = false;
  }
}
