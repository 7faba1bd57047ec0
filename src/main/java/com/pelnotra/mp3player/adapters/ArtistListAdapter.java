/*
 * Adapts a list of Artist objects to rows built from the album row layout with its art and card
 * hidden. Each row shows the artist name and the artist's song count. The list is held by
 * reference, so changes made by the caller show after a data-set notification.
 */
package com.pelnotra.mp3player.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.models.Artist;

import java.util.ArrayList;

/*
    ArtistListAdapter : Adapter class for artists List, using the album row without its art
*/
public class ArtistListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Artist> artistList;

	public ArtistListAdapter(Context context,ArrayList<Artist> artistList) {
		mContext = context;
		this.artistList = artistList;
	}

	@Override
	public int getCount() {
		return artistList.size();
	}

	@Override
	public Artist getItem(int position) {
		return artistList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers must use the position, not the id, to find an artist.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		// Art and card are hidden only when a row is inflated. A recycled row keeps them hidden
		// because it came from this adapter.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// Inflating with a null parent means the row's root layout parameters from the XML are
			// not applied.
			view = inflater.inflate(R.layout.list_item_album, null);
			view.findViewById(R.id.image_album_art).setVisibility(View.GONE);
			view.findViewById(R.id.cardView).setVisibility(View.GONE);
		}

		TextView mtxtArtist = (TextView) view
				.findViewById(R.id.txt_album_name);
		TextView mtxtArtistCountSongs=(TextView)view.findViewById(R.id.txt_listitem_number_songs);
		mtxtArtist.setText(artistList.get(position).getName());
		// For an artist with 12 songs, the row reads "total tracks: 12".
		mtxtArtistCountSongs.setText("total tracks: " + String.valueOf(artistList.get(position).getNumberOfSongs()));

		return view;
	}
}
