package unnamed;

import javax.microedition.lcdui.Font;

/** The text that an OptionList breaks into lines, and how wide a piece of it is. */
public interface PageSource {
  String getFilter();

  int measureFilter(String text, Font font, int start, int end);
}
