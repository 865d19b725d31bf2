/*
 * Runs Wi-Fi candidate lists, sorted best first, through a configurable chain of post-processing
 * functions and returns the surviving best candidate. The chain is built lazily: the first
 * doPostProcessing uses default settings, and a settings notification that reports a change
 * rebuilds the chain with new function instances, which drops their history. Each function
 * receives the previous one's output, which may be the same list mutated or a new one. After the
 * chain, the best candidate's height and a confidence are passed to the pressure level watcher.
 */
package com.calterix.android.locator.wifi.position_post_processor;

import com.calterix.android.locator.interfaces.ISettingsChanged;
import com.calterix.android.locator.pressure.Pressure_ActScanResultProvider;
import com.calterix.android.locator.pressure.Pressure_LevelWatcher;
import com.calterix.android.locator.wifi.Wifi_Position;

import java.util.ArrayList;

public class Wifi_PositionPostProcessor implements ISettingsChanged {
	
	/**
	 * Applied in the order init adds them: accuracy, GPS affinity, excluded points, space
	 * interpolation, floor change, time interpolation and quality barrier.
	 */
	private ArrayList<Wifi_PositionPostProcessorFunction> functions;
	private Wifi_PositionPostProcessorSettings settings;
	private boolean isInitDone = false;
	
	/**
	 * height assign
	 */
	// reference to ActScanResultProvider
	private Pressure_LevelWatcher thePressureLevelWatcher = null;
	
	/**
	 * The watcher is fetched from the singleton at construction, so that provider must already be
	 * available here.
	 */
	public Wifi_PositionPostProcessor () {

		// for height assign
		thePressureLevelWatcher = Pressure_ActScanResultProvider.getInstance().getPressureLevelWatcher();
	}
	
	/**
	 * for the default we need all functions which are enabled by default
	 */
	private Wifi_PositionPostProcessorSettings buildSettingsByAppConfigAndDefault () {
		Wifi_PositionPostProcessorSettings pppSettings 
			= new Wifi_PositionPostProcessorSettings ();
		
		pppSettings.setCalcAccuracy_On(false);
		pppSettings.setGPSAffinity_On(true);
		pppSettings.setExcludedRefPoints_On(false);
		pppSettings.setSpaceInterpolation_On(false);
		// The count of 5 takes effect only if space interpolation is switched on.
		pppSettings.setSpaceInterpolation_Value(5);
		pppSettings.setFloorChange_On(true);
		pppSettings.setTimeInterpolation_On(true);
		pppSettings.setTimeInterpolation_DFactor(0.1f);
		pppSettings.setTimeInterpolation_PFactor(0.15f);
		
		return pppSettings;
	}
	

	@Override
	public synchronized void notifySettingsChanged (String categoryName, String key) {
		// Settings are created on the first notification; doApplyAndReturnChanged decides whether
		// the chain is rebuilt.
		if (this.settings == null) {
			this.settings = new Wifi_PositionPostProcessorSettings ();
		}
		
		if (this.settings.doApplyAndReturnChanged(categoryName, key)) {
			init (this.settings);
		}
	}
	
	protected void init (Wifi_PositionPostProcessorSettings settings) {
		
		// A new list with new instances replaces the old chain, so every function's history starts
		// empty.
		this.functions = new ArrayList<Wifi_PositionPostProcessorFunction>();
		
		if (settings.getCalcAccuracy_On())
			this.functions.add(new Wifi_PositionPostProcessorFunctionCalcAccurancy ());
		
		if (settings.getGPSAffinity_On())
			this.functions.add(new Wifi_FunctionGPSAffinityPostProcessor ());
		
		if (settings.getExcludedRefPoints_On())
			this.functions.add(new Wifi_FunctionExcludedRefPointsPostProcessor ());
		
		if (settings.getSpaceInterpolation_On()) { 
			Wifi_FunctionPositionSpacePostProcessor func 
				= new Wifi_FunctionPositionSpacePostProcessor ();
			
			func.setCountInterpolationPoints(
				settings.getSpaceInterpolation_Value());
			
			this.functions.add(func);
		}
		
		if (settings.getFloorChange_On()) {
			this.functions.add(new Wifi_FunctionFloorChangePositionPostProcessor ());
		}
				
		if (settings.getTimeInterpolation_On()) {
			Wifi_FunctionTimeInterpolationPostProcessor func 
				= new Wifi_FunctionTimeInterpolationPostProcessor ();
			
			func.setdFactor(settings.getTimeInterpolation_DFactor());
			func.setpFactor(settings.getTimeInterpolation_PFactor());
			
			this.functions.add(func);
		}

		if (settings.getQualityBarriere_On())
			this.functions.add(new Wifi_FunctionQualityBarrierPostProcessor ());
			
		this.settings = settings;
		
		this.isInitDone = true;
	}
	
	/**
	 * set and average a new height
	 * in pressure level watcher
	 */
	private void assignHeightToPressureLevelWatcher (ArrayList<Wifi_Position>positions) {
	
		// Callers must pass a non-empty list; doPostProcessing returns earlier when it is empty.
		Wifi_Position bestRefPoint = positions.get(0);
		
		// get bestPos result
		float resultAverage = bestRefPoint.getRefPoint().getZQuality();
		
		// if refPoints-Distance is to far
		if (resultAverage <0) {
			return;
		}
		
		// sum next positions 
		float currentHeight = bestRefPoint.getZ();
		int n = positions.size ();
		// Starts from the best point's z quality; each of up to four following candidates within
		// 0.5 m of its height adds 0.1, otherwise it subtracts 0.1. Example: quality 0.5 with
		// three agreeing and one not gives 0.5 + 0.3 - 0.1 = 0.7.
		for (int i = 1; i < n && i < 5; i++) {
			
			// if height-diff is in 0.5 meters around best result
			// --> highest value gets best
			// lowest value gets worst
			if (Math.abs (currentHeight - positions.get(i).getZ()) < 0.5f) {
				resultAverage += 0.1f;
			} else {
				resultAverage -= 0.1f;
			}
		}
		
		
		// if quality is to low
		if (resultAverage < 0.1f) {
			// Confidences below 0.1 are not reported, and values above 1 are clamped to 1.
			return;
		}
		// if quality to max
		if (resultAverage > 1.f)
			resultAverage = 1.f;
		
		this.thePressureLevelWatcher.assignHeight(currentHeight, resultAverage);
	}
	
	public Wifi_Position doPostProcessing (ArrayList<Wifi_Position> sortedValues) {
		
		if (!this.isInitDone)
			this.init(this.buildSettingsByAppConfigAndDefault());
		
		for (Wifi_PositionPostProcessorFunction func : this.functions) {
			sortedValues = func.apply(sortedValues);
		}
		
		// When the chain removes every candidate, null is returned and no height is assigned.
		if (sortedValues.size () == 0) {
			return null;
		}
		Wifi_Position bestRefPoint = sortedValues.get(0);
		
		// assign Hight to pressure-level-watcher
		this.assignHeightToPressureLevelWatcher(sortedValues);

		return bestRefPoint;
	}
	
	public String[] dumpSettings () {
		if (this.settings != null) {
			return this.settings.dumpSettings();
		} else {
			return new String [0];
		}
	}
	
}
