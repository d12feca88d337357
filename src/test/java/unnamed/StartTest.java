/*
 * Drives the first start with empty storage: boot shows a ConfigForm, key presses answer its
 * prompts, and their texts are read back from the form's TextItems. The chosen keys must end up in
 * Preferences and DisplayManager, and a second boot must skip the form and apply them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
  @Test
  public void keyConfigurationRunsOnceThenTheSavedKeysApply() throws Exception {
    Emulator.clearStorage();
    Emulator.boot();
    ConfigForm form = (ConfigForm) Emulator.screen();
    Localizer strings = Localizer.getInstance();
    Emulator.press(Emulator.FIRE); // a game key cannot be a soft key
    assertTrue(texts(form).contains(strings.getString(234)));
    Emulator.press('1', '3'); // the confirmation differs: asked again
    assertTrue(texts(form).contains(strings.getString(233)));
    assertTrue(texts(form).contains(strings.getString(228)));
    Emulator.press('1', '1', '3', '3');
    assertTrue(Emulator.screen() == form);
    Emulator.press('5');
    assertTrue(Emulator.screen() instanceof AppModel);
    // The chars '1' and '3' are codes 49 and 51, stored comma-separated as cancel, then select.
    assertEquals("49,51", Preferences.getInstance().get(Preferences.KEY_CONFIG));
    assertEquals(49, DisplayManager.cancelKey);
    assertEquals(51, DisplayManager.selectKey);

    Emulator.boot();
    assertTrue(Emulator.screen() instanceof AppModel);
    assertEquals(49, DisplayManager.cancelKey);
    assertEquals(51, DisplayManager.selectKey);
  }

  /**
   * Joins the text of every TextItem with a newline so contains can find a prompt among them;
   * other items are skipped.
   */
  private static String texts(MenuScreen screen) {
    StringBuilder all = new StringBuilder();
    for (Object item : screen.getItems()) {
      if (item instanceof TextItem) {
        all.append(((TextItem) item).text).append('\n');
      }
    }
    return all.toString();
  }
}
