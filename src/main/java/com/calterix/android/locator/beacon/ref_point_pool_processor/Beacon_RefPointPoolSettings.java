/*
 * Defines the reference-point pool settings: four keys, each registered with its default by the
 * constructor in the inherited params map. Typed getters and setters forward the bare key to the
 * base class accessor matching the default's type. In the processor shown, only the
 * remove-empty-and-weak flag decides which filter steps are built. That flag is on by default,
 * while the euclidean-distance flag is off. addNameSpace gives the prefixed form of a key under
 * "Location.Beacon.RefPointPool".
 */
package com.calterix.android.locator.beacon.ref_point_pool_processor;

import com.calterix.android.locator.base.FunctionSettings;

class Beacon_RefPointPoolSettings extends FunctionSettings{
	// remove empty and weak ref points
	public static final String Key_RemoveEmptyAndWeakRefPoints_On = "RemovEmptyAndWeakRefPoints_On";
	/**
	 * Because this default is true, the empty-and-weak filter step is built unless a settings
	 * change turns it off.
	 */
	public static final boolean Default_RemoveEmptyAndWeakRefPoints_On = true;

	// remove ref points on euclidean distance
	public static final String Key_RemoveEuclidDist_On = "RemoveEuclidDist_On";
	public static final boolean Default_RemoveEuclidDist_On = false;

	// remove ref points on euclidean distance
	public static final String Key_RemoveEuclidDist_IndoorTolerance = "RemoveEuclidDist_IndoorTolerance";
	/**
	 * The int literal 500 widens to 500.0f, so the entry is created as a float and is read through
	 * getFloat.
	 */
	public static final float Default_RemoveEuclidDist_IndoorTolerance = 500;

	// remove ref points on euclidean distance
	public static final String Key_RemoveEuclidDist_ResetTimeout = "RemoveEuclidDist_ResetTimeout";
	/**
	 * An int default, so this entry is read and written through getInt and setInt.
	 */
	public static final int Default_RemoveEuclidDist_ResetTimeout = 20;

	public static final String NAMESPACE_REF_POINT_POOL_SETTINGS = "Location.Beacon.RefPointPool";
	public static String addNameSpace(String key) {
		// For example, addNameSpace("RemoveEuclidDist_On") gives
		// "Location.Beacon.RefPointPool:RemoveEuclidDist_On".
		return NAMESPACE_REF_POINT_POOL_SETTINGS + (":") + key;
	}

	// ////////

	public boolean getRemoveEmptyAndWeakRefPoints_On() {
		return getBoolean(Key_RemoveEmptyAndWeakRefPoints_On);
	}
	public boolean setRemoveEmptyAndWeakRefPoints_On(boolean value) {
		return setBoolean(Key_RemoveEmptyAndWeakRefPoints_On, value);
	}
	
	public boolean setRemoveEuclidDist_On(boolean value) {
		return setBoolean(Key_RemoveEuclidDist_On, value);
	}

	public boolean getRemoveEuclidDist_On() {
		return getBoolean(Key_RemoveEuclidDist_On);
	}
	
	public boolean setRemoveEuclidDist_IndoorTolerance(float value) {
		return setFloat(Key_RemoveEuclidDist_IndoorTolerance, value);
	}

	public float getRemoveEuclidDist_IndoorTolerance() {
		return getFloat(Key_RemoveEuclidDist_IndoorTolerance);
	}

	public boolean setRemoveEuclidDist_ResetTimeout(int value) {
		return setInt(Key_RemoveEuclidDist_ResetTimeout, value);
	}

	public int getRemoveEuclidDist_ResetTimeout() {
		return getInt(Key_RemoveEuclidDist_ResetTimeout);
	}


	// ////////

	public Beacon_RefPointPoolSettings() {
		super();

		// Each key needs an entry here for the typed accessors to have a value and type to work
		// with; adding a key means adding its put.
		params.put(Key_RemoveEmptyAndWeakRefPoints_On, new SetEntry(Default_RemoveEmptyAndWeakRefPoints_On));
		params.put(Key_RemoveEuclidDist_On, new SetEntry(Default_RemoveEuclidDist_On));
		params.put(Key_RemoveEuclidDist_IndoorTolerance, new SetEntry(Default_RemoveEuclidDist_IndoorTolerance));
		params.put(Key_RemoveEuclidDist_ResetTimeout, new SetEntry(Default_RemoveEuclidDist_ResetTimeout));
	}
}
