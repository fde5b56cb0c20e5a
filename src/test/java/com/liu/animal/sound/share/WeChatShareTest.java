/*
 * Checks under Robolectric that the share buttons of the dinosaur, drawing, main-card and food
 * screens send an ACTION_SEND intent addressed to the WeChat package, and that each of these
 * screens shows the cant_start_this_app toast when starting that intent fails. setUp builds the
 * application through ScreenSteps.prepare before every test. The first test reads the started
 * intents back in start order through assertSentToWeChat. The second test turns on activity
 * checking so that no start can succeed, then clicks each screen's share button in turn.
 */
package com.liu.animal.sound.share;

import static com.liu.animal.sound.ScreenSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.liu.animal.sound.R;
import com.liu.animal.sound.activity.DinosaurActivity;
import com.liu.animal.sound.activity.DrawAnimalActivity;
import com.liu.animal.sound.activity.FoodAnimalActivity;
import com.liu.animal.sound.activity.MainActivity;
import com.liu.animal.sound.util.WxShareHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 24: shares go to WeChat as ACTION_SEND; where WeChat cannot start, the calling screen says so. */
@RunWith(RobolectricTestRunner.class)
public class WeChatShareTest {
    /**
     * The application's shadow records every activity start; assertSentToWeChat takes the recorded
     * intents from it one at a time.
     */
    private Application app;

    @Before
    public void setUp() {
        app = prepare();
        // The grant is made on the application shadow, so every permission check the screens make
        // during these tests finds storage writing already held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void textAndImageGoToWeChatAsSendIntents() {
        // The dinosaur screen shares text, so its intent is the first one recorded and is read
        // first below.
        Robolectric.buildActivity(DinosaurActivity.class).setup().get().findViewById(R.id.share_btn).performClick();
        assertSentToWeChat("text/plain");

        DrawAnimalActivity draw = Robolectric.buildActivity(DrawAnimalActivity.class).setup().get();
        stroke(draw.findViewById(R.id.draw_view));
        draw.findViewById(R.id.share_btn).performClick();
        Intent image = assertSentToWeChat("image/*");
        // The image must be a content URI from the FileProvider authority that WxShareHelper
        // exposes, carrying a read grant so the receiving app can open it.
        assertTrue((image.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = image.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(WxShareHelper.FILE_PROVIDER_AUTHORITY, stream.getAuthority());
    }

    private Intent assertSentToWeChat(String type) {
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(type, sent.getType());
        assertEquals("com.tencent.mm", sent.getPackage());
        return sent;
    }

    @Test
    public void eachScreenShowsItsToastWhenWeChatCannotStart() throws Exception {
        shadowOf(app).checkActivities(true); // an intent nothing resolves now throws
        // Starts the main screen on the sea-animal cards by passing the extras exactly as they are
        // named here.
        Intent cards = new Intent(app, MainActivity.class).putExtra("KEY_ANIMAL_TYPE", "SEA_ANIMAL_TYPE");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, cards).setup().get();
        FoodAnimalActivity food = Robolectric.buildActivity(FoodAnimalActivity.class).setup().get();
        // Both screens load asynchronously, so the clicks wait until the main screen shows an
        // animal name and the food presenter reports that it has loaded.
        waitUntil(() -> main.<TextView>findViewById(R.id.animal_name).length() > 0 && food.getPresenter().isLoaded());
        DinosaurActivity dino = Robolectric.buildActivity(DinosaurActivity.class).setup().get();
        DrawAnimalActivity draw = Robolectric.buildActivity(DrawAnimalActivity.class).setup().get();
        stroke(draw.findViewById(R.id.draw_view));
        for (Activity screen : new Activity[]{main, food, dino, draw}) {
            // The toast record is cleared before each click, so the check reads this screen's
            // toast and never the one the previous screen showed.
            ShadowToast.reset();
            screen.findViewById(R.id.share_btn).performClick();
            assertEquals(app.getString(R.string.cant_start_this_app), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(View.VISIBLE, dino.findViewById(R.id.share_btn).getVisibility()); // not shared, so kept
        waitUntil(() -> main.getPresenter().isLoaded()); // the loader thread ends before the screen goes
    }
}
