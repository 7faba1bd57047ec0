package com.pelnotra.mp3player.activities;

import android.support.v4.app.Fragment;

/**
 * Hosts a single SensorFragment; the caller rechecks the sensors when it returns.
 */
public class SensorActivity extends SingleFragmentActivity
{
    @Override
    protected Fragment createFragment()
    {
        return new SensorFragment();
    }
}
