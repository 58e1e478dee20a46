/**
 * A set of key or command bits held in one int.
 */
public class KeyState {

  public int value;

  /**
   * bit is 0 to 31; any nonzero on sets it, zero clears it.
   */
  public void setKey(int bit, int on) {
    if (on != 0) {
      value |= 1 << bit;
    } else {
      value &= ~(1 << bit);
    }
  }

  public boolean isPressed(int bit) {
    return (value & (1 << bit)) != 0;
  }
}
