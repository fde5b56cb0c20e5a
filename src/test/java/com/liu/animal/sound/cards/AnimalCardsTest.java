/*
 * Drives MainActivity's animal card show. start opens a screen for one animal type and waits until
 * the loader thread has let the first name appear. Taps then step through the cards once the 3 s
 * tap guard has passed, and close waits for the background sound loader before finishing. HeldPool
 * replaces SoundPool in the tests that check stream ids and stops, or that leave the screen
 * mid-load. Instrumenting the presenter package makes its SystemClock reads follow the test's
 * idle() time. Cards, backgrounds, sounds, the half-seen flag, WeChat sharing and leaving during a
 * load are each checked against the resources they should use.
 */
package com.liu.animal.sound.cards;

import static com.liu.animal.sound.ScreenSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.liu.animal.sound.HeldPool;
import com.liu.animal.sound.R;
import com.liu.animal.sound.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

/** Job 4: animal cards by type (MainActivity + AnimalPresenter). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.liu.animal.sound.presenter") // its tap guard then reads the test clock
public class AnimalCardsTest {
    private Application app;

    @Before
    public void setUp() {
        // This also empties FileProvider's cache, which the share test's file writing needs.
        app = prepare();
    }

    @Test
    @Config(shadows = HeldPool.class)
    public void landCardsTurnOnTapAfterGuardAndMarkHalfSeen() throws Exception {
        MainActivity activity = start("LAND_ANIMAL_TYPE");
        assertEquals("小猫", name(activity));
        assertEquals(R.drawable.bg_farm, resId(activity.findViewById(R.id.card_root).getBackground()));
        ImageView image = activity.findViewById(R.id.animal_image);
        // Frame 1 of the card's animation is the cat's second image.
        assertEquals(R.drawable.animal_cat_2, resId(((AnimationDrawable) image.getDrawable()).getFrame(1)));
        // The type's effect sound plays when the show starts, before any tap.
        assertTrue(pool(activity.getPresenter(), "effectPool").wasResourcePlayed(R.raw.effect_land));
        tap(activity); // within the 3 s guard
        assertEquals("小猫", name(activity));
        // The animal's own sound plays about a second after it shows.
        idle(1200);
        assertTrue(pool(activity.getPresenter(), "soundPool").wasResourcePlayed(R.raw.sound_cat));
        // There are eight land animals, and the last tap wraps back to the first.
        String[] next = {"小狗", "奶牛", "绵羊", "小猪", "骏马", "小兔", "猴子", "小猫"};
        for (int i = 0; i < next.length; i++) {
            // Each idle(3000) moves past the tap guard, so the next tap changes the card.
            idle(3000);
            tap(activity);
            assertEquals(next[i], name(activity));
            // set once the fifth of the eight land animals (index 5) shows
            assertEquals(i >= 4, prefs().getBoolean("IS_SEE_HALF_ANIMAL", false));
        }
        // the first five sounds load before the show; the rest may not have loaded yet
        for (String field : new String[]{"effectPool", "soundPool"}) {
            HeldPool pool = HeldPool.of(activity.getPresenter(), field);
            // The lists match one to one, so stop order equals play order, e.g. stream 1001 was
            // stopped first.
            assertEquals(pool.streams.subList(0, 4), pool.stopped.subList(0, 4)); // each tap stopped the last streams
        }
        // close waits for the sound loader first, so no thread outlives the screen.
        close(activity);
    }

    @Test
    public void eachTypeListsItsOwnAnimalsOnItsBackground() throws Exception {
        MainActivity sea = start("SEA_ANIMAL_TYPE");
        MainActivity sky = start("SKY_ANIMAL_TYPE");
        MainActivity all = start("ALL_ANIMAL_TYPE");
        assertEquals(R.drawable.bg_sea, resId(sea.findViewById(R.id.card_root).getBackground()));
        assertEquals(R.drawable.bg_sky, resId(sky.findViewById(R.id.card_root).getBackground()));
        // The all-animals type has a plain colour background instead of a picture.
        assertTrue(all.findViewById(R.id.card_root).getBackground() instanceof ColorDrawable);
        assertEquals("麻雀", name(sky));
        for (String expected : new String[]{"海豚", "海豹", "螃蟹", "企鹅", "鲸鱼"}) {
            idle(3000);
            tap(sea);
            // Five taps move the all-animals show to its sixth animal, 骏马.
            tap(all);
            assertEquals(expected, name(sea));
        }
        assertEquals("骏马", name(all));
        assertFalse(prefs().getBoolean("IS_SEE_HALF_ANIMAL", false)); // land only
        close(sea);
        close(sky);
        close(all);
    }

    @Test
    public void shareAsksForStorageThenSendsTheTextToWeChat() throws Exception {
        MainActivity activity = start("ALL_ANIMAL_TYPE");
        activity.findViewById(R.id.share_btn).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Denying the storage permission shows the hint toast and shares nothing.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.show_hint), ShadowToast.getTextOfLatestToast());
        shadowOf(app).clearNextStartedActivities(); // the permission request

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.share_btn).performClick();
        // With the permission granted, the next started activity is the share, carrying the share
        // text.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getString(R.string.share_animal_sound), sent.getStringExtra(Intent.EXTRA_TEXT));
        // Sharing also writes the ad picture under the app's external files dir.
        assertTrue(new File(app.getExternalFilesDir(null), "AnimalSound/ad/ad.jpg").isFile());
        close(activity);
    }

    @Test
    @Config(shadows = HeldPool.class)
    public void closingWhileSoundsLoadLeavesBothLoadersUnharmed() throws Exception {
        Intent intent = new Intent(app, MainActivity.class).putExtra("KEY_ANIMAL_TYPE", "LAND_ANIMAL_TYPE");
        // the rest would load 3.5 s after the first five
        assertEquals(Collections.emptyList(),
                HeldPool.leaveWhileLoading(() -> Robolectric.buildActivity(MainActivity.class, intent).setup(), 4500));
    }

    private MainActivity start(String type) throws InterruptedException {
        Intent intent = new Intent(app, MainActivity.class).putExtra("KEY_ANIMAL_TYPE", type);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The name stays empty until the loader reports back, so this wait bounds the start.
        waitUntil(() -> !name(activity).isEmpty()); // the show starts after a loader thread
        return activity;
    }

    /** The other sounds load on a real thread after 3.5 s; it ends before the screen goes. */
    private static void close(MainActivity activity) throws InterruptedException {
        // Finishing before isLoaded would leave the 3.5 s loader running after the test.
        waitUntil(() -> activity.getPresenter().isLoaded());
        activity.finish();
        // idle(0) runs the tasks that finish() posted without moving the clock.
        idle(0);
    }

    private static String name(MainActivity activity) {
        return activity.<TextView>findViewById(R.id.animal_name).getText().toString();
    }

    private android.content.SharedPreferences prefs() {
        return app.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
    }
}
