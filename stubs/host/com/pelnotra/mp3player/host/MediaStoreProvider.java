// Stands in for the device's MediaStore (authority "media") and its media scanner: an in-memory
// SQLite provider filled from the mp3 files under the external storage, registered by the host
// with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package com.pelnotra.mp3player.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

public class MediaStoreProvider extends ContentProvider {

    private static final int AUDIO = 0, MEMBERS = 8, ALBUMART = 9;
    private static final String[] PATHS = {"audio/media", "audio/media/#", "audio/albums",
            "audio/artists", "audio/genres", "audio/genres/#/members", "audio/playlists",
            "audio/playlists/#", "audio/playlists/#/members", "audio/albumart/#"};
    // Per URI kind: the table or view read, the table written, and the column the URI names.
    private static final String[] READ = {"audio", "audio", "album_info", "artist_info", "genres",
            "genre_audio", "playlists", "playlists", "playlist_audio", "albums"};
    private static final String[] WRITE = {"audio", "audio", "albums", "artists", "genres",
            "genre_members", "playlists", "playlists", "playlist_members", "albums"};
    private static final String[] KEY = {"volume", "_id", null, null, null, "genre_id", null,
            "_id", "playlist_id", "_id"};

    private static final String[] SCHEMA = {
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT, _data TEXT,"
                    + " title TEXT, artist TEXT, album TEXT, artist_id INTEGER, album_id INTEGER,"
                    + " year INTEGER, duration INTEGER, date_added INTEGER, date_modified INTEGER,"
                    + " mime_type TEXT, is_music INTEGER, is_ringtone INTEGER,"
                    + " is_notification INTEGER, is_alarm INTEGER)",
            "CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT UNIQUE, album_art TEXT)",
            "CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT UNIQUE)",
            "CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)",
            "CREATE TABLE genre_members (_id INTEGER PRIMARY KEY, audio_id INTEGER, genre_id INTEGER)",
            "CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT,"
                    + " date_added INTEGER, date_modified INTEGER)",
            "CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY, audio_id INTEGER,"
                    + " playlist_id INTEGER, play_order INTEGER)",
            "CREATE VIEW album_info AS SELECT albums._id AS _id, albums.album AS album, album_art,"
                    + " max(artist) AS artist, count(*) AS numsongs, count(*) AS number_of_songs,"
                    + " min(year) AS minyear, max(year) AS maxyear"
                    + " FROM albums JOIN audio ON album_id = albums._id GROUP BY albums._id",
            "CREATE VIEW artist_info AS SELECT artists._id AS _id, artists.artist AS artist,"
                    + " count(DISTINCT album_id) AS number_of_albums, count(*) AS number_of_tracks"
                    + " FROM artists JOIN audio ON artist_id = artists._id GROUP BY artists._id",
            "CREATE VIEW genre_audio AS SELECT audio.*, audio_id, genre_id"
                    + " FROM genre_members JOIN audio ON audio._id = audio_id",
            "CREATE VIEW playlist_audio AS SELECT m._id AS _id, audio_id, playlist_id, play_order,"
                    + " title, _data, duration, album, artist, album_id, artist_id, year,"
                    + " date_added, mime_type, is_music"
                    + " FROM playlist_members m JOIN audio ON audio._id = audio_id",
            "CREATE TRIGGER audio_deleted AFTER DELETE ON audio BEGIN"
                    + " DELETE FROM genre_members WHERE audio_id = old._id;"
                    + " DELETE FROM playlist_members WHERE audio_id = old._id; END",
            "CREATE TRIGGER playlist_deleted AFTER DELETE ON playlists BEGIN"
                    + " DELETE FROM playlist_members WHERE playlist_id = old._id; END"};

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        for (int i = 0; i < PATHS.length; i++)
            matcher.addURI("media", "*/" + PATHS[i], i);
        // The database lives only in memory, so all rows are lost when the provider goes away; the
        // platform MediaStore keeps them on the device.
        db = SQLiteDatabase.create(null);
        for (String sql : SCHEMA)
            db.execSQL(sql);
        // Files are scanned once at creation, and files written later appear only after scan or
        // scanFile is called; the platform's scanner also picks them up by itself.
        scan();
        return true;
    }

    /** Reads every mp3 file under the external storage, as the media scanner does. */
    public void scan() {
        scan(Environment.getExternalStorageDirectory());
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File f : files) {
            if (f.isDirectory())
                scan(f);
            else if (f.getName().toLowerCase().endsWith(".mp3"))
                scanFile(f);
        }
    }

    /** Adds the file's row, or refreshes it when the path is known (date_added is kept). */
    public void scanFile(File f) {
        try {
            Mp3File mp3 = new Mp3File(f);
            ID3v1 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : mp3.getId3v1Tag();
            String title = null, artist = null, album = null, year = null, genre = null;
            if (tag != null) {
                title = tag.getTitle();
                artist = tag.getArtist();
                album = tag.getAlbum();
                year = tag.getYear();
                genre = tag.getGenreDescription();
            }
            artist = or(artist, "<unknown>");
            album = or(album, f.getParentFile().getName());
            long albumId = idOf("albums", "album", album);
            ContentValues v = new ContentValues();
            v.put("volume", "external");
            v.put("_data", f.getAbsolutePath());
            v.put("title", or(title, f.getName().replaceFirst("\\.[^.]*$", "")));
            v.put("artist", artist);
            v.put("album", album);
            v.put("artist_id", idOf("artists", "artist", artist));
            v.put("album_id", albumId);
            v.put("year", or(year, null));
            v.put("duration", mp3.getLengthInMilliseconds());
            v.put("date_modified", f.lastModified() / 1000);
            v.put("mime_type", "audio/mpeg");
            v.put("is_music", 1);
            String[] path = {f.getAbsolutePath(), "external"};
            String known = "_data=? AND volume=?";
            long id;
            if (DatabaseUtils.queryNumEntries(db, "audio", known, path) == 0) {
                v.put("date_added", f.lastModified() / 1000);
                id = db.insert("audio", null, v);
            } else {
                db.update("audio", v, known, path);
                id = DatabaseUtils.longForQuery(db, "SELECT _id FROM audio WHERE " + known, path);
                db.delete("genre_members", "audio_id=?", new String[] {String.valueOf(id)});
            }
            if (!TextUtils.isEmpty(genre)) {
                ContentValues g = new ContentValues();
                g.put("audio_id", id);
                g.put("genre_id", idOf("genres", "name", genre));
                db.insert("genre_members", null, g);
            }
            byte[] art = mp3.hasId3v2Tag() ? mp3.getId3v2Tag().getAlbumImage() : null;
            if (art != null) {
                File file = new File(getContext().getCacheDir(), "albumart-" + albumId);
                Files.write(file.toPath(), art);
                ContentValues a = new ContentValues();
                a.put("album_art", file.getPath());
                db.update("albums", a, "_id=?", new String[] {String.valueOf(albumId)});
            }
        } catch (Exception e) {
            System.err.println("MediaStore: skipped " + f + ": " + e);
        }
    }

    private static String or(String s, String otherwise) {
        return TextUtils.isEmpty(s) ? otherwise : s;
    }

    private long idOf(String table, String column, String value) {
        ContentValues v = new ContentValues();
        v.put(column, value);
        db.insertWithOnConflict(table, null, v, SQLiteDatabase.CONFLICT_IGNORE);
        return DatabaseUtils.longForQuery(db,
                "SELECT _id FROM " + table + " WHERE " + column + "=?", new String[] {value});
    }

    private int match(Uri uri) {
        int code = matcher.match(uri);
        if (code < 0)
            throw new IllegalArgumentException("Unknown URI " + uri);
        return code;
    }

    /** The URI's own condition joined with the caller's selection (kept as the caller wrote it). */
    private static String where(int code, String selection) {
        if (KEY[code] == null)
            return selection;
        return KEY[code] + "=?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
    }

    private static String[] args(int code, Uri uri, String[] selectionArgs) {
        if (KEY[code] == null)
            return selectionArgs;
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] all = new String[n + 1];
        all[0] = key(code, uri);
        if (n > 0)
            System.arraycopy(selectionArgs, 0, all, 1, n);
        return all;
    }

    private static String key(int code, Uri uri) {
        if (code == AUDIO)
            return "internal".equals(uri.getPathSegments().get(0)) ? "internal" : "external";
        return uri.getPathSegments().get(3);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int code = match(uri);
        // A playlist's members come in their play order unless another order is asked for.
        if (code == MEMBERS && TextUtils.isEmpty(sortOrder))
            sortOrder = "play_order";
        return db.query(READ[code], projection, where(code, selection),
                args(code, uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        ContentValues v = new ContentValues(values);
        if (KEY[code] != null)
            v.put(KEY[code], key(code, uri));
        // None of insert, update or delete calls notifyChange, so registered content observers
        // hear nothing of these changes, unlike with the platform MediaStore.
        return ContentUris.withAppendedId(uri, db.insert(WRITE[code], null, v));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        return db.update(WRITE[code], values, where(code, selection), args(code, uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        return db.delete(WRITE[code], where(code, selection), args(code, uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Always returns null, while the platform MediaStore reports a MIME type for its URIs.
        return null;
    }

    /** Album art: content://media/external/audio/albumart/<album id>. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only album-art URIs can be opened; with the platform provider, audio item URIs open
        // their files too.
        if (match(uri) != ALBUMART)
            throw new FileNotFoundException(uri.toString());
        Cursor c = query(uri, new String[] {"album_art"}, null, null, null);
        String art = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        if (art == null)
            throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(new File(art), ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
