/*
 * Supplies an EqualizerFragment whenever SingleFragmentActivity asks this screen for its fragment.
 */
package com.pelnotra.mp3player.activities;

import android.support.v4.app.Fragment;

public class EqualizerActivity extends SingleFragmentActivity
{
    @Override
    protected Fragment createFragment()
    {
        return new EqualizerFragment();
    }
}
