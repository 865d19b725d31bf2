/*
 * Holds a reference latitude and longitude that are filled only by reading a serialized record
 * from a Deserializer.
 */
package com.calterix.android.locator.math;

import com.calterix.android.locator.base.Deserializer;

import java.io.IOException;

public class GpsRef {
	
	private static final int OBJ_HASH_ID = MathLocator.GetHash("WifiGpsRef");
	
	private double latitude, longitude;
	
	public final short THIS_SERIALIZE_VERSION = 1;
	
	public GpsRef() {
	}
	
	/**
	 * Returns false on a hash-ID mismatch or an IOException. The version is read but not checked,
	 * and an exception after the latitude read leaves latitude updated.
	 */
	public synchronized boolean deserialize(Deserializer deserializer) {
		try {
			if (!deserializer.readAndTestObjectHashID(OBJ_HASH_ID)) {
				return false;
			}
			
			deserializer.readVersion();
			
			latitude  = deserializer.readDouble();
			longitude = deserializer.readDouble();

			return true;
		} catch (IOException e) {
			return false;
		}
	}
	
	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
