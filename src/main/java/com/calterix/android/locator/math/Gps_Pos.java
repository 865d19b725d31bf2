/*
 * Plain latitude, longitude and altitude holder, all zero by default; only the Location
 * constructor sets altitude, and the two-argument one leaves it 0.
 */
package com.calterix.android.locator.math;

import android.location.Location;

/**
 * Position as Latitiude,Longitude
 *
 */
public class Gps_Pos {
	
	public double latitude = 0;
	public double longitude = 0;	
	public double altitude = 0;
	
	public Gps_Pos() {
	}
	
	public Gps_Pos(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public Gps_Pos(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		altitude = location.getAltitude();
	}
	
}
