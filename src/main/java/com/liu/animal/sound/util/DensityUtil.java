/*
 * Converts between dp and px using the system display density.
 */
package com.liu.animal.sound.util;

import android.content.res.Resources;

/**
 * dp与px换算，按屏幕密度四舍五入
 */
public class DensityUtil {

    public static int dp2px(float dpValue) {
        // Reads system resources rather than an activity's, so no Context is needed.
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds non-negative values: 10 dp at density 2.75 gives
        // 27.5, plus 0.5 makes 28.
        return (int) (dpValue * density + 0.5f);
    }

    public static int px2dp(float pxValue) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (pxValue / density + 0.5f);
    }
}
