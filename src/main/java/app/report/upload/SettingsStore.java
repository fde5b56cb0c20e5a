/*
 * Reads and writes the sender's values in shared preferences. refresh must run before snapshot,
 * which returns null until then. markSent does not change a snapshot already taken, so a new
 * refresh is needed to see the new count and time.
 */
package app.report.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

/**
 * The sender's settings: the install id (made on first use) and when and how often a report was
 * sent.
 */
public class SettingsStore {
  private static final String PREFS = "report_settings";
  private static final String KEY_INSTALL_ID = "install_id";
  private static final String KEY_LAST_SENT = "last_sent";
  private static final String KEY_SENT_COUNT = "sent_count";

  private final SharedPreferences prefs;
  private ContextSnapshot snapshot;

  private SettingsStore(Context context) {
    prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }

  /**
   * Makes a new store on every call; all stores read the same preferences file.
   */
  public static SettingsStore of(Context context) {
    return new SettingsStore(context);
  }

  /**
   * Reads the settings again and takes a new snapshot from them.
   */
  public void refresh() {
    String installId = prefs.getString(KEY_INSTALL_ID, null);
    if (installId == null) {
      installId = UUID.randomUUID().toString();
      // Written once; later refreshes find the stored id and reuse it.
      prefs.edit().putString(KEY_INSTALL_ID, installId).apply();
    }
    snapshot = new ContextSnapshot(installId, Build.MODEL, Build.VERSION.SDK_INT,
        prefs.getLong(KEY_LAST_SENT, 0), prefs.getInt(KEY_SENT_COUNT, 0));
  }

  public ContextSnapshot snapshot() {
    return snapshot;
  }

  public void markSent() {
    // The count is read from preferences, not from the snapshot, so a stale snapshot cannot lower
    // it; a stored 4 becomes 5.
    prefs.edit()
        .putLong(KEY_LAST_SENT, System.currentTimeMillis())
        .putInt(KEY_SENT_COUNT, prefs.getInt(KEY_SENT_COUNT, 0) + 1)
        .apply();
  }
}
