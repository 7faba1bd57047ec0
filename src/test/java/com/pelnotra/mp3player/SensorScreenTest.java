/*
 * Tests the sensor settings screen and how its saved choices reach the main screen's sensor
 * listeners. open builds SensorActivity from an intent and drains the looper. master fetches the
 * on/off Switch placed as the action view of the toolbar's menu_switch item. sensorScreen reaches
 * the screen from the drawer, enables shake, and checks that after the result comes back a single
 * ShakeDetector is registered. masterSwitchAndLevel checks that turning the master off disables
 * and saves off the other switches, and checks how bar progress maps to a shake level.
 */
package com.pelnotra.mp3player;

import static com.pelnotra.mp3player.activities.SettingsFragment.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.*;

import com.pelnotra.mp3player.activities.*;
import com.pelnotra.mp3player.helper.ShakeDetector;
import com.pelnotra.mp3player.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SensorScreenTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences sp =
            app.getSharedPreferences(app.getString(R.string.preference_file_key), 0);

    private static Activity open(Intent intent) {
        Activity s = Robolectric.buildActivity(SensorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return s;
    }

    private static Switch master(Activity s) {
        return (Switch) ((Toolbar) s.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.menu_switch).getActionView();
    }

    @Test
    public void sensorScreen() throws Exception {
        Phone.setUp();
        Mp3PlayerActivity main = Robolectric.buildActivity(Mp3PlayerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView drawer = main.findViewById(R.id.fragment_navigation_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1); // Sensor
        // The started intent is kept so receiveResult below can answer that same request.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;

        Activity s = open(request);
        Switch shake = s.findViewById(R.id.sensorShakeSwitch);
        Switch hover = s.findViewById(R.id.sensorProximitySwitch);
        SeekBar level = s.findViewById(R.id.seek_shake_sensor_level);
        // Everything starts off: master unchecked, shake switch and level bar disabled.
        assertFalse(master(s).isChecked() || shake.isEnabled() || level.isEnabled());
        master(s).performClick();
        assertTrue(shake.isEnabled() && hover.isEnabled());
        shake.performClick();
        assertTrue(level.isEnabled());
        // The bar maps progress to level as 1.0 + progress / 10: 30 gives 4.0, 15 gives 2.5, 0
        // gives 1.0 and 40 gives 5.0.
        level.setProgress(30);
        assertTrue(sp.getBoolean(SENSOR_ON, false));
        assertTrue(sp.getBoolean(SENSOR_SHAKE_ON, false));
        // The proximity switch was enabled by the master but never clicked, so it is saved off.
        assertFalse(sp.getBoolean(SENSOR_PROXIMITY_ON, true));
        assertEquals(4.0f, sp.getFloat(SENSOR_SHAKE_LEVEL, 0), 0);

        // Back on the main screen the music service listens for shakes only, at the new level.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // No listener is registered until the main activity receives the result.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        // Even a cancelled result makes the main screen re-read the sensor settings. Afterwards
        // only the shake listener is registered, and the static SHAKE_THRESHOLD_GRAVITY holds the
        // new level.
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        List<SensorEventListener> listeners = shadowOf(sensors).getListeners();
        assertTrue(listeners.size() == 1 && listeners.get(0) instanceof ShakeDetector);
        assertEquals(4.0f, ShakeDetector.SHAKE_THRESHOLD_GRAVITY, 0);
    }

    /** With the master switch off the others are off and saved off; the level bar reads 1.0-5.0. */
    @Test
    public void masterSwitchAndLevel() {
        // Shake and proximity are stored on but SENSOR_ON is not set, so the screen opens with the
        // master off and writes both back as off.
        sp.edit().putBoolean(SENSOR_SHAKE_ON, true).putBoolean(SENSOR_PROXIMITY_ON, true)
                .putFloat(SENSOR_SHAKE_LEVEL, 2.5f).commit();
        Activity s = open(null);
        Switch shake = s.findViewById(R.id.sensorShakeSwitch);
        SeekBar level = s.findViewById(R.id.seek_shake_sensor_level);
        assertFalse(shake.isChecked() || shake.isEnabled());
        assertFalse(sp.getBoolean(SENSOR_SHAKE_ON, true) || sp.getBoolean(SENSOR_PROXIMITY_ON, true));
        // The stored 2.5 appears as progress 15 under the 1.0 + progress / 10 mapping.
        assertEquals(15, level.getProgress());
        level.setProgress(0);
        assertEquals(1.0f, sp.getFloat(SENSOR_SHAKE_LEVEL, 0), 0);
        level.setProgress(40);
        assertEquals(5.0f, sp.getFloat(SENSOR_SHAKE_LEVEL, 0), 0);

        // Master on, shake on, master off again: the shake switch is unchecked, both it and the
        // bar are disabled, and everything is saved off.
        master(s).performClick();
        shake.performClick();
        master(s).performClick();
        assertFalse(sp.getBoolean(SENSOR_ON, true));
        assertFalse(shake.isChecked() || shake.isEnabled() || level.isEnabled());
        assertFalse(sp.getBoolean(SENSOR_SHAKE_ON, true));
    }
}
