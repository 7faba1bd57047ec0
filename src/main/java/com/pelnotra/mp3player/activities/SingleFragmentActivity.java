/*
 * Base activity that hosts one fragment under a toolbar and paints the toolbar, status bar and
 * background from colours kept in the preference file. onCreate installs the toolbar, caches the
 * views and window the painting methods use, applies the theme, then adds the subclass's fragment.
 * changeBackgroundColor and changeBackgroundFullScreen repaint later from the same stored body
 * colour.
 */
package com.pelnotra.mp3player.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.ShareActionProvider;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.helper.Utilities;

/**
 * SingleFragmentActivity : Abstract class for Activities with single
 * fragments
 *
 */
public abstract class SingleFragmentActivity extends  AppCompatActivity {

	private FragmentDrawer drawerFragment;
	private Toolbar mToolbar;
	private ShareActionProvider provider;
	private Window window;
	private RelativeLayout layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_fragment);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		window = getWindow();
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		layout= (RelativeLayout) findViewById(R.id.main_layout);

		// Runs only after mToolbar and layout are assigned, because setTheme paints both.
		setTheme();
		FragmentManager fm =getSupportFragmentManager();
		Fragment fragment=fm.findFragmentById(R.id.fragmentContainer);
		// After a configuration change the FragmentManager restores the fragment into the
		// container, so a new one is created and added only on a first start; adding it every time
		// would stack a second fragment.
		if(fragment == null){
			fragment = createFragment();
			fm.beginTransaction().add(R.id.fragmentContainer,fragment).commit();
		}
	}

	protected void changeToolbarTitle(String title){
			getSupportActionBar().setTitle(title);
	}

	public void setTheme(){
		// Setting colors to UI
		SharedPreferences sp = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

		String topMenuColor = sp.getString("com.mp3player.musicplayertinj.musicplayer      .theme_color_top_menu",getResources().getString(R.string.default_top_menu));
		// setStatusBarColor exists only from API 21, so older devices keep their default status
		// bar; newer ones get the top colour at getBrightness factor 0.5.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			getWindow().setStatusBarColor(Utilities.getBrightness(topMenuColor, 0.5));
		}
		mToolbar.setBackgroundColor(Color.parseColor(topMenuColor));

		//Body color
		String bodyColor=sp.getString("com.mp3player.musicplayertinj.musicplayer      .theme_color_body", getResources().getString(R.string.default_body_color));

		//Gradient Effect
		Boolean enableGradientEffect=sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .theme_color_enable_gradient_effect", true);
		if(enableGradientEffect){
			// Four stops from top to bottom: body colour, its getBrightness variant at 1.4, at
			// 1.1, then body colour again, so both edges match the plain colour.
			GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
					Color.parseColor(bodyColor),Utilities.getBrightness(bodyColor, 1.4), Utilities.getBrightness(bodyColor, 1.1), Color.parseColor(bodyColor)});

			// View.setBackground was added in API 16; earlier releases only have
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				layout.setBackgroundDrawable(gradient);
			} else {
				layout.setBackground(gradient);
			}
		}else{
			layout.setBackgroundColor(Color.parseColor(bodyColor));
		}
	}

	/**
	 * Sets the plain body colour whatever the gradient setting, and leaves the toolbar and system
	 * bars as setTheme left them.
	 */
	protected void changeBackgroundColor() {
		// Setting colors to UI
		SharedPreferences sp = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

		//Body color
		String bodyColor = sp.getString("com.mp3player.musicplayertinj.musicplayer      .theme_color_body", getApplicationContext().getResources().getString(R.string.default_body_color));
		layout.setBackgroundColor(Color.parseColor(bodyColor));
	}

	/**
	 * Also paints the toolbar in the body colour and, on API 21+, tints the status and navigation
	 * bars at factor 0.6. It uses the window cached in onCreate, so it must not run before
	 * onCreate.
	 */
	protected void changeBackgroundFullScreen() {
		// Setting colors to UI
		SharedPreferences sp = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		String bodyColor = sp.getString("com.mp3player.musicplayertinj.musicplayer      .theme_color_body", getApplicationContext().getResources().getString(R.string.default_body_color));

		boolean enableGradientEffect=sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .theme_color_enable_gradient_effect", true);
		if(enableGradientEffect){
			GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
					Color.parseColor(bodyColor),Utilities.getBrightness(bodyColor, 1.4), Utilities.getBrightness(bodyColor, 1.1), Color.parseColor(bodyColor)});

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				layout.setBackgroundDrawable(gradient);
			} else {
				layout.setBackground(gradient);
			}
		}else{
			layout.setBackgroundColor(Color.parseColor(bodyColor));
		}

		mToolbar.setBackgroundColor(Color.parseColor(bodyColor));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.setStatusBarColor(Utilities.getBrightness(bodyColor, .6));
			window.setNavigationBarColor(Utilities.getBrightness(bodyColor, .6));

		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			// Home is the up arrow enabled in onCreate; it closes this activity.
			case android.R.id.home:
				finish();
				break;
			default:
				super.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}

	protected abstract Fragment createFragment();

	@Override
	public void onResume() {
		super.onResume();
	}


}
