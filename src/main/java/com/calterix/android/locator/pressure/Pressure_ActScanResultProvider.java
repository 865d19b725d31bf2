/*
 * Singleton that holds the latest barometric pressure sample and feeds it into level tracking.
 * Samples come either from Pressure_Scanner via setRealScan or from a simulated walk via
 * putServerScan, and only the active source is accepted. Every accepted sample goes to the shared
 * Pressure_LevelWatcher, and sensor samples also push the resulting relative height to
 * LevelQualityWatcher. Switching source clears the sample and counter and starts or stops the
 * scanner.
 */
package com.calterix.android.locator.pressure;

import com.calterix.android.locator.level.LevelQualityWatcher;
import com.calterix.android.locator.walksimu.Pressure_WalkItem;
import com.calterix.android.locator.walksimu.SimuWalk;

import java.util.Date;

public class Pressure_ActScanResultProvider {

	private static Pressure_ActScanResultProvider instance = null;
	
	/** if at least one baro sample was scanned, we have a valid pressure
	 * value */
	private Pressure_ScanResult actScan;

	private int tactID = 0;
	
	public static final int SCAN_SOURCE_SENSOR = 1;
	public static final int SCAN_SOURCE_SIMULATION = 2;
	
	private int activeScanSource = Pressure_ActScanResultProvider.SCAN_SOURCE_SENSOR;

	private final Pressure_Scanner thePressureScanner;
	private Pressure_LevelWatcher thePressureLevelWatcher;

	private LevelQualityWatcher theLevelQualityWatcher;
	
	/**
	 * The scanner is not started here; startPressureScan or switchToSensorScan is needed before
	 * readings arrive.
	 */
	private Pressure_ActScanResultProvider(){
		thePressureScanner = new Pressure_Scanner(this);
		this.thePressureLevelWatcher = new Pressure_LevelWatcher();
		theLevelQualityWatcher = LevelQualityWatcher.getInstance();
		reset();
		activeScanSource = SCAN_SOURCE_SENSOR;	
	}
	
	private void reset(){
		this.tactID = 0;		
		this.actScan = null;			
	}
	
	public static Pressure_ActScanResultProvider getInstance(){
		if (instance == null){
			instance = new Pressure_ActScanResultProvider();
		}
		return instance;
	}
	
	 public void startPressureScan() {
		thePressureScanner.startPressureScan();
	}

	public Pressure_LevelWatcher getPressureLevelWatcher() {
		return this.thePressureLevelWatcher;
	}
	
	public void stopPressureScan() {
		thePressureScanner.stopPressureScan();
	}

	
	
	/**
	 * Delegates to the scanner, which builds a simulated walk from the data it has recorded.
	 */
	public SimuWalk createVirtualPressureWalkFromRecorder() {
		return thePressureScanner.createVirtualWalkFromRecorder();
	}
	
	
	public synchronized int getActiveScanSource(){
		return activeScanSource;
	}
	
	public synchronized void setRealScan(float pressureInHPascal) {
		if (activeScanSource != SCAN_SOURCE_SENSOR){
			return;
		}
		
		long timestamp = (new Date()).getTime();
		tactID++;		
		actScan = new Pressure_ScanResult(pressureInHPascal, timestamp, tactID, Pressure_ScanResult.SRC_REAL_SCAN);
		
		// notify the LevelWatcher
		thePressureLevelWatcher.setPressureValue(pressureInHPascal);
		// Runs after the level watcher has taken the new value, so the height passed on already
		// reflects it; during calibration and before the first completed second it is
		// -Float.MAX_VALUE.
		theLevelQualityWatcher.SetActHeight(thePressureLevelWatcher.getActMeasuredRelHeightInMeter());
	}	
	
	
	public synchronized void putServerScan(Pressure_WalkItem aWalkItem) {	
		if (activeScanSource != SCAN_SOURCE_SIMULATION){
			return;
		}
		
		long timestamp = (new Date()).getTime();
		tactID++;		
		// The same walk value is given to the level watcher below, but unlike setRealScan nothing
		// is passed to LevelQualityWatcher.
		actScan = new Pressure_ScanResult(aWalkItem.getPressureValue(), timestamp, tactID, Pressure_ScanResult.SRC_SERVER_SCAN);	
		
		// notify the LevelWatcher
		thePressureLevelWatcher.setPressureValue(aWalkItem.getPressureValue());
	}	
	
	public synchronized void switchToSensorScan(){
		reset();
		activeScanSource = SCAN_SOURCE_SENSOR;	
		thePressureScanner.startPressureScan();
	}
	
	
	public synchronized void switchToServerScan(){
		reset();
		activeScanSource = SCAN_SOURCE_SIMULATION;
		thePressureScanner.stopPressureScan();
	}
	
	
	
	public synchronized float getPressure(){
		if (actScan != null){
			return actScan.getAbsolutPressureInHPascal();
		}
		// Also returned before any sample and right after a switch, so 0 means no data rather than
		// a reading.
		return 0;
	}

	
	
	public synchronized boolean isPressureAvailable() {
		if (activeScanSource == SCAN_SOURCE_SENSOR){
			return thePressureScanner.isPressureAvailable();
		}

		// Simulated data counts as available without checking the sensor.
		return true;
	}
	
	
	public synchronized String creatXml(){
		if (actScan != null){
			return actScan.createXML();
		}
		return "";	
	}


}
