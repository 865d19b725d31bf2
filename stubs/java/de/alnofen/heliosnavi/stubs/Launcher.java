package de.alnofen.heliosnavi.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calterix.android.locator.LocatorService;
import com.calterix.android.locator.WalkItemsProvider;
import com.calterix.android.locator.base.DevelopInterface;
import com.calterix.android.locator.base.LocationServiceManager;
import com.calterix.android.locator.math.Gps_Pos;
import com.calterix.android.locator.math.MapTileSystem;
import com.calterix.android.locator.pressure.Pressure_ActScanResultProvider;
import com.calterix.android.locator.wifi.Wifi_ActScanResultProvider;
import com.calterix.android.pwa.R;
import com.calterix.android.pwa.javascript.from_pwa.JavascriptLocatorInterface;
import com.calterix.android.pwa.javascript.from_pwa.JavascriptStartUpInterface;
import com.fasterxml.jackson.databind.JsonNode;

import de.alnofen.heliosnavi.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the phone (the host's part, not the app's): boots Robolectric as the Android
 * host, launches MainActivity as the phone's launcher would and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launcher.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Path data = StubServer.copyOfData().toPath();
        StubServer stub = new StubServer(data.toFile());
        System.out.println("app info stand-in at " + stub.getHost());

        MainActivity activity = launch();
        printScreen("1. first start, empty cache", activity);

        JavascriptStartUpInterface.setLoadingMessage("Loading the map");
        JavascriptStartUpInterface.setTitleBarColor("#1e88e5");
        JavascriptStartUpInterface.setStatus("Loaded", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        printScreen("2. the page: setLoadingMessage, setTitleBarColor, setStatus(\"Loaded\"), a second later", activity);
        System.out.println("status bar:   #" + Integer.toHexString(activity.getWindow().getStatusBarColor()));

        WebView webView = activity.findViewById(R.id.pwaWebview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.shouldOverrideUrlLoading(webView, "tel:+4930123456");
        System.out.println("== 3. link tel:+4930123456 opens " + shadowOf(activity).getNextStartedActivity());
        shadowOf(webView).pushEntryToHistory(shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).pushEntryToHistory("https://pwa.heliosnavi.example/floor2.html"); // the page navigates
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        System.out.println("== 4. second page, back key: the WebView went back "
                + shadowOf(webView).getGoBackInvocations() + " time(s), activity finishing " + activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        System.out.println("   back key again: activity finishing " + activity.isFinishing());

        Files.writeString(data.resolve("apps.properties"),
                Files.readString(data.resolve("apps.properties")).replace("=1.0.3|", "=1.0.4|"));
        MainActivity cached = launch();
        printScreen("5. version 1.0.4 published, start from the cache", cached);
        waitFor(() -> cached.getPreferences(Context.MODE_PRIVATE).getString("VERSION", "").isEmpty());
        System.out.println("background check: web cache cleared "
                + shadowOf((WebView) cached.findViewById(R.id.pwaWebview)).wasClearCacheCalled()
                + ", stored version now \"" + cached.getPreferences(Context.MODE_PRIVATE).getString("VERSION", "") + "\"");

        stub.stop();
        final MainActivity offline = launch();
        printScreen("6. app info service stopped, start again", offline);

        stub = new StubServer(data.toFile());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        printScreen("7. service up again, Retry", offline);

        positions(offline, stub);
        stub.stop();
    }

    /** The page asks for positions; the phone's radios and sensors deliver what they measure at points of the site. */
    private static void positions(MainActivity activity, StubServer stub) throws Exception {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(compass);
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_PRESSURE})
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        ServiceController<LocatorService> service = prepareLocatorService();

        int locationId = stub.site.getLocationId();
        WebView webView = activity.findViewById(R.id.pwaWebview);
        JavascriptLocatorInterface page = (JavascriptLocatorInterface) shadowOf(webView).getJavascriptInterface("locatorInterface");
        page.requestLocationUpdates("HELIOS-API-KEY", locationId);
        System.out.println("== 8. the page calls locatorInterface.requestLocationUpdates(\"HELIOS-API-KEY\", " + locationId
                + "): permission request " + shadowOf(activity).getLastRequestedPermission().requestCode);
        grantLocationPermission(activity);
        service.create();
        waitFor(() -> !stub.locatorServices.registrations.isEmpty());
        System.out.println("   permission granted, locator service started; registered content provider "
                + stub.locatorServices.registrations);

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, new float[]{90, 0, 0}).build(), compass);
        LocationManager gps = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5213);
        fix.setLongitude(13.4071);
        fix.setAccuracy(8);
        System.out.println("== 9. arriving from outside: GPS fix " + fix.getLatitude() + "," + fix.getLongitude());
        System.out.println("   -> " + nextPosition(webView, () -> {
            fix.setTime(System.currentTimeMillis());
            shadowOf(gps).simulateLocation(fix);
        }));
        System.out.println("== 10. Wi-Fi scans measured at points of the site");
        standAt(webView, stub, "scans", new int[][]{{0, 1}, {1, 3}, {2, 5}});

        com.calterix.android.locator.LocationManager locations = com.calterix.android.locator.LocationManager.getService(activity);
        JsonNode groundFloor = stub.site.site.get("routes").get(0).get("scans").get(4);
        nextPosition(webView, () -> feedWifiScan(stub.site, groundFloor.get("rssi")));
        com.calterix.android.locator.Location location = locations.getLastKnownLocation();
        System.out.println("== 11. heading from accelerometer and magnetometer: the locator's Location has "
                + location.getOrientationInDegree() + " degrees; raw data " + location.getExtras().getString("RAW_DATA"));

        float[] pressures = {(float) stub.site.site.get("levels").get(0).get("pressureHpa").asDouble(),
                (float) stub.site.site.get("levels").get(1).get("pressureHpa").asDouble()};
        for (int i = 0; i < 60; i++)
            sendSensorEvent(Sensor.TYPE_PRESSURE, pressures[0]);
        for (int i = 0; i < 30; i++) {
            sendSensorEvent(Sensor.TYPE_PRESSURE, pressures[1]);
            Thread.sleep(100);
        }
        String js = nextPosition(webView, () -> feedWifiScan(stub.site, groundFloor.get("rssi")));
        System.out.println("== 12. the barometer goes from " + pressures[0] + " to " + pressures[1] + " hPa (the first floor's pressure): "
                + String.format(Locale.ROOT, "%.1f m", Pressure_ActScanResultProvider.getInstance().getPressureLevelWatcher().getActMeasuredRelHeightInMeter())
                + " above the start; level quality " + locations.getLastKnownLocation().getExtras().getFloat("LEVEL_QUALITY")
                + "; the page gets level " + positionArguments(js)[2] + " (World_FunctionReplaceLevelByPressure passes the level on unchanged)");

        System.out.println("== 13. walk simulation through WalkItemsProvider");
        Uri walkItems = Uri.parse("content://" + WalkItemsProvider.AUTHORITY + "/walkitems");
        ContentValues on = new ContentValues();
        on.put("CMD", "SIMU_ON");
        activity.getContentResolver().insert(walkItems, on);
        JsonNode simulated = stub.site.site.get("routes").get(1).get("scans").get(7);
        for (int count = 1; count <= 12; count++) {
            js = nextPosition(webView, () -> {
                ContentValues item = new ContentValues();
                item.put("WALK_ITEM", wifiWalkItem(stub.site, simulated.get("rssi")));
                activity.getContentResolver().insert(walkItems, item);
            });
            String[] position = positionArguments(js);
            double distance = distanceInMeters(stub.site.site.get("gpsRef"), simulated.get("at"), Double.parseDouble(position[0]), Double.parseDouble(position[1]));
            System.out.println(String.format(Locale.ROOT, "   simulated scan at %s -> %s  %.1f m away", simulated.get("at"), js, distance));
            if (distance < 3)
                break;
        }
        ContentValues off = new ContentValues();
        off.put("CMD", "SIMU_OFF");
        activity.getContentResolver().insert(walkItems, off);

        System.out.println("== 14. BLE on: beacon scans measured at points of the site (beacons prevail over Wi-Fi)");
        shadowOf(((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        standAt(webView, stub, "bleScans", new int[][]{{1, 1}, {2, 6}});

        System.out.println("== 15. the service's diagnostic commands");
        feedWifiScan(stub.site, groundFloor.get("rssi"));
        DevelopInterface develop = DevelopInterface.getInstance();
        develop.startGetScanResult();
        develop.startGetBeaconScanResult();
        develop.startGetRawData();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("   serviceStartGetWifiScans -> " + Arrays.toString(develop.getWifiScanResult()));
        develop.startGetScanResultAfterAp();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("   serviceStartGetWifiScansAfterAp -> " + Arrays.toString(develop.getWifiScanResult()));
        System.out.println("   serviceStartGetBeaconScans -> " + Arrays.toString(develop.getBeaconScanResult()));
        System.out.println("   serviceStartGetRawData -> " + develop.getRawData());
        Messenger locatorService = new Messenger(service.get().onBind(new Intent(activity, LocatorService.class)));
        System.out.println("   CMD_GET_WIFI_SCAN_ALIVE -> " + ask(locatorService, 12, null));
        System.out.println("   CMD_REFRESH_BROADCASTER -> " + ask(locatorService, 13, null));
        Bundle building = new Bundle();
        building.putInt(LocatorService.KEY_PARAMETER_LOCATIONID, stub.site.getLocationId());
        System.out.println("   CMD_SET_ACTIVE_BUILDING " + stub.site.getLocationId() + " -> active location "
                + ask(locatorService, 4, building) + LocationServiceManager.getInstance().getActiveLocationID());
        System.out.println("   CMD_START_WALK_SIMULATION -> " + ask(locatorService, 10, null) + "Wi-Fi source "
                + Wifi_ActScanResultProvider.getInstance().getActiveScanSource() + " (2: simulation)");
        System.out.println("   CMD_STOP_WALK_SIMULATION -> " + ask(locatorService, 11, null) + "Wi-Fi source "
                + Wifi_ActScanResultProvider.getInstance().getActiveScanSource() + " (1: radio)");
        String recorded = ask(locatorService, 103, null);
        System.out.println("   CMD_CREATE_VIRTUAL_WALK_FROM_RECORDER -> " + recorded.substring(0, Math.min(300, recorded.length())) + "…");
    }

    /** A Wi-Fi scan as a walk item of the simulation server. */
    public static String wifiWalkItem(SiteBundles site, JsonNode rssiByMac) {
        StringBuilder item = new StringBuilder("scan timestamp=\"" + System.currentTimeMillis() + "\">");
        for (JsonNode ap : site.site.get("accessPoints"))
            if (rssiByMac.has(ap.get("mac").asText()))
                item.append(" <ap mac=\"").append(ap.get("mac").asText()).append("\" rssi=\"").append(rssiByMac.get(ap.get("mac").asText()).asInt())
                        .append("\" frequency=\"").append(2407 + 5 * ap.get("channel").asInt()).append("\" ssid=\"").append(ap.get("ssid").asText()).append("\"/>");
        return item.append(" </scan>").toString();
    }

    /** Sends a command to the locator service as a client would; @return the reply's values, "" without a reply */
    public static String ask(Messenger service, int command, Bundle data) throws Exception {
        List<Bundle> replies = new ArrayList<>();
        Message message = Message.obtain(null, command);
        if (data != null)
            message.setData(data);
        // Only replies that arrive before the main looper goes idle are collected, and only the
        // first one is read; a real client's Handler would also receive later replies.
        message.replyTo = new Messenger(new Handler(Looper.getMainLooper(), reply -> replies.add(reply.getData())));
        service.send(message);
        shadowOf(Looper.getMainLooper()).idle();
        if (replies.isEmpty())
            return "";
        Bundle reply = replies.get(0);
        StringBuilder values = new StringBuilder();
        for (String key : new TreeSet<>(reply.keySet()))
            values.append(key).append('=').append(reply.get(key)).append(' ');
        return values.toString();
    }

    /** The phone is carried: the accelerometer shows steps, the magnetometer the field of a heading. */
    static void walk() {
        // Every call sends the same fixed accelerometer and magnetometer readings, unlike a real
        // phone's sensors, whose values change as it is carried.
        sendSensorEvent(Sensor.TYPE_ACCELEROMETER, 0.8f, 1.5f, 11.2f);
        sendSensorEvent(Sensor.TYPE_MAGNETIC_FIELD, 0f, 22f, -40f);
    }

    /** The phone's sensor of that type, if it has one, measures the values. */
    public static void sendSensorEvent(int type, float... values) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensors.getDefaultSensor(type);
        if (sensor != null)
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }

    /**
     * The radio delivers the scan, again each second as a phone standing still would, until the page is
     * handed the next position.
     * @return the JavaScript that the app evaluated in the page
     */
    public static String nextPosition(WebView webView, Runnable radio) throws InterruptedException {
        webView.evaluateJavascript("// waiting for the next position", null);
        for (int i = 0; i < 100 && !String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("PWA_OnNewLocation"); i++) {
            if (i % 20 == 0) {
                walk();
                radio.run();
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** Stands at the points where the scans were measured until the page shows a position within 3 m. */
    private static void standAt(WebView webView, StubServer stub, String scans, int[][] picks) throws InterruptedException {
        for (int[] pick : picks) {
            JsonNode route = stub.site.site.get("routes").get(pick[0]);
            JsonNode scan = route.get(scans).get(pick[1]);
            System.out.println("standing at " + scan.get("at") + " on level " + route.get("level") + " (" + route.get("name").asText() + ")");
            for (int count = 1; count <= 12; count++) {
                String js = nextPosition(webView, () -> {
                    if (scans.equals("scans"))
                        feedWifiScan(stub.site, scan.get("rssi"));
                    else
                        feedBeaconScan(stub.site, scan.get("rssi"));
                });
                String[] position = positionArguments(js);
                double distance = distanceInMeters(stub.site.site.get("gpsRef"), scan.get("at"),
                        Double.parseDouble(position[0]), Double.parseDouble(position[1]));
                System.out.println(String.format(Locale.ROOT, "   scan %d -> %s  %.1f m away", count, js, distance));
                if (distance < 3)
                    break;
            }
        }
    }

    /** The BLE radio hears the beacons with the given signals (MAC address to dBm), as iBeacon advertisements. */
    public static void feedBeaconScan(SiteBundles site, JsonNode rssiByMac) {
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        for (JsonNode beacon : site.site.get("beacons")) {
            if (!rssiByMac.has(beacon.get("mac").asText()))
                continue;
            BluetoothDevice device = adapter.getRemoteDevice(beacon.get("mac").asText());
            shadowOf(device).setName(beacon.get("name").asText());
            byte[] record = iBeaconRecord(beacon.get("uuid").asText(), beacon.get("major").asInt(), beacon.get("minor").asInt(), beacon.get("txPower").asInt());
            // Each registered LE scan callback is called at once with this device, signal and
            // record, rather than a real adapter reporting advertisements as the radio receives
            // them.
            for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()))
                callback.onLeScan(device, rssiByMac.get(beacon.get("mac").asText()).asInt(), record);
        }
    }

    /** @return an iBeacon advertisement: flags, Apple's manufacturer data, UUID, major, minor, measured power */
    public static byte[] iBeaconRecord(String uuid, int major, int minor, int txPower) {
        byte[] record = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++)
            record[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        record[25] = (byte) (major >> 8);
        record[26] = (byte) major;
        record[27] = (byte) (minor >> 8);
        record[28] = (byte) minor;
        record[29] = (byte) txPower;
        return record;
    }

    /**
     * Android's part, which Robolectric leaves out: bindService does not create a manifest service.
     * Creates the LocatorService and hands its binder to every bindService; call create() on the result to start it.
     */
    public static ServiceController<LocatorService> prepareLocatorService() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<LocatorService> service = Robolectric.buildService(LocatorService.class);
        Intent intent = new Intent(app, LocatorService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.get().onBind(intent));
        return service;
    }

    public static void grantLocationPermission(Activity activity) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Grants the permission to the application and hands the result straight to the activity,
        // without the system dialog a real phone would show.
        activity.onRequestPermissionsResult(200, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** The Wi-Fi radio finishes a scan with the given signals (MAC address to dBm). */
    public static void feedWifiScan(SiteBundles site, JsonNode rssiByMac) {
        Application app = RuntimeEnvironment.getApplication();
        List<ScanResult> results = new ArrayList<>();
        // Every access point is reported with the fixed capabilities [ESS] and a frequency derived
        // from its channel as in the 2.4 GHz band, whatever the network advertises; channel 6, for
        // example, gives 2407 + 30 = 2437 MHz.
        for (JsonNode ap : site.site.get("accessPoints"))
            if (rssiByMac.has(ap.get("mac").asText()))
                results.add(ShadowScanResult.newInstance(ap.get("ssid").asText(), ap.get("mac").asText(), "[ESS]",
                        rssiByMac.get(ap.get("mac").asText()).asInt(), 2407 + 5 * ap.get("channel").asInt()));
        ShadowWifiManager radio = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
        int before = Wifi_ActScanResultProvider.getInstance().getActTactID();
        radio.setScanResults(results);
        // The broadcast is processed here by running main-looper tasks until the provider's tact
        // id moves on or the looper is idle, whereas a real radio delivers results whenever its
        // scan ends. The results are emptied afterwards, so unlike a real WifiManager, later reads
        // see no scan until the next one is fed.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (Wifi_ActScanResultProvider.getInstance().getActTactID() == before && !main.isIdle())
            main.runOneTask();
        // the scan is over: Robolectric's radio would otherwise report it again at every startScan, endlessly
        radio.setScanResults(new ArrayList<>());
    }

    /** @return the arguments of a PWA_OnNewLocation(lat,lon,level,"",degree) call */
    public static String[] positionArguments(String pwaOnNewLocation) {
        return pwaOnNewLocation.substring(pwaOnNewLocation.indexOf('(') + 1, pwaOnNewLocation.indexOf(')')).split(",");
    }

    /** @return how far a latitude and longitude lie from a point of the site */
    public static double distanceInMeters(JsonNode gpsRef, JsonNode at, double latitude, double longitude) {
        Gps_Pos expected = MapTileSystem.locationPosToLatLong(at.get(0).asDouble(), at.get(1).asDouble(),
                new Gps_Pos(gpsRef.get("latitude").asDouble(), gpsRef.get("longitude").asDouble()));
        double north = (latitude - expected.latitude) * 111320;
        double east = (longitude - expected.longitude) * 111320 * Math.cos(Math.toRadians(expected.latitude));
        return Math.hypot(north, east);
    }

    private static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Lets the main looper run until the condition holds, 10 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void printScreen(String step, MainActivity activity) {
        System.out.println("== " + step);
        View splash = activity.findViewById(R.id.splashImage);
        System.out.println("splash image: " + (splash.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        View spinner = activity.findViewById(R.id.initialLoadProgressBar);
        System.out.println("spinner:      " + (spinner.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        System.out.println("toast:        " + ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            ShadowAlertDialog shadow = shadowOf(dialog);
            System.out.println("dialog:       " + shadow.getTitle() + " - " + shadow.getMessage()
                    + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
        } else {
            System.out.println("dialog:       none");
        }
        WebView webView = activity.findViewById(R.id.pwaWebview);
        System.out.println("webview url:  " + shadowOf(webView).getLastLoadedUrl());
    }
}
