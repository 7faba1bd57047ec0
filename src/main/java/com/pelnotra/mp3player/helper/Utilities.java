/*
 * Static helpers shared by the player's screens: album art URIs and bitmaps built from an album
 * id, brightness scaling of a hex color, clock text for millisecond durations, and dialogs for the
 * sleep timer, adding a song to a playlist, rating the app and the play screen hint. The playlist
 * dialog relies on Playlist's name listing and its name-to-id lookup. The sleep timer hands its
 * delay to the static music service held by G. The ringtone helper rewrites the song's media store
 * row before making it the default ringtone.
 */
package com.pelnotra.mp3player.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.activities.FeedbackActivity;
import com.pelnotra.mp3player.models.Playlist;
import com.pelnotra.mp3player.models.Song;

import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class Utilities {

    //get album art uri as a string
    public static String getAlbumArt(Long album_id, Context context) {
        // The empty string is returned when building the URI fails, for example when album_id is
        // null and unboxing it throws inside the try.
        String art = "";
        try {
            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

            Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
            art = uri.toString();
        } catch (Exception e) {

        }
        return art;
    }

    //get album art as a bitmap
    public static Bitmap getAlbumartByBitmap(Long album_id, Context context) {
        Bitmap albumBitmap = null;
        try {
            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);

            // Opening throws FileNotFoundException when the album has no art; that lands in the
            // catch and the method returns null.
            ParcelFileDescriptor pfd = context.getContentResolver()
                    .openFileDescriptor(uri, "r");

            if (pfd != null) {
                FileDescriptor fd = pfd.getFileDescriptor();
                // The image is decoded in full from the descriptor; decodeFileDescriptor returns
                // null for data it cannot decode.
                albumBitmap = BitmapFactory.decodeFileDescriptor(fd);
                // The descriptor is closed once decoding is done, because the returned bitmap no
                // longer needs it.
                pfd.close();
                Log.d("bitmap", "good");
            } else
                Log.d("bitmap", "no good");

        } catch (Exception e) {
            Log.d("bitmap", "problems: " + e.getMessage());
        }
        return albumBitmap;
    }

    //scale the brightness of a color
    public static int getBrightness(String hex, double percent){

        // Parsing as a long lets an eight-digit ARGB string such as FF336699 exceed the int range;
        // the cast keeps its low 32 bits, and the masks below then discard the alpha byte.
        int c = (int) Long.parseLong(hex.replace("#", ""), 16);

        int r = (c >> 16) & 0xFF;
        int g = (c >> 8) & 0xFF;
        int b = (c >> 0) & 0xFF;
        int max = 255;
        // Each channel is multiplied and capped at 255. For #336699 with percent 1.5, red 51
        // becomes 76, green 102 becomes 153 and blue 153 becomes 229; with percent 2, blue would
        // be 306 and is clamped to 255.
        r = Math.min(max, (int) (r * percent));
        g = Math.min(max, (int) (g * percent));
        b = Math.min(max, (int) (b * percent));

        // Formatting back to a six-digit hex string makes parseColor return a fully opaque color.
        return Color.parseColor(String.format("#%02x%02x%02x",r,g,b));
    }

    //show a dialog to set a sleep timer, music pauses after the chosen time
    public static void showSleepTimerDialog(final Context mContext){
        final Dialog d = new Dialog(mContext);
        d.setContentView(R.layout.dialog_timer);
        d.setTitle("Sleep Timer");
        d.setCancelable(true);
        // The radio buttons are final locals so the OK listener can check which one is selected at
        // the moment it is clicked.
        final RadioButton rdoMinutes15 = (RadioButton) d.findViewById(R.id.minutes_15);
        final RadioButton rdoMinutes30 = (RadioButton) d.findViewById(R.id.minutes_30);
        final RadioButton rdoMinutes45 = (RadioButton) d.findViewById(R.id.minutes_45);
        final RadioButton rdoHour1 = (RadioButton) d.findViewById(R.id.hour_1);
        final RadioButton rdoHour2 = (RadioButton) d.findViewById(R.id.hour_2);
        final RadioButton rdoHour3 = (RadioButton) d.findViewById(R.id.hour_3);
        final RadioButton rdoHour5 = (RadioButton) d.findViewById(R.id.hour_5);
        final RadioButton rdoHour12 = (RadioButton) d.findViewById(R.id.hour_12);
        final RadioButton rdoHour24 = (RadioButton) d.findViewById(R.id.hour_24);

        Button b = (Button) d.findViewById(R.id.btnOK);
        b.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first checked option in the chain wins. If none is checked, the delay falls
                // back to 15 minutes while strTime stays empty, so the toast shows no duration.
                long time;
                String strTime = "";
                if(rdoMinutes15.isChecked()) {
                    // TimeUnit converts to milliseconds, so 15 minutes is 900000 and 24 hours is
                    // 86400000.
                    time = TimeUnit.MINUTES.toMillis(15);
                    strTime = "15 Minutes";
                }
                else if(rdoMinutes30.isChecked()) {
                    time = TimeUnit.MINUTES.toMillis(30);
                    strTime = "30 Minutes";
                }
                else if(rdoMinutes45.isChecked()) {
                    time = TimeUnit.MINUTES.toMillis(45);
                    strTime = "45 Minutes";
                }
                else if(rdoHour1.isChecked()) {
                    time = TimeUnit.HOURS.toMillis(1);
                    strTime = "1 Hour";
                }
                else if(rdoHour2.isChecked()) {
                    time = TimeUnit.HOURS.toMillis(2);
                    strTime = "2 Hour";
                }
                else if(rdoHour3.isChecked()) {
                    time = TimeUnit.HOURS.toMillis(3);
                    strTime = "3 Hour";
                }
                else if(rdoHour5.isChecked()) {
                    time = TimeUnit.HOURS.toMillis(5);
                    strTime = "5 Hour";
                }
                else if(rdoHour12.isChecked()) {
                    time = TimeUnit.HOURS.toMillis(12);
                    strTime = "12 Hour";
                }
                else if(rdoHour24.isChecked()) {
                    time = TimeUnit.HOURS.toMillis(24);
                    strTime = "24 Hour";
                }
                else
                    time = TimeUnit.MINUTES.toMillis(15);

                Toast toast=Toast.makeText(mContext, "Music will be paused in " + strTime, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
                toast.show();

                // G.serviceMusic must already be set when OK is clicked, since the delay is handed
                // straight to it.
                G.serviceMusic.setTimer(time);
                d.dismiss();
            }
        });
        Button bCancel = (Button) d.findViewById(R.id.btnCancel);
        bCancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();
    }

    //get duration string from millis seconds
    public static String getDuration(long duration) {
        // Negative input returns the bare string 0 instead of a clock value.
        if (duration < 0) {
            return "0";
        }
        // Whole minutes are taken off first, and the leftover milliseconds give the seconds.
        // 3725000 ms is 62 minutes and 5 seconds, which is at least an hour and prints as
        // 01:02:05; 45300 ms prints as 00:45.
        final long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
        duration -= TimeUnit.MINUTES.toMillis(minutes);
        final long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);

        // Six is only the starting capacity; the builder grows for longer outputs.
        StringBuilder sb = new StringBuilder(6);
        if (minutes >= 60) {
            final long hours = minutes / 60;
            final long _minutes = minutes % 60;
            // Only values below ten get a leading zero, so hours are not capped at two digits: 100
            // hours prints as 100:00:00.
            sb.append(hours < 10 ? "0" + hours : Long.valueOf(hours));
            sb.append(":");
            sb.append(_minutes < 10 ? "0" + _minutes : Long.valueOf(_minutes));
        } else {
            sb.append(minutes < 10 ? "0" + minutes : Long.valueOf(minutes));
        }
        sb.append(":");
        sb.append(seconds < 10 ? "0" + seconds : Long.valueOf(seconds));
        return sb.toString();
    }

    //show a dialog to add a song to playlist
    public static void addToPlaylist(final Context mContext,
                                        final ArrayList<Song> mSongList,
                                        final int selectedPosition){
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(mContext);
        builderSingle.setTitle("Select Playlist");


        // Entries are the playlist names straight from the media store, in the order the query
        // returns them.
        final ArrayAdapter<String> arrayAdapter = Playlist.listAllPlaylistsByName(mContext);

        builderSingle.setNegativeButton("cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tapped row's name is turned back into an id; a name with no match
                        // yields 0, the NO_PLAYLIST_FOUND value.
                        String strName = arrayAdapter.getItem(which);
                        Long playlistId = Playlist.getPlaylistIdByName(mContext, strName);
                        ContentResolver contentResolver = mContext.getContentResolver();
                        // The song is read from the list at click time, so selectedPosition must
                        // still be a valid index then.
                        Playlist.addToPlaylist(contentResolver, mSongList.get(selectedPosition).getSongId(), playlistId);
                    }
                });
        builderSingle.show();
    }

    //set a song as the default ringtone
    public static void setRingTone(final Context mContext,
                                   final ArrayList<Song> mSongList,
                                   final int selectedPosition){
        // The song's file path is the key for both the delete and the insert below.
        File sourceFile = new File(mSongList.get(selectedPosition).getSongFullPath()); //point to the music file
        ContentValues content = new ContentValues();
        content.put(MediaStore.MediaColumns.DATA, sourceFile.getAbsolutePath());
        content.put(MediaStore.MediaColumns.TITLE, mSongList.get(selectedPosition).getSongName());
        content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        content.put(MediaStore.Audio.Media.ALBUM, mSongList.get(selectedPosition).getSongAlbumName());
        // These flags mark the row as usable as a ringtone, notification sound and alarm sound, as
        // well as music.
        content.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
        content.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
        content.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
        content.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);
        // getContentUriForPath picks the internal or the external audio table depending on where
        // the file lives.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(sourceFile.getAbsolutePath());
        // Rows already matching this file path are deleted before the insert, so the file ends up
        // with one row carrying these values.
        mContext.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { sourceFile.getAbsolutePath() });
        Uri muri = mContext.getContentResolver().insert(uri, content);
        // The URI returned by the insert becomes the system default ringtone.
        RingtoneManager.setActualDefaultRingtoneUri(mContext.getApplicationContext(), RingtoneManager.TYPE_RINGTONE, muri);
    }

    //alert dialog to rate our application
    public static void rateApp(final Context mContext){
            // Use AlertDialog Builder class
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
            // Set the dialog message
            alertDialogBuilder
                    .setMessage("Do you like this mp3 player app?")
                            // If user click yes
                    .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        // Answering yes opens a second dialog that asks for a store rating.
                        public void onClick(DialogInterface arg0, int arg1) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                            alertDialogBuilder
                                    .setMessage("Would you like to rate this app? \n (5 star is the best rating)")
                                            // If user click yes
                                    .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            try {
                                                String pkgName = mContext.getPackageName();
                                                // The market scheme targets the app's own store
                                                // listing by package name; if no app handles it,
                                                // startActivity throws and the catch shows a toast
                                                // instead.
                                                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                                        .parse("market://details?id="+pkgName)));
                                            } catch (Exception e) {
                                                Toast.makeText(mContext.getApplicationContext(), "An error has occurred, sorry for the inconveniences.",
                                                        Toast.LENGTH_LONG)
                                                        .show();
                                            }
                                        }
                                    })
                                            // If user click no
                                    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int arg1) {
                                        }
                                    });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            // Show the alert dialog box
                            alertDialog.show();
                        }
                    })
                            // If user click no, open the feedback screen
                    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The preference file name comes from a string resource; the flag is
                            // written under the literal key below, spaces included.
                            SharedPreferences sp=mContext.getSharedPreferences(mContext.getString(R.string.preference_file_key),
                                    Context.MODE_PRIVATE);
                            SharedPreferences.Editor e = sp.edit();
                            e.putBoolean("com.mp3player.musicplayertinj.musicplayer      .like_app",false);
                            // commit writes synchronously, so the flag is stored before the
                            // feedback screen starts.
                            e.commit();

                            Intent intent = new Intent(mContext, FeedbackActivity.class);
                            mContext.startActivity(intent);
                        }
                    });
            // Create the alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // Show the alert dialog box
            alertDialog.show();
    }

    //information dialog when opened play screen
    public static void showPlayScreenMessage(final Context mContext){
            // A new dialog is built on every call; the yes button's listener is empty because a
            // button click already dismisses an AlertDialog.
            new AlertDialog.Builder(mContext)
                    .setTitle("Swipe & Touch")
                    .setMessage("Swipe left & right for previous/next. Touch image for play/pause song!")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
    }
}
