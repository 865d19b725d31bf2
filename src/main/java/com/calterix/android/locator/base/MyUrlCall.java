/*
 * Opens an HTTP connection to a URL rewritten by LocatorBaseWebService.withHostSetting and reads
 * at most one buffer of the response, then discards what was read.
 */
package com.calterix.android.locator.base;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.calterix.android.locator.webservices.LocatorBaseWebService;

public class MyUrlCall {

    public MyUrlCall() {
    }

    private void readStream(InputStream in)
    {
        final int BUFFER_SIZE = 2000;
        byte[] buffer = new byte[BUFFER_SIZE];

        try {
            // A single read of up to 2000 bytes. The data is not kept or returned.
            in.read(buffer);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public String doCall(String targetURL) {
        try {
        URL url = new URL(LocatorBaseWebService.withHostSetting(targetURL));
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            try {
                readStream(in);

            }    finally {
                in.close();
            }
        // Returns an empty string on success and null when opening, reading or closing throws.
        return "";
        }
        catch (Exception e) {
            e.getMessage();
        }
        return null;
   }

}
