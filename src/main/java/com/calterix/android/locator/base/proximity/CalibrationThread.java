/*
 * Fetches the beacon region configuration for an API key on a background thread and hands the
 * proximity UUIDs of all entries to a callback. The web call, parsing and callback all run on this
 * thread, so the delegate is invoked off the caller's thread.
 */
package com.calterix.android.locator.base.proximity;

import java.util.ArrayList;

public class CalibrationThread extends Thread {

    private String apiKey;
    private IReturnProximityUUID delegate;

    public CalibrationThread(String apiKey, IReturnProximityUUID delegate) {
        this.apiKey = apiKey;
        this.delegate = delegate;
    }

    @Override
    public void run() {
        CLBeaconWebService webservice = new CLBeaconWebService();

        CLBeaconRegionConfig regionConfig;
        regionConfig = webservice.GetCLBeaconRegionConfig(this.apiKey);

        ArrayList<String> proximityUUIDs = new ArrayList<String>();
        for (CLBeaconResult element : regionConfig.configs) {
            proximityUUIDs.add(element.proximityUUID);
        }

        // The field is read once into a local so the null check and the call use the same
        // reference.
        IReturnProximityUUID delegate = this.delegate;
        if(delegate != null) {
            delegate.returnProximityUUIDs(proximityUUIDs);
        }
    }
}
