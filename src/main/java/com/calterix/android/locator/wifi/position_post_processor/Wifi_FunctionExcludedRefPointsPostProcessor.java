/*
 * Keeps a rolling five-slot history of how much of the top-three result weight falls on reference
 * points whose kind is not USE_NO_POS, and returns an empty list when the average of that history
 * drops below 0.5. Each apply call first reads the provider's previous Wi-Fi position, and when
 * there is none and the history average is nonzero, it restarts the count so the average covers
 * only the new run. restart clears the slot values as well as both counters.
 */
package com.calterix.android.locator.wifi.position_post_processor;

import com.calterix.android.locator.base.RouteKind;
import com.calterix.android.locator.wifi.Wifi_Position;
import com.calterix.android.locator.wifi.Wifi_PositionProvider;

import java.util.ArrayList;

/**
 * Wi-Fi position
 * validation function for Ref-Points
 * if the calculated average result-quality is "false" all Ref-Points will be "set-off"
 * limitations:
 * there is a history of #MAX_EXCLUDED_REFPOINTS_HISTORY 
 */
class Wifi_FunctionExcludedRefPointsPostProcessor extends Wifi_PositionPostProcessorFunction {
	
	/**
	 * Slot the next value is written to; it wraps from 4 back to 0.
	 */
	private int currentInd = 0;
	/**
	 * Counts every write without a cap; calcAverage caps it at the array length.
	 */
	private int countHistory = 0;
	
	private final int MAX_EXCLUDED_REFPOINTS_HISTORY = 5;
	private double [] history = new double[MAX_EXCLUDED_REFPOINTS_HISTORY];
	
	public Wifi_FunctionExcludedRefPointsPostProcessor () {
		super("ExcludedRefPointsPostProcessor");
		resetHistory();
		this.currentInd = 0;
	}

	private void resetHistory () {
		for (int i = 0; i < MAX_EXCLUDED_REFPOINTS_HISTORY; i++)
			this.history[i] = 0;
	}
	
	/**
	 * Averages the first min(countHistory, 5) slots, so after 7 writes all five slots are
	 * averaged.
	 */
	protected double calcAverage () {
		double sum = 0;
		double n = 0;
		for (int i = 0; i < this.countHistory && i < MAX_EXCLUDED_REFPOINTS_HISTORY; i++) {
			sum += this.history[i];
			n++;
		}
		return sum / n;
	};
	
	@Override
	public ArrayList<Wifi_Position> apply (ArrayList<Wifi_Position> sortedValues) {
		
		Wifi_Position oldPos = Wifi_PositionProvider.getInstance().getWifiOldPosition();
		
		// Only the counters are reset; old slot values stay but are ignored, because calcAverage
		// reads just the first countHistory slots.
		if (oldPos == null && this.calcAverage() != 0) {
			this.currentInd 		= 0;
			this.countHistory 	= 0;
		}
		
		
		if (sortedValues.size() == 0) {
			return sortedValues;
		}
		double sum = 0;
		double newValue = 0;
		int n = sortedValues.size ();
		
		// Weight of a candidate is 1 - result, so a lower result counts more.
		for (int i = 0; i < n && i < 3; i++) {
			sum += (1 - sortedValues.get(i).getResult());
		}
		
		// Share of the weight on usable points, between 0 and 1; e.g. results 0.2, 0.4 and 0.6
		// give weights 0.8, 0.6 and 0.4 (sum 1.8), and if the third is USE_NO_POS the value is 1.4
		// / 1.8 ≈ 0.78.
		for (int i = 0; i < n && i < 3; i++) {
			Wifi_Position p = sortedValues.get(i);
			if (p.getRefPoint ().getRefPointKind() != RouteKind.USE_NO_POS) {
				newValue += (1-p.getResult() )  / sum;
			}
		}
		
		
		this.history[this.currentInd] = newValue;
		this.currentInd = (this.currentInd + 1) % MAX_EXCLUDED_REFPOINTS_HISTORY;
		this.countHistory++;
			
		// Below 0.5 a new empty list is returned and the input list is left untouched.
		double average = calcAverage();
		
		/**
		 * Test: Ref-Points kaputt
		 */
		if (average < 0.5)
			return new ArrayList<Wifi_Position> ();
		else
			return sortedValues;
	};
	
	@Override
	public void restart () {
		this.resetHistory();
		this.currentInd = 0;
		this.countHistory = 0;
	}
}
