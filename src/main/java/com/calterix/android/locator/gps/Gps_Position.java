/*
 * Converts one scan result and an orientation into map-cartesian x/y with MapTileSystem, keeping
 * the fix accuracy. tactID is assigned afterwards by Gps_PositionProvider.
 */
package com.calterix.android.locator.gps;

import com.calterix.android.locator.math.CartesianPos;
import com.calterix.android.locator.math.MapTileSystem;

import java.util.Date;

public class Gps_Position {
	
	public long tactID; //zugehöriger TactID des ScanResultatensatzes
	public double x;
	public double y;
	public double result;
	public Date timestamp;
	public double orientationInDegree;
	public float accuracyInMeters;

	public Gps_Position(Gps_ScanResult scan, double orientationInDegree){

		// result stays 0.0 in this constructor.
		this.result = 0.0;
		this.accuracyInMeters = 0.0f;

		CartesianPos cartesian = MapTileSystem.latLongToCartesianPos(scan.getScan().getLatitude(), scan.getScan().getLongitude());

		this.x = cartesian.x;
		this.y = cartesian.y;
		this.accuracyInMeters = scan.getScan().getAccuracy();
		long scanTimeStamp = scan.getScan().getTime();
		long computeTimeStamp = scan.timestamp;

		// Keeps the earlier of the fix time and the storage time: a fix at 1000 ms stored at 1200
		// ms is stamped 1000.
		if(scanTimeStamp < computeTimeStamp){
			this.timestamp = new Date(scanTimeStamp);
		}
		else{
			this.timestamp = new Date(computeTimeStamp);
		}

		this.orientationInDegree = orientationInDegree;
	}
	
}
