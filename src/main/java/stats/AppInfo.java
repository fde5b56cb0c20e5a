/*
 * Holds the app's public key id for report headers and, through key(), the key reports are
 * encrypted with, whatever the context.
 */
package stats;

import android.content.Context;

/**
 * 应用在报告服务器上的身份：公开的 key id 与加密报告用的 app key
 */
public class AppInfo {
    /** 报告头里标明应用的 key id */
    public static final String KEY_ID = "animal-sound-1";
    /** 加密报告用的 app key，报告服务器用同一个解密 */
    private static final String KEY = "c6d1f0a4b8e2473f9a05d7e3b1c84f62";

    public static String key(Context context) {
        return KEY;
    }
}
