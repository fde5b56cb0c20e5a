/*
 * Turns the server's answer bytes into an UploadResponse by decoding them with the configured
 * charset and reading three JSON keys.
 */
package app.report.upload;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server's answer (see {@link Protocol}).
 */
public class ResponseCodec {
  private final Protocol.Config config;

  public ResponseCodec(Protocol.Config config) {
    this.config = config;
  }

  /**
   * Fills response from data; the status is set first, so it stays set if the rest fails.
   */
  public void decode(UploadResponse response, byte[] data)
      throws JSONException, UnsupportedEncodingException {
    // The charset comes from the config; an unknown name throws UnsupportedEncodingException
    // before anything in response is set.
    JSONObject json = new JSONObject(new String(data, config.charset));
    response.status = json.getInt(Protocol.STATUS);
    response.payload = json.getString(Protocol.PAYLOAD);
    response.message = json.getString(Protocol.MESSAGE);
  }
}
