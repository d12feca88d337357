package unnamed;

import javax.microedition.lcdui.TextField;

/**
 * Compose screen for creating a new outgoing message stanza.
 *
 * The screen lets the user choose message type (normal/chat), optionally enter
 * a subject (for "normal" messages), compose the body, and send it to the
 * given roster contact.
 */
public class ChatComposeScreen extends MenuScreen {

    /**
     * One localizer is shared by all compose screens for labels and title.
     */
    protected static Localizer localizer = Localizer.getInstance();

    // The roster entry representing the recipient for this compose screen.
    private RosterEntry contact = null;

    // Previously selected message type so we can add/remove subject field as
    // user changes the type.
    private int previousType;

    // UI controls: type chooser, subject (for normal messages), body, send and cancel buttons.
    private ChoiceGroup typeChooser = new ChoiceGroup("Type", false);
    private TextInputItem subjectField = new TextInputItem("Subject",
            "", 100, TextField.ANY);
    public TextInputItem messageField = new TextInputItem("Message",
            "", 1000, TextField.ANY);
    private Command2 sendCommand = new Command2("Send");
    protected TextItem sendLabel = new TextItem(localizer.getString(11)
            .toUpperCase());
    private TextItem cancelLabel = new TextItem(localizer.getString(18)
            .toUpperCase());


    // If non-null, the message is sent to this address instead of the contact's jid.
    private String resourceName = null;

    /**
     * Create the compose screen for a contact.
     *
     * @param contact roster entry to compose to
     * @param resource the resource/JID to send to (for resource-specific messages)
     */
    public ChatComposeScreen(RosterEntry contact, String resource) {

        // Title: localized text followed by the contact's name.
        setTitle(new StringBuffer().append(localizer.getString(300)).append(" ")
                .append(contact.getName()).toString());

        // Keep references to the provided contact and resource for later sending.
        this.contact = contact;
        this.resourceName = resource;

        // Type chooser with two options: "message" (normal) and "chat".
        typeChooser.addItem("message");
        typeChooser.addItem("chat");
        // The chooser starts on "message", so the subject field starts visible and previousType
        // starts at 0.
        typeChooser.setSelectedIndex(0);
        appendItem(typeChooser);

        // The subject field is only shown for "message" type. We'll add it/remove it when type changes.
        appendItem(subjectField);

        // Message body editor.
        appendItem(messageField);
        // The body grows with its text, up to a height of 60.
        messageField.expand(true);
        messageField.setMaxHeight(60);
        previousType = 0;

        // Wrapped send button, followed by an empty container.
        appendItem(FontUtil.wrap(sendCommand, 75));
        appendItem(new Container(""));

        // Overlay with the send and cancel labels.
        setOverlay(new Container(""));
        Container overlay = getOverlay();
        overlay.add(sendLabel);
        overlay.add(cancelLabel);
    }

    /**
     * Handle overlay actions (TextItem presses) defined as the TextItem objects.
     *
     * This method builds and sends the message for the sendLabel action and
     * closes the screen. The cancelLabel merely closes the screen.
     *
     * @param parent container that triggered (unused)
     * @param item the item that was activated
     */
    public void onItemAction(Container parent, Component item) {

        // Send a message.
        if (item == sendLabel) {

            // Build the chat message using currently selected type and subject (if any).
            ChatMessage message = buildMessage((resourceName != null) ? resourceName
                    : contact.jid);

            // Body may be null; an empty body is sent then.
            String text = messageField.getText();

            // A null text is sent as an empty body.
            message.setBody((text != null) ? text : "");

            // Send via the session and record the message in the contact's history.
            XmlTags.getInstance().send(message);

            // Stored under resourceName, which may be null.
            contact.addMessage(resourceName, message);

            // Close the compose screen after send completes.
            DisplayManager.getInstance().close(this);
        } else if (item == cancelLabel) {

            // User cancelled explicitly through the overlay cancel.
            DisplayManager.getInstance().close(this);
        }
    }

    /**
     * Build a ChatMessage for the given recipient using the compose UI state.
     *
     * @param jid recipient address (or resource)
     * @return built message ready to be sent
     */
    final ChatMessage buildMessage(String jid) {

        // Create the chat message using the type selector; for normal messages a subject
        // can be provided, for chat messages create a pure chat message.
        ChatMessage message;
        // Index 0 gives a message with no type attribute; any other index gives type "chat".
        if (typeChooser.getSelectedIndex() == 0) {

            // Normal message with optional subject.
            message = new ChatMessage(jid, null);

            String subject = subjectField.getText();

            // An empty subject adds no subject element.
            if (subject != null && !"".equals(subject)) {
                message.createChild("jabber:client", "subject").addText(
                        subject);
            }
        } else {

            // Message of type "chat".
            message = new ChatMessage(jid, "chat");
        }

        return message;
    }

    /**
     * Back from the type chooser's list, the subject field follows the chosen type.
     */
    public void onShow() {
        onItemFired(typeChooser);
    }

    /**
     * React to item activation within the compose screen.
     *
     * This toggles the subject field visibility when the type chooser is changed.
     *
     * @param item the activated item
     */
    public final void onItemFired(Component item) {

        // Translate "send command" to the same action as the visible Send label.
        if (item == sendCommand) {
            // The send command follows the same path as the Send label.
            onItemAction(null, sendLabel);
            return;
        }

        // If the type chooser changed, update the screen by toggling the subject field.
        if (item == typeChooser) {

            // Add subject field when switching from chat to message mode.
            if (previousType == 1 && typeChooser.getSelectedIndex() == 0) {
                insertItem(1, subjectField);
            } else if (previousType == 0 && typeChooser.getSelectedIndex() == 1) {

                // Subject is only meaningful for normal messages.
                removeItemAt(1);
            }

            // Track last selected type to detect changes later.
            previousType = typeChooser.getSelectedIndex();
        }
    }
}
