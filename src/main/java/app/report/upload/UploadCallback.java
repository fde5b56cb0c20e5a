/*
 * Declares the callback that PayloadCodec.process calls when a report could not be sent.
 */
package app.report.upload;

/**
 * Told when a report or a cached file has been dealt with.
 */
public interface UploadCallback {
  void onFinished();
}
