/*
 * MIDlet entry point. The first startApp hands control to an AppLauncher, setupGame builds the
 * canvas and the frame thread, and quit ends the app once shouldQuit is set.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class gameMIDlet extends MIDlet {

  private static gameMIDlet instance;
  public static MainCanvas gameCanvas;
  public static GameLoop gameThread;
  public static boolean shouldQuit;
  public static Display display;
  public static int initCount = 0;

  public void destroyApp(boolean condition) {
    MainCanvas.instance = null;
  }

  public void pauseApp() {
    display = Display.getDisplay(this);
    if (AppLauncher.getCurrent() == gameCanvas) {
      gameCanvas.pause();
    }
  }

  public void startApp() {
    // Only the first start creates the launcher. Later starts, such as after a pause, just show
    // the screen again.
    if (initCount == 0) {
      new AppLauncher(this).start();
      initCount++;
    } else {
      showCurrentScreen();
    }
  }

  public static void quit() {
    // Does nothing unless shouldQuit is set; the game loop calls this every frame.
    if (shouldQuit) {
      System.gc();
      MainCanvas.instance = null;
      instance.notifyDestroyed();
    }
  }

  public void setupGame() {
    instance = this;
    shouldQuit = false;
    gameCanvas = new MainCanvas();
    // GameLoop starts its thread in the constructor, so the canvas is built first.
    gameThread = new GameLoop();
  }

  public void showCurrentScreen() {
    display = Display.getDisplay(this);
    if (AppLauncher.getCurrent() == null) {
      display.setCurrent(gameCanvas);
    }
  }

  public void initGame() {
    setupGame();
  }

  public void resumeGame() {
    showCurrentScreen();
  }
}
