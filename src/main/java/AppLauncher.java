import javax.microedition.lcdui.Displayable;

/**
 * Sets the game up for gameMIDlet and shows it. It also holds the guard table: entry i is the
 * value that the guard field numbered i in MainCanvas, Battle, Fighter and MenuScreen must match.
 */
public class AppLauncher {

  /**
   * Values repeat (28153, 1195, 47215), so a value alone does not tell which entry it is.
   */
  public static final int[] gates = {
    32615, 32531, 28153, 18934, 22060, 21555, 43959, 41174, 47215, 1195,
    47215, 62518, 15847, 64196, 5499, 28153, 27054, 8019, 28748, 1195
  };

  private final gameMIDlet midlet;

  public AppLauncher(gameMIDlet midlet) {
    this.midlet = midlet;
  }

  public void start() {
    // The game is set up before it is resumed.
    midlet.initGame();
    midlet.resumeGame();
  }

  /**
   * The screen the MIDlet's display shows; gameMIDlet sets its display before asking.
   */
  public static Displayable getCurrent() {
    return gameMIDlet.display.getCurrent();
  }
}
