/*
 * Runs the report server as a child JVM and checks the report a paused screen sends. It then
 * checks that a report made while that server is down is cached as a file, and resent ahead of the
 * next report once the server is back. setUp resets the analytics singletons through ReportHost
 * and points the server address at a free loopback port. A reader thread copies the server's
 * output lines into serverOut, which awaitServerLine searches by prefix. tearDown waits for
 * pending sends before stopping the server.
 */
package com.liu.animal.sound.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.liu.animal.sound.R;
import com.liu.animal.sound.TestMedia;
import com.liu.animal.sound.activity.PoetryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Job 26: a screen's events and pages go out as an encrypted report when the screen is left; the
 * report server stand-in (stubs/report-server, run as its own process) decrypts and prints it.
 * With the server down the report is cached as a file; the next screen left once the server is
 * back resends it before its own report.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsReportTest {
    private Context app;
    /**
     * Chosen once in setUp and reused by every server start, so the address written into the
     * metadata stays valid across restarts.
     */
    private int port;
    private Process server;
    /**
     * Lines printed by the current server, filled by the reader thread and drained by
     * awaitServerLine.
     */
    private final BlockingQueue<String> serverOut = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        TestMedia.register();
        app = RuntimeEnvironment.getApplication();
        port = ReportHost.freePort();
        ReportHost.freshProcess(app, port);
    }

    @After
    public void tearDown() throws Exception {
        ReportHost.awaitAnalytics();
        stopServer();
    }

    @Test
    public void leavingAScreenSendsItsReportAndAFailedOneIsResentLater() throws Exception {
        startServer();
        ActivityController<PoetryActivity> screen = Robolectric.buildActivity(PoetryActivity.class).setup();
        screen.get().findViewById(R.id.replay).performClick();
        // Pausing the screen triggers the report, and awaitAnalytics waits until the send has
        // finished.
        screen.pause();
        ReportHost.awaitAnalytics();
        String report = awaitServerLine("report 1: ");
        // Every fragment must appear in the report: PoetryActivity's page start and end, the next
        // and replay events, the package, the version and the id_tracking field.
        for (String part : new String[] {"\"type\":\"page_start\",\"name\":\"PoetryActivity\"",
                "\"name\":\"poetry_next\"", "\"name\":\"poetry_replay\"",
                "\"type\":\"page_end\",\"name\":\"PoetryActivity\"",
                "\"package\":\"com.liu.animal.sound\"", "\"version\":\"1.0\"", "\"id_tracking\""}) {
            assertTrue(part + " missing from " + report, report.contains(part));
        }

        // With the server stopped, the report from the next pause cannot be delivered.
        stopServer();
        screen.resume();
        screen.get().findViewById(R.id.next).performClick();
        screen.pause();
        ReportHost.awaitAnalytics();
        File cache = new File(app.getFilesDir(), "report_cache");
        // Expects exactly one file in report_cache; list() would return null if the directory did
        // not exist.
        assertEquals("the failed report is cached as a file", 1, cache.list().length);

        startServer();
        screen.resume();
        screen.get().findViewById(R.id.replay).performClick();
        screen.pause();
        ReportHost.awaitAnalytics();
        // The restarted server numbers from 1 again; the cached report comes first with only the
        // next event, then the new one with only replay.
        String resent = awaitServerLine("report 1: ");
        assertTrue(resent, resent.contains("\"name\":\"poetry_next\"") && !resent.contains("poetry_replay"));
        String latest = awaitServerLine("report 2: ");
        assertTrue(latest, latest.contains("\"name\":\"poetry_replay\"") && !latest.contains("poetry_next"));
        assertEquals("a resent file is removed", 0, cache.list().length);
    }

    private void startServer() throws Exception {
        // Drops lines from an earlier server so a prefix match can only come from this process.
        serverOut.clear();
        // Launches the running JVM's java binary on the single source file with the port as its
        // argument, merging stderr into stdout.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                new File("stubs/report-server/ReportServer.java").getAbsolutePath(), String.valueOf(port))
                .redirectErrorStream(true).start();
        // A local copy lets the reader keep the process it was started for, even after server is
        // nulled or replaced.
        Process process = server;
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    System.out.println("[report server] " + line);
                    serverOut.add(line);
                }
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        // Blocks until the server prints its ready line, so no report is sent before it listens.
        awaitServerLine("report server on");
    }

    private String awaitServerLine(String prefix) throws Exception {
        // One 60-second deadline covers the whole search; each poll waits only the time left, and
        // lines without the prefix are consumed and dropped.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        for (String line; (line = serverOut.poll(end - System.nanoTime(), TimeUnit.NANOSECONDS)) != null; ) {
            if (line.startsWith(prefix)) return line;
        }
        // Reached only after the deadline, this always fails with a message naming the prefix.
        assertNotNull("report server printed no \"" + prefix + "\"", null);
        return null;
    }

    private void stopServer() throws Exception {
        if (server == null) return;
        server.destroy();
        // Waits up to ten seconds for the process to exit, so the port is free for the next start.
        server.waitFor(10, TimeUnit.SECONDS);
        server = null;
    }
}
