/*
 * Starts the locator for location id 4711 and waits until the site's proximity UUIDs are loaded.
 * It then replays one beacon scan from the test data until a location near that scan's measuring
 * point arrives, and checks the location's level and source kind.
 */
package com.calterix.android.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.calterix.android.locator.base.GlobalDataLocator;
import com.fasterxml.jackson.databind.JsonNode;

import de.alnofen.heliosnavi.stubs.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With useBLE, the beacons of the site's proximity UUIDs position the phone. */
@RunWith(RobolectricTestRunner.class)
public class BeaconPositioningTest {

    @Test
    public void aBeaconScanMeasuredAtAPointYieldsAPositionNearItOnItsLevel() throws Exception {
        LocatorEngine engine = new LocatorEngine();
        try {
            engine.start(4711);
            // The UUID list is null until it has been loaded after start, so the test polls for it
            // instead of reading it at once.
            Launcher.waitFor(() -> GlobalDataLocator.getInstance().getProximityUUIDs() != null);
            assertEquals(1, GlobalDataLocator.getInstance().getProximityUUIDs().size());

            JsonNode scan = engine.beaconScan(2, 6);
            Location location = engine.locationNear(scan, () -> Launcher.feedBeaconScan(engine.stub.site, scan.get("rssi")));
            assertNotNull(location);
            assertEquals(1, location.getLevel());
            assertEquals(3, location.getPosSourceKind());
        } finally {
            engine.stub.stop();
        }
    }
}
