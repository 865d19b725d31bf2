/*
 * Takes one LocationManager through its life. getService in its three forms returns one shared
 * instance and stores the given location id in the default preferences. A Wi-Fi request yields a
 * complete location, removeUpdates unregisters the scan receiver, and a new request registers it
 * again and restarts the finder. A quick remove followed by a new request leaves a single polling
 * thread, and a Locator can be unbound and bound again.
 */
package com.calterix.android.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.fasterxml.jackson.databind.JsonNode;

import de.alnofen.heliosnavi.stubs.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/** LocationManager for any caller: its service forms, listeners, removeUpdates and a new request; a Locator unbound and bound again. */
@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {

    @Test
    public void listenersGetLocationsUntilRemovedAndAgainAfterANewRequest() throws Exception {
        LocatorEngine engine = new LocatorEngine();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            LocationManager manager = LocationManager.getService(activity, "HELIOS-API-KEY", 4711);
            // Later calls return the first instance, whatever key they pass or whether they pass
            // one at all.
            assertSame(manager, LocationManager.getService(activity, "OTHER-KEY"));
            assertSame(manager, LocationManager.getService(activity));
            // "LOC_ID" is read with a default of 0, so reading 4711 shows that the first
            // getService call stored the id.
            assertEquals(4711, PreferenceManager.getDefaultSharedPreferences(activity).getInt("LOC_ID", 0));
            engine.service.create();

            manager.requestLocationUpdates(activity, 1000, 1, engine);
            JsonNode scan = engine.scan(0, 2);
            Location location = engine.locationNear(scan);
            assertNotNull(location);
            assertEquals(0, location.getLevel());
            assertEquals(2, location.getPosSourceKind());
            assertEquals("no accuracy: the Wi-Fi accuracy calculation is off by default", -1f, location.getAccuracyInMeters(), 0);
            assertTrue(Math.abs(System.currentTimeMillis() - location.getTime()) < 60000);
            assertTrue(location.getExtras().containsKey("QUALITY"));
            assertTrue(location.getExtras().containsKey("LEVEL_QUALITY"));
            assertTrue(location.getExtras().getString("RAW_DATA").contains("00:1A:2B:3C:40:01"));
            assertEquals(4711, location.getExtras().getInt("LOCATION_ID"));
            // getLastKnownLocation must also lie within 3 m of the scan's point, just like the
            // location taken from the queue.
            assertTrue(engine.distance(manager.getLastKnownLocation(), scan) < 3);

            manager.removeUpdates(engine);
            // wifiScannerRegistered idles the main looper on every check. It then looks for a
            // receiver filtering SCAN_RESULTS_AVAILABLE_ACTION.
            Launcher.waitFor(() -> !LocatorEngine.wifiScannerRegistered());
            assertFalse(LocatorEngine.wifiScannerRegistered());

            // The log is cleared first, so every entry under the locator's tag counted below comes
            // from the new request.
            ShadowLog.clear();
            manager.requestLocationUpdates(activity, 1000, 1, engine);
            Launcher.waitFor(LocatorEngine::wifiScannerRegistered);
            Launcher.waitFor(() -> ShadowLog.getLogsForTag("calterix_locator").size() > 1);
            assertTrue("the location finder runs again", ShadowLog.getLogsForTag("calterix_locator").size() > 1);
            assertNotNull(engine.locationNear(engine.scan(1, 6)));

            manager.removeUpdates(engine);
            manager.requestLocationUpdates(activity, 1000, 1, engine);
            // Polling threads are counted as the stacks that contain a run frame of a nested class
            // of LocationManager. The one-second sleep lets the threads settle before the count.
            Thread.sleep(1000);
            assertEquals("one polling thread after a quick new request", 1, Thread.getAllStackTraces().values().stream()
                    .filter(stack -> Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(LocationManager.class.getName() + "$") && f.getMethodName().equals("run")))
                    .count());

            Locator locator = new Locator(activity);
            locator.doBind();
            // The test waits for isBindDone after doBind, while right after doUnbind it expects
            // isBindDone to be false at once.
            Launcher.waitFor(locator::isBindDone);
            locator.doUnbind();
            assertFalse("unbound", locator.isBindDone());
            locator.doBind();
            Launcher.waitFor(locator::isBindDone);
            assertTrue("bound again", locator.isBindDone());
        } finally {
            engine.stub.stop();
        }
    }
}
