/*
 * Settings screen: supplies a SettingsFragment to the single-fragment toolbar and theme shell.
 */
package com.pelnotra.mp3player.activities;

import android.support.v4.app.Fragment;

/*
    ThemeActivity : Activity for Settings
*/
public class ThemeActivity extends SingleFragmentActivity {
	@Override
	protected Fragment createFragment() {
		return new SettingsFragment();
	}

}
