/*
 * Lets the web page report startup progress, loading text and status bar colour. init stores the
 * wrapper that these static bridge methods forward to, so it must run before the page calls them.
 */
package com.calterix.android.pwa.javascript.from_pwa;

import android.graphics.Color;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.calterix.android.pwa.ProgressiveWebApp;
import com.calterix.android.pwa.PwaStates;

public class JavascriptStartUpInterface {

    private static ProgressiveWebApp pwa;

    public static void init(ProgressiveWebApp pwa) {
        JavascriptStartUpInterface.pwa = pwa;
    }

    @JavascriptInterface
    public static void setStatus(String state, String message) {
        // State is compared with enum constant names. For example, "Loaded" hides the splash
        // screen, "Error" is logged, and any other state is ignored.
        if(state.equals(PwaStates.Loaded.name())) {
            pwa.setPostStartVisibilities();
        }else if(state.equals(PwaStates.Error.name())){
            Log.e(JavascriptStartUpInterface.class.toString(), message);
        }
    }

    @JavascriptInterface
    public static void setLoadingMessage(String message) {
        pwa.createStartupToast(message, Toast.LENGTH_SHORT);
    }

    @JavascriptInterface
    public static void setTitleBarColor(String hexColor) {
        // Accepts "#RRGGBB" or "#AARRGGBB"; any alpha is dropped when the colour is split into
        // channels.
        int color = Color.parseColor(hexColor);
        pwa.setTopBarColor(Color.red(color), Color.green(color), Color.blue(color));
    }

}
