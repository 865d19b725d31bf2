package com.calterix.android.pwa.javascript.to_pwa;

import android.webkit.WebView;

public class JavascriptRunner {

    /**
     * Informs about the platform the application is running on.
     * This information is needed to correctly transform Android positioning information vor WebGL.
     */
    public void setAndroidPlatform(WebView webView) {
        // The platform name is passed as a JavaScript string literal; the result callback is null,
        // so any return value is ignored.
        webView.evaluateJavascript("LocAware_SetPlatform(\"ANDROID\");", null);
    }

    /**
     * Contacts the webgl page to inform it about the current position of the user.
     *
     * @param x     x position of the user in layout coordinates
     * @param y     y position of the user in layout coordinates
     * @param level map level
     * @param id    The level id, as this may change from build to build this parameter should be empty.
     *              Setting it only makes sense if you know what you are doing.
     * @param angle The angle in degree. (The direction the device is directed to)
     */
    public void updatePosition(WebView webView, double x, double y, int level, String id, int angle) {
        // Numbers use Java's default text form and the id is quoted as a string, e.g. 1.5, 2.0, 0,
        // "", 90 gives 1.5,2.0,0,"",90.
        String newLocParameters = x + "," + y + "," + level + ",\"" + id + "\"," + angle;
        String onNewLocationCall = "PWA_OnNewLocation(" + newLocParameters + ");";
        // JavaScript parses the prefix as a statement label, so the call itself runs unchanged.
        webView.evaluateJavascript("javascript:" + onNewLocationCall, null);
    }
}
