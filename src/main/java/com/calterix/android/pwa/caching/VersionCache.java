package com.calterix.android.pwa.caching;

import android.content.SharedPreferences;
import android.webkit.WebView;

import com.calterix.android.pwa.webservice.AppInfo;

/**
 * Caching the Application version
 * using the shared preferences.
 * For each new version found, the webview cache will be cleared
 * and the stored version is reset
 */
public class VersionCache {

    private static final String VERSION_KEY = "VERSION";
    private static final String URL_KEY = "URLKEY";

    private SharedPreferences sharedPreferences;

    public VersionCache(SharedPreferences sharedPreferences){
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * Clears the webview cache whenever the stored version
     * differs from the given version. An empty url/version is ignored,
     * as it may be a sign for a unreachable server
     * @param currentWebView the webview holding the web application
     * @param newVersion the fetched version
     * @param storedUrl the fetched url
     */
    public void checkForUpdate(WebView currentWebView, String newVersion, String storedUrl){
        String storedVersion = readStoredAppInfo().getVersion();

        // An empty url or version may mean the server could not be reached, so nothing is changed.
        if(storedUrl == null || storedUrl.isEmpty())
            return;
        if(newVersion == null || newVersion.isEmpty())
            return;

        if(storedVersion != null && !storedVersion.isEmpty()){
            if(newVersionAvailable(newVersion, storedVersion)){
                // Also stores an empty version and url, so the next start finds no cache and
                // fetches the app info again.
                invalidateCache(currentWebView);
            }
        }else{
            // Nothing stored yet: the fetched values become the cache without clearing anything.
            storeVersion(newVersion, storedUrl);
        }

    }

    public void storeVersion(String newVersion, String newURL){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(VERSION_KEY, newVersion);
        editor.putString(URL_KEY, newURL);
        // commit writes synchronously, so a read right after sees the new values.
        editor.commit();
    }

    public AppInfo readStoredAppInfo(){
        // Missing keys read as empty strings.
        String storedVersion = sharedPreferences.getString(VERSION_KEY, "");
        String storedUrl = sharedPreferences.getString(URL_KEY, "");

        AppInfo appInfo = new AppInfo();
        appInfo.setVersion(storedVersion);
        appInfo.setUrl(storedUrl);

        return appInfo;
    }

    private boolean newVersionAvailable(String newVersion, String storedVersion){
        // Any difference counts as new, including an older version; versions are not ordered.
        return !newVersion.equals(storedVersion);
    }

    private void invalidateCache(WebView currentWebView){
        clearWebViewCache(currentWebView);
        storeVersion("", "");
    }

    private void clearWebViewCache(WebView currentWebView){
        currentWebView.clearCache(true);
    }
}
