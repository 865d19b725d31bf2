/*
 * Process-wide singleton holding the latest magnetic field reading, fed either by the phone sensor
 * through its Magnetic_Scanner or by walk-simulation items. Only one source is accepted at a time,
 * and readings from the inactive source are dropped. Switching sources clears the stored reading
 * and tact counter, then starts or stops the sensor listener. Readers get the latest strength, an
 * availability flag and an XML fragment of the latest reading.
 */
package com.calterix.android.locator.magnetic;

import com.calterix.android.locator.walksimu.Magnetic_WalkItem;

import java.util.Date;

public class Magnetic_ActScanResultProvider {
	
	/**
	 * source: phone magnetic sensor
	 */
	public static final int SCAN_SOURCE_SENSOR = 1;
	
	/**
	 * source: walk simulation
	 */
	public static final int SCAN_SOURCE_SIMULATION = 2;
	
	private static Magnetic_ActScanResultProvider instance;
	/**
	 * Counts readings accepted since the last reset; each new reading gets the incremented value,
	 * so the first reading after a switch has id 1.
	 */
	private int tactID = 0;
	
	private Magnetic_ScanResult actScan;
	
	private int activeScanSource = SCAN_SOURCE_SENSOR;
	
	private final Magnetic_Scanner theMagneticScanner;
	
	private Magnetic_ActScanResultProvider() {
		theMagneticScanner = new Magnetic_Scanner(this);
		reset();
		activeScanSource = SCAN_SOURCE_SENSOR;
	}
	
	private void reset() {
		tactID = 0;
		actScan = null;
	}
	
	public static Magnetic_ActScanResultProvider getInstance() {
		if (instance==null) {
			instance = new Magnetic_ActScanResultProvider();
		}
		return instance;
	}

	public void startMagneticScan() {
		theMagneticScanner.startMagneticScan();
	}

	public void stopMagneticScan() {
		theMagneticScanner.stopMagneticScan();
	}
	
	public synchronized int getActiveScanSource() {
		return activeScanSource;
	}
	
	public synchronized void setRealScan(float absFieldStrengthInMicroTesla) {
		if (activeScanSource != SCAN_SOURCE_SENSOR) {
			return;
		}
		long timestamp = (new Date()).getTime();
		tactID++;
		this.actScan = new Magnetic_ScanResult(absFieldStrengthInMicroTesla, timestamp, tactID, Magnetic_ScanResult.SRC_REAL_SCAN);
	}

	public synchronized void putServerScan(Magnetic_WalkItem wi) {
		if (activeScanSource != SCAN_SOURCE_SIMULATION) {
			return;
		}
		long timestamp = (new Date()).getTime();
		tactID++;
		this.actScan = new Magnetic_ScanResult(wi.getMagneticValue(), timestamp, tactID, Magnetic_ScanResult.SRC_SERVER_SCAN);
	}

	public synchronized void switchToSensorScan() {
		reset();
		activeScanSource = SCAN_SOURCE_SENSOR;
		theMagneticScanner.startMagneticScan();
	}
	
	public synchronized void switchToServerScan() {
		reset();
		activeScanSource = SCAN_SOURCE_SIMULATION;
		theMagneticScanner.stopMagneticScan();
	}
	
	/**
	 * Returns 0.0 until a reading from the active source arrives after construction or a switch.
	 */
	public synchronized float getMagneticFieldStrength() {
		if (this.actScan != null) {
			return this.actScan.absFieldStrengthInMicroTesla;
		}
		else {
			return 0.0f;
		}
	}
	
	/**
	 * In simulation mode this reports true even before any item arrives; in sensor mode it is true
	 * only while the scanner holds a registered sensor.
	 */
	public synchronized boolean isMagneticFieldAvailable() {
		if (activeScanSource == SCAN_SOURCE_SENSOR) {
			return theMagneticScanner.isMagneticFieldAvailable();
		}
		else {
			return true;
		}
	}
	
	public synchronized String creatXml() {
		if (this.actScan != null) {
			return this.actScan.createXML();
		}
		else {
			return "";
		}
	}

}
