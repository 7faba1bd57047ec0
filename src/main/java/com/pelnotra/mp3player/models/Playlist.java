/*
 * Model for a named playlist with its media store id, plus static helpers that read and change the
 * device's playlists through a ContentResolver. Playlists are found by scanning the whole
 * playlists table. A name resolves to an id by exact match, with 0 meaning none, and creation
 * inserts only when that lookup finds nothing. Member helpers work on one playlist's members URI:
 * adding places a song after the highest play order, removing deletes every row for an audio id,
 * and the recently played helpers add a song and then trim the list toward RECENTLY_PLAYED_SIZE.
 */
package com.pelnotra.mp3player.models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;

import com.pelnotra.mp3player.R;

import java.util.ArrayList;

public class Playlist {

    public static final String FAVORITES = "My Favorite";
    public static final String RECENTLY_PLAYED = "Recently Played";
    public static final String RECENTLY_ADDED = "Recently Added";
    /**
     * Matches the id that getPlaylistIdByName returns when no name matches, which createCustomList
     * checks before inserting.
     */
    public static final int NO_PLAYLIST_FOUND = 0;
    /**
     * Maximum member count kept for the recently played list; the trim runs only once the count
     * goes past it.
     */
    public static final int RECENTLY_PLAYED_SIZE = 200;
    public static final int RECENTLY_ADDED_SIZE = 200;

    /**
     * Negative id marking the synthetic recently added entry that listAllPlaylists puts in its
     * result without any store row.
     */
    public static final int RECENTLY_ADDED_ID = -2;

    private String name;
    private long playlistId;

    public Playlist() {
    }
	
	public Playlist(String name, long playlistId) {
		this.name = name;
		this.playlistId = playlistId;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public long getPlaylistId() {
		return this.playlistId;
	}
	
	public void setPlaylistId(long playlistId) {
		this.playlistId = playlistId;
	}

    //insert a song into a playlist
    // audioId: song id
    // playlistId: playlist id
    public static void addToPlaylist(ContentResolver resolver, int audioId, long playlistId) {
        // Reads the highest play order before the delete below, so a re-added song goes after
        // every member, itself included.
        String[] cols = new String[] { "max(" + MediaStore.Audio.Playlists.Members.PLAY_ORDER + ")" };
        // Members URI for one playlist on the external volume; the query, the delete and the
        // insert all go through it.
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        Cursor cur = resolver.query(uri, cols, null, null, null);

        // On an empty playlist, max() gives SQL NULL, which getInt reads as 0, so the first member
        // gets play order 1.
        cur.moveToFirst();
        final int base = cur.getInt(0);
        cur.close();
        ContentValues values = new ContentValues();
        // The play order follows the highest one, so members keep the order they were added in.
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, Integer.valueOf(base + 1));
        // The audio id goes into the delete selection as a number, and every existing row for it
        // is removed before the insert, so re-adding a song moves it to the end instead of listing
        // it twice.
        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioId);
        //remove if already in playlist
        resolver.delete(uri, MediaStore.Audio.Playlists.Members.AUDIO_ID + " = " + audioId, null);
        resolver.insert(uri, values);
    }

    //remove a song from a playlist
    // audioId: song id
    // playlistId: playlist id
    public static void removeFromPlaylist(ContentResolver resolver, int audioId, long playlistId) {
        String[] cols = new String[]{"count(*)"};
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        Cursor cur = resolver.query(uri, cols, null, null, null);

        cur.moveToFirst();
        final int base = cur.getInt(0);
        cur.close();

        // Deletes every member row with this audio id; nothing changes if the song is not in the
        // playlist.
        resolver.delete(uri, MediaStore.Audio.Playlists.Members.AUDIO_ID + " = " + audioId, null);
    }

    //list all playlists
    public static ArrayList<Playlist> listAllPlaylists(Context context) {
        ArrayList<Playlist> playlistList = new ArrayList<Playlist>();

        //Get contentResolver
        ContentResolver contentResolver = context.getContentResolver();

        //Prepare query to table contain playlist
        Uri contentUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists._ID};
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = "";

        Cursor cursor = contentResolver.query(contentUri, projection, selection, selectionArgs, sortOrder);

        //add recently added to first of play lists
        Playlist recentlyAddedPlaylist = new Playlist();
        // The synthetic recently added entry starts at index 0 but is pushed back by the inserts
        // at 0 and 1 below.
        recentlyAddedPlaylist.setName(Playlist.RECENTLY_ADDED);
        recentlyAddedPlaylist.setPlaylistId(Playlist.RECENTLY_ADDED_ID);
        playlistList.add(recentlyAddedPlaylist);

        if (cursor != null) {
            //If contains data
            if (cursor.moveToFirst()) {
                do{


                    Playlist pl = new Playlist();
                    //Get result by column name
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME));
                    // Rows with a null or empty name are skipped.
                    if(name == null || name.isEmpty()){}
                    else {
                        pl.setName(name);
                        pl.setPlaylistId(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID))));
                        // Name matching is case-insensitive, and the final order depends on cursor
                        // order. Favorites before recently played gives favorites, recently
                        // played, recently added; recently played first gives favorites, recently
                        // added, recently played.
                        if(name.equalsIgnoreCase(Playlist.FAVORITES))
                            playlistList.add(0, pl);
                        else if(name.equalsIgnoreCase(Playlist.RECENTLY_PLAYED))
                            playlistList.add(1, pl);
                        else
                            playlistList.add(pl);
                    }
                }while (cursor.moveToNext());
            }
            //Don't forget close cursor
            cursor.close();
        }

        return playlistList;
    }

    //list all playlists like array adapter
    public static ArrayAdapter<String> listAllPlaylistsByName(Context context) {
        // The adapter inflates this layout for each row, so it must be a TextView for the default
        // ArrayAdapter binding.
        ArrayAdapter<String> playlistList = new ArrayAdapter<String>(context, R.layout.dialog_add_to_playlist);


        //Get contentResolver
        ContentResolver contentResolver = context.getContentResolver();

        //Prepare query to table contain playlist
        Uri contentUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists._ID};
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = "";

        Cursor cursor = contentResolver.query(contentUri, projection, selection, selectionArgs, sortOrder);

        if (cursor != null) {
            //If contains data
            if (cursor.moveToFirst()) {
                // Every row's name is added as-is, unlike in listAllPlaylists: there is no
                // synthetic recently added entry, no reordering and no filtering of null names.
                do{


                    //Get result by column name
                    playlistList.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME)));
                }while (cursor.moveToNext());
            }
            //Don't forget close cursor
            cursor.close();
        }

        return playlistList;
    }

    //get playlist id by playlist's name
    public static long getPlaylistIdByName(Context context, String name) {
        // Starts at 0, which is NO_PLAYLIST_FOUND, and stays there when nothing matches or the
        // query returns null.
        long id = 0;


        //Get contentResolver
        ContentResolver contentResolver = context.getContentResolver();

        //Prepare query to table contain playlist
        Uri contentUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists._ID};
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = "";

        Cursor cursor = contentResolver.query(contentUri, projection, selection, selectionArgs, sortOrder);

        if (cursor != null) {
            //If contains data
            if (cursor.moveToFirst()) {
                do{
                    // Every row is scanned with a case-sensitive equals, so if several playlists
                    // share the name, the last one in cursor order wins.
                    if(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME)) != null
                            && cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME)).equals(name))
                        id = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID)));
                }while (cursor.moveToNext());
            }
            //Don't forget close cursor
            cursor.close();
        }

        return id;
    }

    //create a playlist
    public static void createCustomList(Context context, String name) {
        // Creation is skipped when a playlist with exactly this name already exists, so repeated
        // calls for the same name add nothing; the check is case-sensitive, unlike the name
        // matching in listAllPlaylists.
        if(getPlaylistIdByName(context, name) == NO_PLAYLIST_FOUND){


            String[] PROJECTION_PLAYLIST = new String[] {
                    MediaStore.Audio.Playlists._ID,
                    MediaStore.Audio.Playlists.NAME,
                    MediaStore.Audio.Playlists.DATA
            };

            ContentResolver mCR = context.getContentResolver();
            ContentValues mInserts = new ContentValues();
            mInserts.put(MediaStore.Audio.Playlists.NAME, String.valueOf(name));
            mInserts.put(MediaStore.Audio.Playlists.DATE_ADDED, System.currentTimeMillis() / 1000);
            mInserts.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis() / 1000);

            try {
                // An IllegalArgumentException from the insert is swallowed, and no playlist is
                // created.
                Uri mUri = mCR.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, mInserts);
                if(null != mUri) {
                    // The new row is queried only to close the cursor again; nothing is read from
                    // it.
                    Cursor c = mCR.query(mUri, PROJECTION_PLAYLIST, null, null, null);
                    if (c != null) c.close();
                }
            }catch (IllegalArgumentException ex){

            }
        }
    }

    //create favorite playlist
    public static void createFavoritePlaylist(Context context) {
        // Repeated calls create nothing once the favorites playlist exists, because
        // createCustomList checks the name first.
        Playlist.createCustomList(context, Playlist.FAVORITES);
    }

    //create recently played playlist
    public static void createRecentlyPlayList(Context context) {
        Playlist.createCustomList(context, Playlist.RECENTLY_PLAYED);
    }

    //remove a song from recently played list if the items in this playlist exceed RECENTLY_PLAYED_SIZE
    public static void removeFromRecentlyPlayedListIfExceedLimit(ContentResolver resolver, long playlistId) {

            // All columns of every member are fetched only to count them and to read the first
            // row's audio id.
            Uri allSongsUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
            Cursor all = resolver.query(allSongsUri, null, null, null, null, null);

            if (all != null) {
                // At most one song is removed per call, so the list stays at the limit only if
                // each add is followed by one trim, as addToRecentlyPlayList does: 201 members
                // become 200.
                if(all.getCount() > Playlist.RECENTLY_PLAYED_SIZE) {
                    all.moveToFirst();
                    // The first row the provider returns is taken as the song to drop; deleting by
                    // audio id removes all of that song's rows.
                    int audioId = all.getInt(all.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID));
                    // remove the first song from playlist
                    resolver.delete(allSongsUri,
                            MediaStore.Audio.Playlists.Members.AUDIO_ID + " = " + audioId, null);
                }
                all.close();
            }

    }

    //add a song to recently played list
    public static void addToRecentlyPlayList(ContentResolver resolver, int audioId, long playlistId) {
        // Adding before trimming moves a replayed song to the end and lets the count check see the
        // new row.
        Playlist.addToPlaylist(resolver, audioId, playlistId);
        //try to remove a song if exceeded limit
        Playlist.removeFromRecentlyPlayedListIfExceedLimit(resolver, playlistId);
    }

    //check if a song exists in a playlist
    public static boolean isExists(ContentResolver resolver, int audioId, long playlistId) {
        boolean isExists = false;
        Uri allSongsUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        String[] projection = {MediaStore.Audio.Playlists.Members.AUDIO_ID};
        // Only rows for this audio id are selected, so any count above zero means the song is a
        // member.
        Cursor all = resolver.query(allSongsUri,projection,MediaStore.Audio.Playlists.Members.AUDIO_ID + " = " + audioId, null, null, null);

        if (all != null) {
            if(all.getCount() > 0)
                isExists= true;
            all.close();
        }
        return isExists;
    }

}
