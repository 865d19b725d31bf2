/*
 * Immutable record of one location fix, carrying the provider-assigned tactId, one of the SRC_
 * source constants and the wall-clock time it was stored.
 */
package com.calterix.android.locator.gps;

import android.location.Location;

class Gps_ScanResult {

	public final static int SRC_UNDEF_SCAN = 0;
	public final static int SRC_REAL_SCAN = 1;
	public final static int SRC_VIRTUAL_SCAN = 2;
	public final static int SRC_SERVER_SCAN = 3;

	public final Location scan;
	public final long tactId;
	public final int srcType;
	/**
	 * Milliseconds since the epoch at storage, separate from the fix's own time.
	 */
	public final long timestamp;

	public Gps_ScanResult(Location scan, long tactId, int srcType, long timestamp) {
		this.scan = scan;
		this.tactId = tactId;
		this.srcType = srcType;
		this.timestamp = timestamp;
	}

	public Location getScan() {
		return scan;
	}

}
