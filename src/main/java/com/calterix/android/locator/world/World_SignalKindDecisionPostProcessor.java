package com.calterix.android.locator.world;

import java.util.Date;

/**
 * This function cares about which position signal prevail. It gets GPS, WLAN and beacon positions and decides which one is used.
 *
 */
class World_SignalKindDecisionPostProcessor extends World_PositionPostProcessorFunction {

  private World_Position posGPS;
  private World_Position posWIFI;
  private World_Position posBEACON;


  /**
   * Keeps the latest position of each source across calls, so this instance holds state for as
   * long as its post processor lives.
   */
  @Override
  public World_Position apply(World_Position pos) {
    
    // Save the last GPS, WLAN and beacon positions received by provider.
    if (pos.posSource == World_Position.PosSource_Gps) {
      posGPS = pos;
    } else if (pos.posSource == World_Position.PosSource_Wifi) {
      posWIFI = pos;      
    } else  if (pos.posSource == World_Position.PosSource_Beacon) {
      posBEACON = pos;      
    }
    
    // Decide by timestamp what shall be used
    long actTimestamp = new Date().getTime();
    
    // TODO logic shall consider GPS accuracy, number of visible satellites,...
    final long TIMEOUT_BEACON_POSITION = 15000;
    // A beacon fix newer than 15 s wins, then a Wifi fix newer than 15 s, and otherwise GPS. For
    // example, with beacon 20 s old and Wifi 5 s old, Wifi is returned.
    final long TIMEOUT_WIFI_POSITION = 15000;

    // GPS timestamp is read but not used for the decision
    if (posGPS != null) {
      posGPS.timestamp.getTime();
    }

    long diffTimeWIFI = Long.MAX_VALUE;
    if (posWIFI != null) {  
      diffTimeWIFI = actTimestamp - posWIFI.timestamp.getTime();
    }

    long diffTimeBEACON = Long.MAX_VALUE;
    if (posBEACON != null) {  
      // Stored Wifi and beacon positions must carry a non-null timestamp.
      diffTimeBEACON = actTimestamp - posBEACON.timestamp.getTime();
    }

    if (diffTimeBEACON < TIMEOUT_BEACON_POSITION) return posBEACON;
    if (diffTimeWIFI < TIMEOUT_WIFI_POSITION) return posWIFI;

    if (diffTimeWIFI < 0) return posWIFI;

    // This is null when no GPS position has been seen yet, even though the input position was
    // non-null.
    return posGPS;
        
  }  
}
