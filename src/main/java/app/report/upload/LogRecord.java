/*
 * Holds one timed log entry and turns it into a JSON object with the keys type, name and time;
 * LogStore.take calls toJson for every stored record.
 */
package app.report.upload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event, or one page shown (start) or left (end), with its time in milliseconds.
 */
public class LogRecord {
  public static final String TYPE_EVENT = "event";
  public static final String TYPE_PAGE_START = "page_start";
  public static final String TYPE_PAGE_END = "page_end";

  /**
   * Not checked against the TYPE_ constants; any string is written as given.
   */
  private final String type;
  private final String name;
  private final long time;

  public LogRecord(String type, String name, long time) {
    this.type = type;
    this.name = name;
    this.time = time;
  }

  JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("type", type);
    json.put("name", name);
    json.put("time", time);
    return json;
  }
}
