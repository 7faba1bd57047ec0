/*
 * Drives the Folders tab of the main screen, which is page 5 of the pager. The tab lists one
 * folder level at a time. The user can open folders, go back, save the shown folder as the
 * default, and open the folder's songs with a floating button. The include-subfolders option and
 * the duration filter in preferences change what is listed and opened. start() must run after a
 * test seeds its preferences, because the tab reads them when it is built. The helpers then read
 * rows from the list adapter and from the song screen the tab starts.
 */
package com.pelnotra.mp3player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnotra.mp3player.activities.Mp3PlayerActivity;
import com.pelnotra.mp3player.activities.SettingsFragment;
import com.pelnotra.mp3player.helper.G;
import com.pelnotra.mp3player.host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FoldersTabTest {

    private SharedPreferences sp;
    private Mp3PlayerActivity a;
    private View tab;
    private ListView list;
    private String music;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        Context app = RuntimeEnvironment.getApplication();
        sp = app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // The external storage Music folder, whose contents the listings below expect.
        music = Environment.getExternalStorageDirectory() + "/Music";
    }

    private void start() {
        a = Robolectric.buildActivity(Mp3PlayerActivity.class).setup().get();
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(5).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The tag that the support FragmentPagerAdapter gives its pages, made of the pager id and
        // the position.
        tab = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":5").getView();
        list = (ListView) tab.findViewById(R.id.list_folders);
    }

    /** Row names, folders ending in "/". */
    private List<String> rows() {
        // Row views are made fresh from the adapter, so rows that are off screen are read too.
        List<String> r = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Folder rows are told apart from song rows by their visible folder image.
            r.add(((TextView) row.findViewById(R.id.txt_folder_name)).getText()
                    + (row.findViewById(R.id.image_folder).getVisibility() == View.VISIBLE ? "/" : ""));
        }
        return r;
    }

    private void tap(int position) {
        // Clicks using the adapter's own view for that row; the id argument is 0 and is not
        // checked.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> opened() {
        // Sorted because the tests compare only which songs were opened, not their order.
        List<String> r = PlaybackTest.opened(a);
        r.sort(null);
        return r;
    }

    @Test
    public void foldersTab() {
        start();
        // The Back button is hidden at the root level.
        assertEquals(View.GONE, tab.findViewById(R.id.btnBack).getVisibility());
        // Taps down one single-entry level at a time, up to 9 levels, until a level with more than
        // one row appears.
        for (int i = 0; i < 9 && rows().size() == 1; i++)
            tap(0);
        List<String> inMusic = rows();
        // Before sorting, the subfolder comes first, ahead of the song files.
        assertEquals("Chill/", inMusic.get(0));
        inMusic.sort(null);
        assertEquals(Arrays.asList("Chill/", "bright_steps.mp3", "last_call.mp3", "morning_light.mp3", "night_drive.mp3"), inMusic);
        // Row 0 is the Chill folder, which holds one song.
        tap(0);
        assertEquals(Arrays.asList("slow_river.mp3"), rows());
        tab.findViewById(R.id.btnBack).performClick();
        // Back returns to the Music folder's five rows.
        assertEquals(5, rows().size());

        tab.findViewById(R.id.btnDefaultFolder).performClick();
        // The default-folder button saves the folder currently shown.
        assertEquals(music, sp.getString(SettingsFragment.DEFAULT_FOLDER, null));
        shadowOf(a).clickMenuItem(R.id.action_include_subfolder);
        assertTrue(sp.getBoolean(SettingsFragment.INCLUDE_SUBFOLDER, false));

        // With subfolders on, the button also opens the song inside Chill.
        tab.findViewById(R.id.fab).performClick();
        assertEquals(Arrays.asList("Bright Steps", "Last Call", "Morning Light", "Night Drive", "Slow River"), opened());

        // A song in the folder: its songs are listed (by title) and it plays.
        tap(rows().indexOf("night_drive.mp3"));
        assertEquals(Arrays.asList("Bright Steps", "Last Call", "Morning Light", "Night Drive", "Slow River"), opened());
        // Sorted by title the songs are Bright Steps, Last Call, Morning Light and Night Drive, so
        // the tapped file is index 3.
        assertEquals(3, G.serviceMusic.getSongPos());
        assertTrue(G.serviceMusic.isPlaying());
    }

    @Test
    public void folderListingRules() {
        // Morning Light and Bright Steps are not longer than the filter.
        sp.edit().putLong(SettingsFragment.DURATION_FILTER, 17135).putString(SettingsFragment.DEFAULT_FOLDER, music).commit();
        start();
        List<String> inMusic = rows();
        assertEquals("Chill/", inMusic.get(0));
        inMusic.sort(null);
        assertEquals(Arrays.asList("Chill/", "last_call.mp3", "night_drive.mp3"), inMusic);
        // Without subfolders the button lists only the songs right in the folder.
        tab.findViewById(R.id.fab).performClick();
        assertEquals(Arrays.asList("Last Call", "Night Drive"), opened());

        // Up to the root: each level shows one entry for the folder below.
        View back = tab.findViewById(R.id.btnBack);
        // Every level above the default folder holds only the path that leads toward it.
        while (back.getVisibility() == View.VISIBLE) {
            back.performClick();
            assertEquals(1, rows().size());
        }
        // The default-folder button is hidden at the root.
        assertEquals(View.GONE, tab.findViewById(R.id.btnDefaultFolder).getVisibility());
    }

    /** A sibling folder whose name begins with the open one's is not inside it; art off shows none. */
    @Test
    public void siblingFolderAndArtOff() {
        ContentValues v = new ContentValues();
        v.put("_data", music + "/Chill2/echo.mp3");
        v.put("title", "Echo");
        v.put("duration", 30000);
        // Inserted straight into the media store with a path, a title and a 30 s duration.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        sp.edit().putString(SettingsFragment.DEFAULT_FOLDER, music + "/Chill")
                .putBoolean(SettingsFragment.SHOW_ALBUM_ART, false).commit();
        start();
        assertEquals(Arrays.asList("slow_river.mp3"), rows());
        // With SHOW_ALBUM_ART off, the row's card view is gone.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.cardView).getVisibility());
        tab.findViewById(R.id.fab).performClick();
        assertEquals(Arrays.asList("Slow River"), opened());
    }
}
