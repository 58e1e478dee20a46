import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The main menu's sound setting and help pages, and pause and resume. */
public class MenuTest {

  @BeforeClass
  public static void start() {
    Game.startToMenu();
  }

  private static void backToChoosing() {
    Game.press(Game.SOFT_RIGHT);
    Game.waitFor("menu choosing", 5000, new Game.Condition() {
      public boolean holds() {
        return MenuScreen.state == 3;
      }
    });
  }

  @Test
  public void soundChoiceIsSavedAndReadBackWhenTheMenuIsEntered() {
    // Nothing is saved on the first start, so loading keeps the default.
    assertTrue(MainCanvas.soundEnabled);
    assertTrue(MenuScreen.bgm.playing);

    Game.openMenuItem(5);
    assertEquals(4, MenuScreen.state);
    Game.press(Game.FIRE);
    assertFalse(MainCanvas.soundEnabled);
    assertFalse(MenuScreen.bgm.playing);
    backToChoosing();

    // Leave the menu for the fighter select and come back: entering the menu reads the store.
    MainCanvas.soundEnabled = true;
    Game.openMenuItem(3);
    Game.waitFor("fighter select", 10000, new Game.Condition() {
      public boolean holds() {
        return MainCanvas.currentScene == 6;
      }
    });
    Game.press(Game.SOFT_RIGHT);
    Game.waitForMenu();
    assertFalse(MainCanvas.soundEnabled);

    Game.openMenuItem(5);
    Game.press(Game.FIRE);
    assertTrue(MainCanvas.soundEnabled);
    assertTrue(MenuScreen.bgm.playing);
    backToChoosing();
  }

  @Test
  public void helpPagesTurnAndScrollWithinTheirLimits() {
    Game.openMenuItem(6);
    assertEquals(5, MenuScreen.state);
    Game.press(Game.LEFT);
    // Left on the first page stays on page 0.
    assertEquals(0, Game.intField(MenuScreen.class, "helpPage"));
    Game.press(Game.RIGHT);
    // '6' turns the page like Right, so page 2 is reached.
    Game.press('6');
    assertEquals(2, Game.intField(MenuScreen.class, "helpPage"));
    Game.press(Game.RIGHT);
    // Page 2 is the last one.
    assertEquals(2, Game.intField(MenuScreen.class, "helpPage"));
    Game.press('4');
    Game.press('4');
    assertEquals(0, Game.intField(MenuScreen.class, "helpPage"));

    // The first page is longer than the frame: Down scrolls it up until its end shows.
    Game.hold(Game.DOWN, 3000);
    int bottom = Game.intField(MenuScreen.class, "helpScrollY");
    // The scroll starts at 24 and only decreases.
    assertTrue(bottom < 24);
    Game.hold(Game.DOWN, 500);
    // Holding on past the end leaves the scroll where it stopped.
    assertEquals(bottom, Game.intField(MenuScreen.class, "helpScrollY"));
    Game.hold(Game.UP, 3000);
    assertEquals(24, Game.intField(MenuScreen.class, "helpScrollY"));
    backToChoosing();
  }

  @Test
  public void pauseShowsThePauseScreenAndFireResumes() {
    // Pausing stops the music; Up does not resume, only Fire does.
    MIDletBridge.getMIDletAccess().pauseApp();
    assertTrue(MainCanvas.paused);
    assertFalse(MenuScreen.bgm.playing);
    Game.press(Game.UP);
    assertEquals(3, MenuScreen.state);
    Game.press(Game.FIRE);
    assertFalse(MainCanvas.paused);
    assertTrue(MenuScreen.bgm.playing);
  }
}
