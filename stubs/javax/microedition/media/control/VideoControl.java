/*
 * Stand-in for the MMAPI (JSR-135) VideoControl of a phone: only the member that the program calls.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
  byte[] getSnapshot(String imageType) throws MediaException;
}
