package unnamed;

/** The main screen of the program. */
public class AppModel extends MenuScreen {
  private static AppModel instance;

  public AppModel() {
    instance = this;
  }

  public static AppModel getInstance() {
    return instance;
  }
}
