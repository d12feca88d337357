package unnamed;

import javax.microedition.lcdui.Font;

/** Text measures. */
public final class Metrics {
  /** One line of text with its 2 pixel gap. */
  public static int lineHeight(Font font) {
    return font.getHeight() + 2;
  }
}
