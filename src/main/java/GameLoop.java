/**
 * Runs the frame loop on a thread that the constructor starts. Each pass updates the scene,
 * handles MainCanvas.keyState, pads the frame out to 20 ms and lets gameMIDlet.quit end the app if
 * shouldQuit is set. The loop lasts only while the static thread field still names the running
 * thread.
 */
public class GameLoop implements Runnable {

  public static GameLoop instance;
  public static Thread thread;
  private static long frameTime;

  public GameLoop() {
    instance = this;
    thread = new Thread(this);
    thread.start();
  }

  public void run() {
    if (!gameMIDlet.shouldQuit) {
      Thread current = Thread.currentThread();
      try {
        while (current == thread) {
          long start = System.currentTimeMillis();
          MainCanvas.updateScene();
          MainCanvas.handleInput(MainCanvas.keyState);
          frameTime = System.currentTimeMillis() - start;
          // Keep frames at least 20 ms apart.
          if (frameTime < 20L) {
            synchronized (this) {
              wait(20L - frameTime);
            }
          }
          gameMIDlet.quit();
        }
      } catch (InterruptedException e) {
      }
    }
  }
}
