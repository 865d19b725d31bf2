/*
 * Listens to the accelerometer and magnetometer through Android's SensorManager and turns the
 * latest pair of readings into a heading, which it forwards to its
 * Orientation_ActScanResultProvider. startOrientationScan registers both sensors and
 * stopOrientationScan unregisters them, and isOrientationAvailable reports whether both are
 * currently held. Each sensor callback replaces the cached gravity or geomagnetic vector, and once
 * both exist every further callback recomputes the heading.
 */
package com.calterix.android.locator.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.calterix.android.locator.base.AppContextHolder;

import java.util.TreeMap;

class Orientation_Scanner implements SensorEventListener {
	
	private SensorManager mSensorManager;
	private Sensor mSensorAccelerometer;
	private Sensor mSensorMagnetometer;
	private Context appContext = null;
		
	private double orientationInDegree = 0.0;
	
	float[] mGravity;
	float[] mGeomagnetic;

	
	private Orientation_ActScanResultProvider theOrientationActScanResultProvider;
	private int tactID = 0;
	
	
	private TreeMap<Long, Float> recorder = new TreeMap<Long, Float>();

	public Orientation_Scanner(Orientation_ActScanResultProvider theOrientationActScanResultProvider) {
		this.theOrientationActScanResultProvider = theOrientationActScanResultProvider;
	}
	
	/**
	 * The application context is fetched once from AppContextHolder and reused on later starts.
	 */
	public synchronized void startOrientationScan() {
		if (appContext == null){
			appContext = AppContextHolder.getInstance().getAppContext();
		}
		
		mSensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
		//register accelerometer
		if (mSensorManager != null) {
			
			// A missing sensor leaves its field null, which keeps isOrientationAvailable false.
			boolean ok = (mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null);
			if (ok){
				mSensorAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				if (mSensorAccelerometer != null) {
					mSensorManager.registerListener(this, mSensorAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);					
				}
			}		
			//register magnetometer
			
			ok = (mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null);
			if (ok){				
				mSensorMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
				if (mSensorMagnetometer != null) {
					mSensorManager.registerListener(this, mSensorMagnetometer, SensorManager.SENSOR_DELAY_NORMAL);					
				}
			}			
		}
	}


	/**
	 * Nulling the fields after unregistering is what makes isOrientationAvailable report false
	 * once scanning stops.
	 */
	public synchronized void stopOrientationScan() {
		if (mSensorManager != null && mSensorMagnetometer != null) {
			mSensorManager.unregisterListener(this, mSensorMagnetometer);
			mSensorMagnetometer = null;
		}
		if (mSensorManager != null && mSensorAccelerometer != null) {
			mSensorManager.unregisterListener(this, mSensorAccelerometer);
			mSensorAccelerometer = null;
		}

	}


	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
	

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			mGravity = event.values;
		} 
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			mGeomagnetic = event.values;
		}
		
		// Nothing is computed until each sensor has delivered at least once; after that any single
		// event produces a new result using the other sensor's last values.
		if (mGravity != null && mGeomagnetic != null) {
			float R[] = new float[9];
			float I[] = new float[9];
			// Returns false when the two vectors cannot yield a rotation matrix, and that event is
			// then skipped.
			boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);			
			if (success) {
				float orientation[] = new float[3];
				SensorManager.getOrientation(R, orientation);
				
				// orientation contains : azimuth, pitch and roll
				double newOrientationInDegree;
				// Azimuth comes in radians from -π to π; for example -π/2 gives -90 degrees, and
				// the +90 below turns it into 0, so forwarded values range from -90 to 270.
				newOrientationInDegree = orientation[0] * 180 / Math.PI;
				
				orientationInDegree = newOrientationInDegree + 90;
				this.theOrientationActScanResultProvider.setRealScan((float)orientationInDegree);
			}
		}
	}


	
	public synchronized int getTactID() {
		return tactID;
	}

	synchronized boolean isOrientationAvailable() {
		boolean ok = (mSensorAccelerometer != null);
		ok = ok && (mSensorMagnetometer != null);
		return ok;
	}	

	synchronized double getOrientationInDegree() {
		return orientationInDegree;
	}
	

}
