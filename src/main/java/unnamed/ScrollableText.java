/*
 * Shows a long string as a window of word-wrapped lines that the user scrolls one line at a time
 * with the up and down keys. Wrapping is lazy: setText and a real width change clear the
 * wrapped-line vector, and the next paint rewraps the text and builds only as many TextLine
 * children as fit the height. Each paint copies the wrapped lines starting at firstIndex into
 * those children, so scrolling just shifts the index pair and relayouts. The scrolling flag is
 * cleared before the Panel paint and set by paintScrollBar, and handleKey reads it at either edge.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Scrollable area, that is composed from TextLines.
 */
public final class ScrollableText extends Panel {
    /**
     * Contains vector of lines, produced by word-wrapping
     * text.
     */
    private Vector lines;

    /**
     * Contains index of the first displayed line.
     */
    private int firstIndex;

    /**
     * Contains index of the last displayed line.
     */
    private int lastIndex;

    /**
     * Contains the text.
     */
    private String text;

    /**
     * Determines, if scrolling is effective (all
     * lines cannot be displayed at once).
     */
    boolean scrolling;

    /**
     * Component returned by getHandler() in place of this one, if set.
     */
    private Component handler = null;


    /**
     * Returns null until the first paint after construction, setText or a width change.
     */
    protected final Vector getLines() {
        return lines;
    }

    /**
     * Constructs new, empty scrollable text instance.
     */
    public ScrollableText() {
        lines = null;
        firstIndex = 0;
        lastIndex = 0;
        scrolling = false;
        text = "";
        setFocusable(true);
    }

    public final void setText(String text) {
        this.text = text;
        lines = null;
        // Dropping the children makes the next paint build a fresh set sized for the new text.
        getChildren().removeAllElements();
    }

    public final void setWidth(int width) {
        // Only a real change of width discards the wrapping, so layout passes at the same width
        // keep the cached lines.
        if (getWidth() != width) lines = null;
        super.setWidth(width);
    }


    protected final void paint(Graphics g, int width, int height) {
        if (lines == null) {
            prepare();
            TextLine line = null;
            line = new TextLine(text);
            // The wrap width keeps a one-pixel margin and always reserves room for the scroll bar,
            // even when the text fits.
            int wrapWidth = width - 1 - Mode.scrollBarWidth;

            line.wrap(true, wrapWidth);
                line.wrap(g.getFont(), wrapWidth);
            
            lines = line.getLines();
            int lineh = 0;
            int lineCount = 0;
            line = null;
            do {
                line = new TextLine("");
                line.setFocusable(true);
                line.setEnabled(enabled);
                this.add(line);
                lineh += line.getHeight(g);
                ++lineCount;
            }
            while (lineh < height - line.getHeight(g) && lineCount < lines.size());
            firstIndex = 0;
            // lastIndex - firstIndex + 1 always equals the number of children, so the window is as
            // tall as the visible rows.
            lastIndex = getChildren().size() - 1;
        }

        int size = getChildren().size();
        int localHeight = 0;
        for (int i = 0; i < size; ++i) {
            TextLine line = (TextLine) getChildren().elementAt(i);
            // Children past the end of the text, such as the one forced child when there are no
            // lines, keep their previous text.
            if (i + firstIndex < lines.size()) {
                line.setText((String) lines.elementAt(i + firstIndex));
            }
            localHeight += line.getHeight(g);
        }
        // Cleared here so that only a paintScrollBar call during super.paint marks the text as
        // scrolling.
        scrolling = false;
        super.paint(g, width, height);
        Enumeration en = getChildren().elements();
        while (en.hasMoreElements()) {
            Component c = (Component) en.nextElement();
            Layouter.update(c);
        }
        // Fills the space below the last child, leaving out the scroll bar column when it was
        // drawn.
        g.setColor(enabled ? Mode.activeColor : (getBackgroundColor() >= 0 ? getBackgroundColor() : Mode.inactiveColor));
        if (scrolling) width -= Mode.scrollBarWidth;
        g.fillRect(0, localHeight, width, height - localHeight);
    }

    protected final int getContentHeight(Graphics g) {
        if (getChildren().size() == 0) {
            return 0;
        } else {
            // Assumes every line is as tall as the first child, so 12 lines of height 15 give 180.
            return getLines().size() * ((TextLine) getChildren().elementAt(0)).getHeight(g);
        }
    }

    public final boolean handleKey(int p) {
        int game_action = AppHost.getDisplay().getGameAction(p);
        if ((game_action != Canvas.DOWN) &&
                (game_action != Canvas.UP)) {
            return super.handleKey(p);
        }
        // At the top or bottom edge the key is still consumed while a scroll bar is showing; it
        // returns false only at an edge without scrolling.
        switch (game_action) {
            case Canvas.UP:
                if (firstIndex > 0) {
                    --firstIndex;
                    --lastIndex;
                    relayout(true);
                    refresh();
                    return true;
                }
                if ((firstIndex == 0) && !scrolling)
                    return false;
                else
                    return true;
            case Canvas.DOWN:
                if (lastIndex < lines.size() - 1) {
                    ++firstIndex;
                    ++lastIndex;
                    relayout(true);
                    refresh();
                    return true;
                }
                if (lastIndex == lines.size() - 1 && !scrolling)
                    return false;
                else
                    return true;
            default:
                return false;
        }
    }

    protected final void paintScrollBar(Graphics g,
                                        int width,
                                        int height,
                                        int workHeight) {
        scrolling = true;

        int x = g.getTranslateX();
        int y = g.getTranslateY();
        int color = g.getColor();
        g.setColor(Mode.trackColor);
        g.translate(width - Mode.scrollBarWidth, 0);
        g.fillRect(0, 0, Mode.scrollBarWidth, height);
        int thumbY;
        // The thumb top is proportional to the first shown line: height 100, firstIndex 3 and 10
        // lines give 30. The thumb height is height²/workHeight, so 100 and 250 give 40.
        thumbY = (height * (firstIndex)) / lines.size();
        int thumbHeight = (height * height) / (workHeight);
        // Snaps the thumb to the bottom when it would overflow or when the last line is visible.
        if (thumbY + thumbHeight > height || lastIndex == lines.size() - 1) thumbY = height - thumbHeight;
        g.setColor(Mode.thumbColor);
        g.fillRect(0, thumbY, Mode.scrollBarWidth, thumbHeight);
        // Restores the translation and colour the caller had before drawing the bar.
        g.translate(x - g.getTranslateX(), y - g.getTranslateY());
        g.setColor(color);

    }

    public final Component getHandler() {
        if (handler != null) {
            return handler;
        } else {
            return this;
        }
    }

    public final void setHandler(Component handler) {
        this.handler = handler;
    }

    public final String getText() {
        return text;
    }

    /**
     * Also updates every child line, so the lines match the panel.
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        //all children get the same state
        Enumeration en = getChildren().elements();
        while (en.hasMoreElements()) {
            ((Component) en.nextElement()).setEnabled(enabled);
        }
    }

    /**
     * Applies the style to this panel and to every child line.
     */
    public final void setStyle(BaseScreen style) {
        screen = style;

        Enumeration en = getChildren().elements();
        while (en.hasMoreElements()) {
            Component component = (Component) en.nextElement();
            component.setStyle(style);
        }
    }
}
