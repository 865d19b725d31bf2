package com.calterix.android.locator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;

import de.alnofen.heliosnavi.stubs.Launcher;
import de.alnofen.heliosnavi.stubs.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Test helper: a caller of LocationManager with the locator service and the web-service stand-in. */
class LocatorEngine implements LocationListener {

    final StubServer stub;
    final ServiceController<LocatorService> service;
    /**
     * Every delivered location in arrival order. Readers poll it and drop what they take.
     */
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
        // Scan points of a route in the site data. Each has an rssi map and the point where it was
        // measured.
        return stub.site.site.get("routes").get(route).get("scans").get(index);
    }

    JsonNode beaconScan(int route, int index) {
        return stub.site.site.get("routes").get(route).get("bleScans").get(index);
    }

    /** A LocationManager for the test site, its service started, asking for updates. */
    LocationManager start(int locationId) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationManager manager = LocationManager.getService(activity, "HELIOS-API-KEY", locationId);
        service.create();
        manager.requestLocationUpdates(activity, 1000, 1, this);
        return manager;
    }

    /** Feeds the Wi-Fi scan each second until a location within 3 m of where it was measured arrives, 20 s at most. */
    Location locationNear(JsonNode scan) throws Exception {
        return locationNear(scan, () -> Launcher.feedWifiScan(stub.site, scan.get("rssi")));
    }

    /** Lets the radio deliver the scan each second until a location within 3 m of where it was measured arrives. */
    Location locationNear(JsonNode scan, Runnable radio) throws Exception {
        // 20 rounds. Each round is one delivery, then 20 polls of 50 ms with the main looper
        // idled, so about 1 s per round.
        for (int second = 0; second < 20; second++) {
            radio.run();
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Location location = locations.poll(50, TimeUnit.MILLISECONDS);
                // Invalid or distant locations, for example earlier fixes, are taken from the
                // queue and skipped.
                if (location != null && location.isValid() && distance(location, scan) < 3)
                    return location;
            }
        }
        // Null after about 20 s, and callers assert non-null.
        return null;
    }

    double distance(Location location, JsonNode scan) {
        // Metres between the location and the scan's point, measured from the site's GPS
        // reference.
        return Launcher.distanceInMeters(stub.site.site.get("gpsRef"), scan.get("at"), location.getLatitude(), location.getLongitude());
    }

    static boolean wifiScannerRegistered() {
        // Idles first so pending registrations and removals have happened before the receivers are
        // listed.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getIntentFilter().hasAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }
}
