package com.liu.animal.sound.food;

import static com.liu.animal.sound.ScreenSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.SoundPool;
import android.widget.ImageView;

import com.liu.animal.sound.R;
import com.liu.animal.sound.activity.FoodAnimalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Job 19: food animals (gated, so started directly) with PagedAnimationPresenter. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.liu.animal.sound.presenter") // its tap guard then reads the test clock
public class FoodAnimalTest {

    @Test
    @Config(shadows = Pool.class)
    public void pagesTurnOnTapAfterFourSecondsWithFramesVoiceAndEffectThenShare() throws Exception {
        Application app = prepare();
        FoodAnimalActivity activity = Robolectric.buildActivity(FoodAnimalActivity.class).setup().get();
        ImageView animal = activity.findViewById(R.id.page_image);
        ImageView background = activity.findViewById(R.id.page_background);
        ImageView food = activity.findViewById(R.id.page_text_image);
        // a loader thread builds the pages; another loads the sounds after the first five
        waitUntil(() -> animal.getDrawable() != null && activity.getPresenter().isLoaded());

        assertEquals(R.drawable.animal_cat_2, resId(((AnimationDrawable) animal.getDrawable()).getFrame(1)));
        assertEquals(R.drawable.bg_farm, resId(background.getDrawable()));
        assertEquals(R.drawable.food_fish, resId(food.getDrawable()));
        assertTrue(pool(activity.getPresenter(), "voicePool").wasResourcePlayed(R.raw.voice_food_cat));
        tap(activity); // within the 4 s guard
        assertEquals(R.drawable.food_fish, resId(food.getDrawable()));
        idle(1900);
        assertTrue(pool(activity.getPresenter(), "soundPool").wasResourcePlayed(R.raw.effect_eat));
        int[] foods = {R.drawable.food_bone, R.drawable.food_carrot, R.drawable.food_banana,
                R.drawable.food_grass, R.drawable.food_seed, R.drawable.food_fish};
        for (int expected : foods) {
            idle(4000);
            tap(activity);
            assertEquals(expected, resId(food.getDrawable()));
            if (expected == R.drawable.food_seed) {
                assertEquals(R.drawable.bg_sky, resId(background.getDrawable()));
                assertTrue(pool(activity.getPresenter(), "voicePool").wasResourcePlayed(R.raw.voice_food_parrot));
            }
        }
        assertStoppedInTurn(activity.getPresenter(), "voicePool", foods.length);
        assertStoppedInTurn(activity.getPresenter(), "soundPool", foods.length);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.share_btn).performClick();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getString(R.string.share_text), sent.getStringExtra(Intent.EXTRA_TEXT));
        activity.finish();
        idle(0);
    }

    @Test
    @Config(shadows = Pool.class)
    public void closingWhileSoundsLoadLeavesTheLoaderUnharmed() throws Exception {
        prepare();
        Pool.hold = new CountDownLatch(1);
        Pool.loader = null;
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            ActivityController<?> screen = Robolectric.buildActivity(FoodAnimalActivity.class).setup();
            waitUntil(() -> Pool.loader != null);
            screen.pause().stop().destroy(); // released while the loader waits in its first load
            Pool.hold.countDown();
            Pool.loader.join(5000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            Pool.hold = null;
        }
        assertEquals(Collections.emptyList(), thrown);
    }

    /** Stream ids unlike sound ids, stops kept; once hold is set, the first load waits on it (1 s at most). */
    @Implements(SoundPool.class)
    public static class Pool extends ShadowSoundPool {
        static CountDownLatch hold;
        static volatile Thread loader;
        final List<Integer> streams = new ArrayList<>(), stopped = new ArrayList<>();

        @Override
        protected int _play(int soundId, float left, float right, int priority, int loop, float rate) {
            super._play(soundId, left, right, priority, loop, rate);
            streams.add(1001 + streams.size());
            return streams.get(streams.size() - 1);
        }

        @Implementation
        protected void stop(int streamId) {
            stopped.add(streamId);
        }

        @Implementation
        protected int load(Context context, int resId, int priority) {
            if (hold != null && loader == null) {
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

    /** The first taps each stopped the stream the page before had started. */
    private static void assertStoppedInTurn(Object presenter, String field, int taps) {
        Pool pool = Shadow.extract(ReflectionHelpers.getField(presenter, field));
        assertEquals(pool.streams.subList(0, taps), pool.stopped.subList(0, taps));
    }
}
