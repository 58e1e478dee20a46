import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Up wraps from the first item to the last, Quit, and the MIDlet ends. */
public class QuitTest {

  @Test
  public void quitEndsTheMidlet() {
    Game.startToMenu();
    // Up from the first item wraps to the last, Quit.
    Game.press(Game.UP);
    Game.press(Game.FIRE);
    Game.waitFor("the MIDlet to end", 10000, new Game.Condition() {
      public boolean holds() {
        return !(MIDletBridge.getCurrentMIDlet() instanceof gameMIDlet);
      }
    });
    assertTrue(gameMIDlet.shouldQuit);
    // The canvas instance is cleared once the MIDlet ends.
    assertFalse(MainCanvas.instance != null);
  }
}
