/*
 * Tests for PatternChooseActivity as the home screen. They check that each button opens its
 * screen, the help toasts, the quit buttons, the saved presenter state, the share permission flow,
 * the ad-setting and other-apps dialogs, the back-press prompts and the activation gates. Each
 * test gets a new screen from home(). Where a test depends on stored flags, it seeds or reads the
 * preferences file named SharedPreferences. click presses an AlertDialog button and then drains
 * the main looper, so that work posted by the click runs before the asserts.
 */
package com.liu.animal.sound.home;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.*;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.liu.animal.sound.R;
import com.liu.animal.sound.TestMedia;
import com.liu.animal.sound.activity.*;
import com.liu.animal.sound.config.AnimalData;
import com.liu.animal.sound.presenter.PatternChoosePresenter;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Job 2: the home screen's buttons, dialogs and back prompts; job 23: its activation gate. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric gives each test a fresh application, so values written here by one test are gone
     * in the next.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        TestMedia.register();
    }

    private static PatternChooseActivity home() {
        return Robolectric.buildActivity(PatternChooseActivity.class).setup().get();
    }

    private static void click(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        // Without idling, work the button posts to the main looper would not have run yet when the
        // test asserts.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void everyButtonOpensItsScreen() {
        // Each row is a button id, the activity class it must start and, only for the first four,
        // the KEY_ANIMAL_TYPE extra; the other rows expect no such extra.
        Object[][] table = {
                {R.id.b_all, MainActivity.class, "ALL_ANIMAL_TYPE"}, {R.id.b_land, MainActivity.class, "LAND_ANIMAL_TYPE"},
                {R.id.b_sea, MainActivity.class, "SEA_ANIMAL_TYPE"}, {R.id.b_sky, MainActivity.class, "SKY_ANIMAL_TYPE"},
                {R.id.b_record, MoveDigitActivity.class}, {R.id.b_menu, SplashAdActivity.class},
                {R.id.b_playall, AnimalSingActivity.class}, {R.id.b_quiz, TellApartAnimalActivity.class},
                {R.id.b_more, ColorActivity.class}, {R.id.b_study, CognizeDigitActivity.class},
                {R.id.b_interesting, InterestDigitActivity.class}, {R.id.b_settings, PoetryActivity.class},
                {R.id.b_like, AnimalFillActivity.class}, {R.id.b_explore, DinosaurActivity.class},
                {R.id.b_privacy_policy, PrivacyPolicyActivity.class}, {R.id.button1, AnimalData.PATTERN_TARGETS[0]},
                {R.id.button2, AnimalData.PATTERN_TARGETS[1]}, {R.id.button3, AnimalData.PATTERN_TARGETS[2]},
        };
        PatternChooseActivity activity = home();
        for (Object[] row : table) {
            String name = activity.getResources().getResourceEntryName((Integer) row[0]);
            assertTrue(name, activity.findViewById((Integer) row[0]).isShown());
            activity.findViewById((Integer) row[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each row sees only the
            // start its own click made.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(name, ((Class<?>) row[1]).getName(), next.getComponent().getClassName());
            // row[2] when present, else null, so rows without a type fail if any KEY_ANIMAL_TYPE
            // extra is sent.
            assertEquals(name, row.length > 2 ? row[2] : null, next.getStringExtra("KEY_ANIMAL_TYPE"));
        }
        for (int help : new int[]{R.id.b_help, R.id.b_help_page}) {
            // Cleared first so a toast left from the previous help button cannot satisfy the
            // check.
            ShadowToast.reset();
            activity.findViewById(help).performClick();
            assertEquals(app.getString(R.string.info_tip), ShadowToast.getTextOfLatestToast());
        }
        for (int quit : new int[]{R.id.b_back, R.id.b_exit}) {
            // A fresh screen for each quit button, since the first click finishes the screen.
            PatternChooseActivity other = home();
            other.findViewById(quit).performClick();
            assertTrue(other.isFinishing());
        }
    }

    @Test
    public void presenterStateIsSavedWithTheScreen() {
        Bundle saved = new Bundle();
        Robolectric.buildActivity(PatternChooseActivity.class).setup().saveInstanceState(saved);
        assertNotNull(saved.getBundle("KEY_PRESENTER_BUNDLE"));
    }

    @Test
    public void shareAsksForStorageAndSharesOnGrant() {
        PatternChooseActivity activity = home();
        activity.findViewById(R.id.b_share).performClick();
        // The permission request must use code 0; the same code is passed back below.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Denied brings the info_tip toast; granted, below, starts a share intent from the
        // application with a fixed package and a stream ending in /ad/ad.jpg.
        activity.onRequestPermissionsResult(0, PatternChoosePresenter.PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.info_tip), ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(0, PatternChoosePresenter.PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", share.getPackage());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/ad/ad.jpg"));
    }

    @Test
    public void adSettingAndOtherAppsDialogs() {
        PatternChooseActivity activity = home();
        activity.findViewById(R.id.b_ad_setting).performClick();
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEUTRAL);
        // The default passed to getBoolean is the opposite of the expected value, so each check
        // needs a value to have been stored.
        assertFalse(prefs.getBoolean("IS_SHOW_AD", true));
        activity.findViewById(R.id.b_ad_setting).performClick();
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("IS_SHOW_AD", false));

        // Pairs of option view and its label; option i must show PATTERN_NAMES[i], close the
        // dialog when clicked and start PATTERN_TARGETS[i].
        int[][] options = {{R.id.option_1, R.id.option_1_text}, {R.id.option_2, R.id.option_2_text}};
        for (int i = 0; i < options.length; i++) {
            activity.findViewById(R.id.b_author_apps).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(AnimalData.PATTERN_NAMES[i], ((TextView) dialog.findViewById(options[i][1])).getText().toString());
            dialog.findViewById(options[i][0]).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(AnimalData.PATTERN_TARGETS[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void backPressPromptsShareOrPraiseEveryThirdTime() {
        // {MAIN_DESTROY_TIMES, already shared, already praised, prompt shown (0: the screen closes)}
        int[][] cases = {{3, 0, 0, R.string.go_to_share}, {9, 1, 0, 0}, {6, 0, 0, R.string.go_to_praise}, {6, 0, 1, 0}, {4, 0, 0, 0}};
        for (int[] c : cases) {
            // commit writes synchronously, so the screen built next reads these values.
            prefs.edit().putInt("MAIN_DESTROY_TIMES", c[0]).putBoolean("IS_SHARED_TO_FRIEND_CIRCLE", c[1] == 1)
                    .putBoolean("IS_PRAISED_IN_APP_STORE", c[2] == 1).commit();
            PatternChooseActivity activity = home();
            activity.onBackPressed();
            // From the table: 3 with nothing shared prompts sharing; 6 prompts praise; 9 already
            // shared, 6 already praised and 4 all close the screen.
            assertEquals("times " + c[0], c[3] == 0, activity.isFinishing());
            if (c[3] != 0) assertEquals(app.getString(c[3]),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
    }

    @Test
    public void gatedButtonsShowActivationDialogAndStayLocked() {
        // Each row is a gated button, the tip string that opens its dialog message and the key
        // stored on accept.
        Object[][] gates = {
                {R.id.b_card, R.string.character_tip, "KEY_ACTIVATION_CHARACTER"},
                {R.id.b_audio, R.string.music_cognize_digit_tip, "KEY_ACTIVATION_MUSIC_DIGIT"},
                {R.id.b_collection, R.string.food_animal_tip, "KEY_ACTIVATION_FOOD_ANIMAL"},
                {R.id.b_list, R.string.graph_tip, "KEY_ACTIVATION_GRAPH"},
        };
        PatternChooseActivity activity = home();
        for (Object[] gate : gates) {
            String key = (String) gate[2];
            activity.findViewById((Integer) gate[0]).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The message is the gate's own tip followed by the what_is_activation text.
            assertEquals(key, app.getString((Integer) gate[1]) + app.getString(R.string.what_is_activation),
                    shadowOf(dialog).getMessage().toString());
            click(dialog, DialogInterface.BUTTON_POSITIVE);
            // Accepting stores the gate's key under KEY_ACTIVATION_WHICH, then asks for a
            // permission with request code 0.
            assertEquals(key, prefs.getString("KEY_ACTIVATION_WHICH", null));
            assertEquals(key, 0, shadowOf(activity).getLastRequestedPermission().requestCode);
            // Drains the intent recorded for the permission request, so the assertNull below sees
            // only starts from the second tap.
            shadowOf(activity).getNextStartedActivity(); // the permission request

            // Still locked: the next tap asks again and opens nothing.
            activity.findViewById((Integer) gate[0]).performClick();
            AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
            // A second tap shows a new dialog rather than the one from before.
            assertNotSame(key, dialog, again);
            assertTrue(key, again.isShowing());
            assertNull(key, shadowOf(activity).getNextStartedActivity());
            again.dismiss();
        }
    }
}
