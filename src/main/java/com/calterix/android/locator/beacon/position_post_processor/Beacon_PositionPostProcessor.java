/*
 * Turns the score-ordered candidate positions into one final position. The enabled post-processing
 * functions run in a fixed order, space interpolation before time interpolation, each receiving
 * the previous one's output list; the first entry of the final list is returned and its height,
 * with a confidence, is passed to the pressure level watcher. Settings are applied lazily with
 * defaults on first use or again on each reported change, and every re-init creates new function
 * objects, which drops the time-smoothing history.
 */
package com.calterix.android.locator.beacon.position_post_processor;

import com.calterix.android.locator.beacon.Beacon_Position;
import com.calterix.android.locator.interfaces.ISettingsChanged;
import com.calterix.android.locator.pressure.Pressure_ActScanResultProvider;
import com.calterix.android.locator.pressure.Pressure_LevelWatcher;

import java.util.ArrayList;

public class Beacon_PositionPostProcessor implements ISettingsChanged {
	
	
	private ArrayList<Beacon_PositionPostProcessorFunction> functions;
	private Beacon_PositionPostProcessorSettings settings;
	private Pressure_LevelWatcher thePressureLevelWatcher = null;
	
	private boolean isInitDone = false;
	
	
    public Beacon_PositionPostProcessor() {
        super();
		// The watcher is fetched once from the pressure provider singleton and later receives
		// heights in assignHeightToPressureLevelWatcher.
		this.thePressureLevelWatcher = Pressure_ActScanResultProvider.getInstance().getPressureLevelWatcher();

		
	}
    
    
    /**
     * returns the default settings-object which is set if the configuration-values
     * were not set
     */
    private Beacon_PositionPostProcessorSettings buildSettingsByAppConfigAndDefault() {
    	
        Beacon_PositionPostProcessorSettings settingsValue = new Beacon_PositionPostProcessorSettings();

        // By default only time interpolation is active.
        settingsValue.setCalcAccuracy_On(false);
        settingsValue.setGPSAffinity_On(false);
        settingsValue.setExcludedRefPoints_On(false);
        settingsValue.setSpaceInterpolation_On(false);
        settingsValue.setSpaceInterpolation_Value(5);  
        settingsValue.setFloorChange_On(false);
        settingsValue.setTimeInterpolation_On(true);
        settingsValue.setTimeInterpolation_DFactor(0.1f);
        settingsValue.setTimeInterpolation_PFactor(0.15f);
        
        
        return settingsValue;
    }
    
    
	@Override
	public synchronized void notifySettingsChanged(String key, String value) {
		if (this.settings == null) {
			this.settings = new Beacon_PositionPostProcessorSettings();
        }
		
        // If no change is reported, init does not run, and a later doPostProcessing replaces these
        // settings with the defaults.
        boolean bChanged = this.settings.doApplyAndReturnChanged(key, value);
        if (bChanged) {
        	this.init(this.settings);
        }        
	}
	

    protected void init(Beacon_PositionPostProcessorSettings settingsValue) {
		this.functions = new ArrayList<Beacon_PositionPostProcessorFunction>();
		if (settingsValue.getSpaceInterpolation_On()) {
			Beacon_FunctionPositionSpacePostProcessor func = new Beacon_FunctionPositionSpacePostProcessor();
			func.setCountInterpolationPoints(settingsValue.getSpaceInterpolation_Value());
			this.functions.add(func);
		}
		// Added after space interpolation, so when both are on, the time smoothing works on the
		// averaged first position.
		if (settingsValue.getTimeInterpolation_On()) {
			Beacon_FunctionTimeInterpolationPostProcessor func = new Beacon_FunctionTimeInterpolationPostProcessor();
			func.setdFactor(settingsValue.getTimeInterpolation_DFactor());
			func.setpFactor(settingsValue.getTimeInterpolation_PFactor());
			this.functions.add(func);
		}
		
        this.settings = settingsValue;
        this.isInitDone = true;
    }

	private void assignHeightToPressureLevelWatcher(
								ArrayList<Beacon_Position> resPosList) {


		// Needs a non-empty list; doPostProcessing calls it only after its size check. A negative
		// zQuality on the best reference point turns the height update off.
		Beacon_Position firstBeaconRefPoint = resPosList.get(0);	
		float zQuality = firstBeaconRefPoint.getRefPoint().getZQuality();
		
		if (zQuality < 0) {
			return;
		}
		float beaconHeight = firstBeaconRefPoint.getZ();

		int c = 0;
		for (Beacon_Position beaconRefPoint : resPosList) {
			// Entries 1 to 4 vote on the best height: within 0.5 adds 0.1, otherwise subtracts
			// 0.1. E.g. zQuality 0.3 with three agreeing and one differing gives 0.5.
			if (c > 0 && c < 5) {
				if (Math.abs(beaconHeight - beaconRefPoint.getZ()) < 0.5f) {
					zQuality = zQuality + 0.1f;
				}
				else {
					zQuality = zQuality - 0.1f;
				}
			}
			c++;
		}
		
		// Below 0.1 the update is skipped; above 1 the confidence is capped at 1.
		if (zQuality < 0.1f) {
			return;
		}
		if (zQuality > 1) {
			zQuality = 1;
		}
		this.thePressureLevelWatcher.assignHeight(beaconHeight, zQuality);
		
	}
    
    
    /**
     * applies all post-processing functions to the possible positions
     * and returns the best remaining one
     * @param refPoints list of possible validated ref-points
     * @return the best position or null if no position is left
     */
    public Beacon_Position doPostProcessing(ArrayList<Beacon_Position> refPoints) {
    	
		// Lazy first-time setup with the defaults above.
		if (!this.isInitDone) {
			Beacon_PositionPostProcessorSettings settingsValue = this.buildSettingsByAppConfigAndDefault();
			this.init(settingsValue);
		}
		
		ArrayList<Beacon_Position> lastList = refPoints;
		
		for (Beacon_PositionPostProcessorFunction function : this.functions) {
			// Each function may edit the list in place or return a new one; the next function gets
			// whichever came back.
			lastList = function.apply(lastList);
		}
		
		// An empty result, for example a first position at (0, 0) under time interpolation, means
		// no position and no height update.
		if (lastList.size() == 0) {
			return null;
		}
		
		Beacon_Position resPos = lastList.get(0);
		
		this.assignHeightToPressureLevelWatcher(lastList);		
		
		return resPos;
	}

    
    
    /**
     * dumps all settings line-by-line
     * NEVER return null
     */
    public String[] dumpSettings() {
    	// Never returns null: an empty array before settings exist.
    	if (this.settings != null) {
    		return this.settings.dumpSettings();
    	}
    	else {
    		return new String[0];
    	}
    }
    
    
}
