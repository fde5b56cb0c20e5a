/*
 * Plays the animal-fill screen: three top images are dragged onto the three bottom slots, and a
 * top matches the slot whose drawable came from the same resource. setUp builds the screen, finds
 * both rows and waits for loading, so every test starts on a loaded first round. The main test
 * checks three drop outcomes through the sounds recorded by the presenter's SoundPool: too far,
 * wrong slot and right slot. It then finishes three rounds and makes a tenth match so back shows
 * the quit dialog. The other test leaves while a later round, and then a fresh screen, is loading
 * sounds.
 */
package com.liu.animal.sound.game;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.liu.animal.sound.HeldPool;
import com.liu.animal.sound.R;
import com.liu.animal.sound.ScreenSteps;
import com.liu.animal.sound.TestMedia;
import com.liu.animal.sound.activity.AnimalFillActivity;
import com.liu.animal.sound.config.AnimalData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AnimalFillTest {

    /**
     * All four fields are set in setUp and are shared by the tests and helpers.
     */
    private AnimalFillActivity activity;
    /**
     * The controller is kept so the second test can reuse the screen that setUp opened.
     */
    private ActivityController<AnimalFillActivity> screen;
    private ImageView[] tops;
    private ImageView[] slots;

    @Before
    public void setUp() throws Exception {
        TestMedia.register();
        screen = Robolectric.buildActivity(AnimalFillActivity.class).setup();
        activity = screen.get();
        tops = new ImageView[]{activity.findViewById(R.id.top_left_image),
                activity.findViewById(R.id.top_mid_image), activity.findViewById(R.id.top_right_image)};
        slots = new ImageView[]{activity.findViewById(R.id.bottom_left_image),
                activity.findViewById(R.id.bottom_mid_image), activity.findViewById(R.id.bottom_right_image)};
        ScreenSteps.awaitLoaded();
    }

    @Test
    public void dragOutcomesRoundsAndQuitDialog() throws Exception {
        // The presenter's private soundPool field is read by reflection, and its shadow reports
        // which raw resources were played.
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(activity.getPresenter(), "soundPool"));
        ImageView top = tops[0];
        float homeX = top.getX(), homeY = top.getY();
        // Index of the slot showing the same animal as this top image.
        int right = slotOf(top);

        // Only 20 px from home, far from every slot, so the top image returns and the fail sound
        // plays.
        dragTo(top, homeX + 20, homeY + 20); // too far from every slot
        assertEquals(homeX, top.getX(), 0f);
        assertEquals(homeY, top.getY(), 0f);
        assertTrue(sounds.wasResourcePlayed(R.raw.fail));
        assertFalse(sounds.wasResourcePlayed(R.raw.drop_on));

        // Any slot other than the right one; for example, right = 2 gives 0.
        int wrong = (right + 1) % 3;
        // Dropped exactly on a wrong slot: the top image goes home and stays visible, the slot
        // keeps its filter, and drop_on plays.
        dragTo(top, slots[wrong].getX(), slots[wrong].getY());
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(homeX, top.getX(), 0f);
        assertNotNull(slots[wrong].getColorFilter());
        assertTrue(sounds.wasResourcePlayed(R.raw.drop_on));

        // The right slot hides the top image, clears the slot's filter, switches it to an
        // animation and plays that animal's sound.
        dragTo(top, slots[right].getX(), slots[right].getY());
        assertEquals(View.GONE, top.getVisibility());
        assertNull(slots[right].getColorFilter());
        assertTrue(slots[right].getDrawable() instanceof AnimationDrawable);
        // The sound is picked by the animal's index in ANIMAL_IMAGES, so ANIMAL_SOUNDS must keep
        // the same order.
        assertTrue(sounds.wasResourcePlayed(AnimalData.ANIMAL_SOUNDS[animal(top)]));
        // One match out of three does not finish the round.
        assertFalse(sounds.wasResourcePlayed(R.raw.finish));

        matchRemaining();
        // Matching the last two finishes round one, and only then does finish play.
        assertTrue(sounds.wasResourcePlayed(R.raw.finish));
        // Rounds two and three bring the total to nine matches.
        for (int round = 0; round < 2; round++) {
            nextRound();
            matchRemaining();
        }
        // Round four starts with all three top images visible and every slot filtered again.
        nextRound();
        for (ImageView view : tops) {
            assertEquals(View.VISIBLE, view.getVisibility());
        }
        for (ImageView slot : slots) {
            assertNotNull(slot.getColorFilter());
        }
        ImageView tenth = tops[1];
        int slot = slotOf(tenth);
        // The tenth match, which makes the next back press show the dialog.
        dragTo(tenth, slots[slot].getX(), slots[slot].getY());

        activity.onBackPressed();
        ScreenSteps.quitDialogNamesTenAndLeaves(activity);
    }

    @Test
    @Config(shadows = HeldPool.class)
    public void leavingWhileSoundsLoadCrashesNoLoader() throws Exception {
        // All three top images are still visible here, so this completes round one. The 2 s idle
        // in the supplier then starts round two's loading while the helper leaves.
        matchRemaining();
        assertEquals(Collections.emptyList(), HeldPool.leaveWhileLoading(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            return screen;
        }, 0));

        // A second pass leaves a fresh screen while its first round is loading.
        assertEquals(Collections.emptyList(),
                HeldPool.leaveWhileLoading(() -> Robolectric.buildActivity(AnimalFillActivity.class).setup(), 0));
    }

    /**
     * Hidden top images are skipped, so this also works part-way through a round.
     */
    private void matchRemaining() {
        for (ImageView top : tops) {
            if (top.getVisibility() == View.VISIBLE) {
                int slot = slotOf(top);
                dragTo(top, slots[slot].getX(), slots[slot].getY());
            }
        }
    }

    /**
     * The 2 s idle lets the next round start, and the wait returns once its sounds have loaded.
     */
    private void nextRound() throws Exception {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        ScreenSteps.awaitLoaded();
    }

    /** The slot showing the same animal as the top image. */
    private int slotOf(ImageView top) {
        // Compares the resource each drawable was created from; the first matching slot wins.
        int image = shadowOf(top.getDrawable()).getCreatedFromResId();
        for (int i = 0; i < 3; i++) {
            if (shadowOf(slots[i].getDrawable()).getCreatedFromResId() == image) return i;
        }
        // Fails when no slot shows the top image's animal.
        throw new AssertionError("no slot for the animal");
    }

    /** The animal's index in AnimalData, found by the image the top view shows. */
    private static int animal(ImageView top) {
        // Fails with unknown animal when the image is not in ANIMAL_IMAGES.
        int image = shadowOf(top.getDrawable()).getCreatedFromResId();
        for (int i = 0; i < AnimalData.ANIMAL_IMAGES.length; i++) {
            if (AnimalData.ANIMAL_IMAGES[i] == image) return i;
        }
        throw new AssertionError("unknown animal");
    }

    /** Drags the view with raw touch coordinates until its top-left corner is at (x, y). */
    private static void dragTo(View view, float x, float y) {
        // Every event has the same time, and they are dispatched straight to the view. The drag
        // starts at raw (400, 400) and ends displaced by the gap between the target and the view's
        // current position. Example: view at x=100, target x=300 gives endX=600, a 200 px move.
        long now = SystemClock.uptimeMillis();
        float startX = 400, startY = 400;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, startX, startY, 0));
        float endX = startX + x - view.getX(), endY = startY + y - view.getY();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, endX, endY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, endX, endY, 0));
    }
}
