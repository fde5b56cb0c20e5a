/*
 * Shows a short toast through the application context, so no activity needs to be passed in or
 * kept alive.
 */
package com.liu.animal.sound.util;

import android.widget.Toast;

import com.liu.animal.sound.base.MyApplication;

/**
 * 用应用的context显示短Toast，页面关闭后也能显示
 */
public class ToastUtil {

    public static void showToast(String text) {
        Toast.makeText(MyApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }
}
