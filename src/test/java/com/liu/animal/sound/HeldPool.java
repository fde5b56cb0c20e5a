/*
 * Robolectric shadow for SoundPool that numbers the streams it plays and records each stop, so
 * tests can check that every tap stopped the streams it had started. leaveWhileLoading arms a
 * static latch, runs a step that opens a screen, and waits until a background loader enters
 * load(). Only that first load() blocks on the latch. The screen is then destroyed, the latch is
 * released, and the loader is joined. Uncaught exceptions from any thread are collected during the
 * run. The latch and loader fields are static because they coordinate across every pool instance
 * and thread, and they must be reset before each run.
 */
package com.liu.animal.sound;

import android.content.Context;
import android.media.SoundPool;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * The tests' SoundPool: play() answers stream ids unlike the sound ids (1001, 1002, ...) and each
 * stop() is kept. While a test holds it, the first load() waits (1 s at most), so the screen can
 * be left while its loader runs.
 */
@Implements(SoundPool.class)
public class HeldPool extends ShadowSoundPool {
    /**
     * The latch is non-null only inside leaveWhileLoading, so outside that window load() never
     * waits.
     */
    private static volatile CountDownLatch hold;
    /**
     * This is the thread held in load(); once it is set, later load() calls pass straight through.
     */
    private static volatile Thread loader;
    public final List<Integer> streams = new ArrayList<>(), stopped = new ArrayList<>();

    @Override
    protected int _play(int soundId, float left, float right, int priority, int loop, float rate) {
        // Calling super keeps ShadowSoundPool's own record of played sounds, so wasResourcePlayed
        // still works.
        super._play(soundId, left, right, priority, loop, rate);
        // The id is 1001 plus the number of earlier plays, so the third play returns 1003.
        streams.add(1001 + streams.size());
        return streams.get(streams.size() - 1);
    }

    @Implementation
    protected void stop(int streamId) {
        // Stops are only recorded and are not passed to the parent shadow.
        stopped.add(streamId);
    }

    @Implementation
    protected int load(Context context, int resId, int priority) {
        CountDownLatch latch = hold;
        if (latch != null && loader == null) {
            loader = Thread.currentThread();
            try {
                // The wait ends when the latch is released or after one second. On timeout the
                // load simply continues.
                latch.await(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return super.load(context, resId, priority);
    }

    /** The pool an object keeps in the given field. */
    public static HeldPool of(Object owner, String field) {
        // Reads the SoundPool from the owner's field and returns the shadow Robolectric attached
        // to it.
        return Shadow.extract(ReflectionHelpers.getField(owner, field));
    }

    /**
     * Runs step, which starts a sound loader and returns its screen, and leaves the screen while
     * that loader waits in its first load(); returns what any thread threw until settleMs later.
     */
    public static List<Throwable> leaveWhileLoading(Supplier<ActivityController<?>> step, long settleMs)
            throws InterruptedException {
        // Handlers run on other threads, so the list must accept concurrent adds.
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler sees exceptions from every thread that has no handler of its own,
        // such as a loader that fails after the screen is gone.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        // Both fields are reset before the step runs, so a loader left over from an earlier run
        // cannot be mistaken for this one.
        loader = null;
        hold = new CountDownLatch(1);
        try {
            ActivityController<?> screen = step.get();
            // The screen is left only after the loader is parked in load().
            ScreenSteps.waitUntil(() -> loader != null);
            screen.pause().stop().destroy();
            // The loader is released only after destroy, so it resumes against a screen that has
            // already been torn down.
            hold.countDown();
            loader.join(5000);
            // This gives delayed work started by the loader time to run and fail. In
            // AnimalCardsTest it is 4500 ms, past the 3.5 s second load.
            Thread.sleep(settleMs);
        } finally {
            // Restoring these in finally keeps later tests from blocking or from losing their
            // exceptions, even when an assertion fails.
            hold = null;
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        return thrown;
    }
}
