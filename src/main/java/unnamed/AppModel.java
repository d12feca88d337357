package unnamed;

import java.util.Hashtable;

/** The main screen of the program. */
public class AppModel extends MenuScreen {
  private static AppModel instance;

  public AppModel() {
    instance = this;
  }

  public static AppModel getInstance() {
    return instance;
  }

  /** The roster's rows, by contact. */
  private final Hashtable rows = new Hashtable();

  /** Shows the contact's name in the roster, once. */
  public void updateEntry(RosterEntry entry, int status) {
    DisplayManager.beginBatch();
    try {
      TextItem row = (TextItem) rows.get(entry);
      if (row == null) {
        rows.put(entry, row = new TextItem(entry.getName()));
        appendItem(row);
      } else {
        row.setText(entry.getName());
        relayout();
      }
    } finally {
      DisplayManager.endBatch();
    }
  }
}
