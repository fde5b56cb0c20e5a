package com.liu.animal.sound.game;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.liu.animal.sound.R;
import com.liu.animal.sound.ScreenSteps;
import com.liu.animal.sound.TestMedia;
import com.liu.animal.sound.activity.AnimalFillActivity;
import com.liu.animal.sound.config.AnimalData;
import com.liu.animal.sound.presenter.BasePresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AnimalFillTest {

    private AnimalFillActivity activity;
    private ImageView[] tops;
    private ImageView[] slots;

    @Before
    public void setUp() throws Exception {
        TestMedia.register();
        activity = Robolectric.buildActivity(AnimalFillActivity.class).setup().get();
        tops = new ImageView[]{activity.findViewById(R.id.top_left_image),
                activity.findViewById(R.id.top_mid_image), activity.findViewById(R.id.top_right_image)};
        slots = new ImageView[]{activity.findViewById(R.id.bottom_left_image),
                activity.findViewById(R.id.bottom_mid_image), activity.findViewById(R.id.bottom_right_image)};
        ScreenSteps.awaitLoaded();
    }

    @Test
    public void dragOutcomesRoundsAndQuitDialog() throws Exception {
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(activity.getPresenter(), "soundPool"));
        ImageView top = tops[0];
        float homeX = top.getX(), homeY = top.getY();
        int right = slotOf(top);

        dragTo(top, homeX + 20, homeY + 20); // too far from every slot
        assertEquals(homeX, top.getX(), 0f);
        assertEquals(homeY, top.getY(), 0f);
        assertTrue(sounds.wasResourcePlayed(R.raw.fail));
        assertFalse(sounds.wasResourcePlayed(R.raw.drop_on));

        int wrong = (right + 1) % 3;
        dragTo(top, slots[wrong].getX(), slots[wrong].getY());
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(homeX, top.getX(), 0f);
        assertNotNull(slots[wrong].getColorFilter());
        assertTrue(sounds.wasResourcePlayed(R.raw.drop_on));

        dragTo(top, slots[right].getX(), slots[right].getY());
        assertEquals(View.GONE, top.getVisibility());
        assertNull(slots[right].getColorFilter());
        assertTrue(slots[right].getDrawable() instanceof AnimationDrawable);
        assertTrue(sounds.wasResourcePlayed(AnimalData.ANIMAL_SOUNDS[animal(top)]));
        assertFalse(sounds.wasResourcePlayed(R.raw.finish));

        matchRemaining();
        assertTrue(sounds.wasResourcePlayed(R.raw.finish));
        for (int round = 0; round < 2; round++) {
            nextRound();
            matchRemaining();
        }
        nextRound();
        for (ImageView view : tops) {
            assertEquals(View.VISIBLE, view.getVisibility());
        }
        for (ImageView slot : slots) {
            assertNotNull(slot.getColorFilter());
        }
        ImageView tenth = tops[1];
        int slot = slotOf(tenth);
        dragTo(tenth, slots[slot].getX(), slots[slot].getY());

        activity.onBackPressed();
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        assertTrue(shadowOf(quit).getMessage().toString().contains("10"));
        assertFalse(activity.isFinishing());
        quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = HeldPool.class)
    public void leavingWhileSoundsLoadCrashesNoLoader() throws Exception {
        matchRemaining();
        HeldPool.hold();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        releaseWhileLoading(activity.getPresenter());

        HeldPool.hold();
        releaseWhileLoading(Robolectric.buildActivity(AnimalFillActivity.class).setup().get().getPresenter());
    }

    /** Leaves the screen from another thread while the loader waits inside its first load(). */
    private static void releaseWhileLoading(BasePresenter<?> presenter) throws Exception {
        assertTrue(HeldPool.inLoad.await(5, TimeUnit.SECONDS));
        Thread release = new Thread(presenter::release);
        release.start();
        ScreenSteps.waitUntil(() -> release.getState() == Thread.State.BLOCKED || !release.isAlive());
        HeldPool.go.countDown();
        HeldPool.loader.join(5000);
        release.join(5000);
        assertFalse(HeldPool.loader.isAlive() || release.isAlive());
        assertNull(HeldPool.failure);
    }

    /** Holds the next load() until go opens and records what the loading thread throws. */
    @Implements(SoundPool.class)
    public static class HeldPool extends ShadowSoundPool {
        static CountDownLatch inLoad, go;
        static Thread loader;
        static Throwable failure;

        static void hold() {
            inLoad = new CountDownLatch(1);
            go = new CountDownLatch(1);
            failure = null;
        }

        @Implementation
        protected int load(Context context, int resId, int priority) {
            if (inLoad != null && inLoad.getCount() > 0) {
                loader = Thread.currentThread();
                loader.setUncaughtExceptionHandler((t, e) -> failure = e);
                inLoad.countDown();
                try {
                    go.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            return super.load(context, resId, priority);
        }
    }

    private void matchRemaining() {
        for (ImageView top : tops) {
            if (top.getVisibility() == View.VISIBLE) {
                int slot = slotOf(top);
                dragTo(top, slots[slot].getX(), slots[slot].getY());
            }
        }
    }

    private void nextRound() throws Exception {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        ScreenSteps.awaitLoaded();
    }

    /** The slot showing the same animal as the top image. */
    private int slotOf(ImageView top) {
        int image = shadowOf(top.getDrawable()).getCreatedFromResId();
        for (int i = 0; i < 3; i++) {
            if (shadowOf(slots[i].getDrawable()).getCreatedFromResId() == image) return i;
        }
        throw new AssertionError("no slot for the animal");
    }

    /** The animal's index in AnimalData, found by the image the top view shows. */
    private static int animal(ImageView top) {
        int image = shadowOf(top.getDrawable()).getCreatedFromResId();
        for (int i = 0; i < AnimalData.ANIMAL_IMAGES.length; i++) {
            if (AnimalData.ANIMAL_IMAGES[i] == image) return i;
        }
        throw new AssertionError("unknown animal");
    }

    /** Drags the view with raw touch coordinates until its top-left corner is at (x, y). */
    private static void dragTo(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        float startX = 400, startY = 400;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, startX, startY, 0));
        float endX = startX + x - view.getX(), endY = startY + y - view.getY();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, endX, endY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, endX, endY, 0));
    }
}
