/*
 * Static helpers that set, clear or test bit n through a 1<<n mask; the byte overloads widen to
 * int first, so bit 7 of a negative byte reads as set.
 */
package app.report.upload;

public class BitUtils {
  public static final byte setBit(byte src, int n, boolean v) {
    return (byte) setBit((int) src, n, v);
  }

  public static final int setBit(int src, int n, boolean v) {
    if (v) return src | (1<<n);
    return clearBit(src, n);
  }

  public static final boolean getBit(byte src, int n) {
    return getBit((int) src, n);
  }

  public static final boolean getBit(int src, int n) {
    return (src&(1<<n)) != 0;
  }

  public static final int clearBit(int src, int n) {
    return src & ~(1<<n);
  }
}
