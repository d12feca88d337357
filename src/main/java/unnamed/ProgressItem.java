package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

/**
 * A label over a progress bar. With no maximum (-1) a block runs along the bar while started;
 * otherwise the bar shows the value against the maximum.
 */
public class ProgressItem extends TextItem {
  private int maximum;
  private int value = 0;
  private int step;
  private TimerTask ticker;

  /** step: how far the running block moves each tick, in percent of the bar. */
  public ProgressItem(String text, boolean focusable, int maximum, int step) {
    super(text);
    this.focusable = focusable;
    this.maximum = maximum;
    this.step = step;
    alignment = Graphics.HCENTER;
  }

  public synchronized void start() {
    if (ticker != null) {
      return;
    }
    ticker = new TimerTask() {
      public void run() {
        value = (value + step) % 100;
        dirty = true;
        relayout();
      }
    };
    DisplayManager.getTimer().schedule(ticker, 100, 100);
  }

  public synchronized void stop() {
    if (ticker != null) {
      ticker.cancel();
      ticker = null;
    }
  }

  public void setValue(int value) {
    this.value = value;
    dirty = true;
  }

  public int getPreferredHeight(Graphics g) {
    return height = super.getPreferredHeight(g) + 8;
  }

  protected void paint(Graphics g, int width, int height) {
    super.paint(g, width, height - 8);
    g.setColor(Theme.softColor);
    g.fillRect(0, height - 8, width, 8);
    g.setColor(Theme.dividerColor);
    g.drawRect(2, height - 7, width - 5, 5);
    int barWidth = width - 6;
    if (maximum > 0) {
      g.fillRect(3, height - 6, barWidth * value / maximum, 4);
    } else if (ticker != null) {
      g.fillRect(3 + barWidth * value / 100 * 4 / 5, height - 6, barWidth / 5, 4);
    }
    dirty = false;
  }
}
