/*
 * Remembers only the last report let through, as a content hash and a time in shared preferences;
 * a different report replaces it at once.
 */
package app.report.upload;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;

/**
 * Keeps the same report from going out twice within {@link #WINDOW_MS}.
 */
public class Throttle {
  private static final long WINDOW_MS = 10 * 1000;
  private static final String PREFS = "report_throttle";

  /**
   * True when a report with the same content was let through less than WINDOW_MS ago; otherwise
   * remembers this one and returns false.
   */
  public static synchronized boolean isLimited(Context context, byte[] data) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    int hash = Arrays.hashCode(data);
    long now = System.currentTimeMillis();
    // A blocked call does not update the time, so the window runs from the last report let
    // through: the same data at 0, 5000 and 12000 ms gives false, true, false.
    if (prefs.getInt("hash", 0) == hash && now - prefs.getLong("time", 0) < WINDOW_MS) {
      return true;
    }
    prefs.edit().putInt("hash", hash).putLong("time", now).apply();
    return false;
  }
}
