/*
 * Holds the settings that choose and tune the filters in the reference-point pool chain. Entries
 * are kept in the params map of FunctionSettings under the Key_ strings. The constructor stores a
 * default for every key, and the typed getters and setters read and write those entries. The
 * processor reads both on-flags to decide which filters to build. It also reads the tolerance and
 * timeout to configure the distance filter.
 */
package com.calterix.android.locator.wifi.ref_point_pool_processor;

import com.calterix.android.locator.base.FunctionSettings;

class Wifi_RefPointPoolSettings extends FunctionSettings
{
	/**
	 * Both filters are off by default, so with defaults the processor's chain is empty and the
	 * route points come back unfiltered.
	 */
	public static final boolean Default_RemoveEmptyRefPoints_On = false;
	public static final boolean Default_RemoveEuclidDist_On = false;
	/**
	 * When the distance filter is built, this value replaces its own base radius of 60.
	 */
	public static final float Default_RemoveEuclidDist_IndoorTolerance = 500;
	/**
	 * Seconds used as the divisor in the distance filter's radius growth.
	 */
	public static final int Default_RemoveEuclidDist_ResetTimeout = 20;
		
	public boolean getRemoveEmptyRefPoints_On()
	{
		return getBoolean(Key_RemoveEmptyRefPoints_On);
	}
	
	public boolean setRemoveEmptyRefPoints_On(boolean value)
	{
		return setBoolean(Key_RemoveEmptyRefPoints_On, value);
	}
	
	
	
	public boolean setRemoveEuclidDist_On(boolean value)
	{
		return setBoolean(Key_RemoveEuclidDist_On, value);
	}
	
	public boolean getRemoveEuclidDist_On()
	{
		return getBoolean(Key_RemoveEuclidDist_On);
	}
	
	public boolean setRemoveEuclidDist_IndoorTolerance(float value)
	{
		return setFloat(Key_RemoveEuclidDist_IndoorTolerance, value);
	}
	
	public float getRemoveEuclidDist_IndoorTolerance()
	{
		return getFloat(Key_RemoveEuclidDist_IndoorTolerance);
	}
	
	public boolean setRemoveEuclidDist_ResetTimeout(int value)
	{
		return setInt(Key_RemoveEuclidDist_ResetTimeout, value);
	}
	
	public int getRemoveEuclidDist_ResetTimeout()
	{
		return getInt(Key_RemoveEuclidDist_ResetTimeout);
	}
	
	
	
	
	
	public static final String NAMESPACE_REF_POINT_POOL_SETTINGS = "Location.Wifi.RefPointPool";
	
	/**
	 * The map key is this string value, not the constant's name.
	 */
	public static final String Key_RemoveEmptyRefPoints_On = "RemovEmptyRefPoints_On";
	
	public static final String Key_RemoveEuclidDist_On = "RemoveEuclidDist_On";
	public static final String Key_RemoveEuclidDist_IndoorTolerance = "RemoveEuclidDist_IndoorTolerance";
	public static final String Key_RemoveEuclidDist_ResetTimeout = "RemoveEuclidDist_ResetTimeout";
	

	/**
	 * Joins the namespace and the key with a colon, e.g. "RemoveEuclidDist_On" becomes
	 * "Location.Wifi.RefPointPool:RemoveEuclidDist_On".
	 */
	public static String addNameSpace(String key)
	{
		return NAMESPACE_REF_POINT_POOL_SETTINGS + ":" + key;
	}
	
	/**
	 * The tolerance is seeded as a float and the timeout as an int, which matches the getFloat and
	 * getInt accessors used for them.
	 */
	public Wifi_RefPointPoolSettings()
	{
		params.put(Key_RemoveEmptyRefPoints_On, new SetEntry(Default_RemoveEmptyRefPoints_On));
		
		params.put(Key_RemoveEuclidDist_On, new SetEntry(Default_RemoveEuclidDist_On));
		params.put(Key_RemoveEuclidDist_IndoorTolerance, new SetEntry(Default_RemoveEuclidDist_IndoorTolerance));
		params.put(Key_RemoveEuclidDist_ResetTimeout, new SetEntry(Default_RemoveEuclidDist_ResetTimeout));
	}
}
