package de.alnofen.heliosnavi.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.calterix.android.pwa.R;

import de.alnofen.heliosnavi.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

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
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        printScreen("MainActivity started", activity);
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
