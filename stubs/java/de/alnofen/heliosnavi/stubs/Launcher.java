package de.alnofen.heliosnavi.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calterix.android.pwa.R;
import com.calterix.android.pwa.javascript.from_pwa.JavascriptStartUpInterface;

import de.alnofen.heliosnavi.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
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
        Path data = Files.createTempDirectory("stubs");
        Files.copy(Paths.get("stubs/data/apps.properties"), data.resolve("apps.properties"));
        StubServer stub = new StubServer(data.toFile());
        System.out.println("app info stand-in at " + stub.getHost());

        MainActivity activity = launch();
        printScreen("1. first start, empty cache", activity);

        JavascriptStartUpInterface.setLoadingMessage("Loading the map");
        JavascriptStartUpInterface.setTitleBarColor("#1e88e5");
        JavascriptStartUpInterface.setStatus("Loaded", "");
        printScreen("2. the page: setLoadingMessage, setTitleBarColor, setStatus(\"Loaded\")", activity);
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
        stub.stop();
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
