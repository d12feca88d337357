package unnamed;

/** Told when a task that it started behind a wait screen is done, with the screen to show. */
public interface ScreenActionListener {
  void handleReturn(Object back);
}
