/*
 * Walks story mode from the opening through all four stages to the ending, winning each battle. It
 * checks that each rival matches Roster.table for fighter 1, and that the score rises by one.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Story mode from its opening, through the four roster battles, to its ending. */
public class StoryTest {

  @Test
  public void openingRosterBattlesAndEnding() {
    Game.startToMenu();
    // The score is read before the run so that the single increase from finishing it can be
    // checked.
    int score = MainCanvas.score;
    Game.openMenuItem(2);
    Game.waitFor("the opening", 10000, new Game.Condition() {
      public boolean holds() {
        return MainCanvas.currentScene == 5 && Game.intField(RollScene.class, "mode") == 0;
      }
    });
    Game.press(Game.FIRE);
    Game.pickFighter(0, 1);
    for (int stage = 0; stage < 4; stage++) {
      Game.startBattle();
      assertEquals(1, Battle.battleMode);
      // Roster.index follows the stage, and the rival is taken from row 1, the player's fighter.
      assertEquals(stage, Roster.index);
      assertEquals(Roster.table[1][stage], Battle.playerTwo.type);
      Game.win();
      Game.press(Game.FIRE);
    }
    assertEquals(score + 1, MainCanvas.score);
    Game.waitFor("the ending", 10000, new Game.Condition() {
      public boolean holds() {
        return MainCanvas.currentScene == 5 && Game.intField(RollScene.class, "mode") == 1;
      }
    });
    Game.waitForMenu();
  }
}
