/*
 * Binds each Folder in the held list to a row that shows its name and either a folder icon or the
 * entry's album art. showAlbumArt is fixed at construction; setFolderList swaps in a new list and
 * refreshes.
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
import com.pelnotra.mp3player.models.Folder;

import java.util.ArrayList;

/*
    FolderListAdapter : Adapter class for folder list
*/
public class FolderListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Folder> folderList;
	private boolean showAlbumArt;
	public ImageLoader imageLoader;

	public FolderListAdapter(Context context,boolean showAlbumArt,ArrayList<Folder> folderList) {
		mContext = context;
		this.folderList = folderList;
		imageLoader=new ImageLoader(context.getApplicationContext());
		this.showAlbumArt=showAlbumArt;
	}

	@Override
	public int getCount() {
		return folderList.size();
	}

	@Override
	public Folder getItem(int position) {
		return folderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0, so rows carry no stable id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		// A row is inflated only when no recycled one is offered; a reused row keeps the icons and
		// visibility of whatever entry it last showed, so both branches below set the card and
		// folder icon every time.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			view = inflater.inflate(R.layout.list_item_folder, null);
		}
		ImageView imageAlbum=(ImageView)view.findViewById(R.id.image_album_art);
		ImageView imageFolder=(ImageView)view.findViewById(R.id.image_folder);
		TextView mtxtFolder=(TextView)view.findViewById(R.id.txt_folder_name);

		mtxtFolder.setText(folderList.get(position).getName());
		CardView cardView=(CardView)view.findViewById(R.id.cardView);
		// Folder entries get the static folder icon; other entries load their album image through
		// the loader, or show no art when album art is off.
		if(folderList.get(position).isFolder()){
			imageAlbum.setImageResource(R.drawable.folder);
			cardView.setVisibility(View.GONE);
			imageFolder.setVisibility(View.VISIBLE);
		}else{
			if (showAlbumArt)
				imageLoader.DisplayImage(folderList.get(position).getAlbumImage(), imageAlbum);
			cardView.setVisibility(showAlbumArt ? View.VISIBLE : View.GONE);
			imageFolder.setVisibility(View.GONE);
		}
		return view;
	}

	public void setFolderList(ArrayList<Folder> folderList) {
		// A null list leaves the current list in place; a non-null one replaces it and triggers a
		// rebind.
		if (folderList != null) {
			this.folderList = folderList;
			notifyDataSetChanged();
		}
	}
}
