/*
 * Uploads a JSON report header, or else the files waiting in a cache, and reports completion to an
 * UploadCallback. flush picks the path: with a header set, sendReport attaches an encoded settings
 * snapshot, encrypts the JSON and runs it through PayloadCodec; without one, resendCachedFiles
 * replays cached ciphertext through the same codec. A null codec result counts as status 1 and
 * sends the ciphertext to the cache, while a decoded response becomes status 2 or 3. Exceptions
 * are caught inside each method and end that step silently.
 */
package app.report.upload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

import stats.AppInfo;

public class ReportSender {
  private SettingsStore settings;
  private LogStore logStore;
  private JSONObject header;
  private UploadCallback listener;
  private PayloadCodec codec;
  /**
   * Static, so every instance shares the context from the most recent constructor call.
   */
  private static Context appContext;
  private boolean useAltCipher = false;
  /**
   * When true, rejected ciphertext is not cached and each cached file's process returns true
   * whatever the send outcome.
   */
  private boolean keepFile = false;

  public ReportSender(Context appContext, UploadCallback callback) {
    this.settings = SettingsStore.of(appContext);
    this.logStore = LogStore.of(appContext);
    ReportSender.appContext = appContext;
    this.listener = callback;
    this.codec = new PayloadCodec(appContext);
    this.codec.setCallback(callback);
  }

  /**
   * Status 1 saves and commits the response payload. Returns 2 for status 1, else 3, including
   * when decode throws, since the return reads whatever status the response then holds.
   */
  private int sendPayload(byte[] payload) {
    UploadResponse response = new UploadResponse();
    ResponseCodec responseCodec = new ResponseCodec(new Protocol.Config());
    try {
      responseCodec.decode(response, payload);
      if (response.status == 1) {
        logStore.saveResponse(response.payload());
        logStore.commit();
      }
      Logger.log("send log:"+response.message());
    } catch (Throwable e) {
    }
    return response.status == 1 ? 2 : 3;
  }

  private void resendCachedFiles() {
    CacheStore.of(appContext).queue().start(new CacheStore.Callback() {

      @Override
      public void onStart(File file) { }

      @Override
      public boolean process(File file) {
        byte[] data;
        FileInputStream fis = null;
        try {
          try {
            fis = new FileInputStream(file);
            data = IoUtils.readAll(fis);
          } finally {
            IoUtils.closeQuietly(fis);
          }
          int statusCode;
          byte[] entity = codec.process(data);
          if (entity == null) statusCode = 1;
          else statusCode = sendPayload(entity);
          if (keepFile) return true;
          return statusCode != 1;
        } catch (Exception e) {
        }
        return false;
      }

      @Override
      public void onDone(File file) {
        listener.onFinished();
      }
    });
  }

  private void sendReport() {
    try {
      settings.refresh();
      // Attaching id_tracking is optional: a missing "header" object or an encoding error skips it
      // and the report still goes out.
      try {
        ContextSnapshot snapshot = settings.snapshot();
        byte[] bytes = new SnapshotEncoder().encode(snapshot);
        String track = Base64.encodeToString(bytes, Base64.DEFAULT);
        if (!TextUtils.isEmpty(track)) {
          JSONObject area = header.getJSONObject("header");
          area.put("id_tracking", track);
          header.put("header", area);
        }
      } catch (Exception e) { }
      // Encodes with the platform default charset.
      byte[] plain = String.valueOf(header).getBytes();
      if (plain == null) return;
      // A throttled report is dropped without caching or notifying the listener.
      if (Throttle.isLimited(appContext, plain)) {
        return;
      }
      CipherBox box;
      if (!useAltCipher) box = PayloadCipher.encrypt(appContext, AppInfo.key(appContext), plain);
      else box = PayloadCipher.encryptAlt(appContext, AppInfo.key(appContext), plain);

      byte[] cipher = box.toBytes();
      CacheStore.of(appContext).flushAll();
      byte[] entity = codec.process(cipher);
      int statusCode;
      if (entity == null) statusCode = 1;
      else statusCode = sendPayload(entity);
      // Status 2 marks the settings sent and falls through to notify the listener, as 3 does
      // directly. Status 1 caches the ciphertext unless keepFile is set, and the listener is not
      // called.
      switch (statusCode) {
        case 2:
          settings.markSent();
        case 3:
          listener.onFinished();
          break;
        case 1:
          if (!keepFile) {
            CacheStore.of(appContext).put(cipher);
          }
          break;
        default:
      }
    } catch (Throwable e) {
    }
  }

  /**
   * The header is never cleared after sending, so each later call sends it again.
   */
  public void flush() {
    try {
      if (header != null) sendReport();
      else resendCachedFiles();
    } catch (Throwable e) { }
  }

  public void addRecord(LogRecord record) {
    logStore.add(record);
  }

  public void setHeader(JSONObject jsonObject) {
    this.header = jsonObject;
  }

  public void setUseAltCipher(boolean useAlt) {
    this.useAltCipher = useAlt;
  }

  public void setKeepFile(boolean keep) {
    keepFile = keep;
  }
}
