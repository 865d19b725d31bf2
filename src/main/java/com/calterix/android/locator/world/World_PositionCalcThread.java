/*
 * Runs a polling loop on its own thread that every 200 ms reads each provider's tact counter and
 * last timestamp, picks a single signal source through findSignalType, and, when that source's
 * counter has changed since it was last used, post-processes its position and publishes it to
 * World_PositionProvider. start creates the thread and sets the volatile doRun flag, and stop
 * clears it. The last used tact IDs and the post-processor are local to run, so each start begins
 * with counters at 0 and a fresh post-processing chain.
 */
package com.calterix.android.locator.world;

import android.util.Log;

import com.calterix.android.locator.base.GlobalDataLocator;
import com.calterix.android.locator.base.LocationServiceManager;
import com.calterix.android.locator.beacon.Beacon_PositionProvider;
import com.calterix.android.locator.gps.Gps_Position;
import com.calterix.android.locator.gps.Gps_PositionProvider;
import com.calterix.android.locator.wifi.Wifi_PositionProvider;

import java.util.Date;
import java.util.UUID;

/**
 * Thread which polls the GPS, WIFI and beacon position providers and forwards new positions.
 *
 */
public class World_PositionCalcThread implements Runnable {
    
  /**
   * Codes returned by findSignalType and dispatched on in run.
   */
  private static final int USE_NONE = 0;
  private static final int USE_GPS = 1;
  private static final int USE_WIFI = 2;
  private static final int USE_BEACON = 3;
    
  /** Singleton instance. */
  private static World_PositionCalcThread instance = null;

  /** The thread that receives positions. */
  private Thread threadLocPos = null;

  /** Indicating if thread should be run. */
  private volatile boolean doRun = false;
  
  /**
   * Maximum age in milliseconds of a provider's last timestamp: GPS counts for 5 s, WIFI and
   * beacon for 30 s.
   */
  private static int TIMEOUT_VALID_POSITION_GPS = 5000;
  private static int TIMEOUT_VALID_POSITION_WIFI = 30000;
  private static int TIMEOUT_VALID_POSITION_BEACON = 30000;
  
  /**
   * Returns the one and only instance.
   *
   * @return The single instance of the object.
   */
  public static World_PositionCalcThread getInstance() {
      if (instance == null) {
          instance = new World_PositionCalcThread();
      }

      return instance;
  }	
	
  /**
   * Creates a new instance.
   */
  protected World_PositionCalcThread() {
  }

  /**
   * Starts the thread.
   */
  public synchronized void start() {

    // A new Thread is created on every call.
    threadLocPos = new Thread(this);  
    
    if (GlobalDataLocator.getInstance().isDebug()) {
      threadLocPos.setName("LocPositionCalc");
    }
      
    // Set before starting the thread, so that its first doRun check does not end the loop at once.
    doRun = true;
    threadLocPos.start();          
  }
	
  /**
   * Stops the thread.
   */
  public synchronized void stop() {
    // Only clears the flag; the loop sees it at its next iteration, after at most one 200 ms
    // sleep, and run returns.
    doRun = false;
  }

  /**
   * A source qualifies only with a nonzero tact ID and a nonzero timestamp no older than its
   * timeout; otherwise it is dropped.
   */
  private int findSignalType(int actWifiTactID, long actWifiTimeStamp, int actGpsTactID, long actGpsTimeStamp, int actBeaconTactID, long actBeaconTimeStamp) {
    
    if (actWifiTactID == 0 && actGpsTactID == 0 && actBeaconTactID == 0) return USE_NONE;

    boolean useWifi = actWifiTactID != 0;
    boolean useGps = actGpsTactID != 0;
    boolean useBeacon = actBeaconTactID != 0;
    long actTime = new Date().getTime();
    
    // Wifi timestamp check to avoid usage of old signals
    if (actWifiTimeStamp != 0) {
      
      long diffTime = actTime - actWifiTimeStamp;
      if (diffTime > TIMEOUT_VALID_POSITION_WIFI) {
        useWifi = false;
      }
      
    } else {
      useWifi = false;
    }

    // Beacon timestamp check to avoid usage of old signals
    if (actBeaconTimeStamp != 0) {
      
      long diffTime = actTime - actBeaconTimeStamp;
      if (diffTime > TIMEOUT_VALID_POSITION_BEACON) {
        useBeacon = false;
      }
      
    } else {
      useBeacon = false;
    }
  
    // GPS timestamp check to avoid usage of old signals
    if (actGpsTimeStamp != 0) {
      
      long diffTime = actTime - actGpsTimeStamp;
      if (diffTime > TIMEOUT_VALID_POSITION_GPS) {
        useGps = false;
      }
      
    } else {
      useGps = false;
    }

    // GPS affinity decides between GPS and the indoor signals. BEACON prevail over WIFI
    double gpsAffinity = World_PositionProvider.getInstance().getGpsAffinity();
    
    if (useBeacon && useGps) {
      if (gpsAffinity < 0.5) {
        return USE_BEACON;
      } else {
        return USE_GPS;
      }
    }
    
    if (useWifi && useGps) {
      if (gpsAffinity < 0.5) {
        return USE_WIFI;
      } else {
        return USE_GPS;
      }
    }
    
    // Without a valid GPS signal, a fresh beacon signal prevails over a fresh WIFI one.
    if (useBeacon) {
      return USE_BEACON;
    }
    
    if (useWifi) {
      return USE_WIFI;
    }

    if (useGps) {
      return USE_GPS;
    }

    return USE_NONE;

  }
  
  /**
   * Polls the providers and processes new positions.
   */
  @Override
  public void run() {

    // Last consumed tact IDs; starting at 0 means any nonzero counter from the selected source
    // counts as new.
    int actWifiTactID = 0;
    int actGpsTactID = 0;
    int actBeaconTactID = 0;
    
    World_PositionProvider wrld = World_PositionProvider.getInstance();

    Wifi_PositionProvider wifiPosProv = Wifi_PositionProvider.getInstance();
    Gps_PositionProvider gpsPosProv = Gps_PositionProvider.getInstance();
    Beacon_PositionProvider beacPosProv = Beacon_PositionProvider.getInstance();

    // Created once per run, so the state held by its functions persists across loop iterations.
    World_PositionPostProcessor positionPostProc = new World_PositionPostProcessor();
    
    try {
      
      while (true) {

        if (!doRun) return;

        try {
          
          // Read tactis of all active provider. If a new position is available its tactid has increased
          int newWifiTactID = wifiPosProv.getTactID();
          int newGpsTactID = gpsPosProv.getTactID();
          int newBeaconTactID = beacPosProv.getTactID();
          
          long newWifiTimestamp = wifiPosProv.getLastTimeStamp();
          long newGpsTimestamp = gpsPosProv.getLastTimeStamp();
          long newBeaconTimestamp = beacPosProv.getLastTimeStamp();
          
          int newSignalType = findSignalType(newWifiTactID, newWifiTimestamp, newGpsTactID, newGpsTimestamp, newBeaconTactID, newBeaconTimestamp);
          
          switch (newSignalType) {
          case USE_GPS:
            // A counter is recorded only while its source is selected, so switching back to a
            // source that advanced in the meantime publishes its latest position right away.
            if (newGpsTactID != actGpsTactID) {
              int actLocationID = LocationServiceManager.getInstance().getActiveLocationID();
              Gps_Position gpsPos = gpsPosProv.getGpsPosition();
              
              UUID buildingID = new UUID(0, 0);
              // The GPS reading is wrapped with altitude 0, level 0 and the current time; accuracy
              // is copied afterwards and levelQuality is overwritten from 0.5 to 0.0.
              World_Position pos = new World_Position(World_Position.PosSource_Gps, actLocationID, gpsPos.x, gpsPos.y, 0.0, 0, buildingID, gpsPos.orientationInDegree, new Date(), 0.5f, 0.5f);
              pos.posSource = World_Position.PosSource_Gps;
              pos.accuracyInMeters = gpsPos.accuracyInMeters;
              pos.levelQuality = 0.0f;
              wrld.setPosition(positionPostProc.apply(pos));
              
              
              actGpsTactID = newGpsTactID;
            }
            break;
            
          case USE_WIFI:
            if (newWifiTactID != actWifiTactID) {

              // A null position is not published, but its tact ID is still recorded, so the same
              // tact is not retried.
              World_Position pos = wifiPosProv.getWorldPos();
              LocationServiceManager.getInstance().getActiveLocationID();
              if (pos != null) {
                wrld.setPosition(positionPostProc.apply(pos));              
              }              
              
              actWifiTactID = newWifiTactID;
            }
          break;

          case USE_BEACON:
            if (newBeaconTactID != actBeaconTactID) {
              
              World_Position pos = beacPosProv.getWorldPos();
              LocationServiceManager.getInstance().getActiveLocationID();
              if (pos != null) {
                wrld.setPosition(positionPostProc.apply(pos));              
              }              
              
              actBeaconTactID = newBeaconTactID;
            }            
            break;            
          }

          // An exception thrown earlier in the iteration skips this sleep, so the loop polls again
          // immediately.
          Thread.sleep(200);          
          
        } catch (Exception e) {
          // Log.d rejects a null message, so logging failures are ignored
          try {
            Log.d("FEHLER", e.getMessage());
          } catch (Exception logError) {
          }
        }

      }
      
    } catch (Exception e) {
      // Only exceptions that escape the inner handler reach here, and the thread then ends.
      Log.d("FEHLER", e.getMessage());
    }    
  }
}
