/*
 * Shows one list of songs from the device media store and drives playback through the music
 * service reached via G.serviceMusic. The list holds one album, genre, artist, playlist, the
 * recently added songs or one folder, depending on the intent extras. onCreate reads those extras
 * and the saved preferences. onCreateView then builds the list, applies the saved equalizer and
 * bass boost levels, and wires the transport buttons, the seek bar and a long-press menu of file
 * actions. onStart binds and starts the service, which receives whatever mSongList holds when the
 * connection arrives. Two broadcast receivers, live from onResume to onPause, keep the seek bar,
 * time labels and play/pause buttons in step with the service.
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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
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

/**
 * Implements both click listener interfaces itself, but onCreateView registers separate anonymous
 * listeners on its buttons and its list.
 */
@SuppressLint("NewApi")
public class PlayMusicFragment extends Fragment  implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	/**
	 * Intent extra keys read in onCreate. Which of them carries a value picks the song source, in
	 * the order onCreateView checks them.
	 */
	public static final String ALBUM_NAME = "com.mp3player.musicplayertinj.musicplayer      .album_name";
	public static final String ARTIST = "com.mp3player.musicplayertinj.musicplayer      .artist";
	public static final String FOLDER_PATH = "com.mp3player.musicplayertinj.musicplayer      .folder_path";
	public static final String GENRES_NAME = "com.mp3player.musicplayertinj.musicplayer      .genre_name";
	public static final String GENRE_ID = "com.mp3player.musicplayertinj.musicplayer      .genre_id";
	public static final String PLAYLIST_ID = "com.mp3player.musicplayertinj.musicplayer      .playlist_id";
	public static final String PLAYLIST_NAME = "com.mp3player.musicplayertinj.musicplayer      .playlist_name";
	public static final String SELECTED_SONG_PATH = "com.mp3player.musicplayertinj.musicplayer      .selected_song_path";
	
	/**
	 * The list on screen and the list handed to the service. Removals update the adapter and the
	 * service together, so a row position means the same song in both places.
	 */
	private ArrayList<Song> mSongList;
	private ListView mListSongs;
	private SongListAdapter mAdapterListFile ;
	/**
	 * Stays 0 until onCreateView picks a source: 1 playlist, 2 artist, 3 album, 4 genre, 5 folder.
	 */
	private int currentTab;
	
	private Intent playIntent;
	
	private TextView txtStart,txtEnd;
	public SeekBar seekBar;
	
	private ImageView btnPause, btnPlay,btnNext, btnPrevious, btnFullScreen,btnShuffle, btnRepeat;
	
	private String genreName, playlistName, artist, albumName, folderPath;
	/**
	 * A value of -1 means the extra was absent, because onCreate reads both with -1 as the
	 * default.
	 */
	private long playlistId, genreId;
	
	

	private SharedPreferences sp;
	/**
	 * Minimum length in milliseconds, compared against MediaStore durations. Songs whose duration
	 * is not above it are left out of every list.
	 */
	private long durationFilter;
	
	private boolean showAlbumArt;
	
	private String sortingOption;
	private String bodyColor;
	private boolean isEqualizer;
	
	private MusicMetadataSet src_set;
	
	private Equalizer equalizer = null;
	private BassBoost bassBoost = null;
	
	/**
	 * These start at 0 and 100 and are replaced by the equalizer's own band level range once an
	 * equalizer exists.
	 */
	private int minLevel=0, maxLevel=100;
	/**
	 * The saved band positions are percentages, 0 to 100, of the equalizer's level range. numBands
	 * comes from the device equalizer, and only the first eight bands have a saved position.
	 */
	private int bassBoostPos, band1Pos, band2Pos, band3Pos, band4Pos, band5Pos, band6Pos, band7Pos, band8Pos, numBands; 
	
	private LinearLayout layout,playerControlLayout;
	private RelativeLayout musicControlLayout;
	/**
	 * When false, the on-screen transport controls are hidden and tapping a song opens the
	 * full-screen player instead.
	 */
	private boolean enableMusicControl;
	

	
	private String sortingOrder;
	private boolean includeSubfolder;
	private String selectedSongPath;
    AdView mAdView;
    private View toastView;
	private TextView toastText;
	

	
	
	/**
	 * Everything read here feeds onCreateView. The list source, filters, sort order, theme colour
	 * and equalizer settings are all fixed before any view exists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);		
		
		//Defining intent or bundle data		
		albumName = getActivity().getIntent().getStringExtra(ALBUM_NAME);
		genreName = getActivity().getIntent().getStringExtra(GENRES_NAME);
		// -1 is the default for both ids, and the rest of the class treats -1 as "no genre" or "no
		// playlist".
		genreId = getActivity().getIntent().getLongExtra(GENRE_ID, -1);
		artist = getActivity().getIntent().getStringExtra(ARTIST);
		playlistId = getActivity().getIntent().getLongExtra(PLAYLIST_ID, -1);
		playlistName = getActivity().getIntent().getStringExtra(PLAYLIST_NAME);
		folderPath = getActivity().getIntent().getStringExtra(FOLDER_PATH);
		selectedSongPath = getActivity().getIntent().getStringExtra(SELECTED_SONG_PATH);
		
		//Getting shared preferences data
		sp = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		// Default 15000, so tracks of 15 seconds or less are skipped unless the user saved another
		// value.
		durationFilter = sp.getLong("com.mp3player.musicplayertinj.musicplayer      .duration_filter", 15000);
		
		showAlbumArt = sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .album_art", true);
		sortingOption = sp.getString("com.mp3player.musicplayertinj.musicplayer      .sorting_option", MediaStore.Audio.Media.TITLE);
		sortingOrder = sp.getString("com.mp3player.musicplayertinj.musicplayer      .sorting_order", getResources().getString(R.string.default_sorting_order));
		
		bodyColor = sp.getString("com.mp3player.musicplayertinj.musicplayer      .theme_color_body", getResources().getString(R.string.default_body_color)) ;
		includeSubfolder = sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .include_subfolder", false);
		
		//Setting equalizer stuff
		isEqualizer = sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .is_equalizer", false);
		bassBoostPos= sp.getInt("com.mp3player.musicplayertinj.musicplayer      .bass_boost",0); 
		enableMusicControl = sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .show_music_control", true);
		// Each band defaults to 50, the middle of the equalizer range once mapped in onCreateView.
		band1Pos = sp.getInt("com.mp3player.musicplayertinj.musicplayer      .band1", 50);
		band2Pos = sp.getInt("com.mp3player.musicplayertinj.musicplayer      .band2", 50);
		band3Pos = sp.getInt("com.mp3player.musicplayertinj.musicplayer      .band3", 50);
		band4Pos = sp.getInt("com.mp3player.musicplayertinj.musicplayer      .band4", 50);
		band5Pos = sp.getInt("com.mp3player.musicplayertinj.musicplayer      .band5", 50);
		band6Pos = sp.getInt("com.mp3player.musicplayertinj.musicplayer      .band6", 50);
		band7Pos = sp.getInt("com.mp3player.musicplayertinj.musicplayer      .band7", 50);
		band8Pos = sp.getInt("com.mp3player.musicplayertinj.musicplayer      .band8", 50);
		// Stays 0 unless the equalizer is enabled, so the band loop in onCreateView then runs no
		// iterations.
		numBands= 0;
		
		//set current tab
		currentTab = 0;
	}

	/**
	 * Builds the whole screen. The steps are: ad, control layouts, audio effects, the long-press
	 * menu, play/pause, choosing and loading the song list, the remaining controls, theme, toast
	 * view, and finally hiding the controls when there is no list.
	 */
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		
		
		View v = inflater.inflate(R.layout.fragment_play_music,  container, false);
		
		// Loads a banner ad into the layout's ad view with a default request.
		mAdView = (AdView) v.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);


		layout = (LinearLayout) v.findViewById(R.id.main_layout);
		playerControlLayout = (LinearLayout) v.findViewById(R.id.player_control_layout);
		musicControlLayout = (RelativeLayout) v.findViewById(R.id.musicControlLayout);
		// Must come after both layouts are found, because it only toggles their visibility from
		// enableMusicControl.
		hideShowMusicControl();
		
		

		if(isEqualizer){
			// Priority 0 on audio session 0, the global output mix, so the bands affect all audio
			// rather than one player.
			equalizer = new Equalizer(0,0); 

			if (equalizer != null) {
		
		equalizer.setEnabled(isEqualizer);
		

		//set equalizer bands
		
		numBands = equalizer.getNumberOfBands();
		
		// The range comes in millibels as {min, max}, and every band position is mapped into it.
		short[] ranges = equalizer.getBandLevelRange();
		
		minLevel=ranges[0]; 
		maxLevel=ranges[1];

		//set Bass boost
		try {
			// Throws where the device has no bass boost; bassBoost then stays null.
			bassBoost = new BassBoost(0,0);
		} catch (RuntimeException e) {
		}
		if (bassBoost != null) {
			
			
			// A saved strength of 0 disables the effect. Any positive value enables it and passes
			// the value through unchanged as the strength.
			bassBoost.setEnabled(bassBoostPos >0);
			bassBoost.setStrength((short)bassBoostPos);
			
		}

		//set bands value

		for (int i = 0; i < numBands; i++) {
			int bandPos=0;
			if(i==0)
				bandPos = band1Pos;
			else if(i==1)
				bandPos = band2Pos;
			else if(i==2)
				bandPos = band3Pos;
			else if(i==3)
				bandPos = band4Pos;
			else if(i==4)
				bandPos = band5Pos;
			else if(i==5)
				bandPos = band6Pos;
			else if(i==6)
				bandPos = band7Pos;
			else if(i==7)
				bandPos = band8Pos;

			// Maps a percentage onto the device range. With a range of -1500..1500 and bandPos 50:
			// -1500 + (3000*50)/100 = 0, a flat band; bandPos 100 gives 1500.
			int newLevel = minLevel + (((maxLevel - minLevel) * bandPos)/ 100);

			equalizer.setBandLevel((short)i, (short)newLevel);
		}

			}
		}


		mListSongs =(ListView)v.findViewById(R.id.list_songs);
		// A long press opens a popup of file actions for that row. selectedPosition is captured so
		// every menu branch acts on the pressed song.
		mListSongs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		    @Override
		    public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
		    	final int selectedPosition = position;
		    	//Creating the instance of PopupMenu  
		        PopupMenu popup = new PopupMenu(parent.getContext(), view);  

		        //Inflating the Popup using xml file  
		        popup.getMenuInflater().inflate(R.menu.menu_list_options, popup.getMenu());  

		        // In a real playlist only "remove from playlist" makes sense. Everywhere else, the
		        // recently-added view included, only "add to playlist" is offered.
		        if(playlistId!=-1 && playlistId!=Playlist.RECENTLY_ADDED_ID)
		        	popup.getMenu().removeItem(R.id.action_add_to_playlist);
       
		        else
		        	popup.getMenu().removeItem(R.id.action_remove_from_playlist);
		        	

		      //registering popup with OnMenuItemClickListener  
		        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
		            public boolean onMenuItemClick(MenuItem item) {
		            	switch(item.getItemId()) {
		            	case R.id.action_add_to_playlist:
		            		Utilities.addToPlaylist(getActivity(), mSongList, selectedPosition);
		            		break;
		            	case R.id.action_remove_from_playlist:
		            		ContentResolver contentResolver = getActivity().getContentResolver();
		            		// Uses the song's media id to drop its entry from the playlist, then
		            		// removes the same row locally and in the service so the positions
		            		// stay aligned.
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
		            		
		            		// Pauses playback and flips the buttons before handing the file to the
		            		// ringtone editor.
		            		if(G.serviceMusic.isPlaying()){
		        				btnPause.setVisibility(View.GONE);
		        				btnPlay.setVisibility(View.VISIBLE);
		        				G.serviceMusic.pauseSong();	
		        			}
		            		Intent intent = new Intent(android.content.Intent.ACTION_EDIT,
			                        Uri.parse(mSongList.get(selectedPosition).getSongFullPath()));
			                // The action was just set to ACTION_EDIT, so this extra is always
			                // false here.
			                intent.putExtra("was_get_content_intent",
                                    intent.getAction().equals(Intent.ACTION_GET_CONTENT));
			                // Targets the editor activity by explicit package and class name
			                // rather than letting the system resolve the intent.
			                intent.setClassName(
                                    "com.mp3player.musicplayertinj.musicplayer      ",
                                    "com.pelnotra.mp3player.ringdroid.RingdroidEditActivity");
			                
			          
			                
			                startActivity(intent);
		            		break;
		            	case R.id.action_edit:
		            		// Builds the tag editor. The current ID3 tags are read from the file,
		            		// the dialog is filled with the song's title, artist, album and genre,
		            		// and OK writes the edited values back.
		            		final File src = new File(mSongList.get(selectedPosition).getSongFullPath());
		            		
		            		final String artist = mSongList.get(selectedPosition).getArtist();
		            		String genre = "";
		            		String album = mSongList.get(selectedPosition).getSongAlbumName();
		            		final String songTitle = mSongList.get(selectedPosition).getSongName();
		            		try {
		            			// This local set, not the src_set field, is the one later passed
		            			// to the ID3 update. A read failure jumps to the catch below and
		            			// no dialog is shown.
		            			final MusicMetadataSet src_set = new MyID3().read(src);
		            			try {
									// The genre is read on its own, so a file whose genre cannot
									// be read still opens the dialog with an empty genre.
									genre = src_set.getSimplified().getGenre();
								} catch (Exception e) {
									e.printStackTrace();
								}
		            		
		            			final Dialog dialog = new Dialog(getActivity());
		            			dialog.setContentView(R.layout.dialog_edit_track_info);
		            			dialog.setTitle("Edit Track Info");
		            			dialog.setCancelable(true);
		            			
		            			Button btnOK = (Button)dialog.findViewById(R.id.btnOK);
		            			Button btnCancel = (Button)dialog.findViewById(R.id.btnCancel);
		            			final EditText editTitle = (EditText)dialog.findViewById(R.id.editTitle);
		            			final EditText editArtist = (EditText)dialog.findViewById(R.id.editArtist);
		            			final EditText editAlbum = (EditText)dialog.findViewById(R.id.editAlbum);
		            			final EditText editGenre = (EditText)dialog.findViewById(R.id.editGenre);
		            			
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
				            			// A fresh metadata object holding only the four edited
				            			// fields, which are the values the update writes.
				            			MusicMetadata meta = new MusicMetadata("name");
										meta.setAlbum(albumName);
										meta.setArtist(artistName);
										meta.setSongTitle(songTitle);
										meta.setGenre(genreName);
			

				                        MyID3 myId3;
										try {
											myId3 = new MyID3();
								
										
											if(myId3 != null) {    
				                               try {
													// Writes the new tags into the file. Only after that
													// succeeds are the in-memory Song fields changed, so
													// a failed write leaves the list showing the old
													// values.
													myId3.update(src, src_set, meta);
													saved = true;
													
													mSongList.get(selectedPosition).setSongName(songTitle);
													mSongList.get(selectedPosition).setSongAlbumName(albumName);
													mSongList.get(selectedPosition).setArtist(artistName);
			                                      	
			                                      	 // Asks the media scanner to re-read the file so the
			                                      	 // media store, and every later query here, sees the
			                                      	 // new tags. The callback only logs the result.
			                                      	 MediaScannerConnection.scanFile(getActivity(), new String[] { mSongList.get(selectedPosition).getSongFullPath() }, null,
				                       					       new MediaScannerConnection.OnScanCompletedListener() {
				                       					       public void onScanCompleted(String path, Uri uri) {
				                       					       Log.i("ExternalStorage", "Scanned " + path + ":");
				                       					       Log.i("ExternalStorage", "-> uri=" + uri);
				                       					       }
				                       					       });
				                        	      	
				                                   } catch (NullPointerException e) {
			                                    	   
			                                   }
											}
										}catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										} catch (ID3WriteException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}
										 // The dialog closes whether or not the write succeeded; a failure is told.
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
		            		// Shares the song's content URI as a stream with a generic audio type,
		            		// through the system chooser.
		            		Uri uri = mSongList.get(selectedPosition).getSongUri(); 
		            		Intent share = new Intent(Intent.ACTION_SEND);
		            		share.setType("audio/*");
		            		share.putExtra(Intent.EXTRA_STREAM, uri);
		            		getActivity().startActivity(Intent.createChooser(share, "Share File"));
		            		break;
		            	case R.id.action_delete:
		            	    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		            	    alert.setMessage("Are you sure you want to delete "+ mSongList.get(selectedPosition).getSongName());

		            	    alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
		            	    public void onClick(DialogInterface dialog, int whichButton) {
		            	    	ContentResolver contentResolver = getActivity().getContentResolver();
		            	    	// Deletes the media store row for the song by its content URI,
		            	    	// then drops the row from the list, the adapter and the service in
		            	    	// that order.
		            	    	contentResolver.delete(mSongList.get(selectedPosition).getSongUri(), null, null);
		            	    	 mSongList.remove(selectedPosition);
		             	        mAdapterListFile.notifyDataSetChanged();	
		             	        G.serviceMusic.setSongList(mSongList);
		            	        dialog.dismiss();
		            	    }
		            	    });

		            	    alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
		            	    public void onClick(DialogInterface dialog, int whichButton) {
		            	    	// Canceled.
		            	    	dialog.dismiss();
		            	    }
		            	    });

		            	    alert.show();
		            	    break;
		            	default:
		            		
		            	}
		            		
		                // Returning true marks the menu click as handled.
		                return true;  
		            }  
		        });  

		        popup.show();//showing popup menu 
		            
		        // Consumes the long press so it does not also fire a normal item click.
		        return true;
		    }
		});
		
		//Setting pause button -----------------------------------------------------
		btnPause = (ImageView)v.findViewById(R.id.btnPause);

		// Exactly one of the pause and play buttons is visible at a time. Each click hides itself,
		// shows the other, then calls the service if it is bound.
		btnPause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnPause.setVisibility(View.GONE);
				btnPlay.setVisibility(View.VISIBLE);
				if(G.serviceMusic != null){
					G.serviceMusic.pauseSong();					
				}
			}
		});
		
		// Playback is not assumed at start, so only the play button shows.
		btnPause.setVisibility(View.GONE);
		//Settting play button -----------------------------------------------------
		
		btnPlay = (ImageView)v.findViewById(R.id.btnPlay);

		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnPause.setVisibility(View.VISIBLE);
				btnPlay.setVisibility(View.GONE);
				if(G.serviceMusic != null){
					G.serviceMusic.playSong();					
				}
			}
		});
		
		// The adapter starts on an empty list. The chosen source then builds a new list, which is
		// handed to the adapter through setSongsList below.
		mSongList = new ArrayList<Song>();
		
		mAdapterListFile = new SongListAdapter(getActivity(), mSongList, showAlbumArt, bodyColor);
		mListSongs.setAdapter(mAdapterListFile);
		
		
	
		// The first match wins: album, genre, artist, playlist (including recently added), then
		// folder. With none of them set, the list stays empty and currentTab stays 0.
		if(albumName != null && !albumName.isEmpty()){
			mSongList = listAllSongsByAlbum(albumName);
			currentTab = 3;
		}else 
		if(genreId != -1){
			mSongList = listAllSongsByGenreId(genreId);
			currentTab = 4;
		}else 
		if(artist != null && !artist.isEmpty()){
			mSongList = listAllSongsByArtist(artist);
			currentTab = 2;
		}else 
		if(playlistId != -1){
			if (playlistId == Playlist.RECENTLY_ADDED_ID)
				mSongList = listRecentlyAddedSongs();
			else
				mSongList = listAllSongsByPlaylistId(playlistId);
			currentTab = 1;
		}else if(folderPath != null && !folderPath.isEmpty()){
			mSongList = listAllSongsByFolderPath(folderPath);
			currentTab = 5;
		}
		

		mAdapterListFile.setSongsList(mSongList);	
		
		// Starts the requested song only for a folder view, and only when the service is already
		// bound from earlier. On a first launch G.serviceMusic is still null here.
		if(folderPath != null && !folderPath.isEmpty() && selectedSongPath!=null && !selectedSongPath.isEmpty() && G.serviceMusic!=null)
			playSelectedSong(selectedSongPath);
		
		
		btnNext = (ImageView)v.findViewById(R.id.btnNext);

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(G.serviceMusic != null){
					G.serviceMusic.nextSong();
				}
			}
		});
		

		btnPrevious = (ImageView)v.findViewById(R.id.btnPrevious);

		btnPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(G.serviceMusic != null){
					G.serviceMusic.previousSong();
				}			
			}
		});
		
		mListSongs.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Without on-screen controls, a tap opens the full-screen player with the whole
				// list, the tapped position and a flag to start playing at once.
				if(!enableMusicControl){
					Intent intent = new Intent(getActivity(),MusicPlayerActivity.class);
		        	intent.putExtra("com.mp3player.musicplayertinj.musicplayer      .current_songs", mSongList);
		        	intent.putExtra("com.mp3player.musicplayertinj.musicplayer      .current_position", position);
		        	intent.putExtra("com.mp3player.musicplayertinj.musicplayer      .play_now", true);
		        	
		        	// Request code 2 is also used by openFullScreen.
		        	startActivityForResult(intent, 2);
					
				}else{
					if(G.serviceMusic != null){
						// With controls shown, the service plays the tapped position and the row
						// is highlighted locally. The highlight happens even when no service is
						// bound.
						G.serviceMusic.setSelectedSong(position,MusicService.NOTIFICATION_ID);
			        	
			        	btnPlay.setVisibility(View.GONE);
						btnPause.setVisibility(View.VISIBLE);
					}
					
					mAdapterListFile.setSelectedPosition(position);
				}
			}
		});
		
		btnFullScreen = (ImageView)v.findViewById(R.id.btnFullScreen);
		
		
		btnFullScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openFullScreen();
			}
		});
		txtStart= (TextView)v.findViewById(R.id.txtStart);
		txtEnd = (TextView)v.findViewById(R.id.txtEnd);
		seekBar = (SeekBar)v.findViewById(R.id.seekBar);
		
		((PlayMusicActivity) getActivity()).changeBackgroundColor();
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
				// Only seeks on user drags. updateUI sets progress from the service on every
				// broadcast, and seeking on those changes would feed back into the player.
				if(G.serviceMusic != null && fromUser){
					G.serviceMusic.seekTo(progress);
				}
			}
		});
		
	    // One custom toast view is inflated once and reused by both the shuffle and repeat toasts.
	    // Only its text changes.
	    toastView = getActivity().getLayoutInflater().inflate(R.layout.toast, (ViewGroup) v.findViewById(R.id.toast_layout_root));
		toastText = (TextView)toastView.findViewById(R.id.toastText);
		
		btnShuffle = (ImageView)v.findViewById(R.id.btnShuffle);
		btnShuffle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stays false when the service is not bound, so the toast then reads "Shuffle Off"
				// without any state changing.
				boolean isShuffle = false;
				if(G.serviceMusic != null){
					isShuffle = G.serviceMusic.turnShuffleOnOff(); 
				}
				String text;
				if(isShuffle)
					text = "Shuffle On";
				else	
					text = "Shuffle Off";
				toastText.setText(text);
				Toast toast = new Toast(getActivity().getApplicationContext());
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(toastView);
				toast.show();
			}
		});
		
		btnRepeat = (ImageView)v.findViewById(R.id.btnRepeat);
		btnRepeat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// As with shuffle, an unbound service leaves this false and shows "Repeat Off".
				boolean isRepeat = false;
				if(G.serviceMusic != null){
					isRepeat = G.serviceMusic.turnRepeatOnOff(); 
				}
				String text;
				if(isRepeat)
					text = "Repeat On";
				else	
					text = "Repeat Off";
				toastText.setText(text);
				Toast toast = new Toast(getActivity().getApplicationContext());
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(toastView);
				toast.show();
				
			}
		});

		
		// With no song list, every playback control and both time labels are hidden.
		if(mSongList == null){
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
	 * Finds the first song whose path matches, ignoring case, then gives the service this list and
	 * index and marks the row as playing. No match changes nothing.
	 */
	private void playSelectedSong(String selectedSongPath) {
		for(int i = 0; i<mSongList.size(); i++){
			if(mSongList.get(i).getSongFullPath().equalsIgnoreCase(selectedSongPath)){
				// The list is passed before the index so the service resolves the position against
				// this list and not a previous one.
				G.serviceMusic.setSongList(mSongList);
				G.serviceMusic.setSelectedSong(i,MusicService.NOTIFICATION_ID);
				mAdapterListFile.setSelectedPosition(i);
				btnPlay.setVisibility(View.GONE);
				btnPause.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * Opens the full-screen player on the adapter's selected row, with no play-now flag, so it
	 * shows the current song rather than restarting it.
	 */
	private void openFullScreen(){
		Intent intent = new Intent(getActivity(),MusicPlayerActivity.class);
    	intent.putExtra("com.mp3player.musicplayertinj.musicplayer      .current_songs", mSongList);
    	intent.putExtra("com.mp3player.musicplayertinj.musicplayer      .current_position", mAdapterListFile.getSelectedPosition());
    	
    	startActivityForResult(intent, 2);
	}
	
	/**
	 * Re-reads the theme preferences each time it is called, so it also serves to refresh after
	 * the settings change. It paints the background, tints the seek bar, recolours the list and
	 * re-applies control visibility.
	 */
	public void setTheme(){
		//Getting body color from shared preferences
		SharedPreferences sp = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		bodyColor = sp.getString("com.mp3player.musicplayertinj.musicplayer      .theme_color_body", getResources().getString(R.string.default_body_color));
		
		// Brightness factor for the seek bar tint, with a default of 1.5.
		Float seekBarEffect = sp.getFloat("com.mp3player.musicplayertinj.musicplayer      .theme_color_seek_bar_color_level", 1.5f);
		
		//Enable getEnableGradientEffect
		Boolean enableGradientEffect = sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .theme_color_enable_gradient_effect", true);
		
		//Setting gradient effect
		if(enableGradientEffect){
			// Top-to-bottom gradient: base colour, 1.4 times brighter, 1.1 times brighter, then
			// the base colour again.
			GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] 
					{Color.parseColor(bodyColor), 
					Utilities.getBrightness(bodyColor, 1.4),  
					Utilities.getBrightness(bodyColor, 1.1), 
					Color.parseColor(bodyColor)
					});
			
			// setBackground exists only from Jelly Bean on, so older devices use the earlier
			// setBackgroundDrawable.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
				layout.setBackgroundDrawable(gradient);
			}else
				layout.setBackground(gradient);			
		}else{
			layout.setBackgroundColor(Color.parseColor(bodyColor));
		}
		
		// The seek bar is tinted only on Lollipop and later; older devices keep the default look.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	    	seekBar.getProgressDrawable().setColorFilter(Utilities.getBrightness(bodyColor, seekBarEffect), PorterDuff.Mode.SRC_ATOP);
	    	seekBar.getThumb().setColorFilter(Utilities.getBrightness(bodyColor, seekBarEffect), PorterDuff.Mode.SRC_ATOP);
			
		}
		
		mAdapterListFile.changeBodyColor(bodyColor);
		mAdapterListFile.notifyDataSetChanged();
		
		
		//Show or hide the music control
		enableMusicControl = sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .show_music_control", true);
		hideShowMusicControl();
	}
	
	/**
	 * Both control layouts always share one visibility.
	 */
	private void hideShowMusicControl(){
        if(enableMusicControl){
        	playerControlLayout.setVisibility(View.VISIBLE);
			musicControlLayout.setVisibility(View.VISIBLE);
        }else{
        	playerControlLayout.setVisibility(View.GONE);
			musicControlLayout.setVisibility(View.GONE);
	   }
	}

	
	/**
	 * Required by View.OnClickListener. Every button has its own listener, so this does nothing.
	 */
	@Override
	public void onClick(View view) {
	}
	
	
	/**
	 * Lists the members of one genre, ordered by the saved sort option and order, and applies the
	 * same title, duration and length rules as the other list builders.
	 */
	public ArrayList<Song> listAllSongsByGenreId(long genreID) {

		ArrayList<Song> songList = new ArrayList<Song>();
		
		ContentResolver musicResolver = getActivity().getContentResolver();
		
	    // Builds the genre members URI for external storage from the genreId field.
	    Uri allSongsUri = MediaStore.Audio.Genres.Members.getContentUri("external", genreId);
	    
	    String[] projection = new String[] {
                android.provider.MediaStore.Audio.Media.TITLE,
                android.provider.MediaStore.Audio.Media.DATA,
                android.provider.MediaStore.Audio.Media.DURATION,
                android.provider.MediaStore.Audio.Media._ID,
                android.provider.MediaStore.Audio.Media.ALBUM,
                android.provider.MediaStore.Audio.Media.ARTIST,
                android.provider.MediaStore.Audio.Media.ALBUM_ID 
        };    
	    // The sort clause is the column name and direction joined by a space, for example "title
	    // ASC" when those values are stored.
	    Cursor cursor = musicResolver.query(allSongsUri, projection,null, null,sortingOption+" "+sortingOrder);

		if(cursor!=null){
			if (cursor.moveToFirst()) {
				do {
					Song song = new Song();
					
					// Keeps only the text before the first dot, so "Track.01" becomes "Track". A
					// title that starts with a dot yields an empty string and triggers the
					// metadata fallback.
					String res[] = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)).split("\\.");
					String title = "";
					if(res.length >0)
						title = res[0];
				
					song.setSongFullPath(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
					song.setSongId(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
					song.setSongAlbumName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
					song.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
					
					Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
					song.setSongUri(uri);
							
					String duration = Utilities.getDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
					String fullPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
						
					Long durationLong = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
							
					// When the store has no usable duration or title, the file itself is opened
					// and its embedded duration and title are used instead.
					if(duration.equals("00:00") || title==null || title.isEmpty()){
						MediaMetadataRetriever mmr = new MediaMetadataRetriever();
						try{
							mmr.setDataSource(fullPath);

							String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
							// A missing duration tag makes parseLong throw. The catch then keeps
							// the values read from the store, and the retriever is released either
							// way.
							durationLong = Long.parseLong( durationStr );
							duration = Utilities.getDuration(durationLong);
							title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
							
							
						}catch(Exception e){
							
						} finally {
							try { mmr.release(); } catch (Exception e) { }
						}
					}
							
					song.setSongDuration(duration);
					song.setSongName(title);
							
							
				    // Album ids arrive as text. An empty or absent id becomes 0, and 0 is then
				    // used for the album art lookup.
				    int albumIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
					String albumIdText = cursor.getString(albumIdColumn);
					Long albumIDLong = 0L;
							 
					if(albumIdText !=null && !albumIdText.isEmpty())
							albumIDLong = Long.parseLong(albumIdText);
							
					song.setAlbumID(albumIDLong);
						
					// Only songs longer than durationFilter are kept. Album art is fetched only
					// when showAlbumArt is on, and an empty string stands in for no art.
					if(durationLong > durationFilter){
						if(showAlbumArt){
							try{
								song.setAlbumImage(Utilities.getAlbumArt(albumIDLong, getActivity()));
							}catch(NumberFormatException e) {
								song.setAlbumImage("");
							}							
						}else{
							song.setAlbumImage("");
						}
							
						songList.add(song);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		
		return songList;
	}
	
	/**
	 * Queries every song in external storage and keeps rows whose album equals albumName exactly,
	 * including case.
	 */
	public ArrayList<Song> listAllSongsByAlbum(String albumName) {
		ArrayList<Song> songList = new ArrayList<Song>();
		
		ContentResolver musicResolver = getActivity().getContentResolver();
		
		String[] projection = new String[] {
	                android.provider.MediaStore.Audio.Media.TITLE,
	                android.provider.MediaStore.Audio.Media.DATA,
	                android.provider.MediaStore.Audio.Media.DURATION,
	                android.provider.MediaStore.Audio.Media._ID,
	                android.provider.MediaStore.Audio.Media.ALBUM,
	                android.provider.MediaStore.Audio.Media.ARTIST,
	                android.provider.MediaStore.Audio.Media.ALBUM_ID
	        };
	    Uri allSongsUri =  MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	    
		// Results are ordered by album name here, not by the saved sort preference.
		Cursor cursor = musicResolver.query(allSongsUri, projection, null, null, android.provider.MediaStore.Audio.Media.ALBUM);

		if(cursor!=null){
			if (cursor.moveToFirst()) {
				do {
					// Rows with no album are skipped before any comparison.
					if(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)) != null 
							&& cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)) .equals(albumName)){
						
						Song song = new Song();

						String res[] = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)).split("\\.");
						String title = "";
						if(res.length >0)
							title = res[0];
				
						song.setSongFullPath(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
						song.setSongId(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
						song.setSongAlbumName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
						song.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
					
						Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
						song.setSongUri(uri);
						
						String duration = Utilities.getDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
						String fullPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
						
						Long durationLong = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
						
						if(duration.equals("00:00") || title==null || title.isEmpty()){
							MediaMetadataRetriever mmr = new MediaMetadataRetriever();
						 
							try{
								mmr.setDataSource(fullPath);

								String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
								durationLong = Long.parseLong( durationStr );
								duration = Utilities.getDuration(durationLong);
								title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
						
							}catch(Exception e){
							} finally {
								try { mmr.release(); } catch (Exception e) { }
							}
						}
						
						song.setSongDuration(duration);
						song.setSongName(title);
						
			            int albumIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
						String albumIdText = cursor.getString(albumIdColumn);
						Long albumIDLong = 0L;
					 
						if(albumIdText !=null && !albumIdText.isEmpty())
							albumIDLong = Long.parseLong(albumIdText);
						
						song.setAlbumID(albumIDLong);
						
						if(durationLong > durationFilter){
							if(showAlbumArt){
								try{
									song.setAlbumImage(Utilities.getAlbumArt(albumIDLong, getActivity()));
								}catch(NumberFormatException e) {
									song.setAlbumImage("");
								}							
							}else{
								song.setAlbumImage("");
							}
						
							songList.add(song);
						}
					} 
				} while (cursor.moveToNext());
			}
			cursor.close();
		}	
				
		return songList;
	}
	


	/**
	 * Queries every song and keeps those whose artist equals the given name exactly. It honours
	 * the saved sort preference.
	 */
	public ArrayList<Song> listAllSongsByArtist(String artist) {
		ArrayList<Song> songList = new ArrayList<Song>();
		ContentResolver musicResolver = getActivity().getContentResolver();
	    
		String[] projection = new String[] {
                android.provider.MediaStore.Audio.Media.TITLE,
                android.provider.MediaStore.Audio.Media.DATA,
                android.provider.MediaStore.Audio.Media.DURATION,
                android.provider.MediaStore.Audio.Media._ID,
                android.provider.MediaStore.Audio.Media.ALBUM,
                android.provider.MediaStore.Audio.Media.ARTIST,
               android.provider.MediaStore.Audio.Media.ALBUM_ID,
        };
	    
	    Uri allSongsUri =  MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	    
	    Cursor cursor = musicResolver.query(allSongsUri, projection,null, null, sortingOption+" "+sortingOrder);
		
		if(cursor!=null){
			if (cursor.moveToFirst()) {
				do {
					
					// A null artist column never matches, even when the requested artist is null.
					if(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)) != null 
								&& cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)).equals(artist)){
						String res[] = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)).split("\\.");
						String fullPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
						
						Long durationLong = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
						String duration = Utilities.getDuration(durationLong);

						String title = "";
						if(res.length >0)
							title = res[0];
						
						if(duration.equals("00:00") || title==null || title.isEmpty()){
							MediaMetadataRetriever mmr = new MediaMetadataRetriever();
							
							try{
								mmr.setDataSource(fullPath);
	
								String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
								durationLong = Long.parseLong( durationStr );
								duration = Utilities.getDuration(durationLong);
								title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
								
								
							}catch(Exception e){
							} finally {
								try { mmr.release(); } catch (Exception e) { }
							}
						}
							
						// The Song is built only after the duration filter passes, unlike the
						// genre and album builders, which fill a Song before filtering.
						if(durationLong > durationFilter){
							Song song = new Song();
							
							song.setSongName(title);
							song.setSongFullPath(fullPath);
							song.setSongId(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
							song.setSongAlbumName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
							song.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
							
							Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
							song.setSongUri(uri);
							
							song.setSongDuration(duration);
							
				            int albumIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
							String albumIdText = cursor.getString(albumIdColumn);
							Long albumIDLong = 0L;
							 
							if(albumIdText !=null && !albumIdText.isEmpty())
									albumIDLong = Long.parseLong(albumIdText);
							
							song.setAlbumID(albumIDLong);
							
							if(showAlbumArt){
								try{
									song.setAlbumImage(Utilities.getAlbumArt(albumIDLong, getActivity()));
								}catch(NumberFormatException e) {
									song.setAlbumImage("");
								}							
							}else{
								song.setAlbumImage("");
							}
						

							songList.add(song);
						}
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		
		}
		return songList;

	}
	
	/**
	 * Lists the members of one playlist. Each row's AUDIO_ID, not the member row id, becomes the
	 * song id and the content URI, so later actions address the real audio item.
	 */
	public ArrayList<Song> listAllSongsByPlaylistId(long playlistId) {
		ArrayList<Song> songList = new ArrayList<Song>();
		
		ContentResolver musicResolver = getActivity().getContentResolver();
	    
		String[] projection = new String[] {
                android.provider.MediaStore.Audio.Playlists.Members.TITLE,
                android.provider.MediaStore.Audio.Playlists.Members.DATA,
                android.provider.MediaStore.Audio.Playlists.Members.DURATION,
                android.provider.MediaStore.Audio.Playlists.Members.ALBUM,
                android.provider.MediaStore.Audio.Playlists.Members.ARTIST,
                android.provider.MediaStore.Audio.Playlists.Members.ALBUM_ID,    
                android.provider.MediaStore.Audio.Playlists.Members.AUDIO_ID
        };
	  	
		Uri allSongsUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
		
		// No sort order is given, so the provider's default order decides the sequence before the
		// reversal below.
		Cursor cursor = musicResolver.query(allSongsUri, projection, null, null, null, null);
		
		if(cursor!=null){
			if (cursor.moveToFirst()) {
				do {
					Song song = new Song();
			
					String res[] = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.TITLE)).split("\\.");
					String title = "";
					if(res.length >0)
						title = res[0];

					song.setSongFullPath(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DATA)));
					song.setSongId(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID)));
					song.setSongAlbumName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM)));
					song.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ARTIST)));
				
					Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID)));
					song.setSongUri(uri);
					
					String duration = Utilities.getDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DURATION)));
					String fullPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DATA));
				
					Long durationLong = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DURATION));
				
					
					if(duration.equals("00:00") || title==null || title.isEmpty()){
						MediaMetadataRetriever mmr = new MediaMetadataRetriever();
						try{
							mmr.setDataSource(fullPath);
	
							String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
							durationLong = Long.parseLong( durationStr );
							duration = Utilities.getDuration(durationLong);	
							title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
						}catch(Exception e){
						} finally {
							try { mmr.release(); } catch (Exception e) { }
						}
					}
						
					song.setSongDuration(duration);
					song.setSongName(title);
					
				    // Uses the Media ALBUM_ID column name against the playlist members cursor.
				    int albumIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
					String albumIdText = cursor.getString(albumIdColumn);
					Long albumIDLong = 0L;
						 
					if(albumIdText !=null && !albumIdText.isEmpty())
						albumIDLong = Long.parseLong(albumIdText);
						
					song.setAlbumID(albumIDLong);
					
					if(durationLong > durationFilter){
						if(showAlbumArt){
							try{
								song.setAlbumImage(Utilities.getAlbumArt(albumIDLong, getActivity()));
							}catch(NumberFormatException e) {
								song.setAlbumImage("");
							}						
						}else{
							song.setAlbumImage("");
						}
						// Inserting at index 0 reverses the cursor order. Provider rows A, B, C
						// end up listed as C, B, A.
						songList.add(0,song);
					}
					} while (cursor.moveToNext());
			}
			cursor.close();
		}
		
		return songList;
	}


	/**
	 * Lists songs stored under folderPath, ordered by the saved sort preference. Files in
	 * subfolders are included only when includeSubfolder is set.
	 */
	public ArrayList<Song> listAllSongsByFolderPath(String folderPath) {

		ArrayList<Song> songList = new ArrayList<Song>();
		
		
		ContentResolver musicResolver = getActivity().getContentResolver();
		
		String[] projection = new String[] {
	                android.provider.MediaStore.Audio.Media.TITLE,
	                android.provider.MediaStore.Audio.Media.DATA,
	                android.provider.MediaStore.Audio.Media.DURATION,
	                android.provider.MediaStore.Audio.Media._ID,
	                android.provider.MediaStore.Audio.Media.ALBUM,
	                android.provider.MediaStore.Audio.Media.ARTIST,
	                android.provider.MediaStore.Audio.Media.ALBUM_ID
	        };
	    Uri allSongsUri =  MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	    
		Cursor cursor = musicResolver.query(allSongsUri, projection,null, null, sortingOption+" "+sortingOrder);

		if(cursor!=null){
			if (cursor.moveToFirst()) {
				do {					
					String res[] = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)).split("\\.");
					String fullPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
					
					// Only files under folderPath qualify, not those of a sibling folder whose
					// name merely starts the same.
					if(fullPath !=null && !fullPath.isEmpty() && fullPath.startsWith(folderPath + "/")){
						
						// Cuts folderPath out to count the path depth. For "/music",
						// "/music/a.mp3" leaves "/a.mp3", which splits into 2 parts, a direct
						// child. "/music/sub/b.mp3" splits into 3 parts and is kept only with
						// subfolders included.
						String noRoot = fullPath.replace(folderPath, "");
						String[] folders = noRoot.split("/");
						if(folders.length == 2 || (includeSubfolder && folders.length >= 2)){
							Long durationLong = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
							String duration = Utilities.getDuration(durationLong);

							String title = "";
							if(res.length >0)
								title = res[0];
						
							if(duration.equals("00:00") || title==null || title.isEmpty()){
								MediaMetadataRetriever mmr = new MediaMetadataRetriever();
								try{
									mmr.setDataSource(fullPath);
	
									String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
									durationLong = Long.parseLong( durationStr );
									duration = Utilities.getDuration(durationLong);
									title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
								
								}catch(Exception e){
								} finally {
									try { mmr.release(); } catch (Exception e) { }
								}
							}
							
							if(durationLong > durationFilter){
								Song song = new Song();
							
								song.setSongName(title);
								song.setSongFullPath(fullPath);
								song.setSongId(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
								song.setSongAlbumName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
								song.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
							
								Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
								song.setSongUri(uri);
							
								song.setSongDuration(duration);
							
				           	 	int albumIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
								String albumIdText = cursor.getString(albumIdColumn);
								Long albumIDLong = 0L;
							 
								if(albumIdText !=null && !albumIdText.isEmpty())
									albumIDLong = Long.parseLong(albumIdText);
							
								song.setAlbumID(albumIDLong);
							
								if(showAlbumArt){
									try{
										song.setAlbumImage(Utilities.getAlbumArt(albumIDLong, getActivity()));
									}catch(NumberFormatException e) {
										song.setAlbumImage("");
									}						
								}else{
									song.setAlbumImage("");
								}
								

								songList.add(song);
							}
						}
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return songList;
		
	}
	
	/**
	 * Lists the newest songs by date added, newest first, skipping short tracks, and stops early
	 * once the list has grown past Playlist.RECENTLY_ADDED_SIZE.
	 */
	public ArrayList<Song> listRecentlyAddedSongs() {
		
		ArrayList<Song> songList = new ArrayList<Song>();
		
		ContentResolver musicResolver = getActivity().getContentResolver();
		
		String[] projection = new String[] {
	                android.provider.MediaStore.Audio.Media.TITLE,
	                android.provider.MediaStore.Audio.Media.DATA,
	                android.provider.MediaStore.Audio.Media.DURATION,
	                android.provider.MediaStore.Audio.Media._ID,
	                android.provider.MediaStore.Audio.Media.ALBUM,
	                android.provider.MediaStore.Audio.Media.ARTIST,
	                android.provider.MediaStore.Audio.Media.ALBUM_ID
	        };
	    Uri allSongsUri =  MediaStore.Audio.Media.EXTERNAL_CONTENT_URI; 
	    
	    // These assignments overwrite the fragment's sort fields, so any later query in this
	    // fragment also sorts by date added, descending.
	    sortingOption = android.provider.MediaStore.Audio.Media.DATE_ADDED;
	    sortingOrder = "DESC";
	    
		Cursor cursor = musicResolver.query(allSongsUri, projection,null, null, sortingOption+" "+sortingOrder);

		if(cursor!=null){
			if (cursor.moveToFirst()) {
				do {					
					String res[] = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)).split("\\.");
					
					String fullPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
					Long durationLong = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
					String duration = Utilities.getDuration(durationLong);

					String title = "";
					if(res.length >0)
						title = res[0];
						
					if(duration.equals("00:00") || title==null || title.isEmpty()){
						MediaMetadataRetriever mmr = new MediaMetadataRetriever();
						try{
							mmr.setDataSource(fullPath);
		
							String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
							durationLong = Long.parseLong( durationStr );
							duration = Utilities.getDuration(durationLong);
							title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
						}catch(Exception e){
						} finally {
							try { mmr.release(); } catch (Exception e) { }
						}
					}
							
					if(durationLong > durationFilter){
						Song song = new Song();
							
						song.setSongName(title);
						song.setSongFullPath(fullPath);
						song.setSongId(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
						song.setSongAlbumName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
						song.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
							
						Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
						song.setSongUri(uri);
							
						song.setSongDuration(duration);
						
						int albumIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
						String albumIdText = cursor.getString(albumIdColumn);
						Long albumIDLong = 0L;
							 
						if(albumIdText !=null && !albumIdText.isEmpty())
							albumIDLong = Long.parseLong(albumIdText);
							
						song.setAlbumID(albumIDLong);
							
						if(showAlbumArt){
							try{
								song.setAlbumImage(Utilities.getAlbumArt(albumIDLong, getActivity()));
							}catch(NumberFormatException e) {
								song.setAlbumImage("");
							}							
						}else{
							song.setAlbumImage("");
						}
							
						songList.add(song);
						// The check runs after the add, so the list stops at RECENTLY_ADDED_SIZE +
						// 1 songs.
						if (songList.size() >Playlist.RECENTLY_ADDED_SIZE)
							break;
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return songList;
	}

	
	/**
	 * Does the same as the list's anonymous listener when controls are shown: it asks the service
	 * to play the position and highlights the row.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(G.serviceMusic != null){
			G.serviceMusic.setSelectedSong(position,MusicService.NOTIFICATION_ID);
        	
        	btnPlay.setVisibility(View.GONE);
			btnPause.setVisibility(View.VISIBLE);
		}
		
		mAdapterListFile.setSelectedPosition(position);
	}
	
	/**
	 * Publishes the bound service through the shared static G.serviceMusic, which every handler in
	 * this class null-checks or relies on.
	 */
	private ServiceConnection musicConnection = new ServiceConnection(){
		@Override
	    public void onServiceConnected(ComponentName name, IBinder service) {
			MusicService.PlayerBinder binder = (MusicService.PlayerBinder)service;
			//get service
		    G.serviceMusic = binder.getService();
		    //pass list
		    G.serviceMusic.setSongList(mSongList);
		  }

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};


	/**
	 * Binds with auto-create and also starts the service, so the service can keep running after
	 * this fragment unbinds.
	 */
	@Override
	public void onStart() {
		
		super.onStart();
		
		// playIntent is never cleared, so the bind and start happen once per fragment instance,
		// not on every onStart.
		if(playIntent == null){
			playIntent = new Intent(getActivity(), MusicService.class);
			getActivity().bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
			getActivity().startService(playIntent);
	    }
	}
	
	/**
	 * Registration flags that let onPause and onDestroy unregister each receiver at most once.
	 * Unregistering a receiver that is not registered throws.
	 */
	boolean mBroadcastIsRegistered ;

    boolean   mBroadcastIsRegisteredState ;
	
	
	/**
	 * Unregisters any receiver still registered, unbinds the service, and releases the audio
	 * effects made in onCreateView.
	 */
	@Override
	public void onDestroy() {
		if(mBroadcastIsRegistered){
			try{
				getActivity().unregisterReceiver(broadcastReceiver);	
				mBroadcastIsRegistered = false;
			}catch(Exception e){
				e.printStackTrace();
			}		
		}
		
		if (mBroadcastIsRegisteredState) {
	        try {
	        	getActivity().unregisterReceiver(broadcastReceiverState);	
	        	mBroadcastIsRegisteredState = false;
	        }catch (Exception e){
	        	e.printStackTrace();
	        }
        }
		
		// The binding made in onStart and the effects made in onCreateView end with the fragment.
		if(playIntent != null)
			getActivity().unbindService(musicConnection);
		if(equalizer != null)
			equalizer.release();
		if(bassBoost != null)
			bassBoost.release();
		
		super.onDestroy();
	}

	/**
	 * Registers both receivers again, then, if the service is bound, copies its current song,
	 * position and play state into the list and controls.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
			// One receiver handles seek-progress broadcasts and the other handles play-state
			// broadcasts. onPause removes both.
			getActivity().registerReceiver(broadcastReceiver, new IntentFilter("com.mp3player.musicplayertinj.musicplayer      .seekprogress"));
			mBroadcastIsRegistered=true;
			getActivity().registerReceiver(broadcastReceiverState, new IntentFilter("com.mp3player.musicplayertinj.musicplayer      .state"));
			mBroadcastIsRegisteredState = true;
		
		if(mAdapterListFile != null && G.serviceMusic !=null){
			
			// With a row already selected, the highlight, scroll position, time labels, seek bar
			// and play/pause buttons are all synced to the service.
			if(mAdapterListFile.getSelectedPosition()>=0){			
				mAdapterListFile.setSelectedPosition(G.serviceMusic.getSongPos());
				mAdapterListFile.notifyDataSetChanged();
				
				positionSelectedItems();
				
				txtStart.setText(Utilities.getDuration(G.serviceMusic.getMediaPosition()));
				txtEnd.setText(Utilities.getDuration(G.serviceMusic.getMediaMax()));
				
				seekBar.setMax(G.serviceMusic.getMediaMax());
				seekBar.setProgress(G.serviceMusic.getMediaPosition());
				
				if(G.serviceMusic.isPlaying()){
					if (btnPlay.getVisibility() ==View.VISIBLE){
						btnPause.setVisibility(View.VISIBLE);
						btnPlay.setVisibility(View.GONE);
					}
				}else{
					if (btnPlay.getVisibility() ==View.GONE){	
						btnPause.setVisibility(View.GONE);
						btnPlay.setVisibility(View.VISIBLE);
					}
				}
			}else{
				// Otherwise the service's song is highlighted only when its index fits this list
				// and either the index is not 0 or something is playing. This avoids marking the
				// first row when nothing has played.
				if(mAdapterListFile.getCount() >G.serviceMusic.getSongPos()){
					if(G.serviceMusic.getSongPos()!=0 || G.serviceMusic.isPlaying()){
						mAdapterListFile.setSelectedPosition(G.serviceMusic.getSongPos());
					}
				}				
			}
		}
	}
	
	/**
	 * Keeps the playing row on screen. If it is the last visible row, the list scrolls one row
	 * further. If it lies beyond the visible range, or at or above the first visible row, the list
	 * jumps straight to it. Either way the row is highlighted.
	 */
	private void positionSelectedItems(){
		
		int lastVisible = mListSongs.getLastVisiblePosition();
		int firstVisible = mListSongs.getFirstVisiblePosition();
		
		
		// For example, with rows 10 to 19 visible and song 19 playing, the list scrolls so row 20
		// comes into view. When 19 is the last song, nothing scrolls.
		if(lastVisible == G.serviceMusic.getSongPos()){
			if(mSongList.size() >lastVisible){
				if((lastVisible+1)<mSongList.size())
					mListSongs.smoothScrollToPosition((lastVisible+1));
			}
		}
		
		
		if(G.serviceMusic.getSongPos() > lastVisible || G.serviceMusic.getSongPos() <= firstVisible){
			
			mListSongs.setSelection(G.serviceMusic.getSongPos());
		}
		mAdapterListFile.setSelectedPosition(G.serviceMusic.getSongPos());
	}
	
	/**
	 * Every seek-progress broadcast refreshes the labels, seek bar and buttons through updateUI.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
  	
		@Override
		public void onReceive(Context context, Intent intent) {
			updateUI(intent);
		}
	};
	
	/**
	 * On a play-state broadcast, the playing row is checked, the buttons are set from the extra,
	 * and the row is brought into view.
	 */
	private BroadcastReceiver broadcastReceiverState = new BroadcastReceiver() {
		
		@Override
	    public void onReceive(Context context, Intent intent) {

			// A true value, the default, shows the play button and hides pause; false does the
			// reverse.
			boolean showPlaying =  intent.getBooleanExtra("show_playing",true);
			
			// Reads the song position from the service without a null check, so it relies on the
			// service being bound when the broadcast arrives.
			mListSongs.setItemChecked(G.serviceMusic.getSongPos(), true);
			
			if(showPlaying){
				btnPause.setVisibility(View.GONE);
				btnPlay.setVisibility(View.VISIBLE);
			}else{
				btnPause.setVisibility(View.VISIBLE);
				btnPlay.setVisibility(View.GONE);
			}
			
			positionSelectedItems();
	    	
	    }
	};
	
	/**
	 * Reads the position and length straight from the service, not from the intent. Only the play
	 * flag comes from the broadcast, and it defaults to true.
	 */
	private void updateUI(Intent serviceIntent) {

		boolean isPlaying =  serviceIntent.getBooleanExtra("is_playing",true);
		txtStart.setText(Utilities.getDuration(G.serviceMusic.getMediaPosition()));
		txtEnd.setText(Utilities.getDuration(G.serviceMusic.getMediaMax()));
		
		seekBar.setMax(G.serviceMusic.getMediaMax());
		seekBar.setProgress(G.serviceMusic.getMediaPosition());
		
		// Buttons change only when they disagree with the play state, so repeated broadcasts cause
		// no redundant visibility changes.
		if(isPlaying){
			if (btnPlay.getVisibility() ==View.VISIBLE){
				btnPause.setVisibility(View.VISIBLE);
				btnPlay.setVisibility(View.GONE);
			}
		}else{
			if (btnPlay.getVisibility() ==View.GONE){
				btnPause.setVisibility(View.GONE);
				btnPlay.setVisibility(View.VISIBLE);
			}
			
		}
		
	}
	
	/**
	 * Stops both receivers while the fragment is not in front. onResume registers them again.
	 */
	@Override
	public void onPause() {
		if(mBroadcastIsRegistered){
	        try {
        		getActivity().unregisterReceiver(broadcastReceiver);
        		mBroadcastIsRegistered = false;
	        } catch (Exception e) {
		       e.printStackTrace();
	        }
        }
		
		if(mBroadcastIsRegisteredState){
			try {
				getActivity().unregisterReceiver(broadcastReceiverState);
				mBroadcastIsRegisteredState = false;
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		super.onPause();
	}
	
	
	/**
	 * Returns the last path segment: "/music/rock" gives "rock". Trailing empty segments are
	 * dropped by split, so "/music/rock/" also gives "rock", and "/" gives an empty result.
	 */
	public String getFolderName(String folderPath){
		
		String[] folders = folderPath.split("/");
		String result = "";

		if(folders.length >= 1)
			result =  folders[folders.length-1];
		
		return result;

	}
	
}
