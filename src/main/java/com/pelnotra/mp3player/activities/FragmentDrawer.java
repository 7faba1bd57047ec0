/*
 * Fills the navigation drawer's list from a string array and, on a tap, closes the drawer and
 * passes the tapped view and its label to the registered listener. The host activity must call
 * setUp to bind the DrawerLayout and toolbar toggle, and setDrawerListener to receive taps. Both
 * must run before the first tap, because the click handler uses mDrawerLayout, containerView and
 * drawerListener without checks. setTheme tints the drawer's container from the body colour.
 */
package com.pelnotra.mp3player.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.helper.Utilities;

/**
 * Navigation drawer of the main screen. A tap closes the drawer and hands the title to the listener.
 */
public class FragmentDrawer extends Fragment {

    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private View containerView;
    private ListView drawerList;
    private String[] titles;
    private FragmentDrawerListener drawerListener;

    public FragmentDrawer() {
    }

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view takes the fragment's id (fragment_navigation_drawer) from the layout tag.
        drawerList = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // The adapter is built from this same array, so a list position indexes titles directly in
        // the click handler.
        titles = getResources().getStringArray(R.array.nav_drawer_labels);
        drawerList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.list_item_drawer, titles));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // containerView is the fragment's own root, found by id in setUp, so closeDrawer
                // targets this drawer.
                mDrawerLayout.closeDrawer(containerView);
                drawerListener.onDrawerItemSelected(view, titles[position]);
            }
        });
        return drawerList;
    }

    /**
     * fragmentId must be the id of this fragment's view in the activity layout. Otherwise
     * containerView is null and closing or theming the drawer fails.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // syncState is posted rather than called directly, so it runs after the DrawerLayout has
        // finished its current layout pass and the hamburger icon matches the drawer's real open
        // or closed state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }

    /**
     * bodyColor must parse with Color.parseColor; the drawer takes it darkened to 0.8.
     */
    public void setTheme(String bodyColor) {
        containerView.setBackgroundColor(Utilities.getBrightness(bodyColor, 0.8));
    }

    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, String title);
    }
}
