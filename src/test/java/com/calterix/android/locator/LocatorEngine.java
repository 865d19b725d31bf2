package com.calterix.android.locator;

import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.WifiManager;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;

import de.alnofen.heliosnavi.stubs.Launcher;
import de.alnofen.heliosnavi.stubs.StubServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Test helper: a caller of LocationManager with the locator service and the web-service stand-in. */
class LocatorEngine implements LocationListener {

    final StubServer stub;
    final ServiceController<LocatorService> service;
    final LinkedBlockingQueue<Location> locations = new LinkedBlockingQueue<>();

    LocatorEngine() throws Exception {
        stub = new StubServer(StubServer.copyOfData());
        service = Launcher.prepareLocatorService();
    }

    @Override
    public void onLocationChanged(Location location) {
        locations.add(location);
    }

    JsonNode scan(int route, int index) {
        return stub.site.site.get("routes").get(route).get("scans").get(index);
    }

    /** Feeds the scan each second until a location within 3 m of where it was measured arrives, 20 s at most. */
    Location locationNear(JsonNode scan) throws Exception {
        for (int second = 0; second < 20; second++) {
            Launcher.feedWifiScan(stub.site, scan.get("rssi"));
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Location location = locations.poll(50, TimeUnit.MILLISECONDS);
                if (location != null && location.isValid() && distance(location, scan) < 3)
                    return location;
            }
        }
        return null;
    }

    double distance(Location location, JsonNode scan) {
        return Launcher.distanceInMeters(stub.site.site.get("gpsRef"), scan.get("at"), location.getLatitude(), location.getLongitude());
    }

    static boolean wifiScannerRegistered() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getIntentFilter().hasAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }
}
