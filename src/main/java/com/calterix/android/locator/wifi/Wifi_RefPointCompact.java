/*
 * Compact copy of a Wifi_RefPoint that keeps only its uid, a compressed reference scan and an
 * integer plane.
 */
package com.calterix.android.locator.wifi;

import java.util.UUID;

public class Wifi_RefPointCompact {
	
	
	
	private UUID uid;
	private Wifi_ScanCompact refScan;
	
	private int plane;
	
	/*
	 * Erzeuge RefPunkt mit komprimiertem Wifi-Scan
	 */
	public Wifi_RefPointCompact(Wifi_RefPoint refPoint) {
		// Fields are set in order, so an exception, for example from a null reference scan, keeps
		// the uid but leaves refScan null and plane 0. The cast truncates toward zero: a z of 2.7
		// gives plane 2, and -0.5 gives 0.
		try {
			this.uid = refPoint.getUid();
			this.refScan = refPoint.getRefScan().getScanCompcact();
			this.plane = (int)refPoint.z;
		} catch (Exception ex) {
			ex.getMessage();
		}
		
	}
	
	public int getPlane() {
		return plane;
	}
	
	public UUID getUid() {
		return uid;
	}
	public void setUid(UUID uid) {
		this.uid = uid;
	}
	public Wifi_ScanCompact getRefScan() {
		return refScan;
	}
	public void setRefScan(Wifi_ScanCompact refScan) {
		this.refScan = refScan;
	}

}
