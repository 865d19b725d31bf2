/*
 * Sends one GPS fix through Robolectric's LocationManager shadow once per round, up to 20 rounds,
 * until the engine's queue yields a valid location. It checks that this location carries the fix's
 * coordinates and accuracy. It then checks that destroying the service leaves no GPS update
 * listener registered.
 */
package com.calterix.android.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/** Outdoors, without indoor signals, the GPS fix is the position. */
@RunWith(RobolectricTestRunner.class)
public class GpsPositioningTest {

    @Test
    public void aGpsFixOutsideTheSiteBecomesTheLocation() throws Exception {
        LocatorEngine engine = new LocatorEngine();
        try {
            engine.start(4711);
            android.location.LocationManager gps = (android.location.LocationManager)
                    RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
            android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
            fix.setLatitude(52.5213);
            fix.setLongitude(13.4071);
            fix.setAccuracy(8);

            Location location = null;
            // Each round stamps the fix with the current time before sending it. The loop stops at
            // the first valid location, so later rounds send nothing more.
            for (int second = 0; second < 20 && (location == null || !location.isValid()); second++) {
                fix.setTime(System.currentTimeMillis());
                shadowOf(gps).simulateLocation(fix);
                // Idling the main looper runs the callbacks that simulateLocation queued. Only
                // then is the queue polled, for up to one second.
                shadowOf(Looper.getMainLooper()).idle();
                location = engine.locations.poll(1, TimeUnit.SECONDS);
            }
            assertEquals(1, location.getPosSourceKind());
            assertEquals(52.5213, location.getLatitude(), 1e-6);
            assertEquals(13.4071, location.getLongitude(), 1e-6);
            assertEquals(8, location.getAccuracyInMeters(), 0);

            // destroy() runs the service's exit. After it, the shadow's list of location update
            // listeners is expected to be empty.
            engine.service.destroy();
            assertTrue("the service's exit stops the GPS scan", shadowOf(gps).getLocationUpdateListeners().isEmpty());
        } finally {
            engine.stub.stop();
        }
    }
}
