/*
 * Keeps the latest orientation-sensor heading, registering itself with the SensorManager on
 * construction so readers can poll getCurrentDegree at any time.
 */
package com.calterix.android.pwa.sensors;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class Compass implements SensorEventListener {
    private SensorManager mSensorManager;

    /**
     * Stays 0 until the first sensor event arrives.
     */
    private float currentDegree = 0f;


    public Compass(SensorManager mSensorManager) {
        this.mSensorManager = mSensorManager;
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is the azimuth in degrees; rounding turns 123.6 into 124.
        currentDegree = Math.round(event.values[0]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    public float getCurrentDegree() {
        return currentDegree;
    }
}
