/*
 * Exercises MainActivity as a whole under Robolectric, with StubServer answering app info requests
 * from a fresh copy of the test data in each test. The tests follow the app's start paths: first
 * start, start from a cached version with its background check, and start without a connection
 * followed by a retry. They then cover what the page and the user can do: the startUp bridge,
 * hidden debug clicks, the back key, tel and mailto links, and the location permission. Each
 * launch idles the main looper so the posted startup work has run before the checks.
 */
package de.alnofen.heliosnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.calterix.android.pwa.R;
import com.calterix.android.pwa.javascript.from_pwa.JavascriptLocatorInterface;
import com.calterix.android.pwa.javascript.from_pwa.JavascriptStartUpInterface;
import com.calterix.android.pwa.sensors.Compass;

import de.alnofen.heliosnavi.stubs.Launcher;
import de.alnofen.heliosnavi.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Expected PWA address: the first %s is the default locale's language and the second is the
     * version; the stub's data file holds version 1.0.3.
     */
    private static final String PWA_URL = "https://pwa.heliosnavi.example/%s/index.html?platform=ANDROID&container=1.0.0&version=%s";

    /**
     * Kept so a test that stops the server can start a new one over the same data copy.
     */
    private File data;
    private StubServer stub;

    @Before
    public void startStandIn() throws Exception {
        data = StubServer.copyOfData();
        stub = new StubServer(data);
    }

    @After
    public void stopStandIn() {
        stub.stop();
    }

    private static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static WebView webViewOf(MainActivity activity) {
        return activity.findViewById(R.id.pwaWebview);
    }

    /**
     * Reads the default locale at call time, so the language matches the one the activity ran
     * under.
     */
    private static String expectedUrl(String version) {
        return String.format(PWA_URL, Locale.getDefault().getLanguage(), version);
    }

    @Test
    public void startsAndShowsSplashImage() {
        MainActivity activity = launch();
        ImageView splash = activity.findViewById(R.id.splashImage);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // The splash must hold a real bitmap, not merely be visible.
        assertNotNull(((BitmapDrawable) splash.getDrawable()).getBitmap());
    }

    @Test
    public void firstStartFetchesAppInfoAndLoadsThePwa() {
        WebView webView = webViewOf(launch());

        // With nothing cached, the loaded URL carries the service's version 1.0.3.
        assertEquals(expectedUrl("1.0.3"), shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(webView).getJavascriptInterface("locatorInterface") instanceof JavascriptLocatorInterface);
        assertTrue(shadowOf(webView).getJavascriptInterface("startUp") instanceof JavascriptStartUpInterface);
        // After loading, the last JavaScript the app evaluated is the platform call with ANDROID.
        assertEquals("LocAware_SetPlatform(\"ANDROID\");", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void startsFromCacheAndResetsItWhenTheServiceReportsAnotherVersion() throws Exception {
        // Seeds version 0.9 and a URL template under the keys the activity reads, so the launch
        // starts from the cache.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                .putString("VERSION", "0.9").putString("URLKEY", "https://cached.example/[APPVERSION]").commit();

        MainActivity cached = launch();
        // The cached template gets 0.9 in its [APPVERSION] placeholder without waiting for the
        // service.
        assertEquals("https://cached.example/0.9", shadowOf(webViewOf(cached)).getLastLoadedUrl());

        // The service reports 1.0.3 rather than 0.9, so the stored version is emptied after the
        // launch has returned; waitFor polls for that for up to 10 s.
        Launcher.waitFor(() -> cached.getPreferences(Context.MODE_PRIVATE).getString("VERSION", "").isEmpty());
        assertEquals("", cached.getPreferences(Context.MODE_PRIVATE).getString("VERSION", null));
        assertTrue(shadowOf(webViewOf(cached)).wasClearCacheCalled());

        // A following launch finds the cache empty and loads the service's version instead.
        assertEquals(expectedUrl("1.0.3"), shadowOf(webViewOf(launch())).getLastLoadedUrl());
    }

    @Test
    public void withoutConnectionTheDialogRetriesUntilTheServiceAnswers() throws Exception {
        // With the server stopped before launch, the app info request fails and the no-connection
        // dialog appears.
        stub.stop();
        MainActivity activity = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.no_connection_title), shadowOf(dialog).getTitle());

        stub = new StubServer(data);
        // The positive button retries the request; the idle lets its result run on the main
        // looper, after which the dialog is closed and the PWA is loaded.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        WebView webView = webViewOf(activity);
        assertEquals(expectedUrl("1.0.3"), shadowOf(webView).getLastLoadedUrl());

        // A page start on about:blank makes the client show the no-connection dialog again.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "about:blank", null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void thePageStartUpBridgeControlsSplashToastAndStatusBar() {
        MainActivity activity = launch();
        JavascriptStartUpInterface startUp = (JavascriptStartUpInterface) shadowOf(webViewOf(activity)).getJavascriptInterface("startUp");

        // Each bridge call is checked by its visible effect: a toast, the status bar color, a log
        // entry and the splash.
        startUp.setLoadingMessage("Loading the map");
        assertEquals("Loading the map", ShadowToast.getTextOfLatestToast());

        startUp.setTitleBarColor("#102030");
        // The hex string #102030 becomes red 0x10, green 0x20 and blue 0x30.
        assertEquals(Color.rgb(0x10, 0x20, 0x30), activity.getWindow().getStatusBarColor());

        // An Error status only logs its message; the splash stays visible.
        startUp.setStatus("Error", "map failed");
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> "map failed".equals(log.msg)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splashImage).getVisibility());

        startUp.setStatus("Loaded", "");
        // Loaded hides the splash and the spinner after a delay, so the looper is advanced by one
        // second before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.splashImage).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.initialLoadProgressBar).getVisibility());
    }

    @Test
    public void moreThanTenDebugClicksRevealTheWebView() {
        MainActivity activity = launch();
        View debugButton = activity.findViewById(R.id.debugButton);
        // Ten clicks leave the splash in place, because the rule needs more than ten.
        for (int i = 0; i < 10; i++)
            debugButton.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splashImage).getVisibility());

        debugButton.performClick();
        // The eleventh click hides the splash after a delay, hence the second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.splashImage).getVisibility());
    }

    @Test
    public void backKeyStepsBackInTheWebViewThenFinishes() {
        MainActivity activity = launch();
        WebView webView = webViewOf(activity);
        // Two history entries give the WebView a page to go back to.
        shadowOf(webView).pushEntryToHistory(expectedUrl("1.0.3"));
        shadowOf(webView).pushEntryToHistory("https://pwa.heliosnavi.example/floor2.html");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // While the WebView can go back, the key steps back in it and is consumed, and the
        // activity keeps running.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // After one step back, the first entry has nothing before it, so the key now finishes the
        // activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void telAndMailtoLinksOpenOtherAppsOthersStayInTheWebView() {
        MainActivity activity = launch();
        WebView webView = webViewOf(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // Returning true keeps the WebView from loading the link; tel starts a dial intent and
        // mailto starts a sendto intent.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+4930123456"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:info@alnofen.example"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
        // Web links return false, so the WebView loads them itself and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://pwa.heliosnavi.example/floor2.html"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void locationRequestAsksForThePermissionAndGoesOnWhenGranted() {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // An orientation sensor is added before launch so that a Compass can register with it
        // later.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        MainActivity activity = launch();
        JavascriptLocatorInterface locator = (JavascriptLocatorInterface) shadowOf(webViewOf(activity)).getJavascriptInterface("locatorInterface");

        locator.requestLocationUpdates("API-KEY", 4711);
        // The request code is 200, the same code passed back in the results below.
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(shadowOf(sensorManager).getListeners().stream().anyMatch(l -> l instanceof Compass));
        // Empty arrays, as delivered for a cancelled dialog, must not start the compass.
        activity.onRequestPermissionsResult(200, new String[0], new int[0]);
        assertFalse("a cancelled dialog grants nothing", shadowOf(sensorManager).getListeners().stream().anyMatch(l -> l instanceof Compass));

        activity.onRequestPermissionsResult(200, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Only the granted result registers a Compass with the sensor manager.
        assertTrue(shadowOf(sensorManager).getListeners().stream().anyMatch(l -> l instanceof Compass));
    }
}
