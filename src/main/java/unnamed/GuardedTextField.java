/*
 * A text input item that runs the parent's key handling for every key but always returns false for
 * FIRE, whatever the parent reported.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

final class GuardedTextField extends TextInputItem {

	public GuardedTextField (String label, String prompt, int maxSize, int validationType) {
		super(label, prompt, maxSize, validationType);
	}

	public final boolean handleKey (int keycode) {
		boolean result = super.handleKey(keycode);
		int action = DisplayManager.getInstance().getGameAction(keycode);
		if (action == Canvas.FIRE) {		
			return false; // the fire key is never reported as handled
		}
		return result;
	}
	
}
