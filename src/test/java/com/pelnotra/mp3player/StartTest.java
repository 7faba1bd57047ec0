/*
 * Starts the app from SplashActivity as a launcher would, then checks the main screen that
 * follows. It checks the splash gradient's color, the six tab titles, that the start page saved in
 * preferences is selected in both pager and tabs, the drawer's entry count and colors, the toolbar
 * color, and the three playlists present after launch.
 */
package com.pelnotra.mp3player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.pelnotra.mp3player.activities.Mp3PlayerActivity;
import com.pelnotra.mp3player.activities.SettingsFragment;
import com.pelnotra.mp3player.activities.SplashActivity;
import com.pelnotra.mp3player.helper.Utilities;
import com.pelnotra.mp3player.host.Phone;
import com.pelnotra.mp3player.models.Playlist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void start() throws Exception {
        Phone.setUp();
        Context app = RuntimeEnvironment.getApplication();
        // The start page chosen in Settings: Albums.
        app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .edit().putInt(SettingsFragment.PAGE_INDEX, 3).commit();

        // PAGE_INDEX 3 was committed before the splash starts, so the main activity opens on index
        // 3, the fourth tab.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        GradientDrawable logo = (GradientDrawable) splash.findViewById(R.id.layout).getBackground();
        assertEquals(Color.parseColor("#1E3A5F"), logo.getColors()[0]);
        Intent next = null;
        // Polls up to 100 times at 50 ms each, about five seconds, until the splash has started
        // its next activity; sleeping lets real time pass instead of idling the looper.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        // The main activity is built from the splash's own intent, so it gets whatever the splash
        // passed on.
        Mp3PlayerActivity a = Robolectric.buildActivity(Mp3PlayerActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = (TabLayout) a.findViewById(R.id.tab_layout);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++)
            names.add(tabs.getTabAt(i).getText().toString());
        assertEquals(Arrays.asList("Songs", "Playlists", "Artists", "Albums", "Genres", "Folders"), names);
        assertEquals(3, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(3, tabs.getSelectedTabPosition());

        ListView drawer = (ListView) a.findViewById(R.id.fragment_navigation_drawer);
        assertEquals(8, drawer.getAdapter().getCount());
        // The drawer uses the theme color darkened by a factor of 0.8 through getBrightness, while
        // the toolbar uses a fixed darker color.
        assertEquals(Utilities.getBrightness("#1E3A5F", 0.8), ((ColorDrawable) drawer.getBackground()).getColor());
        assertEquals(Color.parseColor("#0F2238"), ((ColorDrawable) a.findViewById(R.id.toolbar).getBackground()).getColor());

        ArrayList<String> playlists = new ArrayList<>();
        for (Playlist p : Playlist.listAllPlaylists(a))
            playlists.add(p.getName());
        // The check compares the list in order, so the order in which listAllPlaylists returns the
        // playlists is asserted too.
        assertEquals(Arrays.asList("My Favorite", "Recently Played", "Recently Added"), playlists);
    }
}
