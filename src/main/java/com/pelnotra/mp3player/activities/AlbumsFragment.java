/*
 * Shows the device's albums in a list read from the MediaStore, lets the user filter that list by
 * name through a dialog, and opens PlayMusicActivity for a tapped album. onCreate reads the
 * album-art preference, onCreateView loads the albums into albumList and binds an
 * AlbumListAdapter, and reset rebuilds both after a search. Menu selections first run
 * BaseFragment's handling, which updates stored preferences, and then ask the hosting
 * Mp3PlayerActivity to react. The background is painted from stored theme colors, either as a
 * vertical gradient or as a flat color.
 */
package com.pelnotra.mp3player.activities;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.adapters.AlbumListAdapter;
import com.pelnotra.mp3player.helper.Utilities;
import com.pelnotra.mp3player.models.Album;

import java.util.ArrayList;

/**
 * A {@link Fragment} subclass to display all the albums in the phone. It utilizes
 * {@link AlbumListAdapter} to create a ListView for albums in the phone.
 * 
 */
public class AlbumsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Root layout whose background setTheme paints.
	 */
	private LinearLayout layout;
	private ListView albumListView;
	/**
	 * Backing data for the list; listAllAlbums appends to this field, and the search dialog
	 * removes entries from it in place.
	 */
	private ArrayList<Album> albumList;
	private AlbumListAdapter listAdapter;
	/**
	 * Hidden until a search filters the list; tapping it calls reset to show every album again.
	 */
	private ImageView btnShowAllAlbums;
	/**
	 * Cached album-art preference; it decides whether listAllAlbums builds art URIs and is passed
	 * to each new adapter.
	 */
	private boolean showAlbumArt;
	/**
	 * Hides BaseFragment's field of the same name; both are opened on the same preference file
	 * during onCreate.
	 */
	private SharedPreferences sp;
	
	public void onCreate(Bundle savedInstanceState) {
		// The superclass call turns on the options menu and sets BaseFragment's own preference
		// handle, which its menu handling needs.
		super.onCreate(savedInstanceState);
		
		sp = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		// Defaults to true when the key has never been written.
		showAlbumArt = sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .album_art", true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_albums, container, false);
		layout = (LinearLayout) v.findViewById(R.id.main_layout);
		albumListView = (ListView) v.findViewById(R.id.list_albums);
		albumListView.setOnItemClickListener(this);
		
		// listAllAlbums adds rows to the albumList field and returns that same list, so the field
		// must hold an empty list before the call.
		albumList = new ArrayList<Album>();
		albumList = listAllAlbums();

		// The art flag is fixed when the adapter is built, which is why reset creates a new
		// adapter rather than reusing this one.
		listAdapter = new AlbumListAdapter(getActivity(), albumList, showAlbumArt);
		albumListView.setAdapter(listAdapter);
		
		btnShowAllAlbums = (ImageView) v.findViewById(R.id.btnShowAllAlbums);
		btnShowAllAlbums.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reset();
			}
		});
		
		// Starts hidden because the full, unfiltered list is showing.
		btnShowAllAlbums.setVisibility(View.GONE);
		
		setTheme();
		
		return v;
	}

	/**
	 * Function to read all albums name from the SD card and 
	 * insert them in an ArrayList.
	 * @return ArrayList containing all the album names
	 */
	private ArrayList<Album> listAllAlbums(){
		//Read all albums
		ContentResolver contentResolver = getActivity().getContentResolver();
		// Requests the id, name, art and track-count columns; rows come back sorted by album name,
		// ascending.
		String [] projection = { "_id", "album", "album_art", "numsongs"};
		
		String whereClause = null;
		String[] selectionArgs = null;
		String sortOrder = MediaStore.Audio.Albums.ALBUM + " ASC";
		
		
		Cursor albumCursor = contentResolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, whereClause, selectionArgs, sortOrder);
		// A null cursor leaves the list as it was, and an empty result skips the loop because
		// moveToFirst returns false.
		if(albumCursor != null)
		{
			if(albumCursor.moveToFirst())
			{
			    do{
					Album album = new Album();
					// getColumnIndexOrThrow throws IllegalArgumentException if a requested column
					// is absent from the cursor.
					long albumId = albumCursor.getLong(albumCursor.getColumnIndexOrThrow(BaseColumns._ID));
					album.setAlbumID(albumId);
					album.setAlbumName(albumCursor.getString(albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM)));
					
					String albumArt;
					// With art turned off no URI is built and the album gets an empty image
					// string.
					if(showAlbumArt)
						albumArt = getAlbumArt(albumId, getActivity());
					else
						albumArt = "";
					album.setAlbumImage(albumArt);
					album.setNumberOfSongs(albumCursor.getInt(albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.NUMBER_OF_SONGS)));
					
					albumList.add(album);
				} while(albumCursor.moveToNext());
			}

			// Closed only after every row has been copied into Album objects.
			albumCursor.close();
		}
		
		return albumList;
	}

	/**
	 * A function to get the album art location.
	 * @param albumID Id of the album whose album art should be searched
	 * @param context The context in which this function should look for the album art
	 * @return Location of the album art in the phone
	 */
	public String getAlbumArt(Long albumID, Context context){
		String artPath = "";
		try
		{
			Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
			Uri uri = ContentUris.withAppendedId(artworkUri, albumID);
			artPath = uri.toString();
		}
		catch(Exception e){}
		return artPath;
	}
	
	/**
	 * Item taps go through onItemClick and the show-all button has its own listener, so this
	 * interface method has no work to do.
	 */
	@Override
	public void onClick(View v) {

		
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// position is used directly as an index into albumList, and only the album name is passed
		// on to the player screen.
		Intent play = new Intent(getActivity(), PlayMusicActivity.class);
		play.putExtra("com.mp3player.musicplayertinj.musicplayer      .album_name", albumList.get(position).getAlbumName());
		startActivity(play);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// BaseFragment's handler runs first and commits the toggled album-art flag or the new sort
		// option and order, so those preferences are already written when the activity methods
		// below are called.
		super.onOptionsItemSelected(item);
		
		boolean handled = false;
		int id = item.getItemId();
		// Every branch except search hands off to the host activity through a cast to
		// Mp3PlayerActivity, which throws ClassCastException under any other host. All sort items
		// make the same sortSongs call, since BaseFragment has already stored which option and
		// order were chosen.
		if(id == R.id.action_album)
		{
			((Mp3PlayerActivity) getActivity()).showHideAlbumArt();
			handled = true;
		}
		else if(id == R.id.action_search)
		{			
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			// Inflated with no parent because the dialog supplies its own container.
			View promptView = inflater.inflate(R.layout.prompts, null);
			TextView txtTitle = (TextView) promptView.findViewById(R.id.textView);
			EditText text = (EditText) promptView.findViewById(R.id.userInput);
			txtTitle.setText("Search Albums");
			
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			
			alertDialogBuilder.setView(promptView);
			final EditText input = (EditText) promptView.findViewById(R.id.userInput);
			
			// set dialog message
			alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					// Walks the list from the end so removing index i never shifts an entry that
					// has not been checked yet. Matching is a case-insensitive substring test:
					// with albums Rock, Jazz and Pop and the input "o", only Jazz is removed.
					// Entries with a null name are kept.
					public void onClick(DialogInterface dialog,int id) {
						//Do your search
						for(int i = (albumList.size() - 1); i >= 0; --i)
						{
							if(albumList.get(i) != null && albumList.get(i).getAlbumName() != null && input.getText() != null)
							{
								if(!albumList.get(i).getAlbumName().toLowerCase().contains(String.valueOf(input.getText()).toLowerCase()))
									albumList.remove(i);
							}
						}
						listAdapter.notifyDataSetChanged();

						// Reveals the button that restores the full list through reset.
						btnShowAllAlbums.setVisibility(View.VISIBLE);
					}
				  })
				.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// Closes the dialog without touching the list.
						dialog.cancel();
					}
				});
			
			// create alert dialog
			AlertDialog alertD = alertDialogBuilder.create();
			alertD.show();
			
			handled = true;
		}
		else if(id == R.id.sortTitle)
		{
			((Mp3PlayerActivity) getActivity()).sortSongs();
			handled = true;
		}
		else if(id == R.id.sortArtist)
		{
			((Mp3PlayerActivity) getActivity()).sortSongs();
			handled = true;
		}
		else if(id == R.id.sortAlbum)
		{
			((Mp3PlayerActivity) getActivity()).sortSongs();
			handled = true;
		}
		else if(id == R.id.sortYear)
		{
			((Mp3PlayerActivity) getActivity()).sortSongs();
			handled = true;
		}
		else if(id == R.id.sortDateAdded)
		{
			((Mp3PlayerActivity) getActivity()).sortSongs();
			handled = true;
		}
		else if(id == R.id.sortDuration)
		{
			((Mp3PlayerActivity) getActivity()).sortSongs();
			handled = true;
		}
		else
			handled = super.onOptionsItemSelected(item);
		
		return handled;
	}
	
	/**
	 * Resets the tab to default view
	 */
	public void reset() {
		// Rereads the art preference, since the album-art menu item may have changed it after
		// onCreate.
		showAlbumArt = sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .album_art", true);
		btnShowAllAlbums.setVisibility(View.GONE);
		
		//reset the adapter's content
		albumList = new ArrayList<Album>();
		albumList = listAllAlbums();
		// A fresh adapter is needed to carry the reread art flag.
		listAdapter = new AlbumListAdapter(getActivity(), albumList, showAlbumArt);
		albumListView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Method to set the theme (color) of the activity
	 */
	public void setTheme() {
		//Get theme settings
		SharedPreferences sp = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		// Falls back to the app's default body color resource; Color.parseColor throws
		// IllegalArgumentException if the stored string is not a color it can parse.
		final String bodyColor = sp.getString("com.mp3player.musicplayertinj.musicplayer      .theme_color_body", getResources().getString(R.string.default_body_color));
		Boolean enableGradientEffect = sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .theme_color_enable_gradient_effect", true);

		if(enableGradientEffect)
		{
			// Top-to-bottom gradient with four stops: the body color, two values from
			// Utilities.getBrightness with factors 1.4 and 1.1, and the body color again at the
			// bottom.
			GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
					new int[] {Color.parseColor(bodyColor),Utilities.getBrightness(bodyColor, 1.4), Utilities.getBrightness(bodyColor, 1.1), Color.parseColor(bodyColor)});

			// setBackground exists only from API 16 (Jelly Bean), so older devices use the older
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				layout.setBackgroundDrawable(gradient);
			} else {
				layout.setBackground(gradient);
			}
		}
		else
			layout.setBackgroundColor(Color.parseColor(bodyColor));
	}
}
