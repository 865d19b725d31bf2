/*
 * Fetches and parses app info off the main thread, then hands the result to the listener on the UI
 * thread through AsyncTask's callbacks.
 */
package com.calterix.android.pwa.webservice;

import android.os.AsyncTask;

public class AppInfoCallerAsync extends AsyncTask<Void, Integer, AppInfo> {

    private AppInfoListener listener;
    private String appId;
    private String pwaTargetVersion;

    public AppInfoCallerAsync(AppInfoListener listener, String appId, String pwaTargetVersion) {
        this.listener = listener;
        this.appId = appId;
        this.pwaTargetVersion = pwaTargetVersion;
    }


    protected AppInfo doInBackground(Void... urls) {
        String result = new RestClientGet(appId, pwaTargetVersion).fetchAppInfo();
        return new AppInfoTransformer().jsonToAppInfo(result);
    }

    /**
     * appInfo is null when parsing fails, so listeners must handle null.
     */
    protected void onPostExecute(AppInfo appInfo) {
        listener.onNewAppInfo(appInfo);

    }

}
