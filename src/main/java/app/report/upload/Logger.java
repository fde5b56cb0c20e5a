/*
 * Sends progress messages to the Android debug log under the tag ReportSender.
 */
package app.report.upload;

import android.util.Log;

/**
 * Logs the upload's progress under one tag.
 */
public class Logger {
  private static final String TAG = "ReportSender";

  public static void log(String msg) {
    Log.d(TAG, msg);
  }
}
