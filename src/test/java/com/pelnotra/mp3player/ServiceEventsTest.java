/*
 * Tests how MusicService reacts to events that do not come from its own screens: shake and
 * proximity readings, the sleep timer, and phone call states. Shared helpers such as start, play,
 * idle, idleFor, prefs, main, songs, click, shown and notification come from PlaybackTest.
 * startWithSensors registers shadow accelerometer and proximity sensors and then calls start. The
 * sensors are kept in static fields that sense and shake use to send readings. sensorOn saves the
 * master sensor switch and returns from the sensor screen, so the service rechecks its listeners.
 */
package com.pelnotra.mp3player;

import static com.pelnotra.mp3player.PlaybackTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.pelnotra.mp3player.helper.ShakeDetector;
import com.pelnotra.mp3player.helper.Utilities;
import com.pelnotra.mp3player.services.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ServiceEventsTest {

    /**
     * Static so the helper methods can reach them; each startWithSensors call replaces them.
     */
    static ShadowSensorManager sm;
    static Sensor accel, near;

    /** The phone's accelerometer and proximity sensor (range 5 cm), then the main screen. */
    static MusicService startWithSensors() throws Exception {
        sm = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sm.addSensor(accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        sm.addSensor(near = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        // A maximum range of 5 is the value the test later sends as a "far" reading.
        shadowOf(near).setMaximumRange(5);
        return start();
    }

    static void sense(Sensor sensor, float... values) {
        // Builds an event carrying the given values and delivers it to every listener registered
        // for that sensor, then idles so posted work runs.
        sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
        idle();
    }

    static void shake(float g) {
        // g is in multiples of gravity along z only; shake(4) sends about 4 × 9.81 = 39.2 m/s².
        sense(accel, 0, 0, g * SensorManager.GRAVITY_EARTH);
    }

    /** The sensor screen saved the switch; returning from it makes the service recheck. */
    static void sensorOn(boolean on) {
        prefs().edit().putBoolean("com.mp3player.musicplayertinj.musicplayer      .sensor_on", on).commit();
        // Choosing "Sensor" from the drawer starts the sensor screen, and its result is delivered
        // at once with RESULT_OK for that same intent.
        main.onDrawerItemSelected(null, "Sensor");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
        idle();
    }

    @Test
    public void sensors() throws Exception {
        MusicService s = startWithSensors();
        play(0);
        // With sensors still off the shake is ignored and the song position stays 0; after
        // sensorOn(true) the same shake skips to song 1.
        shake(4);
        assertEquals(0, s.getSongPos());
        sensorOn(true);
        shake(4);
        assertEquals(1, s.getSongPos());
        // A near reading toggles playback: the first one pauses and the second one resumes.
        sense(near, 0);
        assertFalse(s.isPlaying());
        sense(near, 0);
        assertTrue(s.isPlaying());
        // a quick wave: near, then far at the sensor's range
        sense(near, 0);
        // Near followed by far at the sensor's full range counts as a wave, moving to song 2 while
        // playback continues.
        sense(near, 5);
        assertEquals(2, s.getSongPos());
        assertTrue(s.isPlaying());
        // Once the master switch is off, neither a shake nor a near reading changes the position
        // or the playing state.
        sensorOn(false);
        shake(4);
        sense(near, 0);
        assertEquals(2, s.getSongPos());
        assertTrue(s.isPlaying());
    }

    @Test
    public void shakeThreshold() throws Exception {
        MusicService s = startWithSensors();
        play(0);
        // The level is saved before sensorOn so the recheck picks it up: a 2.4 g shake stays below
        // 2.5 and does nothing, while 2.6 g skips a song.
        prefs().edit().putFloat("com.mp3player.musicplayertinj.musicplayer      .sensor_shake_level", 2.5f).commit();
        sensorOn(true);
        assertEquals(2.5f, ShakeDetector.SHAKE_THRESHOLD_GRAVITY, 0);
        shake(2.4f);
        assertEquals(0, s.getSongPos());
        shake(2.6f);
        assertEquals(1, s.getSongPos());
    }

    @Test
    public void sleepTimer() throws Exception {
        MusicService s = start();
        play(0);
        // Choosing "Sleep Timer" from the drawer shows the dialog; picking 15 minutes and OK
        // confirms it with a toast.
        main.onDrawerItemSelected(null, "Sleep Timer");
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.minutes_15).performClick();
        d.findViewById(R.id.btnOK).performClick();
        assertEquals("Music will be paused in 15 Minutes", ShadowToast.getTextOfLatestToast());
        // One second short of 15 minutes the music still plays; the final second reaches the
        // pause.
        idleFor(TimeUnit.MINUTES.toMillis(15) - 1000);
        assertTrue(s.isPlaying());
        idleFor(1000);
        assertFalse(s.isPlaying());
    }

    @Test
    public void sleepTimerChoice() throws Exception {
        start();
        int[] ids = {R.id.minutes_15, R.id.minutes_30, R.id.minutes_45, R.id.hour_1, R.id.hour_2,
                R.id.hour_3, R.id.hour_5, R.id.hour_12, R.id.hour_24};
        // Paired with ids by index, for example hour_12 gives 720 minutes and hour_24 gives 1440.
        int[] minutes = {15, 30, 45, 60, 120, 180, 300, 720, 1440};
        for (int i = 0; i < ids.length; i++) {
            Utilities.showSleepTimerDialog(main);
            Dialog d = ShadowDialog.getLatestDialog();
            d.findViewById(ids[i]).performClick();
            d.findViewById(R.id.btnOK).performClick();
            // The check is exact because no idling happens between the click and this read, so the
            // latest task scheduled on the main looper is due at current uptime plus the chosen
            // minutes.
            assertEquals(SystemClock.uptimeMillis() + TimeUnit.MINUTES.toMillis(minutes[i]),
                    shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis());
        }
    }

    @Test
    public void phoneCalls() throws Exception {
        MusicService s = start();
        play(0);
        TelephonyManager tm = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call pauses playback, and the songs screen shows its play button again.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertFalse(s.isPlaying());
        assertTrue(shown(songs, R.id.btnPlay));
        // Answering keeps playback paused; going back to idle resumes it.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(s.isPlaying());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertTrue(s.isPlaying());
        // an outgoing call; then one that rings while paused is not resumed after
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(s.isPlaying());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(s.isPlaying());
        // The user paused before the call rang, so playback stays paused after the call ends.
        click(songs, R.id.btnPause);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(s.isPlaying());
        // a call that ends after the service is gone does not reach it
        click(songs, R.id.btnPlay);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Destroying the service mid-call means the end of the call does not resume playback, and
        // the notification still shows its play button.
        s.onDestroy();
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertTrue(shown(notification(), R.id.notify_btn_play));
    }
}
