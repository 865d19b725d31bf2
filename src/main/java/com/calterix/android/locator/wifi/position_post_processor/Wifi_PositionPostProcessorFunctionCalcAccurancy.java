/*
 * Estimates an accuracy radius from how far candidates with similar results lie from the best
 * candidate, averages it over the last ten estimates, and writes that average, at least 5, into
 * every candidate's current accuracy.
 */
package com.calterix.android.locator.wifi.position_post_processor;

import com.calterix.android.locator.math.GeoMath;
import com.calterix.android.locator.wifi.Wifi_Position;

import java.util.ArrayList;

/**
 * Wi-Fi position
 * Accuracy calculation of Wi-Fi position
 */
class Wifi_PositionPostProcessorFunctionCalcAccurancy extends Wifi_PositionPostProcessorFunction {
	
	private final int MAX_CALC_ACCURANCY_HISTORY = 10;
	private final float [] history = new float[MAX_CALC_ACCURANCY_HISTORY];
	private int counterHistory = 0;
	private final float MIN_ACCURANCY_RADIUS = 5;
	static final double RESULT_BARRIER = 0.5f;
	
	public Wifi_PositionPostProcessorFunctionCalcAccurancy() {
		super("CalcAccuracyPostProcessor");
		for (int i = 0; i < MAX_CALC_ACCURANCY_HISTORY; i++) {
			this.history[i] = 0;
		}
	}
	
	@Override
	public ArrayList<Wifi_Position> apply (ArrayList<Wifi_Position> sortedValues) {
		
		Wifi_Position lastLpGpsPos = null;
		double distSum 		= 0;
		double barrierSum 	= 0;
		double resultSum 	= 0;
		
		// lastLpGpsPos stays the first element, so every comparison is against the best candidate;
		// the loop stops at the first candidate whose result exceeds the best's by more than 0.5.
		for (Wifi_Position lp : sortedValues) {
			
			if (lastLpGpsPos == null) {
				lastLpGpsPos = lp;
			} else {
				
				// Differenz ausrechnen
				double result = lastLpGpsPos.getResult();
				double currentDiff = lp.getResult() - result;
				
				// prüfen ob Resultat unter der Barriere
				if (currentDiff > RESULT_BARRIER) {
					break;
				}
				
				double diff = GeoMath.distance(lp.getPos2D(), lastLpGpsPos.getPos2D ());
				// Aufsummieren gewichtet mit Differenz zur Barriere
				double f = (RESULT_BARRIER - currentDiff);
				distSum 	+= diff * f;
				barrierSum 	+= f;
			}
		}
		
		// With fewer than two candidates, or when the second is already cut off, the sum is 0, and
		// neither the history nor any accuracy is updated.
		if (barrierSum != 0) {
		
			resultSum = distSum / barrierSum;

			int pos = this.counterHistory % MAX_CALC_ACCURANCY_HISTORY;
			this.history[pos] = (float)resultSum;

			// number of filled history entries, including the one just stored
			int theCounterHistory;
			if (this.counterHistory < MAX_CALC_ACCURANCY_HISTORY) {
				theCounterHistory = this.counterHistory + 1;
			} else {
				theCounterHistory = MAX_CALC_ACCURANCY_HISTORY;
			}

			// neuen Accuracy-Wert setzen
			// Mittelwert bilden
			float calcSum = 0;
			// Averages only the filled slots, min(counter + 1, 10), so early calls are not pulled
			// down by empty zeros.
			for (int i = 0; i < theCounterHistory; i++) {
				calcSum += this.history[i];
			}
			float avgAccuracy = calcSum / (float)theCounterHistory;
			if (avgAccuracy < MIN_ACCURANCY_RADIUS) {
				avgAccuracy = MIN_ACCURANCY_RADIUS;
			}
			
			for (Wifi_Position lp : sortedValues) {
				lp.setCurrentAccuracy (avgAccuracy);
			}
			
			// The counter advances only when a value was stored, and it selects the next slot
			// modulo 10.
			this.counterHistory++;
		}
		return sortedValues;
	}
	
	@Override		
	public void restart () {
		for (int i = 0; i < MAX_CALC_ACCURANCY_HISTORY; i++) {
			this.history[i] = 0;
		}
		this.counterHistory = 0;
	}
}
