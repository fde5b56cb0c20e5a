/*
 * Provides small stream helpers: readAll copies a stream into memory in 4096-byte chunks until
 * read returns -1, and closeQuietly closes anything Closeable while ignoring null and IOException.
 */
package app.report.upload;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class IoUtils {
  /**
   * Reads the stream to its end; the caller closes it.
   */
  public static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    int n;
    while ((n = in.read(buf)) != -1) {
      out.write(buf, 0, n);
    }
    return out.toByteArray();
  }

  /**
   * Closes c, ignoring null and any failure.
   */
  public static void closeQuietly(Closeable c) {
    if (c == null) return;
    try {
      c.close();
    } catch (IOException e) {
    }
  }
}
