/*
 * Lists the device's artists from the MediaStore with their track counts, lets a dialog filter
 * them by name, and opens PlayMusicActivity for the tapped artist. onCreateView loads artistList
 * and binds an ArtistListAdapter; the search dialog trims artistList in place and reveals a button
 * whose click calls reset to reload everything. Menu items pass first through BaseFragment, which
 * stores preferences, and then to the hosting Mp3PlayerActivity. setTheme paints the root layout
 * from stored theme colors.
 */
package com.pelnotra.mp3player.activities;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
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
import com.pelnotra.mp3player.adapters.ArtistListAdapter;
import com.pelnotra.mp3player.helper.Utilities;
import com.pelnotra.mp3player.models.Artist;

import java.util.ArrayList;

/**
 * A {@link Fragment} to display all the artists in a listview.
 * It utilizes an {@link ArtistListAdapter} to display list
 * of artists.
 * 
 */
public class ArtistsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener{

	/**
	 * Root layout whose background setTheme sets.
	 */
	private LinearLayout layout;
	private ListView artistListView;
	/**
	 * Filled by listAllArtists, which appends to this field, and shrunk in place by the search
	 * dialog.
	 */
	private ArrayList<Artist> artistList;
	private ArtistListAdapter listAdapter;
	/**
	 * Shown only after a search; its click restores the full list through reset.
	 */
	private ImageView btnShowAllArtists;
	
	/**
	 * There is no onCreate override here, so BaseFragment.onCreate alone turns on the menu and
	 * opens the preferences before this runs.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_artists, container, false);
		
		layout = (LinearLayout) v.findViewById(R.id.main_layout);
		artistListView = (ListView) v.findViewById(R.id.list_artists);
		artistListView.setOnItemClickListener(this);
		
		// Must be an empty list before listAllArtists runs, because that method adds rows to the
		// field and returns the same list.
		artistList = new ArrayList<Artist>();
		artistList = listAllArtists();
			
		listAdapter = new ArtistListAdapter(getActivity(), artistList);
		artistListView.setAdapter(listAdapter);
		
		btnShowAllArtists = (ImageView) v.findViewById(R.id.btnShowAllArtists);
		btnShowAllArtists.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reset();
			}
		});
		
		btnShowAllArtists.setVisibility(View.GONE);
		
		setTheme();
		
		return v;
	}

	/**
	 * Read all artists in the phone. It uses the {@link MediaStore} to query for all
	 * the artists.
	 * @return ArrayList containing all the artists in the phone.
	 */
	private ArrayList<Artist> listAllArtists(){
		//Read all artists
		ContentResolver contentResolver = getActivity().getContentResolver();
		// Only the name and track-count columns are read; artists carry no id or art here.
		String [] projection = { "artist", "number_of_tracks"};
		
		String whereClause = null;
		String[] selectionArgs = null;
		String sortOrder = "";
		
		
		Cursor artistCursor = contentResolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, projection, whereClause, selectionArgs, sortOrder);
		// A null cursor returns the list unchanged, and an empty one skips the loop because
		// moveToFirst returns false.
		if(artistCursor != null)
		{
			if(artistCursor.moveToFirst())
			{
			    do{
					Artist artist = new Artist();
					
					// getColumnIndexOrThrow throws IllegalArgumentException if the column is
					// missing from the cursor.
					artist.setName(artistCursor.getString(artistCursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST)));
					artist.setNumberOfSongs(artistCursor.getInt(artistCursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_TRACKS)));
					
					artistList.add(artist);
				} while(artistCursor.moveToNext());
			}
	
			// Closed only after every row has been copied into Artist objects.
			artistCursor.close();
		}
		
		return artistList;
	}
	
	/**
	 * Item taps use onItemClick and the show-all button has its own listener, so nothing happens
	 * here.
	 */
	@Override
	public void onClick(View v) {

		
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		Intent play = new Intent(getActivity(), PlayMusicActivity.class);
		// position indexes artistList directly, and only the artist name travels to
		// PlayMusicActivity.
		play.putExtra("com.mp3player.musicplayertinj.musicplayer      .artist", artistList.get(position).getName());
		startActivity(play);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// BaseFragment's handling runs first, so the album-art flag or the chosen sort option and
		// order are already committed when the activity is called below.
		super.onOptionsItemSelected(item);
		
		boolean handled = false;
		int id = item.getItemId();
		// Every branch but search casts the host to Mp3PlayerActivity, which throws
		// ClassCastException under any other host; all sort items make the same sortSongs call
		// because the choice is already stored.
		if(id == R.id.action_album)
		{
			((Mp3PlayerActivity) getActivity()).showHideAlbumArt();
			handled = true;
		}
		else if(id == R.id.action_search)
		{			
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View promptView = inflater.inflate(R.layout.prompts, null);
			TextView txtTitle = (TextView) promptView.findViewById(R.id.textView);
			EditText text = (EditText) promptView.findViewById(R.id.userInput);
			txtTitle.setText("Search Artists");
			
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			
			alertDialogBuilder.setView(promptView);
			final EditText input = (EditText) promptView.findViewById(R.id.userInput);
			
			// set dialog message
			alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					// Walks backward so removals never shift entries not yet checked. The match is
					// a case-insensitive substring test: with artists Abba, Muse and Sting and the
					// input "s", only Abba is removed. Entries whose name is null are kept.
					public void onClick(DialogInterface dialog,int id) {
						//Do your search
						for(int i = (artistList.size() - 1); i >= 0; --i)
						{
							if(artistList.get(i) != null && artistList.get(i).getName() != null && input.getText() != null)
							{
								if(!artistList.get(i).getName().toLowerCase().contains(String.valueOf(input.getText()).toLowerCase()))
									artistList.remove(i);
							}
						}
						// Tells the adapter to redraw with the remaining artists.
						listAdapter.notifyDataSetChanged();

						btnShowAllArtists.setVisibility(View.VISIBLE);
					}
				  })
				.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// Closes the dialog without changing the list.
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
		// Hidden again because the full list is about to be shown.
		btnShowAllArtists.setVisibility(View.GONE);
		
		//reset the adapter's content
		artistList = new ArrayList<Artist>();
		artistList = listAllArtists();
		// A new adapter is bound to the newly built list.
		listAdapter = new ArtistListAdapter(getActivity(), artistList);
		artistListView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Method to set the theme (color) of the activity
	 */
	public void setTheme() {
		//Get theme settings
		SharedPreferences sp = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		// Falls back to the default body color resource; Color.parseColor throws
		// IllegalArgumentException on a string it cannot parse.
		final String bodyColor = sp.getString("com.mp3player.musicplayertinj.musicplayer      .theme_color_body", getResources().getString(R.string.default_body_color));
		Boolean enableGradientEffect = sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .theme_color_enable_gradient_effect", true);

		if(enableGradientEffect)
		{
			// Four top-to-bottom stops: the body color, Utilities.getBrightness results for
			// factors 1.4 and 1.1, then the body color again.
			GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
					new int[] {Color.parseColor(bodyColor),Utilities.getBrightness(bodyColor, 1.4), Utilities.getBrightness(bodyColor, 1.1), Color.parseColor(bodyColor)});

			// setBackground exists only from API 16 (Jelly Bean), so older devices use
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
