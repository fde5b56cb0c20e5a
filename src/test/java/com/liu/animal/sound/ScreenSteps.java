/*
 * Helpers shared by the screen tests. They prepare media and sharing, drive the paused main
 * looper, wait for real background loader threads, and send touches. waitUntil is the core helper:
 * it alternates real sleeps with looper time, so a worker thread can finish while the callbacks it
 * posts to the main thread still run. awaitLoaded, HeldPool and the test classes all build on it.
 * The remaining helpers read state through Robolectric shadows, such as the resource a drawable
 * came from or what a SoundPool played.
 */
package com.liu.animal.sound;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.liu.animal.sound.util.WxShareHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Steps the tests of the animal screens share. */
public final class ScreenSteps {
    private ScreenSteps() {
    }

    /** The host's part, and what the launcher screen does before any share. */
    public static Application prepare() {
        TestMedia.register();
        Application app = RuntimeEnvironment.getApplication();
        // Registers the share helper with the application before any screen offers sharing.
        WxShareHelper.getInstance().register(app);
        return app;
    }

    public static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task that falls due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Bounded wait for a real background thread, the main looper running meanwhile. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 800 rounds of a 10 ms sleep plus 10 ms of looper time, which is about 8 s each
        // of real and simulated time.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        // A condition still false after the last round fails the test here.
        assertTrue(done.getAsBoolean());
    }

    /** The screens load their sounds on a real thread behind a progress dialog; waits until it closes. */
    public static void awaitLoaded() throws InterruptedException {
        // The latest dialog is taken at call time, so this must run while the screen's progress
        // dialog is the newest one.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());
    }

    /** A finger down and up on the screen, over no button. */
    public static void tap(Activity activity) {
        long now = SystemClock.uptimeMillis();
        // Down and up both land at (100, 300) with no movement in between, so the screen sees a
        // plain tap.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    /** After a back press on a ten-round game: the quit dialog names the score 10, and its negative button leaves. */
    public static void quitDialogNamesTenAndLeaves(Activity activity) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The score is matched as text, so any message containing "10" passes.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("10"));
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the main-thread work the button click posted, after which the activity is
        // finishing.
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** A stroke across the view through (35, 35). */
    public static void stroke(View view) {
        long now = SystemClock.uptimeMillis();
        // The moves go from (10, 10) to (60, 60), passing through (35, 35), and end at (90, 40).
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 60, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 90, 40, 0));
    }

    public static int resId(Drawable drawable) {
        // Returns the resource id the drawable was inflated from, so tests can compare it with an
        // R.drawable value.
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** A presenter's sound pool, to ask what it played. */
    public static ShadowSoundPool pool(Object presenter, String field) {
        // The field must hold a real SoundPool, or the cast fails.
        return shadowOf((SoundPool) ReflectionHelpers.getField(presenter, field));
    }
}
