package com.calterix.android.pwa.webservice;

/**
 * Version and url of the PWA, as the app info web service answers them
 */
public class AppInfo {

    private String version;
    private String url;

    public AppInfo() {
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
