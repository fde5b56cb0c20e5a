/*
 * Drives the dinosaur pages. After setup, the first page must show its caption, the first
 * animation frame and its sound. A tap made right away is ignored. After each 4000 ms idle, a tap
 * turns to the next page, and six taps wrap back to the first page and its sound. With storage
 * permission granted, share must start an activity carrying the share text and hide the share
 * button. prepare, tap, idle and resId come from ScreenSteps.
 */
package com.liu.animal.sound.dinosaur;

import static com.liu.animal.sound.ScreenSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.liu.animal.sound.R;
import com.liu.animal.sound.activity.DinosaurActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** Job 20: dinosaurs (DinosaurActivity + AnimationPresenter). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.liu.animal.sound.presenter") // its tap guard then reads the test clock
public class DinosaurTest {
    /**
     * Shadows of every MediaPlayer, in creation order; playing() reads the newest one.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Test
    public void pagesTurnOnTapAfterFourSecondsWithCaptionAndSoundThenShareHidesButton() throws Exception {
        Application app = prepare();
        // Set before the activity is built, so the first page's player is recorded too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        DinosaurActivity activity = Robolectric.buildActivity(DinosaurActivity.class).setup().get();
        ImageView image = activity.findViewById(R.id.page_image);
        TextView caption = activity.findViewById(R.id.page_caption);
        assertEquals("霸王龙", caption.getText().toString());
        // Frame 0 of the page's AnimationDrawable must come from the first tyrannosaurus image.
        assertEquals(R.drawable.dino_tyrannosaurus_1, resId(((AnimationDrawable) image.getDrawable()).getFrame(0)));
        assertEquals(sound(R.raw.sound_dino_tyrannosaurus), playing());

        tap(activity); // within the 4 s guard
        // An unchanged caption shows that the early tap did not turn the page.
        assertEquals("霸王龙", caption.getText().toString());
        String[] next = {"三角龙", "剑龙", "翼龙", "腕龙", "甲龙", "霸王龙"};
        for (String expected : next) {
            // Moves the looper clock 4000 ms past the last page turn before each tap.
            idle(4000);
            tap(activity);
            assertEquals(expected, caption.getText().toString());
        }
        // After six turns the page has wrapped to the first one, so the newest player again plays
        // the first sound.
        assertEquals(sound(R.raw.sound_dino_tyrannosaurus), playing());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View share = activity.findViewById(R.id.share_btn);
        share.performClick();
        // Returns the intent of the activity the share click started; the following line reads its
        // text extra.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getString(R.string.share_text), sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(View.GONE, share.getVisibility());
    }

    private static DataSource sound(int rawId) {
        return DataSource.toDataSource("android.resource://com.liu.animal.sound/" + rawId);
    }

    private DataSource playing() {
        // Treats the most recently created player as the one playing. Throws
        // IndexOutOfBoundsException if no player was created.
        return players.get(players.size() - 1).getDataSource();
    }
}
