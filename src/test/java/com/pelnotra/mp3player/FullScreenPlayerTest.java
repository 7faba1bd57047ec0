/*
 * Tests the full-screen player that the Songs tab's full-screen button starts, using
 * PlaybackTest's static helpers for the main screen, clicks and looper draining. It checks the
 * title, artist and album art loaded for the playing song. It also checks swipes and taps on the
 * art, the play buttons, the favorites toggle stored in a playlist, and the equalizer and timer
 * menu items. Editing the artist must change the mp3 file's tag. The title animation must add
 * exactly one animator, which goes away when the screen is destroyed.
 */
package com.pelnotra.mp3player;

import static com.pelnotra.mp3player.PlaybackTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimationHandler;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mpatric.mp3agic.Mp3File;
import com.pelnotra.mp3player.activities.EqualizerActivity;
import com.pelnotra.mp3player.activities.MusicPlayerActivity;
import com.pelnotra.mp3player.activities.MusicPlayerFragment;
import com.pelnotra.mp3player.models.Playlist;
import com.pelnotra.mp3player.models.Song;
import com.pelnotra.mp3player.services.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FullScreenPlayerTest {

    /** A finger along the view from x0 to x1 (a tap when they are equal). */
    static void touch(View v, float x0, float x1) {
        // Down, move and up share one start time; the move and the up come 50 ms and 100 ms later,
        // with y fixed at 50.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 50, 0));
        if (x0 != x1)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, 50, 0));
        // Drains the looper so the gesture's outcome has happened before anything is asserted.
        idle();
    }

    @Test
    public void fullScreenPlayer() throws Exception {
        MusicService s = start();
        // Row 2 of the list is Morning Light.
        play(2);
        click(songs, R.id.btnFullScreen);
        // Built from the intent the main screen started, so it carries what the button sent.
        ActivityController<MusicPlayerActivity> screen = Robolectric.buildActivity(MusicPlayerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        MusicPlayerActivity p = screen.get();
        idle();
        TextView title = p.findViewById(R.id.txtSongTitle);
        assertEquals("Morning Light", title.getText().toString());
        assertEquals("Aria Blue", p.getSupportActionBar().getTitle());
        ImageView art = p.findViewById(R.id.image_album_art);
        // Album art loads asynchronously, so this polls up to 250 times, 20 ms apart (about 5 s),
        // while the view still shows the app icon.
        for (int i = 0; i < 250 && shadowOf(art.getDrawable()).getCreatedFromResId() == R.drawable.app_ic; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotEquals(R.drawable.app_ic, shadowOf(art.getDrawable()).getCreatedFromResId());

        // A right-to-left swipe goes to the next song, from 2 to 3; the opposite swipe goes back.
        touch(art, 300, 20);
        assertEquals(3, s.getSongPos());
        // The title updates after a delay, so one second of looper time runs first.
        idleFor(1000);
        assertEquals("Night Drive", title.getText().toString());
        assertEquals("The Lanterns", p.getSupportActionBar().getTitle());
        touch(art, 20, 300);
        assertEquals(2, s.getSongPos());
        // A tap toggles pause, which shows up as the play button appearing.
        touch(art, 100, 100);
        assertFalse(s.isPlaying());
        assertTrue(shown(p.getWindow().getDecorView(), R.id.btnPlay));
        touch(art, 100, 100);
        assertTrue(s.isPlaying());

        View v = p.getWindow().getDecorView();
        click(v, R.id.btnNext);
        assertEquals(3, s.getSongPos());
        click(v, R.id.btnPrevious);
        assertEquals(2, s.getSongPos());
        click(v, R.id.btnPause);
        assertFalse(s.isPlaying());
        click(v, R.id.btnPlay);
        assertTrue(s.isPlaying());

        // The song at row 2, whose id the favorites item adds and then removes.
        Song song = (Song) list().getItemAtPosition(2);
        // The same menu item toggles: the first click adds the song, the second removes it.
        shadowOf(p).clickMenuItem(R.id.action_favorites);
        long fav = Playlist.getPlaylistIdByName(p, Playlist.FAVORITES);
        assertTrue(Playlist.isExists(p.getContentResolver(), song.getSongId(), fav));
        shadowOf(p).clickMenuItem(R.id.action_favorites);
        assertFalse(Playlist.isExists(p.getContentResolver(), song.getSongId(), fav));

        shadowOf(p).clickMenuItem(R.id.action_equalizer);
        assertEquals(EqualizerActivity.class.getName(),
                shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        shadowOf(p).clickMenuItem(R.id.action_timer);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.hour_24));

        shadowOf(p).clickMenuItem(R.id.action_edit);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editArtist)).setText("Nova");
        edit.findViewById(R.id.btnOK).performClick();
        assertEquals("Nova", p.getSupportActionBar().getTitle());
        assertEquals("Nova", new Mp3File(song.getSongFullPath()).getId3v2Tag().getArtist());

        // one title animator whatever the song changes, and none once the screen is gone
        int animators = AnimationHandler.getAnimationCount();
        for (int i = 0; i < 3; i++) {
            s.nextSong();
            ((MusicPlayerFragment) p.getSupportFragmentManager().getFragments().get(0)).setupViews();
        }
        assertEquals(animators + 1, AnimationHandler.getAnimationCount());
        // Destroying the screen must end that animator.
        screen.pause().stop().destroy();
        assertEquals(animators, AnimationHandler.getAnimationCount());
    }
}
