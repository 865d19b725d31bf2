/*
 * Performs a GET for app info JSON, retrying failed calls; fetchAppInfo drives up to three
 * attempts of restCall and returns the body, or an empty string once every attempt has failed.
 */
package com.calterix.android.pwa.webservice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import com.calterix.android.locator.webservices.LocatorBaseWebService;

public class RestClientGet {

    private final String APP_INFO_URL = "https://pwa.webservice.example/api/appinfo?appID=";
    private final static int MAX_RETRY = 3;
    private final static int DELAY_BEFORE_RETRY = 1000; // 1s

    private String appId;
    private String pwaTargetVersion;

    public RestClientGet(String appId, String pwaTargetVersion){
        this.appId = appId;
        this.pwaTargetVersion = pwaTargetVersion;
    }


    /**
     * Fetches app info data for current appID
     */
    public String fetchAppInfo() {

        int tries = 0;
        // With MAX_RETRY 3 and a 1 s delay after every failure, three failures cost about 3 s of
        // sleep before the empty string is returned, since the last failure also sleeps.
        while (tries < MAX_RETRY) {
            tries++;

            try {
                // Non-200 responses surface as IOException and so are retried; a malformed URL is
                // caught inside restCall and returns an empty body without retrying.
                return restCall(LocatorBaseWebService.withHostSetting(APP_INFO_URL) + appId + "&pwaTargetVersion=" + pwaTargetVersion);

            } catch (IOException e) {
                e.printStackTrace();

                // Could not contact the app info service - try again after some time
                try {
                    Thread.sleep(DELAY_BEFORE_RETRY);
                } catch (InterruptedException ex) {
                    // An interrupt only cuts the wait short; the loop continues with the next try.
                    ex.printStackTrace();
                }
            }
        }

        // All tries failed
        return "";
    }

    /**
     * Uses a HttpURLConnection to send the request via RestMethod.GET.
     */
    private String restCall(String urlToCall) throws IOException {
        String result = "";
        HttpURLConnection conn = null;

        try {
            URL url = new URL(urlToCall);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "application/json");

            if (conn.getResponseCode() != 200) {
                throw new IOException("Failed : HTTP error code : " + conn.getResponseCode());
            }

            BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));

            String output;
            // readLine strips line breaks, so multi-line bodies are joined without separators.
            while ((output = br.readLine()) != null) {
                result += output;
            }
            br.close();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } finally {
            // Disconnect runs on success and failure alike.
            if (conn != null)
                conn.disconnect();
        }

        return result;
    }
}
