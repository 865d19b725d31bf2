/*
 * Clears the candidate list in place when the two best results differ by less than
 * qualityBarriere, so an ambiguous top pair yields no position; lists with fewer than two entries
 * pass through.
 */
package com.calterix.android.locator.wifi.position_post_processor;

import com.calterix.android.locator.wifi.Wifi_Position;

import java.util.ArrayList;

/**
 * Wi-Fi position
 * if the quality-difference is lower than given #qualityBarriere, both positions are rejected
 */
class Wifi_FunctionQualityBarrierPostProcessor extends Wifi_PositionPostProcessorFunction{

	private static final double DEFAULT_QUALITY_BARRIERE = 0.01;
	
	private double qualityBarriere = DEFAULT_QUALITY_BARRIERE;
	
	public Wifi_FunctionQualityBarrierPostProcessor () {
		super("QualityBarrierPostProcessor");
	}
	
	public void setQualityBarriere (double value) {
		this.qualityBarriere = value;
	}
	
	@Override
	public ArrayList<Wifi_Position> apply (ArrayList<Wifi_Position> sortedValues) {

		int n = sortedValues.size ();
		
		if (n < 2) {
			return sortedValues;
		}
		
		double firstQuality 	= sortedValues.get(0).getResult();
		double secondQuality 	= sortedValues.get(1).getResult();
		
		// Example: with the default 0.01, results 0.200 and 0.205 differ by 0.005, so the list is
		// emptied and the caller receives the same, now empty, object.
		if (Math.abs(firstQuality - secondQuality) < qualityBarriere) {
			sortedValues.clear();
		}
		
		return sortedValues;
	}
		
	@Override
	public void restart () {
		
	}
}
