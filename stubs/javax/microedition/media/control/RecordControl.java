/*
 * Stand-in for the MMAPI (JSR-135) RecordControl of a phone: only the members that the program
 * calls.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;

public interface RecordControl extends Control {
  void setRecordStream(OutputStream stream);

  void startRecord();

  void commit() throws IOException;
}
