/*
 * Checks the menu activity: each button starts its own activity, two views finish the menu, the
 * more-apps flow shows its dialogs and stores a preference, and opening the menu starts
 * NotificationService, whose notification is then inspected. Every check builds a new menu through
 * menu(), so started intents and finishing state do not carry over from earlier checks.
 */
package com.liu.animal.sound.menu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;

import com.liu.animal.sound.R;
import com.liu.animal.sound.TestMedia;
import com.liu.animal.sound.activity.*;
import com.liu.animal.sound.service.NotificationService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Job 3: the game menu (SplashAdActivity); job 27: the notification it starts. */
@RunWith(RobolectricTestRunner.class)
public class GameMenuTest {
    /**
     * The test's application, used for preferences, started services and the notification manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestMedia.register();
    }

    /**
     * setup() takes the activity through create, start and resume, so its views are ready to
     * click.
     */
    private static SplashAdActivity menu() {
        return Robolectric.buildActivity(SplashAdActivity.class).setup().get();
    }

    @Test
    public void eachButtonOpensItsGame() {
        // Each row pairs a view id with the activity its click must start. The id names don't
        // match their targets, so this table is the reference, not the names.
        Object[][] table = {
                {R.id.btn_animal_sounds, AnimalFillActivity.class}, {R.id.btn_all_animals, MainActivity.class},
                {R.id.btn_about, AnimalSingActivity.class}, {R.id.btn_back, CognizeDigitActivity.class},
                {R.id.btn_category, ClearDigitActivity.class}, {R.id.btn_feedback, TellApartAnimalActivity.class},
                {R.id.btn_privacy, DrawAnimalActivity.class}, {R.id.btn_quiz, BoxRingActivity.class},
                {R.id.btn_settings, PoetryActivity.class}, {R.id.btn_share, DigitActivity.class},
                {R.id.btn_play_all, InterestDigitActivity.class}, {R.id.btn_record, MoveDigitActivity.class},
                {R.id.btn_more, ColorActivity.class}, {R.id.btn_rate, WriteDigitActivity.class},
        };
        SplashAdActivity activity = menu();
        for (Object[] row : table) {
            activity.findViewById((Integer) row[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each row reads only its own
            // click.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The resource entry name is the assertion message, so a failure names the button.
            String name = activity.getResources().getResourceEntryName((Integer) row[0]);
            assertEquals(name, ((Class<?>) row[1]).getName(), next.getComponent().getClassName());
            // Only the MainActivity row carries KEY_ANIMAL_TYPE, set to "ALL_ANIMAL_TYPE"; every
            // other intent must lack the extra.
            assertEquals(name, row[1] == MainActivity.class ? "ALL_ANIMAL_TYPE" : null, next.getStringExtra("KEY_ANIMAL_TYPE"));
        }
        // Both of these views finish the menu, so each gets a fresh menu and the first finish
        // cannot hide a failure of the second.
        for (int quit : new int[]{R.id.img_banner, R.id.btn_start}) {
            SplashAdActivity other = menu();
            other.findViewById(quit).performClick();
            assertTrue(other.isFinishing());
        }
    }

    @Test
    public void moreAppsOffersDownloadThenMarket() {
        SplashAdActivity activity = menu();
        activity.findViewById(R.id.btn_more_apps).performClick();
        Dialog apps = ShadowDialog.getLatestDialog();
        // Tapping the app entry closes the list dialog and opens the download dialog, whose
        // pointer is animated.
        apps.findViewById(R.id.layout_app).performClick();
        assertFalse(apps.isShowing());
        Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download.isShowing());
        assertTrue(download.findViewById(R.id.more_app_pointer).getAnimation() != null);
        download.findViewById(R.id.more_app_no_text).performClick();
        assertFalse(download.isShowing());
        // Declining sets KEY_DOWNLOAD_APP_INDICATE in the "SharedPreferences" file and still opens
        // the market page.
        assertTrue(app.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE).getBoolean("KEY_DOWNLOAD_APP_INDICATE", false));
        assertEquals("market://details?id=com.liu.baby.pinyin", shadowOf(activity).getNextStartedActivity().getDataString());

        // Once the download dialog was tapped through, the app goes straight to the market.
        activity.findViewById(R.id.btn_more_apps).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.layout_app).performClick();
        // The list dialog is still the latest, so no download dialog opened; the stored flag sends
        // this tap straight to an ACTION_VIEW intent.
        assertSame(again, ShadowDialog.getLatestDialog());
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void menuStartsNotificationService() {
        menu();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
        // Runs the service's create and start command with the captured intent, flags 0 and start
        // id 1.
        Robolectric.buildService(NotificationService.class, service).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted, titled with app_name, and its content intent opens
        // PatternChooseActivity.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
        assertEquals(PatternChooseActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
