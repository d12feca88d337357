package unnamed;

import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;

/**
 * Values under keys in one MIDP record store, one record each: the key's length in two bytes, the
 * key, then the value. Open before reading or writing, close after.
 */
public final class RecordStore {
  private final String name;
  private javax.microedition.rms.RecordStore store;
  /** The record id of each key, as an Integer under the key as a String. */
  private final Hashtable ids = new Hashtable();

  public RecordStore(String name) {
    this.name = name;
  }

  public void open() {
    try {
      store = javax.microedition.rms.RecordStore.openRecordStore(name, true);
      ids.clear();
      RecordEnumeration records = store.enumerateRecords(null, null, false);
      while (records.hasNextElement()) {
        int id = records.nextRecordId();
        byte[] record = store.getRecord(id);
        ids.put(new String(record, 2, keyLength(record)), new Integer(id));
      }
      records.destroy();
    } catch (Exception e) {
      store = null;
    }
  }

  /** The value under the key, or null when there is none. */
  public byte[] read(byte[] key) {
    try {
      Integer id = (Integer) ids.get(new String(key));
      if (id == null) {
        return null;
      }
      byte[] record = store.getRecord(id.intValue());
      byte[] value = new byte[record.length - 2 - key.length];
      System.arraycopy(record, 2 + key.length, value, 0, value.length);
      return value;
    } catch (Exception e) {
      return null;
    }
  }

  /** Keeps the value under the key, in place of the one there was. */
  public void write(byte[] key, byte[] value) {
    byte[] record = new byte[2 + key.length + value.length];
    record[0] = (byte) (key.length >> 8);
    record[1] = (byte) key.length;
    System.arraycopy(key, 0, record, 2, key.length);
    System.arraycopy(value, 0, record, 2 + key.length, value.length);
    try {
      Integer id = (Integer) ids.get(new String(key));
      if (id != null) {
        store.setRecord(id.intValue(), record, 0, record.length);
      } else {
        ids.put(new String(key), new Integer(store.addRecord(record, 0, record.length)));
      }
    } catch (Exception e) {
      // the store is full or not open: the value is not kept
    }
  }

  public void delete(byte[] key) {
    Integer id = (Integer) ids.remove(new String(key));
    try {
      if (id != null) {
        store.deleteRecord(id.intValue());
      }
    } catch (Exception e) {
      // already gone
    }
  }

  public void close() {
    try {
      store.closeRecordStore();
    } catch (Exception e) {
      // not open
    }
    store = null;
  }

  private static int keyLength(byte[] record) {
    return ((record[0] & 0xFF) << 8) | (record[1] & 0xFF);
  }
}
