/*
 * Keeps reports that could not be sent as files named by increasing millisecond times, and hands
 * them back oldest first. put queues a report in memory, then writes every queued report in order,
 * stopping at the first write that fails. Queue.start lists the files once under the store's lock,
 * then runs the callback on each file outside that lock.
 */
package app.report.upload;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reports that could not be sent, one file each under the app's files dir. A report whose file
 * could not be written stays in memory until {@link #flushAll()} writes it.
 */
public class CacheStore {
  private static final String DIR = "report_cache";
  private static CacheStore instance;

  private final File dir;
  private final List<byte[]> pending = new ArrayList<>();
  /**
   * Guarded by the store's lock, since write runs only from flushAll, which put also calls.
   */
  private long lastName;

  public interface Callback {
    void onStart(File file);

    /** True when the file has been dealt with and may be removed. */
    boolean process(File file);

    void onDone(File file);
  }

  private CacheStore(Context context) {
    dir = new File(context.getFilesDir(), DIR);
  }

  public static synchronized CacheStore of(Context context) {
    if (instance == null) instance = new CacheStore(context.getApplicationContext());
    return instance;
  }

  public synchronized void put(byte[] report) {
    pending.add(report);
    flushAll();
  }

  /**
   * Writes every report still held in memory to its file.
   */
  public synchronized void flushAll() {
    while (!pending.isEmpty()) {
      // A failed write returns at once and leaves this report first in the list, so order is kept
      // for the next put or flushAll.
      if (!write(pending.get(0))) return;
      pending.remove(0);
    }
  }

  public Queue queue() {
    return new Queue();
  }

  private boolean write(byte[] report) {
    // Names are increasing times, so the files sort oldest first.
    long name = Math.max(System.currentTimeMillis(), lastName + 1);
    // Two writes in the same millisecond, say at time 1000, get the names 1000 and 1001, so each
    // report has its own file.
    File file = new File(dir, name + ".rpt");
    FileOutputStream out = null;
    try {
      dir.mkdirs();
      out = new FileOutputStream(file);
      out.write(report);
      out.getFD().sync();
      lastName = name;
      return true;
    } catch (IOException e) {
      Logger.log("report not cached: " + e);
      // Removes a partly written file so a cut-off report is not left for Queue to hand out.
      file.delete();
      return false;
    } finally {
      IoUtils.closeQuietly(out);
    }
  }

  private synchronized File[] files() {
    File[] files = dir.listFiles();
    if (files == null) return new File[0];
    Arrays.sort(files);
    return files;
  }

  /**
   * Hands the cached files, oldest first, to a callback.
   */
  public class Queue {
    /**
     * Runs callback over each file cached now and removes those it reports handled.
     */
    public void start(Callback callback) {
      for (File file : files()) {
        callback.onStart(file);
        // A file the callback did not report handled stays in place and is handed out again by the
        // next start.
        if (callback.process(file)) file.delete();
        callback.onDone(file);
      }
    }
  }
}
