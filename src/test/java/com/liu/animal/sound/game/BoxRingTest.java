/*
 * Robolectric tests for the box-ring screen and the presenter behind it. The main test builds
 * BoxRingActivity and waits for loading. It reads the presenter's private soundPool to see which
 * sounds played. It then taps the box through the activity's touch dispatch and moves the main
 * looper clock. This checks that the box opens onto a running animation of a listed animal with
 * its sound, ignores a second tap, and closes at the three-second mark. The other tests leave the
 * screen during loading under HeldPool, and check that the presenter's progress dialog follows it
 * to a new activity.
 */
package com.liu.animal.sound.game;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.graphics.drawable.AnimationDrawable;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.liu.animal.sound.HeldPool;
import com.liu.animal.sound.R;
import com.liu.animal.sound.ScreenSteps;
import com.liu.animal.sound.TestMedia;
import com.liu.animal.sound.activity.BoxRingActivity;
import com.liu.animal.sound.config.AnimalData;
import com.liu.animal.sound.presenter.BoxPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BoxRingTest {

    @Before
    public void setUp() throws Exception {
        TestMedia.register();
    }

    @Test
    public void tapOpensRandomBoxAndItClosesAfterThreeSeconds() throws Exception {
        BoxRingActivity activity = Robolectric.buildActivity(BoxRingActivity.class).setup().get();
        // Every check below runs only after ScreenSteps reports the screen loaded.
        ScreenSteps.awaitLoaded();
        ImageView box = activity.findViewById(R.id.ring_image);
        ImageView content = activity.findViewById(R.id.animation_view);
        assertNotNull(activity.findViewById(R.id.ring_view1).getAnimation());
        // The pool is read by reflection from the presenter's field named soundPool; its shadow
        // records played resource ids for wasResourcePlayed.
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(activity.getPresenter(), "soundPool"));

        tap(activity, box);
        assertEquals(R.drawable.box_ring_opened, shadowOf(box.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, content.getVisibility());
        AnimationDrawable frames = (AnimationDrawable) content.getDrawable();
        assertTrue(frames.isRunning());
        // The resource id of the first frame identifies which animal was picked; the pick may
        // vary, but it must come from AnimalData.boxFirstFrames.
        int animal = shadowOf(frames.getFrame(0)).getCreatedFromResId();
        assertTrue(Arrays.stream(AnimalData.boxFirstFrames).anyMatch(id -> id == animal));
        assertNotNull(content.getAnimation());
        // Passes if any one of AnimalData.boxSounds was played.
        assertTrue(Arrays.stream(AnimalData.boxSounds).anyMatch(sounds::wasResourcePlayed));

        tap(activity, box); // within the guard: the same box stays open
        // assertSame checks identity, so a freshly built animation, meaning the box reopened,
        // would fail here even if it showed the same animal.
        assertSame(frames, content.getDrawable());

        // 2900 ms after the tap the content still shows; 100 ms more reaches 3000 ms and it must
        // be gone, so the close falls in (2900, 3000] ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(View.VISIBLE, content.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(R.drawable.box_ring_closed, shadowOf(box.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, content.getVisibility());
    }

    @Test
    @Config(shadows = HeldPool.class)
    public void closingWhileBoxesLoadLeavesTheLoaderUnharmed() throws Exception {
        // The HeldPool shadow from the Config above is active; the test passes only when
        // leaveWhileLoading, given the setup and 0, returns an empty list.
        assertEquals(Collections.emptyList(),
                HeldPool.leaveWhileLoading(() -> Robolectric.buildActivity(BoxRingActivity.class).setup(), 0));
    }

    @Test
    public void progressAfterReattachShowsOnTheNewScreen() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        BoxPresenter presenter = new BoxPresenter();
        // Plain activities with null for the other two arguments are enough, because only the
        // progress dialog is checked.
        presenter.attach(first, null, null);
        presenter.showProgress("1", false);
        // release comes between the two attachments, so the second showProgress must not build its
        // dialog on the first activity.
        presenter.release();
        presenter.attach(second, null, null);
        presenter.showProgress("2", false);
        // The dialog's context is a ContextWrapper, so its base context is compared with the
        // second activity.
        assertSame(second, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    /** A tap that no view takes reaches the activity's own onTouchEvent. */
    private static void tap(Activity activity, View at) {
        int[] xy = new int[2];
        at.getLocationInWindow(xy);
        // Centre of the view in window coordinates, e.g. a 100x60 view at (20, 40) is tapped at
        // (70, 70).
        float x = xy[0] + at.getWidth() / 2f, y = xy[1] + at.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN and UP share one timestamp and metaState 0, so this is a zero-length tap with no
        // drag.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
