/*
 * Plays the tell-apart game screen. Each round plays one animal's sound and shows three option
 * images, and the tests find the right option by matching the shown images against the sound the
 * shadow SoundPool reports as played. The first test covers scoring, one answer per round, the
 * result dialog that back opens once the score passes nine, the permission-gated WeChat share
 * offered from that dialog, and finishing the screen. The second test uses HeldPool to see which
 * stream an answer stops. click clears the played sounds, so each waitForQuestion sees only the
 * new round's sound.
 */
package com.liu.animal.sound.tellapart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.liu.animal.sound.HeldPool;
import com.liu.animal.sound.R;
import com.liu.animal.sound.TestMedia;
import com.liu.animal.sound.activity.TellApartAnimalActivity;
import com.liu.animal.sound.config.AnimalData;
import com.liu.animal.sound.presenter.TellApartPresenter;
import com.liu.animal.sound.util.WxShareHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TellApartTest {
    /**
     * The index 0-2 returned by waitForQuestion selects a view id from this array, in this order.
     */
    private static final int[] OPTIONS = {R.id.src_one, R.id.src_two, R.id.src_three};
    private TellApartAnimalActivity activity;

    @Before
    public void setUp() {
        TestMedia.register();
        // The launcher registers the share helper at start; this screen is started directly here.
        WxShareHelper.getInstance().register(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(TellApartAnimalActivity.class).setup().get();
    }

    @Test
    public void rightScoresUpWrongScoresDown_resultDialogPastNine() {
        assertScore(0);
        int right = waitForQuestion();
        // (right + 1) % 3 always names another option. For example, right 2 gives option 0 and
        // right 0 gives option 1, so this answer is always wrong and lowers the score from 0 to
        // -1.
        click(OPTIONS[(right + 1) % 3]);
        assertScore(-1);
        assertResult(R.drawable.answer_false);
        // This click comes before waitForQuestion, so it lands in the round that was already
        // answered.
        click(OPTIONS[right]);
        assertScore(-1); // one answer per round
        // Eleven right answers take the score from -1 to 10, the first value past nine. Each one
        // waits for a fresh round first.
        for (int i = 0; i < 11; i++) {
            click(OPTIONS[waitForQuestion()]);
            assertResult(R.drawable.answer_true);
        }
        assertScore(10);

        activity.onBackPressed();
        assertFalse("past nine, back opens the result dialog", activity.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's message must carry the final score of 10.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("10"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Duration.ZERO runs only the main-looper tasks that are already due, so the work posted
        // by the button click runs without moving the clock forward.
        idle(Duration.ZERO);
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Clearing the recorded starts lets the null check below prove that the denial launched
        // nothing.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        activity.onRequestPermissionsResult(0, TellApartPresenter.PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.info_tip), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Permission results are fed straight into the activity. A grant must then start a share
        // to the WeChat package whose text carries the score.
        activity.onRequestPermissionsResult(0, TellApartPresenter.PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WxShareHelper.WX_PACKAGE, share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("10"));

        activity.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(Duration.ZERO);
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = HeldPool.class)
    public void answerStopsTheBackgroundCueStream() {
        click(OPTIONS[waitForQuestion()]);
        HeldPool pool = HeldPool.of(activity.getPresenter(), "soundPool");
        // Only the second stream started, the cue, may be stopped. The question stream must keep
        // playing.
        assertEquals(Collections.singletonList(pool.streams.get(1)), pool.stopped); // question, then the cue
    }

    /** Lets the round start and returns the option (0-2) whose animal the question sound belongs to. */
    private int waitForQuestion() {
        // Moves the main-looper clock forward five seconds, so delayed round-start tasks run and
        // the sound gets played.
        idle(Duration.ofSeconds(5));
        ShadowSoundPool sounds = sounds();
        int right = -1;
        for (int option = 0; option < 3; option++) {
            ImageView image = activity.findViewById(OPTIONS[option]);
            // The option's identity is the resource id of the first frame of its
            // AnimationDrawable, which is compared with AnimalData.firstImageIds.
            int shown = shadowOf(((AnimationDrawable) image.getDrawable()).getFrame(0)).getCreatedFromResId();
            for (int animal = 0; animal < AnimalData.firstImageIds.length; animal++) {
                if (AnimalData.firstImageIds[animal] == shown && sounds.wasResourcePlayed(AnimalData.animalSounds[animal])) {
                    // An option matches when its animal's image is shown and that animal's sound
                    // was played. A second matching option would find right already set and fail
                    // here.
                    assertEquals("one sound, three different animals", -1, right);
                    right = option;
                }
            }
        }
        // right stays -1 when no shown animal owns the played sound.
        assertTrue("the sound belongs to one of the three animals", right >= 0);
        return right;
    }

    private void assertResult(int drawable) {
        ImageView result = activity.findViewById(R.id.img_animation);
        assertEquals(drawable, shadowOf(result.getDrawable()).getCreatedFromResId());
    }

    /** Taps an option; the sounds heard so far are forgotten so the next round's question stands alone. */
    private void click(int id) {
        activity.findViewById(id).performClick();
        sounds().clearPlayed();
    }

    private ShadowSoundPool sounds() {
        // Reads the presenter's private soundPool field by name through reflection, so renaming
        // that field breaks these helpers.
        return shadowOf((SoundPool) ReflectionHelpers.getField(activity.getPresenter(), "soundPool"));
    }

    private void idle(Duration duration) {
        // idleFor advances the main-looper clock by the duration and runs every task that falls
        // due within it.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private void assertScore(int score) {
        // The title is the score string followed directly by the number, so a score of -1 appears
        // as that string plus "-1".
        assertEquals(activity.getString(R.string.score) + score, ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
    }
}
