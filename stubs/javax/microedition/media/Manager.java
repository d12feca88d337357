/*
 * Stand-in for the MMAPI (JSR-135) Manager of a phone, which the emulator does not serve: only the
 * member that the program calls. "capture://video" gives the stand-in camera, "capture://audio" the
 * stand-in microphone (see Camera and Microphone); other locators are not supported.
 */
package javax.microedition.media;

public final class Manager {
  private Manager() {
  }

  public static Player createPlayer(String locator) throws MediaException {
    if ("capture://video".equals(locator)) {
      return new Camera();
    }
    if ("capture://audio".equals(locator)) {
      return new Microphone();
    }
    throw new MediaException("Not supported: " + locator);
  }
}
