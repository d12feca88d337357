/*
 * Builds a screen for reviewing one photo or sound recording before it is saved to the album: a
 * preview, a title field, a tag field and a confirm button in one list, plus a close command in an
 * overlay. For a sound recording the preview carries a record command, and firing it or selecting
 * the preview starts an UploadTask with this form. Confirming saves the bytes with the current
 * field texts through MediaAlbumScreen, closes this screen and shows the album.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public class MediaItemForm extends MenuScreen {
    protected static Localizer resources = Localizer.getInstance();
    protected Menu itemList = new Menu(true, false);

    protected TextItem closeCommand = new TextItem(resources.getString(1).toUpperCase());

    private TextItem recordCommand = new TextItem(resources.getString(723).toUpperCase());
    protected byte[] payload = null;
    protected TextInputItem titleItem;
    protected TextInputItem footerItem;
    protected Action confirmBar;
    protected byte[] rawData;
    String tagText = new StringBuffer().append("<").append(resources.getString(49)).append(">")
            .toString();
    protected Command2 confirmCommand = new Command2(resources.getString(12));
    private int type;
    private String caption;
    TextItem imageItem;
    private String fileName;
    protected String name;

    /**
     * Returns AppLimits.audioType when the text after the last '.' exactly matches one of
     * AppLimits.audioExtensions, and 0 otherwise, which buildLayout treats as a photo; compareTo
     * is case-sensitive, so an extension differing only in case gives 0.
     */
    private static int extensionType(String fileName) {
        Vector vector = KeypadLetters.split(fileName, '.');
        String extension = (String) vector.elementAt(vector.size() - 1);
        int globalType = 0;
        for (int i = 0; i < AppLimits.audioExtensions.length; i++) {
            if ((extension.compareTo(AppLimits.audioExtensions[i])) == 0) {
                globalType = AppLimits.audioType;
                break;
            }
        }
        return globalType;
    }

    /**
     * The given name and alternative text replace the default title and tag texts once buildLayout
     * has made the fields.
     */
    public MediaItemForm(byte[] data, String fileName, String altText) {
        int type = extensionType(fileName);
        this.name = fileName;
        this.caption = altText;
        this.type = type;
        this.rawData = data;
        buildLayout();
    }

    /**
     * Leaves name and caption null, so the default title and tag texts stay.
     */
    public MediaItemForm(byte[] mediaData, String fileName, int type) {
        super();
        this.type = type;
        this.fileName = fileName;
        this.rawData = mediaData;
        buildLayout();
    }

    private void buildLayout() {

        Image preview;
        // The album's count for this type goes into the default title as label, count, '.', file
        // name.
        int mediaIndex = MediaAlbumScreen.getCount(this.type);
        // Type 0 decodes the bytes as an image scaled to the screen width less 10; every other
        // type shows the microphone icon.
        if (type == 0) {
            // A photo.
            this.setTitle(resources.getString(714));
            Image photo = Image.createImage(this.rawData, 0, this.rawData.length);
            this.titleItem = new TextInputItem(resources.getString(716), new StringBuffer().append(resources.getString(714)).append(mediaIndex).append(".").append(fileName).toString(), 255, TextField.ANY);
            int fitWidth = DisplayManager.getInstance().getWidth() - 10;
            preview = FontUtil.scaleImage(photo, fitWidth, -1, false);
        } else {
            // A sound recording.
            this.setTitle(resources.getString(721));
            preview = DisplayManager.loadImage("/icons/mic.png");
            this.titleItem = new TextInputItem(resources.getString(716), new StringBuffer().append(resources.getString(721)).append(mediaIndex).append(".").append(fileName).toString(), 255, TextField.ANY);
        }
        this.footerItem = new TextInputItem(resources.getString(49), this.tagText, 255, TextField.ANY);
        if (this.name != null) {
            this.titleItem.setText(this.name);
        }
        if (this.caption != null) {
            this.footerItem.setText(this.caption);
        }
        Container closeMenu = new Container("");
        closeMenu.add(this.closeCommand);
        this.setOverlay(closeMenu);
        // payload refers to the same array as rawData, not a copy.
        this.payload = this.rawData;
        this.appendItem(itemList);
        itemList.setSelectedIndex(-1);
        this.imageItem = new TextItem(preview, "");
        this.imageItem.setSelectable(true);
        Action imgWrap = FontUtil.wrap(this.imageItem, preview.getWidth());
        // Only the audio type gets the record command on its preview.
        if (this.type == AppLimits.audioType) {
            Container recordMenu = new Container("");
            recordMenu.add(this.recordCommand);
            this.imageItem.setCommands(recordMenu);
        }
        itemList.addItem(imgWrap);
        // The list is focused and the preview wrapper selected only after the wrapper is added, so
        // the preview starts focused.
        this.selectItem(itemList);
        itemList.selectItem(imgWrap);
        itemList.addItem(this.titleItem);
        itemList.addItem(this.footerItem);
        this.confirmBar = FontUtil.wrap(this.confirmCommand, 70);
        itemList.addItem(confirmBar);
    }

    /**
     * The record command goes through onItemFired with the preview item, so both ways start the
     * same task.
     */
    public final void onItemAction(Container menu,Component barItem) {
        if (barItem == this.closeCommand) {
            DisplayManager.getInstance().close(this);
        } else if (barItem == this.recordCommand) {
            this.onItemFired(this.imageItem);
        }
    }

    public void onItemFired(Component selected) {
        if (selected == this.imageItem && this.type == AppLimits.audioType) {
            this.startTask();
        } else if (selected == this.confirmCommand) {
            MediaAlbumScreen.saveRecording(this.rawData, this.titleItem.getText(), this.footerItem
                    .getText(), this.type);
            MediaAlbumScreen album = MediaAlbumScreen.getInstance();
            DisplayManager.getInstance().close(this);
            DisplayManager.getInstance().show(album);
        }
    }

    synchronized private void startTask() {
        UploadTask albumThread = new UploadTask(this);
        albumThread.start();
    }

    public final void onShow() {
        // Nothing to do when this screen is shown.
    }
}
