/*
 * Sets an image as a TextItem's icon and then has a MenuScreen redo its layout. Source type 0
 * decodes the given bytes, and the mic source uses a bundled icon. The size comes from the
 * source's width and height, but images at least as wide as the screen minus 20 are fitted to that
 * width with the aspect ratio kept.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageUpdater {
    private TextItem imageItem;
    private MenuScreen callback;

    public ImageUpdater(MenuScreen callback, TextItem imageItem) {
        this.imageItem = imageItem;
        this.callback = callback;
    }

    public final void showImage(MediaSourceList source, int sourceType, byte[] data, boolean skipUpdate) {
        Image image = null;
        if(sourceType == 0) {
            image = Image.createImage(data, 0, data.length);
        } else if(sourceType == Constants.MIC_SOURCE) {
            image = DisplayManager.loadImage("/icons/mic.png");
        }

        int width = source.width;
        int height = source.height;
        int maxWidth = DisplayManager.getInstance().getWidth() - 20;
        // Keep the aspect ratio when the image is wider than the screen
        if(image.getWidth() >= maxWidth) {
            // Multiplying first keeps integer precision; with maxWidth 220 a 440x330 image gets
            // height 220 * 330 / 440 = 165.
            height = maxWidth * image.getHeight() / image.getWidth();
            width = maxWidth;
        }

        // Scales only when both target dimensions are positive and differ from the image's own; if
        // only one differs, the image is used unscaled.
        if(width > 0 && height > 0 && width != image.getWidth() && height != image.getHeight()) {
            image = FontUtil.scaleImage(image, width, height, false);
        }

        this.imageItem.setIcon(image);
        // skipUpdate relayouts directly, without the begin/end batch pair.
        if(skipUpdate) {
            this.callback.relayout();
        } else {
            try {
                DisplayManager.beginBatch();
                this.callback.relayout();
            } catch (Exception e) {
                // An exception from relayout is dropped and the method returns.
                return;
            } finally {
                // This runs even when relayout throws, so every beginBatch is paired with an
                // endBatch.
                DisplayManager.endBatch();
            }
        }

    }
}
