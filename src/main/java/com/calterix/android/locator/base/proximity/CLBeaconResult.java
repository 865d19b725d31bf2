/*
 * Identifier, proximity UUID and scan interval of one beacon region.
 */
package com.calterix.android.locator.base.proximity;

public class CLBeaconResult {
    public String identifier = null;
    public String proximityUUID;
    public int scanIntervalInMSecs;
}
