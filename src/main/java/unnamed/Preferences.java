package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/** Settings kept as key and value pairs in one record of the record store "prefs". */
public final class Preferences {
  /** The two soft key codes, left then right, as "left,right". */
  public static final String KEY_CONFIG = "keys";
  private static final String STORE = "prefs";
  private static Preferences instance;
  private final Hashtable values = new Hashtable();

  private Preferences() {
    try {
      RecordStore store = RecordStore.openRecordStore(STORE, true);
      if (store.getNumRecords() > 0) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
          values.put(in.readUTF(), in.readUTF());
        }
      }
      store.closeRecordStore();
    } catch (Exception e) {
      // nothing saved yet, or unreadable: start empty
    }
  }

  /** Reads the settings from the record store, as at the program's start. */
  public static synchronized Preferences load() {
    return instance = new Preferences();
  }

  public static synchronized Preferences getInstance() {
    return instance != null ? instance : load();
  }

  public String get(String key) {
    return (String) values.get(key);
  }

  public void put(String key, String value) {
    values.put(key, value);
  }

  /** Writes every value to the record store; false when that failed. */
  public boolean save() {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeInt(values.size());
      for (Enumeration e = values.keys(); e.hasMoreElements();) {
        String key = (String) e.nextElement();
        out.writeUTF(key);
        out.writeUTF((String) values.get(key));
      }
      byte[] data = bytes.toByteArray();
      RecordStore store = RecordStore.openRecordStore(STORE, true);
      if (store.getNumRecords() == 0) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(1, data, 0, data.length);
      }
      store.closeRecordStore();
      return true;
    } catch (Exception e) {
      return false;
    }
  }
}
