/*
 * Wraps an Android Location as one GPS frame for a simulated walk. toXML writes a self-closing gps
 * element with timestamp, latitude, longitude, altitude and accuracy attributes, and
 * parseGpsServerWalkItem reads the same attributes back into a new Location. Both sides use the
 * same attribute constants, so the two stay in step.
 */
package com.calterix.android.locator.walksimu;

import android.location.Location;
import android.location.LocationManager;

/**
 * GPS frame
 * 
 */
public class Gps_WalkItem extends SimuWalkItem {

    public Gps_WalkItem() {
        // The timestamp keeps the default 0 from SimuWalkItem, and the Location starts empty under
        // the GPS provider name.
        scan = new Location(LocationManager.GPS_PROVIDER);
    }

    public Gps_WalkItem(Location scan) {
        this.scan = scan;
        // Takes the item timestamp from the fix time, so ordering in SimuWalk.merge follows the
        // fix.
        timestamp = scan.getTime();
    }

    public Location getLocation() {
        // Returns the held Location itself, so edits to it change this item and its XML.
        return scan;
    }

    @Override
    public String toXML() {
        StringBuilder resultBuilder = new StringBuilder();

        resultBuilder.append("<gps");
        resultBuilder.append(" ");
        resultBuilder.append(TIMESTAMP);
        // Writes the Location time, not the timestamp field, so a later setTimestamp does not
        // appear in the XML.
        resultBuilder.append(scan.getTime());
        resultBuilder.append(QUOTE_BLANK);

        resultBuilder.append(LATITUDE);
        resultBuilder.append(scan.getLatitude());
        resultBuilder.append(QUOTE_BLANK);

        resultBuilder.append(LONGITUDE);
        resultBuilder.append(scan.getLongitude());
        resultBuilder.append(QUOTE_BLANK);

        resultBuilder.append(ALTITUDE);
        resultBuilder.append(scan.getAltitude());
        resultBuilder.append(QUOTE_BLANK);

        resultBuilder.append(ACCURACY);
        resultBuilder.append(scan.getAccuracy());
        resultBuilder.append(QUOTE_BLANK);

        // Each attribute already ends with a quote and a blank, so "/>" follows a space.
        resultBuilder.append("/>");

        return resultBuilder.toString();
    }

    @Override
    public String toString() {
        return toXML();
    }

    // ##############################################################################################
    // ##### member
    private Location scan;

    // ##############################################################################################
    // ##### constants
    private static final String TIMESTAMP = "timestamp=\"";
    private static final String LATITUDE = "latitude=\"";
    private static final String LONGITUDE = "longitude=\"";
    private static final String ALTITUDE = "altitude=\"";
    private static final String ACCURACY = "accuracy=\"";
    private static final String QUOTE_BLANK = "\" ";

    // ##############################################################################################
    // ##### static parsing / creating
    public static Gps_WalkItem parseGpsServerWalkItem(String walkItemData) {
        // normalize HTML
        walkItemData = walkItemData.replace("&gt;", ">");
        walkItemData = walkItemData.replace("&lt;", "<");

        // now normalized
        Location currentGpsFrameFromServer = new Location(LocationManager.GPS_PROVIDER);

        // parse out data
        String timeStampString = SimuWalkItem.getParamValue(walkItemData, TIMESTAMP);
        // All five attributes are required: a missing one yields "", and the matching parse call
        // throws NumberFormatException.
        String longitudeString = SimuWalkItem.getParamValue(walkItemData, LONGITUDE);
        String latitudeString = SimuWalkItem.getParamValue(walkItemData, LATITUDE);
        String altitudeString = SimuWalkItem.getParamValue(walkItemData, ALTITUDE);
        String accuracyString = SimuWalkItem.getParamValue(walkItemData, ACCURACY);

        long timeStamp = Long.parseLong(timeStampString);
        double globalX = Double.parseDouble(longitudeString);
        double globalY = Double.parseDouble(latitudeString);
        double altitude = Double.parseDouble(altitudeString);
        float accuracy = Float.parseFloat(accuracyString);

        currentGpsFrameFromServer.setTime(timeStamp);
        currentGpsFrameFromServer.setLongitude(globalX);
        currentGpsFrameFromServer.setLatitude(globalY);
        currentGpsFrameFromServer.setAltitude(altitude);
        currentGpsFrameFromServer.setAccuracy(accuracy);

        // The constructor copies the fix time into the item timestamp.
        return new Gps_WalkItem(currentGpsFrameFromServer);
    }
}
