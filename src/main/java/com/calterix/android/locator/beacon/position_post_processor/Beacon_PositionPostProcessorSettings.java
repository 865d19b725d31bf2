/*
 * Holds the position post-processor's settings, each stored in the inherited params map under a
 * string key and seeded with its default by the constructor. Each getter and setter forwards its
 * bare key to the base class's typed accessor for that entry, so the value type used must match
 * the default's type. addNameSpace builds a prefixed key,
 * "Location.Beacon.Position.PostProcessor:<key>". The accessors here never apply that prefix
 * themselves.
 */
package com.calterix.android.locator.beacon.position_post_processor;

import com.calterix.android.locator.base.FunctionSettings;

class Beacon_PositionPostProcessorSettings extends FunctionSettings
{
	public static final String Key_CalcAccuracy_On = "CalcAccuracy_On";
	/**
	 * Like every flag here except TimeInterpolation_On, this one starts switched off until a
	 * setter or the base class changes it.
	 */
	public static final boolean Default_CalcAccuracy_On = false;
	
	public static final String Key_GPSAffinity_On = "GPSAffinity_On";
	public static final boolean Default_GPSAffinity_On = false;
	
	public static final String Key_ExcludedRefPoints_On = "ExcludedRefPoints_On";
	public static final boolean Default_ExcludedRefPoints_On = false;
	
	public static final String Key_SpaceInterpolation_On = "SpaceInterpolation_On";
	public static final boolean Default_SpaceInterpolation_On = false;
	public static final String Key_SpaceInterpolation_Value = "SpaceInterpolation_Value";
	/**
	 * The default is an int literal, so the entry is created as an int and is read through getInt
	 * and setInt.
	 */
	public static final int Default_SpaceInterpolation_Value = 5;
	
	public static final String Key_FloorChange_On = "FloorChange_On";
	public static final boolean Default_FloorChange_On = false;
	
	public static final String Key_TimeInterpolation_On = "TimeInterpolation_On";
	/**
	 * This is the only flag whose default is true, so time interpolation is active on a fresh
	 * instance.
	 */
	public static final boolean Default_TimeInterpolation_On = true;
	public static final String Key_TimeInterpolation_DFactor = "TimeInterpolation_DFactor";
	/**
	 * The f suffix makes this a float default, so the entry is created as a float to match
	 * getFloat and setFloat.
	 */
	public static final float  Default_TimeInterpolation_DFactor = 0.1f;
	public static final String Key_TimeInterpolation_PFactor = "TimeInterpolation_PFactor";
	public static final float  Default_TimeInterpolation_PFactor = 0.15f;
	
	public static final String Key_QualityBarriere_On = "QualityBarriere_On";
	public static final boolean Default_QualityBarriere_On = false;
	
	public static final String NAMESPACE_BEACON_POSITION_POST_PROCESSOR_SETTINGS = "Location.Beacon.Position.PostProcessor";
	public static String addNameSpace(String key)
	{
		// Joins with a colon and no trimming; for example, addNameSpace("FloorChange_On") gives
		// "Location.Beacon.Position.PostProcessor:FloorChange_On".
		return NAMESPACE_BEACON_POSITION_POST_PROCESSOR_SETTINGS + (":") + key;
	}
	
	//////////
	
	// calc accuracy
	public boolean getCalcAccuracy_On()
	{
		return getBoolean(Key_CalcAccuracy_On);	
	}
	public boolean setCalcAccuracy_On(boolean value)
	{
		// Returns whatever the base setBoolean reports; this class adds no check of its own.
		return setBoolean(Key_CalcAccuracy_On, value);
	}
	
	//  GPS
	public boolean getGPSAffinity_On()
	{
		return getBoolean(Key_GPSAffinity_On);	
	}
	public boolean setGPSAffinity_On(boolean value)
	{
		return setBoolean(Key_GPSAffinity_On, value);
	}
	
	// exclude reference points 
	public boolean getExcludedRefPoints_On()
	{
		return getBoolean(Key_ExcludedRefPoints_On);	
	}
	public boolean setExcludedRefPoints_On(boolean value)
	{
		return setBoolean(Key_ExcludedRefPoints_On, value);
	}
	
	// use spatial interpolation?
	public boolean getSpaceInterpolation_On()
	{
		return getBoolean(Key_SpaceInterpolation_On);	
	}
	public boolean setSpaceInterpolation_On(boolean value)
	{
		return setBoolean(Key_SpaceInterpolation_On, value);
	}
	// spatial interpolation level
	public int getSpaceInterpolation_Value()
	{
		return getInt(Key_SpaceInterpolation_Value);
	}
	/**
	 * The value is stored as given; no range check on the interpolation level happens here.
	 */
	public boolean setSpaceInterpolation_Value(int value)
	{
		return setInt(Key_SpaceInterpolation_Value, value);
	}
	
	//  floor change
	public boolean getFloorChange_On()
	{
		return getBoolean(Key_FloorChange_On);	
	}
	public boolean setFloorChange_On(boolean value)
	{
		return setBoolean(Key_FloorChange_On, value);
	}
	
	// use time interpolation?
	public boolean getTimeInterpolation_On()
	{
		return getBoolean(Key_TimeInterpolation_On);	
	}
	public boolean setTimeInterpolation_On(boolean value)
	{
		return setBoolean(Key_TimeInterpolation_On, value);
	}
	// time interpolation factors
	public float getTimeInterpolation_DFactor()
	{
		return getFloat(Key_TimeInterpolation_DFactor);
	}
	/**
	 * Both factors are plain floats passed straight to setFloat; nothing here ties the D and P
	 * factors to each other.
	 */
	public boolean setTimeInterpolation_DFactor(float value)
	{
		return setFloat(Key_TimeInterpolation_DFactor, value);
	}
	public float getTimeInterpolation_PFactor()
	{
		return getFloat(Key_TimeInterpolation_PFactor);
	}
	public boolean setTimeInterpolation_PFactor(float value)
	{
		return setFloat(Key_TimeInterpolation_PFactor, value);
	}
	
	// Quality Barriere
	public boolean getQualityBarriere_On()
	{
		return getBoolean(Key_QualityBarriere_On);	
	}
	public boolean setQualityBarriere_On(boolean value)
	{
		return setBoolean(Key_QualityBarriere_On, value);
	}
	
	
	//////////
	
	public Beacon_PositionPostProcessorSettings()
	{
		// The base constructor runs first, so params exists before the puts below.
		super();
		
		// Registers every key with a SetEntry built from its default, which fixes each entry's
		// type as boolean, int or float.
		params.put(Key_CalcAccuracy_On, 		new SetEntry(Default_CalcAccuracy_On));
		params.put(Key_GPSAffinity_On, 			new SetEntry(Default_GPSAffinity_On));
		params.put(Key_ExcludedRefPoints_On, 	new SetEntry(Default_ExcludedRefPoints_On));
		
		params.put(Key_SpaceInterpolation_On, 	new SetEntry(Default_SpaceInterpolation_On));
		// The int overload of SetEntry is chosen here because Default_SpaceInterpolation_Value is
		// an int.
		params.put(Key_SpaceInterpolation_Value,new SetEntry(Default_SpaceInterpolation_Value));
		
		params.put(Key_FloorChange_On, 			new SetEntry(Default_FloorChange_On));
		params.put(Key_QualityBarriere_On, 		new SetEntry(Default_QualityBarriere_On));
		
		params.put(Key_TimeInterpolation_On, 	new SetEntry(Default_TimeInterpolation_On));
		params.put(Key_TimeInterpolation_DFactor, new SetEntry(Default_TimeInterpolation_DFactor));
		params.put(Key_TimeInterpolation_PFactor, new SetEntry(Default_TimeInterpolation_PFactor));
	}
}
