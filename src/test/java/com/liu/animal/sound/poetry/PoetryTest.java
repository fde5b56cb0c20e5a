/*
 * Walks PoetryActivity through every poem and back to the first, checking replay along the way.
 * assertPoem compares the screen against the AnimalData arrays at one index: title, four lines,
 * image and audio. It uses the players list, filled in creation order by ShadowMediaPlayer's
 * create listener, to check that the newest player is playing and every older one was released.
 */
package com.liu.animal.sound.poetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.liu.animal.sound.R;
import com.liu.animal.sound.TestMedia;
import com.liu.animal.sound.activity.PoetryActivity;
import com.liu.animal.sound.config.AnimalData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PoetryTest {
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private PoetryActivity activity;

    @Before
    public void setUp() {
        TestMedia.register();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Built after the listener is set, so the first poem's player is recorded.
        activity = Robolectric.buildActivity(PoetryActivity.class).setup().get();
    }

    @Test
    public void showsEachPoemWithLinesImageAndAudio_nextWrapsAndReplayRestarts() {
        assertPoem(0);
        activity.findViewById(R.id.replay).performClick();
        // Replay shows the same poem again with a new player.
        assertPoem(0);
        assertEquals("replay releases the previous audio", ShadowMediaPlayer.State.END, players.get(0).getState());
        // Clicks next POETRY_TITLES.length times; with three poems, for example, the indexes run
        // 1, 2, 0, so the last click wraps to the first poem.
        for (int i = 1; i <= AnimalData.POETRY_TITLES.length; i++) {
            activity.findViewById(R.id.next).performClick();
            assertPoem(i % AnimalData.POETRY_TITLES.length);
        }
        activity.findViewById(R.id.b_back).performClick();
        assertTrue(activity.isFinishing());
    }

    private void assertPoem(int index) {
        assertEquals(AnimalData.POETRY_TITLES[index], text(R.id.poetry_title));
        // Each POETRY_LINES entry holds exactly four lines joined by underscores.
        String[] lines = AnimalData.POETRY_LINES[index].split("_");
        assertEquals(4, lines.length);
        assertEquals(lines[0], text(R.id.first_line));
        assertEquals(lines[1], text(R.id.second_line));
        assertEquals(lines[2], text(R.id.third_line));
        assertEquals(lines[3], text(R.id.fourth_line));
        ImageView image = activity.findViewById(R.id.poem_image);
        // getCreatedFromResId gives the drawable resource the image was loaded from.
        assertEquals(AnimalData.POETRY_IMAGES[index], shadowOf(image.getDrawable()).getCreatedFromResId());
        // The most recently created player belongs to the poem on screen.
        ShadowMediaPlayer audio = players.get(players.size() - 1);
        assertEquals(AnimalData.POETRY_AUDIOS[index], audio.getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, audio.getState());
        for (int i = 0; i < players.size() - 1; i++) {
            assertEquals("only one poem plays at a time", ShadowMediaPlayer.State.END, players.get(i).getState());
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
