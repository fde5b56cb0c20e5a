/*
 * Tests for the colouring game in the first fragment of ColorActivity. The main test reads
 * ColoringFragment's private soundPool and switches to the blue pen. It then taps the four duck
 * areas a second apart, checking that each turns from a grey to a blue SRC_ATOP filter and is
 * tagged TAG_COLORED. One second after the fourth, all four are back to grey and tagged
 * TAG_COLORING. The second test destroys the activity while the fragment's handler still holds its
 * loaded step, and checks that the pool is released.
 */
package com.liu.animal.sound.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.liu.animal.sound.R;
import com.liu.animal.sound.ScreenSteps;
import com.liu.animal.sound.TestMedia;
import com.liu.animal.sound.activity.ColorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
// Instrumenting the game lets its tap guard read Robolectric's clock instead of the real one.
@Config(instrumentedPackages = "com.liu.animal.sound.game")
public class ColoringTest {

    @Before
    public void setUp() {
        TestMedia.register();
    }

    @Test
    public void penPicksTheColourFourAreasAreColouredAndANewRoundFollows() throws Exception {
        ColorActivity activity = Robolectric.buildActivity(ColorActivity.class).setup().get();
        // Sounds load on a worker thread behind a loading dialog; then the first pen is picked.
        ScreenSteps.awaitLoaded();
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(0);
        // The field is looked up on ColoringFragment, so field.get fails unless the first fragment
        // is one.
        Field field = ColoringFragment.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        ShadowSoundPool sounds = shadowOf((SoundPool) field.get(fragment));
        // The red sound plays right after loading, so red is the pen picked at start.
        assertTrue(sounds.wasResourcePlayed(R.raw.sound_color_red));

        activity.findViewById(R.id.iv_pen_blue).performClick();
        assertTrue(sounds.wasResourcePlayed(R.raw.sound_color_blue));

        ImageView[] areas = {activity.findViewById(R.id.iv_upper_left_duck), activity.findViewById(R.id.iv_upper_right_duck),
                activity.findViewById(R.id.iv_lower_left_duck), activity.findViewById(R.id.iv_lower_right_duck)};
        // The expected filters are built fresh; assertEquals compares them by colour and mode, not
        // by identity.
        PorterDuffColorFilter gray = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
        PorterDuffColorFilter blue = new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_ATOP);
        for (ImageView area : areas) assertEquals(gray, area.getColorFilter());

        // A second tap within a second of the last is ignored (the clock starts near 0, so wait first).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Both taps happen at the same clock time, so only the first gets past the one-second
        // guard; area 1 stays grey.
        areas[0].performClick();
        areas[1].performClick();
        assertEquals(blue, areas[0].getColorFilter());
        assertEquals(gray, areas[1].getColorFilter());

        // Starts at 1 because area 0 is already blue; each turn waits 1000 ms first, so the taps
        // land at 2000, 3000 and 4000 ms.
        for (int i = 1; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            areas[i].performClick();
            assertEquals(blue, areas[i].getColorFilter());
            assertEquals("TAG_COLORED", areas[i].getTag());
        }

        // All four coloured: a second later a new grey round begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        for (ImageView area : areas) {
            assertEquals(gray, area.getColorFilter());
            assertEquals("TAG_COLORING", area.getTag());
        }
    }

    @Test
    public void leavingWithTheLoadedStepQueuedReleasesTheSoundsAndDoesNotCrash() throws Exception {
        ActivityController<ColorActivity> controller = Robolectric.buildActivity(ColorActivity.class).setup();
        Fragment fragment = controller.get().getSupportFragmentManager().getFragments().get(0);
        // The loader thread queues the "loaded" step 500 ms ahead; the clock stands still meanwhile.
        Handler handler = ReflectionHelpers.getField(fragment, "handler");
        // The loader runs on a real thread, so the test polls with real sleeps, up to 800 × 10 ms
        // = 8 s, until message 0 is queued.
        for (int i = 0; i < 800 && !handler.hasMessages(0); i++) Thread.sleep(10);
        assertTrue(handler.hasMessages(0));
        // The activity is torn down while message 0 is still pending on the fragment's handler.
        controller.pause().stop().destroy();
        // Moving the clock 1000 ms brings the 500 ms step due after teardown; the test passes if
        // that runs without an exception and the pool field ends up null.
        ScreenSteps.idle(1000);
        assertNull(ReflectionHelpers.getField(fragment, "soundPool"));
    }
}
