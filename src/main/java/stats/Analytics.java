/*
 * Collects usage records through one shared ReportSender. onEvent and onResume only add records.
 * onPause adds a page-end record, builds a report of a header plus the stored records, and queues
 * the sending on a single background thread. The sender is created on first use and keeps the
 * application context. The executor runs one task at a time in submission order, so reports from
 * successive pauses go out in the order the pages were left.
 */
package stats;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.report.upload.LogRecord;
import app.report.upload.LogStore;
import app.report.upload.Logger;
import app.report.upload.ReportSender;
import app.report.upload.UploadCallback;

/**
 * 统计：记录事件和页面的进入、离开，离开页面时在后台线程发送一份报告
 */
public class Analytics {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static ReportSender sender;

    /**
     * synchronized, so two first calls from different threads still create only one sender.
     */
    private static synchronized ReportSender sender(Context context) {
        if (sender == null) {
            sender = new ReportSender(context.getApplicationContext(), new UploadCallback() {
                @Override
                public void onFinished() {
                    Logger.log("report finished");
                }
            });
        }
        return sender;
    }

    /**
     * 记录一个事件
     */
    public static void onEvent(Context context, String id) {
        sender(context).addRecord(new LogRecord(LogRecord.TYPE_EVENT, id, System.currentTimeMillis()));
    }

    /**
     * 记录页面显示
     */
    public static void onResume(Context context) {
        // Page start and end records use the context's simple class name, so records from one page
        // carry the same name in onResume and onPause.
        sender(context).addRecord(new LogRecord(LogRecord.TYPE_PAGE_START,
                context.getClass().getSimpleName(), System.currentTimeMillis()));
    }

    /**
     * 记录页面离开，并把至今的记录作为一份报告发出
     */
    public static void onPause(Context context) {
        final ReportSender reportSender = sender(context);
        reportSender.addRecord(new LogRecord(LogRecord.TYPE_PAGE_END,
                context.getClass().getSimpleName(), System.currentTimeMillis()));
        final JSONObject report;
        try {
            report = report(context.getApplicationContext());
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            Logger.log("report not built: " + e);
            return;
        }
        // 报告头在发送线程上设置，前一份报告发完之前不会被替换；先不带报告头重发缓存的报告，再发这一份
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                reportSender.setHeader(null);
                reportSender.flush();
                reportSender.setHeader(report);
                reportSender.flush();
            }
        });
    }

    /**
     * {"header": {package, version, app_key_id}, "records": [取出的全部记录]}
     */
    private static JSONObject report(Context app) throws JSONException, PackageManager.NameNotFoundException {
        JSONObject header = new JSONObject();
        header.put("package", app.getPackageName());
        // getPackageInfo for the app's own package is where NameNotFoundException can come from.
        header.put("version", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
        header.put("app_key_id", AppInfo.KEY_ID);
        JSONObject report = new JSONObject();
        report.put("header", header);
        // Records are taken while onPause runs on the calling thread, not later on the executor.
        report.put("records", LogStore.of(app).take());
        return report;
    }
}
