import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 1: the MIDlet starts, shows the splash, and the transition leads to the main menu. */
public class StartTest {

  @Test
  public void splashGivesWayToMainMenu() {
    Game.startToMenu();
    assertEquals(2, MainCanvas.currentScene);
    assertEquals(0, IntroScene.state);
  }
}
