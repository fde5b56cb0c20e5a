/*
 * Drives the tap-the-animal digit screen through Robolectric and reaches into its
 * SoundGameFragment, found by class-name tag, to read or set currentIndex and to call spawnAnimal.
 * Sound loading and the spawn timer run on real threads, so the tests alternate between idling the
 * main looper and sleeping in waitFor until a view condition holds. shown() and count() read state
 * back from the views: which hole shows an animal, and the score text. tearDown must destroy the
 * activity so the timer thread does not outlive the test.
 */
package com.liu.animal.sound.interestdigit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.liu.animal.sound.R;
import com.liu.animal.sound.TestMedia;
import com.liu.animal.sound.activity.InterestDigitActivity;
import com.liu.animal.sound.game.SoundGameFragment;
import com.liu.animal.sound.presenter.InterestDigitPresenter;
import com.liu.animal.sound.util.WxShareHelper;
import com.liu.animal.sound.HeldPool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InterestDigitTest {
    /**
     * CONTAINERS and ANIMALS line up by index: CONTAINERS[i] is the tap target for hole i and
     * ANIMALS[i] is its image. Both assume exactly four holes, which the % 4 below also relies on.
     */
    private static final int[] CONTAINERS = {R.id.container1, R.id.container2, R.id.container3, R.id.container4};
    private static final int[] ANIMALS = {R.id.image1, R.id.image2, R.id.image3, R.id.image4};
    private ActivityController<InterestDigitActivity> controller;
    private InterestDigitActivity activity;
    private SoundGameFragment game;

    @Before
    public void setUp() {
        TestMedia.register();
        // The launcher registers the share helper at start; this screen is started directly here.
        WxShareHelper.getInstance().register(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(InterestDigitActivity.class).setup();
        activity = controller.get();
        // A null here would only show up later as a NullPointerException in the tests that touch
        // game.
        game = (SoundGameFragment) activity.getSupportFragmentManager().findFragmentByTag(SoundGameFragment.class.getName());
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy(); // stops the game's timer thread
    }

    @Test
    public void hittingAnAnimalCountsUp_missingDoesNot_backBelowTenLeaves() {
        // Right after setup() the loading dialog is the latest dialog, so it must be captured
        // before any other dialog appears.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        waitFor(() -> !loading.isShowing()); // sounds load on a background thread
        waitFor(() -> shown() >= 0); // the timer pops up the first animal
        int slot = shown();
        // Picks the next hole round the ring, e.g. slot 3 gives (3 + 1) % 4 = 0, so this tap lands
        // on a hole without the animal and the score stays "0".
        int empty = (slot + 1) % 4;
        activity.findViewById(CONTAINERS[empty]).performClick();
        assertEquals("0", count());

        // Advances the looper clock 400 ms so the pop-in animation has ended before the real hit.
        idle(Duration.ofMillis(400)); // pop-in ends, the animal can be hit
        activity.findViewById(CONTAINERS[slot]).performClick();
        // Two seconds of looper time let the hit play out and hide the animal before the checks
        // run.
        idle(Duration.ofSeconds(2));
        assertEquals("1", count());
        // currentIndex, read straight from the fragment, moves from 0 to 1 with the single hit.
        assertEquals(1, game.currentIndex);
        assertEquals(View.INVISIBLE, activity.findViewById(ANIMALS[slot]).getVisibility());

        activity.findViewById(R.id.interest_digit_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backPastNineShowsResult_shareNeedsStorage_giveUpLeaves() {
        // Setting the counter past nine directly makes back raise the result dialog instead of
        // finishing.
        game.currentIndex = 10;
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("10"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted work from the positive button so its storage permission request is
        // recorded.
        idle(Duration.ZERO);
        // The request uses code 0, which the two result calls below reuse.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A denial only shows the move_to_view toast.
        activity.onRequestPermissionsResult(0, InterestDigitPresenter.PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.move_to_view), ShadowToast.getTextOfLatestToast());

        // Empties the started-activity queue so the next intent read is the share intent from the
        // granted case.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        activity.onRequestPermissionsResult(0, InterestDigitPresenter.PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WxShareHelper.WX_PACKAGE, share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("10"));

        activity.findViewById(R.id.interest_digit_back).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button of the result dialog, raised again by the back button, gives up;
        // idling runs its posted work so the activity finishes.
        idle(Duration.ZERO);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void spawnTickWithNoFreeSlotShowsNothing() throws Exception {
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        waitFor(() -> shown() >= 0);
        // Every hole without an animal is tapped empty, so no slot is free.
        for (int i = 0; i < 4; i++) {
            if (activity.findViewById(ANIMALS[i]).getVisibility() != View.VISIBLE) activity.findViewById(CONTAINERS[i]).performClick();
        }
        // The tick runs on its own thread here, so a search that never ends shows as a live thread.
        Thread tick = new Thread(() -> ReflectionHelpers.callInstanceMethod(game, "spawnAnimal"));
        // Daemon, so a spawnAnimal call that never returns cannot keep the JVM alive.
        tick.setDaemon(true);
        tick.start();
        // Waits at most two seconds; a thread still alive afterwards means spawnAnimal did not
        // return.
        tick.join(2000);
        assertFalse(tick.isAlive());
    }

    /**
     * Returns the index of the first visible animal image, or -1 while none shows.
     */
    private int shown() {
        for (int i = 0; i < ANIMALS.length; i++) {
            if (activity.findViewById(ANIMALS[i]).getVisibility() == View.VISIBLE) return i;
        }
        return -1;
    }

    private String count() {
        return ((TextView) activity.findViewById(R.id.countView)).getText().toString();
    }

    /** Bounded wait for work that the game hands to real threads. */
    private void waitFor(BooleanSupplier condition) {
        // At most 200 rounds, each idling the looper 200 ms and sleeping 25 ms, for about 40 s of
        // looper time and 5 s of wall time before the final assert fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(Duration.ofMillis(200));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    private void idle(Duration duration) {
        // idleFor moves the paused main looper's clock forward and runs every task that falls due
        // in that span.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    @Config(shadows = HeldPool.class)
    public void leavingWhileSoundsLoadCrashesNoLoader() throws Exception {
        // With HeldPool as a shadow for this test alone, leaveWhileLoading gets a factory that
        // builds a fresh screen, and must return an empty list.
        assertEquals(Collections.emptyList(),
                HeldPool.leaveWhileLoading(() -> Robolectric.buildActivity(InterestDigitActivity.class).setup(), 0));
    }
}
