/*
 * Tests the walk simulation from two sides. Through WalkItemsProvider's content URI, CMD rows
 * switch the Wi-Fi scan source between simulation and real, and WALK_ITEM rows carry a Wi-Fi,
 * beacon or pressure reading that reaches its provider; after switching back, real scans produce
 * positions again. Through the service's Messenger, the start and stop commands switch the source
 * the same way. A GPS fix is then accepted again, and the recorder's walk contains both that fix
 * and a Wi-Fi scan.
 */
package com.calterix.android.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Messenger;

import com.calterix.android.locator.beacon.Beacon_ActScanResultProvider;
import com.calterix.android.locator.gps.Gps_ActScanResultProvider;
import com.calterix.android.locator.pressure.Pressure_ActScanResultProvider;
import com.calterix.android.locator.wifi.Wifi_ActScanResultProvider;
import com.fasterxml.jackson.databind.JsonNode;

import de.alnofen.heliosnavi.stubs.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Walk items fed through WalkItemsProvider position like real scans; the service switches and records walks. */
@RunWith(RobolectricTestRunner.class)
public class WalkSimulationTest {

    /**
     * Inserts a row with a single key and value under the walkitems path of WalkItemsProvider. The
     * key selects a command or a walk item, and the value holds it.
     */
    private static void insert(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.insert(Uri.parse("content://" + WalkItemsProvider.AUTHORITY + "/walkitems"), values);
    }

    @Test
    public void simulatedWalkItemsPositionAndTheServiceSwitchesAndRecordsWalks() throws Exception {
        LocatorEngine engine = new LocatorEngine();
        try {
            engine.start(4711);
            JsonNode real = engine.scan(0, 2);
            // A real position is obtained first, so the switch to simulation below starts from a
            // locator that is already producing locations.
            assertNotNull(engine.locationNear(real));

            insert("CMD", "SIMU_ON");
            assertEquals(Wifi_ActScanResultProvider.SCAN_SOURCE_SIMULATION, Wifi_ActScanResultProvider.getInstance().getActiveScanSource());
            JsonNode simulated = engine.scan(1, 7);
            // In simulation mode the scan is fed as a walk item string built from the same RSSI
            // values. Only a location within 3 m of the simulated scan's point is accepted.
            Location location = engine.locationNear(simulated, () -> insert("WALK_ITEM", Launcher.wifiWalkItem(engine.stub.site, simulated.get("rssi"))));
            assertNotNull(location);
            insert("WALK_ITEM", "bt_scan timestamp=\"1\"> <bb mac=\"E2:C5:00:01:00:02\" rssi=\"-70\" name=\"HN-1-2\"/> </bt_scan>");
            // Each provider is read right after its insert, so the insert must pass the item on
            // before it returns.
            assertEquals(-70, Beacon_ActScanResultProvider.getInstance().getActScanResult().getScan().getBeaconInfos()[0].getRssi());
            insert("WALK_ITEM", "pressure timestamp=\"1\" value=\"1012.77\"");
            assertEquals(1012.77f, Pressure_ActScanResultProvider.getInstance().getPressure(), 0.001);
            insert("CMD", "SIMU_OFF");
            assertEquals(Wifi_ActScanResultProvider.SCAN_SOURCE_REAL, Wifi_ActScanResultProvider.getInstance().getActiveScanSource());
            // with no scan coming after the switch, the position threads idle instead of failing in a loop
            int errors = ShadowLog.getLogsForTag("FEHLER").size();
            // The FEHLER count taken before the pause is the baseline. Fewer than five new entries
            // in two seconds counts as idling.
            Thread.sleep(2000);
            assertTrue(ShadowLog.getLogsForTag("FEHLER").size() - errors < 5);
            assertNotNull(engine.locationNear(real));

            // The same Messenger wrapping of the bound binder lets Launcher.ask send the walk
            // commands and receive their text answers.
            Messenger service = new Messenger(engine.service.get().onBind(null));
            Launcher.ask(service, LocatorService.CMD_START_WALK_SIMULATION, null);
            assertEquals(Wifi_ActScanResultProvider.SCAN_SOURCE_SIMULATION, Wifi_ActScanResultProvider.getInstance().getActiveScanSource());
            Launcher.ask(service, LocatorService.CMD_STOP_WALK_SIMULATION, null);
            assertEquals(Wifi_ActScanResultProvider.SCAN_SOURCE_REAL, Wifi_ActScanResultProvider.getInstance().getActiveScanSource());
            android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
            fix.setLatitude(52.5213);
            fix.setLongitude(13.4071);
            // The fix is sent again on each poll, until the GPS provider holds a result after the
            // stop command.
            Launcher.waitFor(() -> {
                shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
                return Gps_ActScanResultProvider.getInstance().getActScanResult() != null;
            });
            assertNotNull("the GPS signal is taken again", Gps_ActScanResultProvider.getInstance().getActScanResult());
            // The command's answer is the recorded walk as text. It is checked for a GPS measure
            // with the fix's latitude and for a Wi-Fi scan containing the site's MAC.
            String recorded = Launcher.ask(service, LocatorService.CMD_CREATE_VIRTUAL_WALK_FROM_RECORDER, null);
            assertTrue(recorded, recorded.contains("<measure><gps ") && recorded.contains("latitude=\"52.5213\"")
                    && recorded.contains("<scan timestamp") && recorded.contains("mac=\"00:1A:2B:3C:40:01\""));
        } finally {
            engine.stub.stop();
        }
    }
}
