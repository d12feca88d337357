package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Breaks the text of its source into lines that fit a width, at spaces where it can and at line
 * breaks always; the lines are the options that a pager shows.
 */
public final class OptionList {
  private final PageSource source;
  private Vector lines = new Vector();
  /** Lines were made by layout. */
  boolean laidOut = false;
  /** The pager's rows hold the current lines; refresh and reset make it build them again. */
  boolean loaded = false;
  private int visibleRows = 0;

  public OptionList(PageSource source) {
    this.source = source;
  }

  public void reset() {
    lines.removeAllElements();
    laidOut = false;
    loaded = false;
    visibleRows = 0;
  }

  public void layout(Font font, int width) {
    lines.removeAllElements();
    String text = source.getFilter();
    if (text == null) {
      text = "";
    }
    int start = 0;
    int length = text.length();
    while (start <= length) {
      int end = start;
      int lastSpace = -1;
      while (end < length && text.charAt(end) != '\n'
          && source.measureFilter(text, font, start, end - start + 1) <= width) {
        if (text.charAt(end) == ' ') {
          lastSpace = end;
        }
        end++;
      }
      if (end < length && text.charAt(end) != '\n') {
        // the line is full: break after its last space, or inside a long word
        if (lastSpace >= start) {
          end = lastSpace + 1;
        } else if (end == start) {
          end++;
        }
        lines.addElement(text.substring(start, end));
        start = end;
      } else {
        lines.addElement(text.substring(start, end));
        start = end + 1;
      }
    }
    laidOut = true;
    loaded = true;
  }

  /** The line at the index, or "" past the end. */
  public String getOption(int index) {
    return index >= 0 && index < lines.size() ? (String) lines.elementAt(index) : "";
  }

  public int getCount() {
    return lines.size();
  }

  public void setRowVisible(int row) {
    if (row >= visibleRows) {
      visibleRows = row + 1;
    }
  }

  /** The rows are built again from the lines at the next paint. */
  public void refresh() {
    loaded = false;
  }
}
