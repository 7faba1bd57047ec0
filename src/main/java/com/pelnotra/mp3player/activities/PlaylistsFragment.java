/*
 * Shows a list of playlists and opens the player on a tapped one. It also handles the shared
 * options menu: album-art toggle, a name search and sort items. reset reloads the full list from
 * Playlist.listAllPlaylists and rebuilds the adapter over that list. The search dialog removes
 * rows from the same list object, and onItemClick reads from it as well. So a row's position
 * always matches the playlist shown there until the next reset. setTheme paints the root layout
 * from saved preferences, either as a vertical gradient or as a flat colour.
 */
package com.pelnotra.mp3player.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.helper.Utilities;
import com.pelnotra.mp3player.models.Playlist;

import java.util.ArrayList;

/**
 * Lists Recently Added and every MediaStore playlist. Tapping one opens PlayMusicActivity with
 * that playlist's id and name.
 */
public class PlaylistsFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Root of the genres layout, reused here. setTheme paints its background.
     */
    private LinearLayout layout;
    private ListView lv;
    /**
     * Shared by the adapter, the search filter and onItemClick. reset replaces it with a fresh
     * list each time.
     */
    private ArrayList<Playlist> playlistList;
    private ArrayAdapter<Playlist> listAdapter;
    /**
     * Shown only while a search filter is active. Tapping it calls reset, which reloads everything
     * and hides it again.
     */
    private ImageView btnShowAllPlaylists;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_genres, container, false);
        layout = (LinearLayout) v.findViewById(R.id.main_layout);

        lv = (ListView) v.findViewById(R.id.list_genres);
        lv.setOnItemClickListener(this);

        btnShowAllPlaylists = (ImageView) v.findViewById(R.id.btnShowAllGenres);
        btnShowAllPlaylists.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });
        // reset must run before setTheme's result matters and before any tap, since it creates
        // playlistList and listAdapter that the click and search handlers use.
        reset();
        setTheme();
        return v;
    }

    /**
     * Recently Added goes with its pseudo id (-2), which PlayMusicFragment lists newest first.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(getActivity(), PlayMusicActivity.class);
        // Position comes from the ListView and indexes playlistList directly. This is valid
        // because the adapter wraps that exact list.
        i.putExtra(PlayMusicFragment.PLAYLIST_ID, playlistList.get(position).getPlaylistId());
        i.putExtra(PlayMusicFragment.PLAYLIST_NAME, playlistList.get(position).getName());
        startActivity(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass gets the item first. Its return value is ignored, and the ids below are
        // then handled here.
        super.onOptionsItemSelected(item);

        int id = item.getItemId();

        // The album-art and sort items are forwarded to the hosting Mp3PlayerActivity. This
        // fragment must be hosted there, or the cast fails.
        if (id == R.id.action_album) {
            ((Mp3PlayerActivity) getActivity()).showHideAlbumArt();
            return true;
        } else if (id == R.id.action_search) {
            View promptView = LayoutInflater.from(getActivity()).inflate(R.layout.prompts, null);
            TextView txtTitle = (TextView) promptView.findViewById(R.id.textView);
            txtTitle.setText("Search Playlists");
            final EditText input = (EditText) promptView.findViewById(R.id.userInput);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setView(promptView);
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                // Filtering narrows the current list rather than the full one. A
                                // second search therefore only searches what the first left, until
                                // show-all resets it. An empty query keeps every row, since every
                                // string contains the empty string.
                                public void onClick(DialogInterface dialog, int id) {
                                    // Case-insensitive substring match, walked backwards so removals skip nothing.
                                    for (int i = playlistList.size() - 1; i >= 0; i--) {
                                        // Entries with a null name are never removed by a search.
                                        if (playlistList.get(i) != null && playlistList.get(i).getName() != null && input.getText() != null) {
                                            if (!playlistList.get(i).getName().toLowerCase().contains(String.valueOf(input.getText()).toLowerCase())) {
                                                playlistList.remove(i);
                                            }
                                        }
                                    }
                                    // The adapter holds the same list, so notifying it is enough
                                    // to redraw the filtered rows without building a new adapter.
                                    listAdapter.notifyDataSetChanged();
                                    btnShowAllPlaylists.setVisibility(View.VISIBLE);
                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                // Cancel leaves the list untouched.
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            alertDialogBuilder.create().show();
            return true;
        } else if (id == R.id.sortTitle || id == R.id.sortArtist || id == R.id.sortAlbum
                || id == R.id.sortYear || id == R.id.sortDateAdded || id == R.id.sortDuration) {
            ((Mp3PlayerActivity) getActivity()).sortSongs();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Loads every playlist (at start, after a search or a new playlist) and hides the show-all
     * button. Rows show the playlist name in the genres row layout; the adapter works on
     * playlistList itself, so a search filters it in place.
     */
    public void reset() {
        // A freshly loaded list has no filter to undo.
        btnShowAllPlaylists.setVisibility(View.GONE);
        playlistList = Playlist.listAllPlaylists(getActivity());
        // The adapter is rebuilt each time because playlistList is a new list object after every
        // reload.
        listAdapter = new ArrayAdapter<Playlist>(getActivity(), R.layout.list_item_genres, R.id.txt_genres_name, playlistList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(R.id.txt_genres_name)).setText(getItem(position).getName());
                return view;
            }
        };
        lv.setAdapter(listAdapter);
    }

    /**
     * bodyColor must parse with Color.parseColor. Same gradient as the sibling tabs.
     */
    public void setTheme() {
        // Both theme values live in the app's private preference file. The body colour falls back
        // to the default resource, and the gradient flag defaults to on.
        SharedPreferences sp = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String bodyColor = sp.getString("com.mp3player.musicplayertinj.musicplayer      .theme_color_body", getResources().getString(R.string.default_body_color));
        Boolean enableGradientEffect = sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .theme_color_enable_gradient_effect", true);
        if (enableGradientEffect) {
            // The gradient runs top to bottom through four stops: the body colour, a 1.4
            // brightness variant, a 1.1 variant, and the body colour again.
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                    Color.parseColor(bodyColor), Utilities.getBrightness(bodyColor, 1.4D), Utilities.getBrightness(bodyColor, 1.1D), Color.parseColor(bodyColor)});
            // setBackground exists only from API 16 (Jelly Bean), so older devices use the
            // deprecated setBackgroundDrawable.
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
