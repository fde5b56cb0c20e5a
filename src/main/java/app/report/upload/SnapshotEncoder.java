/*
 * Writes the five snapshot fields as one JSON object under snake_case keys and returns its UTF-8
 * bytes; the snapshot must not be null.
 */
package app.report.upload;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a snapshot as UTF-8 JSON.
 */
public class SnapshotEncoder {
  public byte[] encode(ContextSnapshot snapshot) throws JSONException {
    JSONObject json = new JSONObject();
    json.put("install_id", snapshot.installId);
    json.put("model", snapshot.model);
    json.put("sdk", snapshot.sdk);
    json.put("last_sent", snapshot.lastSent);
    json.put("sent_count", snapshot.sentCount);
    return json.toString().getBytes(StandardCharsets.UTF_8);
  }
}
