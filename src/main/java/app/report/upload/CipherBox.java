/*
 * Holds one encrypted report and lays it out as a single byte array: the type byte, then the IV,
 * then the ciphertext.
 */
package app.report.upload;

/**
 * An encrypted report: one byte naming the cipher, then the IV, then the ciphertext.
 */
public class CipherBox {
  /** AES/CBC/PKCS5Padding with a 16-byte IV. */
  public static final byte AES_CBC = 1;
  /** AES/GCM/NoPadding with a 12-byte IV and a 128-bit tag. */
  public static final byte AES_GCM = 2;

  private final byte type;
  private final byte[] iv;
  private final byte[] data;

  CipherBox(byte type, byte[] iv, byte[] data) {
    this.type = type;
    this.iv = iv;
    this.data = data;
  }

  public byte[] toBytes() {
    // For AES_CBC with a 16-byte IV and 32 bytes of ciphertext this is 1 + 16 + 32 = 49 bytes, and
    // the ciphertext starts at index 17.
    byte[] out = new byte[1 + iv.length + data.length];
    out[0] = type;
    System.arraycopy(iv, 0, out, 1, iv.length);
    System.arraycopy(data, 0, out, 1 + iv.length, data.length);
    return out;
  }
}
