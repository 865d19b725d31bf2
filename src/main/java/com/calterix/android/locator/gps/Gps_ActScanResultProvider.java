/*
 * Singleton holding the latest location scan, fed either by real fixes from its own Gps_Scanner or
 * by walk items from a server or simulation. Only the active source is accepted; the other is
 * silently dropped. Every accepted scan increments tactID, which consumers poll to detect new
 * data, and switching the source clears both the counter and the stored scan.
 */
package com.calterix.android.locator.gps;

import android.location.Location;

import com.calterix.android.locator.math.Gps_Pos;
import com.calterix.android.locator.walksimu.Gps_WalkItem;
import com.calterix.android.locator.walksimu.SimuWalk;

import java.util.Date;

public class Gps_ActScanResultProvider {

	private static Gps_ActScanResultProvider instance = null;

	/**
	 * Count of scans accepted since the last reset; 0 means no scan is stored yet.
	 */
	private int tactID = 0;
	private Gps_ScanResult actScan;

	public static final int SCAN_SOURCE_GPS_SIGNAL = 1; //true GPS signals
	public static final int SCAN_SOURCE_SIMULATION = 2; //virtual GPS-Signals
	private int activeScanSource = SCAN_SOURCE_GPS_SIGNAL;

	private Gps_Pos fixPoint;

	public static Gps_ActScanResultProvider getInstance() {
		if (instance == null) {
			instance = new Gps_ActScanResultProvider();
		}
		return instance;
	}

	private final Gps_Scanner theGpsScanner;

	public Gps_Pos getFixPoint() {
		return fixPoint;
	}

	/**
	 * The scanner gets this instance so its listener can push fixes back through setRealScan;
	 * building it also starts its watchdog timer.
	 */
	private Gps_ActScanResultProvider(){
		theGpsScanner = new Gps_Scanner(this);
		reset();
		this.activeScanSource = SCAN_SOURCE_GPS_SIGNAL;
	}

	public synchronized Location getLocation(){
		if(this.actScan == null) return null;
		if(this.actScan.getScan() == null) return null;
		// Returns a copy, so callers cannot change the stored scan.
		return new Location(this.actScan.getScan());
	}

	public synchronized void triggerScanWatchDog(int alive){
		theGpsScanner.triggerScanWatchdog(alive);
	}

	public synchronized void setRealScan(Location location){
		// Real fixes are ignored in simulation mode, and also when the scanner is not running,
		// such as a callback arriving after stopGpsScan.
		if(this.activeScanSource != SCAN_SOURCE_GPS_SIGNAL) return;
		if(theGpsScanner.isRunning()){
			this.tactID++;
			// Wall-clock time of receipt, later compared with the fix's own time in Gps_Position.
			long timestamp = new Date().getTime();
			this.actScan = new Gps_ScanResult(location, this.tactID, Gps_ScanResult.SRC_REAL_SCAN, timestamp);
		}
	}

	public synchronized void startGpsScan(){
		theGpsScanner.startGpsScan();
	}
	public void stopGpsScan() {
		theGpsScanner.stopGpsScan();
	}

	public synchronized void switchToServerScan(){
		// Reset before switching, so a consumer polling tactID sees it fall back to 0 rather than
		// a stale scan from the old source.
		this.reset();
		this.activeScanSource = SCAN_SOURCE_SIMULATION;
	}

	public synchronized void switchToGpsSignalScan(){
		this.reset();
		this.activeScanSource = SCAN_SOURCE_GPS_SIGNAL;
	}

	private synchronized void reset(){
		this.tactID = 0;
		this.actScan = null;
	}

	public synchronized void putServerScan(Gps_WalkItem item){
		// Accepted only after switchToServerScan.
		if(this.activeScanSource != SCAN_SOURCE_SIMULATION) return;
		this.tactID ++;
		Location location = item.getLocation();
		long timestamp = new Date().getTime();
		this.actScan = new Gps_ScanResult(location, this.tactID, Gps_ScanResult.SRC_SERVER_SCAN, timestamp);
	}

	public synchronized Gps_ScanResult getActScanResult(){
		return this.actScan;
	}

	public synchronized int getActTactID(){
		return this.tactID;
	}

	/**
	 * Replays the scanner's recorded real fixes as a walk.
	 */
	public SimuWalk createVirtualGpsWalkFromRecorder() {
		return this.theGpsScanner.createVirtualWalkFromRecorder();
	}

}
