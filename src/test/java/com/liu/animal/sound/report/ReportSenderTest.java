/*
 * Checks ReportSender against an in-process HttpServer on loopback whose answers each test scripts
 * through answer(). Every request body is kept in received, and send() sets a JSON header with a
 * marker before flushing, so decrypt() and marker() can tell requests apart. Results are read from
 * the sender's side effects: the sent_count and last_sent settings, the stored response payload,
 * the files under report_cache and the finished count bumped by the listener. setUp points the
 * address at this server through ReportHost.freshProcess before it creates the sender.
 */
package com.liu.animal.sound.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.report.upload.ReportSender;
import stats.AppInfo;

/**
 * The rules ReportSender rests on, against a local server whose answers each test sets: what an
 * answer does to the report, the throttle, the two ciphers and the resending of cached files.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportSenderTest {
    /**
     * An accepted answer: status 1 with payload "7", which the first test expects to find stored.
     */
    private static final String OK = "{\"status\":1,\"payload\":\"7\",\"message\":\"ok\"}";
    /**
     * Status 0 with an empty payload, which the sender treats as a rejection.
     */
    private static final String REJECTED = "{\"status\":0,\"payload\":\"\",\"message\":\"unreadable\"}";

    private Context app;
    private HttpServer server;
    /** Answers still to give, as "HTTP code|body"; the last one repeats. */
    private final Deque<String> answers = new ArrayDeque<>();
    /**
     * The handler runs on the server's thread and appends under this list's lock.
     */
    private final List<byte[]> received = new ArrayList<>();
    /**
     * Counts listener calls; the sender makes one per report it handles, whatever the outcome.
     */
    private int finished;
    private ReportSender sender;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/report", exchange -> {
            synchronized (received) {
                received.add(exchange.getRequestBody().readAllBytes());
            }
            // With more than one answer queued the head is removed; the last is only peeked, so it
            // answers every later request. Limit 2 keeps any '|' inside the body.
            String[] answer = (answers.size() > 1 ? answers.poll() : answers.peek()).split("\\|", 2);
            byte[] body = answer[1].getBytes(StandardCharsets.UTF_8);
            // The length given is the UTF-8 byte count, not the character count.
            exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        ReportHost.freshProcess(app, server.getAddress().getPort());
        sender = new ReportSender(app, () -> finished++);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void serverAnswerDecidesWhetherReportIsCachedOrCountedSent() throws Exception {
        answer("500|down");
        send("a");
        // A 500 answer caches the report and leaves sent_count at 0.
        assertEquals("no answer: cached", 1, cachedFiles().length);
        assertEquals(0, settings().getInt("sent_count", 0));

        answer("200|" + OK);
        send("b");
        assertEquals("accepted: counted sent, not cached", 1, settings().getInt("sent_count", 0));
        assertTrue(settings().getLong("last_sent", 0) > 0);
        assertEquals("the answer's payload is kept", "7",
                app.getSharedPreferences("report_log", 0).getString("response", null));
        // The file cached for "a" is still there after these sends with a header.
        assertEquals(1, cachedFiles().length);

        answer("200|" + REJECTED);
        send("c");
        assertEquals("rejected: neither counted nor cached", 1, settings().getInt("sent_count", 0));
        assertEquals(1, cachedFiles().length);
        // Three sends give three listener calls: cached, counted and rejected alike.
        assertEquals("the listener hears of each report", 3, finished);
    }

    @Test
    public void answerIsReadStatusFirst() throws Exception {
        answer("200|{\"status\":1}");
        send("a");
        assertEquals("status 1 without payload still counts", 1, settings().getInt("sent_count", 0));
        // Without a payload nothing is stored under "response".
        assertNull(app.getSharedPreferences("report_log", 0).getString("response", null));

        answer("200|<html>busy</html>");
        send("b");
        // A body that is not JSON is handled like status 0: not counted and not cached.
        assertEquals("an unreadable answer is a rejection", 1, settings().getInt("sent_count", 0));
        assertEquals(0, cachedFiles().length);
    }

    @Test
    public void sameReportWithinTenSecondsGoesOutOnce() throws Exception {
        answer("200|" + REJECTED);
        send("a");
        send("a");
        // Within the window, the second identical report never reaches the server; a different
        // marker does.
        assertEquals(1, received.size());
        send("b");
        assertEquals(2, received.size());
    }

    @Test
    public void bothCiphersAreReadableWithTheAppKey() throws Exception {
        answer("200|" + REJECTED);
        send("cbc");
        sender.setUseAltCipher(true);
        send("gcm");
        // Byte 0 is 1 for the default cipher and 2 after setUseAltCipher(true); decrypt picks CBC
        // or GCM from it.
        assertEquals("box starts with its cipher", 1, received.get(0)[0]);
        assertTrue(decrypt(received.get(0)).contains("\"marker\":\"cbc\""));
        assertEquals(2, received.get(1)[0]);
        assertTrue(decrypt(received.get(1)).contains("\"marker\":\"gcm\""));
    }

    @Test
    public void flushWithoutHeaderResendsCachedFilesRemovingOnlyThoseHandled() throws Exception {
        answer("500|down");
        send("old");
        send("new");
        assertEquals(2, cachedFiles().length);
        // Sorted by name, index 1 is the cached "new" report; its bytes are kept to compare later.
        byte[] newer = Files.readAllBytes(cachedFiles()[1].toPath());

        // The first resend gets OK; the second, and every one after it, gets 500.
        answer("200|" + OK, "500|down");
        // A new sender with no header set flushes only the cached files.
        new ReportSender(app, () -> finished++).flush();
        // received holds the two original sends at indexes 0 and 1, so index 2 is the first
        // resend, and it must be "old".
        assertEquals("oldest sent first", "old", marker(received.get(2)));
        assertEquals(1, cachedFiles().length);
        assertArrayEquals("a failed resend stays cached", newer, Files.readAllBytes(cachedFiles()[0].toPath()));

        answer("200|" + REJECTED);
        new ReportSender(app, () -> finished++).flush();
        // Index 3 is the failed resend of "new"; index 4 is its resend in this round, byte for
        // byte the cached file.
        assertArrayEquals(newer, received.get(4));
        assertEquals("a rejected file is dropped", 0, cachedFiles().length);
    }

    private void answer(String... next) {
        // Clearing first means no answer from an earlier script lingers.
        answers.clear();
        answers.addAll(Arrays.asList(next));
    }

    private void send(String marker) throws Exception {
        sender.setHeader(new JSONObject().put("header", new JSONObject().put("marker", marker)));
        sender.flush();
    }

    private android.content.SharedPreferences settings() {
        return app.getSharedPreferences("report_settings", 0);
    }

    private File[] cachedFiles() {
        File[] files = new File(app.getFilesDir(), "report_cache").listFiles();
        // listFiles returns null before the directory exists, which counts as no cached files.
        if (files == null) return new File[0];
        // Sorting by path puts names in order, which the tests take as oldest first.
        Arrays.sort(files);
        return files;
    }

    private static String marker(byte[] box) throws Exception {
        return new JSONObject(decrypt(box)).getJSONObject("header").getString("marker");
    }

    /** The server's side: key SHA-256(app key); byte 0 names the cipher, then IV, then data. */
    private static String decrypt(byte[] box) throws Exception {
        // The AES key is the 32-byte SHA-256 of AppInfo.key(null) in UTF-8, so AES-256.
        SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("SHA-256")
                .digest(AppInfo.key(null).getBytes(StandardCharsets.UTF_8)), "AES");
        boolean gcm = box[0] == 2;
        // GCM boxes carry a 12-byte IV and CBC boxes 16; e.g. a 49-byte CBC box is 1 cipher byte,
        // 16 IV bytes and 32 bytes of ciphertext.
        int ivLength = gcm ? 12 : 16;
        byte[] iv = Arrays.copyOfRange(box, 1, 1 + ivLength);
        Cipher cipher = Cipher.getInstance(gcm ? "AES/GCM/NoPadding" : "AES/CBC/PKCS5Padding");
        // GCM uses a 128-bit tag, so doFinal throws AEADBadTagException if any byte was altered.
        cipher.init(Cipher.DECRYPT_MODE, key, gcm ? new GCMParameterSpec(128, iv) : new IvParameterSpec(iv));
        return new String(cipher.doFinal(box, 1 + ivLength, box.length - 1 - ivLength), StandardCharsets.UTF_8);
    }
}
