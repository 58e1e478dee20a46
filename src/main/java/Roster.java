/**
 * Story mode opponents: table[fighter][index] is the fighter met at stage index (0 to 3).
 */
public class Roster {

  public static int index;
  /**
   * No row lists its own fighter, so nobody meets itself.
   */
  public static int[][] table = {
    {1, 2, 3, 4},
    {0, 2, 4, 3},
    {1, 0, 3, 4},
    {4, 1, 2, 0},
    {3, 1, 2, 0}
  };

  public static void init() {
    index = 0;
  }
}
