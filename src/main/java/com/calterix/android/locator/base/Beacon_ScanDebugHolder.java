/*
 * Wraps one Beacon_Scan for debugging, with a synchronized getter and setter so threads replacing
 * the scan read the latest reference.
 */
package com.calterix.android.locator.base;

import com.calterix.android.locator.beacon.Beacon_Scan;
import com.calterix.android.locator.wifi.Wifi_Scan;

public class Beacon_ScanDebugHolder {
	
	private Wifi_Scan scanAfterAP;
	private Beacon_Scan scan;
	
	public Beacon_ScanDebugHolder(Beacon_Scan scan){
		this.scan = scan;
	}
	
	public synchronized Beacon_Scan getScan() {
		return scan;
	}
	public synchronized void setScan(Beacon_Scan scan) {
		this.scan = scan;
	}
	

}
