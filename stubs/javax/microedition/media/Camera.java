/*
 * Stand-in for a phone's camera (MMAPI "capture://video"), which this machine lacks: a snapshot is
 * a generated picture, 176x144 like a phone camera, a colour gradient with grain that differs from
 * shot to shot, encoded as PNG.
 */
package javax.microedition.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

final class Camera implements Player, VideoControl {
  private static int shots = 0;

  public void realize() {
  }

  public void start() {
  }

  public void close() {
  }

  public Control getControl(String controlType) {
    return controlType.endsWith("VideoControl") ? this : null;
  }

  public byte[] getSnapshot(String imageType) throws MediaException {
    int width = 176;
    int height = 144;
    Random grain = new Random(++shots);
    BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        int noise = grain.nextInt(24);
        int red = (x * 255 / width + shots * 40) % 200 + noise;
        int green = y * 200 / height + noise;
        int blue = 120 + noise;
        picture.setRGB(x, y, (red << 16) | (green << 8) | blue);
      }
    }
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    try {
      ImageIO.write(picture, "png", png);
    } catch (IOException e) {
      throw new MediaException(e.getMessage());
    }
    return png.toByteArray();
  }
}
