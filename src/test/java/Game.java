import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet in MicroEmulator's headless launcher, as the emulator starts it,
 * and drives it with key presses while the game's own threads run.
 */
public final class Game {

  public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
  public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

  public interface Condition {
    boolean holds();
  }

  private Game() {}

  /** Starts the MIDlet and waits for the main menu's choosing state. */
  public static void startToMenu() {
    Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "gameMIDlet"});
    waitFor("main menu choosing", 30000, new Condition() {
      public boolean holds() {
        return MainCanvas.currentScene == 2 && MenuScreen.state == 3;
      }
    });
  }

  public static void waitFor(String what, long millis, Condition condition) {
    long end = System.currentTimeMillis() + millis;
    while (!condition.holds()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
      sleep(10);
    }
  }

  /** Presses and releases a key through the emulator's display, held long enough to be seen. */
  public static void press(int keyCode) {
    hold(keyCode, 150);
  }

  public static void hold(int keyCode, long millis) {
    DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    display.keyPressed(keyCode);
    sleep(millis);
    display.keyReleased(keyCode);
    sleep(60);
  }

  /** Reads a private static int of a game class. */
  public static int intField(Class type, String name) {
    try {
      java.lang.reflect.Field field = type.getDeclaredField(name);
      field.setAccessible(true);
      return field.getInt(null);
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  /** Moves the main menu's selection down to item n (1 to 7) and opens it. */
  public static void openMenuItem(int n) {
    while (intField(MenuScreen.class, "selectedIndex") != n) {
      press(DOWN);
    }
    press(FIRE);
  }

  public static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }
}
