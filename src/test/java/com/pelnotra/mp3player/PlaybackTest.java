/*
 * Tests playback through MusicService, and its statics also serve the other UI tests as helpers.
 * start() clears G.serviceMusic, turns animations off, builds the main screen and keeps the Songs
 * tab's view in songs, so list(), play() and click() work only after it. The notification is
 * inflated from the NotificationManager shadow with a handler that records the tapped button's
 * PendingIntent. tap() hands that intent straight to the service's onStartCommand. Tests cover
 * play, seek, notification and screen controls, list handoff, unbinding, shuffle, repeat,
 * wrap-around and the playlist helpers.
 */
package com.pelnotra.mp3player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnotra.mp3player.activities.Mp3PlayerActivity;
import com.pelnotra.mp3player.activities.Mp3PlayerFragment;
import com.pelnotra.mp3player.activities.MusicPlayerActivity;
import com.pelnotra.mp3player.activities.MusicPlayerFragment;
import com.pelnotra.mp3player.activities.PlayMusicActivity;
import com.pelnotra.mp3player.activities.PlayMusicFragment;
import com.pelnotra.mp3player.helper.G;
import com.pelnotra.mp3player.host.Phone;
import com.pelnotra.mp3player.models.Playlist;
import com.pelnotra.mp3player.models.Song;
import com.pelnotra.mp3player.services.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * Kept so tests can end the main screen's lifecycle; main is the activity it controls.
     */
    static ActivityController<Mp3PlayerActivity> mainScreen;
    static Mp3PlayerActivity main;
    /**
     * The root view of the Songs tab fragment, set by start().
     */
    static View songs;

    /** Starts the main screen; songs is the Songs tab's view. */
    static MusicService start() throws Exception {
        // Cleared so that a value left over from earlier is not returned if setup does not set
        // one.
        G.serviceMusic = null;
        // idle() draws frames, moving the clock on while anything animates: animations off
        // (the full-screen title's never ends) and a screen showing all five songs (no scrolling)
        ValueAnimator.setDurationScale(0);
        RuntimeEnvironment.setQualifiers("+h1200dp");
        Phone.setUp();
        main = (mainScreen = Robolectric.buildActivity(Mp3PlayerActivity.class).setup()).get();
        idle();
        // Finds the Songs tab by its fragment class, not by its pager tag.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof Mp3PlayerFragment)
                songs = f.getView();
        return G.serviceMusic;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        // Moves the paused looper's clock forward and runs everything due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static ListView list() {
        return songs.findViewById(R.id.list_songs);
    }

    /** The texts that the list's rows show in the view with this id, in list order. */
    static List<String> rows(ListView list, int id) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            r.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        return r;
    }

    /** The songs, in list order, of the PlayMusicActivity that the activity started last. */
    static List<String> opened(Activity a) {
        // Builds the PlayMusicActivity from the next intent the given activity started.
        PlayMusicActivity p = Robolectric.buildActivity(PlayMusicActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        idle();
        return rows((ListView) p.findViewById(R.id.list_songs), R.id.txt_listitem_filename);
    }

    static void play(int row) {
        // Clicks a row by position without a row view; the idle lets playback start.
        list().performItemClick(null, row, row);
        idle();
    }

    static void click(View v, int id) {
        v.findViewById(id).performClick();
        idle();
    }

    static boolean shown(View v, int id) {
        // True only for VISIBLE; both INVISIBLE and GONE count as not shown.
        return v.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static SharedPreferences prefs() {
        // The app's preferences file, which shuffleAndRepeat reads.
        return main.getSharedPreferences(main.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    /** The notification as the status bar draws it; its clicked button's intent is saved. */
    static PendingIntent[] tapped = new PendingIntent[1];

    static View notification() {
        // Inflates the content RemoteViews of the notification posted under NOTIFICATION_ID into a
        // fresh FrameLayout; the handler stores each clicked PendingIntent and reports the click
        // handled when there is one.
        return shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(MusicService.NOTIFICATION_ID).contentView
                .apply(main, new FrameLayout(main), (v, pi, r) -> (tapped[0] = pi) != null);
    }

    /** Taps a notification button: the intent its PendingIntent sends must reach MusicService. */
    static Intent sent(int id) {
        notification().findViewById(id).performClick();
        // The shadow exposes the intent inside the PendingIntent without sending it.
        Intent i = shadowOf(tapped[0]).getSavedIntent();
        // Resolving through the package manager checks that the manifest routes this intent to the
        // service.
        assertEquals(MusicService.class.getName(),
                main.getPackageManager().resolveService(i, 0).serviceInfo.name);
        return i;
    }

    static void tap(int id) {
        // Delivered by hand with start id 1, because the PendingIntent was only captured, not
        // sent.
        G.serviceMusic.onStartCommand(sent(id), 0, 1);
        idle();
    }

    @Test
    public void playback() throws Exception {
        MusicService s = start();
        play(1);
        assertTrue(s.isPlaying());
        assertEquals(1, s.getSongPos());
        // One second of clock lets the seek bar's updates run before it is checked.
        idleFor(1000);
        SeekBar bar = songs.findViewById(R.id.seekBar);
        // The bar's maximum is the duration in ms, and "00:20" shows that same duration as minutes
        // and seconds.
        assertEquals(s.getDuration(), bar.getMax());
        assertEquals("00:20", ((TextView) songs.findViewById(R.id.txtEnd)).getText().toString());
        // Calls the listener as a user drag to 9000 ms.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 9000, true);
        idle();
        assertEquals(9000, s.getMediaPosition());

        assertEquals("Last Call", ((TextView) notification().findViewById(R.id.notify_song_name)).getText());
        tap(R.id.notify_btn_pause);
        assertFalse(s.isPlaying());
        assertTrue(shown(songs, R.id.btnPlay));
        assertTrue(shown(notification(), R.id.notify_btn_play));
        tap(R.id.notify_btn_play);
        assertTrue(s.isPlaying());
        assertTrue(shown(songs, R.id.btnPause));
        tap(R.id.notify_btn_next);
        assertEquals(2, s.getSongPos());
        assertEquals("Morning Light", ((TextView) notification().findViewById(R.id.notify_song_name)).getText());
        tap(R.id.notify_btn_previous);
        assertEquals(1, s.getSongPos());
        // Only checks that the stop intent reaches the service; it is not delivered, so playback
        // goes on.
        sent(R.id.notify_btn_stop);

        click(songs, R.id.btnPause);
        assertFalse(s.isPlaying());
        click(songs, R.id.btnPlay);
        assertTrue(s.isPlaying());
        click(songs, R.id.btnNext);
        assertEquals(2, s.getSongPos());
        click(songs, R.id.btnPrevious);
        assertEquals(1, s.getSongPos());
        // Playing a song adds it to the Recently Played playlist.
        assertTrue(Playlist.isExists(main.getContentResolver(), ((Song) list().getItemAtPosition(1)).getSongId(),
                Playlist.getPlaylistIdByName(main, Playlist.RECENTLY_PLAYED)));
    }

    /** After a list of the same count in another order has played, a tapped row plays its own song. */
    @Test
    public void tapAfterAnotherList() throws Exception {
        MusicService s = start();
        // The same five songs, once in shown order and once reversed.
        ArrayList<Song> shown = new ArrayList<>(), reversed = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            shown.add((Song) list().getItemAtPosition(i));
            reversed.add(0, shown.get(i));
        }
        // Gives the service a list of the same size in another order and selects its index 0.
        s.setSongList(reversed);
        s.setSelectedSong(0, MusicService.NOTIFICATION_ID);
        play(1);
        // Row 1 of the shown list is Last Call, so the tap must replace the service's list, not
        // just its position.
        assertEquals("Last Call", ((TextView) notification().findViewById(R.id.notify_song_name)).getText());

        // the full-screen player asked to play at once (control bar off) hands over its list too
        s.setSongList(reversed);
        // Position 3 in the passed list is Night Drive.
        Robolectric.buildActivity(MusicPlayerActivity.class, new Intent(main, MusicPlayerActivity.class)
                .putExtra(MusicPlayerFragment.SONGS_LIST, shown)
                .putExtra(MusicPlayerFragment.CURRENT_POSITION, 3)
                .putExtra(MusicPlayerFragment.PLAY_NOW, true)).setup();
        idle();
        assertEquals("Night Drive", ((TextView) notification().findViewById(R.id.notify_song_name)).getText());
    }

    /** Leaving the screens lets go of the service; unbound, it plays on from its notification. */
    @Test
    public void unbindAndPlayOn() throws Exception {
        MusicService s = start();
        play(1);
        ActivityController<PlayMusicActivity> artist = Robolectric.buildActivity(PlayMusicActivity.class,
                new Intent(main, PlayMusicActivity.class).putExtra(PlayMusicFragment.ARTIST, "Aria Blue")).setup();
        idle();
        artist.pause().stop().destroy();
        // back from a main screen that is not the task's root keeps the service
        shadowOf(main).setIsTaskRoot(false);
        main.onBackPressed();
        mainScreen.pause().stop().destroy();
        // No bound service connection remains once both screens are gone.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        // Called directly so the service runs its unbind path.
        s.onUnbind(null);
        assertTrue(s.isPlaying());
        tap(R.id.notify_btn_next);
        assertEquals("Bright Steps", ((TextView) notification().findViewById(R.id.notify_song_name)).getText());
        assertTrue(s.isPlaying());
    }

    @Test
    public void shuffleAndRepeat() throws Exception {
        // Preference keys as they stand, which the shuffle and repeat buttons are expected to
        // write.
        String shuffle = "com.mp3player.musicplayertinj.musicplayer      .is_shuffle";
        String repeat = "com.mp3player.musicplayertinj.musicplayer      .is_repeat";
        MusicService s = start();
        play(1);
        click(songs, R.id.btnShuffle);
        assertTrue(prefs().getBoolean(shuffle, false));
        boolean jumped = false; // 10 steps all in list order: 1 chance in 4^10
        for (int i = 0; i < 10; i++) {
            int pos = s.getSongPos();
            click(songs, R.id.btnNext);
            // Without shuffle, next goes to the following position and wraps after the fifth song,
            // for example from 4 to 0.
            jumped |= s.getSongPos() != (pos + 1) % 5;
        }
        assertTrue(jumped);
        click(songs, R.id.btnShuffle);
        assertFalse(prefs().getBoolean(shuffle, true));

        play(1);
        click(songs, R.id.btnRepeat);
        assertTrue(prefs().getBoolean(repeat, false));
        // Runs the clock for the whole song so that it reaches its end.
        idleFor(s.getDuration());
        assertEquals(1, s.getSongPos());
        // Repeat restarts the same song: it is still at position 1 and less than a second in.
        assertTrue(s.isPlaying() && s.getMediaPosition() < 1000);
        click(songs, R.id.btnRepeat);
        assertFalse(prefs().getBoolean(repeat, true));
        idleFor(s.getDuration());
        // Without repeat, the end of the song moves on to the next one.
        assertEquals(2, s.getSongPos());
    }

    /** Next/previous wrap around, also on a list cut below the position; shuffle never repeats. */
    @Test
    public void nextPreviousAndShuffleRules() throws Exception {
        MusicService s = start();
        // Row 4 is the last, so next wraps to 0 and previous wraps back to 4.
        play(4);
        click(songs, R.id.btnNext);
        assertEquals(0, s.getSongPos());
        click(songs, R.id.btnPrevious);
        assertEquals(4, s.getSongPos());
        ArrayList<Song> all = new ArrayList<>(), three = new ArrayList<>();
        for (int i = 0; i < 5; i++)
            all.add((Song) list().getItemAtPosition(i));
        three.addAll(all.subList(0, 3));
        s.setSongList(three);
        // Position 4 lies past the three-song list, so next goes to 0.
        s.nextSong();
        assertEquals(0, s.getSongPos());
        s.setSongList(all);
        s.setSelectedSong(4, MusicService.NOTIFICATION_ID);
        s.setSongList(three);
        // With position 4 selected on the full list and the list cut to three songs, previous
        // lands on the last index, 2.
        s.previousSong();
        assertEquals(2, s.getSongPos());

        // With shuffle on, each of 40 alternating next and previous calls must change the
        // position.
        s.turnShuffleOnOff();
        for (int i = 0; i < 40; i++) {
            int pos = s.getSongPos();
            if (i % 2 == 0) s.nextSong(); else s.previousSong();
            assertNotEquals(pos, s.getSongPos());
        }
        s.setSongList(new ArrayList<>(three.subList(0, 1)));
        s.setSelectedSong(0, MusicService.NOTIFICATION_ID);
        // With one song, shuffle has nothing else to pick, so next stays at 0 and keeps playing.
        s.nextSong();
        idle();
        assertEquals(0, s.getSongPos());
        assertTrue(s.isPlaying());

        // a list where no song loads: the skipping ends
        ArrayList<Song> missing = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            missing.add(new Song());
            // Uris whose ids are not in the media store, so none of these songs loads.
            missing.get(i).setSongUri(Uri.parse("content://media/external/audio/media/" + (900 + i)));
        }
        s.setSongList(missing);
        s.setSelectedSong(0, MusicService.NOTIFICATION_ID);
        // Selection runs through all three songs and returns without playing any of them.
        assertFalse(s.isPlaying());
    }

    @Test
    public void playlistHelpers() throws Exception {
        Phone.setUp();
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver r = app.getContentResolver();
        // Creates the favorites playlist, then looks up its id by name.
        Playlist.createFavoritePlaylist(app);
        long fav = Playlist.getPlaylistIdByName(app, Playlist.FAVORITES);
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", fav);
        Playlist.addToPlaylist(r, 1, fav);
        // Adding song 1 a second time leaves it as one member, so the count is 2.
        Playlist.addToPlaylist(r, 1, fav);
        Playlist.addToPlaylist(r, 2, fav);
        assertEquals(2, count(r, members));
        assertTrue(Playlist.isExists(r, 1, fav));
        Playlist.removeFromPlaylist(r, 1, fav);
        assertFalse(Playlist.isExists(r, 1, fav));
        assertTrue(Playlist.isExists(r, 2, fav));
        // members keep the order they were added in
        Playlist.addToPlaylist(r, 5, fav);
        Playlist.addToPlaylist(r, 3, fav);
        List<Integer> order = new ArrayList<>();
        // Queries the members without a sort order, so the order they come back in is what gets
        // checked.
        android.database.Cursor c = r.query(members, new String[] {"audio_id"}, null, null, null);
        while (c.moveToNext())
            order.add(c.getInt(0));
        c.close();
        assertEquals(Arrays.asList(2, 5, 3), order);

        // Recently Played keeps the newest 200 (201 songs in the store)
        Playlist.createRecentlyPlayList(app);
        long recent = Playlist.getPlaylistIdByName(app, Playlist.RECENTLY_PLAYED);
        for (int i = 0; i < 201; i++) {
            ContentValues v = new ContentValues();
            v.put("_data", "/sdcard/Music/t" + i + ".mp3");
            v.put("title", "t" + i);
            Uri song = r.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
            // Each inserted song's id is the last path segment of the uri that insert returns.
            Playlist.addToRecentlyPlayList(r, Integer.parseInt(song.getLastPathSegment()), recent);
        }
        Uri played = MediaStore.Audio.Playlists.Members.getContentUri("external", recent);
        assertEquals(200, count(r, played));
        // The asserts treat the new songs as ids 6 to 206: the first one added is dropped and the
        // rest are kept.
        assertFalse(Playlist.isExists(r, 6, recent));
        assertTrue(Playlist.isExists(r, 7, recent));
        assertTrue(Playlist.isExists(r, 206, recent));
    }

    static int count(ContentResolver r, Uri uri) {
        // Counts every row the query returns, then closes the cursor.
        android.database.Cursor c = r.query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }
}
