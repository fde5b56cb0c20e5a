/*
 * Robolectric tests for the character screen, where two name views sit side by side. After
 * loading, the test reads the presenter's private soundPool. It clicks a name and advances the
 * main looper in steps. This checks that the click animates the name, that after a second the
 * picture, sound and answer appear, and that the clicked side then gets a new name. Clicks on the
 * other side are dropped while one sequence runs. A second test leaves the screen during loading
 * under HeldPool.
 */
package com.liu.animal.sound.game;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.liu.animal.sound.HeldPool;
import com.liu.animal.sound.R;
import com.liu.animal.sound.ScreenSteps;
import com.liu.animal.sound.TestMedia;
import com.liu.animal.sound.activity.CharacterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CharacterTest {

    @Before
    public void setUp() throws Exception {
        TestMedia.register();
    }

    @Test
    public void tapAnimatesAndSoundsCharacterThenReplacesIt() throws Exception {
        CharacterActivity activity = Robolectric.buildActivity(CharacterActivity.class).setup().get();
        ScreenSteps.awaitLoaded();
        TextView left = activity.findViewById(R.id.tv_say1);
        TextView right = activity.findViewById(R.id.tv_say2);
        TextView answer = activity.findViewById(R.id.tv_ans);
        ImageView image = activity.findViewById(R.id.iv_img);
        // The first round always starts with these two names on the left and right.
        assertEquals("小猫", left.getText().toString());
        assertEquals("小狗", right.getText().toString());
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(activity.getPresenter(), "soundPool"));

        left.performClick();
        assertTrue(left.getAnimation() != null);
        // Clock is now 1000 ms past the click: picture, cat sound and answer must all be showing.
        idle(1000);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(R.drawable.animal_cat_1, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertTrue(sounds.wasResourcePlayed(R.raw.sound_cat));
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals("小猫", answer.getText().toString());

        right.performClick(); // ignored until the left character has been replaced
        // Clock reaches 3000 ms; the right click made at 1000 ms has produced no dog sound, so it
        // was ignored.
        idle(2000);
        assertFalse(sounds.wasResourcePlayed(R.raw.sound_dog));
        String newLeft = left.getText().toString();
        assertEquals(View.VISIBLE, left.getVisibility());
        // The replacement must differ from both names of the round before, so it cannot repeat the
        // old left or copy the right.
        assertNotEquals("小猫", newLeft);
        assertNotEquals("小狗", newLeft);
        assertEquals("小狗", right.getText().toString());
        assertEquals(View.GONE, answer.getVisibility());
        assertEquals(View.GONE, image.getVisibility());

        right.performClick();
        // After the second right click the clock runs on by 3000 ms to 6000 ms in total: the left
        // name stays, and the right gets a new name unlike either.
        idle(3000);
        assertTrue(sounds.wasResourcePlayed(R.raw.sound_dog));
        assertEquals(newLeft, left.getText().toString());
        assertNotEquals("小狗", right.getText().toString());
        assertNotEquals(newLeft, right.getText().toString());
    }

    @Test
    @Config(shadows = HeldPool.class)
    public void closingWhileSoundsLoadLeavesTheLoaderUnharmed() throws Exception {
        assertEquals(Collections.emptyList(),
                HeldPool.leaveWhileLoading(() -> Robolectric.buildActivity(CharacterActivity.class).setup(), 0));
    }

    /**
     * Each call moves the clock forward from where the last one left it, so the waits in a test
     * add up.
     */
    private static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
