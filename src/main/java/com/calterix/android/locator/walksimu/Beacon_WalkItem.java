/*
 * Holds one beacon scan frame: a timestamp and a list of Beacon_MyScanResult entries. toXML writes
 * a bt_scan element with each result's own XML nested inside. parseServerBeaconWalkItem reads that
 * form back: it un-escapes &lt; and &gt;, takes the timestamp, then cuts out each "<bb " node up
 * to its "/>" and fills one result per node.
 */
package com.calterix.android.locator.walksimu;

import com.calterix.android.locator.beacon.Beacon_MyScanResult;
import com.calterix.android.locator.math.MathLocator;

import java.util.ArrayList;

public class Beacon_WalkItem extends SimuWalkItem {

    @Override
    public String toXML() {
        StringBuilder resultBuilder = new StringBuilder();

        resultBuilder.append("<bt_scan");
        resultBuilder.append(" timestamp=\"");
        resultBuilder.append(this.timestamp);
        resultBuilder.append("\"> ");

        for (Beacon_MyScanResult currentScanRes : scanResults) {
            resultBuilder.append(currentScanRes.toXML());
        }

        resultBuilder.append("</scan>");

        return resultBuilder.toString();
    }

    @Override
    public String toString() {
        return toXML();
    }

    /**
     * Starts with an empty list, so addScanResult works on an item built by the parser.
     */
    public Beacon_WalkItem() {
        this.timestamp = 0;
        scanResults = new ArrayList<Beacon_MyScanResult>();
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show up in this item.
     */
    public Beacon_WalkItem(long timestamp, ArrayList<Beacon_MyScanResult> scanResults) {
        super(timestamp);
        this.scanResults = scanResults;
    }

    public void addScanResult(Beacon_MyScanResult scanResult) {
        scanResults.add(scanResult);
    }

    public Beacon_MyScanResult[] getScanResults() {
        // Returns a new array snapshot; changing the array does not change the item.
        return scanResults.toArray(new Beacon_MyScanResult[scanResults.size()]);
    }

    // create a beacon walk item from server data
    // example string:
    // &lt;bt_scan timestamp="1431532480873"&gt; &lt;bb mac="XX:XX:XX:XX:XX:00" rssi="-70"
    // levelPercent="65" name="name" /&gt; &lt;bb mac="XX:XX:XX:XX:XX:01" rssi="-90"
    // name="name" /&gt; &lt;/scan&gt;
    public static Beacon_WalkItem parseServerBeaconWalkItem(String walkItemData) {
        // normalize HTML
        walkItemData = walkItemData.replace("&gt;", ">");
        walkItemData = walkItemData.replace("&lt;", "<");

        // now normalized
        Beacon_WalkItem newWalkItem = new Beacon_WalkItem();
        // getParamValue returns "" when the attribute is absent, and then the timestamp stays 0.
        String timestamp = getParamValue(walkItemData, "timestamp=\"");
        if (timestamp.length() > 0)
            newWalkItem.timestamp = Long.parseLong(timestamp);

        int tokenPos = walkItemData.indexOf("<bb ");
        while (tokenPos >= 0) {
            // Skips the four characters of "<bb ", so the next search moves forward and the loop
            // ends once no node is left.
            walkItemData = walkItemData.substring(tokenPos + 4);
            int nodeEndPos = walkItemData.indexOf("/>");
            Beacon_MyScanResult newScanResult = new Beacon_MyScanResult();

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
                    // the beacon conversion.
                    newScanResult.levelPercent = MathLocator
                            .transformBeaconSignalStrengthToPercentage(newScanResult.rssi);
                }
                newScanResult.BSSID = mac;
                // getParamValue stops at the next quote, so a name containing a quote is cut
                // short.
                newScanResult.NAME = getParamValue(currentNodeData, "name=\"");
            }

            newWalkItem.addScanResult(newScanResult);

            // try to find next
            tokenPos = walkItemData.indexOf("<bb ");
        }

        return newWalkItem;
    }

    // #############################################################################################
    // ##### member
    private ArrayList<Beacon_MyScanResult> scanResults;
}
