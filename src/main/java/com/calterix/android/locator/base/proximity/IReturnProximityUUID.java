/*
 * Callback that receives the proximity UUIDs gathered by CalibrationThread.
 */
package com.calterix.android.locator.base.proximity;

import java.util.ArrayList;

public interface IReturnProximityUUID {
    void returnProximityUUIDs(ArrayList<String> proximityUUIDs);
}
