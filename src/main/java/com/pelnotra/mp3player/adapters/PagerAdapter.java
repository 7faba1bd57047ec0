/*
 * Supplies the fragments for a tabbed ViewPager: positions 0 to 5 map to player, playlists,
 * artists, albums, genres and folders. getItem creates the fragment for a position and remembers
 * it in a field, and getCurrentFragment hands back that remembered instance. The tab count comes
 * from the caller and getCount returns it unchanged.
 */
package com.pelnotra.mp3player.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelnotra.mp3player.activities.AlbumsFragment;
import com.pelnotra.mp3player.activities.ArtistsFragment;
import com.pelnotra.mp3player.activities.FoldersFragment;
import com.pelnotra.mp3player.activities.GenresFragment;
import com.pelnotra.mp3player.activities.Mp3PlayerFragment;
import com.pelnotra.mp3player.activities.PlaylistsFragment;

/**
 * Adapter for ViewPager
 */

public class PagerAdapter extends FragmentPagerAdapter {

	int mNumOfTabs;
	private Mp3PlayerFragment mp3PlayerFragment;
	private PlaylistsFragment playlistFragment;
	private ArtistsFragment artistsFragment;
	private AlbumsFragment albumsFragment;
	private GenresFragment genresFragment;
	private FoldersFragment foldersFragment;

	public PagerAdapter(FragmentManager fm, int numOfTabs) {
		super(fm);
		this.mNumOfTabs = numOfTabs;
	}
	/**
	 * FragmentPagerAdapter calls getItem only when its FragmentManager holds no fragment for a
	 * position, so this returns null for a tab not yet created through getItem, and for any
	 * position outside 0 to 5.
	 */
	public Fragment getCurrentFragment(int position){
		Fragment fragment;
		switch (position) {
			case 0:
				fragment = mp3PlayerFragment;
				break;
			case 1:
				fragment = playlistFragment;
				break;
			case 2:
				fragment = artistsFragment;
				break;
			case 3:
				fragment = albumsFragment;
				break;
			case 4:
				fragment = genresFragment;
				break;
			case 5:
				fragment = foldersFragment;
				break;
			default:
				fragment = null;

		}

		return fragment;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		switch (position) {
		case 0:
			mp3PlayerFragment = new Mp3PlayerFragment();
			fragment = mp3PlayerFragment;
			break;
		case 1:
			playlistFragment = new PlaylistsFragment();
			fragment = playlistFragment;
			break;
		case 2:
			artistsFragment = new ArtistsFragment();
			fragment = artistsFragment;
			break;
		case 3:
			albumsFragment = new AlbumsFragment();
			fragment = albumsFragment;
			break;
			case 4:
				genresFragment = new GenresFragment();
				fragment = genresFragment;
				break;
			case 5:
				foldersFragment = new FoldersFragment();
				fragment = foldersFragment;
				break;
		default:
			// A tab count above 6 reaches this branch and gets null.
			fragment = null;

		}

		return fragment;

	}

	@Override
	public int getCount() {
		return mNumOfTabs;
	}
}
