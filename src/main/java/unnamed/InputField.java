package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The key field of the key configuration: a comment, and below it a drawn pair of soft keys with
 * the label, the key to press marked (type 2 the left one, type 1 the right one).
 */
public class InputField extends Component {
  private String label;
  private int type;
  private int fieldWidth;
  private TextItem comment;
  private int top = 0;

  private InputField(String label, int type, int fieldWidth, TextItem comment) {
    this.label = label;
    this.type = type;
    this.fieldWidth = fieldWidth;
    setComment(comment);
  }

  /** limit: unused (-1). */
  public static InputField create(String label, int type, int limit, int width, TextItem comment) {
    return new InputField(label, type, width, comment);
  }

  /** The height the comment and the keys take with the font. */
  public int measure(Font font) {
    Graphics g = DisplayManager.getInstance().getScreen().getGraphics();
    return comment.getPreferredHeight(g) + 3 * Metrics.lineHeight(font);
  }

  public void setType(int type) {
    this.type = type;
    dirty = true;
  }

  public void setComment(TextItem comment) {
    this.comment = comment;
    comment.setWrapWidth(true, DisplayManager.getInstance().getWidth() - 10);
    dirty = true;
  }

  /** Where the comment starts, from the top of the field. */
  public void setTop(int top) {
    this.top = top;
    dirty = true;
  }

  public void setParent(MenuScreen parent) {
    super.setParent(parent);
    comment.setParent(parent);
  }

  protected void paint(Graphics g, int width, int height) {
    g.setColor(Theme.softColor);
    g.fillRect(0, 0, width, height);
    int y = Math.max(0, Math.min(top, height - measure(Theme.plainFont)));
    int commentHeight = comment.getPreferredHeight(g);
    g.translate(0, y);
    comment.paint(g, width, commentHeight);
    g.translate(0, commentHeight + 4);
    int keyHeight = 2 * Metrics.lineHeight(Theme.plainFont);
    int left = (width - fieldWidth) / 2;
    int keyWidth = fieldWidth / 4;
    g.setColor(Theme.accentColor);
    g.setFont(Theme.plainFont);
    g.drawString(label, width / 2, keyHeight / 4, Graphics.HCENTER | Graphics.TOP);
    g.drawRect(left, 0, keyWidth, keyHeight - 1);
    g.drawRect(left + fieldWidth - keyWidth - 1, 0, keyWidth, keyHeight - 1);
    g.fillRect(type == 2 ? left : left + fieldWidth - keyWidth - 1, 0, keyWidth, keyHeight);
    g.translate(0, -y - commentHeight - 4);
    dirty = false;
  }

  public int getPreferredHeight(Graphics g) {
    if (height <= 0) {
      height = measure(Theme.plainFont);
    }
    return height;
  }

}
