/*
 * Shows the sensor settings screen: a master switch in the options menu, plus shake and proximity
 * switches and a shake-level seek bar in the layout. Each change is written straight to the shared
 * preference file with commit. onCreate derives the tint colour, onCreateView reads the stored
 * flags and wires the in-layout controls, and onCreateOptionsMenu adds the master switch and then
 * applies the theme. The boolean fields mirror the stored flags and drive both the enabled state
 * and the tint of each control, so the menu setup relies on the views from onCreateView already
 * being assigned.
 */
package com.pelnotra.mp3player.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.Toast;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.helper.Utilities;

public class SensorFragment extends Fragment{
    private SharedPreferences sp;
    /**
     * Editor shared by every listener; each write is committed at once, so later reads of the
     * preference file see it.
     */
    private SharedPreferences.Editor editor;
    private Switch switchSensor;

    private Switch switchSensorShake;
    private Switch switchSensorProximity;

    /**
     * In-memory copies of the stored flags; listeners update them alongside each preference write,
     * and the enable and tint logic reads only these fields.
     */
    private boolean isSensorOn;
    private boolean isSensorShakeOn;
    private boolean isSensorProximityOn;


    /**
     * Stored shake threshold; it maps to the seek bar as progress = level * 10 - 10.
     */
    private float sensorShakeLevel;
    private String bodyColor;
    private SeekBar seekSensor;

    /**
     * Factor passed with the body colour to Utilities.getBrightness to derive switchColor; fixed
     * at 3.5 in onCreate.
     */
    private Float seekBarEffect;

    private RadioGroup rdoSensorLevel;
    private RadioButton levelSoft;
    private RadioButton levelMedium;
    private RadioButton levelHard;

    /**
     * Tint for controls in the on state, computed once in onCreate and reused by setTheme and the
     * colour methods.
     */
    private int switchColor;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        SharedPreferences sp = getActivity().getSharedPreferences(getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);

        // Falls back to the default_body_color string resource when no theme colour has been
        // stored.
        bodyColor = sp.getString("com.mp3player.musicplayertinj.musicplayer      .theme_color_body",
                getResources().getString(R.string.default_body_color));
        seekBarEffect = 3.5F;


        switchColor = Utilities.getBrightness(bodyColor, seekBarEffect);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sensor, container, false);


        sp = getActivity().getSharedPreferences(getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
        editor = sp.edit();

        // Defaults when nothing is stored: master sensor off, shake and proximity on, shake level
        // 3.0.
        isSensorOn =  sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .sensor_on", false);
        isSensorShakeOn =  sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .sensor_shake_on", true);
        isSensorProximityOn =  sp.getBoolean("com.mp3player.musicplayertinj.musicplayer      .sensor_proximity_on", true);


        sensorShakeLevel =  sp.getFloat("com.mp3player.musicplayertinj.musicplayer      .sensor_shake_level", 3.0F);

        switchSensorShake = (Switch) v.findViewById(R.id.sensorShakeSwitch);
        switchSensorShake.setChecked(isSensorShakeOn);
        // This listener reads seekSensor, which is assigned further down; it only runs on later
        // user changes, by which time the field is set.
        switchSensorShake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("com.mp3player.musicplayertinj.musicplayer      .sensor_shake_on", isChecked);
                editor.commit();
                isSensorShakeOn = isChecked;
                if(isChecked){
                    Toast.makeText(getActivity(), "Shake Sensor On", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(), "Shake Sensor Off", Toast.LENGTH_SHORT).show();
                }
                // The seek bar is usable only while both the master switch and the shake switch
                // are on.
                seekSensor.setEnabled(isSensorOn && isSensorShakeOn);
                changeSensorShakeColor();
            }
        });

        switchSensorProximity = (Switch) v.findViewById(R.id.sensorProximitySwitch);
        switchSensorProximity.setChecked(isSensorProximityOn);
        switchSensorProximity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("com.mp3player.musicplayertinj.musicplayer      .sensor_proximity_on", isChecked);
                editor.commit();
                isSensorProximityOn = isChecked;

                if(isChecked){
                    Toast.makeText(getActivity(), "Hover & Wave Sensor On", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(), "Hover & Wave Sensor Off", Toast.LENGTH_SHORT).show();
                }
                changeSensorProximityColor();
            }
        });

        seekSensor = (SeekBar) v.findViewById(R.id.seek_shake_sensor_level);
        seekSensor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // seekbar start value is 1.0, so adding 10
                progress += 10;
                // Example: progress 20 becomes 30, giving level 3.0; progress 0 gives the lowest
                // level, 1.0.
                float level = (float) (progress / 10.0);

                editor.putFloat("com.mp3player.musicplayertinj.musicplayer      .sensor_shake_level", level);
                editor.commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Inverse of the mapping in onProgressChanged: level 3.0 gives round(30 - 10) = 20. The
        // listener is already attached, so this call can fire onProgressChanged and write the same
        // level back.
        seekSensor.setProgress(Math.round((float)(10 * sensorShakeLevel - 10)));
        seekSensor.setEnabled(isSensorOn && isSensorShakeOn);


        // ON/OFF switch condition
        switchSensorShake.setEnabled(isSensorOn);
        // Sub-switches are greyed out while the master flag is off, but keep their checked state
        // here.
        switchSensorProximity.setEnabled(isSensorOn);

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_switch, menu);

        // The master switch is the menu item's action view, so it exists only after the menu is
        // inflated.
        MenuItem item = menu.findItem(R.id.menu_switch);
        switchSensor = (Switch) item.getActionView();

        // ON/OFF switch condition
        switchSensor.setChecked(isSensorOn);
        // Runs before the listener below is attached, so restoring the initial checked state
        // writes nothing; if the master flag is off, this also turns both sub-switches off.
        checkIfSensorOn();


        // Switch
        switchSensor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("com.mp3player.musicplayertinj.musicplayer      .sensor_on", isChecked);
                editor.commit();
                isSensorOn = isChecked;
                switchSensorShake.setEnabled(isSensorOn);
                switchSensorProximity.setEnabled(isSensorOn);
                seekSensor.setEnabled(isSensorOn && isSensorShakeOn);
                if(isSensorOn){
                    Toast.makeText(getActivity(), "Sensor On", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(), "Sensor Off", Toast.LENGTH_SHORT).show();
                }
                // Turning the master off unchecks both sub-switches through checkIfSensorOn;
                // turning it back on re-enables them but leaves them unchecked.
                checkIfSensorOn();
                changeSensorColor();

            }
        });

        // Needs seekSensor and the sub-switches from onCreateView, and switchSensor from above, to
        // be non-null.
        setTheme();
    }


    /**
     * On API 21 and above, tints the seek bar's progress and thumb with switchColor and recolours
     * all three switches to match their current flags; below that, nothing is tinted.
     */
    public void setTheme(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            seekSensor.getProgressDrawable().setColorFilter(switchColor, PorterDuff.Mode.SRC_ATOP);
            seekSensor.getThumb().setColorFilter(switchColor, PorterDuff.Mode.SRC_ATOP);

            changeSensorColor();
            changeSensorShakeColor();
            changeSensorProximityColor();
        }
    }

    /**
     * When the master flag is off, forces both sub-flags false and unchecks and disables their
     * switches. setChecked fires the onCreateView listeners when the state changes, so the false
     * values are also committed and their toasts shown. When the master flag is on, nothing
     * changes.
     */
    private void checkIfSensorOn(){
        if(!isSensorOn){
            isSensorShakeOn = false;
            isSensorProximityOn = false;

            seekSensor.setEnabled(isSensorOn && isSensorShakeOn);
            switchSensorShake.setChecked(isSensorOn);
            switchSensorShake.setEnabled(isSensorOn);

            switchSensorProximity.setChecked(isSensorOn);
            switchSensorProximity.setEnabled(isSensorOn);
            changeSensorProximityColor();
            changeSensorShakeColor();
        }
    }

    /**
     * Tints the menu switch's thumb and track with switchColor when the master flag is on,
     * otherwise with the default_switch_off_color resource, which Color.parseColor must be able to
     * parse or it throws.
     */
    public void changeSensorColor(){
        if(isSensorOn){
            switchSensor.getThumbDrawable().setColorFilter(switchColor, PorterDuff.Mode.SRC_ATOP);
            switchSensor.getTrackDrawable().setColorFilter(switchColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            switchSensor.getThumbDrawable().setColorFilter(Color.parseColor(getResources().getString(R.string.default_switch_off_color)), PorterDuff.Mode.SRC_ATOP);
            switchSensor.getTrackDrawable().setColorFilter(Color.parseColor(getResources().getString(R.string.default_switch_off_color)), PorterDuff.Mode.SRC_ATOP);

        }
    }
    /**
     * Same rule as changeSensorColor, applied to the shake switch and keyed on isSensorShakeOn.
     */
    public void changeSensorShakeColor(){
        if(isSensorShakeOn){
            switchSensorShake.getThumbDrawable().setColorFilter(switchColor, PorterDuff.Mode.SRC_ATOP);
            switchSensorShake.getTrackDrawable().setColorFilter(switchColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            switchSensorShake.getThumbDrawable().setColorFilter(Color.parseColor(getResources().getString(R.string.default_switch_off_color)), PorterDuff.Mode.SRC_ATOP);
            switchSensorShake.getTrackDrawable().setColorFilter(Color.parseColor(getResources().getString(R.string.default_switch_off_color)), PorterDuff.Mode.SRC_ATOP);
        }
    }
    /**
     * Same rule for the proximity switch, keyed on isSensorProximityOn.
     */
    public void changeSensorProximityColor(){
        if(isSensorProximityOn){
            switchSensorProximity.getThumbDrawable().setColorFilter(switchColor, PorterDuff.Mode.SRC_ATOP);
            switchSensorProximity.getTrackDrawable().setColorFilter(switchColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            switchSensorProximity.getThumbDrawable().setColorFilter(Color.parseColor(getResources().getString(R.string.default_switch_off_color)), PorterDuff.Mode.SRC_ATOP);
            switchSensorProximity.getTrackDrawable().setColorFilter(Color.parseColor(getResources().getString(R.string.default_switch_off_color)), PorterDuff.Mode.SRC_ATOP);
        }
    }

}
