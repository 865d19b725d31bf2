/*
 * Holds the beacon region entries parsed from one service response.
 */
package com.calterix.android.locator.base.proximity;

import java.util.ArrayList;

public class CLBeaconRegionConfig {
    public ArrayList<CLBeaconResult> configs = new ArrayList<CLBeaconResult>();
}
