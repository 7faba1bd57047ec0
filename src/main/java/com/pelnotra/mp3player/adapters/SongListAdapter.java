/*
 * Binds each Song in the held list to a row with name, artist, duration and optional album art,
 * and marks one selected row. The selected row gets a background from the body colour at
 * getBrightness factor 0.85 and a visible equalizer animation; every other row is transparent with
 * the equalizer hidden. Callers move the mark with setSelectedPosition and change the tint with
 * changeBodyColor.
 */
package com.pelnotra.mp3player.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.helper.Utilities;
import com.pelnotra.mp3player.lazylist.ImageLoader;
import com.pelnotra.mp3player.models.Song;

import java.util.ArrayList;

/**
 * SongListAdapter : Adapter class for song list
 */
public class SongListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Song> songList;
	private boolean showAlbumArt;
	public ImageLoader imageLoader;
	/**
	 * -1 matches no row, since positions start at 0, so no row is highlighted until a position is
	 * set.
	 */
	private int selectedPosition;
	private String bodyColor;
	public SongListAdapter(Context context, ArrayList<Song> songList,boolean showAlbumArt,String bodyColor) {
		mContext = context;
		this.songList = songList;
		imageLoader=new ImageLoader(context.getApplicationContext());
		this.showAlbumArt=showAlbumArt;
		selectedPosition=-1;
		this.bodyColor=bodyColor;
	}

	@Override
	public int getCount() {
		return songList.size();
	}

	@Override
	public Song getItem(int position) {
		return songList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			view = inflater.inflate(R.layout.list_item_song, null);
		}

		ImageView imageAlbumArt=(ImageView)view.findViewById(R.id.image_album_art);
		TextView mtxtSongName = (TextView) view.findViewById(R.id.txt_listitem_filename);
		TextView mTxtSongDuration=(TextView)view.findViewById(R.id.txt_listitem_duration);
		TextView mTxtArtist=(TextView)view.findViewById(R.id.txt_listitem_artist);
		CardView cardView=(CardView)view.findViewById(R.id.cardView);

		// Loading equalizer frame animation
		ImageView imageEqualizerEffect=(ImageView)view.findViewById(R.id.image_equalizer_effect);
		// Each bind reassigns the frame drawable and starts it, whether or not the row then shows
		// it.
		imageEqualizerEffect.setBackgroundResource(R.drawable.equalizer_effect);
		AnimationDrawable frameAnimation = (AnimationDrawable) imageEqualizerEffect.getBackground();
		frameAnimation.start(); // Starting the animation

		// The match is by index, not by Song, so after setSongsList the mark stays on the same
		// index even if a different song now sits there.
		if(position==getSelectedPosition()){
			view.setBackgroundColor(Utilities.getBrightness(bodyColor, .85));

			imageEqualizerEffect.setVisibility(View.VISIBLE);
		}else{
			view.setBackgroundColor(Color.TRANSPARENT);
			imageEqualizerEffect.setVisibility(View.GONE);
		}
		if(showAlbumArt){
			imageLoader.DisplayImage(songList.get(position).getAlbumImage(), imageAlbumArt);
			imageAlbumArt.setVisibility(View.VISIBLE);
			cardView.setVisibility(View.VISIBLE);
		}else{
			imageAlbumArt.setVisibility(View.GONE);
			cardView.setVisibility(View.GONE);
		}
		mtxtSongName.setText(songList.get(position).getSongName());
		mTxtArtist.setText(songList.get(position).getArtist());
		mTxtSongDuration.setText(songList.get(position).getSongDuration());
		return view;
	}

	/**
	 * Only stores the colour; rows pick it up the next time getView binds them, so callers must
	 * refresh the list to see it.
	 */
	public void changeBodyColor(String bodyColor){
		this.bodyColor=bodyColor;
	}
	public void setSongsList(ArrayList<Song> songList) {
		if (songList != null) {
			this.songList = songList;
			notifyDataSetChanged();
		}
	}

	/**
	 * Does not call notifyDataSetChanged; the highlight moves only when rows are rebound, so the
	 * caller must refresh the list.
	 */
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}

	/**
	 * Returns selected position
	 *
	 * @return position
	 */
	public int getSelectedPosition() {
		return this.selectedPosition;
	}
}
