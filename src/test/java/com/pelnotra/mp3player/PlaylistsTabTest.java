/*
 * Robolectric test of the playlists tab on the main screen. It writes date_added values for five
 * titles and inserts a "Road Trip" playlist with two members through the content resolver. It then
 * opens the main activity, switches to the second tab, and checks the row labels. Through open it
 * also checks the songs that two rows start playing, which PlaybackTest.opened reads back from the
 * started activity.
 */
package com.pelnotra.mp3player;

import static com.pelnotra.mp3player.PlaybackTest.opened;
import static com.pelnotra.mp3player.PlaybackTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.widget.ListView;

import com.pelnotra.mp3player.activities.Mp3PlayerActivity;
import com.pelnotra.mp3player.activities.PlayMusicActivity;
import com.pelnotra.mp3player.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsTabTest {

    /** Taps the row and lists the songs of the PlayMusicActivity it starts. */
    private static List<String> open(Mp3PlayerActivity a, ListView list, int position) {
        // performItemClick needs a row view, so getView with a null convertView builds a fresh one
        // for the position; the id argument is 0.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        return opened(a);
    }

    @Test
    public void playlistsTab() throws Exception {
        Phone.setUp();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        String[] titles = {"Bright Steps", "Morning Light", "Slow River", "Night Drive", "Last Call"};
        // Recently Added sorts by these values newest first: 500 Morning Light, 400 Night Drive,
        // 300 Slow River, 200 Last Call, 100 Bright Steps, which is the list asserted for row 2.
        int[] added = {100, 500, 300, 400, 200};
        for (int i = 0; i < titles.length; i++) {
            ContentValues v = new ContentValues();
            v.put("date_added", added[i]);
            cr.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v, "title=?", new String[] {titles[i]});
        }
        // A playlist another app made, holding Night Drive and Slow River.
        ContentValues v = new ContentValues();
        v.put("name", "Road Trip");
        // The returned playlist URI ends in the new row's id, which ContentUris.parseId reads back
        // when adding members below.
        Uri trip = cr.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, v);
        for (String title : new String[] {"Night Drive", "Slow River"}) {
            // Looks up each song's _id by title; moveToFirst assumes the title matched a row.
            Cursor c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {"_id"},
                    "title=?", new String[] {title}, null);
            c.moveToFirst();
            v = new ContentValues();
            v.put("audio_id", c.getInt(0));
            c.close();
            cr.insert(MediaStore.Audio.Playlists.Members.getContentUri("external", ContentUris.parseId(trip)), v);
        }

        Mp3PlayerActivity a = Robolectric.buildActivity(Mp3PlayerActivity.class).setup().get();
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Draining the main looper lets the newly selected page build its fragment and fill its
        // list before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The tag "android:switcher:<pager id>:1" is the one FragmentPagerAdapter gives the
        // fragment at page 1.
        ListView list = (ListView) a.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.pager + ":1").getView().findViewById(R.id.list_genres);

        // Three fixed rows come first, then the playlist from the media store.
        assertEquals(Arrays.asList("My Favorite", "Recently Played", "Recently Added", "Road Trip"),
                rows(list, R.id.txt_genres_name));
        assertEquals(Arrays.asList("Morning Light", "Night Drive", "Slow River", "Last Call", "Bright Steps"),
                open(a, list, 2));
        // The member order is not asserted, so the list is sorted by natural order before
        // comparing.
        List<String> trip2 = open(a, list, 3);
        trip2.sort(null);
        assertEquals(Arrays.asList("Night Drive", "Slow River"), trip2);
    }
}
