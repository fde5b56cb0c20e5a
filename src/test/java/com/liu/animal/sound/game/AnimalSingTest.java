/*
 * Checks the animal-sing screen, recording each MediaPlayer shadow in creation order. The menu
 * shows eight distinct titles, and the eighth has an animated image. Picking the last button hides
 * the menu, shows the playing panel with a forest background and two running frame layers, and
 * starts its song. When that song ends, play moves to the first button's song. Back stops it
 * without starting another, a one-layer song hides the upper view, and a second back closes the
 * screen.
 */
package com.liu.animal.sound.game;

import static android.os.Looper.getMainLooper;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.liu.animal.sound.R;
import com.liu.animal.sound.TestMedia;
import com.liu.animal.sound.activity.AnimalSingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AnimalSingTest {

    /**
     * Every player's shadow, in creation order; index 0 is the first song.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        TestMedia.register();
        // Registered before any activity is built, so no player is missed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Test
    public void pickPlaysSongThenNextFollowsAndBackStopsIt() {
        AnimalSingActivity activity = Robolectric.buildActivity(AnimalSingActivity.class).setup().get();
        int[] names = {R.id.animal_name1, R.id.animal_name2, R.id.animal_name3, R.id.animal_name4,
                R.id.animal_name5, R.id.animal_name6, R.id.animal_name7, R.id.animal_name8};
        Set<String> titles = new HashSet<>();
        for (int id : names) {
            titles.add(((TextView) activity.findViewById(id)).getText().toString());
        }
        // A size of eight means no two titles are the same.
        assertEquals(8, titles.size());
        assertTrue(((ImageView) activity.findViewById(R.id.animal_image8)).getDrawable() instanceof AnimationDrawable);
        assertEquals(activity.getString(R.string.sing_title_2),
                ((TextView) activity.findViewById(R.id.animal_name8)).getText().toString());

        // the last button is the second song: two frame layers over the forest background
        activity.findViewById(R.id.button7).performClick();
        // The choose panel hides and the loading panel shows as soon as a song is picked.
        assertEquals(GONE, activity.findViewById(R.id.choose_panel).getVisibility());
        assertEquals(VISIBLE, activity.findViewById(R.id.loading_panel).getVisibility());
        assertEquals(R.drawable.sing_bg_forest, background(activity));
        ImageView bottom = activity.findViewById(R.id.animal_view1);
        ImageView top = activity.findViewById(R.id.animal_view2);
        // The lower layer's animation is already running.
        assertTrue(((AnimationDrawable) bottom.getDrawable()).isRunning());
        assertEquals(R.drawable.sing_song2_bottom_1, frame(bottom));
        assertEquals(R.drawable.sing_song2_frame_1, frame(top));
        assertEquals(VISIBLE, top.getVisibility());
        assertPlaying(R.raw.sing_song2);

        // when it completes, the list wraps round to the first button's song (the eighth)
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        // END is the shadow's state after the player is released, so the first song's player has
        // been let go.
        assertEquals(State.END, players.get(0).getState());
        // The newest player is now the song for the first button.
        assertPlaying(R.raw.sing_song8);
        assertEquals(R.drawable.sing_bg_meadow, background(activity));

        // back: the menu returns, the song stops and no next song starts
        activity.onBackPressed();
        assertEquals(VISIBLE, activity.findViewById(R.id.choose_panel).getVisibility());
        assertEquals(GONE, activity.findViewById(R.id.loading_panel).getVisibility());
        // Back releases the second player.
        assertEquals(State.END, players.get(1).getState());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two more seconds create no new player, so no next song started after back.
        assertEquals(2, players.size());
        assertEquals(VISIBLE, activity.findViewById(R.id.choose_panel).getVisibility());
        // The first back only closes the song; the screen stays open.
        assertFalse(activity.isFinishing());

        // a one-layer song hides the second view
        activity.findViewById(R.id.button1).performClick();
        // With one layer, the upper view is hidden and the lower view shows that song's frames.
        assertEquals(GONE, top.getVisibility());
        assertEquals(R.drawable.sing_song5_frame_1, frame(bottom));
        assertPlaying(R.raw.sing_song5);
        activity.onBackPressed();
        activity.onBackPressed();
        // The first back returns to the menu and the second finishes the activity.
        assertTrue(activity.isFinishing());
    }

    private void assertPlaying(int song) {
        // Checks the newest player, by raw resource id and started state.
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(song, player.getSourceResId());
        assertEquals(State.STARTED, player.getState());
    }

    private static int frame(ImageView view) {
        // The resource of the first frame of the view's AnimationDrawable.
        return shadowOf(((AnimationDrawable) view.getDrawable()).getFrame(0)).getCreatedFromResId();
    }

    private static int background(AnimalSingActivity activity) {
        // The background is read from background_view's background, not its image drawable.
        return shadowOf(activity.findViewById(R.id.background_view).getBackground()).getCreatedFromResId();
    }
}
