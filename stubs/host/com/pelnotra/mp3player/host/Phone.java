// Stands in for the phone around the app (host part, used by the start and the tests): the tracks
// on its external storage, its MediaStore, its media player's knowledge of each song, and the
// system's binding of the music service.
package com.pelnotra.mp3player.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.pelnotra.mp3player.services.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class Phone {

    /**
     * Copies the tracks (-Dmusic=DIR, else stubs/music) into the external storage's Music folder,
     * registers the MediaStore stand-in (which scans them), gives the media player each song's
     * length and lets bindService reach a created MusicService.
     */
    public static MediaStoreProvider setUp() throws IOException {
        copy(new File(System.getProperty("music", "stubs/music")),
                new File(Environment.getExternalStorageDirectory(), "Music"));
        MediaStoreProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        giveMediaInfo();
        Application app = RuntimeEnvironment.getApplication();
        MusicService service = Robolectric.setupService(MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(null));
        return store;
    }

    /** Tells ShadowMediaPlayer each song's length, by its content URI and by its path. */
    public static void giveMediaInfo() {
        Application app = RuntimeEnvironment.getApplication();
        Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id", "_data", "duration"}, null, null, null);
        while (c.moveToNext()) {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(c.getInt(2), 0);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(0))), info);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c.getString(1)), info);
        }
        c.close();
    }

    private static void copy(File from, File to) throws IOException {
        to.mkdirs();
        for (File f : from.listFiles()) {
            File dest = new File(to, f.getName());
            if (f.isDirectory())
                copy(f, dest);
            else
                Files.copy(f.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
