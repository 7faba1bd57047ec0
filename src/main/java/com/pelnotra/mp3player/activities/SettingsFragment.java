/*
 * Shows the app's settings screen and saves each change to a private SharedPreferences file as
 * soon as the user makes it. onCreateView reads the stored values, sets the controls to match, and
 * then attaches the listeners. Each listener writes its new value through one shared editor and
 * commits at once. The public string constants are the preference keys, so other screens can read
 * the same file. The colour dialog and the startup-page dialog also write through that editor, and
 * the colour dialog calls back into the hosting SettingsActivity after each change.
 */
package com.pelnotra.mp3player.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.plus.PlusOneButton;
import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.colorpicker.ColorPickerDialog;
import com.pelnotra.mp3player.helper.G;
import com.pelnotra.mp3player.helper.Utilities;

public class SettingsFragment extends Fragment {
	/**
	 * Preference keys shared with other classes. Each key must stay unchanged, or values saved
	 * under it can no longer be found.
	 */
	public static final String DURATION_FILTER      = "com.mp3player.musicplayertinj.musicplayer      .duration_filter";
	public static final String INCLUDE_SUBFOLDER    = "com.mp3player.musicplayertinj.musicplayer      .include_subfolder";
	public static final String THEME_COLOR_BODY     = "com.mp3player.musicplayertinj.musicplayer      .theme_color_body";
	public static final String THEME_COLOR_TOP_MENU = "com.mp3player.musicplayertinj.musicplayer      .theme_color_top_menu";
	public static final String IS_REPEAT            = "com.mp3player.musicplayertinj.musicplayer      .is_repeat";
	public static final String IS_SHUFFLE           = "com.mp3player.musicplayertinj.musicplayer      .is_shuffle";
	public static final String SHOW_ALBUM_ART       = "com.mp3player.musicplayertinj.musicplayer      .album_art";
	public static final String ANIMATE_EFFECT       = "com.mp3player.musicplayertinj.musicplayer      .animate_effect";
	public static final String ENABLE_GRADIENT_EFFECT                 = "com.mp3player.musicplayertinj.musicplayer      .theme_color_enable_gradient_effect";
	public static final String ENABLE_CUSTOM_TOP_MENU_COLOR          = "com.mp3player.musicplayertinj.musicplayer      .theme_color_enable_custom_top_menu_color";
	public static final String SEEK_BAR_COLOR_LEVEL                   = "com.mp3player.musicplayertinj.musicplayer      .theme_color_seek_bar_color_level";
	public static final String COUNT_USAGE_PLAY_SCREEN = "com.mp3player.musicplayertinj.musicplayer      .count_usage_play_screen";
	public static final String COUNT_USAGE = "com.mp3player.musicplayertinj.musicplayer      .count_usage";
	public static final String LIKE_APP = "com.mp3player.musicplayertinj.musicplayer      .like_app";
	public static final String IS_EQUALIZER = "com.mp3player.musicplayertinj.musicplayer      .is_equalizer";
	public static final String BASS_BOOST = "com.mp3player.musicplayertinj.musicplayer      .bass_boost";
	public static final String BAND1 = "com.mp3player.musicplayertinj.musicplayer      .band1";
	public static final String BAND2 = "com.mp3player.musicplayertinj.musicplayer      .band2";
	public static final String BAND3 = "com.mp3player.musicplayertinj.musicplayer      .band3";
	public static final String BAND4 = "com.mp3player.musicplayertinj.musicplayer      .band4";
	public static final String BAND5 = "com.mp3player.musicplayertinj.musicplayer      .band5";
	public static final String BAND6 = "com.mp3player.musicplayertinj.musicplayer      .band6";
	public static final String BAND7 = "com.mp3player.musicplayertinj.musicplayer      .band7";
	public static final String BAND8 = "com.mp3player.musicplayertinj.musicplayer      .band8";
	/**
	 * Also used as the request code for SensorActivity, so onActivityResult cannot tell a Plus One
	 * result from a return from SensorActivity.
	 */
	private static final int PLUS_ONE_REQUEST_CODE = 0;

	private EditText txtDuration;
	private CheckBox chkGradient;
	private CheckBox chkAnimation;
	private CheckBox chkSubFolder;
	private CheckBox chkMusicControl;
	private RadioGroup rdoProgressLevel;
	private RadioButton levelDark;
	private RadioButton levelMedium;
	private RadioButton levelBright;
	private RadioButton levelBrighter;
	/**
	 * Opened once in onCreateView. Every listener and dialog below writes through this one editor
	 * and commits right after its put.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private TextView txtHeaderColor;
	private TextView txtPrimaryColor;
	private TextView txtOpenSourceLibraries;
	private TextView txtStartup;
	private TextView txtSensor;
	private TextView txtTheme;
	private TextView txtEqualizer;
	private TextView txtSleepTimer;
	private ImageView imgBackgroundColor;
	private ImageView imgHeaderColor;
	/**
	 * Local copies of the stored values, kept in step by the listeners. showDialog reads bodyColor
	 * and topMenuColor to seed the colour picker.
	 */
	private boolean    enableGradient;
	private boolean    enableAnimation;
	private boolean    enableSubfolder;
	private boolean enableMusicControl;
	private String     bodyColor;
	private String     topMenuColor;
	private Float      seekBarEffect;
	private PlusOneButton mPlusOneButton;

	public static final String SORTING_OPTION = "com.mp3player.musicplayertinj.musicplayer      .sorting_option";
	public static final String SORTING_ORDER = "com.mp3player.musicplayertinj.musicplayer      .sorting_order";
	public static final String PAGE_INDEX = "com.mp3player.musicplayertinj.musicplayer      .page_index";
	public static final String DEFAULT_FOLDER = "com.mp3player.musicplayertinj.musicplayer      .default_folder";

	public static final String ENABLE_MUSIC_CONTROL = "com.mp3player.musicplayertinj.musicplayer      .show_music_control";

	public static final String SENSOR_ON = "com.mp3player.musicplayertinj.musicplayer      .sensor_on";
	public static final String SENSOR_PROXIMITY_ON = "com.mp3player.musicplayertinj.musicplayer      .sensor_proximity_on";
	public static final String SENSOR_SHAKE_ON = "com.mp3player.musicplayertinj.musicplayer      .sensor_shake_on";
	public static final String SENSOR_SHAKE_LEVEL = "com.mp3player.musicplayertinj.musicplayer      .sensor_shake_level";

	/**
	 * Finds the views, loads the saved values into them, and only then attaches the listeners.
	 * That order matters: a listener attached before the first setChecked would write the loaded
	 * value straight back on every open.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_settings, container, false);
		txtDuration = (EditText)v.findViewById(R.id.txt_duration);
		txtStartup = (TextView)v.findViewById(R.id.txtStartup);
		txtOpenSourceLibraries = (TextView)v.findViewById(R.id.txtOpenSourceLibraries);
		txtSensor = (TextView)v.findViewById(R.id.txtSensor);
		txtTheme = (TextView)v.findViewById(R.id.txtTheme);
		txtEqualizer = (TextView)v.findViewById(R.id.txtEqualizer);
		txtSleepTimer = (TextView)v.findViewById(R.id.txtTimer);
		imgBackgroundColor = (ImageView)v.findViewById(R.id.imageBackgroundColor);
		imgHeaderColor = (ImageView)v.findViewById(R.id.imageHeaderColor);
		txtPrimaryColor = (TextView)v.findViewById(R.id.txtPrimaryColor);
		txtHeaderColor = (TextView)v.findViewById(R.id.txtHeaderColor);
		chkGradient = (CheckBox)v.findViewById(R.id.chkGradient);
		rdoProgressLevel = (RadioGroup)v.findViewById(R.id.rdo_progress_level);
		levelDark = (RadioButton)v.findViewById(R.id.level_dark);
		levelMedium = (RadioButton)v.findViewById(R.id.level_medium);
		levelBright = (RadioButton)v.findViewById(R.id.level_bright);
		levelBrighter = (RadioButton)v.findViewById(R.id.level_brighter);
		chkAnimation = (CheckBox)v.findViewById(R.id.chkAnimateEffects);
		chkSubFolder = (CheckBox)v.findViewById(R.id.chkIncludeSubFolder);
		chkMusicControl = (CheckBox)v.findViewById(R.id.chkMusicControl);

		// Hide the theme entry
		txtTheme.setVisibility(View.GONE);

		// Load saved settings of app
		sp = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		// Each commit from this editor is a synchronous write to disk, so a setting is stored
		// before its handler returns.
		editor = sp.edit();
		// Stored in milliseconds but shown in seconds. The default 15000 appears as "15".
		long durationFilter = sp.getLong(DURATION_FILTER, 15000);
		enableGradient = sp.getBoolean(ENABLE_GRADIENT_EFFECT, true);
		enableAnimation = sp.getBoolean(ANIMATE_EFFECT, true);
		enableSubfolder = sp.getBoolean(INCLUDE_SUBFOLDER, false);
		enableMusicControl = sp.getBoolean(ENABLE_MUSIC_CONTROL, true);
		bodyColor  = sp.getString(THEME_COLOR_BODY, getResources().getString(R.string.default_body_color));
		topMenuColor  = sp.getString(THEME_COLOR_TOP_MENU, getResources().getString(R.string.default_top_menu));
		// 1.5f is the medium progress level, matching the fallback used when the radio buttons are
		// restored below.
		seekBarEffect = sp.getFloat(SEEK_BAR_COLOR_LEVEL, 1.5f);
		// The colours are stored as "#RRGGBB" strings, and Color.parseColor turns them into the
		// tint for the two swatches.
		imgBackgroundColor.getBackground().setColorFilter(Color.parseColor(bodyColor), PorterDuff.Mode.SRC_ATOP);
		imgHeaderColor.getBackground().setColorFilter(Color.parseColor(topMenuColor), PorterDuff.Mode.SRC_ATOP);
		txtDuration.setText(String.valueOf(durationFilter / 1000L));
		txtDuration.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the field stores nothing, so the last saved value stays. The handler
				// runs on every keystroke, so typing "30" commits 3000 and then 30000.
				if (!s.toString().isEmpty()) {
					editor.putLong(DURATION_FILTER, Long.parseLong(s.toString()) * 1000L);
					editor.commit();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		// OPEN SOURCE LIBRARIES
		txtOpenSourceLibraries.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						OpenSourceLibrariesActivity.class);
				startActivity(intent);
			}
		});
		// END OPEN SOURCE LIBRARIES
		// BACKGROUND COLOR
		txtPrimaryColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(true);
			}
		});
		imgBackgroundColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(true);
			}
		});
		// HEADER COLOR
		txtHeaderColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(false);
			}
		});
		imgHeaderColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(false);
			}
		});
		// END HEADER COLOR
		// GRADIENT EFFECT
		if(enableGradient) {
			chkGradient.setChecked(true);
		}
		// Unchecked stored values leave the box in its layout state. This listener is set after
		// the initial setChecked, so that call does not trigger a write.
		chkGradient.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				editor.putBoolean(ENABLE_GRADIENT_EFFECT, isChecked);
				editor.commit();
				enableGradient = isChecked;
			}
		});
		// END GRADIENT EFFECT

		// Enable music control
		if (enableMusicControl) {
			chkMusicControl.setChecked(true);
		}
		chkMusicControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				editor.putBoolean(ENABLE_MUSIC_CONTROL, isChecked);
				editor.commit();
				enableMusicControl = isChecked;
			}
		});
		// Enable animate effect
		if (enableAnimation) {
			chkAnimation.setChecked(true);
		}

		chkAnimation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				editor.putBoolean(ANIMATE_EFFECT, isChecked);
				editor.commit();
				enableAnimation = isChecked;
			}
		});
		// INCLUDE SUB FOLDER
		if(enableSubfolder) {
			chkSubFolder.setChecked(true);
		}
		chkSubFolder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				editor.putBoolean(INCLUDE_SUBFOLDER, isChecked);
				editor.commit();
				enableSubfolder = isChecked;
			}
		});
		// END INCLUDE SUB FOLDER
		// PROGRESS EFFECT
		if(seekBarEffect == 0.9f) {
			levelDark.setChecked(true);
		} else if(seekBarEffect == 1.5f) {
			levelMedium.setChecked(true);
		} else if(seekBarEffect == 2.5f) {
			levelBright.setChecked(true);
		} else if(seekBarEffect == 5.0f) {
			levelBrighter.setChecked(true);
		} else {
			levelMedium.setChecked(true);
		}
		// The stored level is matched by exact float equality. This works because only the four
		// literals 0.9f, 1.5f, 2.5f and 5.0f are ever written here. Any other value, such as 3.0f,
		// shows as medium. The listener is attached after that restore, so loading does not
		// rewrite the value.
		rdoProgressLevel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked radio id to a float level. Any id outside the four known
				// buttons falls back to 1.5f.
				float level;
				if(checkedId == R.id.level_dark) {
					level = 0.9f;
				} else if(checkedId == R.id.level_medium) {
					level = 1.5f;
				} else if(checkedId == R.id.level_bright) {
					level = 2.5f;
				} else if(checkedId == R.id.level_brighter) {
					level = 5.0f;
				} else {
					level = 1.5f;
				}
				seekBarEffect = level;
				editor.putFloat(SEEK_BAR_COLOR_LEVEL, level);
				editor.commit();
			}
		});
		// END PROGRESS EFFECT
		// SENSOR SETTINGS
		txtSensor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SensorActivity.class);
				// Started for a result so that onActivityResult can ask the music service to
				// re-check its sensors on return.
				startActivityForResult(intent, PLUS_ONE_REQUEST_CODE);
			}
		});
		// END SENSOR SETTINGS
		txtEqualizer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), EqualizerActivity.class);
				startActivity(intent);
			}
		});
		// SLEEP TIMER
		txtSleepTimer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The sleep timer dialog comes entirely from Utilities; this fragment stores
				// nothing for it.
				Utilities.showSleepTimerDialog(getActivity());
			}
		});
		// END SLEEP TIMER
		// STARTUP PAGE ACTIVITY
		txtStartup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A new dialog is built on every tap. It reads PAGE_INDEX again each time, so it
				// always shows the last saved choice.
				final Dialog dialog = new Dialog(getActivity());
				dialog.setContentView(R.layout.dialog_select_startup_page);
				dialog.setTitle("Select startup page");
				dialog.setCancelable(true);
				final RadioButton rdoSongs = (RadioButton) dialog.findViewById(R.id.startup_songs);
				final RadioButton rdoPlaylists = (RadioButton) dialog.findViewById(R.id.startup_playlists);
				final RadioButton rdoArtists = (RadioButton) dialog.findViewById(R.id.startup_artists);
				final RadioButton rdoAlbums = (RadioButton) dialog.findViewById(R.id.startup_albums);
				final RadioButton rdoGenres = (RadioButton) dialog.findViewById(R.id.startup_genres);
				final RadioButton rdoFolders = (RadioButton) dialog.findViewById(R.id.startup_folders);
				// Set current startup page
				int pageIndex = sp.getInt(PAGE_INDEX, 0);
				// Index order: 0 songs, 1 playlists, 2 artists, 3 albums, 4 genres, 5 folders. A
				// missing or out-of-range index selects songs.
				if(pageIndex == 0) {
					rdoSongs.setChecked(true);
				} else if(pageIndex == 1) {
					rdoPlaylists.setChecked(true);
				} else if(pageIndex == 2) {
					rdoArtists.setChecked(true);
				} else if(pageIndex == 3) {
					rdoAlbums.setChecked(true);
				} else if(pageIndex == 4) {
					rdoGenres.setChecked(true);
				} else if(pageIndex == 5) {
					rdoFolders.setChecked(true);
				} else {
					rdoSongs.setChecked(true);
				}
				Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
				btnOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int pageIndex;
						// The same mapping runs in reverse. If no button is checked, the index
						// falls back to 0.
						if (rdoSongs.isChecked()) {
							pageIndex = 0;
						} else if (rdoPlaylists.isChecked()) {
							pageIndex = 1;
						} else if (rdoArtists.isChecked()) {
							pageIndex = 2;
						} else if (rdoAlbums.isChecked()) {
							pageIndex = 3;
						} else if (rdoGenres.isChecked()) {
							pageIndex = 4;
						} else if (rdoFolders.isChecked()) {
							pageIndex = 5;
						} else {
							pageIndex = 0;
						}
						// The choice is saved only on OK. Cancel or a back press dismisses without
						// writing.
						editor.putInt(PAGE_INDEX, pageIndex);
						editor.commit();
						dialog.dismiss();
					}
				});
				Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		// END STARTUP PAGE ACTIVITY

		// Google Plus One button
		mPlusOneButton = (PlusOneButton) v.findViewById(R.id.plus_one_button);

		// The Plus One button is only looked up here; onResume initializes it, so it must be found
		// before the first onResume.
		return v;
	}
	// Shows dialog with color chooser
	private void showDialog(final boolean isBackgroundColor) {
		// Seeds the picker with the current colour of whichever swatch was tapped. true means the
		// body colour, false the top menu colour.
		int color;
		if(isBackgroundColor) {
			color = Color.parseColor(bodyColor);
		} else {
			color = Color.parseColor(topMenuColor);
		}
		ColorPickerDialog mDialog = new ColorPickerDialog(getContext(), color);
		mDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
			@Override
			public void onColorChanged(int newColor) {
				// The 0xFFFFFF mask drops the alpha byte, so 0xFF3366CC is stored as "#3366CC".
				// Color.parseColor reads six-digit strings back as fully opaque.
				String stringColor = String.format("#%06X", (0xFFFFFF & newColor));
				// Each branch tints its swatch, commits the string and updates the cached field.
				// After that, the hosting activity's setTheme is called. The cast means this
				// fragment must be hosted by SettingsActivity.
				if(isBackgroundColor) {
					imgBackgroundColor.getBackground().setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
					editor.putString(THEME_COLOR_BODY, stringColor);
					editor.commit();
					bodyColor = stringColor;
				} else {
					imgHeaderColor.getBackground().setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
					editor.putString(THEME_COLOR_TOP_MENU, stringColor);
					editor.commit();
					topMenuColor = stringColor;
				}
				((SettingsActivity)getActivity()).setTheme();
			}
		});
		mDialog.show();
	}
	@Override
	public void onResume() {
		// The button is initialized again on every resume, using a store listing URL built from
		// this app's package name.
		super.onResume();

		String pkgName = getActivity().getPackageName();
		mPlusOneButton.initialize("https://play.google.com/store/apps/details?id=" + pkgName, PLUS_ONE_REQUEST_CODE);
	}
	// Re-check the sensor settings when returning from SensorActivity
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The service is checked for null, so the sensor re-check is simply skipped when there is
		// no service instance.
		if (requestCode == PLUS_ONE_REQUEST_CODE && G.serviceMusic != null) {
			G.serviceMusic.checkSensor();
		}
	}
}
