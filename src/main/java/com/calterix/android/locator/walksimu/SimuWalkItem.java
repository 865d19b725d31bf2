package com.calterix.android.locator.walksimu;

public abstract class SimuWalkItem {
    public abstract String toXML();

    @Override
    public String toString() {
        return toXML();
    }

    public SimuWalkItem() {
        timestamp = 0;
    }

    public SimuWalkItem(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    protected long timestamp;

    /**
     * find param starting with tokenStart. Find the value of the param (up to
     * next quote)
     * 
     * @param inputString
     *            to parse
     * @param tokenStart
     *            input value of token
     * @return param value of found param
     */
    protected static String getParamValue(String inputString, String tokenStart) {
        // Returns "" when tokenStart is absent. Only the first occurrence is read.
        String result = "";

        int tokenStartPos = inputString.indexOf(tokenStart);

        if (tokenStartPos < 0) {
            return result;
        }

        tokenStartPos += tokenStart.length();
        // If no closing quote follows, indexOf gives -1 and substring throws
        // StringIndexOutOfBoundsException.
        int tokenEndPos = inputString.indexOf("\"", tokenStartPos);

        result = inputString.substring(tokenStartPos, tokenEndPos);

        return result;
    }

    /**
     * The input must begin with the bare tag name, without "<". "bt_scan" does not start with
     * "scan", so the order of the checks does not matter. Any other prefix, including magnetic and
     * orientation, yields null.
     */
    public static SimuWalkItem parseServerWalkItem(String walkItemData) {
        // check types
        if (walkItemData.startsWith("scan")) {
            // wifi
            return Wifi_WalkItem.parseServerWifiWalkItem(walkItemData);
        } else if (walkItemData.startsWith("bt_scan")) {
            // beacon
            return Beacon_WalkItem.parseServerBeaconWalkItem(walkItemData);
        } else if (walkItemData.startsWith("pressure")) {
            // pressure
            return Pressure_WalkItem.parsePressureServerWalkItem(walkItemData);
        } else if (walkItemData.startsWith("gps")) {
            // gps
            return Gps_WalkItem.parseGpsServerWalkItem(walkItemData);
        }

        return null;
    }
}
