/*
 * Small file helpers. One returns the app's external files directory; the other copies an asset to
 * a file path through a buffer and always closes both streams.
 */
package com.liu.animal.sound.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 应用在外部存储上的私有目录（不需要存储权限）
     */
    public static String getExternalFilesDirPath(Context context) {
        return context.getExternalFilesDir(null).getAbsolutePath();
    }

    /**
     * 把assets下的assetName复制到path，缺少的上级目录会先创建。失败时只打印异常。
     */
    public static void copyAssetToFile(Context context, String assetName, String path) {
        // The FileOutputStream below truncates any existing file at path, so a copy replaces its
        // earlier content.
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetName);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 at the end of the asset. Each pass writes only the bytes actually
            // read, so the last short chunk carries no leftover bytes from the 8192-byte buffer.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both closes run even when opening or copying throws; close skips null streams, such
            // as out when the asset failed to open.
            close(in);
            close(out);
        }
    }

    /**
     * Swallows an IOException from close, so a failure closing in still lets out be closed.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
