/*
 * A text item that keeps only as many wrapped lines as fit within its owning chat window's
 * maxTextHeight, switches to the window's overflow font when lines are cut, and then paints a
 * localized label over its lower-left corner.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class ClippedText extends TextItem
{

    private final ChatWindow owner;

    private boolean overflowed;

    public ClippedText(ChatWindow owningForm, String text)
    {
        super(text);
        this.owner = owningForm;
        this.overflowed = false;
    }

    protected final void layoutLines(Font font, int width)
    {
        lines = new Vector();
        // Reset on every layout so a later layout where all lines fit clears the label.
        this.overflowed = false;

        final OptionList formatter;
        final int offset[] = {0, 0};
        (formatter = new OptionList(this)).layout(font, width);

        final int lineHeight = font.getHeight();
        int totalHeight = 2 * offset[1];

        // Stop adding lines once they no longer fit into the owner's height.
        for (int index = 0; index < formatter.getCount(); index++) {
            final String lineText = formatter.getOption(index).trim();
            if (lineText.length() > 0) {
                // Blank lines are skipped and use no height; each other line adds font height plus
                // 2, so with height 14 and maxTextHeight 50 three lines fit (16, 32, 48) and the
                // fourth (64) sets overflowed.
                totalHeight += (lineHeight + 2);

                if (totalHeight <= this.owner.maxTextHeight) {
                    lines.addElement(lineText);
                } else {
                    this.overflowed = true;
                    setFont(this.owner.overflowFont);
                    break;

                }
            }
        }
    }

    protected final void paint(Graphics g, int width, int y)
    {
        super.paint(g, width, y);
        if (overflowed)
        {
            // Marks clipped text with a label in the bottom-left corner.
            g.setColor(0x555555);
            Font font;
            // Falls back to Theme.plainFont when no font is set, so the label box can still be
            // measured.
            if ((font = getFont()) == null) {
                font = Theme.plainFont;
            }
            final String display = new StringBuffer(" ").append(ChatWindow.localizer.getString(106)).append(" ").toString();
            final int hotspotWidth = font.stringWidth(display);
            g.fillRect(1, y - font.getHeight() - 2, hotspotWidth + 1, font.getHeight() + 1);
            g.setColor(0xFFFFFF);
            g.drawString(display, 1, y - font.getHeight() - 1, Graphics.LEFT | Graphics.TOP);
        }
    }
}
