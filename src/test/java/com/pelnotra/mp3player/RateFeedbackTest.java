/*
 * Tests the rate-the-app dialogs from the navigation drawer, the feedback screen they lead to, and
 * the launch schedule that shows the rating prompt. start builds the main activity and drains the
 * main looper so any dialog posted at launch appears. answer clicks a button on the latest
 * AlertDialog and drains again. Both tests read the app's preference file through sp, and
 * appRaterSchedule writes "launch_count" and "date_first_launch" into it directly to steer the
 * schedule.
 */
package com.pelnotra.mp3player;

import static com.pelnotra.mp3player.activities.SettingsFragment.LIKE_APP;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.*;

import com.pelnotra.mp3player.activities.*;
import com.pelnotra.mp3player.host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RateFeedbackTest {

    /**
     * Mode 0 is MODE_PRIVATE; the file named by preference_file_key is the one whose LIKE_APP and
     * launch_count values the app updates and these tests assert.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences sp =
            app.getSharedPreferences(app.getString(R.string.preference_file_key), 0);

    @Before
    public void phone() throws Exception {
        Phone.setUp();
    }

    private static Mp3PlayerActivity start() {
        Mp3PlayerActivity main = Robolectric.buildActivity(Mp3PlayerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Answers the dialog on screen: BUTTON_POSITIVE (YES) or BUTTON_NEGATIVE (NO). */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rateAndFeedback() {
        Mp3PlayerActivity main = start();
        ListView drawer = main.findViewById(R.id.fragment_navigation_drawer);
        // Drawer position 6 opens the first dialog; YES on it leads to a second dialog asking to
        // rate, and YES on that opens the store page.
        drawer.performItemClick(drawer.getAdapter().getView(6, null, drawer), 6, 6); // Rate App
        answer(DialogInterface.BUTTON_POSITIVE);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(second).getMessage().toString().startsWith("Would you like to rate"));
        answer(DialogInterface.BUTTON_POSITIVE);
        // getNextStartedActivity removes the intent it returns, so the later call at the NO branch
        // sees only what that branch started.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.pelnotra.mp3player", store.getDataString());

        // Second pass through the same drawer item: NO stores LIKE_APP as false and starts
        // FeedbackActivity instead.
        drawer.performItemClick(drawer.getAdapter().getView(6, null, drawer), 6, 6);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(sp.getBoolean(LIKE_APP, true));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());

        // The feedback screen is built from the very intent the main activity started.
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
        ((EditText) feedback.findViewById(R.id.editFeedback)).setText("More themes please");
        feedback.findViewById(R.id.btnSendFeedback).performClick();
        // The activity started by the send button carries the mail intent under EXTRA_INTENT, so
        // the inner intent is read and checked.
        Intent mail = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("More themes please", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static long threeDaysAgo() {
        // Wall-clock millis three days back, enough for the prompt's waiting period when stored as
        // date_first_launch.
        return System.currentTimeMillis() - Duration.ofDays(3).toMillis();
    }

    /** Asked at the 7th launch once 3 days have passed, then counted afresh; never after a NO. */
    @Test
    public void appRaterSchedule() {
        start();
        // Baseline of dialogs shown so far, so later checks count only prompts from the launches
        // below.
        int shown = ShadowDialog.getShownDialogs().size();
        // A count of 6 makes the next start the 7th launch, but date_first_launch is still recent,
        // so no prompt appears.
        sp.edit().putLong("launch_count", 6).commit();
        start();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // With both the count and the three-day age met, one more dialog shows and launch_count is
        // reset to 0.
        sp.edit().putLong("launch_count", 6).putLong("date_first_launch", threeDaysAgo()).commit();
        start();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(0, sp.getLong("launch_count", -1));

        // After a NO, even a count of 10 and an old first-launch date bring no prompt, and
        // launch_count stays untouched at 10.
        answer(DialogInterface.BUTTON_NEGATIVE);
        sp.edit().putLong("launch_count", 10).putLong("date_first_launch", threeDaysAgo()).commit();
        start();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(10, sp.getLong("launch_count", -1));
    }
}
