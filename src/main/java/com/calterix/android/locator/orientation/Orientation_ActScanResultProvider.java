/*
 * Holds the single latest orientation sample and chooses whether it comes from the device sensors
 * or from a simulated walk. Orientation_Scanner pushes sensor readings through setRealScan, and
 * walk replay pushes items through putServerScan; each entry point drops its input unless its
 * source is the active one. Switching source clears the sample and counter and starts or stops the
 * scanner, so getOrientation returns 0 until the new source delivers.
 */
package com.calterix.android.locator.orientation;

import com.calterix.android.locator.walksimu.Orientation_WalkItem;

import java.util.Date;

public class Orientation_ActScanResultProvider {

	private static Orientation_ActScanResultProvider instance = null;
	
	/** latest orientation sample, null until one was scanned */
	private Orientation_ScanResult actScan;

	private int tactID = 0;
	
	public static final int SCAN_SOURCE_SENSOR = 1;
	public static final int SCAN_SOURCE_SIMULATION = 2;
	
	private int activeScanSource = Orientation_ActScanResultProvider.SCAN_SOURCE_SENSOR;

	private final Orientation_Scanner theOrientationScanner;

	
	/**
	 * The scanner is created here but not started; startOrientationScan or switchToSensorScan must
	 * be called before sensor samples arrive.
	 */
	private Orientation_ActScanResultProvider(){
		theOrientationScanner = new Orientation_Scanner(this);
		reset();
		activeScanSource = SCAN_SOURCE_SENSOR;	
	}
	
	private void reset(){
		this.tactID = 0;		
		this.actScan = null;			
	}
	
	public static Orientation_ActScanResultProvider getInstance(){
		if (instance == null){
			instance = new Orientation_ActScanResultProvider();
		}
		return instance;
	}
	
	 public void startOrientationScan() {
		theOrientationScanner.startOrientationScan();
	}

	public void stopOrientationScan() {
		theOrientationScanner.stopOrientationScan();
	}
	
	
	public synchronized int getActiveScanSource(){
		return activeScanSource;
	}
	
	public synchronized void setRealScan(float orientationInDegrees) {
		if (activeScanSource != SCAN_SOURCE_SENSOR){
			return;
		}
		
		long timestamp = (new Date()).getTime();
		// Counts accepted samples since the last reset, so the first sample after a source switch
		// gets id 1.
		tactID++;		
		actScan = new Orientation_ScanResult(orientationInDegrees, timestamp, tactID, Orientation_ScanResult.SRC_REAL_SCAN);
		
		
	}	
	
	
	public synchronized void putServerScan(Orientation_WalkItem aWalkItem) {	
		if (activeScanSource != SCAN_SOURCE_SIMULATION){
			return;
		}
		
		long timestamp = (new Date()).getTime();
		tactID++;		
		actScan = new Orientation_ScanResult(aWalkItem.getOrientationValue(), timestamp, tactID, Orientation_ScanResult.SRC_SERVER_SCAN);		
	}	
	
	public synchronized void switchToSensorScan(){
		reset();
		activeScanSource = SCAN_SOURCE_SENSOR;	
		theOrientationScanner.startOrientationScan();
	}
	
	
	public synchronized void switchToServerScan(){
		reset();
		activeScanSource = SCAN_SOURCE_SIMULATION;
		theOrientationScanner.stopOrientationScan();
	}
	
	
	
	public synchronized float getOrientation(){
		if (actScan != null){
			return actScan.getOrientationInDegree();
		}
		// Also returned before any sample arrives, so a real heading of 0 cannot be told apart
		// from no data.
		return 0;
	}

	
	
	public synchronized boolean isOrientationAvailable() {
		if (activeScanSource == SCAN_SOURCE_SENSOR){
			return theOrientationScanner.isOrientationAvailable();
		}

		// Simulated data is treated as available without checking the sensors.
		return true;
	}
	
	
	public synchronized String creatXml(){
		if (actScan != null){
			return actScan.createXML();
		}
		return "";	
	}





}
