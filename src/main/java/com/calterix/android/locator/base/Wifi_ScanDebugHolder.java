package com.calterix.android.locator.base;

import com.calterix.android.locator.wifi.Wifi_Scan;

/**
 * Holds the pair of Wi-Fi scans taken around an access point switch.
 */
public class Wifi_ScanDebugHolder {
	private Wifi_Scan scanBeforeAP;
	private Wifi_Scan scanAfterAP;

	public Wifi_ScanDebugHolder(Wifi_Scan scanBeforeAP, Wifi_Scan scanAfterAP) {
		this.scanBeforeAP = scanBeforeAP;
		this.scanAfterAP = scanAfterAP;
	}

	/**
	 * Returns the Wifi Scan executed before the access point switch.
	 * @return sample result set from scan
	 */
	public synchronized Wifi_Scan getScanBeforeAP() {
		return scanBeforeAP;
	}

	/**
	 * Returns the Wifi Scan executed after the access point switch.
	 * @return sample result set from scan
	 */
	public synchronized Wifi_Scan getScanAfterAP() {
		return scanAfterAP;
	}

	/**
	 * Both scans are replaced under one lock, so each getter returns a complete update, but two
	 * separate getter calls can still return scans from different updates.
	 */
	public synchronized void setScans(Wifi_Scan scanBeforeAP, Wifi_Scan scanAfterAP) {
		this.scanBeforeAP = scanBeforeAP;
		this.scanAfterAP = scanAfterAP;
	}
}
