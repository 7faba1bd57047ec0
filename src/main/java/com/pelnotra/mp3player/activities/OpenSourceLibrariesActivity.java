/*
 * Shows a single OpenSourceLibrariesFragment, created fresh in the createFragment override.
 */
package com.pelnotra.mp3player.activities;

import android.support.v4.app.Fragment;

public class OpenSourceLibrariesActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new OpenSourceLibrariesFragment();
    }
}
