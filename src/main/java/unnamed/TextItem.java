/*
 * Draws a label made of an optional icon and text, either on one line or wrapped to a width. The
 * lines are cached in lines, and ensureLines rebuilds them only when the width or the text object
 * changes. Setters that affect layout reset linesWidth to force a rebuild. paint records its width
 * so that getPreferredHeight later measures with the same width. Before the first paint, the
 * display width is used. Wrapping runs through OptionList with this item as its PageSource.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A label: an optional icon and a text on one line, or wrapped to a width over several lines.
 */
public class TextItem extends Component implements PageSource {
  public String text = "";
  public Image icon;
  public Font font = Theme.plainFont;
  public int alignment = Graphics.LEFT;
  protected boolean wrapping = false;
  protected int wrapWidth = -1;
  protected int maxLines = 0;
  protected int spacing = 2;
  protected boolean interactive = false;
  protected int focusColor = -1;
  protected int textColor = -1;
  protected Vector lines = new Vector();
  /**
   * The width the cached lines were made for. -1 means there is no valid cache.
   */
  private int linesWidth = -1;
  /** The text that the lines were made of: a subclass may set text directly. */
  private String linesText;
  /**
   * The width of the last paint, or -1 before it.
   */
  private int paintWidth = -1;

  public TextItem(String text) {
    this(null, text);
  }

  public TextItem(Image icon) {
    this(icon, "");
  }

  public TextItem(Image icon, String text) {
    this.icon = icon;
    setText(text);
  }

  public void setText(String text) {
    this.text = text != null ? text : "";
    linesWidth = -1;
    dirty = true;
  }

  public void setIcon(Image icon) {
    this.icon = icon;
    dirty = true;
  }

  public void setFont(Font font) {
    this.font = font;
    linesWidth = -1;
    dirty = true;
  }

  public Font getFont() {
    return font;
  }

  /** Wraps the text to the width (at most), or keeps it on one line. */
  public void setWrapWidth(boolean wrap, int width) {
    wrapping = wrap;
    wrapWidth = width;
    linesWidth = -1;
    dirty = true;
  }

  /** At most this many lines are shown; 0 shows all. */
  public void setMaxLines(int maxLines) {
    this.maxLines = maxLines;
    linesWidth = -1;
  }

  public void setTextColor(int color) {
    textColor = color;
    dirty = true;
  }

  /** The background of the item while it has focus. */
  public void setFocusColor(int focusColor) {
    this.focusColor = focusColor;
  }

  public String getFilter() {
    return text;
  }

  public int measureFilter(String text, Font font, int start, int end) {
    return font.substringWidth(text, start, end);
  }

  /**
   * The wrapped lines are copied out of the formatter into a fresh Vector.
   */
  protected void layoutLines(Font font, int width) {
    OptionList formatter = new OptionList(this);
    formatter.layout(font, width);
    lines = new Vector();
    for (int i = 0; i < formatter.getCount(); i++) {
      lines.addElement(formatter.getOption(i));
    }
  }

  private int iconWidth() {
    return icon != null ? icon.getWidth() + spacing : 0;
  }

  private void ensureLines(int width) {
    // wrapWidth caps the width. With wrapWidth 100, a width of 240 or 0 both become 100. With
    // wrapWidth 300 and width 240, 240 stays.
    if (wrapWidth > 0 && (width <= 0 || wrapWidth < width)) {
      width = wrapWidth;
    }
    if (width <= 0) {
      width = DisplayManager.getInstance().getWidth();
    }
    // Text is compared by reference. Any new String, including one a subclass assigns to text
    // directly, causes a rebuild.
    if (width == linesWidth && text == linesText) {
      return;
    }
    linesWidth = width;
    linesText = text;
    if (wrapping) {
      // Room is the width less the icon, its spacing and padding on both sides, at least 1. For
      // width 176, a 16-pixel icon, spacing 2 and padding 2, that is 154.
      layoutLines(font, Math.max(1, width - iconWidth() - 2 * padding));
      // Extra lines are dropped from the end.
      while (maxLines > 0 && lines.size() > maxLines) {
        lines.removeElementAt(lines.size() - 1);
      }
    } else {
      lines = new Vector();
      lines.addElement(text);
    }
  }

  /** A fixed label (a title, a soft key) is one line of its font with no padding. */
  public int getPreferredHeight(Graphics g) {
    if (fixed) {
      return height = font.getHeight();
    }
    ensureLines(paintWidth);
    // The height is the taller of the lines and the icon, plus padding above and below. For 3
    // lines of 14 pixels with padding 2, that is 46.
    int h = lines.size() * Metrics.lineHeight(font);
    if (icon != null && icon.getHeight() > h) {
      h = icon.getHeight();
    }
    return height = h + 2 * padding;
  }

  protected void paint(Graphics g, int width, int height) {
    paintWidth = width;
    ensureLines(width);
    // The override color wins, then the item's background, then the theme's soft color. Focus
    // replaces all three.
    int bg = colorOverride >= 0 ? colorOverride
        : backgroundColor >= 0 ? backgroundColor : Theme.softColor;
    if (focused && focusable) {
      bg = focusColor >= 0 ? focusColor : Theme.whiteColor;
    }
    g.setColor(bg);
    g.fillRect(0, 0, width, height);
    int x = padding + marginWidth;
    // An icon with no text and centered alignment sits in the middle of the item.
    if (icon != null && text.length() == 0 && alignment == Graphics.HCENTER) {
      g.drawImage(icon, width / 2, (height - icon.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
    } else if (icon != null) {
      g.drawImage(icon, x, (height - icon.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
      x += iconWidth();
    }
    g.setColor(textColor >= 0 ? textColor : Theme.textColor);
    g.setFont(font);
    int lineHeight = Metrics.lineHeight(font);
    // This centers the block of lines vertically. Height 46 with 3 lines of 14 pixels gives y = 3.
    int y = (height - lines.size() * lineHeight) / 2 + 1;
    for (int i = 0; i < lines.size(); i++) {
      String line = (String) lines.elementAt(i);
      if (alignment == Graphics.HCENTER) {
        // Centered lines use the middle of the space right of the icon, (x + width) / 2.
        g.drawString(line, (x + width) / 2, y, Graphics.HCENTER | Graphics.TOP);
      } else if (alignment == Graphics.RIGHT) {
        g.drawString(line, width - padding, y, Graphics.RIGHT | Graphics.TOP);
      } else {
        g.drawString(line, x, y, Graphics.LEFT | Graphics.TOP);
      }
      y += lineHeight;
    }
    if (focused && focusable) {
      g.setColor(Theme.focusColor);
      g.drawRect(0, 0, width - 1, height - 1);
    }
    dirty = false;
  }
}
