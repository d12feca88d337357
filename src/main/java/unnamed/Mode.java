package unnamed;

/** The input mode of the display: normal, or configuring the soft keys (no key repeats). */
public final class Mode {
  public static final int normal = 0;
  public static final int configuring = 1;
  public static int current = normal;
}
