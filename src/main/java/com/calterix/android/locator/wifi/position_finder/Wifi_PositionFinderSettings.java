/*
 * Holds the position finder's normal-distribution settings as entries in the inherited params map,
 * keyed by the Key_ constants. The constructor seeds each of the four keys from its Default_
 * constant, and the typed getters and setters read and write those entries. Wifi_PositionFinder
 * reads them to build and configure its scoring function.
 */
package com.calterix.android.locator.wifi.position_finder;

import com.calterix.android.locator.base.FunctionSettings;

class Wifi_PositionFinderSettings extends FunctionSettings {
	/**
	 * addNameSpace joins this prefix and a key with a colon, so NormalDistribution_On becomes
	 * Location.Wifi.PositionFinder:NormalDistribution_On.
	 */
	public static final String NAMESPACE_POSITION_FINDER_SETTINGS = "Location.Wifi.PositionFinder";
	public static final String Key_NormalDistribution_On = "NormalDistribution_On";
	public static final String Key_NormalDistribution_UseNegOn = "NormalDistribution_UseNegOn";
	public static final String Key_NormalDistribution_Factor = "NormalDistribution_Factor";
	public static final String Key_NormalDistribution_Mode = "NormalDistribution_Mode";

	public static final boolean Default_NormalDistribution_On = true;
	public static final boolean Default_NormalDistribution_UseNegOn = true;
	public static final float Default_NormalDistribution_Factor = 1.0f;
	/**
	 * This default is the positive-probability mode, not the combined average mode that
	 * Wifi_FunctionNormalDistribution uses when no mode is set.
	 */
	public static final int Default_NormalDistribution_Mode = Wifi_FunctionNormalDistribution.MODE_POSITIVE_PROP;

	public boolean getNormalDistribution_On() {
		return getBoolean(Key_NormalDistribution_On);
	}

	public void setNormalDistribution_On(boolean value) {
		setBoolean(Key_NormalDistribution_On, value);
	}

	public boolean getNormalDistribution_UseNegOn() {
		return getBoolean(Key_NormalDistribution_UseNegOn);
	}

	public void setNormalDistribution_UseNegOn(boolean value) {
		setBoolean(Key_NormalDistribution_UseNegOn, value);
	}

	public float getNormalDistribution_Factor() {
		return getFloat(Key_NormalDistribution_Factor);
	}

	public void setNormalDistribution_Factor(float value) {
		setFloat(Key_NormalDistribution_Factor, value);
	}

	public int getNormalDistribution_Mode() {
		return getInt(Key_NormalDistribution_Mode);
	}

	public void setNormalDistribution_Mode(int value) {
		setInt(Key_NormalDistribution_Mode, value);
	}

	public static String addNameSpace(String key) {
		return NAMESPACE_POSITION_FINDER_SETTINGS + ":" + key;
	}

	/**
	 * These defaults match the four values that
	 * Wifi_PositionFinder.buildSettingsByAppConfigAndDefault sets explicitly.
	 */
	public Wifi_PositionFinderSettings() {
		super();
		params.put(Key_NormalDistribution_On, new SetEntry(
				Default_NormalDistribution_On));
		params.put(Key_NormalDistribution_Factor, new SetEntry(
				Default_NormalDistribution_Factor));
		params.put(Key_NormalDistribution_UseNegOn, new SetEntry(
				Default_NormalDistribution_UseNegOn));
		params.put(Key_NormalDistribution_Mode, new SetEntry(
				Default_NormalDistribution_Mode));
	}
	
}
