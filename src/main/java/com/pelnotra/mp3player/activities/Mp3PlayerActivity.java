/*
 * Main screen. onCreate loads the stored theme settings and the launch count from
 * SharedPreferences, wires up a toolbar, a navigation drawer and six tabs kept in step with a
 * ViewPager, then calls setTheme. setTheme rereads the theme keys and pushes the colors to the
 * drawer, to each tab fragment that currently exists, to the window and to the shared music
 * service in G. Drawer choices go through onDrawerItemSelected and displayView, which open other
 * activities, the color picker or dialogs. Settings and Sensor come back through onActivityResult,
 * which either reapplies the theme or asks the service to recheck the sensor.
 */
package com.pelnotra.mp3player.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.adapters.PagerAdapter;
import com.pelnotra.mp3player.colorpicker2.ColorPickerDialog;
import com.pelnotra.mp3player.colorpicker2.ColorPickerSwatch;
import com.pelnotra.mp3player.helper.AppRater;
import com.pelnotra.mp3player.helper.G;
import com.pelnotra.mp3player.helper.Utilities;
import com.pelnotra.mp3player.models.Playlist;
import com.pelnotra.mp3player.viewpagertransformers.ZoomOutSlideTransformer;

public class Mp3PlayerActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {

    /**
     * Intent extra key read in onCreate; when the extra is absent, isFirstStartup defaults to
     * true.
     */
    public static final String IS_FIRST_STARTUP = "com.mp3player.musicplayertinj.musicplayer      .first_startup";

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private PagerAdapter adapter;
    private Window window;

    private android.support.v7.widget.Toolbar mToolbar;
    private FragmentDrawer drawerFragment;
    private DrawerLayout layout;
    private RelativeLayout completeLayout;

    /**
     * Set to true by every back press and reported by isBackButtonPressed, which clears it when
     * this activity is the task root.
     */
    private boolean isBackButtonPressed;
    private boolean isFirstStartup;

    /**
     * These theme fields are filled from preferences in onCreate and again by each setTheme call,
     * so values written to them from outside are overwritten on the next setTheme.
     */
    public String bodyColor;
    public String topMenuColor;
    public float seekBarEffect;
    public boolean enableGradientEffect;
    public boolean enableCustomTopMenuColor;

    /**
     * Opened in onCreate; setTheme reads from it, so setTheme must not run before onCreate has
     * assigned it.
     */
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sp = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Page to show at start, applied once the pager is built; 0 selects the first tab, Songs.
        int pageIndex = sp.getInt("com.mp3player.musicplayertinj.musicplayer      .page_index", 0);
        // Number of earlier launches; a value of 0 triggers the one-time playlist setup below.
        int countUsage = sp.getInt("com.mp3player.musicplayertinj.musicplayer      .count_usage", 0);
        bodyColor = sp.getString("com.mp3player.musicplayertinj.musicplayer      .theme_color_body", this.getApplicationContext().getResources().getString(R.string.default_body_color));
        topMenuColor = sp.getString("com.mp3player.musicplayertinj.musicplayer      .theme_color_top_menu", this.getApplicationContext().getResources().getString(R.string.default_top_menu));
        seekBarEffect = sp.getFloat("com.mp3player.musicplayertinj.musicplayer      .theme_color_seek_bar_color_level", 1.5f);
        enableGradientEffect = sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .theme_color_enable_gradient_effect", true);
        enableCustomTopMenuColor = sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .theme_color_enable_custom_top_menu_color", true);

        //set the top menu bar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(this.getApplicationContext().getResources().getString(R.string.my_music));

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        window = this.getWindow();

        Intent intent = getIntent();
        isFirstStartup = intent.getBooleanExtra(IS_FIRST_STARTUP, true);

        drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // setTheme later calls drawerFragment.setTheme, so the drawer must be found and set up
        // here before that call.
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.main_layout), mToolbar);
        drawerFragment.setDrawerListener(this);

        layout = (DrawerLayout) findViewById(R.id.main_layout);
        completeLayout = (RelativeLayout) findViewById(R.id.complete_layout);

        //check whether to display the rate app dialog
        Boolean likeApp = sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .like_app", true);
        // AppRater is only invoked while the like_app flag is true, which is also its value when
        // the flag is unset.
        if (likeApp) AppRater.app_launched(this);

        isBackButtonPressed = false;

        // Keep this tab order. Other methods cast adapter.getCurrentFragment(0..5) to the fragment
        // class for each position, so reordering the tabs would cause a ClassCastException.
        tabLayout.addTab(tabLayout.newTab().setText("Songs"));
        tabLayout.addTab(tabLayout.newTab().setText("Playlists"));
        tabLayout.addTab(tabLayout.newTab().setText("Artists"));
        tabLayout.addTab(tabLayout.newTab().setText("Albums"));
        tabLayout.addTab(tabLayout.newTab().setText("Genres"));
        tabLayout.addTab(tabLayout.newTab().setText("Folders"));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter receives the tab count, six here, when it is created.
        adapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());

        viewPager.setAdapter(adapter);
        viewPager.setPageTransformer(true, new ZoomOutSlideTransformer());
        // Swiping the pager updates the selected tab, and the tab listener below does the reverse,
        // so the two stay in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    // Any IndexOutOfBoundsException from switching pages is discarded.
                    viewPager.setCurrentItem(tab.getPosition());
                } catch (IndexOutOfBoundsException e1) {
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Set after both listeners are attached so the tab strip follows the stored page.
        viewPager.setCurrentItem(pageIndex);

        //check if it's first load
        if (countUsage == 0) {
            Playlist.createFavoritePlaylist(this);
            Playlist.createRecentlyPlayList(this);
        }

        //count this launch
        countUsage++;
        editor.putInt("com.mp3player.musicplayertinj.musicplayer      .count_usage", countUsage);
        // commit writes synchronously, so the incremented count is stored before setTheme runs.
        editor.commit();

        // Called last because it uses the toolbar, tab layout, drawer fragment, adapter and window
        // assigned above.
        setTheme();
    }

    /**
     * Opens a color picker for the body color. A chosen color is saved, then applied either in
     * place or by starting a new instance of this activity.
     */
    public void loadColorPopup() {
        // Color.parseColor throws IllegalArgumentException if the stored body color is not a valid
        // color string.
        int defaultColor = Color.parseColor(bodyColor);
        int columns = 5;
        int[] mColor = this.getApplicationContext().getResources().getIntArray(R.array.colors_array);
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog();
        // Builds a grid of 5 columns holding every entry of colors_array, with the current body
        // color passed as the default.
        colorPickerDialog.initialize(
                R.string.title_color_picker, mColor, defaultColor, columns, mColor.length);
        colorPickerDialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                // The mask drops the alpha byte and %06X pads to six digits; for example,
                // 0xFF0000FF becomes "#0000FF".
                String hex = String.format("#%06X", (0xFFFFFF & color));
                bodyColor = hex;
                // Picking a body color also resets the top menu color to the default resource
                // value.
                topMenuColor = Mp3PlayerActivity.this.getApplicationContext().getResources().getString(R.string.default_top_menu);

                SharedPreferences sp = Mp3PlayerActivity.this.getSharedPreferences(Mp3PlayerActivity.this.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("com.mp3player.musicplayertinj.musicplayer      .theme_color_top_menu", topMenuColor);
                editor.putString("com.mp3player.musicplayertinj.musicplayer      .theme_color_body", bodyColor);
                // The values are saved first because setTheme rereads them from preferences
                // instead of using the fields.
                editor.commit();

                Mp3PlayerFragment mp3PlayerFragment = (Mp3PlayerFragment) adapter.getCurrentFragment(0);
                PlaylistsFragment playlistsFragment = (PlaylistsFragment) adapter.getCurrentFragment(1);
                ArtistsFragment artistsFragment = (ArtistsFragment) adapter.getCurrentFragment(2);
                AlbumsFragment albumsFragment = (AlbumsFragment) adapter.getCurrentFragment(3);
                GenresFragment genresFragment = (GenresFragment) adapter.getCurrentFragment(4);
                FoldersFragment foldersFragment = (FoldersFragment) adapter.getCurrentFragment(5);

                //count the tab fragments that currently exist
                int count = 0;
                if (mp3PlayerFragment != null) count++;
                if (playlistsFragment != null) count++;
                if (artistsFragment != null) count++;
                if (albumsFragment != null) count++;
                if (genresFragment != null) count++;
                if (foldersFragment != null) count++;
                if (count >= 2) {
                    setTheme();
                } else {
                    //we restart only if we don't find at least two of the tabs not null
                    Intent intent = new Intent(Mp3PlayerActivity.this, Mp3PlayerActivity.class);
                    Mp3PlayerActivity.this.startActivity(intent);
                }
            }
        });
        colorPickerDialog.show(getFragmentManager(), "colorpicker");
    }

    /**
     * Rereads every theme key from preferences, overwriting the public theme fields, then recolors
     * the views. Tab fragments not yet created are skipped and get no theme from this call.
     */
    public void setTheme() {
        bodyColor = sp.getString("com.mp3player.musicplayertinj.musicplayer      .theme_color_body", this.getApplicationContext().getResources().getString(R.string.default_body_color));
        topMenuColor = sp.getString("com.mp3player.musicplayertinj.musicplayer      .theme_color_top_menu", this.getApplicationContext().getResources().getString(R.string.default_top_menu));
        seekBarEffect = sp.getFloat("com.mp3player.musicplayertinj.musicplayer      .theme_color_seek_bar_color_level", 1.5f);
        enableGradientEffect = sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .theme_color_enable_gradient_effect", true);
        enableCustomTopMenuColor = sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .theme_color_enable_custom_top_menu_color", true);

        // With the custom top menu color off, the top color is derived from the body color at
        // factor 0.7 and formatted as six hex digits, like a stored color.
        if (!enableCustomTopMenuColor) {
            double topMenuBrightness = 0.7;
            topMenuColor = String.format("#%06X", (0xFFFFFF & Utilities.getBrightness(bodyColor, topMenuBrightness)));
        }

        drawerFragment.setTheme(bodyColor);

        Mp3PlayerFragment mp3PlayerFragment = (Mp3PlayerFragment) adapter.getCurrentFragment(0);
        if (mp3PlayerFragment != null) mp3PlayerFragment.setTheme();

        PlaylistsFragment playlistsFragment = (PlaylistsFragment) adapter.getCurrentFragment(1);
        if (playlistsFragment != null) playlistsFragment.setTheme();

        ArtistsFragment artistsFragment = (ArtistsFragment) adapter.getCurrentFragment(2);
        if (artistsFragment != null) artistsFragment.setTheme();

        AlbumsFragment albumsFragment = (AlbumsFragment) adapter.getCurrentFragment(3);
        if (albumsFragment != null) albumsFragment.setTheme();

        GenresFragment genresFragment = (GenresFragment) adapter.getCurrentFragment(4);
        if (genresFragment != null) genresFragment.setTheme();

        FoldersFragment foldersFragment = (FoldersFragment) adapter.getCurrentFragment(5);
        if (foldersFragment != null) foldersFragment.setTheme();

        // This only works on Android API 21 and above, so I must add this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Utilities.getBrightness(topMenuColor, 0.6));
        }

        mToolbar.setBackgroundColor(Color.parseColor(topMenuColor));
        tabLayout.setBackgroundColor(Color.parseColor(topMenuColor));

        // The indicator color comes from the body color at factor 1.5.
        tabLayout.setSelectedTabIndicatorColor(Utilities.getBrightness(bodyColor, 1.5));

        if (enableGradientEffect) {
            // Four stops from top to bottom: body color, factor 1.4, factor 1.1, then the body
            // color again, so the top and bottom edges match the plain color.
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.parseColor(bodyColor), Utilities.getBrightness(bodyColor, 1.4), Utilities.getBrightness(bodyColor, 1.1), Color.parseColor(bodyColor)});
            // setBackground exists only from API 16, so older devices use setBackgroundDrawable
            // instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                layout.setBackgroundDrawable(gd);
            } else {
                layout.setBackground(gd);
            }
        } else {
            layout.setBackgroundColor(Color.parseColor(bodyColor));
        }

        // The music service in G may not exist yet, hence the null check.
        if (G.serviceMusic != null) G.serviceMusic.setTheme();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        //we first check if one of the drawer is open
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.main_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
        // Set even when the press only closed the drawer.
        isBackButtonPressed = true;
    }

    /**
     * Returns whether back was pressed, except at the task root, where the flag is cleared and
     * false is returned.
     */
    public boolean isBackButtonPressed() {
        if(isTaskRoot())
            isBackButtonPressed = false;
        return isBackButtonPressed;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setCurrentTab(int pageIndex) {
        viewPager.setCurrentItem(pageIndex);
    }

    public void startSettingsWithResult() {
        Intent i = new Intent(this, SettingsActivity.class);
        // Request code 1 makes onActivityResult reapply the theme when settings return.
        startActivityForResult(i, 1);
    }

    public void startEqualizer() {
        Intent i = new Intent(this, EqualizerActivity.class);
        startActivity(i);
    }

    /**
     * Both fragments rebuild with the current options; either one is skipped if it has not been
     * created.
     */
    public void showHideAlbumArt() {
        Mp3PlayerFragment mp3PlayerFragment = (Mp3PlayerFragment) adapter.getCurrentFragment(0);
        if (mp3PlayerFragment != null) mp3PlayerFragment.resetWithOptions();

        AlbumsFragment albumsFragment = (AlbumsFragment) adapter.getCurrentFragment(3);
        if (albumsFragment != null) albumsFragment.reset();
    }

    public void resetPlaylist() {
        PlaylistsFragment playlistsFragment = (PlaylistsFragment) adapter.getCurrentFragment(1);
        if (playlistsFragment != null) playlistsFragment.reset();
    }

    public void sortSongs() {
        Mp3PlayerFragment mp3PlayerFragment = (Mp3PlayerFragment) adapter.getCurrentFragment(0);
        if (mp3PlayerFragment != null) mp3PlayerFragment.resetWithOptions();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The result code and the returned data are ignored; only the request code decides the
        // action.
        if (requestCode == 0) { //sensor activity
            if (G.serviceMusic != null) G.serviceMusic.checkSensor();
        } else if (requestCode == 1) { //settings activity
            setTheme();
        }
    }

    @Override
    public void onDrawerItemSelected(View view, String title) {
        displayView(title);
    }

    /**
     * Matches drawer titles exactly and case-sensitively; a title with no matching case does
     * nothing.
     */
    private void displayView(String title) {
        Intent i;
        String pkgName = this.getPackageName();
        switch (title) {
            case "Settings":
                i = new Intent(this, SettingsActivity.class);
                // Uses the same request code 1 as startSettingsWithResult, so the theme is
                // reapplied on return.
                startActivityForResult(i, 1);
                break;
            case "Sensor":
                i = new Intent(this, SensorActivity.class);
                // Request code 0 makes onActivityResult call checkSensor on the music service.
                startActivityForResult(i, 0);
                break;
            case "Themes":
                loadColorPopup();
                break;
            case "Equalizer":
                i = new Intent(this, EqualizerActivity.class);
                startActivity(i);
                break;
            case "Ringtone Cutter":
                // Switches to the Songs tab before showing the hint.
                this.setCurrentTab(0);
                Toast toast = Toast.makeText(this.getApplicationContext(), "Press any music for 2 seconds then select Ringtone Cutter", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                break;
            case "Sleep Timer":
                Utilities.showSleepTimerDialog(this);
                break;
            case "Rate App":
                Utilities.rateApp(this);
                break;
            case "Share App":
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The share text ends with this app's package name, taken from getPackageName.
                String shareBody = "Hey, check out this beautiful MP3 Player app for android. https://play.google.com/store/apps/details?id=" + pkgName;
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Best MP3 Player App on Android");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
                break;
            default:
                break;
        }
    }
}
