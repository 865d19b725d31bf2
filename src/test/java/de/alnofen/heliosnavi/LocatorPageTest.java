/*
 * Runs the location path from the page and back to it. The stub server supplies the site data, the
 * page's locator bridge asks for updates, the permission is granted and LocatorService is created.
 * A compass heading and one recorded Wi-Fi scan are then fed in, and the JavaScript position call
 * the WebView receives is checked against the point where that scan was measured.
 */
package de.alnofen.heliosnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.webkit.WebView;

import com.calterix.android.locator.LocatorService;
import com.calterix.android.pwa.R;
import com.calterix.android.pwa.javascript.from_pwa.JavascriptLocatorInterface;
import com.fasterxml.jackson.databind.JsonNode;

import de.alnofen.heliosnavi.stubs.Launcher;
import de.alnofen.heliosnavi.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The page asks for positions and gets Wi-Fi positions of the test site with the compass heading. */
@RunWith(RobolectricTestRunner.class)
public class LocatorPageTest {

    @Test
    public void thePageReceivesPositionsNearTheScannedPointWithLevelAndHeading() throws Exception {
        StubServer stub = new StubServer(StubServer.copyOfData());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Runs the tasks the launch posted, so the WebView and its bridges are set up before
            // they are looked up.
            shadowOf(Looper.getMainLooper()).idle();
            SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
            shadowOf(sensors).addSensor(compass);
            WebView webView = activity.findViewById(R.id.pwaWebview);
            JavascriptLocatorInterface page = (JavascriptLocatorInterface) shadowOf(webView).getJavascriptInterface("locatorInterface");

            // Prepared first so that any bindService from here on gets this service's binder; the
            // service only starts when create() is called after the grant.
            ServiceController<LocatorService> service = Launcher.prepareLocatorService();
            page.requestLocationUpdates("HELIOS-API-KEY", stub.site.getLocationId());
            Launcher.grantLocationPermission(activity);
            service.create();
            // The first value of an orientation event is the azimuth, 135 degrees here, which the
            // position call must carry as its fifth argument.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, new float[]{135, 0, 0}).build());

            // Takes the third route and its fourth scan; the scan's rssi object maps MAC addresses
            // to dBm, and its at value is the point where it was measured.
            JsonNode firstFloor = stub.site.site.get("routes").get(2);
            JsonNode scan = firstFloor.get("scans").get(3);
            String js = Launcher.nextPosition(webView, () -> Launcher.feedWifiScan(stub.site, scan.get("rssi")));

            String[] args = Launcher.positionArguments(js);
            // The arguments are latitude, longitude, level, an empty string and heading; the fix
            // must lie within 3 m of the scan point and be on level 1.
            assertTrue(js, js.startsWith("javascript:PWA_OnNewLocation("));
            assertTrue(js, Launcher.distanceInMeters(stub.site.site.get("gpsRef"), scan.get("at"),
                    Double.parseDouble(args[0]), Double.parseDouble(args[1])) < 3);
            assertEquals("1", args[2]);
            assertEquals("135", args[4]);
        } finally {
            stub.stop();
        }
    }
}
