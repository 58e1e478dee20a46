/**
 * Screen size and font metrics shared by layout code; the font values are read from
 * MainCanvas.font when the class initializes.
 */
public class ScreenMetrics {

  public static int screenWidth;
  public static int screenHeight;
  public static int cjkCharWidth = MainCanvas.font.charWidth('中');
  public static int fontHeight = MainCanvas.font.getHeight();
}
