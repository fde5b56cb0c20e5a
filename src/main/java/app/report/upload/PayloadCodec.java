/*
 * Sends one report body as an HTTP POST to the URL read from the app's manifest meta-data, and
 * returns the answer body only on HTTP 200. Every other outcome, including a missing URL, a
 * timeout or another status, is logged, reported once through the callback's onFinished, and
 * returned as null.
 */
package app.report.upload;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a report to the server named by the manifest's REPORT_SERVER_URL meta-data and returns
 * the server's answer.
 */
public class PayloadCodec {
  private static final String META_SERVER_URL = "REPORT_SERVER_URL";
  private static final int TIMEOUT_MS = 10 * 1000;

  private final Context context;
  /**
   * Must be set before process is called, since the failure path calls onFinished on it.
   */
  private UploadCallback callback;

  public PayloadCodec(Context context) {
    this.context = context;
  }

  public void setCallback(UploadCallback callback) {
    this.callback = callback;
  }

  /**
   * Returns the answer's bytes, or null when the report could not be sent (no answer, or not
   * HTTP 200); the callback is told of that failure.
   */
  public byte[] process(byte[] data) {
    HttpURLConnection conn = null;
    OutputStream out = null;
    InputStream in = null;
    try {
      conn = (HttpURLConnection) new URL(serverUrl()).openConnection();
      conn.setConnectTimeout(TIMEOUT_MS);
      conn.setReadTimeout(TIMEOUT_MS);
      conn.setRequestMethod("POST");
      conn.setDoOutput(true);
      conn.setRequestProperty("Content-Type", "application/octet-stream");
      // Declares the body length up front, so the body is streamed with a Content-Length instead
      // of being buffered.
      conn.setFixedLengthStreamingMode(data.length);
      out = conn.getOutputStream();
      out.write(data);
      out.flush();
      int code = conn.getResponseCode();
      if (code == HttpURLConnection.HTTP_OK) {
        in = conn.getInputStream();
        // The finally block still runs after this return and closes both streams and the
        // connection.
        return IoUtils.readAll(in);
      }
      Logger.log("report server answered HTTP " + code);
    } catch (Exception e) {
      Logger.log("report not sent: " + e);
    } finally {
      IoUtils.closeQuietly(out);
      IoUtils.closeQuietly(in);
      if (conn != null) conn.disconnect();
    }
    // Reached only on failure; a 200 answer has already returned above and skips the callback.
    callback.onFinished();
    return null;
  }

  private String serverUrl() throws PackageManager.NameNotFoundException {
    return context.getPackageManager()
        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
        .metaData.getString(META_SERVER_URL);
  }
}
