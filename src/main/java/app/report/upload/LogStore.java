/*
 * Collects LogRecords in memory until take turns them into a JSON array and empties the list. The
 * server's answer is held by saveResponse and written to shared preferences only when commit is
 * called. Records are never written to disk, so they are lost when the process ends.
 */
package app.report.upload;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The app's records waiting for a report, and the server's last answer (kept on commit).
 */
public class LogStore {
  private static final String PREFS = "report_log";
  private static final String KEY_RESPONSE = "response";
  private static LogStore instance;

  private final SharedPreferences prefs;
  private final List<LogRecord> records = new ArrayList<>();
  private String response;

  private LogStore(Context context) {
    prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }

  public static synchronized LogStore of(Context context) {
    if (instance == null) instance = new LogStore(context.getApplicationContext());
    return instance;
  }

  public synchronized void add(LogRecord record) {
    records.add(record);
  }

  /**
   * Takes every record out of the store, oldest first, for a report.
   */
  public synchronized JSONArray take() throws JSONException {
    JSONArray array = new JSONArray();
    // If toJson throws, the exception leaves before clear runs, so no record is removed.
    for (LogRecord record : records) {
      array.put(record.toJson());
    }
    records.clear();
    return array;
  }

  public synchronized void saveResponse(String code) {
    response = code;
  }

  public synchronized void commit() {
    // apply writes in the background; a null response removes the key.
    prefs.edit().putString(KEY_RESPONSE, response).apply();
  }
}
