/*
 * Runs the app the way a user starts it: it finds the launcher activity from the package's launch
 * intent, sets it up, and lets the main looper run for two seconds. It then renders the activity
 * window and every window above it into one bitmap and saves it as a PNG. Along the way it
 * collects the visible, non-empty texts of all those windows. The texts are printed, and the test
 * fails if none were found. Native graphics mode is needed so that drawing produces real pixels.
 */
package com.liu.animal.sound;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: launches the launcher activity that the manifest names, lets the
 * first screen settle, writes target/start-screen.png and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void launcherShowsFirstScreen() throws Exception {
        TestMedia.register();
        Context context = RuntimeEnvironment.getApplication();
        // Returns null when the manifest declares no launcher activity, which the next assert
        // reports.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume, so the screen is fully shown.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Two seconds of looper time let delayed work, such as dialogs posted at start, appear
        // before capture.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        // The activity's window first, then the windows over it (dialogs), each drawn centred.
        View screen = activity.getWindow().getDecorView();
        // Holds the root views of every window Robolectric has added, including dialogs.
        List<View> windows = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        windows.remove(screen);
        // The activity window goes first so it is drawn underneath the rest.
        windows.add(0, screen);
        // The bitmap takes the activity window's size, so overlays are clipped to it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        List<String> texts = new ArrayList<>();
        for (View window : windows) {
            canvas.save();
            // Overlays are centred: a 320-px-wide dialog on a 480-px screen is shifted by 80 px.
            canvas.translate(window == screen ? 0 : (screen.getWidth() - window.getWidth()) / 2f,
                    window == screen ? 0 : (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            // Restoring the canvas undoes the shift, so the next window starts from the origin
            // again.
            canvas.restore();
            collectTexts(window, texts);
        }
        // The path is relative to the working directory, and writing fails if target does not
        // exist.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
        for (String text : texts) {
            System.out.println("  " + text);
        }
        assertTrue("the first screen shows no text", !texts.isEmpty());
    }

    private static void collectTexts(View view, List<String> texts) {
        // Invisible or gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty text views add nothing to the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
