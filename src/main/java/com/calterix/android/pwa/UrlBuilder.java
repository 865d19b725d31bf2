package com.calterix.android.pwa;

import java.util.Locale;

/**
 * Parsing the PWA url to give it to the webView
 */
public class UrlBuilder {

    private static final String PLATFORM_SUBSTRING = "[PLATFORM]";
    private static final String VERSION_SUBSTRING = "[CONTAINERVERSION]";
    private static final String LANGUAGE_SUBSTRING = "[LCID]";
    private static final String APPVERSION = "[APPVERSION]";


    /**
     * Adds all application parameters to the PWA url
     * Currently this includes the language, the application version, the container version and the mobile platform (android/...)
     * @param sourceCode the source web url from the web service
     * @param appVersion the application version
     * @param containerVersion e.g. 1.0.0
     * @param usedPlatform usually android
     * @return the converted web url
     */
    public String addAppParams(String sourceCode, String appVersion, String containerVersion, String usedPlatform){
        // Replaces every literal occurrence, not a regex. For example "…/[LCID]/[PLATFORM]" with a
        // German default locale and "android" becomes "…/de/android". Every argument must be
        // non-null, as String.replace throws NullPointerException on null.
        sourceCode = sourceCode.replace(LANGUAGE_SUBSTRING, Locale.getDefault().getLanguage())
                .replace(PLATFORM_SUBSTRING, usedPlatform)
                .replace(VERSION_SUBSTRING, containerVersion)
                .replace(APPVERSION, appVersion);



        return sourceCode;
    }
}
