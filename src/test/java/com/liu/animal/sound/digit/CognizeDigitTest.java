/*
 * Checks the digit screen under Robolectric. A media-info provider records the source of every
 * MediaPlayer the screen creates into the shared sounds list, so the test can tell which sound a
 * tap started. After waiting for the opening sound, it clicks each of the ten tiles in turn. For
 * each tile it checks the click sound, that the digit panel hides while a resumed fragment page
 * sits inside fl_module, and that the panel returns once the page removes itself. The list is
 * cleared before every tap, so entry 0 is always that tap's own sound.
 */
package com.liu.animal.sound.digit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.liu.animal.sound.R;
import com.liu.animal.sound.TestMedia;
import com.liu.animal.sound.activity.CognizeDigitActivity;
import com.liu.animal.sound.config.AnimalData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CognizeDigitTest {

    /**
     * Filled by the provider set in setUp, in the order players are created. It is cleared per
     * digit so that index 0 after a click is the click sound.
     */
    private final List<DataSource> sounds = new ArrayList<>();

    @Before
    public void setUp() {
        TestMedia.register();
        // Also note which sounds are created, to tell which one a tap plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            // Every source reports a 1000 ms duration and no preparation delay, so sounds finish
            // within the looper time that stepUntil advances.
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    @Test
    public void eachTilePlaysItsSoundShowsItsPageAndTheDigitPanelReturns() throws Exception {
        CognizeDigitActivity activity = Robolectric.buildActivity(CognizeDigitActivity.class).setup().get();
        // The screen's opening sound is scheduled from a worker thread.
        for (long end = System.currentTimeMillis() + 5000; !sounds.contains(sound(R.raw.spider_scream)) && System.currentTimeMillis() < end; ) {
            // Sleeping gives the worker thread time to post, and idling the main looper then runs
            // whatever it posted. The loop stops as soon as the opening sound has been created or
            // 5 s of real time have passed.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails here if the opening sound never appeared before the timeout.
        assertTrue(sounds.contains(sound(R.raw.spider_scream)));

        View panel = activity.findViewById(R.id.ll_digit);
        // Tile i is expected to play AnimalData.clickSounds[i], so this order must match that
        // array's order.
        int[] tiles = {R.id.iv_block_0, R.id.iv_block_1, R.id.iv_block_2, R.id.iv_block_3, R.id.iv_block_4,
                R.id.iv_block_5, R.id.iv_block_6, R.id.iv_block_7, R.id.iv_block_8, R.id.iv_block_9};
        for (int digit = 0; digit < 10; digit++) {
            // Without clearing, entry 0 would still be a sound from the previous digit's page.
            sounds.clear();
            activity.findViewById(tiles[digit]).performClick();
            // Compares sources built the same way as sound(), so equality depends on the screen
            // using the same android.resource URI form.
            assertEquals("digit " + digit, sound(AnimalData.clickSounds[digit]), sounds.get(0));

            // The panel slides out, then the digit's page shows in fl_module and plays its sound.
            stepUntil(() -> !activity.getSupportFragmentManager().getFragments().isEmpty());
            // Checked only after the page has been added, because the panel hides while sliding
            // out before the page shows.
            assertEquals("digit " + digit, View.GONE, panel.getVisibility());
            Fragment page = activity.getSupportFragmentManager().getFragments().get(0);
            // The page must be resumed, and its view's direct parent must be the fl_module
            // container.
            assertTrue("digit " + digit, page.isResumed() && page.getView().getParent() == activity.findViewById(R.id.fl_module));

            // When the page ends it is removed and the panel comes back.
            stepUntil(() -> activity.getSupportFragmentManager().getFragments().isEmpty());
            assertEquals("digit " + digit, View.VISIBLE, panel.getVisibility());
            // More than one entry means the page played its own sound after the click sound.
            assertTrue("digit " + digit, sounds.size() > 1);
        }
    }

    private static DataSource sound(int resId) {
        return DataSource.toDataSource("android.resource://com.liu.animal.sound/" + resId);
    }

    /** Runs the main looper one task at a time, up to a minute of its clock. */
    private static void stepUntil(BooleanSupplier done) {
        // runOneTask runs only the next queued task, moving the looper clock forward to it when it
        // is scheduled later. The 4000-step bound stops a condition that never turns true from
        // looping forever.
        for (int i = 0; i < 4000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Turns an exhausted step bound into a test failure rather than a silent pass.
        assertTrue(done.getAsBoolean());
    }
}
