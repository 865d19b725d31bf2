package de.alnofen.heliosnavi;

/**
 * Values handed to ProgressiveWebApp.init in MainActivity at startup.
 */
public class Consts {
    public static final String APP_ID = "YOUR_APP_ID"; // FIXME Use your appId here
    public static final String PLATFORM = "ANDROID";
    public static final String PWA_TARGET_VERSION = "1.0.0";
}
