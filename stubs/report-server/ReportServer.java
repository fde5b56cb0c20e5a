/*
 * 报告服务器的替身（stand-in for the report server）：真正的服务器不可得，这个小程序代替它。
 * 它收下应用 POST 来的报告，用应用的 key 解密（与 stats.AppInfo / app.report.upload.PayloadCipher
 * 相同：AES 密钥 = SHA-256(app key)；首字节 1 = AES/CBC/PKCS5Padding + 16 字节 IV，
 * 2 = AES/GCM/NoPadding + 12 字节 IV；其后是 IV 和密文），把报告留在内存里并打印到标准输出，
 * 再按 ResponseCodec 读的格式回答：{"status":1,"payload":"<报告序号>","message":"..."}，
 * 读不了的报告回答 status 0。
 *
 * 运行：java stubs/report-server/ReportServer.java [port]   （默认 8765，只绑定 127.0.0.1）
 * 地址：http://127.0.0.1:8765/report
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ReportServer {
    /** 与 stats.AppInfo 的 app key 相同 */
    private static final String APP_KEY = "c6d1f0a4b8e2473f9a05d7e3b1c84f62";

    /** 收到的报告（解密后的 JSON），按到达顺序 */
    private static final List<String> REPORTS = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/report", ReportServer::handle);
        server.start();
        System.out.println("report server on http://127.0.0.1:" + port + "/report");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            String answer;
            try {
                String json = new String(decrypt(body), StandardCharsets.UTF_8);
                int number;
                synchronized (REPORTS) {
                    REPORTS.add(json);
                    number = REPORTS.size();
                }
                System.out.println("report " + number + ": " + json);
                answer = answer(1, String.valueOf(number), "report " + number + " received");
            } catch (GeneralSecurityException | RuntimeException e) {
                System.out.println("unreadable report (" + body.length + " bytes): " + e);
                answer = answer(0, "", "unreadable report");
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } finally {
            exchange.close();
        }
    }

    private static byte[] decrypt(byte[] box) throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(APP_KEY.getBytes(StandardCharsets.UTF_8));
        SecretKeySpec key = new SecretKeySpec(hash, "AES");
        Cipher cipher;
        int ivLength;
        switch (box[0]) {
            case 1:
                ivLength = 16;
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(Arrays.copyOfRange(box, 1, 1 + ivLength)));
                break;
            case 2:
                ivLength = 12;
                cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, Arrays.copyOfRange(box, 1, 1 + ivLength)));
                break;
            default:
                throw new GeneralSecurityException("unknown cipher " + box[0]);
        }
        return cipher.doFinal(box, 1 + ivLength, box.length - 1 - ivLength);
    }

    private static String answer(int status, String payload, String message) {
        return "{\"status\":" + status + ",\"payload\":\"" + payload + "\",\"message\":\"" + message + "\"}";
    }
}
