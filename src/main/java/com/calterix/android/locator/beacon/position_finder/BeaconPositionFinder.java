/*
 * Scores every reference point of the current beacon configuration against one scan and returns
 * them as positions ordered by score, highest first. Each score is a factor-weighted mean of the
 * calc results of the configured finder functions. The function list is built by init, either
 * lazily with defaults on the first getPossiblePositions call or again whenever
 * notifySettingsChanged reports a changed setting, so a settings change replaces the function
 * objects and anything they had cached.
 */
package com.calterix.android.locator.beacon.position_finder;

import com.calterix.android.locator.beacon.Beacon_Position;
import com.calterix.android.locator.beacon.Beacon_RefPoint;
import com.calterix.android.locator.beacon.Beacon_Scan;
import com.calterix.android.locator.interfaces.ISettingsChanged;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BeaconPositionFinder implements ISettingsChanged {
	
	private ArrayList<BeaconPositionFinderFunction> functions;
	private BeaconPositionFinderSettings settings;
	private boolean isInitDone = false;
	
	private final BeaconPositionComparator beaconPositionComparator = new BeaconPositionComparator();
	
	
    @Override
    public void notifySettingsChanged(String name, String value) {
        // A settings object is created on first use. init runs only when a change is reported, so
        // if the first call changes nothing, isInitDone stays false and getPossiblePositions later
        // replaces these settings with the defaults.
        if (this.settings == null) {
            this.settings = new BeaconPositionFinderSettings();
        }
        
        boolean bChanged = this.settings.doApplyAndReturnChanged(name, value);
        if (bChanged) {
        	this.init(this.settings);        	
        }
    }
    
    
    /**
     * returns the default settings-object which is set if the configuration-values
     * were not set
     */
    private BeaconPositionFinderSettings buildSettingsByAppConfigAndDefault() {
    	
        BeaconPositionFinderSettings settingsValue = new BeaconPositionFinderSettings();

        settingsValue.setNormalDistribution_On(true);     
        settingsValue.setNormalDistribution_UseNegOn(false); 
        settingsValue.setNormalDistribution_Mode(BeaconFunctionNormalDistribution.MODE_POSITIVE_PROP); 
        settingsValue.setNormalDistribution_Factor(1f); 
        
        return settingsValue;
    }
    
    
    /**
     * initializes the positionfinding process
     * @param settingsValue the settings which we need for system
     */
    protected void init(BeaconPositionFinderSettings settingsValue) {
		// A fresh list and fresh function objects on every init.
		this.functions = new ArrayList<BeaconPositionFinderFunction>();
		
		// The normal-distribution function is the only one that can be added; with it switched off
		// the list stays empty and every score becomes 0.
		if (settingsValue.getNormalDistribution_On()) {
			BeaconFunctionNormalDistribution func = new BeaconFunctionNormalDistribution();
			func.setFactor(settingsValue.getNormalDistribution_Factor());
			func.setUseNegCriterium(settingsValue.getNormalDistribution_UseNegOn());
			func.setMode(settingsValue.getNormalDistribution_Mode());
			this.functions.add(func);			
		}
		
		
        this.settings = settingsValue;
        this.isInitDone = true;
    }
    
    
    /**
     * calculate the result for one position
     */
	protected double calcFunctionResult(Beacon_RefPoint refPoint, Beacon_Scan scan) {
		double ret, retZn;
		ret = retZn = 0;
		
		for (BeaconPositionFinderFunction func : this.functions) {
			// Weighted mean by factor: one function returning 0.7 with factor 1 gives 0.7 / 1 =
			// 0.7. The normal-distribution result is the geometric mean of per-beacon probability
			// ratios, or 0.9 when no scanned beacon is counted.
			ret += func.calc(refPoint, scan) * func.getFactor();
			retZn += func.getFactor();
		}
		// Guards the division when there are no functions or the factors sum to 0.
		if (retZn == 0)
			return 0;
		ret = ret / retZn;
		return ret;
	}

	
	/**
	 * look for the possible positions according to the actual scan
	 * results
	 * @param refPoints all valid reference-points of the current beacon-configuration
	 */
	public ArrayList<Beacon_Position> getPossiblePositions(ArrayList<Beacon_RefPoint> refPoints, Beacon_Scan scan) {
		// Lazy first-time setup with hard-coded values that match the settings class defaults.
		if (!this.isInitDone) {
			BeaconPositionFinderSettings settingsValue = this.buildSettingsByAppConfigAndDefault();
			this.init(settingsValue);
		}
				
		ArrayList<Beacon_Position> ret = new ArrayList<Beacon_Position>();

		for (Beacon_RefPoint refPoint  : refPoints ) {
			refPoint.getRefScan().getBeaconInfos();
			Beacon_Position pos = new Beacon_Position();
			pos.setResult(this.calcFunctionResult(refPoint, scan));
			pos.setRefPoint(refPoint);
			
			ret.add(pos);
		}
		// Highest score first, so index 0 holds the best-scoring reference point.
		Collections.sort(ret, this.beaconPositionComparator);
		return ret;
	}

    
    /**
     * Never returns null: an empty array before any settings exist.
     */
    public String[] dumpSettings() {
    	if (this.settings != null) {
    		return this.settings.dumpSettings();
    	}
    	else {
    		return new String[0];
    	}
    }
    
    /**
     * Reversed order: returns 1 when the left result is smaller, so results 0.4 and 0.8 sort as
     * 0.8, 0.4.
     */
    private class BeaconPositionComparator implements Comparator<Beacon_Position> {

		@Override
		public int compare(Beacon_Position lhs, Beacon_Position rhs) {
			
			double valLineft = lhs.getResult();
			double valRight = rhs.getResult();
			if (valLineft < valRight) {
				return 1;
			}
			else if (valLineft > valRight) {
				return -1;
			}
			else {
				return 0;
			}			
		}    	
    }
    
}
