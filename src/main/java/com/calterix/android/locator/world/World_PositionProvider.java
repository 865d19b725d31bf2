package com.calterix.android.locator.world;

import android.content.Intent;
import android.util.Log;

import com.calterix.android.locator.base.AppContextHolder;

/**
 * Provides current position.
 *
 */
public class World_PositionProvider {

  /** Whether no position has been set yet. */
  private boolean firstRun = true;
  
  /** The actual position. */
  private World_Position actPosition;
  
  /** The actual GPS affinity value. */
  private double gpsAffinity;

  /** Tactis count. */
  private int tactID;

  /** The single instance of the object. */
  private static World_PositionProvider instance = null;

  /**
   * Returns the one and only instance.
   *
   * @return the single instance of the object.
   */
  public static World_PositionProvider getInstance() {
    if (instance == null) {
      instance = new World_PositionProvider();
    }

    return instance;
  }
  
  /**
   * Creates a new instance.
   */
  private World_PositionProvider() {
    // -1 is below the 0.5 threshold in the calc thread, so indoor signals prevail until an
    // affinity is set.
    gpsAffinity = -1.0;
    tactID = 0;
    actPosition = null;
    
    reset();
  }
  
  /**
   * Sets GPS affinity value.
   *
   * @param gpsAffinity the GPS affinity value to set
   */
  public synchronized void setGpsAffinity(double gpsAffinity) {
    this.gpsAffinity = gpsAffinity;
  }
  
  /**
   * Gets GPS affinity value.
   *
   * @return the GPS affinity value
   */
  synchronized double getGpsAffinity() {
    return this.gpsAffinity;
  }

  /**
   * Resets tact id and actual position.
   */
  private synchronized void reset() {
    tactID = 0;
    actPosition = null;
  }
  
  /**
   * Sets the position.
   *
   * @param pos position to set
   */
  public synchronized void setPosition(World_Position pos) {
    // The reference is stored, not copied, so later changes to the object are visible to readers
    // of getPosition.
    actPosition = pos;
    // Consumers detect a new position by comparing tact ids. After 2^31 sets it wraps to negative,
    // but an inequality check still notices the change.
    tactID++;
    
    // The broadcast goes out only for the first position set on this instance. reset does not
    // clear firstRun.
    if (firstRun) {
      Intent intent = new Intent();
      intent.setAction("goinside.android.locator.LOCATION_RESULTS_AVAILABLE_ACTION");
      AppContextHolder.getInstance().getAppContext().sendBroadcast(intent);
      
      Log.i("calterix_locator", "firstRun true");
      
      firstRun = false;
    }    
  }

  /**
   * Returns tact id.
   *
   * @return a tact id
   */
  public synchronized int getTactID() {
    return tactID;
  }

  /**
   * Returns actual position.
   *
   * @return the actual position
   */
  public synchronized World_Position getPosition() {
    return actPosition;
  }
  
}
