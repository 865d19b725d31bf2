package com.calterix.android.pwa.webservice;

/**
 * Interface to be implemented to listen to newly fetched {@link AppInfo}
 */
public interface AppInfoListener {
    /**
     * Receives null when the app info could not be fetched or parsed.
     */
    public void onNewAppInfo(AppInfo appInfo);
}
