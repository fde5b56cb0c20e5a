/*
 * Tests the digit-writing screen. The tip image shows one of AnimalData.writeDigitImages, and
 * tapping it picks a different digit and clears the board. Undo, clear and swap empty the board,
 * and an empty board answers save and share with the tip_empty_image toast and no permission
 * request. Save and share ask for storage; a grant writes a PNG to the public Pictures directory
 * or sends the image to WeChat. Strokes go in as synthetic touch events through trace, and
 * permission answers are fed straight to onRequestPermissionsResult.
 */
package com.liu.animal.sound.writedigit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.liu.animal.sound.R;
import com.liu.animal.sound.TestMedia;
import com.liu.animal.sound.activity.WriteDigitActivity;
import com.liu.animal.sound.config.AnimalData;
import com.liu.animal.sound.util.WxShareHelper;
import com.liu.animal.sound.view.DigitHandWriteView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WriteDigitTest {
    /**
     * Each array holds one result, handed to onRequestPermissionsResult alongside
     * STORAGE_PERMISSIONS.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};
    private WriteDigitActivity activity;
    private DigitHandWriteView board;

    @Before
    public void setUp() {
        TestMedia.register();
        // The launcher registers the share helper at start; this screen is started directly here.
        WxShareHelper.getInstance().register(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(WriteDigitActivity.class).setup().get();
        board = activity.findViewById(R.id.hand_write_view);
    }

    @Test
    public void tipShowsADigitAndTappingItPicksAnother() {
        int first = digitShown();
        assertTrue(Arrays.stream(AnimalData.writeDigitImages).anyMatch(id -> id == first));
        // A single touch-down marks the board, so hasDrawing returning false afterwards proves
        // that tapping the tip cleared it.
        board.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        activity.findViewById(R.id.img_tip).performClick();
        // The tip must now show a different drawable from the first digit.
        assertNotEquals(first, digitShown());
        assertFalse("a new digit starts on a clean board", board.hasDrawing());
    }

    @Test
    public void undoClearAndResetEmptyTheBoard_emptyBoardIsNeitherSavedNorShared() {
        for (int button : new int[]{R.id.img_revocation, R.id.img_clear, R.id.img_swap}) {
            // Two strokes are drawn, so one undo still leaves a drawing on the board.
            trace();
            trace();
            activity.findViewById(button).performClick();
            // After undo the board must still hold the first stroke. A second undo then empties
            // it, so all three buttons reach the empty-board checks.
            if (button == R.id.img_revocation) {
                assertTrue("undo removes only the last stroke", board.hasDrawing());
                activity.findViewById(button).performClick();
            }
            for (int action : new int[]{R.id.img_save, R.id.img_check}) {
                activity.findViewById(action).performClick();
                assertEquals(activity.getString(R.string.tip_empty_image), ShadowToast.getTextOfLatestToast());
                // A null last-requested permission shows that both save and share stopped before
                // asking for storage.
                assertNull(shadowOf(activity).getLastRequestedPermission());
            }
        }
    }

    @Test
    public void saveAsksForStorage_grantSavesDenialShowsTip() {
        trace();
        activity.findViewById(R.id.img_save).performClick();
        // Save asks with request code 0, and that code is fed back below.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(0, WriteDigitActivity.STORAGE_PERMISSIONS, DENIED);
        assertEquals(activity.getString(R.string.tip_save_permission_fail), ShadowToast.getTextOfLatestToast());

        // The permission is granted on the application shadow as well, so checkSelfPermission
        // agrees with the GRANTED result fed in next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(0, WriteDigitActivity.STORAGE_PERMISSIONS, GRANTED);
        assertEquals(activity.getString(R.string.tip_save_success), ShadowToast.getTextOfLatestToast());
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one file proves that the denial wrote nothing and the grant wrote one non-empty
        // PNG. listFiles returns null if the directory does not exist, and the test then fails on
        // saved.length.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png") && saved[0].length() > 0);
    }

    @Test
    public void shareAsksForStorage_grantSendsTheDrawingToWeChat() {
        trace();
        activity.findViewById(R.id.img_check).performClick();
        // The share request code is read back instead of assumed, so it can differ from the save's
        // code 0.
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, WriteDigitActivity.STORAGE_PERMISSIONS, DENIED);
        assertEquals(activity.getString(R.string.tip_show_permission_fail), ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(code, WriteDigitActivity.STORAGE_PERMISSIONS, GRANTED);
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WxShareHelper.WX_PACKAGE, share.getPackage());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI's text is the failure message, and its last path segment must name a PNG.
        assertTrue(image.toString(), image.getLastPathSegment().endsWith(".png"));
    }

    private int digitShown() {
        // Runs the pending main-looper tasks first, so the tip's drawable is the one currently
        // set.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(((ImageView) activity.findViewById(R.id.img_tip)).getDrawable()).getCreatedFromResId();
    }

    private void trace() {
        // One stroke goes from (10,10) through (40,60) to (80,90), using down, move and up events.
        board.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        board.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 60));
        board.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 80, 90));
    }

    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are both the current uptime, with no meta state.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }
}
