/*
 * Runs every action in a song row's long-press popup menu and checks what each one changes in the
 * media store, the music service, the tags on disk and the intents it starts. One started service
 * and the main activity from PlaybackTest are shared by all steps, so their order matters. Row
 * indices refer to the list as it stands at each step, and the delete step shrinks it to four
 * rows. The song added to My Favorite at the start is the one removed at the end, from inside that
 * playlist's screen.
 */
package com.pelnotra.mp3player;

import static com.pelnotra.mp3player.PlaybackTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;
import com.pelnotra.mp3player.activities.PlayMusicActivity;
import com.pelnotra.mp3player.activities.PlaylistsFragment;
import com.pelnotra.mp3player.models.Playlist;
import com.pelnotra.mp3player.models.Song;
import com.pelnotra.mp3player.services.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class SongActionsTest {

    /** Long-presses a visible row and picks a menu item; false when the menu lacks it. */
    static boolean menu(ListView list, int row, int item) {
        // The listener is called directly, with no touch event, and row is passed as both position
        // and id; getChildAt only returns a child for a row that is laid out on screen.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        // Returning false instead of failing lets callers assert that a menu hides an item, such
        // as remove-from-playlist outside a playlist.
        if (p.getMenu().findItem(item) == null)
            return false;
        shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(item));
        // Runs the work the click posted, so the callers' assertions see the updated list, service
        // and dialogs.
        idle();
        return true;
    }

    static Song song(ListView list, int row) {
        // Reads the adapter's item and not the row's view, so it gives the Song even for rows
        // built after a change.
        return (Song) list.getItemAtPosition(row);
    }

    @Test
    public void songActions() throws Exception {
        MusicService s = start();
        ListView list = list();
        ContentResolver r = main.getContentResolver();
        // Playback must be running so the ringtone-cutter step can show that opening the cutter
        // stops it.
        play(0);
        Song bright = song(list, 0);
        assertFalse(menu(list, 0, R.id.action_remove_from_playlist));
        menu(list, 0, R.id.action_add_to_playlist);
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        // The picker lists playlist names; only the row equal to FAVORITES is clicked, and with no
        // such row nothing is added and the check below fails.
        for (int i = 0; i < pick.getListView().getCount(); i++)
            if (Playlist.FAVORITES.equals(pick.getListView().getItemAtPosition(i)))
                shadowOf(pick).clickOnItem(i);
        // fav is kept for the final check that the song left this playlist again.
        long fav = Playlist.getPlaylistIdByName(main, Playlist.FAVORITES);
        assertTrue(Playlist.isExists(r, bright.getSongId(), fav));

        menu(list, 0, R.id.action_ringtone_cutter);
        // Opening the cutter pauses the service, and the play button shows again.
        assertFalse(s.isPlaying());
        assertTrue(shown(songs, R.id.btnPlay));
        Intent cut = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, cut.getAction());
        assertEquals(bright.getSongFullPath(), cut.getDataString());
        assertEquals("com.pelnotra.mp3player.ringdroid.RingdroidEditActivity", cut.getComponent().getClassName());

        menu(list, 1, R.id.action_share_file);
        // The started intent wraps the ACTION_SEND intent in EXTRA_INTENT, as a chooser intent
        // does, so the send intent is read out of that extra.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(song(list, 1).getSongUri(), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // The Song is read before the edit, so its path still points to the file whose tags are
        // checked afterwards.
        Song morning = song(list, 2);
        menu(list, 2, R.id.action_edit);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editTitle)).setText("Dawn");
        ((EditText) edit.findViewById(R.id.editGenre)).setText("Ambient");
        edit.findViewById(R.id.btnOK).performClick();
        // Reading the ID3v2 tag back from disk shows that OK wrote the mp3 file itself, and not
        // only the list row.
        ID3v2 tag = new Mp3File(morning.getSongFullPath()).getId3v2Tag();
        assertEquals("Dawn", tag.getTitle());
        assertEquals("Ambient", tag.getGenreDescription());
        assertEquals("Dawn", song(list, 2).getSongName());

        Song last = song(list, 1);
        menu(list, 1, R.id.action_set_as_ringtone);
        Uri tone = RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE);
        // Columns 0 to 3 are path, ringtone flag, album and duration: the file is marked as a
        // ringtone, and its duration is left null.
        Cursor c = r.query(tone, new String[] {"_data", "is_ringtone", "album", "duration"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(last.getSongFullPath(), c.getString(0));
        assertEquals(1, c.getInt(1));
        assertEquals(last.getSongAlbumName(), c.getString(2));
        assertTrue(c.isNull(3));
        c.close();

        menu(list, 2, R.id.action_delete);
        // Deletion needs the confirmation dialog's positive button, and idle lets the list and the
        // service reload.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(4, list.getCount());
        assertEquals(4, s.getSongCount());
        // A count of 0 for the song's own URI shows that its row is gone from the media store.
        assertEquals(0, count(r, morning.getSongUri()));

        // inside a playlist: Playlists tab, My Favorite
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof PlaylistsFragment) {
                // The Favorites row click starts PlayMusicActivity, and that intent is taken below
                // to build the screen.
                ListView lists = f.getView().findViewById(R.id.list_genres);
                for (int i = 0; i < lists.getCount(); i++)
                    if (((Playlist) lists.getItemAtPosition(i)).getName().equals(Playlist.FAVORITES))
                        lists.performItemClick(null, i, i);
            }
        PlayMusicActivity pl = Robolectric.buildActivity(PlayMusicActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        ListView inside = pl.findViewById(R.id.list_songs);
        // Only the first song was added to My Favorite, so the playlist screen lists one row.
        assertEquals(1, inside.getCount());
        // Inside a playlist the menu swaps add-to-playlist for remove-from-playlist.
        assertFalse(menu(inside, 0, R.id.action_add_to_playlist));
        menu(inside, 0, R.id.action_remove_from_playlist);
        assertFalse(Playlist.isExists(r, bright.getSongId(), fav));
        assertEquals(0, inside.getCount());
    }
}
