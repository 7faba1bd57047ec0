/*
 * Browses the device's audio library as a folder tree. listAllFolders queries MediaStore for every
 * audio track and turns each qualifying track under currentPath into a song row, if it sits
 * directly in that folder, or into one row per distinct first subfolder. Tapping a folder row
 * appends its name to currentPath and relists; tapping a song row or the floating button starts
 * PlayMusicActivity with the folder path and the include-subfolder flag. The back, default-folder
 * and show-all buttons move or save currentPath and relist through reset, and
 * checkIfIsRootDirectory then decides which buttons show. folderList is shared by the listing
 * code, the adapter and the search filter, so every relist clears it first because listAllFolders
 * adds to it.
 */
package com.pelnotra.mp3player.activities;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.adapters.FolderListAdapter;
import com.pelnotra.mp3player.helper.Utilities;
import com.pelnotra.mp3player.models.Folder;
import com.pelnotra.mp3player.models.Song;

import java.io.File;
import java.util.ArrayList;

/**
 * currentPath starts at the saved default folder and is kept as an absolute path with no trailing
 * slash, since child paths are built by appending "/" plus a name and tracks are matched against
 * currentPath + "/".
 */
public class FoldersFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener{
    /**
     * Backs the list view: the same instance is handed to the adapter, filtered in place by
     * search, and refilled by listAllFolders, which adds to this field rather than building a new
     * list.
     */
    private ArrayList<Folder> folderList;
    private FolderListAdapter listAdapter;
    private ListView lv;
    private String defaultFolder;

    private ImageView btnDefaultFolder;
    private ImageView btnShowAllFolders;
    private ImageView btnBack;
    /**
     * Top-level storage directory from getRoot; at this path the back and default-folder buttons
     * are hidden.
     */
    private String root;
    /**
     * Compared against MediaStore track durations, which are in milliseconds, so the default of
     * 15000 means 15 seconds.
     */
    private long durationFilter;
    private ArrayList<Song> mSongList;
    private String currentPath;
    private SharedPreferences.Editor editor;
    /**
     * Saved toggle that is only passed on to PlayMusicActivity; listAllFolders does not read it.
     */
    private boolean includeSubfolder;

    private CoordinatorLayout layout;
    private FloatingActionButton fab;
    private boolean showAlbumArt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // root must be set before the default folder is read, because it is the fallback when no
        // default folder has been saved.
        root = getRoot();
        sp = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        editor = sp.edit();
        // The key must match the one written by the default-folder button so a saved path is
        // picked up the next time the fragment is created.
        defaultFolder = sp.getString("com.mp3player.musicplayertinj.musicplayer      .default_folder", root);
        includeSubfolder = sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .include_subfolder", false);
        // Browsing starts at the saved default, so a pinned folder opens directly instead of at
        // root.
        currentPath = defaultFolder;
    }

    /**
     * Cuts the external storage path down to its first component: "/storage/emulated/0" splits
     * into "", "storage", "emulated" and "0", which gives "/storage". A path that splits into
     * fewer than two pieces is returned unchanged.
     */
    public String getRoot(){
        String externalStorage = Environment.getExternalStorageDirectory().toString();
        String[] paths = externalStorage.split("/");
        if (paths.length >= 2){
            externalStorage = "/" + paths[1];
        }
        return externalStorage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_folders, container, false);
        layout = (CoordinatorLayout) v.findViewById(R.id.main_layout);
        fab = (FloatingActionButton) v.findViewById(R.id.fab);
        lv = (ListView) v.findViewById(R.id.list_folders);
        lv.setOnItemClickListener(this);
        // Both preferences are read before listAllFolders runs, because the listing uses them to
        // filter tracks and to decide whether to look up album art.
        durationFilter = sp.getLong("com.mp3player.musicplayertinj.musicplayer      .duration_filter", 15000L);
        showAlbumArt = sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .album_art", true);

        // listAllFolders adds into the folderList field, so the field must hold an empty list
        // before the call; the list it returns is that same list.
        folderList = new ArrayList<Folder>();
        folderList = listAllFolders(currentPath);

        listAdapter = new FolderListAdapter(getActivity(), showAlbumArt, folderList);
        lv.setAdapter(listAdapter);
        btnShowAllFolders = (ImageView) v.findViewById(R.id.btnShowAllFolders);
        btnShowAllFolders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the unfiltered listing for currentPath after a search, then restores the
                // back and default-folder buttons that the search hid.
                reset();
                btnShowAllFolders.setVisibility(View.GONE);
                checkIfIsRootDirectory();
            }
        });
        btnShowAllFolders.setVisibility(View.GONE);
        btnBack = (ImageView) v.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves up one directory; no root check is needed here because
                // checkIfIsRootDirectory hides this button once currentPath equals root.
                File file = new File(currentPath);
                currentPath = file.getParent();
                reset();
                checkIfIsRootDirectory();
            }
        });
        btnDefaultFolder = (ImageView) v.findViewById(R.id.btnDefaultFolder);
        btnDefaultFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "Default folder set", Toast.LENGTH_LONG).show();
                // commit writes synchronously, so the path is stored before the click handler
                // returns.
                editor.putString("com.mp3player.musicplayertinj.musicplayer      .default_folder", currentPath);
                editor.commit();
            }
        });
        // Sets the first button state for the starting path, which may be the saved default rather
        // than root.
        checkIfIsRootDirectory();
        fab.setOnClickListener( new View.OnClickListener(){
            public void onClick(View view) {
                // Plays the whole folder being browsed; no song path is passed, unlike a tap on a
                // song row.
                Intent i = new Intent(getActivity(), PlayMusicActivity.class);
                i.putExtra("com.mp3player.musicplayertinj.musicplayer      .folder_path", currentPath);
                i.putExtra("com.mp3player.musicplayertinj.musicplayer      .include_subfolder", includeSubfolder);
                startActivity(i);
            }
        });
        setTheme();
        return v;
    }

    /**
     * Tints the floating button with the body colour brightened by 1.5. The background is either a
     * four-stop top-to-bottom gradient (body, 1.4 brighter, 1.1 brighter, body) or the flat body
     * colour. Color.parseColor throws IllegalArgumentException if the stored colour string is not
     * a valid colour.
     */
    public void setTheme() {
        SharedPreferences sp = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String bodyColor = sp.getString("com.mp3player.musicplayertinj.musicplayer      .theme_color_body", getResources().getString(R.string.default_body_color));
        fab.setBackgroundTintList(ColorStateList.valueOf(Utilities.getBrightness(bodyColor, 1.5D)));
        Boolean enableGradientEffect = sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .theme_color_enable_gradient_effect", true);
        if (enableGradientEffect) {
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                    Color.parseColor(bodyColor), Utilities.getBrightness(bodyColor, 1.4D), Utilities.getBrightness(bodyColor, 1.1D), Color.parseColor(bodyColor)});
            // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                layout.setBackgroundDrawable(gd);
            } else {
                layout.setBackground(gd);
            }
        } else {
            layout.setBackgroundColor(Color.parseColor(bodyColor));
        }
    }

    // Check if Folder exists
    private boolean contains(ArrayList<Folder> folders, String folderName){
        // Matches on the exact, case-sensitive name, so each subfolder gets one row however many
        // tracks it holds.
        for(Folder folder : folders){
            if (folder.getName().equals(folderName)){
                return true;
            }
        }
        return false;
    }

    /**
     * Scans every external audio track in a single MediaStore query and keeps those under
     * currentPath. Songs are appended in cursor order, while folders are inserted at index 0, so
     * folder rows sit above song rows in reverse order of discovery. A folder row takes its full
     * path and album art from the first track found inside it.
     */
    public ArrayList<Folder> listAllFolders(String currentPath) {
        ContentResolver musicResolver = getActivity().getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String selection = null;
        String[] selectionArgs = null;
        Cursor musicCursor = musicResolver.query(musicUri, null, selection, selectionArgs, null);
        //iterate over results if valid
        if (musicCursor != null) {
            if (musicCursor.moveToFirst()) {
                do {
                    // The title is cut at its first dot, so "intro.mp3" becomes "intro"; it only
                    // decides whether the file lookup below runs.
                    String[] res = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)).split("\\.");
                    String fullPath = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    Long durationLong = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    String duration = Utilities.getDuration(durationLong);
                    String title = "";
                    if (res.length > 0){
                        title = res[0];
                    }
                    // If the formatted duration is "00:00" or the title is empty, the file itself
                    // is read with MediaMetadataRetriever. Any failure there, including a missing
                    // duration that makes parseLong throw, is swallowed and the cursor values
                    // stay.
                    if (duration.equals("00:00") || title == null || title.isEmpty()) {
                        android.media.MediaMetadataRetriever mmr = new android.media.MediaMetadataRetriever();
                        try {
                            mmr.setDataSource(fullPath);
                            String durationStr = mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
                            durationLong = Long.parseLong(durationStr);
                            duration = Utilities.getDuration(durationLong);
                            title = mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_TITLE);
                        } catch (Exception e) {
                        } finally {
                            // Release runs in finally, so the retriever is freed even after a
                            // failed read.
                            try { mmr.release(); } catch (Exception e) { }
                        }
                    }
                    // Keeps only tracks strictly longer than durationFilter that lie under
                    // currentPath, not in a sibling folder whose name merely starts the same.
                    if (durationLong > durationFilter && fullPath != null && !fullPath.isEmpty() && fullPath.startsWith(currentPath + "/")) {

                        // With currentPath "/storage" and fullPath "/storage/Music/Rock/a.mp3",
                        // noRoot is "/Music/Rock/a.mp3" and parts has four entries, which gives
                        // folder row "Music"; "/storage/a.mp3" gives two parts and a song row.
                        String noRoot = fullPath.replace(currentPath, "");
                        String[] parts = noRoot.split("/");
                        // 0 = "" (not used)
                        // 1 = folder name, or song name if it is the last part
                        // 2 and above = rest of the path inside that folder
                        if (parts.length >= 2) {
                            Folder f = new Folder();
                            f.setName(parts[1]);
                            f.setFullPath(fullPath);
                            int albumIdColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                            String albumIdText = musicCursor.getString(albumIdColumn);
                            // Album art is looked up only when enabled; an album id that does not
                            // parse as a number leaves the image as an empty string.
                            if (showAlbumArt){
                                try {
                                    String folderAlbumArt = Utilities.getAlbumArt(Long.parseLong(albumIdText), getActivity());
                                    f.setAlbumImage(folderAlbumArt);
                                } catch (NumberFormatException e) {
                                    f.setAlbumImage("");
                                }
                            } else {
                                f.setAlbumImage("");
                            }
                            if (parts.length == 2) {
                                f.setIsFolder(false);
                                folderList.add(f);
                            } else {
                                // Parts.length > 2, folders
                                f.setIsFolder(true);
                                // Only the first track in a subfolder creates its row; later
                                // tracks in the same subfolder fail this name check.
                                if (!contains(folderList, parts[1])) {
                                    folderList.add(0, f);
                                }
                            }
                        }
                    }

                }
                while (musicCursor.moveToNext());
            }
            musicCursor.close();
        }
        return folderList;
    }

    /**
     * The buttons register their own anonymous listeners, so this method body is empty.
     */
    public void onClick(View v) {
    }

    /**
     * position indexes folderList directly, which works because the adapter wraps that same list,
     * including after the in-place search filter.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (!folderList.get(position).isFolder()){
            Intent i = new Intent(getActivity(), PlayMusicActivity.class);
            i.putExtra("com.mp3player.musicplayertinj.musicplayer      .folder_path", currentPath);
            // Passes the tapped track's full path so playback can start from it within the current
            // folder.
            i.putExtra("com.mp3player.musicplayertinj.musicplayer      .selected_song_path", folderList.get(position).getFullPath());
            i.putExtra("com.mp3player.musicplayertinj.musicplayer      .include_subfolder", includeSubfolder);
            startActivity(i);
        } else {
            // Goes down into the tapped folder; the list is cleared before relisting because
            // listAllFolders adds to it, and a new adapter is attached.
            currentPath += "/" + folderList.get(position).getName();
                btnShowAllFolders.setVisibility(View.GONE);
                folderList.clear();
                folderList = listAllFolders(currentPath);
                listAdapter = new FolderListAdapter(getActivity(), showAlbumArt, folderList);
                lv.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();
            checkIfIsRootDirectory();
        }

    }

    private void checkIfIsRootDirectory(){
        // The comparison ignores case. At root the back and default-folder buttons are hidden;
        // anywhere below root they are shown.
        if (!currentPath.equalsIgnoreCase(root)){
            btnBack.setVisibility(View.VISIBLE);
            btnDefaultFolder.setVisibility(View.VISIBLE);
        } else {
            btnBack.setVisibility(View.GONE);
            btnDefaultFolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The include-subfolder item is made visible for the folder view; its toggle is handled in
        // onOptionsItemSelected.
        menu.findItem(R.id.action_include_subfolder).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This superclass result is ignored: matched items return true at the end, and unmatched
        // ones call the superclass again for the return value.
        super.onOptionsItemSelected(item);

        int id = item.getItemId();

        // Album-art and sort items are passed to the host activity, which must be a
        // Mp3PlayerActivity or the cast throws ClassCastException; each sort item calls the same
        // sortSongs method.
        if (id == R.id.action_album) {
            ((Mp3PlayerActivity) getActivity()).showHideAlbumArt();
        } else if (id == R.id.action_search) {
            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getActivity());
            View promptView = layoutInflaterAndroid.inflate(com.pelnotra.mp3player.R.layout.prompts, null);
            final AlertDialog alertD;
            TextView txtTitle = (TextView) promptView.findViewById(R.id.textView);
            final EditText text = (EditText) promptView.findViewById(R.id.userInput);
            txtTitle.setText("Search Folders");
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setView(promptView);
            final EditText input = (EditText) promptView.findViewById(R.id.userInput);
            // setCancelable(false) means back presses and outside touches do not close the dialog;
            // only OK or Cancel does.
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Walks backwards so that removing an entry does not shift the
                                    // indices still to be checked. A case-insensitive substring
                                    // test decides: input "rock" keeps "Rock" and "Progrock", and
                                    // empty input keeps every row.
                                    for (int i = folderList.size() -1; i >= 0; i--){
                                        if (folderList.get(i) != null && folderList.get(i).getName() != null){
                                            if (input.getText() != null) {
                                                if (!folderList.get(i).getName().toLowerCase().contains(String.valueOf(input.getText()).toLowerCase())){
                                                    folderList.remove(i);
                                                }
                                            }
                                        }
                                    }
                                    listAdapter.notifyDataSetChanged();
                                    // Back and default-folder stay hidden while a filtered view is
                                    // shown; the show-all button brings them back.
                                    btnShowAllFolders.setVisibility(View.VISIBLE);
                                    btnBack.setVisibility(View.GONE);
                                    btnDefaultFolder.setVisibility(View.GONE);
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
        } else if (id == R.id.sortTitle) {
            ((Mp3PlayerActivity) getActivity()).sortSongs();
        } else if (id == R.id.sortArtist) {
            ((Mp3PlayerActivity) getActivity()).sortSongs();
        } else if (id == R.id.sortAlbum) {
            ((Mp3PlayerActivity) getActivity()).sortSongs();
        } else if (id == R.id.sortYear) {
            ((Mp3PlayerActivity) getActivity()).sortSongs();
        } else if (id == R.id.sortDateAdded) {
            ((Mp3PlayerActivity) getActivity()).sortSongs();
        } else if (id == R.id.sortDuration) {
            ((Mp3PlayerActivity) getActivity()).sortSongs();
        } else if (id == R.id.action_include_subfolder){
            // The toggle is saved at once and reaches PlayMusicActivity on the next launch from
            // this fragment.
            includeSubfolder = !includeSubfolder;
            editor.putBoolean("com.mp3player.musicplayertinj.musicplayer      .include_subfolder", includeSubfolder);
            editor.commit();
            String message = (includeSubfolder) ? "Include Subfolder ON: all music will be loaded in this folder, including subfolders" :
                    "Include Subfolder OFF: music from subfolders will NOT be loaded in this folder";
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        } else {
            // Unrecognised items return the superclass result.
            return super.onOptionsItemSelected(item);
        }
        return true;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds the listing for currentPath by clearing the shared list, refilling it and attaching
     * a fresh adapter; button visibility is left to the caller.
     */
    public void reset(){
        folderList.clear();
        folderList = listAllFolders(currentPath);
        listAdapter = new FolderListAdapter(getActivity(), showAlbumArt, folderList);
        lv.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
    }

}
