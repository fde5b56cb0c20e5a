/*
 * Process-wide record of open activities, kept in a lazily created singleton; callers push and
 * remove pages and ask whether any remain.
 */
package com.liu.animal.sound.util;

import android.app.Activity;

import java.util.Stack;

/**
 * 记录打开着的页面：BaseMvpActivity在onCreate末尾加入，在onDestroy移除。
 */
public class ActivityStack {

    private static ActivityStack instance;

    /**
     * java.util.Stack is synchronized, and remove drops only the first matching entry, so an
     * activity pushed twice is still listed once after one remove.
     */
    private final Stack<Activity> activities = new Stack<>();

    private ActivityStack() {
    }

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void push(Activity activity) {
        activities.push(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    public boolean isEmpty() {
        return activities.isEmpty();
    }
}
