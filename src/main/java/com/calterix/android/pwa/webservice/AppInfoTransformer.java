package com.calterix.android.pwa.webservice;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class AppInfoTransformer {

    /**
     * Takes a json containing all data regarding an app id and transforms it to an {@link AppInfo}
     */
    public AppInfo jsonToAppInfo(String json) {
        // Returns null when the input cannot be mapped to AppInfo; the error is only printed.
        AppInfo appInfo = null;
        ObjectMapper objectMapper = new ObjectMapper();

        try {
            appInfo = objectMapper.readValue(json, AppInfo.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return appInfo;
    }
}
