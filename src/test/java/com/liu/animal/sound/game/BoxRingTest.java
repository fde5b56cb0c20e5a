package com.liu.animal.sound.game;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.AnimationDrawable;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.liu.animal.sound.R;
import com.liu.animal.sound.ScreenSteps;
import com.liu.animal.sound.TestMedia;
import com.liu.animal.sound.activity.BoxRingActivity;
import com.liu.animal.sound.config.AnimalData;
import com.liu.animal.sound.presenter.BoxPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BoxRingTest {

    @Before
    public void setUp() throws Exception {
        TestMedia.register();
    }

    @Test
    public void tapOpensRandomBoxAndItClosesAfterThreeSeconds() throws Exception {
        BoxRingActivity activity = Robolectric.buildActivity(BoxRingActivity.class).setup().get();
        ScreenSteps.awaitLoaded();
        ImageView box = activity.findViewById(R.id.ring_image);
        ImageView content = activity.findViewById(R.id.animation_view);
        assertNotNull(activity.findViewById(R.id.ring_view1).getAnimation());
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(activity.getPresenter(), "soundPool"));

        tap(activity, box);
        assertEquals(R.drawable.box_ring_opened, shadowOf(box.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, content.getVisibility());
        AnimationDrawable frames = (AnimationDrawable) content.getDrawable();
        assertTrue(frames.isRunning());
        int animal = shadowOf(frames.getFrame(0)).getCreatedFromResId();
        assertTrue(Arrays.stream(AnimalData.boxFirstFrames).anyMatch(id -> id == animal));
        assertNotNull(content.getAnimation());
        assertTrue(Arrays.stream(AnimalData.boxSounds).anyMatch(sounds::wasResourcePlayed));

        tap(activity, box); // within the guard: the same box stays open
        assertSame(frames, content.getDrawable());

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(View.VISIBLE, content.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(R.drawable.box_ring_closed, shadowOf(box.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, content.getVisibility());
    }

    @Test
    @Config(shadows = SlowPool.class)
    public void closingWhileBoxesLoadLeavesTheLoaderUnharmed() throws Exception {
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            ActivityController<?> screen = Robolectric.buildActivity(BoxRingActivity.class).setup();
            ScreenSteps.waitUntil(() -> SlowPool.loader != null);
            screen.pause().stop().destroy(); // released while the loader waits in its first load
            SlowPool.hold.countDown();
            SlowPool.loader.join(5000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(Collections.emptyList(), thrown);
    }

    @Test
    public void progressAfterReattachShowsOnTheNewScreen() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        BoxPresenter presenter = new BoxPresenter();
        presenter.attach(first, null, null);
        presenter.showProgress("1", false);
        presenter.release();
        presenter.attach(second, null, null);
        presenter.showProgress("2", false);
        assertSame(second, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    /** The first load waits on hold (1 s at most), so the screen can go while its loader runs. */
    @Implements(SoundPool.class)
    public static class SlowPool extends ShadowSoundPool {
        static final CountDownLatch hold = new CountDownLatch(1);
        static volatile Thread loader;

        @Implementation
        protected int load(Context context, int resId, int priority) {
            if (loader == null) {
                loader = Thread.currentThread();
                try {
                    hold.await(1, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            return super.load(context, resId, priority);
        }
    }

    /** A tap that no view takes reaches the activity's own onTouchEvent. */
    private static void tap(Activity activity, View at) {
        int[] xy = new int[2];
        at.getLocationInWindow(xy);
        float x = xy[0] + at.getWidth() / 2f, y = xy[1] + at.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
