/*
 * Reads and writes app settings in the private SharedPreferences file named by PREFS_NAME, always
 * through the application context. The singleton holds no state, so each call fetches the
 * preferences again.
 */
package com.liu.animal.sound.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.liu.animal.sound.base.MyApplication;

/**
 * 应用设置，存在名为"SharedPreferences"的文件里（与首页读写的是同一个文件）。
 */
public class PrefsHelper {

    public static final String PREFS_NAME = "SharedPreferences";

    private static PrefsHelper instance;

    private PrefsHelper() {
    }

    public static synchronized PrefsHelper getInstance() {
        if (instance == null) {
            instance = new PrefsHelper();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // following getBoolean already sees the new value.
        prefs().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    /**
     * 首页每销毁一次加一，PatternChooseActivity.onBackPressed据此决定是否提示分享或好评
     */
    public void increaseMainDestroyTimes() {
        SharedPreferences prefs = prefs();
        // The read and the write happen in one chain: with no stored value the default 0 is read
        // and 1 is stored, and each later call adds one.
        prefs.edit().putInt("MAIN_DESTROY_TIMES", prefs.getInt("MAIN_DESTROY_TIMES", 0) + 1).apply();
    }
}
