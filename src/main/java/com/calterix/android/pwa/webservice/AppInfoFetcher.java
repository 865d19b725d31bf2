/*
 * Offers a blocking fetch that runs AppInfoCallerSync on a new thread and joins it, and a
 * non-blocking fetch through AppInfoCallerAsync that reports to a listener.
 */
package com.calterix.android.pwa.webservice;

public class AppInfoFetcher {

    public AppInfo fetchAppInfoSync(String appId, String pwaTargetVersion) {

        AppInfoCallerSync runnableCaller = new AppInfoCallerSync(appId, pwaTargetVersion);
        Thread infoThread = new Thread(runnableCaller);
        infoThread.start();

        try {
            // If interrupted, the worker may still be running and null is returned.
            infoThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return runnableCaller.getAppInfo();
    }

    public void fetchAppInfoAsync(AppInfoListener listener, String appId, String pwaTargetVersion) {
        AppInfoCallerAsync asyncCaller = new AppInfoCallerAsync(listener, appId, pwaTargetVersion);
        asyncCaller.execute();
    }
}
