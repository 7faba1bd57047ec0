/*
 * Checks how the Songs tab lists songs under saved settings and under its options menu: a duration
 * filter, the sort option and order, album art on or off, and search with its show-all button,
 * plus the text that Utilities.getDuration gives for a length. Each test builds a new
 * Mp3PlayerActivity through start(). Preferences committed before start() apply at launch, while
 * menu clicks change them afterwards. Every helper idles the main looper after acting, so rows are
 * read only after the posted work is done.
 */
package com.pelnotra.mp3player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelnotra.mp3player.activities.Mp3PlayerActivity;
import com.pelnotra.mp3player.activities.SettingsFragment;
import com.pelnotra.mp3player.helper.G;
import com.pelnotra.mp3player.helper.Utilities;
import com.pelnotra.mp3player.host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SongsTabTest {

    /**
     * The app's private preference file, named by preference_file_key; tests write settings into
     * it and read the sort choice back from it.
     */
    private SharedPreferences sp;
    private Mp3PlayerActivity a;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        Context app = RuntimeEnvironment.getApplication();
        sp = app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    private void start() {
        // setup() runs the activity through create, start and resume, and idling then runs what
        // those steps posted.
        a = Robolectric.buildActivity(Mp3PlayerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> rows(int id) {
        return PlaybackTest.rows((ListView) a.findViewById(R.id.list_songs), id);
    }

    private int artVisibility() {
        ListView list = (ListView) a.findViewById(R.id.list_songs);
        // Builds a new view for row 0 from the adapter instead of reading a laid-out child, then
        // reads whether its album-art card is shown.
        return list.getAdapter().getView(0, null, list).findViewById(R.id.cardView).getVisibility();
    }

    private void menu(int id) {
        // Calls the activity's options-item handling directly, with no menu on screen.
        shadowOf(a).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void search(String text) {
        menu(R.id.action_search);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.userInput)).setText(text);
        // Types into the search dialog's userInput field and confirms with the positive button.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void songsTab() {
        // The filter is Bright Steps' length: only longer songs are listed.
        sp.edit().putLong(SettingsFragment.DURATION_FILTER, 16127)
                .putString(SettingsFragment.SORTING_OPTION, "artist")
                .putString(SettingsFragment.SORTING_ORDER, "DESC")
                .putBoolean(SettingsFragment.SHOW_ALBUM_ART, false).commit();
        // start() comes after commit(), so the activity reads these values at launch.
        start();
        assertEquals(Arrays.asList("Night Drive", "Last Call", "Slow River", "Morning Light"),
                rows(R.id.txt_listitem_filename));
        // The durations follow artist order descending, not length, and each one is above 16127
        // ms, which is why Bright Steps is missing.
        assertEquals(Arrays.asList("00:19", "00:20", "00:18", "00:17"), rows(R.id.txt_listitem_duration));
        assertEquals(View.GONE, artVisibility());
    }

    @Test
    public void searchShowAllSortAlbumArt() {
        start();
        menu(R.id.sortDuration);
        List<String> asc = Arrays.asList("Bright Steps", "Morning Light", "Slow River", "Night Drive", "Last Call");
        // The first sortDuration click sorts by length ascending; the second click on the same
        // item flips the same five songs to descending.
        assertEquals(asc, rows(R.id.txt_listitem_filename));
        menu(R.id.sortDuration);
        assertEquals(Arrays.asList("Last Call", "Night Drive", "Slow River", "Morning Light", "Bright Steps"),
                rows(R.id.txt_listitem_filename));

        assertEquals(View.VISIBLE, artVisibility());
        // action_album turns album art off, so the card is hidden afterwards.
        menu(R.id.action_album);
        assertEquals(View.GONE, artVisibility());

        search("IGHT");
        // Matching ignores case: "IGHT" finds Night, Light and Bright, and the rows keep the
        // descending-length order set above.
        assertEquals(Arrays.asList("Night Drive", "Morning Light", "Bright Steps"), rows(R.id.txt_listitem_filename));
        View showAll = a.findViewById(R.id.btnShowAllSongs);
        // The show-all button is shown only while a search narrows the list; clicking it restores
        // all five rows and hides the button again.
        assertEquals(View.VISIBLE, showAll.getVisibility());
        showAll.performClick();
        assertEquals(5, rows(R.id.txt_listitem_filename).size());
        assertEquals(View.GONE, showAll.getVisibility());
    }

    @Test
    public void sortOrderFlipsOnlyForTheSameChoice() {
        start();
        // Picking the item already in force flips its order, while a different item starts at ASC.
        // Since the first sortTitle click gives DESC, title ASC is in force at launch.
        String[][] steps = {{"title", "DESC"}, {"title", "ASC"}, {"year", "ASC"}, {"year", "DESC"}, {"artist", "ASC"}};
        int[] items = {R.id.sortTitle, R.id.sortTitle, R.id.sortYear, R.id.sortYear, R.id.sortArtist};
        for (int i = 0; i < items.length; i++) {
            menu(items[i]);
            assertEquals(steps[i][0], sp.getString(SettingsFragment.SORTING_OPTION, null));
            assertEquals(steps[i][1], sp.getString(SettingsFragment.SORTING_ORDER, null));
        }
    }

    @Test
    public void emptySearchKeepsAllAndNoMatchLeavesNone() {
        start();
        // An empty search matches every song, so the list stays at five.
        search("");
        assertEquals(5, rows(R.id.txt_listitem_filename).size());
        search("zzz");
        assertEquals(0, rows(R.id.txt_listitem_filename).size());
        // The service's song list follows the search results: no match leaves it at 0, and
        // show-all brings it back to 5.
        assertEquals(0, G.serviceMusic.getSongCount());
        a.findViewById(R.id.btnShowAllSongs).performClick();
        assertEquals(5, G.serviceMusic.getSongCount());
    }

    @Test
    public void durationText() {
        // Negative input gives "0". 59999 ms gives 00:59 because seconds are cut off, not rounded.
        // 3725000 ms is 1 h 2 min 5 s, which gives 01:02:05. 360000000 ms is 100 h, so the hours
        // field grows past two digits.
        assertEquals("0", Utilities.getDuration(-1));
        assertEquals("00:00", Utilities.getDuration(0));
        assertEquals("00:59", Utilities.getDuration(59999));
        assertEquals("01:05", Utilities.getDuration(65000));
        assertEquals("01:02:05", Utilities.getDuration(3725000));
        assertEquals("100:00:00", Utilities.getDuration(360000000L));
    }
}
