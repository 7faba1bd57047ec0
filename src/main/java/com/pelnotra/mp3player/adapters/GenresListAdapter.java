/*
 * Binds each Genres entry in the held list to a row that shows only its genre name; setGenresList
 * swaps in a new list and refreshes.
 */
package com.pelnotra.mp3player.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.models.Genres;

import java.util.ArrayList;

/*
    GenresListAdapter : Adapter class for genres List
*/
public class GenresListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Genres> genresList;

	public GenresListAdapter(Context context,ArrayList<Genres> genresList) {
		mContext = context;
		this.genresList = genresList;
	}

	Typeface tf;
	@Override
	public int getCount() {
		return genresList.size();
	}

	@Override
	public Genres getItem(int position) {
		return genresList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		// Reuses the recycled row when given, inflating list_item_genres only for a new row.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			view = inflater.inflate(R.layout.list_item_genres, null);
		}

		TextView mtxtGenres = (TextView) view
				.findViewById(R.id.txt_genres_name);
		mtxtGenres.setText(genresList.get(position).getGenreName());

		return view;
	}

	public void setGenresList(ArrayList<Genres> genresList) {
		// A null list is ignored, keeping the current rows; otherwise notifyDataSetChanged rebinds
		// them.
		if (genresList != null) {
			this.genresList = genresList;
			notifyDataSetChanged();
		}
	}
}
