/*
 * Opens the privacy policy and feedback pages the way other screens do, through their static start
 * methods, then checks the page text, the back button and the hand-off to a mail app. startThrough
 * runs a start method against a plain Activity, reads the intent it queued, and builds the page
 * that intent names from that same intent, so any extras the start method sets reach the page.
 */
package com.liu.animal.sound.pages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.widget.EditText;
import android.widget.TextView;

import com.liu.animal.sound.R;
import com.liu.animal.sound.activity.FeedbackActivity;
import com.liu.animal.sound.activity.PrivacyPolicyActivity;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Job 29: the privacy policy page and the feedback page. */
@RunWith(RobolectricTestRunner.class)
public class PolicyFeedbackTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Calls a page's start method from another screen and starts the page it asked for. */
    private Activity startThrough(Consumer<Activity> start) throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        start.accept(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // Loads the class named in the intent's component; asSubclass throws ClassCastException if
        // that class is not an Activity.
        Class<? extends Activity> page = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Building with the captured intent keeps its extras, which building from the class alone
        // would not.
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    @Test
    public void privacyPolicyShowsItsText() throws Exception {
        Activity page = startThrough(PrivacyPolicyActivity::start);
        assertTrue(page instanceof PrivacyPolicyActivity);
        assertEquals(app.getString(R.string.privacy_page_content),
                ((TextView) page.findViewById(R.id.privacy_content)).getText().toString());
        page.findViewById(R.id.privacy_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void feedbackIsHandedToMailApp() throws Exception {
        Activity page = startThrough(FeedbackActivity::start);
        assertTrue(page instanceof FeedbackActivity);
        ((EditText) page.findViewById(R.id.feedback_input)).setText("more animals please");
        page.findViewById(R.id.feedback_send).performClick();
        // Send becomes an ACTION_SENDTO intent with a mailto URI for feedback_page_email and the
        // typed text as EXTRA_TEXT.
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + app.getString(R.string.feedback_page_email), mail.getDataString());
        assertEquals("more animals please", mail.getStringExtra(Intent.EXTRA_TEXT));

        // Without a mail app only a toast shows.
        shadowOf(app).checkActivities(true);
        page.findViewById(R.id.feedback_send).performClick();
        assertEquals(app.getString(R.string.feedback_page_no_mail_app), ShadowToast.getTextOfLatestToast());
    }
}
