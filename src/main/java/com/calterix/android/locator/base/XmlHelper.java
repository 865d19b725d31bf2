/*
 * Builds XML text for the measurements currently on hand. createXMLProperty makes a single
 * attribute string, and createMeasureXml gathers the current Wi-Fi scan and sensor readings into
 * one measure element.
 */
package com.calterix.android.locator.base;

import com.calterix.android.locator.magnetic.Magnetic_ActScanResultProvider;
import com.calterix.android.locator.orientation.Orientation_ActScanResultProvider;
import com.calterix.android.locator.pressure.Pressure_ActScanResultProvider;
import com.calterix.android.locator.wifi.Wifi_ActScanResultProvider;
import com.calterix.android.locator.wifi.Wifi_ScanResult;

public class XmlHelper {
    /**
     * Joins the name, an equals sign and the content in double quotes, so ("id", "5") gives
     * id="5"; the content is inserted exactly as given.
     */
    public static String createXMLProperty(String propertyName, String content) {
        String p = "";
        p+=propertyName;
        p+="=";
        p+="\"";
        p+=content;
        p+="\"";
        return p;
    }

    /**
     * Each section is appended only when its provider has data, so with nothing available the
     * result is just "<measure></measure>".
     */
    public static String createMeasureXml() {
        Wifi_ScanResult actScanResult = Wifi_ActScanResultProvider.getInstance().getActScanResult();
        StringBuilder builder = new StringBuilder();

        builder.append("<measure>");

        if(actScanResult != null) {
            builder.append(actScanResult.createXml());
        }
        if(Pressure_ActScanResultProvider.getInstance().isPressureAvailable()) {
            builder.append(Pressure_ActScanResultProvider.getInstance().creatXml());
        }
        if(Magnetic_ActScanResultProvider.getInstance().isMagneticFieldAvailable()) {
            builder.append(Magnetic_ActScanResultProvider.getInstance().creatXml());
        }
        if(Orientation_ActScanResultProvider.getInstance().isOrientationAvailable()) {
            builder.append(Orientation_ActScanResultProvider.getInstance().creatXml());
        }

        builder.append("</measure>");

        return builder.toString();
    }
}
