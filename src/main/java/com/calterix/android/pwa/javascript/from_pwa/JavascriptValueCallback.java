/*
 * Receives a string result from the WebView and ignores it.
 */
package com.calterix.android.pwa.javascript.from_pwa;

import android.webkit.ValueCallback;

public class JavascriptValueCallback implements ValueCallback<String> {

    @Override
    public void onReceiveValue(String value) {
    }
}
