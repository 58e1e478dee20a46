import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads images from the class path's resources.
 */
public class ImageLoader {

  /**
   * A load failure is only logged, and gives null.
   */
  public static Image load(String path) {
    try {
      // A missing image gives the caller null, not an exception.
      return Image.createImage(path);
    } catch (IOException e) {
      System.out.println(path + " load error");
      return null;
    }
  }
}
