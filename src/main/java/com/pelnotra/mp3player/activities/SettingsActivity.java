/*
 * Hosts a SettingsFragment through SingleFragmentActivity's createFragment hook.
 */
package com.pelnotra.mp3player.activities;

import android.support.v4.app.Fragment;

public class SettingsActivity extends SingleFragmentActivity {


    @Override
    protected Fragment createFragment() {
        return new SettingsFragment();
    }
}
