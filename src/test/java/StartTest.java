import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The MIDlet starts, shows the splash, and the transition leads to the main menu; the texts
 * it reads.
 */
public class StartTest {

  @Test
  public void splashGivesWayToMainMenu() {
    Game.startToMenu();
    assertEquals(2, MainCanvas.currentScene);
    assertEquals(0, IntroScene.state);
  }

  @Test
  public void aTextsLastLineNeedsNoLineFeed() {
    // The file's last line has no line feed, yet its value is read.
    assertEquals(2, new TextResource("/lastLine.txt").getInt("b"));
  }
}
