/*
 * Application subclass that publishes itself and its application context through static getters
 * and, in onCreate, installs a process-wide uncaught exception handler. The handler logs the
 * throwable, then either forwards it to the handler installed before, when ActivityStack holds no
 * activity, or relaunches PatternChooseActivity in a new task and kills the process.
 */
package com.liu.animal.sound.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.liu.animal.sound.activity.PatternChooseActivity;
import com.liu.animal.sound.util.ActivityStack;

/**
 * Application
 */

public class MyApplication extends Application {

    private static Context appContext;
    private static MyApplication instance;

    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext() {
        return appContext;
    }

    public static MyApplication getInstance() {
        return instance;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();

        // 全局异常处理
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous default handler is captured first so the replacement can still reach it.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, final Throwable ex) {
                Log.e("MyApplication", "uncaught exception", ex);
                // A crash before any screen has been created would crash again after a restart, so
                // it goes to the previous handler instead.
                if (ActivityStack.getInstance().isEmpty()) {
                    if (defaultHandler != null) defaultHandler.uncaughtException(t, ex);
                    return;
                }
                // Failures while restarting are only printed, and the previous handler is not
                // called on this path.
                try {
                    restartApp();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    private void restartApp() {
        // 重新打开PatternChooseActivity并结束当前进程
        Intent intent = new Intent(this, PatternChooseActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
