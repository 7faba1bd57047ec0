/*
 * Shows a single PlayMusicFragment, created fresh in the createFragment override.
 */
package com.pelnotra.mp3player.activities;

import android.support.v4.app.Fragment;

public class PlayMusicActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new PlayMusicFragment();
    }
}
