import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet in MicroEmulator's headless launcher, as the emulator starts it,
 * and drives it with key presses while the game's own threads run.
 */
public final class Game {

  /**
   * The emulator's key codes. Digit keys are passed as their characters, as in press('5').
   */
  public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
  public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

  public interface Condition {
    boolean holds();
  }

  private Game() {}

  /** Starts the MIDlet and waits for the main menu's choosing state. */
  public static void startToMenu() {
    // The system class loader lets the tests read the same static fields the MIDlet changes. The
    // record store is kept in memory.
    Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "gameMIDlet"});
    waitForMenu();
  }

  /** Waits for the main menu's choosing state, after its slides. */
  public static void waitForMenu() {
    waitFor("the main menu", 30000, new Condition() {
      public boolean holds() {
        return MainCanvas.currentScene == 2 && MenuScreen.state == 3;
      }
    });
  }

  public static void waitFor(String what, long millis, Condition condition) {
    long end = System.currentTimeMillis() + millis;
    // Polls every 10 ms; the timeout message reports every state that could be stuck.
    while (!condition.holds()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what + ": scene "
            + MainCanvas.currentScene + ", transition " + IntroScene.state + " to "
            + IntroScene.toScene + ", menu " + MenuScreen.state + ", battle " + Battle.phase + ", select " + intField(ResultScene.class, "mode"));
      }
      sleep(10);
    }
  }

  /** Presses and releases a key through the emulator's display, held long enough to be seen. */
  public static void press(int keyCode) {
    // Held 150 ms so a game frame sees the key, then 60 ms released before the next key.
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
      // null works only for static fields; anything else ends in an AssertionError.
      return field.getInt(null);
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  /** Calls a private static method of a game class by name. */
  public static void call(Class type, String name, Object[] args) {
    try {
      java.lang.reflect.Method[] methods = type.getDeclaredMethods();
      for (int i = 0; i < methods.length; i++) {
        // The first method with that name is called; overloads are not told apart.
        if (methods[i].getName().equals(name)) {
          methods[i].setAccessible(true);
          methods[i].invoke(null, args);
          return;
        }
      }
    } catch (Exception e) {
      // An exception thrown by the called method also ends here, wrapped by invoke.
      throw new AssertionError(e);
    }
    // Reached only when no declared method has that name.
    throw new AssertionError("no method " + name);
  }

  /** Moves the main menu's selection down to item n (1 to 7) and opens it. */
  public static void openMenuItem(int n) {
    pressUntil(DOWN, MenuScreen.class, "selectedIndex", n);
    press(FIRE);
  }

  /** Waits for the fighter select in the given mode, moves to fighter n and confirms it. */
  public static void pickFighter(final int mode, int n) {
    waitFor("fighter select", 20000, new Condition() {
      public boolean holds() {
        return MainCanvas.currentScene == 6 && intField(ResultScene.class, "mode") == mode;
      }
    });
    pressUntil(RIGHT, ResultScene.class, "cursor", n);
    press(FIRE);
  }

  /** Waits for the loading screen's bar to fill before a battle. */
  public static void waitForLoading() {
    waitFor("battle loaded", 20000, new Condition() {
      public boolean holds() {
        return MainCanvas.currentScene == 1 && IntroScene.toScene == 4
            && intField(IntroScene.class, "loadingProgress") == 10;
      }
    });
  }

  /** Waits for the loading screen to finish, starts the battle with a key, and waits for it. */
  public static void startBattle() {
    waitForLoading();
    press('5');
    waitFor("battle", 10000, new Condition() {
      public boolean holds() {
        return MainCanvas.currentScene == 4 && Battle.phase == 0;
      }
    });
  }

  /** From the main menu: versus, the player's fighter, the rival, and the battle started. */
  public static void startVersus(int player, int rival) {
    openMenuItem(3);
    pickFighter(2, player);
    pickFighter(3, rival);
    startBattle();
  }

  /** Wins the battle: the rival is left one life point and the player attacks until it falls. */
  public static void win() {
    // One life point, so any hit ends the battle.
    Battle.playerTwo.hp = 1;
    attackUntilHit();
    waitFor("the result", 10000, new Condition() {
      public boolean holds() {
        return Battle.phase == 3;
      }
    });
  }

  /** Loses the battle: the player is left one life point and the computer ends it. */
  public static void lose() {
    Battle.playerOne.hp = 1;
    // This depends on the computer landing a hit, hence the long wait.
    waitFor("a loss", 60000, new Condition() {
      public boolean holds() {
        return Battle.phase == 4;
      }
    });
  }

  /**
   * Walks the player up to the rival and attacks until the rival's life drops. The player's life
   * is kept full, so the computer cannot end the battle first.
   */
  public static void attackUntilHit() {
    final Fighter rival = Battle.playerTwo;
    final int life = rival.hp;
    long end = System.currentTimeMillis() + 20000;
    // Also stops if the battle leaves phase 0.
    while (rival.hp == life && Battle.phase == 0) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("no hit landed");
      }
      Battle.playerOne.hp = Battle.playerOne.maxHp;
      int distance = rival.posX - Battle.playerOne.posX;
      // Beyond 40 pixels the player walks toward the rival, else attacks.
      if (Math.abs(distance) > 40) {
        hold(distance > 0 ? RIGHT : LEFT, 100);
      } else {
        press(FIRE);
      }
    }
  }

  /** Moves the battle's pause menu cursor to row n and chooses it. */
  public static void choosePauseRow(int n) {
    pressUntil(DOWN, Battle.class, "menuCursor", n);
    press(FIRE);
  }

  /** Presses a key until a game class's int field reads value; a wrap that misses it fails. */
  public static void pressUntil(int key, Class type, String field, int value) {
    // At most 20 presses; a field that skips past the value fails.
    for (int i = 0; intField(type, field) != value; i++) {
      if (i == 20) {
        throw new AssertionError(field + " never reached " + value);
      }
      press(key);
    }
  }

  /** Leaves a battle through its pause menu's "back" and waits for the main menu. */
  public static void leaveBattle() {
    press(SOFT_LEFT);
    choosePauseRow(2);
    waitForMenu();
  }

  public static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }
}
