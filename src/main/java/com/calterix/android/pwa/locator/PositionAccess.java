/*
 * Bridges location updates to the web page: the constructor starts a compass,
 * startProvidingPosition obtains a LocationManager and registers this object as its listener, and
 * each valid fix is forwarded with the compass heading through JavascriptLocatorInterface.
 */
package com.calterix.android.pwa.locator;

import android.app.Activity;
import android.hardware.SensorManager;

import com.calterix.android.locator.Location;
import com.calterix.android.locator.LocationListener;
import com.calterix.android.locator.LocationManager;
import com.calterix.android.pwa.javascript.from_pwa.JavascriptLocatorInterface;
import com.calterix.android.pwa.sensors.Compass;

public class PositionAccess implements LocationListener {

    private LocationManager locationManager;
    private Activity activity;
    private Compass compass;

    public PositionAccess(Activity activity, SensorManager sensorManager) {
        this.activity = activity;
        compass = new Compass(sensorManager);
    }

    /**
     * Must be called before any fix can arrive; calling it again fetches a manager anew and
     * registers this listener on it.
     */
    public void startProvidingPosition(String locatorId, int locatorMode) {
        locationManager = LocationManager.getService(activity, locatorId, locatorMode);
        locationManager.requestLocationUpdates(activity, 1000, 1000, this);
    }

    @Override
    public void onLocationChanged(Location location) {

        // Null and invalid fixes are dropped without notifying the page.
        if (location == null) return;
        if (!location.isValid()) return;

        int degree = (int) compass.getCurrentDegree();
        JavascriptLocatorInterface.updatePosition(location.getLatitude(), location.getLongitude(), location.getLevel(), "", degree);
    }
}
