/*
 * Gives an activity a window with no title bar and full screen.
 */
package com.liu.animal.sound.util;

import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 页面窗口的统一设置：无标题栏、全屏。必须在setContentView之前调用。
 */
public class ViewInjector {

    public static void inject(AppCompatActivity activity) {
        // Requesting a window feature after content has been added throws, so inject must run
        // before setContentView.
        activity.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
