/*
 * Checks the food-animal pages, with HeldPool shadowing the sound pools so the test can see which
 * resources played. It waits for the pages and sounds to load, then checks the second frame, the
 * background, the food picture and the cat voice. A tap within the guard is ignored, and after
 * 1900 ms the eat effect has played. Six taps at 4000 ms intervals cycle the foods back to the
 * first one, switching to the sky background and parrot voice on the seed page. Each pool must
 * have stopped its streams in the order they started. Share then sends the share text.
 */
package com.liu.animal.sound.food;

import static com.liu.animal.sound.ScreenSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.liu.animal.sound.HeldPool;
import com.liu.animal.sound.R;
import com.liu.animal.sound.activity.FoodAnimalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** Job 19: food animals (gated, so started directly) with PagedAnimationPresenter. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.liu.animal.sound.presenter") // its tap guard then reads the test clock
public class FoodAnimalTest {

    @Test
    @Config(shadows = HeldPool.class)
    public void pagesTurnOnTapAfterFourSecondsWithFramesVoiceAndEffectThenShare() throws Exception {
        Application app = prepare();
        FoodAnimalActivity activity = Robolectric.buildActivity(FoodAnimalActivity.class).setup().get();
        ImageView animal = activity.findViewById(R.id.page_image);
        ImageView background = activity.findViewById(R.id.page_background);
        ImageView food = activity.findViewById(R.id.page_text_image);
        // a loader thread builds the pages; another loads the sounds after the first five
        waitUntil(() -> animal.getDrawable() != null && activity.getPresenter().isLoaded());

        // Frame index 1 is the animation's second frame.
        assertEquals(R.drawable.animal_cat_2, resId(((AnimationDrawable) animal.getDrawable()).getFrame(1)));
        assertEquals(R.drawable.bg_farm, resId(background.getDrawable()));
        assertEquals(R.drawable.food_fish, resId(food.getDrawable()));
        // The presenter's pool is looked up by field name, so renaming that field breaks this
        // test.
        assertTrue(pool(activity.getPresenter(), "voicePool").wasResourcePlayed(R.raw.voice_food_cat));
        tap(activity); // within the 4 s guard
        // The food picture is unchanged, so the early tap was ignored.
        assertEquals(R.drawable.food_fish, resId(food.getDrawable()));
        // 1900 ms after the page shows, the eat effect must already have played in the effect
        // pool.
        idle(1900);
        assertTrue(pool(activity.getPresenter(), "soundPool").wasResourcePlayed(R.raw.effect_eat));
        // Six pages; the last entry is fish again, because the sixth tap wraps to the first page.
        int[] foods = {R.drawable.food_bone, R.drawable.food_carrot, R.drawable.food_banana,
                R.drawable.food_grass, R.drawable.food_seed, R.drawable.food_fish};
        for (int expected : foods) {
            idle(4000);
            tap(activity);
            assertEquals(expected, resId(food.getDrawable()));
            // Only the seed page is checked for the sky background and the parrot voice.
            if (expected == R.drawable.food_seed) {
                assertEquals(R.drawable.bg_sky, resId(background.getDrawable()));
                assertTrue(pool(activity.getPresenter(), "voicePool").wasResourcePlayed(R.raw.voice_food_parrot));
            }
        }
        for (String field : new String[]{"voicePool", "soundPool"}) {
            HeldPool pool = HeldPool.of(activity.getPresenter(), field);
            // The first six started streams must equal the first six stopped ones, element by
            // element; for example, the first started stream must also be the first stopped.
            assertEquals(pool.streams.subList(0, foods.length), pool.stopped.subList(0, foods.length)); // each tap stopped the last streams
        }

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.share_btn).performClick();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getString(R.string.share_text), sent.getStringExtra(Intent.EXTRA_TEXT));
        activity.finish();
        // An idle of zero runs the main-looper tasks queued by finish before the test ends.
        idle(0);
    }

    @Test
    @Config(shadows = HeldPool.class)
    public void closingWhileSoundsLoadLeavesTheLoaderUnharmed() throws Exception {
        prepare();
        assertEquals(Collections.emptyList(),
                HeldPool.leaveWhileLoading(() -> Robolectric.buildActivity(FoodAnimalActivity.class).setup(), 0));
    }
}
