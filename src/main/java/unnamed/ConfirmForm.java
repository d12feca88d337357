/*
 * Presents an incoming DataTransfer for a roster entry, listing its file name, size and
 * destination, with two commands in one row below the text. Firing the first command marks the
 * transfer accepted and hands it to TransferScreen, while firing the second marks it declined;
 * either way the form closes and the transfer screen is shown. The overlay label closes the form
 * and leaves the transfer unanswered.
 */
package unnamed;

// Asks the user to accept or decline a data transfer.

final class ConfirmForm extends MenuScreen {

    private TextItem backLabel = null;
    private DataTransfer pendingItem;
    private Command2 yesCommand;
    private Command2 noCommand;

    private ConfirmForm(final RosterEntry name, final DataTransfer transfer, final byte b) {
        final Localizer localizer = Localizer.getInstance();
        this.setOverlay(new Container(""));
        // backLabel sits in the overlay; activating it closes the form without answering.
        this.backLabel = new TextItem(localizer.getString(1).toUpperCase());
        this.getOverlay().add(this.backLabel);
        this.setTitle(localizer.getString(719));
        this.pendingItem = transfer;
        // The message joins the entry's name, localized labels and the transfer's fileName, size
        // and destination into one text, one field per line.
        final TextItem text = new TextItem(name.getName() + " " + localizer.getString(718) + ": " + localizer.getString(716) + " - " + transfer.fileName + " \n" + localizer.getString(49) + " - " + transfer.size + " \n" + localizer.getString(748) + " - " + transfer.destination + ". \n" + localizer.getString(902));
        this.appendItem(text);
        Action actions;
        (actions = new Action(2)).setCentered(false);
        (this.yesCommand = new Command2(localizer.getString(9))).setPriority(1);
        (this.noCommand = new Command2(localizer.getString(10))).setPriority(1);
        // The two commands sit in slots 0 and 1 with equal width shares of 50.
        actions.addItem(this.yesCommand, 0, 50, 1);
        actions.addItem(this.noCommand, 1, 50, 1);
        this.appendItem(actions);
        text.setWrapWidth(true, DisplayManager.getInstance().getWidth() - 5);
        // The text cannot be selected, so focus lands on the command row, where the first command
        // starts selected.
        text.setSelectable(false);
        text.setFocused(false);
        actions.selectItem(this.yesCommand);
        this.selectItem(actions);
    }

    public final void onItemAction(final Container container, final Component item) {
        if (item == this.backLabel) {
            DisplayManager.getInstance().close(this);
        }
    }

    public final void onItemFired(final Component focusedItem) {
        if (focusedItem == this.yesCommand) {
            this.pendingItem.setAccepted(true);
            // Only accepted transfers are registered with TransferScreen, and this happens before
            // dismiss shows that screen.
            TransferScreen.addTransfer(this.pendingItem);
            this.dismiss();
            return;
        }
        if (focusedItem == this.noCommand) {
            this.pendingItem.setAccepted(false);
            this.dismiss();
        }
    }

    /**
     * Closes this form and shows the transfer screen.
     */

    private void dismiss() {
        final TransferScreen screen = TransferScreen.getInstance();
        // The form is closed first, then the transfer screen is shown over it.
        DisplayManager.getInstance().close(this);
        DisplayManager.getInstance().show(screen, this);
    }

    ConfirmForm(final RosterEntry name, final DataTransfer transfer) {
        this(name, transfer, (byte) 0);
    }

}
