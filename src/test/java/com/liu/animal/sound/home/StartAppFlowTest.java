/*
 * Tests for how the app starts on PatternChooseActivity and for the application's crash handler.
 * They seed HAVE_SHOWED_PRIVATE_POLICY, CUR_USE_TIMES and IS_SHOW_AD in the SharedPreferences file
 * before building the screen. On the first run this drives the privacy consent dialog through
 * disagree, policy page and agree. On later runs it decides whether the splash container shows:
 * off when ads are switched off, and off on the day set by ShadowBlackoutDay. The last two tests
 * call the default uncaught-exception handler directly: with a screen open it restarts home and
 * kills the process; with none open it logs and hands on.
 */
package com.liu.animal.sound.home;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.liu.animal.sound.R;
import com.liu.animal.sound.TestMedia;
import com.liu.animal.sound.activity.PatternChooseActivity;
import com.liu.animal.sound.activity.PrivacyPolicyActivity;
import com.liu.animal.sound.util.ActivityStack;
import com.liu.animal.sound.util.TimeUtil;

import java.lang.reflect.Field;
import java.util.Stack;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/** Job 1: starting the app (PatternChooseActivity, MyApplication). */
@RunWith(RobolectricTestRunner.class)
public class StartAppFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);

    /** Makes today one of the blackout days. */
    @Implements(TimeUtil.class)
    public static class ShadowBlackoutDay {
        @Implementation
        public static String getCurrentDate() {
            // Takes effect only in tests that list this shadow and instrument the util package, as
            // the blackout test below does.
            return "20210601";
        }
    }

    @Before
    public void setUp() {
        TestMedia.register();
    }

    /**
     * Casts to the support-library AlertDialog, so the consent dialog must be of that type.
     */
    private static void click(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void firstRunAsksForPrivacyConsent() {
        // Disagree: toast, screen closes, nothing stored.
        Activity refused = Robolectric.buildActivity(PatternChooseActivity.class).setup().get();
        // NEUTRAL is the disagree button.
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(app.getString(R.string.use_reject_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());
        assertFalse(prefs.getBoolean("HAVE_SHOWED_PRIVATE_POLICY", false));

        // "Privacy policy" opens the page for a result; the dialog comes back with the result.
        ActivityController<PatternChooseActivity> controller = Robolectric.buildActivity(PatternChooseActivity.class).setup();
        PatternChooseActivity activity = controller.get();
        Dialog first = ShadowDialog.getLatestDialog();
        // POSITIVE opens the privacy policy page.
        click(first, DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.isShowing());
        ShadowActivity.IntentForResult policy = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PrivacyPolicyActivity.class.getName(), policy.intent.getComponent().getClassName());
        // Even a cancelled result with no data brings the consent dialog back as a new instance.
        shadowOf(activity).receiveResult(policy.intent, Activity.RESULT_CANCELED, null);
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(first, again);
        assertTrue(again.isShowing());

        // Agree stores the flag; the launch is counted when the screen is destroyed.
        click(again, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs.getBoolean("HAVE_SHOWED_PRIVATE_POLICY", false));
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.main_content_layout).isShown());
        controller.pause().stop().destroy();
        // The default of 1 cannot pass this check, so 2 must have been stored by the destroy.
        assertEquals(2, prefs.getInt("CUR_USE_TIMES", 1));
    }

    @Test
    public void secondRunAsksForSplashAdThenShowsHome() {
        prefs.edit().putBoolean("HAVE_SHOWED_PRIVATE_POLICY", true).putInt("CUR_USE_TIMES", 2).commit();
        // Only created, not yet started, so the splash container is checked before the ad request
        // gets its answer.
        ActivityController<PatternChooseActivity> controller = Robolectric.buildActivity(PatternChooseActivity.class).create();
        View splash = controller.get().findViewById(R.id.splash_container);
        assertEquals(View.VISIBLE, splash.getVisibility());
        controller.start().resume().visible();
        // Running the posted main-looper work delivers the answer to the ad request.
        shadowOf(getMainLooper()).idle();
        // The stand-in answers onNoAD: the splash goes and the home screen is set up.
        assertEquals(View.GONE, splash.getVisibility());
        assertTrue(controller.get().findViewById(R.id.button1).getAnimation() != null);
        assertTrue(ShadowDialog.getLatestDialog() == null);
        assertTrue(controller.get().findViewById(R.id.main_content_layout).isShown());

        // With ads switched off in the ad setting, no splash is asked for.
        prefs.edit().putBoolean("IS_SHOW_AD", false).commit();
        PatternChooseActivity adsOff = Robolectric.buildActivity(PatternChooseActivity.class).create().get();
        assertEquals(View.GONE, adsOff.findViewById(R.id.splash_container).getVisibility());
        assertEquals(View.VISIBLE, adsOff.findViewById(R.id.main_content_layout).getVisibility());

        // The very first launch after consent shows no splash and the home screen at once.
        prefs.edit().putInt("CUR_USE_TIMES", 1).commit();
        PatternChooseActivity first = Robolectric.buildActivity(PatternChooseActivity.class).setup().get();
        assertTrue(first.findViewById(R.id.main_content_layout).isShown());
    }

    @Test
    @Config(shadows = ShadowBlackoutDay.class, instrumentedPackages = "com.liu.animal.sound.util")
    public void noSplashAdOnBlackoutDay() {
        // Same seed as the second-run test, so only the shadowed date explains why no splash
        // shows; the vip and promo layouts are hidden too.
        prefs.edit().putBoolean("HAVE_SHOWED_PRIVATE_POLICY", true).putInt("CUR_USE_TIMES", 2).commit();
        PatternChooseActivity activity = Robolectric.buildActivity(PatternChooseActivity.class).create().get();
        assertEquals(View.GONE, activity.findViewById(R.id.splash_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.vip_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.promo_layout).getVisibility());
    }

    @Test
    public void uncaughtExceptionRestartsHome() {
        Robolectric.buildActivity(PatternChooseActivity.class).setup();
        // Calls the handler the app installed during setup, with this screen open.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("crash"));
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PatternChooseActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is set, which starting an activity from a non-activity context
        // requires.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void crashBeforeAnyScreenIsLoggedAndHandedOnWithoutRestart() throws Exception {
        Throwable[] handedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        app.onCreate(); // installs the app's handler over the one above
        // The private activities stack of ActivityStack is emptied, so the handler sees no screen
        // open.
        Field screens = ActivityStack.class.getDeclaredField("activities");
        screens.setAccessible(true);
        ((Stack<?>) screens.get(ActivityStack.getInstance())).clear();
        RuntimeException crash = new RuntimeException("crash");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // With no screen open, the handler passes the very same exception to the handler it
        // replaced, logs it under MyApplication, starts nothing and leaves the process alive.
        assertSame(crash, handedOn[0]);
        assertSame(crash, ShadowLog.getLogsForTag("MyApplication").get(0).throwable);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }
}
