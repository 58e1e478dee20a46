/**
 * Survival mode: the number of wins in the current run.
 */
public class Stats {

  /**
   * Static, so the count outlives a battle until reset starts a run.
   */
  public static int count;

  public static void reset() {
    count = 0;
  }
}
