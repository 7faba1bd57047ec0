/*
 * Drives the full-screen now-playing page: it reads a song list, a start index and a play-now flag
 * from the host activity's intent, hands them to G.serviceMusic in init(), and then mirrors that
 * object's state on screen. Buttons, album-art swipes and the seek bar forward user actions to
 * G.serviceMusic, while a Handler runnable polls it once a second through setupViews() to move the
 * seek bar, update the time labels, keep play/pause in step and re-run init() when the song index
 * changes. The options menu acts on the song at G.serviceMusic.getSongPos() in mSongList, so both
 * lists must stay aligned. Lifecycle order matters: onResume starts the polling, onPause stops it,
 * and onDestroyView stops the title animator.
 */
package com.pelnotra.mp3player.activities;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.helper.G;
import com.pelnotra.mp3player.helper.OnSwipeTouchListener;
import com.pelnotra.mp3player.helper.Utilities;
import com.pelnotra.mp3player.lazylist.ImageLoader;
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

public class MusicPlayerFragment extends Fragment {

    /**
     * Intent extra keys that onCreateView reads from the host activity's intent: a boolean
     * play-now flag, the start index and the parcelable song list.
     */
    public static final String PLAY_NOW = "com.mp3player.musicplayertinj.musicplayer      .play_now";
    public static final String CURRENT_POSITION = "com.mp3player.musicplayertinj.musicplayer      .current_position";
    public static final String SONGS_LIST = "com.mp3player.musicplayertinj.musicplayer      .current_songs";
    public static final String NEED_RESET = "com.mp3player.musicplayertinj.musicplayer      .need_RESET";




    /**
     * Song list taken from the intent; init() may push it into G.serviceMusic, and menu actions
     * index into it with G.serviceMusic.getSongPos().
     */
    private ArrayList<Song> mSongList;
    private ImageView imageAlbumArt;
    private TextView txtSongTitle, txtStart, txtEnd, txtSongTitle2;
    private ImageView btnNext, btnPrevious, btnPause, btnPlay, btnShuffle, btnRepeat;
    private ImageLoader imageLoader;
    private SeekBar seekBar;
    /**
     * Index of the song this page last showed; setupViews() compares it with
     * G.serviceMusic.getSongPos() to notice a song change and refresh the page.
     */
    private int currentPosition;
    private View toastLayout;
    private TextView toastText;
    private CardView cardView;
    private String bodyColor, topMenuColor;
    private RelativeLayout layout;
    private Menu menu;
    /**
     * Set to true after the edit-track-info action runs; reset to false in onCreate.
     */
    private boolean needsReset;
    private SharedPreferences sp;
    private boolean enableMusicControl;
    /**
     * True only until init() has handed the chosen song to G.serviceMusic, so a later init() call
     * does not restart it.
     */
    private boolean playNow;
    /**
     * Whether the shown song is in the favorites playlist; it picks the menu icon and decides
     * whether the favorites action adds or removes the song.
     */
    private boolean isFavoriteSong;
    private MusicMetadataSet src_set;
    /**
     * Created when the fragment is constructed; sendUpdatesToUI is posted to it again and again to
     * form the once-a-second refresh loop.
     */
    private final Handler handler = new Handler();
    /**
     * Single repeating animator that scrolls the two title views; it is replaced on each song
     * change and cancelled in onDestroyView.
     */
    private ValueAnimator animator;

    private SharedPreferences.Editor editor;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        needsReset = false;
        // Preferences come from the app's shared file named by R.string.preference_file_key, the
        // same file setTheme() reads colors from.
        sp = this.getActivity().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        enableMusicControl = sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .show_music_control", false);
        // One editor is kept for the fragment's life; onCreateView uses it to store the usage
        // counter.
        editor = sp.edit();
        playNow = false;
        isFavoriteSong = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are built and wired here, but playback state is applied only at the end through
        // init(), setTheme() and setupHandler(), once every field they touch has been found.
        View v = inflater.inflate(R.layout.fragment_music_player, container, false);

        // Builds a default ad request and loads it into the banner view of the layout.
        AdView mAdView = (AdView) v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //get list of songs and current selected song index from activity
        mSongList = this.getActivity().getIntent().getParcelableArrayListExtra(SONGS_LIST);
        // With no extra, the index defaults to 0 and the play-now flag defaults to false.
        currentPosition = this.getActivity().getIntent().getIntExtra(CURRENT_POSITION, 0);
        playNow = this.getActivity().getIntent().getBooleanExtra(PLAY_NOW, false);

        imageLoader = new ImageLoader(this.getActivity().getApplicationContext());
        layout = (RelativeLayout) v.findViewById(R.id.main_layout);
        cardView = (CardView)v.findViewById(R.id.cardView);
        txtSongTitle = (TextView) v.findViewById(R.id.txtSongTitle);
        txtSongTitle2 = (TextView) v.findViewById(R.id.txtSongTitle2);
        // Starts the title scroll at once; init() replaces this animator when it sets the real
        // song name.
        setSongTitleAnimation();


        btnNext = (ImageView) v.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next and previous do nothing while G.serviceMusic is null; the page's own state
                // catches up on the next setupViews() poll.
                if (G.serviceMusic != null) {
                    G.serviceMusic.nextSong();
                }

            }
        });

        btnPrevious = (ImageView) v.findViewById(R.id.btnPrevious);
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (G.serviceMusic != null) {
                    G.serviceMusic.previousSong();
                }
            }
        });

        btnPause = (ImageView) v.findViewById(R.id.btnPause);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons are swapped before the call, so the icon shows the new state at
                // once; setupViews() later corrects it if G.serviceMusic reports otherwise.
                btnPause.setVisibility(View.GONE);
                btnPlay.setVisibility(View.VISIBLE);
                G.serviceMusic.pauseSong();
            }
        });

        btnPlay = (ImageView) v.findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnPause.setVisibility(View.VISIBLE);
                btnPlay.setVisibility(View.GONE);
                G.serviceMusic.playSong();
            }
        });

        txtStart = (TextView) v.findViewById(R.id.txtStart);
        txtEnd = (TextView) v.findViewById(R.id.txtEnd);
        seekBar = (SeekBar) v.findViewById(R.id.seekBar);
        // Only drags by the user seek, because setupViews() also calls setProgress every second
        // and those changes arrive with fromUser false.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (G.serviceMusic != null && fromUser) {
                    G.serviceMusic.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //get toast layout
        toastLayout = getActivity().getLayoutInflater().inflate(R.layout.toast,
                (ViewGroup) v.findViewById(R.id.toast_layout_root));
        toastText = (TextView) toastLayout.findViewById(R.id.toastText);

        //show toast if is first time use
        int playScreenUsageCount = sp.getInt("com.mp3player.musicplayertinj.musicplayer      .count_usage_play_screen",0);

        // The hint toast shows only when the stored count is 0, on the first opening of this page;
        // the count then goes up by one on each view creation, so from then on it is at least 1.
        if(playScreenUsageCount == 0){
            toastText.setText("Swipe left & right on image for previous/next " +
                    "song. Touch image for play/pause song!");
            Toast toast = new Toast(getActivity().getApplicationContext());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(toastLayout);
            toast.show();
        }
        //add 1 to usage
        playScreenUsageCount++;
        // commit() writes the count at once, so the hint is not shown again even if the app is
        // killed soon after.
        editor.putInt("com.mp3player.musicplayertinj.musicplayer      .count_usage_play_screen",playScreenUsageCount);
        editor.commit();

        btnShuffle = (ImageView) v.findViewById(R.id.btnShuffle);
        btnShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // turn on/off shuffle
                boolean isShuffle = G.serviceMusic.turnShuffleOnOff();

                // change content of toastText and show toast
                String text;
                // Shows the new shuffle state returned by turnShuffleOnOff() in the custom toast
                // layout, which is reused for each toast.
                if (isShuffle)
                    text = "Shuffle On";
                else
                    text = "Shuffle Off";
                toastText.setText(text);
                Toast toast = new Toast(getActivity().getApplicationContext());
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(toastLayout);
                toast.show();
            }
        });

        btnRepeat = (ImageView) v.findViewById(R.id.btnRepeat);
        btnRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts as false, so with no G.serviceMusic the toast reads "Repeat Off" and
                // nothing is toggled.
                boolean isRepeat = false;
                if (G.serviceMusic != null) {
                    isRepeat = G.serviceMusic.turnRepeatOnOff();
                }
                String text;
                if (isRepeat)
                    text = "Repeat On";
                else
                    text = "Repeat Off";
                toastText.setText(text);
                Toast toast = new Toast(getActivity().getApplicationContext());
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(toastLayout);
                toast.show();
            }
        });

        // With no song list in the intent, every transport control and the time labels are hidden,
        // leaving only the art and title.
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

        imageAlbumArt = (ImageView) v.findViewById(R.id.image_album_art);
        // Swiping right goes back a song and swiping left goes forward, matching the first-use
        // hint; a tap toggles play and pause by the current isPlaying() state.
        imageAlbumArt.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            @Override
            public void onSwipeRight() {
                if (G.serviceMusic != null) {
                    G.serviceMusic.previousSong();
                }
            }

            @Override
            public void onSwipeLeft() {
                if (G.serviceMusic != null) {
                    G.serviceMusic.nextSong();
                }
            }

            @Override
            public void onClick() {
                if (G.serviceMusic.isPlaying()) {
                    btnPause.setVisibility(View.GONE);
                    btnPlay.setVisibility(View.VISIBLE);
                    G.serviceMusic.pauseSong();
                } else {
                    btnPause.setVisibility(View.VISIBLE);
                    btnPlay.setVisibility(View.GONE);
                    G.serviceMusic.playSong();
                }
            }
        });

        //set default state of play/pause button
        if (G.serviceMusic != null) {
            // The pause button is shown while G.serviceMusic is playing or a play-now request is
            // pending, as that song is about to start in init(); otherwise the play button is
            // shown.
            if (!G.serviceMusic.isPlaying() && !playNow) {
                btnPause.setVisibility(View.GONE);
                btnPlay.setVisibility(View.VISIBLE);
            } else {
                btnPause.setVisibility(View.VISIBLE);
                btnPlay.setVisibility(View.GONE);
            }
        }

        // init() must follow the state setup above, since it may clear playNow and start playback.
        init();
        ((MusicPlayerActivity)getActivity()).changeBackgroundFullScreen();
        setTheme();
        setupHandler();

        return v;
    }

    private void setupFavoriteList(){
        if(menu != null){
            // Item 1 of menu_playing_options is taken as the favorites item; ic_favorites marks a
            // favorite song, ic_favorites_remove one that is not.
            if(isFavoriteSong)
                menu.getItem(1).setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_favorites));
            else
                menu.getItem(1).setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_favorites_remove));
        }
    }

    /**
     * Runs one 0 to 1 cycle every 15 seconds, forever, with linear speed.
     */
    private void setSongTitleAnimation() {
        // The one started before is cancelled, so a single animator moves the titles.
        if (animator != null)
            animator.cancel();
        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(15000L);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                // For a title 400 px wide, the first title moves from +200 at progress 0 to -200
                // at progress 1, while the second is always width + 50 = 450 px to its right (650
                // down to 250), so one copy follows the other across the card.
                final float progress = (float) animation.getAnimatedValue();
                final float width = txtSongTitle.getWidth();
                final float translationX = width * progress;
                float middle = width / 2;
                txtSongTitle.setTranslationX(-(translationX - middle));
                txtSongTitle2.setTranslationX(-(translationX - width - middle - 50));
            }
        });
        animator.start();
    }

    private void setupHandler() {
        // Any pending run is removed first, so repeated calls never leave two refresh loops
        // running.
        handler.removeCallbacks(sendUpdatesToUI);
        handler.postDelayed(sendUpdatesToUI, 1000); // 1 second
    }

    /**
     * Refreshes the page from G.serviceMusic, then posts itself again one second later; the loop
     * ends only through removeCallbacks in onPause or a later setupHandler().
     */
    private Runnable sendUpdatesToUI = new Runnable() {
        @Override
        public void run() {
            setupViews();
            handler.postDelayed(this, 1000);
        }
    };


    public MusicPlayerFragment() {

    }

    /**
     * Syncs G.serviceMusic with this page's list and then shows that object's current song; called
     * once from onCreateView and again by setupViews() whenever the song index changes.
     */
    private void init() {
        if (G.serviceMusic != null) {
            //set if list changed, or always when a tapped song is to play now
            if (playNow || mSongList.size() != G.serviceMusic.getSongCount()) {
                // The list is pushed on a play-now request, or when its size differs from
                // G.serviceMusic.getSongCount(); for example, a list of 10 against a count of 12
                // is pushed.
                G.serviceMusic.setSongList(mSongList);
            }

            //start play a selected song that pass from other screen with index
            //then we reset play now to prevent restart song
            if (playNow) {
                // Starts the song at the index passed in the intent, with
                // MusicService.NOTIFICATION_ID as the second argument, then clears playNow.
                G.serviceMusic.setSelectedSong(currentPosition, MusicService.NOTIFICATION_ID);
                playNow = false;
            } else if ((mSongList.size() - 1) < G.serviceMusic.getSongPos()) {
                // If the stored position lies past the end of this list, as with position 5 and a
                // list of 5 songs, nextSong() is called.
                G.serviceMusic.nextSong();
            } else if (currentPosition == -1) {
                // An index of -1 from the caller means no chosen song: playback starts and the
                // local index becomes 0.
                G.serviceMusic.playSong();
                currentPosition = 0;
            }


            //show appropriate data after set
            if (mSongList.size() > G.serviceMusic.getSongPos()) {
                // Runs only while the position is inside the list; it updates art, both title
                // copies and the toolbar artist, fades the art in, restarts the title scroll and
                // checks favorites.
                currentPosition = G.serviceMusic.getSongPos();
                imageLoader.DisplayImage(mSongList.get(G.serviceMusic.getSongPos())
                        .getAlbumImage(), imageAlbumArt);
                txtSongTitle.setText(mSongList.get(G.serviceMusic.getSongPos()).getSongName());
                txtSongTitle2.setText(mSongList.get(G.serviceMusic.getSongPos()).getSongName());
                ((MusicPlayerActivity) getActivity()).changeToolbarTitle(mSongList.get(G.serviceMusic.getSongPos()).getArtist());
                Animation myFadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
                imageAlbumArt.startAnimation(myFadeInAnimation);
                setSongTitleAnimation();
                // Favorite status is computed by looking up the FAVORITES playlist id and checking
                // whether the song's id is in that playlist.
                isFavoriteSong = Playlist.isExists(getActivity().getContentResolver(),
                        mSongList.get(currentPosition).getSongId(),
                        Playlist.getPlaylistIdByName(getActivity(),Playlist.FAVORITES));
                setupFavoriteList();

            }
        }
    }

    //synchronize seekBar and seekTextView position
    public void setupViews() {
        // Called every second by sendUpdatesToUI and from onResume; each call reads position,
        // length and playing state fresh from G.serviceMusic.
        if (G.serviceMusic != null) {
            // A changed index means the song moved on (end of track, notification or swipe), so
            // init() redraws art and title and the index is saved.
            if (currentPosition != G.serviceMusic.getSongPos()) {
                init();
                currentPosition = G.serviceMusic.getSongPos();
            }

            txtStart.setText(Utilities.getDuration(G.serviceMusic.getMediaPosition()));
            txtEnd.setText(Utilities.getDuration(G.serviceMusic.getMediaMax()));
            // The max is set before the progress so the progress lies within the new song's
            // length; both are in the same units as getMediaPosition() and getMediaMax().
            seekBar.setMax(G.serviceMusic.getMediaMax());

            seekBar.setProgress(G.serviceMusic.getMediaPosition());

            // Visibility is changed only when the shown button does not match the state, so the
            // repeating poll does no needless view updates.
            if (!G.serviceMusic.isPlaying() && !playNow) {
                if (btnPlay.getVisibility() == View.GONE) {
                    btnPause.setVisibility(View.GONE);
                    btnPlay.setVisibility(View.VISIBLE);
                }
            } else {
                if (btnPlay.getVisibility() == View.VISIBLE) {
                    btnPause.setVisibility(View.VISIBLE);
                    btnPlay.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onResume() {
        // The artist title is set only when the position is at least 0 and below the list size, so
        // getting it from mSongList stays in bounds.
        super.onResume();

        if (G.serviceMusic != null) {
            if (G.serviceMusic.getSongPos()>=0 && mSongList != null && !(mSongList.size()<=G.serviceMusic.getSongPos()))
                ((MusicPlayerActivity)getActivity()).changeToolbarTitle(mSongList.get(G.serviceMusic.getSongPos()).getArtist());
            setupViews();
            setupHandler();
        } else {
            // With no G.serviceMusic, nothing on this page can work, so Mp3PlayerActivity is
            // opened instead.
            Intent intent = new Intent(getActivity(), Mp3PlayerActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the refresh loop while the page is hidden; onResume restarts it.
        handler.removeCallbacks(sendUpdatesToUI);
    }

    @Override
    public void onDestroyView() {
        // The title animator repeats forever, so it ends with the views it moves.
        animator.cancel();
        // The animator is cancelled before the view is released.
        super.onDestroyView();
    }



    //change the body color of playing screen
    public void setTheme() {
        // Colors are re-read from preferences on each call, so a theme change takes effect the
        // next time the view is built.
        SharedPreferences sp = getActivity().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        bodyColor = sp.getString("com.mp3player.musicplayertinj.musicplayer      .theme_color_body", getResources().getString(R.string.default_body_color));

        topMenuColor = sp.getString("com.mp3player.musicplayertinj.musicplayer      .theme_color_top_menu", getResources().getString(R.string.default_top_menu));
        // Brightness factor for the seek bar tint, 1.5 when not stored; the card uses a fixed
        // factor of 1.2 of the body color.
        Float seekBarEffect = sp.getFloat("com.mp3player.musicplayertinj.musicplayer      .theme_color_seek_bar_color_level", 1.5f);

        //set color for cardView
        cardView.setCardBackgroundColor(Utilities.getBrightness(bodyColor, 1.2));

        //set color for seekbar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The seek bar track and thumb are tinted with SRC_ATOP only on Lollipop and newer;
            // older versions keep the default look.
            seekBar.getProgressDrawable().setColorFilter(
                    Utilities.getBrightness(bodyColor, seekBarEffect), PorterDuff.Mode.SRC_ATOP);
            seekBar.getThumb().setColorFilter(
                    Utilities.getBrightness(bodyColor, seekBarEffect), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is kept so setupFavoriteList() can update the favorites icon later, when init()
        // finds the song's status.
        inflater.inflate(R.menu.menu_playing_options, menu);
        this.menu = menu;
        setupFavoriteList();
    }

    // handle menu item selection
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        super.onOptionsItemSelected(item);
        // Every action works on the song at G.serviceMusic's position in mSongList, which relies
        // on init() having pushed this same list.
        final int selectedPosition = G.serviceMusic.getSongPos();

        switch (item.getItemId()) {

            case R.id.action_add_to_playlist:
                Utilities.addToPlaylist(getActivity(),
                        mSongList, selectedPosition);
                break;

            case R.id.action_set_as_ringtone:
                Utilities.setRingTone(getActivity(),
                        mSongList, selectedPosition);
                break;

            case R.id.action_ringtone_cutter:

                // Playback is paused before the editor opens, so the song being cut is not also
                // playing.
                if (G.serviceMusic.isPlaying()) {
                    btnPause.setVisibility(View.GONE);
                    btnPlay.setVisibility(View.VISIBLE);
                    G.serviceMusic.pauseSong();
                }

                // The song's full path is parsed into a URI and sent with ACTION_EDIT to an
                // explicit component named by package and class name.
                Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(
                        (mSongList.get(selectedPosition)).getSongFullPath()));

                // Because the action was set to ACTION_EDIT just above, this extra is false.
                intent.putExtra("was_get_content_intent",
                        intent.getAction().equals(
                                Intent.ACTION_GET_CONTENT));

                intent.setClassName("com.mp3player.musicplayertinj.musicplayer      ",
                        "com.pelnotra.mp3player.ringdroid.RingdroidEditActivity");

                startActivity(intent);
                break;

            case R.id.action_edit:

                    // Title, artist and album come from the in-memory Song; only the genre is read
                    // from the file's ID3 tags.
                    final File src = new File(mSongList.get(selectedPosition).getSongFullPath());

                    String artist = mSongList.get(selectedPosition).getArtist();
                    String genre = "";
                    String album = mSongList.get(selectedPosition).getSongAlbumName();
                    String songTitle = mSongList.get(selectedPosition).getSongName();
                    try {
                        // If reading the tags throws IOException, no dialog opens and a toast
                        // tells the user instead.
                        final MusicMetadataSet src_set = new MyID3().read(src);
                        try {
                            // A genre read failure is caught here, so the dialog still opens with
                            // an empty genre field.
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

                                String albumName = editAlbum.getText().toString();
                                String artistName = editArtist.getText().toString();
                                String songTitle = editTitle.getText().toString();
                                String genreName = editGenre.getText().toString();

                                boolean saved = false;
                                // The edited values go into a new metadata object that update()
                                // applies to the file together with the tag set read before the
                                // dialog opened.
                                MusicMetadata meta = new MusicMetadata("name");
                                meta.setAlbum(albumName);
                                meta.setArtist(artistName);
                                meta.setSongTitle(songTitle);
                                meta.setGenre(genreName);

                                try {
                                    MyID3 myId3 = new MyID3();
                                    if (myId3 != null) {
                                        try {
                                            // Only after update() returns is the write counted as
                                            // saved; the in-memory Song, both title copies and the
                                            // toolbar are then changed to match the new tags.
                                            myId3.update(src, src_set, meta);
                                            saved = true;
                                            mSongList.get(selectedPosition).setSongName(songTitle);
                                            mSongList.get(selectedPosition).setSongAlbumName(albumName);
                                            mSongList.get(selectedPosition).setArtist(artistName);
                                            txtSongTitle.setText(songTitle);
                                            txtSongTitle2.setText(songTitle);
                                            ((MusicPlayerActivity) getActivity()).changeToolbarTitle(artistName);
                                            // Asks the media scanner to re-scan the changed file
                                            // so the media store shows the new tags; the callback
                                            // only logs the path and resulting URI.
                                            MediaScannerConnection.scanFile(getActivity(),
                                                    new String[]{
                                                            mSongList.get(selectedPosition).getSongFullPath()
                                                    },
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

                                // The dialog is dismissed whether the write succeeded or failed; a failure is told.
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

                    // Set whether or not the dialog opened, and before the user saves anything,
                    // since the dialog runs asynchronously.
                    needsReset = true;
                    break;

            case R.id.action_share_file:
                //share file
                Uri uri = mSongList.get(selectedPosition).getSongUri();
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("audio/*");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                getActivity().startActivity(Intent.createChooser(share, "Share File"));
                break;

            case R.id.action_delete:

                //delete file
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                // Nothing is deleted until the user confirms; NO just closes the dialog.
                alert.setMessage("Are you sure you want to delete "+ mSongList.get(selectedPosition).getSongName());

                alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {

                        ContentResolver contentResolver = getActivity().getContentResolver();
                        // Deletes the row at the song's content URI, then drops the song from
                        // mSongList and pushes the shortened list to G.serviceMusic so the two
                        // lists stay aligned.
                        contentResolver.delete(mSongList.get(selectedPosition).getSongUri(), null, null);

                        mSongList.remove(selectedPosition);
                        G.serviceMusic.setSongList(mSongList);
                        dialog.dismiss();
                    }
                });

                alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.dismiss();
                    }
                });
                alert.show();
                break;

            case R.id.action_equalizer:
                //open equalizer
                Intent equalizerIntent = new Intent(getActivity(),EqualizerActivity.class);
                startActivity(equalizerIntent);
                break;

            case R.id.action_favorites:
                // The favorites playlist is created on first use: when the lookup returns
                // NO_PLAYLIST_FOUND it is created and looked up again to get its new id.
                long playListID = Playlist.getPlaylistIdByName(getActivity(),Playlist.FAVORITES);
                if(playListID == Playlist.NO_PLAYLIST_FOUND){
                    Playlist.createFavoritePlaylist(getActivity());
                    playListID = Playlist.getPlaylistIdByName(getActivity(),Playlist.FAVORITES);
                }

                // isFavoriteSong, set in init() or by an earlier toggle, decides whether this
                // action removes or adds the song.
                if(isFavoriteSong){
                    Playlist.removeFromPlaylist(getActivity().getContentResolver(),
                            mSongList.get(selectedPosition).getSongId(),playListID);
                    toastText.setText("Removed from My Favorite");
                    Toast toast = new Toast(getActivity().getApplicationContext());
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setView(toastLayout);
                    toast.show();
                }
                else{
                    Playlist.addToPlaylist(getActivity().getContentResolver(),
                            mSongList.get(selectedPosition).getSongId(),playListID);
                    toastText.setText("Added to My Favorite");
                    Toast toast = new Toast(getActivity().getApplicationContext());
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setView(toastLayout);
                    toast.show();
                }
                // The flag is flipped without reading the playlist again, and the menu icon is
                // redrawn from it.
                isFavoriteSong = !isFavoriteSong;
                setupFavoriteList();

                break;

            // Opens the sleep timer dialog from Utilities with the host activity.
            case R.id.action_timer:

                //set timer and exit
                Utilities.showSleepTimerDialog(getActivity());
                break;

            default:
                break;
        }
        // The result of the superclass handler is returned for every item, including those handled
        // above.
        return super.onOptionsItemSelected(item);
    }
}
