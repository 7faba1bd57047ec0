/*
 * Binds each Album in the held list to a row showing its name, a track count and, when enabled,
 * album art fetched through an ImageLoader. setAlbumsList swaps the list for another and refreshes
 * the rows.
 */
package com.pelnotra.mp3player.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.lazylist.ImageLoader;
import com.pelnotra.mp3player.models.Album;

import java.util.ArrayList;

public class AlbumListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Album> albumList;
	private boolean showAlbumArt;
	public ImageLoader imageLoader;

	public AlbumListAdapter(Context context,ArrayList<Album> albumList,boolean showAlbumArt) {
		mContext = context;
		this.albumList = albumList;
		// The loader is built from the application context; mContext is used only for inflating
		// rows.
		imageLoader=new ImageLoader(context.getApplicationContext());
		this.showAlbumArt=showAlbumArt;

	}

	@Override
	public int getCount() {
		return albumList.size();
	}

	@Override
	public Album getItem(int position) {
		return albumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		// Inflates only when no recycled row is offered; a recycled row still holds the last
		// album's state, which is why both branches below set the visibility of the art and card.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			view = inflater.inflate(R.layout.list_item_album, null);
		}

		TextView mtxtAlbum = (TextView) view
				.findViewById(R.id.txt_album_name);
		ImageView imageAlbumArt=(ImageView)view.findViewById(R.id.image_album_art);
		TextView mtxtAlbumCountSongs=(TextView)view.findViewById(R.id.txt_listitem_number_songs);
		mtxtAlbum.setText(albumList.get(position).getAlbumName());
		// An album with 12 songs shows "total tracks: 12".
		mtxtAlbumCountSongs.setText("total tracks: " + String.valueOf(albumList.get(position).getNumberOfSongs()));

		CardView cardView=(CardView)view.findViewById(R.id.cardView);
		if(showAlbumArt){
			imageLoader.DisplayImage(albumList.get(position).getAlbumImage(), imageAlbumArt);
			imageAlbumArt.setVisibility(View.VISIBLE);
			cardView.setVisibility(View.VISIBLE);
		}else{
			imageAlbumArt.setVisibility(View.GONE);
			cardView.setVisibility(View.GONE);
		}

		return view;
	}

	public void setAlbumsList(
			ArrayList<Album> albumList) {
		// A null list is ignored and the old one kept; otherwise notifyDataSetChanged makes the
		// list rebind its rows.
		if (albumList != null) {
			this.albumList = albumList;
			notifyDataSetChanged();
		}
	}
}
