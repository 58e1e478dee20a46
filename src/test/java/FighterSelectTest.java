import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The versus fighter select, its wrap, its locks and its way back. */
public class FighterSelectTest {

  private static int cursor() {
    return Game.intField(ResultScene.class, "cursor");
  }

  @Test
  public void versusRefusesTheSameFighterAndLockedOnes() {
    Game.startToMenu();
    Game.openMenuItem(3);
    Game.pickFighter(2, 1);
    // Picking the rival's own fighter again leaves the select in mode 3.
    Game.pickFighter(3, 1);
    Game.sleep(1500);
    assertEquals(6, MainCanvas.currentScene);
    assertEquals(3, Game.intField(ResultScene.class, "mode"));

    // Fighters 2 to 4 stay locked while the score is 0.
    Game.press(Game.LEFT);
    // From 1, Left goes to 0, then wraps to 4.
    Game.press(Game.LEFT);
    assertEquals(4, cursor());
    Game.press(Game.FIRE);
    Game.sleep(1500);
    assertEquals(6, MainCanvas.currentScene);
    // Right from 4 wraps to 0.
    Game.press(Game.RIGHT);
    assertEquals(0, cursor());

    Game.press(Game.SOFT_RIGHT);
    Game.waitForMenu();
  }
}
