package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

/**
 * Screen with an address input field at the top of its list.
 */
public final class ChatScreen extends SearchableList {
	private TextInputItem input;
	private final ChatSession client;

	/**
	 * Creates a new instance of ChatScreen
	 */
	public ChatScreen(ChatSession client, String title) {
		super(client, title);
		this.client = client;

		// address input field, prefilled with "@"
		input = new TextInputItem(ChatSession.getDisplay(this.client),"@", 255,TextField.EMAILADDR);

		// no need to wrap around
		list.wrapAround = false;
		insertItem(0, input);
	}

	public final boolean handleKey(int code) {
		// While a sub-screen or a visible overlay is up, every key goes to the base handler, so
		// the field and select-key logic below are skipped.
		if((subScreens.size() > 0) || ((getOverlay() != null) && (getOverlay().isActive())))
			return super.handleKey(code);
		// the fire key goes to the input field while it has the focus
		if((DisplayManager.getInstance().getGameAction(code)) == Canvas.FIRE)
			if(getActiveLeaf() == input)
				return input.handleKey(code);
		// A valid address on the select key also falls through to the base handler below, after
		// the field is reset to "@".
		if((code == DisplayManager.selectKey) && (KeypadLetters.isValid(input.getText()))){
			client.setTarget(input.getText());
			client.setMode(1);
			((CheckItem)list.getItems().elementAt(0)).setChecked(true);
			input.setText("@");
		}
		return super.handleKey(code);
	}

	public final void onItemFired(Component selected) {
		// Firing the field does nothing while the client is busy or the address is invalid;
		// otherwise the screen closes first and the field is reset afterwards.
		if((selected == input) && (!client.busy) && (KeypadLetters.isValid(input.getText()))){
			client.setTarget(input.getText());
			client.setMode(0);
			DisplayManager.getInstance().close(this);
			input.setText("@");
		}
	}
}
