package com.calterix.android.locator;

import android.os.Bundle;

/**
 * a indoor location
 * 
 */
public class Location {

	/**
	 * current latitude of this location
	 */
	private final double latitude;

	/**
	 * current longitude of this location
	 */
	private final double longitude;

	/**
	 * timestamp of this location
	 */
	private final long timestamp;

	/**
	 * accuracy in meters of this location
	 */
	private final float accuracyInMeters;

	/**
	 * positioning source kind of this location
	 */
	private final int posSourceKind;

	/**
	 * level index of this location
	 */
	private final int level;
	
	/**
	 * orientation of this location
	 */
	private final double orientationInDegree;
	
	/**
	 * bundle with extra information
	 */
	private final Bundle bundle;

	/**
	 * Constructor of a Location
	 * 
	 * @param latitude
	 *            latitude
	 * @param longitude
	 *            longitude
	 * @param level
	 *            level index (-1000 is stored as 0)
	 * @param orientationInDegree
	 *            orientation in degree
	 * @param accuracyInMeters
	 *            precision in meters
	 * @param posSourceKind
	 *            source used to find this position
	 * @param timestamp
	 *            timestamp of this location
	 * @param b
	 *            bundle with extra information
	 */
	public Location(double latitude, double longitude, int level,
			double orientationInDegree, float accuracyInMeters, int posSourceKind,
			long timestamp, Bundle b) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.timestamp = timestamp;
		this.accuracyInMeters = accuracyInMeters;
		this.posSourceKind = posSourceKind;
		// A level of -1000 is stored as 0, so getLevel() never returns -1000 and cannot tell it
		// apart from a real level 0.
		if ( level == -1000) {
			this.level = 0;
		}else {
			this.level = level;
		}
		this.orientationInDegree = orientationInDegree;
		this.bundle = b;
	}

	/**
	 * create an invalid Location instance. getTime() will then return 0.
	 */
	protected Location() {
		// Every field is zero and the bundle is null. With a timestamp of 0, isValid() returns
		// false for this instance.
		this.latitude = 0;
		this.longitude = 0;
		this.timestamp = 0;
		this.accuracyInMeters = 0;
		this.posSourceKind = 0;
		this.level = 0;
		this.orientationInDegree = 0;
		this.bundle = null;
	}

	@Override
	public Object clone() {
		return copy();
	}

	/**
	 * The level passed on is the stored one, so -1000 has already become 0 and the copy keeps the
	 * same level. The bundle is cloned, so adding or removing extras on the copy does not change
	 * this instance.
	 */
	private Location copy() {
		// create a copy of the object
		Location copy;
		
		if(bundle == null)
		{
			copy = new Location(latitude, longitude, level,
					orientationInDegree, accuracyInMeters, posSourceKind, timestamp, null);
		}else {
			copy = new Location(latitude, longitude, level,
					orientationInDegree, accuracyInMeters, posSourceKind, timestamp, (Bundle) bundle.clone());
		}

		return copy;
	}
	
	/**
	 * @return Source kind of the location.
	 */
	public int getPosSourceKind() {
		return posSourceKind;
	}

	/**
	 * @return Accuracy in meters for this location.
	 */
	public float getAccuracyInMeters() {
		return accuracyInMeters;
	}

	/**
	 * @return the latitude of this position
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * @return the longitude of this position
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * @return Timestamp associated with this position.
	 */
	public long getTime() {
		return timestamp;
	}

	/**
	 * @return level index of this position
	 */
	public int getLevel() {
		return this.level;
	}

	/**
	 * @return if timestamp is stored
	 */
	public boolean isValid() {
		// Validity depends only on the timestamp, so a location built with timestamp 0 also counts
		// as invalid.
		return timestamp != 0;
	}

	/**
	 * @return the orientation in degree
	 */
	public double getOrientationInDegree() {
		return this.orientationInDegree;
	}

	/**
	 * @return bundle with extra information.
	 */
	public Bundle getExtras() {
		// This returns the held bundle itself, not a copy. Changes made by the caller are visible
		// through this Location.
		return this.bundle;
	}
}
