/*
 * Runs an equalizer and bass-boost screen on audio session 0 and keeps its settings in the app's
 * shared preference file. onCreateView reads the saved positions, creates the Equalizer and
 * BassBoost effects, shows one bar per supported band (at most eight) and fills the preset
 * spinner. Moving a bar or picking a preset applies the level to the engine and writes the bar
 * position back to preferences. The menu switch turns the equalizer on or off, enables or disables
 * the controls and recolours itself. Bars use a 0-100 position that onProgressChanged and
 * updateSliders convert to and from the engine's band level range, and onDestroyView releases
 * whichever effects were created.
 */
package com.pelnotra.mp3player.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.helper.Utilities;

import java.util.ArrayList;

public class EqualizerFragment extends Fragment implements SeekBar.OnSeekBarChangeListener
{
    // Constants
    static final int MAX_SLIDERS = 8; // Must match the XML layout
    private String bodyColor;
    /**
     * Tint colour computed in onCreate by Utilities.getBrightness from the saved body theme
     * colour; it is used for the bars and for the switch while the equalizer is on.
     */
    private int switchColor;

    //Declaring Layout Attributes
    private LinearLayout layout;
    private TextView txtBass = null;
    private Switch switchEqualizer;
    private Spinner equalizerPresetSpinner;

    private SeekBar sbBassBoost = null;

    // Equalizer engine and parameters
    private Equalizer equalizer = null;
    private BassBoost bassBoost = null;

    /**
     * These defaults stay in place only when no Equalizer could be created, and numBands is then
     * 0, so no level conversion uses them.
     */
    private int minLevel = 0;
    private int maxLevel = 100;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    /**
     * Filled from the layout in onCreateView; entries from numBands onward are hidden, so only the
     * first numBands are ever wired to the engine.
     */
    private SeekBar sliders[] = new SeekBar[MAX_SLIDERS];
    TextView sliderLabels[]= new TextView[MAX_SLIDERS];
    /**
     * Stays 0 when the Equalizer cannot be created, which makes every band loop skip and hides all
     * eight bars.
     */
    private int numBands;
    private boolean isEqualizer;
    /**
     * Saved bar positions on the 0-100 scale; a band's default of 50 maps to the middle of the
     * level range, which is a flat level of 0 when the range is symmetric.
     */
    private int bassBoostPos, band1Pos, band2Pos, band3Pos, band4Pos, band5Pos, band6Pos, band7Pos, band8Pos;

    /**
     * Lets the spinner listener skip the selection the Spinner reports on its own when its adapter
     * is first laid out, so preset 0 does not overwrite the saved band positions.
     */
    private boolean isFirstLoad;

    public EqualizerFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the on/off switch is never
        // created.
        setHasOptionsMenu(true);
        isFirstLoad = true;
        numBands = 0;
        SharedPreferences sp = getActivity().getSharedPreferences( getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Reads the body theme colour from the preference file, falling back to the default body
        // colour resource.
        bodyColor = sp.getString("com.mp3player.musicplayertinj.musicplayer      .theme_color_body", getResources().getString(R.string.default_body_color));
        switchColor = Utilities.getBrightness(bodyColor, 3.5);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_equalizer, container, false);
        //Assign the activity layout to some variables
        layout = v.findViewById(R.id.main_layout);
        //Checking if there's a previously saved equalizer settings
        sp = getActivity().getSharedPreferences( getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        editor = sp.edit();

        isEqualizer = sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .is_equalizer", false);
        bassBoostPos = sp.getInt("com.mp3player.musicplayertinj.musicplayer      .bass_boost", 0);
        band1Pos = sp.getInt("com.mp3player.musicplayertinj.musicplayer      .band1", 50);
        band2Pos = sp.getInt("com.mp3player.musicplayertinj.musicplayer      .band2", 50);
        band3Pos = sp.getInt("com.mp3player.musicplayertinj.musicplayer      .band3", 50);
        band4Pos = sp.getInt("com.mp3player.musicplayertinj.musicplayer      .band4", 50);
        band5Pos = sp.getInt("com.mp3player.musicplayertinj.musicplayer      .band5", 50);
        band6Pos = sp.getInt("com.mp3player.musicplayertinj.musicplayer      .band6", 50);
        band7Pos = sp.getInt("com.mp3player.musicplayertinj.musicplayer      .band7", 50);
        band8Pos = sp.getInt("com.mp3player.musicplayertinj.musicplayer      .band8", 50);

        sbBassBoost = v.findViewById(R.id.bass_boost);
        sbBassBoost.setOnSeekBarChangeListener(this);
        txtBass = v.findViewById(R.id.txtBass);

        sliders[0] = v.findViewById(R.id.slider_1);
        sliders[1] = v.findViewById(R.id.slider_2);
        sliders[2] = v.findViewById(R.id.slider_3);
        sliders[3] = v.findViewById(R.id.slider_4);
        sliders[4] = v.findViewById(R.id.slider_5);
        sliders[5] = v.findViewById(R.id.slider_6);
        sliders[6] = v.findViewById(R.id.slider_7);
        sliders[7] = v.findViewById(R.id.slider_8);

        try
        {
            // Priority 0 on audio session 0, the global output mix; where the device has no
            // equalizer the constructor throws, equalizer stays null and every bar is hidden
            // below.
            equalizer = new Equalizer(0, 0);
        }
        catch (RuntimeException rExcept)
        {
        }

        if (equalizer != null)
        {
            // Restores the saved on/off state before any band level is set.
            equalizer.setEnabled(isEqualizer);
            numBands = equalizer.getNumberOfBands();

            // Create the band sliders
            short[] levelRange = equalizer.getBandLevelRange();
            minLevel = levelRange[0];
            maxLevel = levelRange[1];

            // Caps at MAX_SLIDERS because the layout supplies only eight bars even if the engine
            // reports more bands.
            for (int i = 0; i < numBands && i < MAX_SLIDERS; i++)
            {
                //Set a custom onSeekBarChange listener
                sliders[i].setOnSeekBarChangeListener(this);

                // Bar index i takes the saved position bandN where N is i+1. Since setProgress
                // notifies the listener registered just above, each restored position is also
                // applied to the engine through onProgressChanged.
                if(i == 0)
                {
                    sliders[i].setProgress(band1Pos);

                }
                else if(i == 1)
                {
                    sliders[i].setProgress(band2Pos);
                }
                else if(i == 2)
                {
                    sliders[i].setProgress(band3Pos);
                }
                else if(i == 3)
                {
                    sliders[i].setProgress(band4Pos);
                }
                else if(i == 4)
                {
                    sliders[i].setProgress(band5Pos);
                }
                else if(i == 5)
                {
                    sliders[i].setProgress(band6Pos);
                }
                else if(i == 6)
                {
                    sliders[i].setProgress(band7Pos);
                }
                else if(i == 7)
                {
                    sliders[i].setProgress(band8Pos);
                }
            }
        }
        // Hides the bars the engine has no band for; with no equalizer this starts at 0 and hides
        // all eight.
        for(int i = numBands; i<MAX_SLIDERS; ++i)
        {
            sliders[i].setVisibility(View.GONE);
        }
        try
        {
            // Where the device has no bass boost this throws; bassBoost then stays null and its
            // bar is hidden.
            bassBoost = new BassBoost(0, 0);
        }
        catch (RuntimeException rExcept)
        {
        }
        // Restoring the saved position through setProgress also reaches onProgressChanged, which
        // sets the bass strength and enables the effect when the position is above 0.
        if (bassBoost != null)
        {
            sbBassBoost.setProgress(bassBoostPos);
        }
        else
        {
            sbBassBoost.setVisibility(View.GONE);
            txtBass.setVisibility(View.GONE);
        }

        ArrayList<String> equalizerPresetNames = new ArrayList<>();
        ArrayAdapter<String> equalizerPresetSpinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, equalizerPresetNames);
        equalizerPresetSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        equalizerPresetSpinner = (Spinner) v.findViewById(R.id.spinner);
        // With no equalizer the list stays empty and the spinner shows no presets.
        if (equalizer != null)
        {
            for(short i =0; i<equalizer.getNumberOfPresets(); ++i)
            {
                equalizerPresetNames.add(equalizer.getPresetName(i));
            }
        }

        equalizerPresetSpinner.setAdapter(equalizerPresetSpinnerAdapter);
        equalizerPresetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Only user choices after the first callback apply a preset; the first call just
                // clears the flag.
                if(!isFirstLoad)
                {
                    // Applying the preset changes the engine's band levels, and the loop below
                    // reads them back to move the bars.
                    equalizer.usePreset((short)position);
                    short numberFrequencyBands = equalizer.getNumberOfBands();
                    short[] levelRange = equalizer.getBandLevelRange();
                    minLevel = levelRange[0];
                    maxLevel = levelRange[1];

                    for (short i = 0; i < numberFrequencyBands; i++)
                    {
                        int lev = equalizer.getBandLevel(i);
                        // Converts the engine level to a bar position; with a range of -1500 to
                        // 1500, a level of 750 gives 750*100/3000+50 = 75. Setting the bar also
                        // runs onProgressChanged, which sets the same level again.
                        int pos = lev * 100 / (maxLevel - minLevel) + 50;
                        sliders[i].setProgress(pos);

                        // Persists each band under the key bandN for index N-1, matching the keys
                        // read in onCreateView, so the preset survives the next visit.
                        if(i == 0)
                        {
                            editor.putInt("com.mp3player.musicplayertinj.musicplayer      .band1", sliders[i].getProgress());
                            editor.commit();
                        }
                        else if(i == 1)
                        {
                            editor.putInt("com.mp3player.musicplayertinj.musicplayer      .band2", sliders[i].getProgress());
                            editor.commit();
                        }
                        else if(i == 2)
                        {
                            editor.putInt("com.mp3player.musicplayertinj.musicplayer      .band3", sliders[i].getProgress());
                            editor.commit();
                        }
                        else if(i == 3)
                        {
                            editor.putInt("com.mp3player.musicplayertinj.musicplayer      .band4", sliders[i].getProgress());
                            editor.commit();
                        }
                        else if(i == 4)
                        {
                            editor.putInt("com.mp3player.musicplayertinj.musicplayer      .band5", sliders[i].getProgress());
                            editor.commit();
                        }
                        else if(i == 5)
                        {
                            editor.putInt("com.mp3player.musicplayertinj.musicplayer      .band6", sliders[i].getProgress());
                            editor.commit();
                        }
                        else if(i == 6)
                        {
                            editor.putInt("com.mp3player.musicplayertinj.musicplayer      .band7", sliders[i].getProgress());
                            editor.commit();
                        }
                        else if(i == 7)
                        {
                            editor.putInt("com.mp3player.musicplayertinj.musicplayer      .band8", sliders[i].getProgress());
                            editor.commit();
                        }
                    }
                }
                else
                    isFirstLoad = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent){}
        });

        // Update the visual display with the current settings
        updateSliders();
        updateBassBoost();

        return v;
    }

    public void setTheme()
    {
        // Bars are tinted only on API 21 and later; older devices keep the default drawables,
        // while the switch is coloured either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            for(int i = 0; i < numBands && i < MAX_SLIDERS; i++)
            {
                sliders[i].getProgressDrawable().setColorFilter(switchColor, PorterDuff.Mode.SRC_ATOP);
                sliders[i].getThumb().setColorFilter(switchColor, PorterDuff.Mode.SRC_ATOP);
            }
            sbBassBoost.getProgressDrawable().setColorFilter(switchColor, PorterDuff.Mode.SRC_ATOP);
            sbBassBoost.getThumb().setColorFilter(switchColor, PorterDuff.Mode.SRC_ATOP);
        }

        // Requires switchEqualizer, which exists only after onCreateOptionsMenu has inflated the
        // menu, the only place setTheme is called in this class.
        changeEqualizerColor();
    }

    /**
     * Joins the two ends of a band's frequency range, given in milliHertz, with a dash, for
     * example 60000 and 230000 giving "60Hz-230Hz".
     */
    public String formatBandLabel(int[] band)
    {
        return milliHzToString(band[0]) + "-" + milliHzToString(band[1]);
    }

    public String milliHzToString(int milliHz)
    {
        // Values below 1000 give an empty string; 60000 gives "60Hz" and 14000000 gives "14kHz",
        // always cutting off the remainder.
        return milliHz < 1000 ? "" :
                milliHz < 1000000 ? (milliHz / 1000) + "Hz" : (milliHz / 1000000) + "kHz";
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Bass boost uses the bar position directly as the effect strength, with no scaling, and
        // is switched off at position 0.
        if (seekBar == sbBassBoost)
        {
            bassBoost.setEnabled(progress > 0);
            // setStrength throws where the device does not support strength control; the error is
            // ignored so that the position is still saved below.
            try
            {
                bassBoost.setStrength((short) progress);
            }
            catch (UnsupportedOperationException e)
            {}
            editor.putInt("com.mp3player.musicplayertinj.musicplayer      .bass_boost", sbBassBoost.getProgress());
            editor.commit();
        }
        else if(equalizer != null)
        {
            // Map the 0-100 slider position onto the equalizer's level range
            int newLevel = minLevel + (((maxLevel - minLevel) * progress) / 100);
            // Finds which band bar moved by identity. With a range of -1500 to 1500, progress 75
            // gives -1500 + 3000*75/100 = 750.
            for (int i = 0; i < numBands; i++)
            {
                if(sliders[i] == seekBar)
                {
                    // The cast to short is safe for any progress from 0 to 100, since newLevel
                    // then stays within the engine's own short range.
                    equalizer.setBandLevel((short) i, (short) newLevel);
                    // Persist the new position of the moved band
                    if(i == 0)
                    {
                        editor.putInt("com.mp3player.musicplayertinj.musicplayer      .band1", sliders[i].getProgress());
                        editor.commit();
                    }
                    else if(i == 1)
                    {
                        editor.putInt("com.mp3player.musicplayertinj.musicplayer      .band2", sliders[i].getProgress());
                        editor.commit();
                    }
                    else if(i == 2)
                    {
                        editor.putInt("com.mp3player.musicplayertinj.musicplayer      .band3", sliders[i].getProgress());
                        editor.commit();
                    }
                    else if(i == 3)
                    {
                        editor.putInt("com.mp3player.musicplayertinj.musicplayer      .band4", sliders[i].getProgress());
                        editor.commit();
                    }
                    else if(i == 4)
                    {
                        editor.putInt("com.mp3player.musicplayertinj.musicplayer      .band5", sliders[i].getProgress());
                        editor.commit();
                    }
                    else if(i == 5)
                    {
                        editor.putInt("com.mp3player.musicplayertinj.musicplayer      .band6", sliders[i].getProgress());
                        editor.commit();
                    }
                    else if(i == 6)
                    {
                        editor.putInt("com.mp3player.musicplayertinj.musicplayer      .band7", sliders[i].getProgress());
                        editor.commit();
                    }
                    else if(i == 7)
                    {
                        editor.putInt("com.mp3player.musicplayertinj.musicplayer      .band8", sliders[i].getProgress());
                        editor.commit();
                    }
                    // Each bar belongs to exactly one band, so the search stops at the first
                    // match.
                    break;
                }
            }
        }
    }

    // Updates all sliders with the values from the equalizer
    public void updateSliders()
    {
        // Reads each band level back from the engine so the bars show what is really applied. This
        // runs after the saved positions were set, so a position can move slightly because of
        // integer rounding in the two conversions.
        for (int i = 0; i < numBands; i++)
        {
            int level = 0;
            if(equalizer != null)
                level = equalizer.getBandLevel((short) i);
            // Inverse of the mapping in onProgressChanged, and exact only for a symmetric range: a
            // level of -1500 in -1500 to 1500 gives -1500*100/3000+50 = 0.
            int pos = level * 100 / (maxLevel - minLevel) + 50;
            sliders[i].setProgress(pos);
        }
    }

    public void updateBassBoost()
    {
        // getRoundedStrength gives the engine's current strength, so the bar reflects what the
        // effect actually holds rather than the saved value.
        if (bassBoost != null)
            sbBassBoost.setProgress(bassBoost.getRoundedStrength());
        else
            sbBassBoost.setProgress(0);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_switch, menu);

        MenuItem switchItem = menu.findItem(R.id.menu_switch);
        // The switch is the menu item's action view, so it exists only from this point on, and
        // checkIfEqualizerOn and changeEqualizerColor depend on it.
        switchEqualizer = (Switch) switchItem.getActionView();

        // Setting the state before the listener is attached keeps this restore from showing a
        // toast or writing preferences.
        switchEqualizer.setChecked(isEqualizer);
        checkIfEqualizerOn();

        switchEqualizer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The engine may be missing, but the state is still tracked and saved so that the
                // controls and the colour follow the switch.
                if (equalizer != null)
                    equalizer.setEnabled(isChecked);
                isEqualizer = isChecked;
                if(isEqualizer)
                {
                    Toast.makeText(getActivity(), "Equalizer On", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(getActivity(), "Equalizer Off", Toast.LENGTH_SHORT).show();
                }
                checkIfEqualizerOn();
                changeEqualizerColor();
                // Saved so that onCreateView restores it on the next visit, both in the engine and
                // on the switch.
                editor.putBoolean("com.mp3player.musicplayertinj.musicplayer      .is_equalizer", isChecked);
                editor.commit();
            }
        });

        // Tinting is done here because changeEqualizerColor needs the switch, which has just been
        // created.
        setTheme();
    }

    private void checkIfEqualizerOn()
    {
        // This disables only the controls; the bass effect's own enabled flag still follows its
        // strength in onProgressChanged.
        for(int i = 0; i<numBands && i < MAX_SLIDERS; i++)
        {
            sliders[i].setEnabled(isEqualizer);
        }
        sbBassBoost.setEnabled(isEqualizer);
        // Uses the spinner set in onCreateView, so this must not run before the fragment's view
        // exists.
        equalizerPresetSpinner.setEnabled(isEqualizer);
    }

    public void changeEqualizerColor()
    {
        if(isEqualizer)
        {
            switchEqualizer.getThumbDrawable().setColorFilter(switchColor, PorterDuff.Mode.SRC_ATOP);
            switchEqualizer.getTrackDrawable().setColorFilter(switchColor, PorterDuff.Mode.SRC_ATOP);
        }
        else
        {
            // The off colour comes from a string resource and is parsed by Color.parseColor, which
            // throws if that string is not a valid colour.
            switchEqualizer.getThumbDrawable().setColorFilter(Color.parseColor(getResources().getString(R.string.default_switch_off_color)), PorterDuff.Mode.SRC_ATOP);
            switchEqualizer.getTrackDrawable().setColorFilter(Color.parseColor(getResources().getString(R.string.default_switch_off_color)), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * The effects made with the view are released with it.
     */
    @Override
    public void onDestroyView()
    {
        // Releases the native effects tied to this view; onCreateView creates fresh instances next
        // time, so the fields must not be used after this point.
        if (equalizer != null)
            equalizer.release();
        if (bassBoost != null)
            bassBoost.release();
        super.onDestroyView();
    }
}
