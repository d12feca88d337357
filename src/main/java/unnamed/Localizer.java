package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/** The string table: lines of "id=text" read from /strings.txt in the jar (UTF-8). */
public final class Localizer {
  private static Localizer instance;
  private final Hashtable strings = new Hashtable();

  private Localizer() {
    try {
      InputStream in = Localizer.class.getResourceAsStream("/strings.txt");
      InputStreamReader reader = new InputStreamReader(in, "UTF-8");
      StringBuffer line = new StringBuffer();
      int c;
      while ((c = reader.read()) != -1) {
        if (c == '\n') {
          add(line.toString());
          line.setLength(0);
        } else if (c != '\r') {
          line.append((char) c);
        }
      }
      add(line.toString());
      reader.close();
    } catch (IOException e) {
      // no table: every id reads as its number
    }
  }

  private void add(String line) {
    int eq = line.indexOf('=');
    if (eq > 0) {
      strings.put(line.substring(0, eq).trim(), line.substring(eq + 1));
    }
  }

  public static synchronized Localizer getInstance() {
    if (instance == null) {
      instance = new Localizer();
    }
    return instance;
  }

  /** The text of the id, or the id itself when the table has none. */
  public String getString(int id) {
    String text = (String) strings.get(String.valueOf(id));
    return text != null ? text : String.valueOf(id);
  }
}
