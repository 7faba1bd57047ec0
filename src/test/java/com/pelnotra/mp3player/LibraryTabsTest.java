/*
 * Runs the Artists, Albums and Genres tabs, pager pages 2 to 4, through one loop. Parallel arrays
 * hold, at the same index, each tab's list id, row text id, show-all button, expected rows, search
 * query, match and songs. For each tab the test checks the full list, filters it through the
 * search dialog and opens the single match's song screen. Finally it restores the full list with
 * the show-all button.
 */
package com.pelnotra.mp3player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelnotra.mp3player.activities.Mp3PlayerActivity;
import com.pelnotra.mp3player.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryTabsTest {

    /** The rows' texts, sorted (the store keeps no order for artists and genres). */
    private static List<String> rows(ListView list, int id) {
        // A sorted copy of PlaybackTest.rows.
        List<String> r = PlaybackTest.rows(list, id);
        r.sort(null);
        return r;
    }

    @Test
    public void artistsAlbumsGenresTabs() throws Exception {
        Phone.setUp();
        Mp3PlayerActivity a = Robolectric.buildActivity(Mp3PlayerActivity.class).setup().get();
        int[][] ids = {{R.id.list_artists, R.id.txt_album_name, R.id.btnShowAllArtists},
                {R.id.list_albums, R.id.txt_album_name, R.id.btnShowAllAlbums},
                {R.id.list_genres, R.id.txt_genres_name, R.id.btnShowAllGenres}};
        // The expected full rows for each tab, already sorted.
        String[][] all = {{"Aria Blue", "Mira Stone", "Old Harbor", "The Lanterns"},
                {"City Roads", "Dockside", "Quiet Waters", "Skyline"}, {"Blues", "Jazz", "Pop", "Rock"}};
        // The queries differ in case from their matches, and "Jaz" is only part of a name, so the
        // filter matches without regard to case and on part of a name.
        String[] query = {"ARIA", "sky", "Jaz"}, found = {"Aria Blue", "Skyline", "Jazz"};
        String[][] songs = {{"Bright Steps", "Morning Light"}, {"Bright Steps", "Morning Light"}, {"Slow River"}};
        for (int t = 0; t < 3; t++) {
            ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(t + 2).select();
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = (ListView) a.getSupportFragmentManager().findFragmentByTag(
                    "android:switcher:" + R.id.pager + ":" + (t + 2)).getView().findViewById(ids[t][0]);
            assertEquals(Arrays.asList(all[t]), rows(list, ids[t][1]));

            shadowOf(a).clickMenuItem(R.id.action_search);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) d.findViewById(R.id.userInput)).setText(query[t]);
            // The positive button applies the query; the looper is drained so the list refreshes.
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList(found[t]), rows(list, ids[t][1]));

            // Row 0 is the only row left after filtering.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            List<String> opened = PlaybackTest.opened(a);
            opened.sort(null);
            assertEquals(Arrays.asList(songs[t]), opened);

            ((View) list.getParent()).findViewById(ids[t][2]).performClick();
            assertEquals(Arrays.asList(all[t]), rows(list, ids[t][1]));
        }
    }
}
