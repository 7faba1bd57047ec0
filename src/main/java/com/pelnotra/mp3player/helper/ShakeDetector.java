/*
 * Reads accelerometer values, turns them into a total g-force, and counts shakes above a
 * threshold. Readings less than 500 ms after the last counted shake are dropped. A gap of more
 * than 3000 ms restarts the count. Each counted shake passes the running count to the
 * OnShakeListener, which must be set before the sensor delivers events.
 */
package com.pelnotra.mp3player.helper;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Turns accelerometer readings into shakes: a g-force above SHAKE_THRESHOLD_GRAVITY counts one.
 */
public class ShakeDetector implements SensorEventListener {

    /**
     * Public and not final, so any code can change the threshold for every detector at once.
     */
    public static float SHAKE_THRESHOLD_GRAVITY = 3F;
    private static final int SHAKE_SLOP_TIME_MS = 500;
    private static final int SHAKE_COUNT_RESET_TIME_MS = 3000;

    private OnShakeListener mListener;
    private long mShakeTimestamp;
    private int mShakeCount;

    public void setOnShakeListener(OnShakeListener listener) {
        this.mListener = listener;
    }

    public interface OnShakeListener {
        void onShake(int count);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Dividing by Earth gravity expresses each axis in g. A phone lying still reads about 1 g
        // in total.
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce > SHAKE_THRESHOLD_GRAVITY) {
            long now = System.currentTimeMillis();
            // Ignores shakes too close together
            if (mShakeTimestamp + SHAKE_SLOP_TIME_MS > now) return;
            // Resets the count after a pause
            if (mShakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now) mShakeCount = 0;
            // Only counted shakes move the timestamp. Dropped readings leave the 500 ms window
            // anchored at the last counted one.
            mShakeTimestamp = now;
            // Shakes at 0, 300, 700 and 4000 ms count as 1, dropped, 2 and 1. The 4000 ms shake
            // comes more than 3000 ms after 700, so the count restarts.
            mShakeCount++;
            mListener.onShake(mShakeCount);
        }
    }
}
