/*
 * Checks Battle's private rules by calling them through Game.call on the two fighters of one
 * versus battle. holdABattle sets that battle up once, and every test shares the static player and
 * rival. Each test therefore poses the fighters it needs with pose instead of relying on what an
 * earlier test left.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The rules a battle rests on, checked on a versus battle held still: its pause menu open and the
 * MIDlet paused, so neither the game's loops nor the computer move the fighters.
 */
public class BattleRulesTest {

  private static Fighter player;
  private static Fighter rival;

  @BeforeClass
  public static void holdABattle() {
    // SOFT_LEFT opens the pause menu (phase 5) and pauseApp pauses the MIDlet, so only the tests'
    // own calls move anything.
    Game.startToMenu();
    Game.startVersus(0, 1);
    Game.press(Game.SOFT_LEFT);
    MIDletBridge.getMIDletAccess().pauseApp();
    player = Battle.playerOne;
    rival = Battle.playerTwo;
  }

  private static void pose(Fighter f, int action, int x, int steps) {
    f.posX = x;
    // Animation.update returns at once on a frozen sprite, so without this line the step count
    // would be ignored.
    f.sprite.frozen = false;
    f.sprite.setAnimation(action, 0, 0);
    for (int i = 0; i < steps; i++) {
      f.sprite.update();
    }
    f.update();
  }

  private static int damageTo(int defenderAction) {
    // The attacker stands one step into action 10, thirty pixels left of the defender, and the
    // defender's life is read before resolveAttack and compared after it.
    pose(player, 10, 200, 1);
    pose(rival, defenderAction, 230, 0);
    int life = rival.hp;
    Game.call(Battle.class, "resolveAttack", new Object[] {player, rival});
    return life - rival.hp;
  }

  @Test
  public void guardCutsDamageToAThirdAndAHopDodges() {
    int light = MainCanvas.tacticText.getInt("soldier.lAtk");
    assertEquals(light, damageTo(1));
    // This is integer division, so a light attack of 20 would take 6 from a defender in action 14.
    assertEquals(light / 3, damageTo(14));
    assertEquals(0, damageTo(8));
  }

  @Test
  public void summonNeedsMagic() {
    pose(player, 0, 200, 0);
    player.state = 0;
    player.mp = player.cMagicCost - 1;
    player.commands.setKey(8, 1);
    Game.call(Battle.class, "handleSummonFlag", new Object[] {player});
    assertFalse(player.commands.isPressed(8));
    assertEquals(0, player.sprite.currentId);
    assertEquals(player.cMagicCost - 1, player.mp);

    player.mp = player.maxMp;
    // The flag is set again because the first call cleared it.
    player.commands.setKey(8, 1);
    Game.call(Battle.class, "handleSummonFlag", new Object[] {player});
    assertEquals(18, player.sprite.currentId);
    assertEquals(player.maxMp - player.cMagicCost, player.mp);
  }

  @Test
  public void fightersArePushedApartAndKeptOnStageAndScreen() {
    pose(player, 0, 240, 0);
    pose(rival, 1, 250, 0);
    Game.call(Battle.class, "separateFighters", new Object[0]);
    // The two fighters start 10 pixels apart and must end at least hurtW apart, each moved by the
    // same distance.
    assertEquals(240 - player.posX, rival.posX - 250);
    assertTrue(rival.posX - player.posX >= player.hurtW);

    pose(player, 0, 5, 0);
    pose(rival, 1, 475, 0);
    Game.call(Battle.class, "clampToStage", new Object[] {player});
    Game.call(Battle.class, "clampToStage", new Object[] {rival});
    // These results put the stage edges at 12 and 468, and the screen's left limit at cameraX plus
    // 12.
    assertEquals(12, player.posX);
    assertEquals(468, rival.posX);

    pose(player, 0, Battle.cameraX + 3, 0);
    Game.call(Battle.class, "clampToScreen", new Object[] {player});
    assertEquals(Battle.cameraX + 12, player.posX);
  }

  @Test
  public void theComputerHoldsItsGuardThroughAnAttack() {
    Battle.phase = 0;
    pose(player, 10, 200, 0);
    pose(rival, 1, 230, 0);
    for (int i = 0; i < 200 && !rival.commands.isPressed(9); i++) {
      rival.fight(player);
    }
    // Phase 5 is restored and bit 9 is cleared so that the battle stays held for the tests that
    // follow.
    Battle.phase = 5;
    assertTrue(rival.commands.isPressed(9));
    rival.commands.setKey(9, 0);
  }

  @Test
  public void aDeathActionPlaysOn() {
    rival.hp = 0;
    pose(rival, 24, 230, 1);
    rival.hp = rival.maxHp;
    assertEquals(1, rival.sprite.frameIndex);
  }

  private static int[] render() {
    Image screen = Image.createImage(240, 320);
    Battle.paint(screen.getGraphics());
    int[] rgb = new int[240 * 320];
    screen.getRGB(rgb, 0, 240, 0, 0, 240, 320);
    return rgb;
  }

  @Test
  public void anEndedActionStaysDrawnAndIsNotTurned() {
    pose(player, 0, Battle.cameraX + 60, 0);
    int[] lastStep;
    do {
      // Each picture is taken before the update. When currentId turns -1, lastStep holds the final
      // step, and update leaves currentFrame unchanged, so the next render must match it.
      lastStep = render();
      player.sprite.update();
    } while (player.sprite.currentId != -1);
    assertArrayEquals(lastStep, render());
    player.sprite.turnAround();
    assertEquals(-1, player.sprite.currentId);
  }
}
