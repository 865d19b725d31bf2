package com.calterix.android.locator.base;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Date;

/**
 * Class for the sensor
 *
 */
class Sensor_WatchMove implements SensorEventListener  {

    /**
     * Allowed deviation of the acceleration magnitude from gravity, in m/s².
     */
    static final double ACCEL_THRESHOLD  = 1.0;
    /**
     * start() sets the last passive time this many seconds into the future, so the device counts
     * as moving at first.
     */
    static final int    START_ACTIVE_SCAN_TIME = 30;	//seconds
    private SensorManager 	mSensorManager;
    private Sensor 			mSensorAccel;

    private Context appContext= null;

    private long lastPassiveTimeInMilliSec;


    public Sensor_WatchMove() {
        super();
    }

    /**
     * Method for getting the passive time
     * @return a long number in seconds
     */
    public long passiveTimeInSeconds() {
        // Without an accelerometer (start not called, none found, or after stop) this returns -1.
        if (mSensorAccel==null) {
            return -1;
        }
        Date now = new Date();
        long result=(now.getTime()-lastPassiveTimeInMilliSec)/1000;
        // This also covers the future timestamp set in start. For example, 5 s after start: (5000
        // - 30000) / 1000 = -25, which is clamped to 0.
        if (result<1) result =0; // clamp values below one second to 0
        return result;
    }


    /**
     * Marks the current time as moving when the acceleration differs from gravity
     * @param e
     */
    private void onSensorAccel(SensorEvent e) {


        float x = e.values[0];
        float y = e.values[1];
        float z = e.values[2];

        final double g=9.81;

        // At rest the magnitude is about 9.81. For (0, 0, 9.81) the difference is 0 and nothing
        // changes; a magnitude of 11.0 differs by 1.19 > 1 and counts as movement.
        double vec= Math.sqrt(x*x+y*y+z*z);
        if (Math.abs(vec-g)>ACCEL_THRESHOLD) {
            Date now = new Date();
            lastPassiveTimeInMilliSec=now.getTime();
        }


    }

    /**
     * Method called when the sensor changes
     * @param e
     */
    public void onSensorChanged(SensorEvent e) {
        if (e.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            onSensorAccel(e);
        }
    }


    public void onAccuracyChanged(Sensor s, int acc) {
    }


    /**
     * Method to activate the sensor
     */
    public synchronized void start( ) {
        if (appContext==null)
        {
            appContext = AppContextHolder.getInstance().getAppContext();
        }
        // AppContextHolder must be initialized before this line, or appContext is null here.
        mSensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);

        if (mSensorManager != null && mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            mSensorAccel = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            if (mSensorAccel != null) {
                mSensorManager.registerListener(this, mSensorAccel, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
        Date now = new Date();
        // This timestamp is set even when no accelerometer was registered.
        lastPassiveTimeInMilliSec=now.getTime()+START_ACTIVE_SCAN_TIME*1000;
    }

    /**
     * Stop the sensor
     */
    public  void stop( ) {
        // Does nothing if start found no accelerometer or stop already ran.
        if (mSensorAccel != null) {
            mSensorManager.unregisterListener(this, mSensorAccel);
            mSensorAccel=null;
        }
    }


}
