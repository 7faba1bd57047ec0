/*
 * Supplies a FeedbackFragment whenever SingleFragmentActivity asks this screen for its fragment.
 */
package com.pelnotra.mp3player.activities;

import android.support.v4.app.Fragment;

public class FeedbackActivity extends SingleFragmentActivity
{
    @Override
    protected Fragment createFragment()
    {
        return new FeedbackFragment();
    }
}
