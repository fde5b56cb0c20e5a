package com.liu.animal.sound.drag;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Drags a view the way a finger does: down, move, up, sent to the view's touch listener. */
final class Drag {
    private Drag() {
    }

    /** Drops the view (dx, dy) px away from the target's spot. */
    static void near(View view, View target, float dx, float dy) {
        by(view, target.getX() - view.getX() + dx, target.getY() - view.getY() + dy);
    }

    static void by(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        send(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        send(view, MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50 + dx, 50 + dy, 0));
        send(view, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50 + dx, 50 + dy, 0));
    }

    private static void send(View view, MotionEvent event) {
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The sounds load on a real thread behind a progress dialog; waits (at most 10 s) until it closes. */
    static void awaitLoaded() throws InterruptedException {
        long deadline = System.nanoTime() + 10_000_000_000L;
        Dialog progress = ShadowDialog.getLatestDialog();
        while (progress.isShowing()) {
            assertTrue("sounds still loading", System.nanoTime() < deadline);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
