/*
 * Stand-in for the MMAPI (JSR-135) Player interface of a phone: only the members that the program
 * calls.
 */
package javax.microedition.media;

public interface Player {
  void realize() throws MediaException;

  void start() throws MediaException;

  void close();

  Control getControl(String controlType);
}
