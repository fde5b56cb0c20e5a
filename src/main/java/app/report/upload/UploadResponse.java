/*
 * Holds what ResponseCodec.decode fills in; status is public, while payload and message are set
 * within the package and read through getters.
 */
package app.report.upload;

/**
 * The server's answer to one report, as {@link ResponseCodec} reads it.
 */
public class UploadResponse {
  public int status;
  String payload;
  String message;

  public String payload() {
    return payload;
  }

  public String message() {
    return message;
  }
}
