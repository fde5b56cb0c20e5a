/*
 * Checks the draw-animal screen with native graphics, so the shared drawing has real pixels.
 * Twenty times, the target picture must be one of drawAnimalImages. A stroke is drawn, and the
 * change button must show a different animal and clear the board. Sharing with nothing drawn must
 * only show a toast. After a stroke, share must send a stream URI whose last segment names a PNG
 * under AnimalSound/share in the app's external files. That PNG is decoded and checked for width
 * and colours.
 */
package com.liu.animal.sound.draw;

import static com.liu.animal.sound.ScreenSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

import com.liu.animal.sound.R;
import com.liu.animal.sound.activity.DrawAnimalActivity;
import com.liu.animal.sound.config.AnimalData;
import com.liu.animal.sound.view.DigitHandWriteView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** Job 21: draw animal (DrawAnimalActivity + DrawAnimalPresenter). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawAnimalTest {

    @Test
    public void aRandomAnimalToDrawChangesToAnotherAndTheDrawingIsShared() throws Exception {
        Application app = prepare();
        DrawAnimalActivity activity = Robolectric.buildActivity(DrawAnimalActivity.class).setup().get();
        ImageView target = activity.findViewById(R.id.draw_target_image);
        DigitHandWriteView board = activity.findViewById(R.id.draw_view);
        // Holds the previous animal's id so that each change can be compared against it.
        int shown = resId(target.getDrawable());
        for (int i = 0; i < 20; i++) {
            assertTrue(Arrays.stream(AnimalData.drawAnimalImages).anyMatch(id -> id == resId(target.getDrawable())));
            stroke(board);
            activity.findViewById(R.id.change_btn).performClick();
            // The old value of shown is read before the assignment stores the new id. Each pass
            // therefore compares against the previous animal and carries the new one forward.
            assertNotEquals(shown, shown = resId(target.getDrawable()));
            assertFalse(board.hasDrawing()); // a new animal starts on a clean board
        }

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.share_btn).performClick(); // nothing drawn yet
        assertEquals(app.getString(R.string.tip_empty_image), ShadowToast.getTextOfLatestToast());
        // A null intent means no share activity was started.
        assertNull(shadowOf(app).getNextStartedActivity());

        stroke(board);
        activity.findViewById(R.id.share_btn).performClick();
        Intent sent = shadowOf(app).getNextStartedActivity();
        Uri drawing = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file path is rebuilt from the URI's last segment inside the share folder.
        File png = new File(app.getExternalFilesDir(null), "AnimalSound/share/" + drawing.getLastPathSegment());
        byte[] bytes = java.nio.file.Files.readAllBytes(png.toPath());
        Bitmap shared = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The image keeps the board's width, so it is not scaled.
        assertEquals(board.getWidth(), shared.getWidth());
        assertEquals(Color.BLACK, shared.getPixel(35, 35)); // on the stroke, on a white ground
        // A corner 5 px in from the bottom left was never stroked and must read as opaque white.
        assertEquals(Color.WHITE, shared.getPixel(5, shared.getHeight() - 5));
    }
}
