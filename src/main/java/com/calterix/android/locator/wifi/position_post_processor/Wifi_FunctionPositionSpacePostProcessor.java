/*
 * Replaces the best candidate's x, y and z with a weighted mean of the first
 * countInterpolationPoints candidates, each weighted by one minus its result, and then sets that
 * candidate's result to 0. Lists with fewer than two entries pass through unchanged.
 */
package com.calterix.android.locator.wifi.position_post_processor;

import com.calterix.android.locator.wifi.Wifi_Position;

import java.util.ArrayList;

/**
 * Wi-Fi position
 * local space interpolation functionality for Wi-Fi position
 */
 class Wifi_FunctionPositionSpacePostProcessor extends Wifi_PositionPostProcessorFunction {
	
	/**
	 * Defaults to 3; the pipeline overwrites it from the settings when this step is enabled.
	 */
	private int countInterpolationPoints = 3;
	
	public Wifi_FunctionPositionSpacePostProcessor () {
		super("PositionSpacePostProcessor");
	}
	
	@Override
	public void restart () {
		
	}
	
	@Override
	public ArrayList<Wifi_Position> apply (ArrayList<Wifi_Position> sortedValues) {
		
		int n = sortedValues.size ();
		
		if (n < 2) {
			return sortedValues;
		}
		
		// only important value is the best position
		Wifi_Position bestLane = sortedValues.get(0);
		
		// interpolation between the best positions
		// sum of calculations
		double calcSumme = 0;
		
		for (int i = 0; i < n && i < countInterpolationPoints; i++) {
			
			 Wifi_Position l = sortedValues.get(i);
			 
			 // ACHTUNG: Werte sind invertiert, kleins ist besser
			 double val = 1 - l.getResult ();
			 calcSumme += val;
		}
		
		double newX = 0;
		double newY = 0;
		double newZ = 0;
		
		for (int i = 0; i < n && i < countInterpolationPoints; i++) {
			
			 Wifi_Position l = sortedValues.get(i);
			 
			 double val = 1 - l.getResult ();
			 // Example: results 0.1 and 0.3 give weights 0.9 and 0.7, normalised to 0.5625 and
			 // 0.4375, so x values 0 and 10 give 4.375.
			 val = val / calcSumme;
			
			newX += val * l.getX();
	 		newY += val * l.getY();
	 		newZ += val * l.getZ();
		}
		
		// Only element 0 is changed; the other entries keep their values and the same list is
		// returned.
		bestLane.setResult(0);
		bestLane.setX((float)newX);
		bestLane.setY((float)newY);
		bestLane.setZ((float)newZ);

		return sortedValues;
	}

	public int getCountInterpolationPoints() {
		return countInterpolationPoints;
	}

	public void setCountInterpolationPoints(int countInterpolationPoints) {
		this.countInterpolationPoints = countInterpolationPoints;
	}
	
}
