package com.liu.animal.sound.game;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The games load their sounds on a worker thread whose message hides the progress dialog. */
final class SoundLoading {
    private SoundLoading() {
    }

    /** Bounded wait (about 5 s) for the real loading thread, letting the main looper run meanwhile. */
    static void waitUntilDone() {
        Dialog progress = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertFalse("loading never finished", progress.isShowing());
    }
}
