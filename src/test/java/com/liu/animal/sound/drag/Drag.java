/*
 * Simulates a finger drag by dispatching a down, a move and an up to a view, so its touch listener
 * moves it. near() converts a drop point relative to a target into the plain offset that by()
 * sends.
 */
package com.liu.animal.sound.drag;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** Drags a view the way a finger does: down, move, up, sent to the view's touch listener. */
final class Drag {
    private Drag() {
    }

    /** Drops the view (dx, dy) px away from the target's spot. */
    static void near(View view, View target, float dx, float dy) {
        by(view, target.getX() - view.getX() + dx, target.getY() - view.getY() + dy);
    }

    /**
     * All three events share the down time t and are 10 ms apart. The down is at local (50, 50)
     * and the move and up at (50+dx, 50+dy), so only the difference dx, dy matters. Example:
     * near() with the target at x=300, the view at x=100 and dx=-30 sends dx=170.
     */
    static void by(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        send(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        send(view, MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50 + dx, 50 + dy, 0));
        send(view, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50 + dx, 50 + dy, 0));
    }

    private static void send(View view, MotionEvent event) {
        view.dispatchTouchEvent(event);
        // obtain() draws from a pool, so each event is recycled right after dispatch and is not
        // used again.
        event.recycle();
    }
}
