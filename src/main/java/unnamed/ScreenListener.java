package unnamed;

/** What lays out and repaints the items given to it (a screen or a list). */
public interface ScreenListener {
  boolean relayout();
}
