/*
 * Requests updates through a LocationManager created without a location id, then feeds Wi-Fi scans
 * until a location near the scan arrives. It checks that the location's extras carry id 4711.
 * Finally it asks the MAC database about one scanned MAC and expects the same id, which shows that
 * the loaded maps filled the table.
 */
package com.calterix.android.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.calterix.android.locator.base.GlobalDataLocator;
import com.calterix.android.locator.base.MacAddress;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Without a location id from the caller, the Wi-Fi service finds it from the scanned MAC addresses. */
@RunWith(RobolectricTestRunner.class)
public class LocationIdFinderTest {

    @Test
    public void theWifiServiceFindsTheLocationAndItsMapsFillTheDatabase() throws Exception {
        LocatorEngine engine = new LocatorEngine();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            LocationManager manager = LocationManager.getService(activity, "HELIOS-API-KEY");
            engine.service.create();
            manager.requestLocationUpdates(activity, 1000, 1, engine);

            JsonNode scan = engine.scan(1, 4);
            Location location = engine.locationNear(scan);
            assertNotNull(location);
            assertEquals(4711, location.getExtras().getInt("LOCATION_ID"));

            // fieldNames().next() takes the first MAC key of the scan's RSSI object. findLocation
            // returns the location with the most hits, so one stored MAC is enough for it to
            // return 4711.
            MacAddress[] seen = new MacAddress[]{new MacAddress(scan.get("rssi").fieldNames().next())};
            assertEquals(4711, GlobalDataLocator.getInstance().getDB().findLocation(seen));
        } finally {
            engine.stub.stop();
        }
    }
}
