package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/** Colour, image and layout helpers. */
public final class FontUtil {
  /** The colour with each of its red, green and blue parts moved by delta, kept in 0..255. */
  public static int shade(int color, int delta) {
    int result = 0;
    for (int shift = 16; shift >= 0; shift -= 8) {
      int part = ((color >> shift) & 0xFF) + delta;
      part = part < 0 ? 0 : part > 255 ? 255 : part;
      result |= part << shift;
    }
    return result;
  }

  public static boolean contains(Vector items, Object item) {
    return items.indexOf(item) >= 0;
  }

  /** The item alone in a row, in a cell of the width in pixels. */
  public static Action wrap(Component item, int width) {
    Action row = new Action(1);
    row.setCentered(true);
    row.addItem(item, 0, width, 0);
    return row;
  }

  /**
   * The image scaled to the width and height by nearest pixels; a height of -1 keeps the aspect
   * ratio. With keepSmall an image that already fits is returned as it is.
   */
  public static Image scaleImage(Image image, int width, int height, boolean keepSmall) {
    int w = image.getWidth();
    int h = image.getHeight();
    if (height < 0) {
      height = Math.max(1, h * width / w);
    }
    if (keepSmall && w <= width && h <= height) {
      return image;
    }
    int[] source = new int[w * h];
    image.getRGB(source, 0, w, 0, 0, w, h);
    int[] target = new int[width * height];
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        target[y * width + x] = source[(y * h / height) * w + x * w / width];
      }
    }
    return Image.createRGBImage(target, width, height, true);
  }

  /** A thumbnail of the encoded image, size pixels wide, or null when it cannot be decoded. */
  public static Image createPreview(byte[] encoded, int size) {
    try {
      return scaleImage(Image.createImage(encoded, 0, encoded.length), size, -1, false);
    } catch (Exception e) {
      return null;
    }
  }
}
