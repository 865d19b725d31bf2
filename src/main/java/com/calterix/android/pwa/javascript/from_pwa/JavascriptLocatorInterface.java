/*
 * Connects location requests from the web page to native positioning and sends positions back.
 * init must run first, since every other method reads the static activity, web view, sensor
 * manager and wrapper it stores. requestLocationUpdates saves the key and id, then asks
 * ProgressiveWebApp for fine-location permission. permissionsGranted then starts PositionAccess
 * with the saved values, and updatePosition hands each fix to JavascriptRunner for the saved web
 * view.
 */
package com.calterix.android.pwa.javascript.from_pwa;

import android.app.Activity;
import android.hardware.SensorManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.calterix.android.pwa.ProgressiveWebApp;
import com.calterix.android.pwa.javascript.to_pwa.JavascriptRunner;
import com.calterix.android.pwa.locator.LocationPermissionGrantedListener;
import com.calterix.android.pwa.locator.PositionAccess;

public class JavascriptLocatorInterface implements LocationPermissionGrantedListener {

    /**
     * These fields are static so a new listener instance sees the values set by init and
     * requestLocationUpdates.
     */
    private static ProgressiveWebApp pwa;
    private static WebView webView;
    private static Activity activity;
    private static SensorManager sensorManager;

    private static String apiKey;
    private static int locationID;

    private static PositionAccess positionAccess;

    public static void init(ProgressiveWebApp pwa, Activity activity, WebView webView, SensorManager sensorManager) {
        JavascriptLocatorInterface.pwa = pwa;
        JavascriptLocatorInterface.activity = activity;
        JavascriptLocatorInterface.webView = webView;
        JavascriptLocatorInterface.sensorManager = sensorManager;
    }

    @JavascriptInterface
    public static void requestLocationUpdates(String apiKey, int locationID) {
        JavascriptLocatorInterface.apiKey = apiKey;
        JavascriptLocatorInterface.locationID = locationID;

        // A fresh instance works as the listener because permissionsGranted reads only static
        // fields.
        pwa.requestPermissions(new JavascriptLocatorInterface());
    }

    public static void updatePosition(double latitude, double longitude, int accuracy, String floorCode, int floorNr) {
        JavascriptRunner javascriptRunner = new JavascriptRunner();
        javascriptRunner.updatePosition(webView, latitude, longitude, accuracy, floorCode, floorNr);
    }

    @Override
    public void permissionsGranted() {
        positionAccess = new PositionAccess(activity, sensorManager);
        positionAccess.startProvidingPosition(apiKey, locationID);
    }
}
