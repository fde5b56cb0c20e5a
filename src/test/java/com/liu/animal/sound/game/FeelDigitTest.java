/*
 * Tests for the flying-animal game in DigitActivity's first fragment. Choreographer frames are
 * paused in setUp, so the flights advance only when play moves the clock. After loading, the main
 * test reads FlyingAnimalFragment's private soundPool and sees the tip sound. It then checks
 * several things: an animal moves, a tap counts up with a number sound, a repeat tap counts
 * nothing, and tapped animals end up in the grid in tap order. The second test leaves the screen
 * during loading under HeldPool.
 */
package com.liu.animal.sound.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.liu.animal.sound.R;
import com.liu.animal.sound.ScreenSteps;
import com.liu.animal.sound.TestMedia;
import com.liu.animal.sound.activity.DigitActivity;
import com.liu.animal.sound.HeldPool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FeelDigitTest {

    @Before
    public void setUp() {
        TestMedia.register();
        // The flights loop for ever: frames run only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void tappedFlyingAnimalCountsUpWithANumberSoundAndLandsInTheGrid() throws Exception {
        DigitActivity activity = Robolectric.buildActivity(DigitActivity.class).setup().get();
        // Sounds load on a worker thread behind a loading dialog; then the tip sound plays.
        ScreenSteps.awaitLoaded();
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(0);
        // Lookup is on FlyingAnimalFragment, so the first fragment must be of that class.
        Field field = FlyingAnimalFragment.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        ShadowSoundPool sounds = shadowOf((SoundPool) field.get(fragment));
        assertTrue(sounds.wasResourcePlayed(R.raw.tip_renwu));

        // The animals fly across.
        ImageView first = activity.findViewById(R.id.iv_first);
        float x = first.getTranslationX();
        // 300 ms is 15 frames of 20 ms; the translation must change by more than 0.5 px.
        play(300);
        assertNotEquals(x, first.getTranslationX(), 0.5f);

        TextView counter = activity.findViewById(R.id.tv_counter);
        GridView grid = activity.findViewById(R.id.gv_first);
        assertEquals("0", counter.getText().toString());
        first.performClick();
        assertEquals("1", counter.getText().toString());
        assertTrue(sounds.wasResourcePlayed(R.raw.sound_count_1));
        // A tap on an animal already on its way to the frame counts nothing.
        first.performClick();
        assertEquals("1", counter.getText().toString());
        // Records which animal the first view showed, by the resource id of its first animation
        // frame, for comparison with the grid later.
        int tapped = shadowOf(((AnimationDrawable) first.getDrawable()).getFrame(0)).getCreatedFromResId();

        activity.findViewById(R.id.iv_second).performClick();
        assertEquals("2", counter.getText().toString());
        assertTrue(sounds.wasResourcePlayed(R.raw.sound_count_2));

        // Having landed, the animals join the grid, the first one first.
        assertEquals(0, grid.getAdapter().getCount());
        // 1600 ms is 80 frames, enough for both tapped animals to land.
        play(1600);
        assertEquals(2, grid.getAdapter().getCount());
        // tapped is boxed to an Integer here, so the adapter's item must be an Integer resource id
        // equal to it.
        assertEquals(tapped, grid.getAdapter().getItem(0));
    }

    /** Moves the clock in frame-sized steps, so that each step draws a frame of the flights. */
    private static void play(int millis) {
        // Runs ceil(millis / 20) steps; e.g. 300 gives 15 steps of 20 ms.
        for (int t = 0; t < millis; t += 20) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @Test
    @Config(shadows = HeldPool.class)
    public void leavingWhileSoundsLoadCrashesNoLoader() throws Exception {
        assertEquals(Collections.emptyList(),
                HeldPool.leaveWhileLoading(() -> Robolectric.buildActivity(DigitActivity.class).setup(), 0));
    }
}
