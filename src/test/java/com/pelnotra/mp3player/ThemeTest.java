/*
 * Picks a theme color in the drawer's Themes dialog and follows it into the saved preference, the
 * background of the first two tab pages, the drawer and the playback notification. A song is
 * played first so that a notification exists to be recolored. brightness() checks
 * Utilities.getBrightness on its own with worked color values.
 */
package com.pelnotra.mp3player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.pelnotra.mp3player.activities.Mp3PlayerActivity;
import com.pelnotra.mp3player.activities.SettingsFragment;
import com.pelnotra.mp3player.colorpicker2.ColorPickerSwatch;
import com.pelnotra.mp3player.helper.Utilities;
import com.pelnotra.mp3player.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    private static void swatches(View v, List<View> found) {
        // A depth-first walk that collects swatches in layout order; it does not look inside a
        // swatch, so nested swatches are not counted.
        if (v instanceof ColorPickerSwatch)
            found.add(v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                swatches(((ViewGroup) v).getChildAt(i), found);
    }

    private static int tabColor(Mp3PlayerActivity a, int position) {
        // Pages of a FragmentPagerAdapter are tagged "android:switcher:<pager id>:<position>", so
        // this finds the page at that position if it has been created.
        View tab = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
        return ((GradientDrawable) tab.findViewById(R.id.main_layout).getBackground()).getColors()[0];
    }

    @Test
    public void themes() throws Exception {
        Phone.setUp();
        Context app = RuntimeEnvironment.getApplication();
        Mp3PlayerActivity a = Robolectric.buildActivity(Mp3PlayerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView songs = (ListView) a.findViewById(R.id.list_songs);
        // Clicking row 0 starts playback, which posts the notification read at the end.
        songs.performItemClick(songs.getAdapter().getView(0, null, songs), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        ListView drawer = (ListView) a.findViewById(R.id.fragment_navigation_drawer);
        assertEquals("Themes", drawer.getAdapter().getItem(2));
        // Entry 2 of the drawer must be Themes, as asserted above, for this click to open the
        // color dialog.
        drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        List<View> found = new ArrayList<>();
        swatches(ShadowDialog.getLatestDialog().getWindow().getDecorView(), found);
        // The sixth swatch (index 5) is the one whose color, #2E7D32, the checks below expect.
        found.get(5).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        int green = Color.parseColor("#2E7D32");
        // The body color is saved as its hex string, exactly as it appears in the swatch list.
        assertEquals("#2E7D32", app.getSharedPreferences(app.getString(R.string.preference_file_key),
                Context.MODE_PRIVATE).getString(SettingsFragment.THEME_COLOR_BODY, null));
        assertEquals(green, tabColor(a, 0));
        assertEquals(green, tabColor(a, 1));
        assertEquals(Utilities.getBrightness("#2E7D32", 0.8), ((ColorDrawable) drawer.getBackground()).getColor());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's RemoteViews are inflated into a real view so its background color can
        // be read; get(0) takes the first posted notification.
        View shown = shadowOf(nm).getAllNotifications().get(0).contentView.apply(app, new FrameLayout(app));
        assertEquals(green, ((ColorDrawable) shown.findViewById(R.id.notification_layout).getBackground()).getColor());
    }

    @Test
    public void brightness() {
        // Each channel is multiplied and cut to an integer: 0x33, 0x66, 0x99 times 1.5 is 76.5,
        // 153, 229.5, which gives 4C, 99, E5; times 0.5 it gives 19, 33, 4C.
        assertEquals(Color.parseColor("#4C99E5"), Utilities.getBrightness("#336699", 1.5));
        assertEquals(Color.parseColor("#19334C"), Utilities.getBrightness("#336699", 0.5));
        // 0xCC times 1.5 is 306, which is clamped to 255, so every channel becomes white.
        assertEquals(Color.WHITE, Utilities.getBrightness("#CCCCCC", 1.5));
        // The alpha byte of "#80336699" is dropped and the result is opaque, and the leading '#'
        // may be left out.
        assertEquals(Color.parseColor("#336699"), Utilities.getBrightness("#80336699", 1));
        assertEquals(Color.parseColor("#336699"), Utilities.getBrightness("336699", 1));
    }
}
