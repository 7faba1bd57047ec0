/*
 * Opens the main music screen, taps navigation drawer rows by label and checks what each row does.
 * Rows can start the settings or sensor screen for a result, open the equalizer, or show the
 * colour picker, sleep timer or rate prompt. Another row shows a hint toast and one opens a share
 * chooser. The @Before step builds the screen after Phone.setUp(), drains the main looper and
 * clears earlier activity starts, so each assertion sees only what its tap caused.
 */
package com.pelnotra.mp3player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.pelnotra.mp3player.activities.*;
import com.pelnotra.mp3player.host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private Mp3PlayerActivity main;

    @Before
    public void start() throws Exception {
        Phone.setUp();
        main = Robolectric.buildActivity(Mp3PlayerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Without this, starts made while the main screen set itself up would be returned first by
        // getNextStartedActivity.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Taps the drawer row showing this label. */
    private void tap(String label) {
        // The drawer is a ListView whose adapter items are the label strings, so rows are matched
        // by equals.
        ListView list = main.findViewById(R.id.fragment_navigation_drawer);
        // Every matching row is clicked; a label that is not in the list clicks nothing, and the
        // next assertion fails instead.
        for (int i = 0; i < list.getCount(); i++)
            if (label.equals(list.getItemAtPosition(i)))
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        // Drains posted work so the started activity, dialog or toast exists before anything is
        // asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next activity started for a result and checks both its target class and its
     * request code.
     */
    private void assertStarted(Class<?> screen, int requestCode) {
        IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(screen.getName(), r.intent.getComponent().getClassName());
        assertEquals(requestCode, r.requestCode);
    }

    @Test
    public void navigationDrawer() {
        tap("Settings");
        // Settings is started with request code 1 and Sensor with request code 0.
        assertStarted(SettingsActivity.class, 1);
        tap("Sensor");
        assertStarted(SensorActivity.class, 0);
        tap("Equalizer");
        assertEquals(EqualizerActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap("Themes");
        assertTrue(((DialogFragment) main.getFragmentManager().findFragmentByTag("colorpicker"))
                .getDialog().isShowing());

        ViewPager pager = main.findViewById(R.id.pager);
        // Moving off page 0 first lets the test see that Ringtone Cutter returns the pager to page
        // 0 before it shows its hint toast.
        pager.setCurrentItem(3);
        tap("Ringtone Cutter");
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Press any music for 2 seconds then select Ringtone Cutter",
                ShadowToast.getTextOfLatestToast());

        tap("Sleep Timer");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The sleep timer dialog is recognised by its hour_24 view.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.hour_24));

        tap("Rate App");
        assertEquals("Do you like this mp3 player app?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void shareApp() {
        tap("Share App");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith(" https://play.google.com/store/apps/details?id=com.pelnotra.mp3player"));
    }
}
