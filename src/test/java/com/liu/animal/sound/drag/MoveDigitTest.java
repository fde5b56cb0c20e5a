/*
 * Plays the move-digit screen by dragging three digits onto three places. digitIndex finds a
 * digit's position in moveDigitImages, and the same index picks its place picture from
 * moveTargetImages. placeOf then finds that place by its background, which stays fixed while its
 * drawable changes on fill. The main test checks that a far drop and a wrong place both send the
 * digit home. It then plays three rounds, each refilled after 2 s, and expects the tenth placement
 * to make back show the quit dialog. Open sets the fields that these helpers need.
 */
package com.liu.animal.sound.drag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.liu.animal.sound.HeldPool;
import com.liu.animal.sound.R;
import com.liu.animal.sound.ScreenSteps;
import com.liu.animal.sound.TestMedia;
import com.liu.animal.sound.activity.MoveDigitActivity;
import com.liu.animal.sound.config.AnimalData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MoveDigitTest {
    /**
     * The fields are filled by open() and read by placeOf and the tests.
     */
    private MoveDigitActivity activity;
    private ImageView[] digits;
    private ImageView[] places;

    @Before
    public void setUp() {
        TestMedia.register();
    }

    @Test
    public void digitsGoOntoTheirPlacesRoundAfterRoundAndTenShowTheScoreOnBack() throws Exception {
        open();

        // 75 px off its place (the limit is 70), then onto a place that wants another digit: back home
        ImageView digit = digits[0];
        float homeX = digit.getX(), homeY = digit.getY();
        // A dy of +75 puts the digit 75 px below its place, which is beyond the 70 px limit.
        Drag.near(digit, places[placeOf(digit)], 0, 75);
        Drag.near(digit, places[(placeOf(digit) + 1) % 3], 0, 0);
        assertEquals(homeX, digit.getX(), 0f);
        assertEquals(homeY, digit.getY(), 0f);
        assertEquals(View.VISIBLE, digit.getVisibility());
        // An alpha of 0.5 on every place means none has been filled.
        for (ImageView place : places) assertEquals(0.5f, place.getAlpha(), 0f);

        for (int round = 0; round < 3; round++) {
            for (ImageView d : digits) {
                int place = placeOf(d);
                // The expected picture is the digit's own image, so a filled place shows the digit
                // that was dropped.
                int image = AnimalData.moveDigitImages[digitIndex(d)];
                Drag.near(d, places[place], 30, 30);
                assertEquals(View.GONE, d.getVisibility());
                assertEquals(1f, places[place].getAlpha(), 0f);
                // The filled place's drawable switches to the digit image; its background is
                // untouched, which keeps placeOf working.
                assertEquals(image, shadowOf(places[place].getDrawable()).getCreatedFromResId());
            }
            // Advances the looper 2000 ms so the next round shows its digits again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            for (ImageView d : digits) assertEquals(View.VISIBLE, d.getVisibility());
            assertEquals(0.5f, places[0].getAlpha(), 0f);
            // Each round loads its sounds again, so the test waits before dragging.
            ScreenSteps.awaitLoaded();
        }
        // After nine placements the score is not yet reached, so back leaves without the dialog.
        assertFalse("nine placed: back leaves", activity.getPresenter().checkScoreReached());

        Drag.near(digits[1], places[placeOf(digits[1])], 0, 0);
        // Uses the screen's own back button instead of the system back.
        activity.findViewById(R.id.move_digit_back).performClick();
        ScreenSteps.quitDialogNamesTenAndLeaves(activity);
    }

    @Test
    @Config(shadows = HeldPool.class)
    public void leavingWhileSoundsLoadCrashesNoLoader() throws Exception {
        assertEquals(Collections.emptyList(),
                HeldPool.leaveWhileLoading(() -> Robolectric.buildActivity(MoveDigitActivity.class).setup(), 0));

        // and while a later round loads its sounds
        ActivityController<MoveDigitActivity> screen = open();
        // Placing all three digits finishes a round, so the 2000 ms idle inside the supplier
        // starts the next round's sound loading while the helper leaves.
        for (ImageView d : digits) Drag.near(d, places[placeOf(d)], 0, 0);
        assertEquals(Collections.emptyList(), HeldPool.leaveWhileLoading(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            return screen;
        }, 0));
    }

    /** Opens the screen and waits for its sounds. */
    private ActivityController<MoveDigitActivity> open() throws InterruptedException {
        // The controller is returned so callers can drive the same screen's lifecycle.
        ActivityController<MoveDigitActivity> screen = Robolectric.buildActivity(MoveDigitActivity.class).setup();
        activity = screen.get();
        digits = new ImageView[]{activity.findViewById(R.id.move_digit_1),
                activity.findViewById(R.id.move_digit_2), activity.findViewById(R.id.move_digit_3)};
        places = new ImageView[]{activity.findViewById(R.id.move_place_1),
                activity.findViewById(R.id.move_place_2), activity.findViewById(R.id.move_place_3)};
        // Dragging before the sounds load is avoided by waiting here.
        ScreenSteps.awaitLoaded();
        return screen;
    }

    /**
     * Returns index i where moveDigitImages[i] matches the digit's drawable resource. Fails if the
     * digit shows none of them.
     */
    private int digitIndex(ImageView digit) {
        int image = shadowOf(digit.getDrawable()).getCreatedFromResId();
        for (int i = 0; i < AnimalData.moveDigitImages.length; i++) if (AnimalData.moveDigitImages[i] == image) return i;
        throw new AssertionError("digit shows no digit image");
    }

    /** The place whose picture belongs to the digit's image. */
    private int placeOf(ImageView digit) {
        // For example, a digit at index 2 expects the place whose background came from
        // moveTargetImages[2].
        int target = AnimalData.moveTargetImages[digitIndex(digit)];
        for (int i = 0; i < places.length; i++) {
            if (shadowOf(places[i].getBackground()).getCreatedFromResId() == target) return i;
        }
        // Fails when no place has the expected background.
        throw new AssertionError("no place for the digit");
    }
}
