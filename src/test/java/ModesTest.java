/*
 * Plays one battle in practice mode and a survival run, checking that life, magic and the win
 * count carry across rounds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Practice and survival. */
public class ModesTest {

  @BeforeClass
  public static void start() {
    Game.startToMenu();
  }

  @Test
  public void practiceStartsWithFullMagicAndRefillsLife() {
    Game.openMenuItem(1);
    // Practice uses select modes 4 and 5.
    Game.pickFighter(4, 0);
    Game.pickFighter(5, 1);
    Game.startBattle();
    assertEquals(4, Battle.battleMode);
    assertEquals(Battle.playerOne.maxMp, Battle.playerOne.mp);
    // Life is dropped well below full and must be refilled within two seconds.
    Battle.playerOne.hp = 10;
    Game.waitFor("life refilled", 2000, new Game.Condition() {
      public boolean holds() {
        return Battle.playerOne.hp == Battle.playerOne.maxHp;
      }
    });
    Game.leaveBattle();
  }

  @Test
  public void survivalKeepsLifeIntoTheNextRoundAndCountsWins() {
    Game.openMenuItem(4);
    // Survival asks only for the player's fighter, in mode 1, and the rival is never fighter 0.
    Game.pickFighter(1, 0);
    Game.startBattle();
    assertEquals(2, Battle.battleMode);
    assertTrue(Battle.playerTwo.type != 0);
    assertEquals(0, Stats.count);
    Game.win();
    // These values are set after the win so that the next round shows they were carried over.
    Battle.playerOne.hp = 40;
    Battle.playerOne.mp = 7;
    Game.press(Game.FIRE);
    Game.startBattle();
    assertEquals(1, Stats.count);
    assertEquals(40, Battle.playerOne.hp);
    assertEquals(7, Battle.playerOne.mp);
    assertTrue(Battle.playerTwo.type != 0);

    // A loss ends the run: only "back" is offered.
    Game.lose();
    // After a loss the pause menu index is 1, and UP cannot move it.
    assertEquals(1, Game.intField(Battle.class, "menuIndex"));
    Game.press(Game.UP);
    assertEquals(1, Game.intField(Battle.class, "menuIndex"));
    Game.press(Game.FIRE);
    Game.waitForMenu();
  }
}
