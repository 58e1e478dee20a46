/*
 * Drives whole versus battles through key presses while the game's threads run, then checks the
 * scene, battle phase, fighters and saved records that result. All tests start from the main menu,
 * and each ends by going back to it so that the next test can begin there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** A versus battle from the menu, its hits, its end and its pause menu. */
public class BattleTest {

  @BeforeClass
  public static void start() {
    Game.startToMenu();
  }

  @Test
  public void loadingScreenWaitsForAKey() {
    Game.openMenuItem(3);
    // In the fighter select, mode 2 chooses the player's fighter and mode 3 chooses the rival.
    Game.pickFighter(2, 0);
    Game.pickFighter(3, 1);
    Game.waitForLoading();
    // After 1.5 seconds with no key pressed, the full loading screen is still shown.
    Game.sleep(1500);
    assertEquals(1, MainCanvas.currentScene);
    Game.startBattle();
    Game.leaveBattle();
  }

  @Test
  public void playersAttackCostsTheComputerLife() {
    Game.startVersus(0, 1);
    assertEquals(0, Battle.playerTwo.maxHp - Battle.playerTwo.hp);
    Game.attackUntilHit();
    assertTrue(Battle.playerTwo.hp < Battle.playerTwo.maxHp);
    Game.leaveBattle();
  }

  @Test
  public void aWinAddsExperienceLevelsUpAndSavesIt() {
    Game.startVersus(1, 0);
    int level = MainCanvas.records[1][0];
    int exp = MainCanvas.levelExp[level];
    // Experience starts exactly at the current level's threshold, so a win adds levelSteps[level]
    // and raises the level by one.
    MainCanvas.records[1][1] = exp;
    Game.win();
    assertEquals(exp + MainCanvas.levelSteps[level], MainCanvas.records[1][1]);
    assertEquals(level + 1, MainCanvas.records[1][0]);
    // The record is zeroed before loadGame(0), so the assertions can only pass if the win was
    // saved.
    MainCanvas.records[1][0] = 0;
    MainCanvas.records[1][1] = 0;
    MainCanvas.loadGame(0);
    assertEquals(exp + MainCanvas.levelSteps[level], MainCanvas.records[1][1]);
    assertEquals(level + 1, MainCanvas.records[1][0]);
    Game.press(Game.FIRE);
    Game.waitForMenu();
  }

  @Test
  public void aLossOffersRetryOfTheSameFight() {
    Game.startVersus(0, 1);
    Game.lose();
    Game.press(Game.FIRE);
    Game.startBattle();
    assertEquals(0, Battle.playerOne.type);
    assertEquals(1, Battle.playerTwo.type);
    assertEquals(Battle.playerOne.maxHp, Battle.playerOne.hp);
    Game.leaveBattle();
  }

  @Test
  public void pauseMenuSwitchesSoundShowsKeysAndGoesBack() {
    Game.startVersus(1, 0);
    // SOFT_RIGHT opens phase 6, and pressing it again returns to play in phase 0.
    Game.press(Game.SOFT_RIGHT);
    assertEquals(6, Battle.phase);
    Game.press(Game.SOFT_RIGHT);
    assertEquals(0, Battle.phase);
    Game.press(Game.SOFT_LEFT);
    assertEquals(5, Battle.phase);
    Game.choosePauseRow(1);
    assertEquals(false, MainCanvas.soundEnabled);
    // Keeping the current lose music lets the wait below notice when the players are rebuilt.
    final MidiPlayer lose = Battle.loseMusic;
    Game.press(Game.FIRE);
    assertEquals(true, MainCanvas.soundEnabled);
    // Switched off again once the players are rebuilt and the frame has ended: leaving still
    // releases them.
    Game.waitFor("the battle's sound", 5000, new Game.Condition() {
      public boolean holds() {
        return Battle.loseMusic != lose;
      }
    });
    Game.sleep(200);
    Game.press(Game.FIRE);
    assertEquals(false, MainCanvas.soundEnabled);
    Game.choosePauseRow(2);
    Game.waitForMenu();
    assertNull(Battle.startMusic);
    // Menu item 5 switches sound back on for later tests, and SOFT_RIGHT returns from it.
    Game.openMenuItem(5);
    Game.press(Game.FIRE);
    Game.press(Game.SOFT_RIGHT);
    Game.waitForMenu();
  }
}
