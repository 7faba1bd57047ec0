/*
 * Shows a single MusicPlayerFragment, created fresh in the createFragment override.
 */
package com.pelnotra.mp3player.activities;

import android.support.v4.app.Fragment;

public class MusicPlayerActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new MusicPlayerFragment();
    }
}
