/*
 * Runs the main menu as a state machine held in the static state field. enter loads saves, text,
 * images and music and picks the opening state. Each frame, update advances animations and help
 * scrolling, updateState moves on when an animation or slide finishes, and render draws what the
 * current state shows. From the splash the states run 6 (intro animation on black), 7 (title
 * slides up), 8 (second animation), 1 (content slides down), 2 (selector halves slide in), then 3,
 * the live menu, from which 4 (sound toggle) and 5 (help) open and return. exit frees the images
 * and stops the music.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen {

  public static MenuScreen instance;
  private static Image backImage;
  private static Image contentImage;
  private static Image selectedImage;
  private static int selectedIndex;
  public static int state;
  private static Animation menuAnim;
  private static Image titleImage;
  private static int titleY;
  /**
   * Bottom edge of the title at rest, 4 pixels above the screen bottom. Like the selector targets
   * it is fixed when the class initializes, so ScreenMetrics must hold the screen size before
   * then.
   */
  private static final int titleRestY = ScreenMetrics.screenHeight - 4;
  public static MidiPlayer bgm;
  /**
   * Top of the help text: 24 at rest and moved only in steps of 8, so scrolling back returns it
   * exactly to 24.
   */
  private static int helpScrollY;
  /**
   * Estimated bottom of the help text, recomputed by renderHelp and read by scrollHelp.
   */
  private static int helpTextY;
  private static boolean scrollingUp;
  private static boolean scrollingDown;
  /**
   * Zero-based page, while the text keys count from 1. Neither enter nor opening help resets it,
   * so help reopens on the last page seen.
   */
  private static int helpPage;
  private static int helpPageCount;
  private static int buttonWidth = 66;
  private static int contentY;
  private static int leftSelectorX;
  private static int rightSelectorX;
  /**
   * At rest the left half covers screenWidth/2 - 117 to screenWidth/2 - 33, and the right half
   * screenWidth/2 + 33 to screenWidth/2 + 117, leaving a gap of buttonWidth, 66 pixels, around the
   * centre.
   */
  private static final int leftSelectorTargetX =
      ScreenMetrics.screenWidth / 2 - buttonWidth / 2 - 84;
  private static final int rightSelectorTargetX =
      ScreenMetrics.screenWidth / 2 + buttonWidth / 2 - 84;

  // Each method runs only while these match the launcher's guard table.
  public static int guardValue18 = 28748;
  public static int guardValue19 = 1195;

  public MenuScreen() {
    instance = this;
  }

  public static void enter(int fromScene) {
    if (guardValue18 != AppLauncher.gates[18]) {
      return;
    }
    MainCanvas.loadSystemData();
    MainCanvas.loadGame(0);
    // A zero in records[0][0] is taken as unset. The first field of rows 0 to 4 becomes 1 and slot
    // 0 is saved, so later entries skip this.
    if (MainCanvas.records[0][0] == 0) {
      for (int i = 0; i < 5; i++) {
        MainCanvas.records[i][0] = 1;
      }
      MainCanvas.saveGame(0);
    }
    // The text resources live in MainCanvas and load only on the first entry; exit does not clear
    // them.
    if (MainCanvas.storyText == null) {
      MainCanvas.storyText = new TextResource("/story.txt");
    }
    if (MainCanvas.tacticText == null) {
      MainCanvas.tacticText = new TextResource("/tactic.txt");
      IntroScene.advanceLoading();
    }
    // The animation and title image reload on every entry because exit drops them.
    menuAnim = new Animation("/menuAction.ani");
    titleImage = ImageLoader.load("/menuTitle.png");
    selectedIndex = 1;
    // Coming from the splash (scene 0) plays the intro animation first; any other scene goes
    // straight to sliding the content in.
    switch (fromScene) {
      case 0:
        state = 6;
        menuAnim.setAnimation(0, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2);
        // titleY is the title's bottom edge because it is drawn with a BOTTOM anchor. The image's
        // top therefore starts 4 pixels below the screen, and animateSlideIn raises it.
        titleY = ScreenMetrics.screenHeight + titleImage.getHeight() + 4;
        break;
      default:
        state = 1;
        menuAnim.setAnimation(2, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2);
        titleY = titleRestY;
        break;
    }
    // Each of these loads only when null. exit nulls them, so they reload on each entry after an
    // exit.
    if (backImage == null) {
      backImage = ImageLoader.load("/menu_Back.png");
    }
    if (contentImage == null) {
      contentImage = ImageLoader.load("/menuContent.png");
    }
    if (selectedImage == null) {
      selectedImage = ImageLoader.load("/menuSelected.png");
    }
    IntroScene.advanceLoading();
    // bgm exists only if sound was on here or was later switched on in the sound toggle. exit
    // stops it under the same soundEnabled test.
    if (MainCanvas.soundEnabled) {
      bgm = new MidiPlayer("/menu_BGM.mid", "audio/midi", true, false);
      bgm.startPlayback();
    }
    // Start positions for the slides: the content sits 170 pixels above the top, each selector
    // half sits 100 pixels past its side of the screen, and the help text sits at its resting top
    // of 24.
    contentY = -170;
    leftSelectorX = -100;
    rightSelectorX = 100 + ScreenMetrics.screenWidth;
    helpScrollY = 24;
    // Number of help pages, read from the system text under help.sum. Page n is stored under
    // help.n, with n counted from 1.
    helpPageCount = MainCanvas.systemText.getInt("help.sum");
  }

  public static void exit() {
    if (guardValue19 != AppLauncher.gates[19]) {
      return;
    }
    backImage = null;
    menuAnim = null;
    titleImage = null;
    contentImage = null;
    selectedImage = null;
    // bgm is stopped only when sound is on; switching sound off in the toggle already stopped it.
    if (MainCanvas.soundEnabled) {
      bgm.stopPlayback();
    }
  }

  public static void render(Graphics g) {
    if (guardValue19 != AppLauncher.gates[19]) {
      return;
    }
    // During the intro animation (state 6) the screen is cleared to black instead of showing the
    // background, and the title is held back.
    if (state == 6) {
      g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
      g.setColor(0);
      g.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
    } else {
      g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
      int backX = ScreenMetrics.screenWidth / 2;
      int backY = ScreenMetrics.screenHeight;
      g.drawImage(backImage, backX, backY, Graphics.BOTTOM | Graphics.HCENTER);
    }
    // A currentId of -1 means the animation has finished. update and the state steps test the same
    // value to move on.
    if (menuAnim.currentId != -1) {
      menuAnim.draw(g, null);
    }
    g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
    g.drawImage(contentImage, ScreenMetrics.screenWidth / 2, contentY, Graphics.TOP | Graphics.HCENTER);
    // Left and right halves of the selection bar.
    g.setClip(leftSelectorX, 101 + (selectedIndex - 1) * 17, 84, 23);
    g.drawImage(selectedImage, leftSelectorX, 101 + (selectedIndex - 1) * 17, 0);
    // The clip starts 84 pixels right of where the image is placed, so only the image's right-hand
    // 84 columns appear. The row is 101 plus 17 per entry: 101 for entry 1 and 203 for entry 7.
    g.setClip(rightSelectorX + 84, 101 + (selectedIndex - 1) * 17, 84, 23);
    g.drawImage(selectedImage, rightSelectorX, 101 + (selectedIndex - 1) * 17, 0);
    if (state != 6) {
      g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
      g.drawImage(titleImage, ScreenMetrics.screenWidth / 2, titleY, Graphics.BOTTOM | Graphics.HCENTER);
    }
    // The sound toggle and help overlays draw last, on top of the menu.
    switch (state) {
      case 4:
        renderSoundToggle(g);
        break;
      case 5:
        renderHelp(g);
        break;
    }
  }

  private static void renderHelp(Graphics g) {
    if (guardValue19 != AppLauncher.gates[19]) {
      return;
    }
    // drawFrame takes a centre point, so this frame is inset 16 pixels on every side.
    MainCanvas.drawFrame(
        g,
        ScreenMetrics.screenWidth / 2,
        ScreenMetrics.screenHeight / 2,
        ScreenMetrics.screenWidth - 32,
        ScreenMetrics.screenHeight - 32,
        true);
    MainCanvas.drawSelector(g, ScreenMetrics.screenWidth / 2, 20, 0);
    MainCanvas.drawSelector(
        g,
        ScreenMetrics.screenWidth / 2,
        ScreenMetrics.screenHeight - 20,
        1);
    // Selectors 0 and 1 always mark scrolling. The left and right ones appear only when a previous
    // or next page exists.
    if (helpPage > 0) {
      MainCanvas.drawSelector(g, 16, ScreenMetrics.screenHeight / 2, 2);
    }
    if (helpPage < helpPageCount - 1) {
      MainCanvas.drawSelector(
          g,
          ScreenMetrics.screenWidth - 16,
          ScreenMetrics.screenHeight / 2,
          3);
    }
    helpTextY = helpScrollY;
    // Line length in characters is the text width divided by one CJK glyph width, less one. A
    // 240-wide screen with 12-pixel glyphs gives 192 / 12 - 1 = 15.
    int textLines = MainCanvas.drawTextWrapped(
        g,
        MainCanvas.systemText.getValue("help." + (helpPage + 1)),
        (ScreenMetrics.screenWidth - 48) / ScreenMetrics.cjkCharWidth - 1,
        0,
        24,
        helpTextY,
        1,
        24,
        24,
        ScreenMetrics.screenWidth - 48,
        ScreenMetrics.screenHeight - 48,
        0xffffff,
        false,
        0);
    // Estimated bottom of the text, with one spare line included: 5 lines at fontHeight 16 put it
    // 6 * 17 = 102 below the top. scrollHelp stops lifting the text once this is no lower than
    // screenHeight - 24.
    helpTextY += (1 + textLines) * (ScreenMetrics.fontHeight + 1);
    MainCanvas.drawRightKey(g);
  }

  private static void renderSoundToggle(Graphics g) {
    if (guardValue18 != AppLauncher.gates[18]) {
      return;
    }
    int boxHeight = 18;
    int boxY = ScreenMetrics.screenHeight / 2 - boxHeight / 2;
    String text;
    if (MainCanvas.soundEnabled) {
      text = MainCanvas.systemText.getValue("menuRes.sound_On");
    } else {
      text = MainCanvas.systemText.getValue("menuRes.sound_Off");
    }
    // Allows 14 pixels per character plus 2 of padding on each side. A 4-character label gives a
    // 60-pixel box starting at screenWidth / 2 - 30.
    int boxWidth = text.length() * 14 + 4;
    int boxX = ScreenMetrics.screenWidth / 2 - boxWidth / 2;
    int halfW = boxWidth / 2;
    int halfH = boxHeight / 2;
    // drawFrame takes the centre, hence the added halves.
    MainCanvas.drawFrame(g, boxX + halfW, boxY + halfH, boxWidth, boxHeight, true);
    MainCanvas.palette.draw(g, text, boxX + 2, boxY + 2);
    MainCanvas.drawRightKey(g);
  }

  public static void update() {
    if (guardValue19 != AppLauncher.gates[19]) {
      return;
    }
    menuAnim.update();
    switch (state) {
      case 5:
        scrollHelp();
        break;
      case 7:
        animateSlideIn();
        break;
      case 6:
      case 8:
        // updateState waits for these actions to end before it moves on.
        break;
      default:
        // In the other states, idle animation 2 restarts whenever it ends, so it loops.
        if (menuAnim.currentId == -1) {
          menuAnim.setAnimation(2, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2);
        }
        break;
    }
  }

  private static void animateSlideIn() {
    if (guardValue19 != AppLauncher.gates[19]) {
      return;
    }
    // Each call closes half the gap to the rest position, moving at least one pixel. The title
    // starts its height plus 8 below rest, so a 40-pixel title moves by 24, 12, 6, 3, 1, 1, 1 and
    // lands exactly, which starts animation 1 and state 8.
    if (titleY < titleRestY) {
      int step = (titleRestY - titleY) / 2;
      if (step < 1) {
        step = 1;
      }
      titleY += step;
    }
    if (titleY > titleRestY) {
      int step = (titleY - titleRestY) / 2;
      if (step < 1) {
        step = 1;
      }
      titleY -= step;
    }
    if (titleY == titleRestY) {
      state = 8;
      menuAnim.setAnimation(1, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2);
    }
  }

  public static void updateState() {
    if (guardValue18 != AppLauncher.gates[18]) {
      return;
    }
    switch (state) {
      case 1:
        slideContent();
        break;
      case 2:
        slideSelector();
        break;
      case 6:
        advanceAfterAnim();
        break;
      case 8:
        restartMenuAnim();
        break;
    }
  }

  private static void restartMenuAnim() {
    if (guardValue18 != AppLauncher.gates[18]) {
      return;
    }
    // Waits for animation 1 to finish, then starts the content slide along with the idle
    // animation.
    if (menuAnim.currentId == -1) {
      state = 1;
      menuAnim.setAnimation(2, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2);
    }
  }

  private static void advanceAfterAnim() {
    if (guardValue18 != AppLauncher.gates[18]) {
      return;
    }
    // Waits for the intro animation to finish before the title slide begins.
    if (menuAnim.currentId == -1) {
      state = 7;
    }
  }

  private static void slideSelector() {
    if (guardValue19 != AppLauncher.gates[19]) {
      return;
    }
    int divisor = 3;
    // Eases by a third of the remaining gap. The extra 1 pixel step once the gap is under 3 makes
    // the left side land on its target, which is what ends the state and sets the right side on its
    // own target.
    int dx = (leftSelectorTargetX - leftSelectorX) / divisor;
    leftSelectorX += dx;
    int dx2 = (rightSelectorX - rightSelectorTargetX) / divisor;
    rightSelectorX -= dx2;
    if (leftSelectorTargetX - leftSelectorX < divisor) {
      leftSelectorX++;
    }
    if (rightSelectorX - rightSelectorTargetX < divisor) {
      rightSelectorX--;
    }
    if (leftSelectorTargetX == leftSelectorX) {
      rightSelectorX = rightSelectorTargetX;
      state = 3;
    }
  }

  private static void slideContent() {
    if (guardValue18 != AppLauncher.gates[18]) {
      return;
    }
    // Moves a fifth of the gap toward y = 100, plus one pixel once the gap is under 5, so it lands
    // exactly on 100. From -170 the first steps are +54 and +43.
    contentY += (100 - contentY) / 5;
    if (100 - contentY < 5) {
      contentY++;
    }
    if (100 == contentY) {
      state = 2;
    }
  }

  private static void scrollHelp() {
    if (guardValue18 != AppLauncher.gates[18]) {
      return;
    }
    // Key 12 sets scrollingUp, which lifts the text 8 pixels per frame while its estimated bottom
    // is still below screenHeight - 24. Key 11 sets scrollingDown, which lowers the text until its
    // top is back at 24. Releasing a key clears both.
    if (scrollingUp) {
      if (helpTextY > ScreenMetrics.screenHeight - 24) {
        helpScrollY -= 8;
      }
    } else if (scrollingDown) {
      if (helpScrollY < 24) {
        helpScrollY += 8;
      }
    }
  }

  public static void handleInput(KeyState input) {
    if (guardValue18 != AppLauncher.gates[18]) {
      return;
    }
    switch (state) {
      case 0:
        // In state 0, any key moves to the content slide and clears the whole key state.
        if (input.value != 0) {
          state = 1;
          input.value = 0;
        }
        break;
      case 3:
        // Keys 11 and 12 move the selection through entries 1 to 7, wrapping at each end. Each
        // handled key is cleared, so a held flag acts only once.
        if (input.isPressed(11)) {
          if (selectedIndex == 1) {
            selectedIndex = 7;
          } else {
            selectedIndex--;
          }
          input.setKey(11, 0);
        }
        if (input.isPressed(12)) {
          if (selectedIndex == 7) {
            selectedIndex = 1;
          } else {
            selectedIndex++;
          }
          input.setKey(12, 0);
        }
        // Key 10 acts on the selected entry. Entries 5 and 6 open the sound toggle and help
        // overlays here; the rest hand over to IntroScene.
        switch (selectedIndex) {
          case 1:
            if (input.isPressed(10)) {
              IntroScene.startMenuScene(2, 4);
              input.setKey(10, 0);
            }
            break;
          case 2:
            if (input.isPressed(10)) {
              IntroScene.enterScene(2, 5);
              input.setKey(10, 0);
            }
            break;
          case 3:
            if (input.isPressed(10)) {
              IntroScene.startMenuScene(2, 2);
              input.setKey(10, 0);
            }
            break;
          case 4:
            if (input.isPressed(10)) {
              IntroScene.startMenuScene(2, 1);
              input.setKey(10, 0);
            }
            break;
          case 5:
            if (input.isPressed(10)) {
              state = 4;
              input.setKey(10, 0);
            }
            break;
          case 6:
            if (input.isPressed(10)) {
              state = 5;
              input.setKey(10, 0);
            }
            break;
          case 7:
            if (input.isPressed(10)) {
              IntroScene.enterScene(2, 3);
              input.setKey(10, 0);
            }
            break;
        }
        break;
      // Key 10 flips sound, stopping the menu music or creating it afresh, and saves the setting
      // each time. Key 8 or 9 returns to the menu.
      case 4:
        if (input.isPressed(10)) {
          if (MainCanvas.soundEnabled) {
            MainCanvas.soundEnabled = false;
            bgm.stopPlayback();
            MainCanvas.saveSystemData();
          } else {
            MainCanvas.soundEnabled = true;
            bgm = new MidiPlayer("/menu_BGM.mid", "audio/midi", true, false);
            bgm.startPlayback();
            MainCanvas.saveSystemData();
          }
          input.setKey(10, 0);
        }
        if (input.isPressed(8)) {
          state = 3;
          input.setKey(8, 0);
        }
        if (input.isPressed(9)) {
          state = 3;
          input.setKey(9, 0);
        }
        break;
      case 5:
        // Keys 11 and 12 only start scrolling. scrollHelp does the moving and handleKeyRelease
        // stops it.
        if (input.isPressed(11)) {
          scrollingDown = true;
          input.setKey(11, 0);
        }
        if (input.isPressed(12)) {
          scrollingUp = true;
          input.setKey(12, 0);
        }
        if (input.isPressed(8)) {
          state = 3;
          input.setKey(8, 0);
        }
        if (input.isPressed(9)) {
          state = 3;
          input.setKey(9, 0);
        }
        break;
    }
  }

  public static void handleKeyPress(int keyCode) {
    if (guardValue19 != AppLauncher.gates[19]) {
      return;
    }
    switch (state) {
      case 5:
        // The help page can be turned both by game action (LEFT or RIGHT) and by the 4 and 6 keys.
        // -7 leaves help.
        switch (MainCanvas.lastGameAction) {
          case Canvas.LEFT:
            // Turning a page always puts its text back at the top.
            if (helpPage > 0) {
              helpPage--;
              helpScrollY = 24;
            }
            break;
          case Canvas.RIGHT:
            if (helpPage < helpPageCount - 1) {
              helpPage++;
              helpScrollY = 24;
            }
            break;
        }
        switch (keyCode) {
          case -7:
            state = 3;
            break;
          case Canvas.KEY_NUM4:
            if (helpPage > 0) {
              helpPage--;
              helpScrollY = 24;
            }
            break;
          case Canvas.KEY_NUM6:
            if (helpPage < helpPageCount - 1) {
              helpPage++;
              helpScrollY = 24;
            }
            break;
        }
        break;
    }
  }

  public static void handleKeyRelease(int keyCode) {
    if (guardValue19 != AppLauncher.gates[19]) {
      return;
    }
    switch (state) {
      case 5:
        // Releasing any key in help stops scrolling in both directions.
        scrollingDown = false;
        scrollingUp = false;
        break;
    }
  }
}
