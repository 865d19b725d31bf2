/*
 * Produces the nine evenly spaced positions strictly between a start and a target position,
 * interpolating longitude, latitude and accuracy; a null endpoint yields an empty list.
 */
package com.calterix.android.locator.world;

import java.util.ArrayList;

class World_LinearInterpolator {
  
  public ArrayList<World_Position> createInterpolationPoints(World_Position p_startPoint, World_Position p_targetPoint) {
    
    ArrayList<World_Position> intpolPoints = new ArrayList<World_Position>();
    
    if (p_startPoint == null ) return intpolPoints;
    if (p_targetPoint == null) return intpolPoints;
    
    // Fractions run 0.1 to 0.9, so both endpoints are excluded; e.g. x from 10 to 20 gives 11, 12
    // ... 19, while other fields keep World_Position defaults.
    for (int i = 1; i < 10; i ++) {
      
      float fraction = ((float)i) / 10;
      
      World_Position pos = new World_Position();
      pos.x = p_startPoint.x + (p_targetPoint.x - p_startPoint.x) * fraction;
      pos.y = p_startPoint.y + (p_targetPoint.y - p_startPoint.y) * fraction;
      pos.accuracyInMeters = p_startPoint.accuracyInMeters + (p_targetPoint.accuracyInMeters - p_startPoint.accuracyInMeters) * fraction;
      
      intpolPoints.add(pos);
      
    }
    
    return intpolPoints;
    
  }

}
