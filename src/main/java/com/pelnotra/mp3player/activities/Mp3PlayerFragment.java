/*
 * Shows the device's audio library as a scrollable list and drives a background playback service
 * from it. onCreate reads launch extras and saved preferences, and onCreateView builds the list,
 * player controls and optional equalizer. onStart binds and starts MusicService, and its
 * connection callback stores the service in G.serviceMusic and hands it the current song list.
 * Each change to the list's contents (search filtering, deleting, removing from a playlist,
 * reloading) is pushed back with setSongList, so the service's positions stay aligned with the
 * rows on screen. Two broadcast receivers, registered in onResume and removed in onPause, keep the
 * seek bar, times and play/pause buttons in step with playback.
 */
package com.pelnotra.mp3player.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.adapters.SongListAdapter;
import com.pelnotra.mp3player.helper.G;
import com.pelnotra.mp3player.helper.Utilities;
import com.pelnotra.mp3player.models.Playlist;
import com.pelnotra.mp3player.models.Song;
import com.pelnotra.mp3player.services.MusicService;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;

@SuppressLint("NewApi")
public class Mp3PlayerFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * onCreate reads each of these keys from the hosting activity's Intent; the two id keys fall
     * back to -1 when the extra is absent.
     */
    public static final String ALBUM_NAME = "com.mp3player.musicplayertinj.musicplayer      .album_name";
    public static final String GENRE_ID = "com.mp3player.musicplayertinj.musicplayer      .genre_id";
    public static final String GENRES_NAME = "com.mp3player.musicplayertinj.musicplayer      .genre_name";
    public static final String ARTIST = "com.mp3player.musicplayertinj.musicplayer      .artist";
    public static final String PLAYLIST_ID = "com.mp3player.musicplayertinj.musicplayer      .playlist_id";
    public static final String PLAYLIST_NAME = "com.mp3player.musicplayertinj.musicplayer      .playlist_name";
    public static final String FOLDER_PATH = "com.mp3player.musicplayertinj.musicplayer      .folder_path";
    public static final String SELECTED_SONG_PATH = "com.mp3player.musicplayertinj.musicplayer      .selected_song_path";

    /**
     * Rows currently shown. The adapter and the service are handed this same list, and reset and
     * resetWithOptions replace it with a freshly loaded one, then install a new adapter and push
     * it again.
     */
    private ArrayList<Song> mSongList;
    private SongListAdapter mAdapterListFile;
    private ListView mListSongs;
    /**
     * Set true when broadcastReceiverState is registered in onResume and cleared after onPause or
     * onDestroy unregisters it, so a second unregister is skipped once one has succeeded.
     */
    boolean mBroadcastIsRegisteredState;

    private ImageView btnPause;
    private ImageView btnPlay;
    private ImageView btnNext;
    private ImageView btnPrevious;
    private ImageView btnShuffle;
    private ImageView btnRepeat;
    private ImageView btnShowAllSongs;

    private Button btnGetDuration;

    private LinearLayout playerControlLayout;
    private RelativeLayout musicControlLayout;

    /**
     * Stays null until onStart first binds and starts MusicService; once non-null it tells
     * onDestroy that there is a binding to undo and a service it may stop.
     */
    private Intent playIntent;

    private TextView txtStart;
    private TextView txtEnd;
    public SeekBar seekBar;

    private ImageView btnFullScreen;

    private LayoutInflater inflater;
    private View toastView;
    private TextView toastText;

    private String albumName;
    private long genreId;
    private String genreName;
    private String artist;
    private long playlistId;
    private String playlistName;
    private String folderPath;
    private String selectedSongPath;

    private int currentTab;

    private String bodyColor;

    private LinearLayout layout;

    /**
     * Minimum track length in milliseconds, read from preferences with a default of 15000;
     * listAllSongs keeps only songs strictly longer than this.
     */
    private long durationFilter;
    /**
     * When false, the control bar is hidden and tapping a row opens MusicPlayerActivity instead of
     * playing inline.
     */
    private boolean enableMusicControl;

    private String sortingOption;
    private String sortingOrder;

    private boolean showAlbumArt;

    private MusicMetadataSet src_set;

    AdView mAdView;

    /**
     * Both effects stay null unless construction succeeds in onCreateView, and onDestroy releases
     * whichever ones exist.
     */
    private Equalizer equalizer = null;
    private BassBoost bassBoost = null;
    /**
     * numBands stays 0 until an equalizer exists; the 0 and 100 level defaults are replaced by the
     * device's reported band level range.
     */
    private int numBands;
    private int minLevel = 0;
    private int maxLevel = 100;

    /**
     * Stored band slider positions on a 0 to 100 scale, default 50; onCreateView maps each onto
     * the device's level range for bands 0 to 7.
     */
    private int band1Pos;
    private int band2Pos;
    private int band3Pos;
    private int band4Pos;
    private int band5Pos;
    private int band6Pos;
    private int band7Pos;
    private int band8Pos;
    /**
     * Stored bass boost strength; a value of 0 leaves the effect disabled.
     */
    private int bassBoostPos;

    private boolean includeSubfolder;
    private boolean isEqualizer;

    /**
     * Gathers everything needed before the view exists: launch extras from the activity's Intent,
     * then list, theme, equalizer and control settings from the app's private preferences file.
     * Missing ids default to -1, which the long-press menu later reads as not being inside a
     * playlist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        albumName = this.getActivity().getIntent().getStringExtra(ALBUM_NAME);
        genreName = this.getActivity().getIntent().getStringExtra(GENRES_NAME);
        genreId = this.getActivity().getIntent().getLongExtra(GENRE_ID, -1);
        artist = this.getActivity().getIntent().getStringExtra(ARTIST);
        playlistId = this.getActivity().getIntent().getLongExtra(PLAYLIST_ID, -1);
        playlistName = this.getActivity().getIntent().getStringExtra(PLAYLIST_NAME);
        folderPath = this.getActivity().getIntent().getStringExtra(FOLDER_PATH);
        selectedSongPath = this.getActivity().getIntent().getStringExtra(SELECTED_SONG_PATH);


        // The preferences handle kept here is reused by resetWithOptions, which rereads the
        // sorting and album-art options from it.
        sp = this.getActivity()
                .getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        // With the default of 15000 ms, clips of 15 seconds or less stay out of the list unless
        // the user changed the filter.
        durationFilter =
                sp.getLong("com.mp3player.musicplayertinj.musicplayer      .duration_filter", 15000);

        showAlbumArt = sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .album_art", true);

        sortingOption =
                sp.getString("com.mp3player.musicplayertinj.musicplayer      .sorting_option", "title");

        sortingOrder =
                sp.getString("com.mp3player.musicplayertinj.musicplayer      .sorting_order",
                        getResources().getString(R.string.default_sorting_order));

        bodyColor = sp.getString("com.mp3player.musicplayertinj.musicplayer      .theme_color_body",
                getResources().getString(R.string.default_body_color));

        includeSubfolder = sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .include_subfolder", false);

        isEqualizer = sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .is_equalizer", false);

        bassBoostPos = sp.getInt("com.mp3player.musicplayertinj.musicplayer      .bass_boost", 0);

        enableMusicControl = sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .show_music_control", true);

        band1Pos = sp.getInt("com.mp3player.musicplayertinj.musicplayer      .band1", 50);
        band2Pos = sp.getInt("com.mp3player.musicplayertinj.musicplayer      .band2", 50);
        band3Pos = sp.getInt("com.mp3player.musicplayertinj.musicplayer      .band3", 50);
        band4Pos = sp.getInt("com.mp3player.musicplayertinj.musicplayer      .band4", 50);
        band5Pos = sp.getInt("com.mp3player.musicplayertinj.musicplayer      .band5", 50);
        band6Pos = sp.getInt("com.mp3player.musicplayertinj.musicplayer      .band6", 50);
        band7Pos = sp.getInt("com.mp3player.musicplayertinj.musicplayer      .band7", 50);
        band8Pos = sp.getInt("com.mp3player.musicplayertinj.musicplayer      .band8", 50);

        numBands = 0;

        currentTab = 0;
    }

    /**
     * Inflates the layout and wires every control, in an order that matters because listeners and
     * setTheme use views and the adapter found earlier. The song list is loaded synchronously from
     * MediaStore here. If the activity passed both a folder path and a song path and the service
     * is already connected, that song starts at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mp3_player, container, false);

        // A banner ad request is sent as soon as the view is inflated.
        mAdView = (AdView) v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        layout = (LinearLayout) v.findViewById(R.id.main_layout);

        playerControlLayout = (LinearLayout) v.findViewById(R.id.player_control_layout);
        musicControlLayout = (RelativeLayout) v.findViewById(R.id.musicControlLayout);

        // Applies the music-control preference read in onCreate before the remaining controls are
        // set up.
        hideShowMusicControl();

        // Effects are created only when the equalizer preference is on, and once per fragment: a
        // recreated view keeps the ones made before, and onDestroy releases them.
        if (isEqualizer && this.equalizer == null) {
            /* init equalizer */
            try {
                // Audio session 0 attaches the equalizer to the global output mix rather than to
                // one player; where this is unsupported the constructor throws and equalizer stays
                // null.
                this.equalizer = new Equalizer(0, 0);
            } catch (RuntimeException e) {

            }
            if (this.equalizer != null) {
                this.equalizer.setEnabled(isEqualizer);
                this.numBands = this.equalizer.getNumberOfBands();
                // The device reports the lowest and highest band level it accepts, in millibels;
                // these replace the defaults so slider positions can be scaled onto them.
                short[] levelRange = this.equalizer.getBandLevelRange();
                this.minLevel = levelRange[0];
                this.maxLevel = levelRange[1];


                /* init bass boost */
                try {
                    // Throws where the device has no bass boost; bassBoost then stays null.
                    this.bassBoost = new BassBoost(0, 0);
                } catch (RuntimeException e) {

                }
                if (this.bassBoost != null) {
                    // A stored strength of 0 turns the effect off instead of applying zero
                    // strength.
                    this.bassBoost.setEnabled(bassBoostPos > 0);
                    try {
                        // setStrength can throw where strength cannot be changed; the exception is
                        // swallowed so the band levels below are still applied.
                        this.bassBoost.setStrength((short) bassBoostPos);
                    } catch (UnsupportedOperationException e) {

                    }
                }

                /* set current band values */
                for (int i = 0; i < this.numBands; i++) {
                    // Band indexes past 7 have no stored position and keep level 0, which the
                    // formula below maps to minLevel.
                    int level = 0;
                    if (i == 0)
                        level = band1Pos;
                    else if (i == 1)
                        level = band2Pos;
                    else if (i == 2)
                        level = band3Pos;
                    else if (i == 3)
                        level = band4Pos;
                    else if (i == 4)
                        level = band5Pos;
                    else if (i == 5)
                        level = band6Pos;
                    else if (i == 6)
                        level = band7Pos;
                    else if (i == 7)
                        level = band8Pos;

                    // Linear scale from the 0 to 100 slider onto the device range. With a range of
                    // -1500 to 1500, the default 50 gives -1500 + 3000 * 50 / 100 = 0 and 100
                    // gives 1500. Multiplying before dividing keeps integer division from dropping
                    // the fraction early.
                    int newLevel = this.minLevel + (this.maxLevel - this.minLevel) * level / 100;
                    this.equalizer.setBandLevel((short) i, (short) newLevel);
                }
            }
        }

        mListSongs = (ListView) v.findViewById(R.id.list_songs);
        mListSongs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(final AdapterView<?> parent,
                                           final View view, int position, long id) {
                final int selectedPosition = position;
                PopupMenu popup = new PopupMenu(parent.getContext(), view);
                MenuInflater inflater = popup.getMenuInflater();
                // Rows inside a playlist (playlistId other than -1) get the remove action and lose
                // the add action, while other views get the reverse.
                inflater.inflate(R.menu.menu_list_options, popup.getMenu());

                // hide some menu item
                if (playlistId != -1) {
                    popup.getMenu().removeItem(R.id.action_add_to_playlist);
                } else {
                    popup.getMenu().removeItem(R.id.action_remove_from_playlist);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_add_to_playlist:
                                Utilities.addToPlaylist(getActivity(), mSongList, selectedPosition);
                                break;
                            case R.id.action_remove_from_playlist:
                                // Removes the song from the playlist in the provider, then from
                                // the in-memory list and adapter. The shortened list then goes to
                                // the service so its indexes match the rows again.
                                ContentResolver contentResolver = getActivity().getContentResolver();
                                int songId = mSongList.get(selectedPosition).getSongId();
                                Playlist.removeFromPlaylist(contentResolver, songId, playlistId);
                                mSongList.remove(selectedPosition);
                                mAdapterListFile.notifyDataSetChanged();
                                G.serviceMusic.setSongList(mSongList);
                                break;
                            case R.id.action_set_as_ringtone:
                                Utilities.setRingTone(getActivity(), mSongList, selectedPosition);

                                break;
                            case R.id.action_ringtone_cutter:

                                // Playback is paused and the buttons swapped before the editor
                                // opens, so the song does not keep playing underneath it.
                                if (G.serviceMusic.isPlaying()) {
                                    btnPause.setVisibility(View.GONE);
                                    btnPlay.setVisibility(View.VISIBLE);
                                    G.serviceMusic.pauseSong();
                                }

                                // The editor activity is addressed by explicit package and class
                                // name, with the song's file path parsed as the Intent data.
                                Intent intent = new Intent(Intent.ACTION_EDIT,
                                        Uri.parse(mSongList.get(selectedPosition).getSongFullPath()));
                                intent.putExtra("was_get_content_intent",
                                        intent.getAction().equals(Intent.ACTION_GET_CONTENT));
                                intent.setClassName("com.mp3player.musicplayertinj.musicplayer      ",
                                        "com.pelnotra.mp3player.ringdroid.RingdroidEditActivity");
                                startActivity(intent);
                                break;
                            case R.id.action_edit:
                                // Reads the file's ID3 tags once; the resulting set supplies the
                                // genre shown and is the base that update merges the edits into.
                                // If reading throws IOException, the handler below shows a toast
                                // and no dialog opens.
                                final File src = new File(mSongList.get(selectedPosition).getSongFullPath());
                                String artist = mSongList.get(selectedPosition).getArtist();
                                String genre = "";
                                String album = mSongList.get(selectedPosition).getSongAlbumName();
                                String songTitle = mSongList.get(selectedPosition).getSongName();
                                try {
                                    final MusicMetadataSet src_set = new MyID3().read(src);
                                    try {
                                        // Genre is read in its own try so a file without one still
                                        // opens the dialog, with an empty genre field.
                                        genre = src_set.getSimplified().getGenre();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    final Dialog dialog = new Dialog(getActivity());
                                    dialog.setContentView(R.layout.dialog_edit_track_info);
                                    dialog.setTitle("Edit Track Info");
                                    dialog.setCancelable(true);

                                    Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
                                    Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
                                    final EditText editTitle = (EditText) dialog.findViewById(R.id.editTitle);
                                    final EditText editArtist = (EditText) dialog.findViewById(R.id.editArtist);
                                    final EditText editAlbum = (EditText) dialog.findViewById(R.id.editAlbum);
                                    final EditText editGenre = (EditText) dialog.findViewById(R.id.editGenre);
                                    editTitle.setText(songTitle);
                                    editArtist.setText(artist);
                                    editAlbum.setText(album);
                                    editGenre.setText(genre);

                                    btnOK.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Collects the four edited fields into a new metadata
                                            // object, which update then writes into the file.
                                            String albumName = editAlbum.getText().toString();
                                            String artistName = editArtist.getText().toString();
                                            String songTitle = editTitle.getText().toString();
                                            String genreName = editGenre.getText().toString();

                                            boolean saved = false;
                                            MusicMetadata meta = new MusicMetadata("name");
                                            meta.setAlbum(albumName);
                                            meta.setArtist(artistName);
                                            meta.setSongTitle(songTitle);
                                            meta.setGenre(genreName);
                                            try {
                                                MyID3 myId3 = new MyID3();
                                                if (myId3 != null) {
                                                    try {
                                                        // Only after the write succeeds are the in-memory
                                                        // title, album and artist updated, so the row
                                                        // changes without a reload; genre is not stored on
                                                        // Song here.
                                                        myId3.update(src, src_set, meta);
                                                        saved = true;

                                                        mSongList.get(selectedPosition).setSongName(songTitle);
                                                        mSongList.get(selectedPosition).setSongAlbumName(albumName);
                                                        mSongList.get(selectedPosition).setArtist(artistName);


                                                        // Asks the media scanner to reread the file so
                                                        // MediaStore, which listAllSongs queries, reflects
                                                        // the new tags; the callback only logs the result.
                                                        MediaScannerConnection.scanFile(getActivity(),
                                                                new String[]{mSongList.get(selectedPosition).getSongFullPath()},
                                                                null,
                                                                new MediaScannerConnection.OnScanCompletedListener() {
                                                                    public void onScanCompleted(String path, Uri uri) {
                                                                        Log.i("ExternalStorage", "Scanned " + path + ":");
                                                                        Log.i("ExternalStorage", "-> uri=" + uri);
                                                                    }
                                                                });
                                                    } catch (NullPointerException e) {

                                                    }
                                                }
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            } catch (ID3WriteException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }

                                            // saved stays false on any caught failure, including a
                                            // null pointer during the update, and the user then
                                            // sees this toast; the dialog is dismissed either way.
                                            if (!saved)
                                                Toast.makeText(getActivity(), "Track info not saved", Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();
                                        }
                                    });
                                    btnCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });

                                    dialog.show();
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                    Toast.makeText(getActivity(), "Track info could not be read", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case R.id.action_share_file:
                                // Shares the song's MediaStore content URI rather than its file
                                // path, through a chooser so the user picks the receiving app.
                                Uri uri = mSongList.get(selectedPosition).getSongUri();
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("audio/*");
                                share.putExtra(Intent.EXTRA_STREAM, uri);
                                getActivity().startActivity(Intent.createChooser(share, "Share File"));
                                break;
                            case R.id.action_delete:
                                AlertDialog.Builder alert = new AlertDialog.Builder(
                                        getActivity());
                                alert.setMessage("Are you sure you want to delete "
                                        + mSongList.get(selectedPosition)
                                        .getSongName());
                                alert.setPositiveButton("YES",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                // Deletes the song's row through its content URI,
                                                // then drops it from the list and adapter. The list
                                                // is pushed to the service so later next and
                                                // previous indexes stay aligned.
                                                ContentResolver contentResolver = getActivity()
                                                        .getContentResolver();
                                                contentResolver.delete(mSongList.get(selectedPosition).getSongUri(),
                                                        null, null);
                                                mSongList.remove(selectedPosition);
                                                mAdapterListFile.notifyDataSetChanged();
                                                G.serviceMusic.setSongList(mSongList);

                                                dialog.dismiss();
                                            }
                                        });
                                alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                alert.show();
                                break;

                            default:
                                break;
                        }

                        // Returning true marks every menu choice as handled, including ids not
                        // matched above.
                        return true;
                    }
                });

                popup.show();

                // Returning true consumes the long press, so the row's normal click does not also
                // fire.
                return true;
            }

        });

        btnPause = (ImageView) v.findViewById(R.id.btnPause);
        // Pause and play swap visibility so only one shows at a time; the buttons still swap when
        // the service is not connected yet, but the service call is skipped.
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnPause.setVisibility(View.GONE);
                btnPlay.setVisibility(View.VISIBLE);

                if (G.serviceMusic != null)
                    G.serviceMusic.pauseSong();
            }
        });

        // The screen starts with only the play button visible.
        btnPause.setVisibility(View.GONE);

        btnPlay = (ImageView) v.findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnPause.setVisibility(View.VISIBLE);
                btnPlay.setVisibility(View.GONE);

                if (G.serviceMusic != null)
                    G.serviceMusic.playSong();
            }
        });

        // The adapter is built on an empty list and the real list is loaded afterwards, so the
        // adapter shows nothing until setSongsList below hands it the loaded list.
        mSongList = new ArrayList<Song>();


        mAdapterListFile = new SongListAdapter(getActivity(), mSongList, showAlbumArt, bodyColor);
        mListSongs.setAdapter(mAdapterListFile);
        mSongList = listAllSongs();


        btnShowAllSongs = (ImageView) v.findViewById(R.id.btnShowAllSongs);
        btnShowAllSongs.setVisibility(View.GONE);
        btnShowAllSongs.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                reset();
            }
        });

        mAdapterListFile.setSongsList(mSongList);

        // Auto-play needs both a folder path and a song path from the launch Intent, plus a
        // connected service. The bind from onStart completes after this point, so on a first view
        // G.serviceMusic may still be null and nothing starts.
        if (folderPath != null && !folderPath.isEmpty() && selectedSongPath != null &&
                !selectedSongPath.isEmpty()) {
            if (G.serviceMusic != null) {
                // start the selected song
                playSelectedSong(selectedSongPath);
            }
        }


        btnNext = (ImageView) v.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (G.serviceMusic != null) {
                    // A count mismatch means the service holds a different list, for example 40
                    // songs while this view shows 39, so the visible list is pushed before
                    // stepping.
                    if (mSongList.size() != G.serviceMusic.getSongCount()) {
                        G.serviceMusic.setSongList(mSongList);
                    }
                    G.serviceMusic.nextSong();
                }
            }
        });

        btnPrevious = (ImageView) v.findViewById(R.id.btnPrevious);
        btnPrevious.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (G.serviceMusic != null) {
                    // Same resync as the next button, so previousSong steps through the rows shown
                    // here.
                    if (mSongList.size() != G.serviceMusic.getSongCount()) {
                        G.serviceMusic.setSongList(mSongList);
                    }
                    G.serviceMusic.previousSong();
                }
            }
        });

        mListSongs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Without inline controls, a tap opens MusicPlayerActivity with the whole list, the
            // tapped position and a play-now flag; request code 2 makes onActivityResult check the
            // list on return.
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (!enableMusicControl) {
                    Intent intent = new Intent(getActivity(), MusicPlayerActivity.class);
                    intent.putExtra("com.mp3player.musicplayertinj.musicplayer      .current_songs", mSongList);
                    intent.putExtra("com.mp3player.musicplayertinj.musicplayer      .current_position", position);
                    intent.putExtra("com.mp3player.musicplayertinj.musicplayer      .play_now", true);
                    startActivityForResult(intent, 2);
                } else {
                    if (G.serviceMusic != null) {
                        // Hand over this list first, whatever its count, so setSelectedSong
                        // indexes the list the user sees.
                        G.serviceMusic.setSongList(mSongList);
                        G.serviceMusic.setSelectedSong(position,
                                MusicService.NOTIFICATION_ID);
                        btnPlay.setVisibility(View.GONE);
                        btnPause.setVisibility(View.VISIBLE);
                    }
                    // The tapped row is highlighted even when the service has not connected yet.
                    mAdapterListFile.setSelectedPosition(position);
                }
            }
        });

        btnFullScreen = (ImageView) v.findViewById(R.id.btnFullScreen);
        btnFullScreen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openFullScreen();
            }
        });

        txtStart = (TextView) v.findViewById(R.id.txtStart);
        txtEnd = (TextView) v.findViewById(R.id.txtEnd);
        seekBar = (SeekBar) v.findViewById(R.id.seekBar);
        // setTheme must run after seekBar and the adapter are assigned, because it tints the one
        // and recolors the other.
        setTheme();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // Only user drags seek; progress set by updateUI and onResume arrives with
                // fromUser false and must not send the player back to where it already is.
                if (G.serviceMusic != null && fromUser) {
                    G.serviceMusic.seekTo(progress);
                }
            }
        });

        // One custom toast view is inflated once and reused by the shuffle and repeat buttons,
        // which change only its text before each show.
        toastView = getActivity().getLayoutInflater().inflate(R.layout.toast,
                (ViewGroup) v.findViewById(R.id.toast_layout_root));
        toastText = (TextView) toastView.findViewById(R.id.toastText);

        btnShuffle = (ImageView) v.findViewById(R.id.btnShuffle);
        btnShuffle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // turnShuffleOnOff flips the mode and returns the new state; with no service
                // connected nothing changes and the toast reports Shuffle Off.
                boolean isShuffle = false;
                if (G.serviceMusic != null)
                    isShuffle = G.serviceMusic.turnShuffleOnOff();

                String text;
                if (isShuffle) {
                    text = "Shuffle On";
                } else {
                    text = "Shuffle Off";
                }

                toastText.setText(text);

                Toast toast = new Toast(getActivity().getApplicationContext());
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(toastView);

                toast.show();
            }
        });

        btnRepeat = (ImageView) v.findViewById(R.id.btnRepeat);
        btnRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as shuffle: the service returns the new repeat state, and a missing
                // service reports Repeat Off.
                boolean isRepeat = false;
                if (G.serviceMusic != null)
                    isRepeat = G.serviceMusic.turnRepeatOnOff();

                String text;
                if (isRepeat) {
                    text = "Repeat On";
                } else {
                    text = "Repeat Off";
                }

                toastText.setText(text);

                Toast toast = new Toast(getActivity().getApplicationContext());
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(toastView);

                toast.show();
            }
        });

        if (mSongList == null) {
            btnPause.setVisibility(View.GONE);
            btnPlay.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);
            btnPrevious.setVisibility(View.GONE);

            seekBar.setVisibility(View.GONE);

            btnShuffle.setVisibility(View.GONE);
            btnRepeat.setVisibility(View.GONE);
            txtStart.setVisibility(View.GONE);
            txtEnd.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * Finds the first song whose full path matches, ignoring case, gives the service this list,
     * selects that index, highlights the row and shows the pause button. When no path matches,
     * nothing happens. Callers must check G.serviceMusic first, as onCreateView does.
     */
    private void playSelectedSong(String selectedSongPath) {
        for (int i = 0; i < mSongList.size(); i++) {
            if (mSongList.get(i).getSongFullPath().equalsIgnoreCase(selectedSongPath)) {
                G.serviceMusic.setSongList(mSongList);
                G.serviceMusic.setSelectedSong(i, MusicService.NOTIFICATION_ID);
                mAdapterListFile.setSelectedPosition(i);

                btnPlay.setVisibility(View.GONE);
                btnPause.setVisibility(View.VISIBLE);

                break;
            }
        }
    }

    /**
     * Opens the full-screen player on the current list at the adapter's highlighted position;
     * request code 2 triggers the list check in onActivityResult on return.
     */
    private void openFullScreen() {
        Intent intent = new Intent(getActivity(), MusicPlayerActivity.class);
        intent.putExtra("com.mp3player.musicplayertinj.musicplayer      .current_songs", mSongList);
        intent.putExtra("com.mp3player.musicplayertinj.musicplayer      .current_position",
                mAdapterListFile.getSelectedPosition());
        startActivityForResult(intent, 2);
    }

    /**
     * Rereads the theme preferences and repaints: a vertical gradient or flat body color on the
     * main layout, a tinted seek bar, a recolored adapter, and the music-control visibility
     * reapplied. It needs layout, seekBar and mAdapterListFile to be set, so it can only run once
     * onCreateView has built them.
     */
    public void setTheme() {

        SharedPreferences sp = this.getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        bodyColor = sp.getString("com.mp3player.musicplayertinj.musicplayer      .theme_color_body",
                getResources().getString(R.string.default_body_color));

        // get seek bar effect value
        final float seekBarEffect =
                sp.getFloat("com.mp3player.musicplayertinj.musicplayer      .theme_color_seek_bar_color_level", 1.5f);
        final Boolean enableGradientEffect =
                sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .theme_color_enable_gradient_effect", true);

        // set body color

        if (enableGradientEffect) {
            // Four stops from top to bottom: the body color, getBrightness of it at 1.4, at 1.1,
            // then the body color again, so the gradient starts and ends on the plain body color.
            GradientDrawable gradient = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]
                            {(Color.parseColor(bodyColor)),
                                    Utilities.getBrightness(bodyColor, 1.4),
                                    Utilities.getBrightness(bodyColor, 1.1),
                                    (Color.parseColor(bodyColor))});
            // setBackground exists only from Jelly Bean onward, so older versions take the older
            // setBackgroundDrawable call.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                layout.setBackgroundDrawable(gradient);
            } else {
                layout.setBackground(gradient);
            }
        } else {
            layout.setBackgroundColor(Color.parseColor(bodyColor));
        }

        // Tinting is applied only on Lollipop and later, so earlier versions keep the default seek
        // bar colors; both parts get the body color passed through getBrightness with the stored
        // factor, default 1.5.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            seekBar.getProgressDrawable().setColorFilter(
                    Utilities.getBrightness(bodyColor, seekBarEffect),
                    PorterDuff.Mode.SRC_ATOP);

            seekBar.getThumb().setColorFilter(
                    Utilities.getBrightness(bodyColor, seekBarEffect),
                    PorterDuff.Mode.SRC_ATOP);
        }

        // The adapter is given the newly read body color so the rows match the repainted
        // background.
        mAdapterListFile.changeBodyColor(bodyColor);
        mAdapterListFile.notifyDataSetChanged();

        // Rereading this preference lets a changed setting take effect whenever setTheme runs
        // again, not only at creation.
        enableMusicControl = sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .show_music_control", true);
        hideShowMusicControl();
    }

    /**
     * Shows or hides the player bar and the control layout together, following enableMusicControl.
     */
    private void hideShowMusicControl() {
        if (this.enableMusicControl) {
            playerControlLayout.setVisibility(View.VISIBLE);
            musicControlLayout.setVisibility(View.VISIBLE);
        } else {
            playerControlLayout.setVisibility(View.GONE);
            musicControlLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs once the bind from onStart completes. It publishes the service through G.serviceMusic,
     * which the button handlers check before use, and gives it the current list so indexes chosen
     * here match.
     */
    private ServiceConnection musicConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MusicService.PlayerBinder binder = (MusicService.PlayerBinder) service;
            G.serviceMusic = binder.getService();
            G.serviceMusic.setSongList(mSongList);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    public void onClick(View v) {
    }

    /**
     * Fires for each seek-progress broadcast while the fragment is resumed and refreshes times,
     * seek bar and buttons through updateUI.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI(intent);
        }
    };

    /**
     * On each state broadcast, checks the service's current row in the list. It shows play when
     * show_playing is true or missing and pause otherwise, then scrolls the playing row into view.
     * It reads G.serviceMusic directly, so the service must be connected by the time these
     * broadcasts arrive.
     */
    private BroadcastReceiver broadcastReceiverState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean showPlaying = intent.getBooleanExtra(
                    "show_playing", true);

            mListSongs.setItemChecked(G.serviceMusic.getSongPos(), true);

            if (showPlaying) {
                btnPause.setVisibility(View.GONE);
                btnPlay.setVisibility(View.VISIBLE);
            } else {
                btnPause.setVisibility(View.VISIBLE);
                btnPlay.setVisibility(View.GONE);
            }
            positionSelectedItems();
        }
    };

    /**
     * Queries every audio row in external MediaStore storage, sorted by the stored column and
     * direction, and builds a new Song list; the result is an empty list if the query returns null
     * or no rows. Titles are cut at the first dot, rows lacking duration or title are reread from
     * the file, and tracks not longer than durationFilter are dropped.
     */
    public ArrayList<Song> listAllSongs() {
        ArrayList<Song> songList = new ArrayList<>();
        ContentResolver musicResolver = getActivity().getContentResolver();
        Uri allSongsUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String columns[] = new String[]{MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID};

        Cursor cursor;
        // The sort clause is the column and direction joined by a space, for example "title DESC".
        cursor = musicResolver.query(allSongsUri, columns, null, null,
                sortingOption + " " + sortingOrder);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Splitting on a literal dot keeps only the text before the first dot:
                    // "Intro.mp3" becomes "Intro", but "Vol. 2" becomes "Vol". A title made only
                    // of dots splits to an empty array, so the length check below leaves title
                    // empty.
                    String[] res = cursor.getString(cursor.getColumnIndex(columns[0])).split("\\.");
                    String fullPath = cursor.getString(cursor.getColumnIndex(columns[1]));
                    Long durationLong = cursor.getLong(cursor.getColumnIndex(columns[2]));
                    String duration = Utilities.getDuration(durationLong);
                    String title = "";
                    if (res.length > 0) {
                        title = res[0];
                    }

                    // When the formatted duration is "00:00" or the title is empty, the file
                    // itself is opened to read both. Any failure keeps the values already found,
                    // and the retriever is released in every case.
                    if (duration.equals("00:00") || title == null || title.isEmpty()) {
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        try {
                            mmr.setDataSource(fullPath);
                            durationLong = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                            duration = Utilities.getDuration(durationLong);
                            title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                        } catch (Exception ex) {
                        } finally {
                            try { mmr.release(); } catch (Exception e) { }
                        }
                    }

                    // The comparison is strict: with the default 15000 ms filter, a 15000 ms track
                    // is dropped and a 15001 ms one is kept.
                    if (durationLong > durationFilter) {
                        Song song = new Song();
                        song.setSongName(title);
                        song.setSongFullPath(fullPath);
                        // The row id serves both as the song id and as the suffix of the content
                        // URI that sharing and deleting act on.
                        song.setSongId(cursor.getInt(cursor.getColumnIndex(columns[3])));
                        song.setSongAlbumName(cursor.getString(cursor.getColumnIndex(columns[4])));
                        song.setArtist(cursor.getString(cursor.getColumnIndex(columns[5])));
                        song.setSongUri(ContentUris.withAppendedId(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                cursor.getInt(cursor.getColumnIndex(columns[3]))));
                        song.setSongDuration(duration);

                        // A missing or empty album id is stored as 0 instead of being parsed.
                        int albumIdColumn = cursor.getColumnIndex(columns[6]);
                        String albumIdText = cursor.getString(albumIdColumn);
                        Long albumIDLong = 0L;
                        if (albumIdText != null && !albumIdText.isEmpty()) {
                            albumIDLong = Long.parseLong(albumIdText);
                        }
                        song.setAlbumID(albumIDLong);

                        // Album art is looked up only when enabled; a NumberFormatException from
                        // the lookup leaves an empty image string, the same value used when art is
                        // off.
                        if (showAlbumArt) {
                            try {
                                song.setAlbumImage(Utilities.getAlbumArt(albumIDLong, getActivity()));
                            } catch (NumberFormatException ex) {
                                song.setAlbumImage("");
                            }
                        } else {
                            song.setAlbumImage("");
                        }
                        songList.add(song);
                    }
                } while (cursor.moveToNext());
            }

            // The cursor is closed after the last row so the query's resources are released.
            cursor.close();
        }

        return songList;
    }

    /**
     * Selects the clicked position in the service without first handing it this list, then shows
     * pause and highlights the row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        if (G.serviceMusic != null) {
            G.serviceMusic.setSelectedSong(position,
                    MusicService.NOTIFICATION_ID);
            btnPlay.setVisibility(View.GONE);
            btnPause.setVisibility(View.VISIBLE);
        }

        mAdapterListFile.setSelectedPosition(position);
    }

    /**
     * playIntent doubles as a guard, so binding and starting happen once per fragment instance
     * rather than on every onStart. Starting the service as well as binding it keeps it running
     * after onDestroy unbinds, unless onDestroy also stops it.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (playIntent == null) {
            playIntent = new Intent(getActivity(), MusicService.class);
            getActivity().bindService(playIntent, musicConnection,
                    Context.BIND_AUTO_CREATE);
            getActivity().startService(playIntent);
        }
    }

    boolean mBroadcastIsRegistered;

    /**
     * Unregisters any receiver onPause left registered, unbinds from the service and releases the
     * audio effects. The service is stopped, its song halted and G.serviceMusic cleared only when
     * the activity's isBackButtonPressed returns false; when it returns true, playback outlives
     * this screen.
     */
    @Override
    public void onDestroy() {
        if (mBroadcastIsRegistered) {
            try {
                getActivity().unregisterReceiver(broadcastReceiver);
                mBroadcastIsRegistered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mBroadcastIsRegisteredState) {
            try {
                getActivity().unregisterReceiver(broadcastReceiverState);
                mBroadcastIsRegisteredState = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The binding made in onStart and the effects made in onCreateView end with the fragment.
        if (playIntent != null) {
            getActivity().unbindService(musicConnection);
        }
        if (equalizer != null) {
            equalizer.release();
        }
        if (bassBoost != null) {
            bassBoost.release();
        }

        // This cast requires the host activity to be Mp3PlayerActivity.
        boolean isSkipped =
                ((Mp3PlayerActivity) this.getActivity()).isBackButtonPressed();

        if (!isSkipped) {
            if (playIntent != null) {
                getActivity().stopService(playIntent);
            }

            if (G.serviceMusic != null) {
                G.serviceMusic.stopSong();
                G.serviceMusic.stopSelf();
                G.serviceMusic = null;
            }
        }

        super.onDestroy();
    }

    /**
     * Registers both receivers for the seek-progress and state actions. If the service is
     * connected, it then resyncs the list highlight, times, seek bar and play/pause buttons with
     * whatever played while the screen was away.
     */
    @Override
    public void onResume() {
        super.onResume();

        getActivity().registerReceiver(
                broadcastReceiver,
                new IntentFilter("com.mp3player.musicplayertinj.musicplayer      .seekprogress"));
        mBroadcastIsRegistered = true;
        getActivity()
                .registerReceiver(
                        broadcastReceiverState,
                        new IntentFilter("com.mp3player.musicplayertinj.musicplayer      .state"));
        mBroadcastIsRegisteredState = true;
        // set selected position
        if (mAdapterListFile != null) {
            if (G.serviceMusic != null) {
                // A highlighted row means the list was already in use, so the highlight moves to
                // the service's current position and its playback state is copied onto the
                // controls.
                if (mAdapterListFile.getSelectedPosition() >= 0) {
                    mAdapterListFile.setSelectedPosition(G.serviceMusic.getSongPos());
                    mAdapterListFile.notifyDataSetChanged();

                    positionSelectedItems();

                    txtStart.setText(Utilities.getDuration(G.serviceMusic.getMediaPosition()));
                    txtEnd.setText(Utilities.getDuration(G.serviceMusic.getMediaMax()));
                    seekBar.setMax(G.serviceMusic.getMediaMax());
                    seekBar.setProgress(G.serviceMusic.getMediaPosition());
                    if (G.serviceMusic.isPlaying()) {
                        if (btnPlay.getVisibility() == View.VISIBLE) {
                            btnPause.setVisibility(View.VISIBLE);
                            btnPlay.setVisibility(View.GONE);
                        }
                    } else {
                        if (btnPlay.getVisibility() == View.GONE) {
                            btnPause.setVisibility(View.GONE);
                            btnPlay.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (mAdapterListFile.getCount() > G.serviceMusic.getSongPos() &&
                        (G.serviceMusic.getSongPos() != 0 || G.serviceMusic.isPlaying())) {
                    // no song selected in the list yet
                    mAdapterListFile.setSelectedPosition(G.serviceMusic.getSongPos());
                }
            }
        }
    }

    /**
     * If the playing row is the last visible one and another row follows, the list scrolls
     * smoothly by one. If the row is below the visible range, or at or above its first row, the
     * list jumps to it. With rows 10 to 19 visible, position 19 scrolls to 20, 25 jumps to 25, and
     * 15 stays put; the row is highlighted in every case.
     */
    private void positionSelectedItems() {
        int bottomPosition = mListSongs.getLastVisiblePosition();
        int topPosition = mListSongs.getFirstVisiblePosition();
        if (bottomPosition == G.serviceMusic.getSongPos() &&
                (mSongList.size() > bottomPosition) && (bottomPosition + 1) < mSongList.size()) {
            mListSongs.smoothScrollToPosition(bottomPosition + 1);
        }
        if (G.serviceMusic.getSongPos() > bottomPosition || G.serviceMusic.getSongPos() <= topPosition) {
            mListSongs.setSelection(G.serviceMusic.getSongPos());
        }
        mAdapterListFile.setSelectedPosition(G.serviceMusic.getSongPos());
    }

    /**
     * Mirrors the service's playback position and length into the two time labels and the seek
     * bar. is_playing defaults to true when missing, and the buttons are swapped only when they
     * disagree with that flag.
     */
    private void updateUI(Intent serviceIntent) {
        boolean isPlaying = serviceIntent.getBooleanExtra(
                "is_playing", true);
        txtStart.setText(Utilities.getDuration(G.serviceMusic.getMediaPosition()));
        txtEnd.setText(Utilities.getDuration(G.serviceMusic.getMediaMax()));
        seekBar.setMax(G.serviceMusic.getMediaMax());
        seekBar.setProgress(G.serviceMusic.getMediaPosition());
        if (isPlaying) {
            if (btnPlay.getVisibility() == View.VISIBLE) {
                btnPause.setVisibility(View.VISIBLE);
                btnPlay.setVisibility(View.GONE);
            }
        } else {
            if (btnPlay.getVisibility() == View.GONE) {
                btnPause.setVisibility(View.GONE);
                btnPlay.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 0 and 1 need no action; only code 2, from the full-screen player, is handled.
        switch (requestCode) {
            case 0:

                break;
            case 1:

                break;
            case 2:
                // returning from the full screen player
                if (G.serviceMusic != null) {
                    // When the list view's row count differs from the service's list, the list is
                    // rebuilt from MediaStore with the current sorting options.
                    if (mListSongs != null && mListSongs.getCount() != G.serviceMusic.getSongCount()) {
                        resetWithOptions();
                    }
                }
                break;
        }
    }

    /**
     * super is called first, but its result is used only for ids not handled here. All six sort
     * entries call the same sortSongs on the activity, which decides what to apply.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item); // call super first
        boolean handled = true;
        int id = item.getItemId();

        if (id == R.id.action_album) {

            ((Mp3PlayerActivity) this.getActivity()).showHideAlbumArt();

        } else if (id == R.id.action_search) {

            LayoutInflater li = LayoutInflater.from(getActivity());
            View promptView = li.inflate(R.layout.prompts, null);

            TextView txtTitle = (TextView) promptView.findViewById(R.id.textView);
            EditText text = (EditText) promptView.findViewById(R.id.userInput);
            txtTitle.setText("Search Songs");

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setView(promptView);

            // input refers to the same view as text; it is declared final so the OK listener can
            // read it.
            final EditText input = (EditText) promptView.findViewById(R.id.userInput);

            // setup a dialog window
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // keep only songs whose name contains the search text
                            for (int i = mSongList.size() - 1; i >= 0; i--) {
                                // Walking from the end lets remove(i) run without skipping the row
                                // that moves into index i. Matching is a case-insensitive
                                // substring test, rows with a null name are kept, and empty input
                                // removes nothing because every name contains the empty string.
                                if (mSongList.get(i) != null && mSongList.get(i).getSongName() != null && input.getText() != null &&
                                        !mSongList.get(i).getSongName().toLowerCase().contains(String.valueOf(input.getText()).toLowerCase())) {
                                    mSongList.remove(i);
                                }
                            }
                            // The filtered list goes to the service so next and previous stay
                            // within the results, and the show-all button appears so reset can
                            // restore the full list.
                            mAdapterListFile.notifyDataSetChanged();
                            G.serviceMusic.setSongList(mSongList);
                            btnShowAllSongs.setVisibility(View.VISIBLE);
                        }
                    })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

            // create an alert dialog
            AlertDialog alertD = alertDialogBuilder.create();

            alertD.show();
        } else if (id == R.id.sortTitle) {
            ((Mp3PlayerActivity) this.getActivity()).sortSongs();
        } else if (id == R.id.sortArtist) {
            ((Mp3PlayerActivity) this.getActivity()).sortSongs();
        } else if (id == R.id.sortAlbum) {
            ((Mp3PlayerActivity) this.getActivity()).sortSongs();
        } else if (id == R.id.sortYear) {
            ((Mp3PlayerActivity) this.getActivity()).sortSongs();
        } else if (id == R.id.sortDateAdded) {
            ((Mp3PlayerActivity) this.getActivity()).sortSongs();
        } else if (id == R.id.sortDuration) {
            ((Mp3PlayerActivity) this.getActivity()).sortSongs();
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Rereads the sorting and album-art preferences, reloads every song from MediaStore into a new
     * list, installs a new adapter for it and pushes the list to the service. The old list is
     * cleared first, which also empties it for anything still holding it. G.serviceMusic must be
     * connected.
     */
    public void resetWithOptions() {
        sortingOption =
                sp.getString("com.mp3player.musicplayertinj.musicplayer      .sorting_option", "title");

        sortingOrder =
                sp.getString("com.mp3player.musicplayertinj.musicplayer      .sorting_order",
                        getResources().getString(R.string.default_sorting_order));

        showAlbumArt = sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .album_art", true);

        mSongList.clear();
        mSongList = listAllSongs();
        mAdapterListFile = new SongListAdapter(getActivity(), mSongList, showAlbumArt, bodyColor);
        mListSongs.setAdapter(mAdapterListFile);
        mAdapterListFile.notifyDataSetChanged();
        G.serviceMusic.setSongList(mSongList);
    }

    /**
     * Puts every filter value back to empty strings and -1 ids, which also restores the
     * add-to-playlist menu entry. It hides the show-all button, reloads all songs into a fresh
     * adapter and pushes the list to the service; G.serviceMusic must be set.
     */
    public void reset() {
        albumName = "";
        genreId = -1;
        artist = "";
        playlistId = -1;
        folderPath = "";
        selectedSongPath = "";

        btnShowAllSongs.setVisibility(View.GONE);

        mSongList = listAllSongs();

        mAdapterListFile = new SongListAdapter(getActivity(), mSongList, showAlbumArt, bodyColor);
        mListSongs.setAdapter(mAdapterListFile);
        mAdapterListFile.notifyDataSetChanged();
        G.serviceMusic.setSongList(mSongList);
    }

    /**
     * Unregistering here pairs with registration in onResume, so broadcasts stop while the
     * fragment is not in the foreground; the flags are cleared so onDestroy does not repeat it.
     */
    @Override
    public void onPause() {

        if (mBroadcastIsRegistered) {
            try {
                getActivity().unregisterReceiver(broadcastReceiver);
                mBroadcastIsRegistered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mBroadcastIsRegisteredState) {
            try {
                getActivity().unregisterReceiver(broadcastReceiverState);
                mBroadcastIsRegisteredState = false;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        super.onPause();
    }
}
