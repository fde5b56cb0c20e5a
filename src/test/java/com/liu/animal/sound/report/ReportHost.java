/*
 * Static helpers that reach private static fields through reflection by name: EXECUTOR and sender
 * in Analytics, and instance in LogStore and CacheStore. Renaming any of these fields breaks the
 * helpers at runtime, not at compile time. freshProcess must be called before a test builds
 * anything that reports: it waits for pending sends, clears the singletons, then writes
 * REPORT_SERVER_URL into the package metadata.
 */
package com.liu.animal.sound.report;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import app.report.upload.CacheStore;
import app.report.upload.LogStore;
import stats.Analytics;

/**
 * The host's part for report tests: one app process holds one sender, log and cache, but
 * Robolectric gives every test a new application in the same JVM, so those singletons are
 * dropped before each test, and the report server's address is pointed at a local port.
 */
final class ReportHost {
    private ReportHost() {
    }

    /** Waits (bounded) for Analytics' sending thread to finish what it was given. */
    static void awaitAnalytics() throws Exception {
        ((ExecutorService) staticField(Analytics.class, "EXECUTOR").get(null))
                .submit(() -> { }).get(30, TimeUnit.SECONDS);
    }

    /**
     * Waiting first lets a send left over from the previous test finish before its objects are
     * dropped.
     */
    static void freshProcess(Context app, int port) throws Exception {
        awaitAnalytics();
        staticField(Analytics.class, "sender").set(null, null);
        staticField(LogStore.class, "instance").set(null, null);
        staticField(CacheStore.class, "instance").set(null, null);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("REPORT_SERVER_URL", "http://127.0.0.1:" + port + "/report");
    }

    static int freePort() throws Exception {
        // Port 0 lets the OS pick a free loopback port; the socket closes on return, so the port
        // is only likely to stay free until the server binds it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    private static Field staticField(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        // setAccessible opens private fields; for static fields, get and set take null as the
        // instance.
        field.setAccessible(true);
        return field;
    }
}
