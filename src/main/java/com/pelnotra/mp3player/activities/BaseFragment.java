/*
 * Common base for the list tabs: it makes the Back key send the app to the background, builds the
 * shared main menu, and keeps the album-art flag and the sort option and order in shared
 * preferences. onCreate must run before any menu handling, since it opens sp and turns on the
 * options menu. Choosing a sort item compares it with the stored option to pick ascending or
 * descending, then writes both values back in one commit.
 */
package com.pelnotra.mp3player.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.pelnotra.mp3player.R;

public abstract class BaseFragment extends Fragment{
	
	/**
	 * Opened in onCreate and null until then.
	 */
	protected SharedPreferences sp;
	
	@Override
    public void onResume() {
        super.onResume();
        
        // The view must be focusable and focused to receive key events through the listener set
        // below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_BACK )
                {
                	// Acts on key release only; the press falls through with false.
                	if(event.getAction() == KeyEvent.ACTION_UP)
                	{
		                //Send the app to the background instead of closing it
		                 getActivity().moveTaskToBack(true);
		                 return true;
                	}
                }
                return false;
            }
        });
    }
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without this the fragment's menu callbacks are not invoked.
		setHasOptionsMenu(true);

		sp = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_main, menu);
		// Hides the include-subfolder item of the shared menu in these tabs.
		menu.findItem(R.id.action_include_subfolder).setVisible(false);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		// Starts true so every recognised item reports handled; only unknown ids defer to
		// Fragment.
		boolean handled = true;

		int id = item.getItemId();
		// When nothing has been saved yet, the option defaults to "title" and the order to a
		// resource value.
		String prevSortingOption = sp.getString("com.mp3player.musicplayertinj.musicplayer      .sorting_option", "title");
		String prevSortingOrder = sp.getString("com.mp3player.musicplayertinj.musicplayer      .sorting_order", getResources().getString(R.string.default_sorting_order));
		boolean showAlbumArt = sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .album_art", true);

		if(id == R.id.action_album)
		{
			if(showAlbumArt)
				showAlbumArt = false;
			else
				showAlbumArt = true;
			
			// Reopens the same preference file as the sp field; commit writes synchronously, so
			// the new flag is stored before this method returns.
			SharedPreferences sp = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = sp.edit();
		    editor.putBoolean("com.mp3player.musicplayertinj.musicplayer      .album_art", showAlbumArt);
		    editor.commit();
		}
		else if(id == R.id.sortTitle)
		{
			String sortingOption = "title";
			String sortingOrder = getSortingOrder(prevSortingOption, sortingOption, prevSortingOrder);
			
			saveSortingOptions(sortingOption, sortingOrder);
		}
		else if(id == R.id.sortArtist)
		{
			String sortingOption = "artist";
			String sortingOrder = getSortingOrder(prevSortingOption, sortingOption, prevSortingOrder);
			
			saveSortingOptions(sortingOption, sortingOrder);
		}
		else if(id == R.id.sortAlbum)
		{
			String sortingOption = "album";
			String sortingOrder = getSortingOrder(prevSortingOption, sortingOption, prevSortingOrder);
			
			saveSortingOptions(sortingOption, sortingOrder);
		}
		else if(id == R.id.sortYear)
		{
			String sortingOption = "year";
			String sortingOrder = getSortingOrder(prevSortingOption, sortingOption, prevSortingOrder);
			
			saveSortingOptions(sortingOption, sortingOrder);
		}
		else if(id == R.id.sortDateAdded)
		{
			String sortingOption = "date_added";
			String sortingOrder = getSortingOrder(prevSortingOption, sortingOption, prevSortingOrder);
			
			saveSortingOptions(sortingOption, sortingOrder);
		}
		else if(id == R.id.sortDuration)
		{
			String sortingOption = "duration";
			String sortingOrder = getSortingOrder(prevSortingOption, sortingOption, prevSortingOrder);
			
			saveSortingOptions(sortingOption, sortingOrder);
		}
		else
			handled = super.onOptionsItemSelected(item);

		return handled;
	}

	/**
	 * Function to work out the sort order for the selected sorting option
	 * @param prevSortingOption The previous sorting option
	 * @param sortingOption The current sorting option
	 * @param prevSortingOrder The previous sort order (descending or ascending)
	 * @return Current sort order (ASC or DESC)
	 */
	private String getSortingOrder(String prevSortingOption, 
			String sortingOption, String prevSortingOrder) {
		// Picking the stored option again flips the order, and any other option starts at ASC.
		// With title and ASC stored, choosing title gives DESC, choosing title again gives ASC,
		// and choosing artist gives ASC. Comparisons ignore case, and any stored order other than
		// ASC flips to ASC.
		String sortingOrder;
		
		//Set order to ascending for new orders
		sortingOrder = "ASC";

		//change order if a previous order was applied
		if(sortingOption.equalsIgnoreCase(prevSortingOption))
		{
			if(prevSortingOrder.equalsIgnoreCase("ASC"))
				sortingOrder = "DESC";
			else
				sortingOrder = "ASC";
		}
		return sortingOrder;
	}
	
	/**
	 * Function to save user sorting selection
	 * @param sortingOption Current sorting option (e.g. title, artist, year, etc.)
	 * @param sortingOrder Current sort order (ASC or DESC)
	 */
	private void saveSortingOptions(String sortingOption, String sortingOrder) {		
	    // Both keys go out in one synchronous commit, so the option and order are saved together
	    // before the caller continues.
	    SharedPreferences.Editor editor = sp.edit();
	    editor.putString("com.mp3player.musicplayertinj.musicplayer      .sorting_option", sortingOption);
	    editor.putString("com.mp3player.musicplayertinj.musicplayer      .sorting_order", sortingOrder);
	    editor.commit();
	}
}
