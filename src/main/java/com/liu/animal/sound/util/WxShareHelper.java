/*
 * Shares text or an image file to WeChat through ACTION_SEND intents started from the application
 * context saved by register. Both share methods build the intent and pass it to startWx, which
 * pins the package and adds a new-task flag.
 */
package com.liu.animal.sound.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 分享到微信：把文字或图片以ACTION_SEND交给微信。
 * 微信没有安装等无法启动的情况，startActivity抛出的异常（如ActivityNotFoundException）交给调用方处理。
 */
public class WxShareHelper {

    public static final String WX_PACKAGE = "com.tencent.mm";
    public static final String FILE_PROVIDER_AUTHORITY = "com.liu.animal.sound.fileprovider";

    private static WxShareHelper instance;

    /**
     * Null until register runs, so sharing before then fails with a NullPointerException.
     */
    private Context context;

    private WxShareHelper() {
    }

    public static synchronized WxShareHelper getInstance() {
        if (instance == null) {
            instance = new WxShareHelper();
        }
        return instance;
    }

    /**
     * 保存应用的context，分享前必须调用
     */
    public void register(Context context) {
        // Keeps the application context rather than the one given, so the singleton does not hold
        // an activity passed in here.
        this.context = context.getApplicationContext();
    }

    public void shareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startWx(intent);
    }

    /**
     * @param path 图片文件的路径，须在file_paths.xml声明的目录下
     */
    public void shareImage(String path) {
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths
        // configured for this authority. The grant flag lets WeChat read the content URI.
        Uri uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startWx(intent);
    }

    private void startWx(Intent intent) {
        // setPackage limits the intent to WeChat, so no chooser appears.
        intent.setPackage(WX_PACKAGE);
        // 从application context启动，需要新任务栈
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
