/*
 * Holds a location's ID and name, both set through setters only.
 */
package com.calterix.android.locator.bundle;

class Bundle_LocationInfo {

	private int locationID;
	private String locationName;

	public void setLocationID(int locationID) {
		this.locationID = locationID;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}
}
