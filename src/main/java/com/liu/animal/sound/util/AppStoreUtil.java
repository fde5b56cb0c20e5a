package com.liu.animal.sound.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.liu.animal.sound.R;

/**
 * 打开应用市场里本应用的详情页
 */
public class AppStoreUtil {

    /**
     * 没有应用市场时提示打开失败
     */
    public static void goToAppStore(Activity activity) {
        try {
            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(activity.getString(R.string.open_app_market_fail));
        }
    }
}
