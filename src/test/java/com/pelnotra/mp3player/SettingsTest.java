/*
 * Tests the settings screen. Each change is saved at once under SettingsFragment's keys, and saved
 * choices appear when the screen opens again. Its links start other screens, and returning to the
 * main screen applies the new colours and hides the control bar. click taps a view, drains the
 * looper and returns the latest dialog. pick taps a swatch counted from the end of the colour
 * picker's last row. next reads the short class name of the next started activity. songsControls
 * reads the visibility of the player controls in the Mp3PlayerFragment.
 */
package com.pelnotra.mp3player;

import static com.pelnotra.mp3player.activities.SettingsFragment.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.pelnotra.mp3player.activities.*;
import com.pelnotra.mp3player.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences(
            RuntimeEnvironment.getApplication().getString(R.string.preference_file_key), 0);

    private static Dialog click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the colour n places from the end of the picker's palette (1: #000000, 2: #424242...). */
    private static void pick(Dialog picker, int fromEnd) {
        // The content frame's first child is the palette grid, and the grid's last child is its
        // last row of swatches.
        ViewGroup grid = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup row = (ViewGroup) grid.getChildAt(grid.getChildCount() - 1);
        // fromEnd 1 is the row's final swatch; 2 gives #424242 and 3 gives #263238, the two
        // colours this test saves.
        row.getChildAt(row.getChildCount() - fromEnd).performClick();
    }

    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName();
    }

    private static boolean on(View v) {
        return ((Checkable) v).isChecked();
    }

    private static int colorOf(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private static int songsControls(Mp3PlayerActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof Mp3PlayerFragment)
                return f.getView().findViewById(R.id.player_control_layout).getVisibility();
        // -1 matches neither VISIBLE nor GONE, so a missing fragment fails the assertions.
        return -1;
    }

    @Test
    public void settings() throws Exception {
        Phone.setUp();
        Mp3PlayerActivity main = Robolectric.buildActivity(Mp3PlayerActivity.class).setup().get();
        // The recorded request supplies the intent that builds SettingsActivity and that
        // receiveResult answers at the end.
        main.startSettingsWithResult();
        IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
        Activity s = Robolectric.buildActivity(SettingsActivity.class, r.intent).setup().get();

        ((EditText) s.findViewById(R.id.txt_duration)).setText("30");
        // Each click flips one checkable from its starting state; level_bright saves a seek-bar
        // colour level of 2.5.
        for (int id : new int[] {R.id.chkGradient, R.id.chkAnimateEffects, R.id.chkIncludeSubFolder,
                R.id.chkMusicControl, R.id.level_bright})
            s.findViewById(id).performClick();
        assertEquals(30000, sp.getLong(DURATION_FILTER, 0));
        assertFalse(sp.getBoolean(ENABLE_GRADIENT_EFFECT, true));
        assertFalse(sp.getBoolean(ANIMATE_EFFECT, true));
        assertTrue(sp.getBoolean(INCLUDE_SUBFOLDER, false));
        assertFalse(sp.getBoolean(ENABLE_MUSIC_CONTROL, true));
        assertEquals(2.5f, sp.getFloat(SEEK_BAR_COLOR_LEVEL, 0), 0);

        // Header gets the second swatch from the end and body the third; the settings toolbar
        // repaints at once as opaque 0xFF424242.
        pick(click(s, R.id.txtHeaderColor), 2);
        pick(click(s, R.id.imageBackgroundColor), 3);
        assertEquals("#424242", sp.getString(THEME_COLOR_TOP_MENU, null));
        assertEquals("#263238", sp.getString(THEME_COLOR_BODY, null));
        assertEquals(0xFF424242, colorOf(s.findViewById(R.id.toolbar)));

        // Choosing Artists and OK saves PAGE_INDEX 2 and closes the dialog.
        Dialog start = click(s, R.id.txtStartup);
        start.findViewById(R.id.startup_artists).performClick();
        start.findViewById(R.id.btnOK).performClick();
        assertEquals(2, sp.getInt(PAGE_INDEX, 0));
        assertFalse(start.isShowing());

        // The timer entry opens the sleep timer dialog, with the same minutes_45 option that
        // ServiceEventsTest uses.
        assertNotNull(click(s, R.id.txtTimer).findViewById(R.id.minutes_45));
        // Each link starts its own activity, named here by its short class name.
        click(s, R.id.txtOpenSourceLibraries);
        assertEquals(".activities.OpenSourceLibrariesActivity", next(s));
        click(s, R.id.txtEqualizer);
        assertEquals(".activities.EqualizerActivity", next(s));
        click(s, R.id.txtSensor);
        assertEquals(".activities.SensorActivity", next(s));

        // Back on the main screen: new colours, flat body (no gradient), no control bar.
        assertEquals(View.VISIBLE, songsControls(main));
        shadowOf(main).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, songsControls(main));
        assertEquals(0xFF424242, colorOf(main.findViewById(R.id.toolbar)));
        assertEquals(0xFF263238, colorOf(main.findViewById(R.id.main_layout)));
    }

    /** The screen shows what was saved; an emptied field and a cancelled dialog save nothing. */
    @Test
    public void savedChoicesShowOnReopen() {
        // The stored values should show on open: 20000 ms reads "20", level 5.0 checks
        // level_brighter, gradient is unchecked, and PAGE_INDEX 4 checks startup_genres.
        sp.edit().putLong(DURATION_FILTER, 20000).putFloat(SEEK_BAR_COLOR_LEVEL, 5.0f)
                .putBoolean(ENABLE_GRADIENT_EFFECT, false).putInt(PAGE_INDEX, 4).commit();
        Activity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        EditText duration = s.findViewById(R.id.txt_duration);
        assertEquals("20", duration.getText().toString());
        assertTrue(on(s.findViewById(R.id.level_brighter)));
        assertFalse(on(s.findViewById(R.id.chkGradient)));
        // Clearing the field leaves the saved 20000 unchanged.
        duration.setText("");
        assertEquals(20000, sp.getLong(DURATION_FILTER, 0));

        Dialog start = click(s, R.id.txtStartup);
        assertTrue(on(start.findViewById(R.id.startup_genres)));
        // Picking Folders and then Cancel leaves PAGE_INDEX at 4.
        start.findViewById(R.id.startup_folders).performClick();
        start.findViewById(R.id.btnCancel).performClick();
        assertEquals(4, sp.getInt(PAGE_INDEX, 0));

        // With an index of 9, which none of the options asserted in this test use, the startup
        // dialog shows startup_songs checked.
        sp.edit().putInt(PAGE_INDEX, 9).commit();
        start = click(s, R.id.txtStartup);
        assertTrue(on(start.findViewById(R.id.startup_songs)));
    }
}
