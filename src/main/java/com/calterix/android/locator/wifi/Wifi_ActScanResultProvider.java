/*
 * Keeps the latest Wi-Fi scan result for the locator and hands it to readers with a counter that
 * grows by one for each accepted scan. The scan comes either from a real scanner or from simulated
 * walk items. One lazily created instance owns a Wifi_Scanner that is built with a reference to
 * this provider. setRealScan and putSimulationScan store a new Wifi_ScanResult only when their own
 * source is active, so input from the other source is dropped. Switching the source clears the
 * stored scan and resets the counter.
 */
package com.calterix.android.locator.wifi;

import android.content.Context;

import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.math.MathLocator;
import com.calterix.android.locator.walksimu.SimuWalk;
import com.calterix.android.locator.walksimu.Wifi_WalkItem;

import java.util.Date;

/**
 * Holds the result of the actual scan Provides access to the result (real,
 * simulated...) of the the running scan process Currently used by the main
 * calculation thread
 * 
 * 
 */
public class Wifi_ActScanResultProvider {
	/**
	 * Created by the first getInstance call and then reused for every later call.
	 */
	private static Wifi_ActScanResultProvider instance;

	/**
	 * Number of scans accepted since the last reset, where 0 means none is stored. It is
	 * incremented before each store, so the first accepted scan gets ID 1.
	 */
	private int tactID;
	private Wifi_ScanResult actScan;
	public static final int SCAN_SOURCE_REAL = 1;
	public static final int SCAN_SOURCE_SIMULATION = 2;

	/**
	 * Decides which of the two store methods accepts input, and whether the status methods ask the
	 * scanner or answer for the simulation.
	 */
	private int activeScanSource = SCAN_SOURCE_REAL;

	private final Wifi_Scanner theWifiScanner;

	public int getActiveScanSource() {
		return this.activeScanSource;
	}

	/**
	 * With the real source, alive means the scanner reports a positive alive count; with the
	 * simulation it is always true.
	 */
	public boolean isAlive() {
		if (this.activeScanSource == SCAN_SOURCE_REAL) {
			if (this.theWifiScanner.getAliveCount() > 0) {
				return true;
			} else {

				return false;
			}
		}
		return true;
	}

	public boolean isWifiEnabled() {
		if (this.activeScanSource == SCAN_SOURCE_REAL) {
			return this.theWifiScanner.isWifiEnabled();
		} else {
			return true;
		}
	}

	public SimuWalk createVirtualWifiWalkFromRecorder() {
		return this.theWifiScanner.createVirtualWalkFromRecorder();

	}

	public long getAliveCount() {
		if (this.activeScanSource == SCAN_SOURCE_REAL) {
			return this.theWifiScanner.getAliveCount();
		}
		return 100; // simulation is always alive
	}

	/**
	 * Returns the wall-clock time in milliseconds taken when the current scan was stored, or 0
	 * when none is stored, for example right after a source switch.
	 */
	public synchronized long getTimeStampLastScan() {
		if (this.actScan != null) {
			return this.actScan.timeStamp;
		} else {
			return 0;
		}
	}

	public static Wifi_ActScanResultProvider getInstance() {
		if (instance == null) {

			instance = new Wifi_ActScanResultProvider();
		}

		return instance;
	}

	public void startWifiScan(Context activityContext) {
		this.theWifiScanner.startWifiScan(activityContext);
	}

	public void stopWifiScan(Context activityContext) {
		this.theWifiScanner.stopWifiScan(activityContext);

	}

	/**
	 * The reset runs before the switch so a scan from the old source is never returned as the
	 * current one.
	 */
	public synchronized void switchToRealScan() {
		reset();
		this.activeScanSource = SCAN_SOURCE_REAL;
	}

	public synchronized void switchToSimulation() {
		reset();
		this.activeScanSource = SCAN_SOURCE_SIMULATION;
	}

	private synchronized void reset() {
		this.tactID = 0;
		this.actScan = null;
	}

	/**
	 * Ignored unless the real source is active. For example, the third scan accepted after a reset
	 * is stored with tact ID 3 and the current time.
	 */
	public synchronized void setRealScan(Wifi_Scan scan) {
		if (this.activeScanSource != SCAN_SOURCE_REAL)
			return;

		long timestamp = (new Date()).getTime();
		this.tactID++;
		this.actScan = new Wifi_ScanResult(scan, timestamp, this.tactID,
				Wifi_ScanResult.SRC_REAL_SCAN);

	}

	/**
	 * Ignored unless the simulation is active. Each simulated result becomes an AccessPointInfo
	 * with its channel derived from the frequency and a signal percentage derived from the RSSI.
	 * It is marked as infrastructure mode, not hidden, with the web flag set. The result is tagged
	 * SRC_SERVER_SCAN rather than the real-scan tag.
	 */
	public synchronized void putSimulationScan(Wifi_WalkItem wi) {
		if (this.activeScanSource != SCAN_SOURCE_SIMULATION)
			return;

		Wifi_MyScanResult[] scans = wi.getScanResults();
		final int scanCount = scans.length;
		AccessPointInfo[] infos = new AccessPointInfo[scanCount];
		Wifi_Scan wifiScan = new Wifi_Scan();
		for (int scanidx = 0; scanidx < scanCount; scanidx++) {

			Wifi_MyScanResult virtualScan = scans[scanidx];
			AccessPointInfo ai = new AccessPointInfo();

			ai.setChannel(MathLocator.frequToChannel(virtualScan.frequency));

			ai.setApMode(AccessPointInfo.ApMode.INFRASTRUCTURE.getCode());
			ai.setHidden(false);

			ai.setSignalStrength(MathLocator
					.transformWifiSignalStrengthToPercentage(virtualScan.rssi));

			ai.setSsid(virtualScan.SSID);

			ai.setWeb(true);

			ai.setRssi(virtualScan.rssi);
			ai.setSignalStrength(MathLocator
					.transformWifiSignalStrengthToPercentage(virtualScan.rssi));

			ai.setMacAddress(new MacAddress(virtualScan.BSSID));
			infos[scanidx] = ai;

			// If addAP throws, only this access point is left out; the loop goes on with the
			// remaining results.
			try {
				wifiScan.addAP(ai);

			} catch (Exception e) {
				e.getMessage();
			}
		}

		long timestamp = (new Date()).getTime();
		this.tactID++;
		this.actScan = new Wifi_ScanResult(wifiScan, timestamp, this.tactID,
				Wifi_ScanResult.SRC_SERVER_SCAN);

	}

	public synchronized Wifi_ScanResult getActScanResult() {
		return this.actScan;
	}

	public synchronized int getActTactID() {
		return this.tactID;
	}

	/**
	 * Forwarded only for the real source; in simulation the call has no effect.
	 */
	public void triggerScanWatchdog(int incDeltaSecs) {
		if (this.activeScanSource == SCAN_SOURCE_REAL) {
			this.theWifiScanner.triggerScanWatchdog(incDeltaSecs);
		}
	}

	/**
	 * Private, so instances come only from getInstance. The scanner receives this provider while
	 * the constructor is still running.
	 */
	private Wifi_ActScanResultProvider() {
		this.tactID = 0;
		this.actScan = null;
		this.activeScanSource = SCAN_SOURCE_REAL;
		this.theWifiScanner = new Wifi_Scanner(this);
		reset();
		this.activeScanSource = SCAN_SOURCE_REAL;
	}

}
