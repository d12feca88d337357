package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Fills a ContactInfoScreen from the reply to its vCard request: nickname, name, id and photo. An
 * error, or a vCard without a field, leaves the field's placeholder.
 */
final class ContactInfoHandler extends StanzaHandler {
    private final ContactInfoScreen screen;

    ContactInfoHandler(ContactInfoScreen screen) {
        this.screen = screen;
    }

    public void handleResult(XmlElement iq) {
        XmlElement vcard = iq.getChild(XmlTags.VCARD_NS, XmlTags.VCARD_TAG);
        if (vcard == null) {
            return;
        }
        DisplayManager.beginBatch();
        try {
            ContactInfoScreen.updateRow(screen, ContactInfoScreen.getNickRow(screen), vcard.getChild(null, "NICKNAME"));
            ContactInfoScreen.updateRow(screen, ContactInfoScreen.getNameRow(screen), vcard.getChild(null, "FN"));
            ContactInfoScreen.updateRow(screen, ContactInfoScreen.getIdRow(screen), vcard.getChild(null, "UID"));
            XmlElement photo = vcard.findPath(new String[] { null, null }, new String[] { "PHOTO", "BINVAL" });
            if (photo != null) {
                byte[] data = Base64.decode(photo.getText());
                Image avatar = Image.createImage(data, 0, data.length);
                ContactInfoScreen.getAvatar(screen).setIcon(avatar);
                XmlTags.getInstance().putAvatar(data, avatar);
            }
            screen.relayout();
        } catch (IllegalArgumentException e) {
            // a photo that is no picture leaves the placeholder
        } finally {
            DisplayManager.endBatch();
        }
    }

    public void handleError(XmlElement iq) {
    }
}
