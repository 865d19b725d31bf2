package com.calterix.android.locator;

/**
 * Used for receiving notifications from the LocationManager when the location
 * has changed. These methods are called if the LocationListener has been
 * registered with the location management service through a call to
 * requestLocationUpdates.
 * 
 */
public interface LocationListener {
    /**
     * Called when the location has changed.
     * 
     * @param location
     *            The new location, as a Location object.
     */
    public void onLocationChanged(Location location);
}
