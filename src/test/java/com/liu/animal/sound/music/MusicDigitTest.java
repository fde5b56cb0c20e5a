/*
 * Checks that MusicDigitActivity plays one raw track per digit tile and keeps only one player
 * alive at a time. A ShadowMediaPlayer create listener collects every player in creation order, so
 * players.get(n) is the nth player, and its state shows whether it was started or released.
 */
package com.liu.animal.sound.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.liu.animal.sound.R;
import com.liu.animal.sound.TestMedia;
import com.liu.animal.sound.activity.MusicDigitActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Gated screen: started directly. */
@RunWith(RobolectricTestRunner.class)
public class MusicDigitTest {
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        TestMedia.register();
        // The listener is set before the activity is built, so the very first player is caught.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Test
    public void aTilePlaysItsDigitsMusicAndStopsTheOneBefore() {
        ActivityController<MusicDigitActivity> controller = Robolectric.buildActivity(MusicDigitActivity.class).setup();
        MusicDigitActivity activity = controller.get();

        activity.findViewById(R.id.music_digit_1).performClick();
        assertEquals(R.raw.music_digit_1, players.get(0).getSourceResId());
        assertEquals(State.STARTED, players.get(0).getState());

        // 0 plays soundSet10; the music still playing is stopped and released
        activity.findViewById(R.id.music_digit_0).performClick();
        // END means the earlier player was released before the new one started.
        assertEquals(State.END, players.get(0).getState());
        assertEquals(R.raw.music_digit_0, players.get(1).getSourceResId());
        assertEquals(State.STARTED, players.get(1).getState());

        // a finished music releases its player
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(State.END, players.get(1).getState());

        activity.findViewById(R.id.music_digit_9).performClick();
        assertEquals(R.raw.music_digit_9, players.get(2).getSourceResId());
        // Destroying the screen releases the player it still holds.
        controller.pause().stop().destroy();
        assertEquals(State.END, players.get(2).getState());
        // Three clicks made three players, so none is reused.
        assertEquals(3, players.size());
    }
}
