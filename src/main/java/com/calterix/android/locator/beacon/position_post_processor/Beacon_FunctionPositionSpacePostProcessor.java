/*
 * Replaces the best position with a quality-weighted average of the leading positions. Each of the
 * first countInterpolationPoints entries gets weight (1 - result) divided by the sum of those
 * weights, and the weighted x, y and z are written into the first entry in place, whose result is
 * then set to 0.
 */
package com.calterix.android.locator.beacon.position_post_processor;

import com.calterix.android.locator.beacon.Beacon_Position;

import java.util.ArrayList;

class Beacon_FunctionPositionSpacePostProcessor extends Beacon_PositionPostProcessorFunction {
	private int countInterpolationPoints = 3;
	
    public Beacon_FunctionPositionSpacePostProcessor() {
        super("PositionSpacePostProcessor");
    }

    
    @Override
    public ArrayList<Beacon_Position> apply(ArrayList<Beacon_Position> refPoints) {
    	
    	int listSize = refPoints.size();
    	// With fewer than two positions there is nothing to average, so the list is returned
    	// unchanged.
    	if (listSize < 2) {
    		return refPoints;
    	}
    	
    	
    	
    	Beacon_Position calcedPositon = refPoints.get(0);
    	
    	
    	
    	//calculate the sum first
    	double sumQual = 0;
		// Only indices below both the list size and countInterpolationPoints count; e.g. results
		// 0.9, 0.6, 0.3 give weights 0.1, 0.4, 0.7, summing to 1.2.
		for ( int i = 0; i < listSize; i++) {
			if (i < this.countInterpolationPoints) {
				Beacon_Position refPoint = refPoints.get(i);
				sumQual += 1 - refPoint.getResult();
			}
		}
    	
    	double sumX = 0;
    	double sumY = 0;
    	double sumZ = 0;
		//then calculate the average
    	for ( int i = 0; i < listSize; i++) {
    		if (i < this.countInterpolationPoints) {
    			Beacon_Position refPoint = refPoints.get(i);
    			double quality = 1 - refPoint.getResult();    			
    			//use the percentage quality value
    			quality = quality / sumQual;
    			
    			
    			// In that example the normalised weights are about 0.083, 0.333 and 0.583, summing
    			// to 1, so x is a weighted mix of the three x values.
    			sumX += quality * refPoint.getX();
    			sumY += quality * refPoint.getY();
    			sumZ += quality * refPoint.getZ();    			

    		}
    	}
    	
    	calcedPositon.setResult(0);
    	calcedPositon.setX((float) sumX);
    	calcedPositon.setY((float) sumY);
    	calcedPositon.setZ((float) sumZ);
    	return refPoints;
    }



	public int getCountInterpolationPoints() {
		return this.countInterpolationPoints;
	}



	public void setCountInterpolationPoints(int countInterpolationPoints) {
		this.countInterpolationPoints = countInterpolationPoints;
	}


	@Override
	public void restart() {
	}
    
    
}
