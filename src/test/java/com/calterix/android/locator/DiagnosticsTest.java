/*
 * Sends diagnostic commands to the locator service through its Messenger binder, feeds Wi-Fi and
 * beacon scans from the test site, and reads the results back through DevelopInterface. The steps
 * run in a fixed order. The active building is set first, and its beacon route map is loaded
 * before any scan is fed. After each group of DevelopInterface start calls, the main looper is
 * idled before the getters are read.
 */
package com.calterix.android.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Messenger;

import com.calterix.android.locator.base.DevelopInterface;
import com.calterix.android.locator.base.LocationServiceManager;
import com.calterix.android.locator.bundle.LocationServiceBundleDataProvider;
import com.fasterxml.jackson.databind.JsonNode;

import de.alnofen.heliosnavi.stubs.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The diagnostics a client asks the service for, through Locator, DevelopInterface and the service's commands. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {

    @Test
    public void theServiceAnswersItsDiagnosticCommands() throws Exception {
        LocatorEngine engine = new LocatorEngine();
        try {
            engine.start(-1);
            // onBind(null) hands over the service's binder directly. Wrapping it in a Messenger
            // lets Launcher.ask send a command and return the answer as text.
            Messenger service = new Messenger(engine.service.get().onBind(null));
            assertTrue(Launcher.ask(service, LocatorService.CMD_GET_WIFI_SCAN_ALIVE, null).contains(LocatorService.KEY_PARAMETER_LAST_WIFI_SCAN_ALIVE));

            Bundle building = new Bundle();
            building.putInt(LocatorService.KEY_PARAMETER_LOCATIONID, 4711);
            Launcher.ask(service, LocatorService.CMD_SET_ACTIVE_BUILDING, building);
            assertEquals(4711, LocationServiceManager.getInstance().getActiveLocationID());
            // The route map is null until the switch to building 4711 has loaded it. The count of
            // three that follows comes from the test site's data.
            Launcher.waitFor(() -> LocationServiceBundleDataProvider.getInstance().getBeaconRefRouteMap() != null);
            assertEquals(3, LocationServiceBundleDataProvider.getInstance().getBeaconRefRouteMap().getRouteCount());
            Launcher.ask(service, LocatorService.CMD_REFRESH_BROADCASTER, null);

            JsonNode scan = engine.scan(0, 5);
            Launcher.feedWifiScan(engine.stub.site, scan.get("rssi"));
            JsonNode beacons = engine.beaconScan(0, 5);
            // A beacon result may need more than one scan. So each poll feeds the scan again and
            // restarts the beacon query, until the query returns a non-empty array.
            Launcher.waitFor(() -> {
                Launcher.feedBeaconScan(engine.stub.site, beacons.get("rssi"));
                DevelopInterface.getInstance().startGetBeaconScanResult();
                return DevelopInterface.getInstance().getBeaconScanResult() != null && DevelopInterface.getInstance().getBeaconScanResult().length > 0;
            });
            DevelopInterface develop = DevelopInterface.getInstance();
            develop.startGetScanResult();
            develop.startGetRawData();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(scan.get("rssi").size(), develop.getWifiScanResult().length);
            // The RSSI is taken from the scan data rather than written out, so the raw-data check
            // matches whatever the site file holds for that MAC.
            int rssi = scan.get("rssi").get("00:1A:2B:3C:40:01").asInt();
            assertTrue(develop.getRawData(), develop.getRawData().contains("mac=\"00:1A:2B:3C:40:01\" rssi=\"" + rssi + "\""));
            assertTrue(Arrays.toString(develop.getBeaconScanResult()), develop.getBeaconScanResult()[0].startsWith("mac=E2:C5:00:01"));

            // The variant that runs after the access-point step must still report one entry per
            // MAC of the fed scan.
            develop.startGetScanResultAfterAp();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(scan.get("rssi").size(), develop.getWifiScanResult().length);
        } finally {
            engine.stub.stop();
        }
    }
}
