/*
 * Holds the JSON key names and the text encoding that ResponseCodec uses to read the server's
 * answer.
 */
package app.report.upload;

/**
 * The report server's answer: a JSON object {"status": 1, "payload": "...", "message": "..."},
 * status 1 when the server read the report.
 */
public class Protocol {
  static final String STATUS = "status";
  static final String PAYLOAD = "payload";
  static final String MESSAGE = "message";

  public static class Config {
    /** The answer's text encoding. */
    final String charset = "UTF-8";
  }
}
