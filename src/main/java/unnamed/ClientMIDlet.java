package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The start: makes the display, the string table and the main screen, runs the key configuration
 * when none is saved (or applies the saved one and shows the main screen), then connects.
 */
public class ClientMIDlet extends MIDlet {
  private boolean started = false;

  protected void startApp() {
    if (started) {
      return;
    }
    started = true;
    DisplayManager display = new DisplayManager(this);
    Localizer.getInstance();
    Preferences.load();
    AppModel main = new AppModel();
    main.setTitle(getAppProperty("XMPP-User"));
    String keys = Preferences.getInstance().get(Preferences.KEY_CONFIG);
    int comma = keys != null ? keys.indexOf(',') : -1;
    if (comma > 0) {
      DisplayManager.setKeys(Integer.parseInt(keys.substring(0, comma)),
          Integer.parseInt(keys.substring(comma + 1)));
      display.show(main);
    } else {
      ConfigForm form = new ConfigForm();
      form.initUi();
      display.show(form);
    }
    connect();
  }

  /** Starts the connection to the account of the application descriptor. */
  private void connect() {
    XmlTags.getInstance().connect(getAppProperty("XMPP-Host"),
        Integer.parseInt(getAppProperty("XMPP-Port")), getAppProperty("XMPP-User"),
        getAppProperty("XMPP-Password"), getAppProperty("XMPP-Resource"), AppModel.getInstance());
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
  }
}
