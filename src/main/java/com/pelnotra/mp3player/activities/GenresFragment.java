/*
 * Lists the audio genres known to MediaStore and opens PlayMusicActivity for the tapped genre,
 * passing its id and name. genresList is filled by listAllGenres, handed to the adapter, narrowed
 * in place by the search dialog and rebuilt by reset, which the show-all button triggers. The menu
 * handler passes album-art and sort items to the host activity, and setTheme paints the background
 * from the saved body colour.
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
import com.pelnotra.mp3player.adapters.GenresListAdapter;
import com.pelnotra.mp3player.helper.Utilities;
import com.pelnotra.mp3player.models.Genres;

import java.util.ArrayList;

public class GenresFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener{
    private LinearLayout layout;
    private ListView lv;
    /**
     * The same instance is shared with the adapter and the search filter; listAllGenres adds to it
     * and returns it.
     */
    private ArrayList<Genres> genresList;
    private GenresListAdapter listAdapter;
    private ImageView btnShowAllGenres;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_genres, container, false);
        layout = (LinearLayout) v.findViewById(R.id.main_layout);

        lv = (ListView) v.findViewById(R.id.list_genres);
        lv.setOnItemClickListener(this);

        // An empty list must exist before listAllGenres runs, because that method adds to this
        // field instead of creating its own list.
        genresList = new ArrayList<Genres>();

        genresList = listAllGenres();
        listAdapter = new GenresListAdapter(getActivity(), genresList);
        lv.setAdapter(listAdapter);

        btnShowAllGenres = (ImageView) v.findViewById(R.id.btnShowAllGenres);
        btnShowAllGenres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Reloads every genre after a search; reset also hides this button again.
               reset();
            }
        });
        // Hidden until a search narrows the list.
        btnShowAllGenres.setVisibility(View.GONE);
        setTheme();
        return v;
    }

    /**
     * Queries only the name and id columns; getColumnIndexOrThrow throws IllegalArgumentException
     * if either column is missing. The id is read as text and parsed into a long for the Genres
     * model, so a non-numeric id throws NumberFormatException.
     */
    private ArrayList<Genres> listAllGenres() {
        ContentResolver contentResolver = getActivity().getContentResolver();

        String[] projection = new String[] {
                MediaStore.Audio.Genres.NAME,
                MediaStore.Audio.Genres._ID
        };
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = "";

        Cursor cursor = contentResolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, projection,
                selection, selectionArgs, sortOrder);
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                do {
                    Genres genres = new Genres();
                    String genreName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME));
                    genres.setGenreName(genreName);
                    String genreId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID));
                    genres.setGenreId(Long.parseLong(genreId));

                    // Rows are added in the order the cursor returns them; no sorting is done
                    // here.
                    genresList.add(genres);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return genresList;
    }

    public void onClick(View v) {
    }

    /**
     * position maps straight into genresList because the adapter wraps that same list, so taps
     * stay correct after filtering.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(getActivity(), PlayMusicActivity.class);
        // The id sent here is the long parsed from MediaStore's _ID column in listAllGenres.
        i.putExtra("com.mp3player.musicplayertinj.musicplayer      .genre_id", genresList.get(position).getGenreId());
        i.putExtra("com.mp3player.musicplayertinj.musicplayer      .genre_name", genresList.get(position).getGenreName());
        startActivity(i);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This result is ignored: each matched branch returns true itself, and unmatched items
        // call the superclass a second time for the return value.
        super.onOptionsItemSelected(item);

        int id = item.getItemId();

        // The host must be a Mp3PlayerActivity or these casts throw ClassCastException; each sort
        // item calls the same sortSongs method.
        if (id == R.id.action_album) {
            ((Mp3PlayerActivity)getActivity()).showHideAlbumArt();
            return true;
        } else if (id == R.id.action_search) {
            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getActivity());
            View promptView = layoutInflaterAndroid.inflate(com.pelnotra.mp3player.R.layout.prompts, null);
            final AlertDialog alertD;
            TextView txtTitle = (TextView) promptView.findViewById(R.id.textView);
            final EditText text = (EditText) promptView.findViewById(R.id.userInput);
            txtTitle.setText("Search Genres");
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setView(promptView);
            final EditText input = (EditText) promptView.findViewById(R.id.userInput);
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Iterating from the end keeps removals from skipping entries.
                                    // A case-insensitive substring test decides, so "hop" keeps
                                    // "Hip-Hop", and empty input keeps every genre.
                                    for (int i = genresList.size() -1; i >= 0; i--){
                                        if (genresList.get(i) != null && genresList.get(i).getGenreName() != null){
                                            if (input.getText() != null) {
                                                if (!genresList.get(i).getGenreName().toLowerCase().contains(String.valueOf(input.getText()).toLowerCase())){
                                                    genresList.remove(i);
                                                }
                                            }
                                        }
                                    }
                                    listAdapter.notifyDataSetChanged();
                                    // Shows the way back to the full list after any search, even
                                    // one that removed nothing.
                                    btnShowAllGenres.setVisibility(View.VISIBLE);
                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            alertD = alertDialogBuilder.create();
            alertD.show();
            return true;

        } else if (id == R.id.sortTitle) {
            ((Mp3PlayerActivity) getActivity()).sortSongs();
            return true;
        } else if (id == R.id.sortArtist) {
            ((Mp3PlayerActivity) getActivity()).sortSongs();
            return true;
        } else if (id == R.id.sortAlbum) {
            ((Mp3PlayerActivity) getActivity()).sortSongs();
            return true;
        } else if (id == R.id.sortYear) {
            ((Mp3PlayerActivity) getActivity()).sortSongs();
            return true;
        } else if (id == R.id.sortDateAdded) {
            ((Mp3PlayerActivity) getActivity()).sortSongs();
            return true;
        } else if (id == R.id.sortDuration) {
            ((Mp3PlayerActivity) getActivity()).sortSongs();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Restores the unfiltered genre list and attaches a new adapter to it.
     */
    public void reset(){

        btnShowAllGenres.setVisibility(View.GONE);
        // listAllGenres appends to the current list, so drop the filtered entries first
        genresList.clear();
        genresList = listAllGenres();
        listAdapter = new GenresListAdapter(getActivity(), genresList);
        lv.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * The background is either a four-stop top-to-bottom gradient (body colour, brightened by 1.4,
     * brightened by 1.1, body colour) or the flat colour. An invalid saved colour string makes
     * Color.parseColor throw IllegalArgumentException.
     */
    public void setTheme() {
        SharedPreferences sp = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String bodyColor = sp.getString("com.mp3player.musicplayertinj.musicplayer      .theme_color_body", getResources().getString(R.string.default_body_color));
        Boolean enableGradientEffect = sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .theme_color_enable_gradient_effect", true);
        if (enableGradientEffect) {
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                    Color.parseColor(bodyColor), Utilities.getBrightness(bodyColor, 1.4D), Utilities.getBrightness(bodyColor, 1.1D), Color.parseColor(bodyColor)});
            // setBackground needs API 16; earlier versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                layout.setBackgroundDrawable(gd);
            } else {
                layout.setBackground(gd);
            }
        } else {
            layout.setBackgroundColor(Color.parseColor(bodyColor));
        }
    }

}
