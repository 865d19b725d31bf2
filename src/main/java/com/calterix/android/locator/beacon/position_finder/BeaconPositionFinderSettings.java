/*
 * Holds the position finder's four settings (on/off, weight factor, negative-criterion flag and
 * mode of the normal-distribution function) as keyed entries in the params map inherited from
 * FunctionSettings. The constructor seeds each key with its default, and each typed getter and
 * setter reads or writes through the inherited accessor under the same key constant.
 */
package com.calterix.android.locator.beacon.position_finder;

import com.calterix.android.locator.base.FunctionSettings;

public class BeaconPositionFinderSettings extends FunctionSettings {
    public static final String NAMESPACE_POSITION_FINDER_SETTINGS = "Location.Beacon.PositionFinder";
    
    
    public static final String Key_NormalDistribution_On = "NormalDistribution_On";
    /**
     * Weight of the function in the finder's weighted mean; 0 leaves it out of the mean.
     */
    public static final String Key_NormalDistribution_Factor = "NormalDistribution_Factor";
    public static final String Key_NormalDistribution_UseNegOn = "NormalDistribution_UseNegOn";
    public static final String Key_NormalDistribution_Mode = "NormalDistribution_Mode";
    
    
    public static final boolean Default_NormalDistribution_On = true;
    public static final boolean Default_NormalDistribution_UseNegOn = false;
    public static final float Default_NormalDistribution_Factor = 1f;
    /**
     * Default mode is MODE_POSITIVE_PROP, value 1.
     */
    public static final int Default_NormalDistribution_Mode = BeaconFunctionNormalDistribution.MODE_POSITIVE_PROP;
    
    
    
    
    
    /**
     * prefixes the key with the position finder namespace
     */
    public static String addNameSpace(String name) {
        // Joins namespace and key with a colon, e.g. NormalDistribution_On becomes
        // Location.Beacon.PositionFinder:NormalDistribution_On.
        return NAMESPACE_POSITION_FINDER_SETTINGS+":"+name;
    }
    
    public boolean getNormalDistribution_On() {
    	return this.getBoolean(Key_NormalDistribution_On);
    }
    public void setNormalDistribution_On(boolean normDistOn) {
    	this.setBoolean(Key_NormalDistribution_On, normDistOn);
    }
    
    
    public boolean getNormalDistribution_UseNegOn() {
    	return this.getBoolean(Key_NormalDistribution_UseNegOn);
    }
    public void setNormalDistribution_UseNegOn(boolean normDistUseNegOn) {
    	this.setBoolean(Key_NormalDistribution_UseNegOn, normDistUseNegOn);
    }
    
    
    public float getNormalDistribution_Factor() {
    	return this.getFloat(Key_NormalDistribution_Factor);
    }
    public void setNormalDistribution_Factor(float normDistFactor) {
    	this.setFloat(Key_NormalDistribution_Factor, normDistFactor);
    }
    

    public int getNormalDistribution_Mode() {
    	return this.getInt(Key_NormalDistribution_Mode);
    }
    public void setNormalDistribution_Mode(int normDistMode) {
    	this.setInt(Key_NormalDistribution_Mode, normDistMode);
    }

    
    
    public BeaconPositionFinderSettings() {
        super();
        // Registers each key with its default so every key has a value before any setting is
        // applied.
        this.params.put(Key_NormalDistribution_On, new SetEntry(Default_NormalDistribution_On));
        this.params.put(Key_NormalDistribution_Factor, new SetEntry(Default_NormalDistribution_Factor));
        this.params.put(Key_NormalDistribution_UseNegOn, new SetEntry(Default_NormalDistribution_UseNegOn));
        this.params.put(Key_NormalDistribution_Mode, new SetEntry(Default_NormalDistribution_Mode));
    }

}
