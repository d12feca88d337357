package unnamed;

/**
 * A media item of the album opened where the program can send media: below the item, a send
 * button that uploads it to the file store service (UploadTask).
 */
public class ExtendedMediaItem extends MediaItemForm {
  /** The picture that the album shows small; the item's own data when none is given. */
  byte[] previewSource;
  Action actionBar;
  /** The contact that the album was opened for, or null. */
  String source;
  private Command2 sendCommand = new Command2(resources.getString(11));

  public ExtendedMediaItem(byte[] data, String name, byte[] preview, String desc, int type, String source) {
    super(data, name, desc);
    this.previewSource = preview != null ? preview : data;
    this.source = source;
    actionBar = FontUtil.wrap(sendCommand, 70);
  }

  public void onItemFired(Component selected) {
    if (selected == sendCommand) {
      new UploadTask(this).start();
    } else {
      super.onItemFired(selected);
    }
  }
}
