import javax.microedition.lcdui.Image;

/**
 * Holds an LCDUI Image decoded from a whole byte array. Any failure during decoding clears the
 * reference and is rethrown, and release drops the image later.
 */
public class ImageResource {
  Image image;

  public void release() { this.image = null; }

  ImageResource(byte[] imageData) {
    try {
      this.image = Image.createImage(imageData, 0, imageData.length);
    } catch (Throwable e) {
      this.release();
      throw e;
    }
  }

  public Image getImage() { return this.image; }
}
