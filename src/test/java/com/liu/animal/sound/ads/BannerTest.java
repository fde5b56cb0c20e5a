/*
 * Checks the banner rules on screens that load nothing in the background. bannersWhileOpen opens a
 * screen and counts the banner views in its container. It then destroys the screen and asserts
 * that the container holds no banner. The first test runs every screen and then two switches in
 * the shared preferences. The other tests cover a shadowed blackout day and a second screen
 * replacing the first screen's banner. banners counts only direct children of the container, so it
 * relies on the banner being added straight into it.
 */
package com.liu.animal.sound.ads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.liu.animal.sound.R;
import com.liu.animal.sound.TestMedia;
import com.liu.animal.sound.activity.AnimalSingActivity;
import com.liu.animal.sound.activity.DinosaurActivity;
import com.liu.animal.sound.activity.DrawAnimalActivity;
import com.liu.animal.sound.activity.MusicDigitActivity;
import com.liu.animal.sound.activity.PoetryActivity;
import com.liu.animal.sound.activity.TellApartAnimalActivity;
import com.liu.animal.sound.activity.WriteDigitActivity;
import com.liu.animal.sound.home.StartAppFlowTest;
import com.qq.e.ads.banner2.UnifiedBannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Screens that load nothing in the background. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Before
    public void setUp() {
        TestMedia.register();
    }

    @Test
    public void screensShowABannerAndDropItOnLeavingUnlessAdsAreSwitchedOff() {
        Class<?>[] screens = {AnimalSingActivity.class, DinosaurActivity.class, DrawAnimalActivity.class,
                MusicDigitActivity.class, PoetryActivity.class, TellApartAnimalActivity.class, WriteDigitActivity.class};
        for (Class<?> screen : screens) {
            // Each screen must show exactly one banner. The screen's name labels a failure.
            assertEquals(screen.getSimpleName(), 1, bannersWhileOpen(screen));
        }

        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the next screen reads the switch.
        prefs.edit().putBoolean("IS_SHOW_AD", false).commit();
        // With IS_SHOW_AD false, no banner is shown.
        assertEquals(0, bannersWhileOpen(MusicDigitActivity.class));
        prefs.edit().putBoolean("IS_SEE_HALF_ANIMAL", true).commit();
        // IS_SEE_HALF_ANIMAL brings the banner back even though IS_SHOW_AD is still false.
        assertEquals(1, bannersWhileOpen(MusicDigitActivity.class));
    }

    @Test
    @Config(shadows = StartAppFlowTest.ShadowBlackoutDay.class, instrumentedPackages = "com.liu.animal.sound.util")
    public void noBannerOnABlackoutDay() {
        assertEquals(0, bannersWhileOpen(MusicDigitActivity.class));
    }

    @Test
    public void aSecondScreenDestroysTheFirstScreensBanner() {
        Activity first = Robolectric.buildActivity(MusicDigitActivity.class).setup().get();
        ViewGroup container = first.findViewById(R.id.banner_layout);
        assertEquals(1, banners(container));
        // The first screen stays open, yet the second screen's setup empties its container.
        Robolectric.buildActivity(PoetryActivity.class).setup();
        assertEquals(0, banners(container));
    }

    /** Banners in the screen's container while it is open; none may stay there once it is left. */
    private static int bannersWhileOpen(Class<?> screen) {
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup();
        ViewGroup container = controller.get().findViewById(R.id.banner_layout);
        // Some screens use ad_container instead of banner_layout for their banner.
        if (container == null) container = controller.get().findViewById(R.id.ad_container);
        int open = banners(container);
        // Destroying the screen must remove the banner from the container.
        controller.pause().stop().destroy();
        assertEquals(screen.getSimpleName() + " left", 0, banners(container));
        return open;
    }

    private static int banners(ViewGroup container) {
        int count = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof UnifiedBannerView) count++;
        }
        return count;
    }
}
