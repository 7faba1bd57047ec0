/*
 * Inflates a fixed layout as the fragment's whole view and keeps no state.
 */
package com.pelnotra.mp3player.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotra.mp3player.R;

public class OpenSourceLibrariesFragment extends Fragment {

    /**
     * The framework re-creates fragments through a public no-argument constructor.
     */
    public OpenSourceLibrariesFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_open_source_libraries, container, false);
        return rootView;
    }
}
