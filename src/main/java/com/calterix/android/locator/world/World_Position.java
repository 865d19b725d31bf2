package com.calterix.android.locator.world;

import java.util.Date;
import java.util.UUID;

/**
 * Represents a Position.
 *
 */
public class World_Position {

  /**
   * Indicates a yet unknown position.
   */
  public static final int PosSource_Unknown = 0;
  
  /**
   * Indicates a position aquired from GPS.
   */
  public static final int PosSource_Gps = 1;
  
  /**
   * Indicates a position aquired from WIFI.
   */
  public static final int PosSource_Wifi = 2;

  /**
   * Indicates a position aquired from BEACONS.
   */
  public static final int PosSource_Beacon = 3;
  
  /**
   * The geographic longitude in degrees.
   */
  public double x;
  
  /**
   * The geographic latitude in degrees.
   */
  public double y;
  
  /**
   * The geographic altitude in meters.
   */
  public double z;
  
  /**
   * The accuracy of the position in meters.
   */
  public float accuracyInMeters = -1.0f;
  
  /**
   * The level on which the position is placed.
   */
  public int level;
  
  /**
   * Orientation in degrees, where 0 degrees is the direction to the north pole.
   */
  public double orientationInDegree;
  
  /**
   * Time when the position was acquired.
   */
  public Date timestamp;
  
  /**
   * From which source the position of this object was acquired.
   */
  public int posSource = PosSource_Unknown;

  /**
   * The ID of the building which this position belongs to.
   */
  public UUID buildingID;

  /**
   * Position quality.
   */
  public float quality = 0.0f;
  
  /**
   * Level quality
   */
  public float levelQuality = 0.0f;
  
  /**
   * Location's ID.
   */
  public int locationID = 0;
  
  /**
   * Creates a position with given X and Y and with set timestamp. 
   */
  public World_Position(double _x, double _y) {

    // Only these fields are set here: accuracyInMeters stays -1, posSource stays Unknown, and
    // buildingID stays null.
    x = _x;
    y = _y;
    level = 0;
    orientationInDegree = 0.0;
    // The creation time. The signal decision function reads it to judge the position's age, so it
    // must not be null there.
    timestamp = new Date();
    
  }  
  
  /**
   * The default constructor.
   */
  public World_Position() {
  }

  /**
   * Creates a new position.
   *
   * @param _posSource indicates the source of the position
   * @param _locationID the ID of the location this position belongs to
   * @param _x the geographic longitude in degrees
   * @param _y the geographic latitude in degrees
   * @param _z the altitude
   * @param _level the level the position is placed on
   * @param _buildingID the ID of the building the position belongs to
   * @param _orientationInDegree the orientation of the position
   * @param _timestamp the time of acquisition
   * @param _quality the position quality
   * @param _levelQuality the level quality
   */
  public World_Position(int _posSource, int _locationID, double _x, double _y, double _z, int _level, UUID _buildingID, double _orientationInDegree, Date _timestamp, float _quality, float _levelQuality) {
    // Every field except accuracyInMeters is assigned, so accuracy stays -1 until the caller sets
    // it.
    posSource = _posSource;
    locationID = _locationID;
    x = _x;
    y = _y;
    z = _z;
    level = _level;
    buildingID = _buildingID;
    orientationInDegree = _orientationInDegree;
    // Taken as given and not checked. The signal decision function calls getTime on it, so a null
    // timestamp fails there.
    timestamp = _timestamp;
    quality = _quality;
    levelQuality = _levelQuality;
  }
  
}
