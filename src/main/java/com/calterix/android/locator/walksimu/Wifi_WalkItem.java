/*
 * Holds one Wi-Fi scan frame: a timestamp and a list of Wifi_MyScanResult entries. It is built
 * either from live Android ScanResult objects or by parseServerWifiWalkItem, which
 * SimuWalkItem.parseServerWalkItem calls for text starting with "scan". toXML writes a scan
 * element with each result's XML nested inside. The parser un-escapes &lt; and &gt;, reads the
 * timestamp, then cuts out each "<ap " node up to its "/>" and fills one result from its
 * attributes.
 */
package com.calterix.android.locator.walksimu;

import android.net.wifi.ScanResult;

import com.calterix.android.locator.math.MathLocator;
import com.calterix.android.locator.wifi.Wifi_MyScanResult;

import java.util.ArrayList;
import java.util.List;

public class Wifi_WalkItem extends SimuWalkItem {

    public Wifi_WalkItem(long timestamp, List<ScanResult> scanRes) {
        super(timestamp);

        // Each platform ScanResult is wrapped in a new Wifi_MyScanResult; the input list itself is
        // not kept.
        this.scanResults = new ArrayList<Wifi_MyScanResult>();
        for (ScanResult scanResult : scanRes) {
            scanResults.add(new Wifi_MyScanResult(scanResult));
        }
    }

    @Override
    public String toXML() {
        StringBuilder resultBuilder = new StringBuilder();

        resultBuilder.append("<scan");
        resultBuilder.append(" timestamp=\"");
        resultBuilder.append(this.timestamp);
        resultBuilder.append("\"> ");

        for (Wifi_MyScanResult currentScanRes : scanResults) {
            resultBuilder.append(currentScanRes.toXML());
        }

        resultBuilder.append("</scan>");

        return resultBuilder.toString();
    }

    @Override
    public String toString() {
        return toXML();
    }

    public Wifi_WalkItem() {
        this.timestamp = 0;
        // Starts with an empty list, so addScanResult works on an item built by the parser.
        scanResults = new ArrayList<Wifi_MyScanResult>();
    }

    public Wifi_WalkItem(long timestamp, ArrayList<Wifi_MyScanResult> scanResults) {
        super(timestamp);
        // Stores the given list itself, so later changes the caller makes to it show up in this
        // item.
        this.scanResults = scanResults;
    }

    public void addScanResult(Wifi_MyScanResult scanResult) {
        scanResults.add(scanResult);
    }

    public Wifi_MyScanResult[] getScanResults() {
        // Returns a new array snapshot of the current results.
        return scanResults.toArray(new Wifi_MyScanResult[scanResults.size()]);
    }

    public static Wifi_WalkItem parseServerWifiWalkItem(String walkItemData) {
        // normalize HTML
        walkItemData = walkItemData.replace("&gt;", ">");
        walkItemData = walkItemData.replace("&lt;", "<");

        // now normalized
        Wifi_WalkItem newWalkItem = new Wifi_WalkItem();
        // The timestamp stays 0 when the attribute is absent, because getParamValue then returns
        // "".
        String timestamp = getParamValue(walkItemData, "timestamp=\"");
        if (timestamp.length() > 0)
            newWalkItem.timestamp = Long.parseLong(timestamp);

        int tokenPos = walkItemData.indexOf("<ap ");
        while (tokenPos >= 0) {
            // Skips the four characters of "<ap ", so each search moves forward and the loop ends
            // once no node is left.
            walkItemData = walkItemData.substring(tokenPos + 4);
            int nodeEndPos = walkItemData.indexOf("/>");
            Wifi_MyScanResult newScanResult = new Wifi_MyScanResult();

            // check if data available
            if (nodeEndPos > 0) {
                String currentNodeData = walkItemData.substring(0, nodeEndPos);
                walkItemData = walkItemData.substring(nodeEndPos + 2);

                String mac = getParamValue(currentNodeData, "mac=\"");
                // rssi is required; an absent attribute yields "", and Integer.parseInt then
                // throws NumberFormatException.
                newScanResult.rssi = Integer.parseInt(getParamValue(currentNodeData, "rssi=\""));
                String levelPercent = getParamValue(currentNodeData, "levelPercent=\"");
                if (levelPercent.length() > 0) {
                    newScanResult.levelPercent = Integer.parseInt(levelPercent);
                } else {
                    // Without an explicit levelPercent, the percentage is derived from rssi with
                    // the Wi-Fi conversion.
                    newScanResult.levelPercent = MathLocator
                            .transformWifiSignalStrengthToPercentage(newScanResult.rssi);
                }
                newScanResult.BSSID = mac;
                String frequency = getParamValue(currentNodeData, "frequency=\"");
                // frequency is optional and is not set here when the attribute is absent.
                if (frequency.length() > 0)
                    newScanResult.frequency = Integer.parseInt(frequency);

                // getParamValue stops at the next quote, so an SSID containing a quote is cut
                // short.
                newScanResult.SSID = getParamValue(currentNodeData, "ssid=\"");
            }

            newWalkItem.addScanResult(newScanResult);

            // try to find next
            tokenPos = walkItemData.indexOf("<ap ");
        }

        return newWalkItem;
    }

    // #############################################################################################
    // ##### member
    private ArrayList<Wifi_MyScanResult> scanResults;
}
