/*
 * Runnable that fetches and parses app info on whatever thread runs it, leaving the result for a
 * later getAppInfo call.
 */
package com.calterix.android.pwa.webservice;

public class AppInfoCallerSync implements Runnable {

    private String appId;
    private String pwaTargetVersion;
    volatile private AppInfo appInfo;

    public AppInfoCallerSync(String appId, String pwaTargetVersion) {
        this.appId = appId;
        this.pwaTargetVersion = pwaTargetVersion;
    }

    @Override
    public void run() {
        String result = new RestClientGet(appId, pwaTargetVersion).fetchAppInfo();
        AppInfoTransformer transformer = new AppInfoTransformer();
        appInfo = transformer.jsonToAppInfo(result);
    }

    /**
     * Returns null until run has finished, or if parsing failed.
     */
    public AppInfo getAppInfo() {
        return appInfo;
    }

}
