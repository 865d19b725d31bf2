package com.calterix.android.locator.beacon.position_post_processor;

import com.calterix.android.locator.beacon.Beacon_Position;

import java.util.ArrayList;

/**
 * One step of the post-processing chain; apply may change entries in place and return either the
 * same list or a new one.
 */
abstract class Beacon_PositionPostProcessorFunction {
    private final String functionName;

    
    public Beacon_PositionPostProcessorFunction(String functionName) {
        this.functionName = functionName;
    }

    
    /**
     * @return the functionName
     */
    public String getFunctionName() {
        return this.functionName;
    }
    
    
    /**
     * applies the function to the list of possible positions
     * @param refPoints the possible positions, best first
     * @return the processed list of positions
     */
    public abstract ArrayList<Beacon_Position> apply(ArrayList<Beacon_Position> refPoints);
    
  
    /**
     * Drops state kept between calls so the next apply starts fresh.
     */
    public abstract void restart();
    

}
