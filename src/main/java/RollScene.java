/*
 * Shows a text crawl under a picture. setup picks mode 0 for scene 2 or mode 1 for scene 4, loads
 * that mode's image and story text, and starts music when sound is on. update moves the text up
 * one pixel per call and, once it has scrolled past, leaves for another scene; the confirm key
 * leaves the same way at once. render paints black, the picture centred on the upper quarter line,
 * the wrapped text clipped to a window in the lower half, and alpha-tile bands over the top and
 * bottom edges of both. The modes differ only in image, text key, next scene and one
 * drawTextWrapped argument.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RollScene {

  private static String rollText;
  private static int textY;
  private static int charsPerLine;
  private static int textBlockHeight;
  private static int scrollStep;
  private static int topY;
  private static int windowHeight;
  private static int mode;
  private static Image alphaTile;
  private static Image backgroundImage;
  public static MidiPlayer bgm;

  public static void setup(int sceneId) {
    scrollStep = 1;
    // Any other sceneId keeps the mode from the previous setup.
    switch (sceneId) {
      case 2:
        mode = 0;
        break;
      case 4:
        mode = 1;
        break;
    }

    if (MainCanvas.soundEnabled) {
      bgm = new MidiPlayer("/roll_BGM.mid", "audio/midi", true, false);
      bgm.startPlayback();
    }

    switch (mode) {
      case 0:
        backgroundImage = ImageLoader.load("/roll_Start.png");
        rollText = MainCanvas.storyText.getValue("rollRes.start");
        // The text window fills the lower half, with an 8-pixel margin above and below. On a
        // 320-high screen topY is 168 and the window is 144 high.
        topY = ScreenMetrics.screenHeight / 2 + 8;
        windowHeight = ScreenMetrics.screenHeight - topY - 8;
        break;
      case 1:
        backgroundImage = ImageLoader.load("/rollEnd.png");
        rollText = MainCanvas.storyText.getValue("rollRes.end");
        topY = ScreenMetrics.screenHeight / 2 + 8;
        windowHeight = ScreenMetrics.screenHeight - topY - 8;
        break;
    }
    // Line length is the screen width in CJK glyphs, less 5: 240 / 12 - 5 = 15.
    charsPerLine = ScreenMetrics.screenWidth / ScreenMetrics.cjkCharWidth - 5;
    // Approximate height of the text; integer division drops any partial line. 100 characters at
    // 15 per line count as 6 lines.
    textBlockHeight = rollText.length() / charsPerLine * ScreenMetrics.fontHeight;
    alphaTile = ImageLoader.load("/roll_Alpha.png");
    // The text starts just below the window and rises into it.
    textY = topY + windowHeight;
  }

  public static void release() {
    rollText = null;
    alphaTile = null;
    backgroundImage = null;
    // bgm exists only if sound was on at setup, so it is stopped under the same test.
    if (MainCanvas.soundEnabled) {
      bgm.stopPlayback();
    }
    bgm = null;
  }

  public static void render(Graphics g) {
    int tileWidth = alphaTile.getWidth();
    int tileHeight = alphaTile.getHeight();
    int halfTile = tileHeight / 2;
    switch (mode) {
      case 0:
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        int bgWidth = backgroundImage.getWidth();
        int bgHeight = backgroundImage.getHeight();
        int bgX = ScreenMetrics.screenWidth / 2 - bgWidth / 2;
        int bgY = ScreenMetrics.screenHeight / 4 - bgHeight / 2;
        g.drawImage(backgroundImage, bgX, bgY, 0);
        // Each alpha tile is split in half. Its top half is clipped onto the picture's top edge,
        // and, placed two half-heights above the bottom, its bottom half is clipped onto the
        // bottom edge. Only whole tiles are drawn, so any width beyond the last whole tile is left
        // uncovered.
        for (int tile = 0; tile < bgWidth / tileWidth; tile++) {
          g.setClip(bgX + tile * tileWidth, bgY, tileWidth, halfTile);
          g.drawImage(alphaTile, bgX + tile * tileWidth, bgY, 0);
          g.setClip(bgX + tile * tileWidth, bgY + bgHeight - halfTile, tileWidth, halfTile);
          g.drawImage(alphaTile, bgX + tile * tileWidth, (bgY + bgHeight) - halfTile * 2, 0);
        }
        MainCanvas.drawTextWrapped(
            g,
            rollText,
            charsPerLine,
            Graphics.TOP | Graphics.HCENTER,
            ScreenMetrics.screenWidth / 2,
            textY,
            1,
            0,
            topY,
            ScreenMetrics.screenWidth,
            windowHeight,
            0xffffff,
            false,
            0xffffff);
        // The same half-tile bands are drawn over the top and bottom of the text window, above the
        // text.
        for (int tile = 0; tile < ScreenMetrics.screenWidth / tileWidth; tile++) {
          g.setClip(tile * tileWidth, topY, tileWidth, halfTile);
          g.drawImage(alphaTile, tile * tileWidth, topY, 0);
          g.setClip(tile * tileWidth, (topY + windowHeight) - halfTile, tileWidth, halfTile);
          g.drawImage(alphaTile, tile * tileWidth, (topY + windowHeight) - halfTile * 2, 0);
        }
        break;
      case 1:
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        int bgWidth2 = backgroundImage.getWidth();
        int bgHeight2 = backgroundImage.getHeight();
        int bgX2 = ScreenMetrics.screenWidth / 2 - bgWidth2 / 2;
        int bgY2 = ScreenMetrics.screenHeight / 4 - bgHeight2 / 2;
        g.drawImage(backgroundImage, bgX2, bgY2, 0);
        for (int tile = 0; tile < bgWidth2 / tileWidth; tile++) {
          g.setClip(bgX2 + tile * tileWidth, bgY2, tileWidth, halfTile);
          g.drawImage(alphaTile, bgX2 + tile * tileWidth, bgY2, 0);
          g.setClip(
              bgX2 + tile * tileWidth,
              bgY2 + bgHeight2 - halfTile,
              tileWidth,
              halfTile);
          g.drawImage(
              alphaTile,
              bgX2 + tile * tileWidth,
              (bgY2 + bgHeight2) - halfTile * 2,
              0);
        }
        MainCanvas.drawTextWrapped(
            g,
            rollText,
            charsPerLine,
            Graphics.TOP | Graphics.HCENTER,
            ScreenMetrics.screenWidth / 2,
            textY,
            0,
            0,
            topY,
            ScreenMetrics.screenWidth,
            windowHeight,
            0xffffff,
            false,
            0xffffff);
        for (int tile = 0; tile < ScreenMetrics.screenWidth / tileWidth; tile++) {
          g.setClip(tile * tileWidth, topY, tileWidth, halfTile);
          g.drawImage(alphaTile, tile * tileWidth, topY, 0);
          g.setClip(tile * tileWidth, (topY + windowHeight) - halfTile, tileWidth, halfTile);
          g.drawImage(
              alphaTile,
              tile * tileWidth,
              (topY + windowHeight) - halfTile * 2,
              0);
        }
        break;
    }
  }

  public static void update() {
    textY -= scrollStep;
    switch (mode) {
      case 0:
        // Ends once the text top is a block height above the window top. With topY 168 and a
        // 96-pixel block, that happens when textY falls below 72.
        if (textY < topY - textBlockHeight) {
          IntroScene.startMenuScene(5, 0);
        }
        break;
      case 1:
        if (textY < topY - textBlockHeight) {
          IntroScene.enterScene(5, 2);
        }
        break;
    }
  }

  public static void handleInput(KeyState input) {
    // Key 10 skips straight to the scene the crawl would reach at its end.
    if (input.isPressed(10)) {
      switch (mode) {
        case 0:
          IntroScene.startMenuScene(5, 0);
          break;
        case 1:
          IntroScene.enterScene(5, 2);
          break;
      }
    }
  }
}
