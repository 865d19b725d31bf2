/*
 * Sensor listener that turns magnetic-field sensor events into a field strength and passes it to
 * the provider that created it. startMagneticScan looks up the default magnetic sensor and
 * registers this listener, and stopMagneticScan unregisters it. Whether the sensor field is
 * non-null is what isMagneticFieldAvailable reports.
 */
package com.calterix.android.locator.magnetic;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.calterix.android.locator.base.AppContextHolder;

	class Magnetic_Scanner implements SensorEventListener {

	private Magnetic_ActScanResultProvider theMagneticActScanResultProvider;
	private int tactID = 0;
	
	//	sensor stuff			
	private SensorManager mSensorManager;
	private Sensor mSensorMagnetic;
	
	private Context appContext = null;
	
	public Magnetic_Scanner(Magnetic_ActScanResultProvider theMagneticActScanResultProvider) {
		this.theMagneticActScanResultProvider = theMagneticActScanResultProvider;
	}

	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		double x = event.values[0];
		double y = event.values[1];
		double z = event.values[2];
		
		// Magnitude of the three-axis field vector, independent of how the phone is turned; e.g.
		// values 30, 40, 0 give 50.
		double fieldStrength = Math.sqrt(x*x+y*y+z*z);

		tactID++;
		theMagneticActScanResultProvider.setRealScan((float)fieldStrength);
	}
	
	
	
	/**
	 * intern start magnetic scan
	 */
	public synchronized void startMagneticScan() {	
		// The application context is fetched once and reused on later starts.
		if (appContext == null) {
			appContext = AppContextHolder.getInstance().getAppContext();
		}
	 

		mSensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
		// Returning early leaves mSensorMagnetic unchanged, so with no sensor manager or no
		// magnetic sensor it stays null and availability reads false.
		if (mSensorManager == null) {
			return;  //     no sense without a sensor... 
		}
		
		if (mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) == null) {
			return;  //     no magnetic sensor is available
		}

		mSensorMagnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);	
		if (mSensorMagnetic != null) {		
			mSensorManager.registerListener(this, mSensorMagnetic, 3);
		}
		
	}

	/**
	 * intern stop magnetic scan
	 */
	public synchronized void stopMagneticScan() {		
		if ((mSensorManager != null) && (mSensorMagnetic != null) ) {
			mSensorManager.unregisterListener(this, mSensorMagnetic);
			// Clearing the field marks the scan as stopped and makes a second stop call do
			// nothing.
			mSensorMagnetic = null;
		}
	}
	
	synchronized boolean isMagneticFieldAvailable() {
		if (mSensorMagnetic == null) {
			return false;
		}
		else {
			return true;
		}
	}
}
