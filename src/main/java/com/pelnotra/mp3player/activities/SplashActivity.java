/*
 * Splash screen that fades in an image and title over the stored body colour, then after one
 * second opens Mp3PlayerActivity and closes itself. The delay runs on a separate thread, so the
 * main thread stays free to run the fade animation.
 */
package com.pelnotra.mp3player.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.helper.Utilities;

public class SplashActivity extends AppCompatActivity {

	private RelativeLayout layout;
	private ImageView imgAppSplash;
	private TextView txtAppTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		layout= (RelativeLayout) findViewById(R.id.layout);
		imgAppSplash = (ImageView)findViewById(R.id.app_splash);
		txtAppTitle= (TextView) findViewById(R.id.txtAppTitle);
		// One animation instance drives both views, so they fade in together.
		Animation myFadeInAnimation = AnimationUtils.loadAnimation(this,R.anim.fadein_fast);
		imgAppSplash.startAnimation(myFadeInAnimation);
		txtAppTitle.startAnimation(myFadeInAnimation);

		setTheme();
		Thread welcomeThread = new Thread() {

			@Override
			public void run() {
				try {
					super.run();
					sleep(1000);  //Delay of 1 second
				} catch (Exception e) {
					// The finally block below still runs after this return, so an interrupted
					// delay still goes on to the launch.
					return;
				} finally {
					Intent i = new Intent(SplashActivity.this,
							Mp3PlayerActivity.class);
					// Back during the delay has finished the splash already: then nothing opens.
					if (!isFinishing())
						startActivity(i);
					// Finishing removes the splash, so Back from the player does not return to it.
					finish();
				}
			}
		};
		welcomeThread.start();

	}

	/**
	 * Same gradient-or-flat background rule as SingleFragmentActivity.setTheme, but it touches
	 * only the root layout.
	 */
	private void setTheme(){
		// Setting colors to UI
		SharedPreferences sp = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

		//Body color
		String bodyColor=sp.getString("com.mp3player.musicplayertinj.musicplayer      .theme_color_body", getApplicationContext().getResources().getString(R.string.default_body_color));

		//Gradient Effect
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
	}
}
