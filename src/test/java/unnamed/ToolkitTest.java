/*
 * Exercises the toolkit's controls through simulated key presses: each test puts one control on a
 * fresh MenuScreen, makes it current and focuses it, then checks the control's state or which
 * screen is showing. ChoiceGroup opens its own list screen filtered by typed letters, and text
 * input goes through an editor left by an OK or CANCEL command.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/** The toolkit's controls driven by keys on the real canvas. */
public class ToolkitTest {
  private MenuScreen screen;

  /**
   * Each test starts from an emptied store and a fresh boot.
   */
  @Before
  public void boot() throws Exception {
    Emulator.clearStorage();
    Emulator.boot();
    screen = new MenuScreen();
  }

  /**
   * The tests rely on the single DOWN press moving focus onto the one appended item.
   */
  private void show(Component item) {
    screen.appendItem(item);
    DisplayManager.getInstance().show(screen);
    Emulator.press(Emulator.DOWN); // focus the item
  }

  @Test
  public void singleChoiceSelectsAndFiltersByMultiTap() throws Exception {
    ChoiceGroup choice = new ChoiceGroup("Fruit", false);
    for (String fruit : new String[] {"Apple", "Banana", "Cherry", "Blueberry"}) {
      choice.addItem(fruit);
    }
    show(choice);
    Emulator.press(Emulator.FIRE);
    assertSame(choice.list, Emulator.screen());
    Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
    assertSame(screen, Emulator.screen());
    assertEquals("Cherry", choice.getSelectedText());

    Emulator.press(Emulator.FIRE);
    // Two presses of 2 give b and three of 5 give l; "bl" leaves only Blueberry of the four.
    Emulator.type("22555"); // a, b by multi-tap, then l: "bl"
    assertEquals(1, choice.list.list.getItems().size());
    Emulator.press(Emulator.LEFT); // one letter off: "b"
    // With "b", Banana and Blueberry remain.
    assertEquals(2, choice.list.list.getItems().size());
    Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
    assertSame(screen, Emulator.screen());
    assertEquals("Blueberry", choice.getSelectedText());
    // Choosing an entry resets the filter, so all four items are back.
    assertEquals(4, choice.list.list.getItems().size());

    Emulator.press(Emulator.FIRE, '2', Emulator.LEFT, '2', '2', '2'); // a, erased, then c by multi-tap
    // "c" matches only Cherry.
    assertEquals(1, choice.list.list.getItems().size());
    Emulator.press(Emulator.LEFT, 'b'); // a letter key
    // Typing 'b' directly gives the same filter as multi-tap, so Banana and Blueberry again.
    assertEquals(2, choice.list.list.getItems().size());

    // After clear, the first item added becomes the selection.
    choice.clear();
    choice.addItem("Date");
    assertEquals("Date", choice.getSelectedText());
  }

  @Test
  public void multipleChoiceChecksSeveral() throws Exception {
    ChoiceGroup choice = new ChoiceGroup("Days", true);
    for (String day : new String[] {"Mon", "Tue", "Wed"}) {
      choice.addItem(day);
    }
    show(choice);
    // FIRE opens the list, FIRE checks Mon, two DOWNs and FIRE check Wed; checking does not close
    // the list.
    Emulator.press(Emulator.FIRE, Emulator.FIRE, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
    assertSame(choice.list, Emulator.screen());
    // The select soft key closes the list and returns to the form.
    Emulator.press(DisplayManager.selectKey);
    assertSame(screen, Emulator.screen());
    assertArrayEquals(new int[] {0, 2}, choice.getCheckedIndices());
    assertArrayEquals(new String[] {"Mon", "Wed"}, choice.getSelectedTexts());
  }

  @Test
  public void textInputTakesTheTypedTextOnOkOnlyAndCutsAtItsLength() throws Exception {
    TextInputItem input = new TextInputItem("Name", "bob", 5, TextField.ANY);
    show(input);
    Emulator.press(Emulator.FIRE);
    // The editor starts from the current "bob"; typing "by" fills the five allowed characters.
    assertEquals("bobby", Emulator.enter("by"));
    Emulator.command("CANCEL");
    Emulator.waitFor(() -> Emulator.current() == DisplayManager.getInstance());
    assertEquals("bob", input.getText());

    Emulator.press(Emulator.FIRE);
    Emulator.enter("o");
    Emulator.command("OK");
    Emulator.waitFor(() -> Emulator.current() == DisplayManager.getInstance());
    assertEquals("bobo", input.getText());

    // setText cuts the text to the maximum length of 5.
    input.setText("alexander");
    assertEquals("alexa", input.getText());
  }

  @Test
  public void radioGroupChecksTheOptionUnderTheCursor() throws Exception {
    RadioGroup radio = new RadioGroup(new String[] {"Low", "Mid", "High"});
    show(radio);
    // Two DOWNs reach High; FIRE checks it and the others keep the unchecked icon.
    Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
    assertEquals(checked(), ((TextItem) radio.items[2]).icon);
    assertEquals(unchecked(), ((TextItem) radio.items[0]).icon);
    // Checking Mid unchecks High, so only one option is checked.
    Emulator.press(Emulator.UP, Emulator.FIRE);
    assertEquals(checked(), ((TextItem) radio.items[1]).icon);
    assertEquals(unchecked(), ((TextItem) radio.items[2]).icon);
  }

  @Test
  public void menuMovesUpAndDownAndWrapsAround() throws Exception {
    Menu menu = new Menu(true, false);
    for (String label : new String[] {"one", "two", "three"}) {
      TextItem item = new TextItem(label);
      item.setSelectable(true);
      menu.addItem(item);
    }
    show(menu);
    assertEquals(0, menu.getSelectedIndex());
    // Two DOWNs from the first item reach the last; one more wraps to the first, and UP from the
    // first wraps to the last.
    Emulator.press(Emulator.DOWN, Emulator.DOWN);
    assertEquals(2, menu.getSelectedIndex());
    Emulator.press(Emulator.DOWN);
    assertEquals(0, menu.getSelectedIndex());
    Emulator.press(Emulator.UP);
    assertEquals(2, menu.getSelectedIndex());
    Emulator.press(Emulator.UP);
    assertEquals(1, menu.getSelectedIndex());

    // With the selection cleared first, removing an item must not select another.
    menu.setSelectedIndex(-1);
    menu.removeItemAt(2);
    assertEquals(-1, menu.getSelectedIndex()); // no item is chosen by the removal
  }

  private static Object checked() {
    return DisplayManager.loadImage("/icons/radio_checked.png");
  }

  private static Object unchecked() {
    return DisplayManager.loadImage("/icons/radio_unchecked.png");
  }
}
