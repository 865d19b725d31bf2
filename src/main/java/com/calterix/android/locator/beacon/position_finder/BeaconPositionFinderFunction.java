/*
 * Base for named scoring functions that compare a beacon scan with a reference point. Subclasses
 * supply calc and restart. This class keeps only the name, fixed at construction, and a float
 * factor that stays 1 unless setFactor changes it.
 */
package com.calterix.android.locator.beacon.position_finder;

import com.calterix.android.locator.beacon.Beacon_RefPoint;
import com.calterix.android.locator.beacon.Beacon_Scan;

abstract class BeaconPositionFinderFunction
{
	private final String functionName;
	private float factor = 1;

	public BeaconPositionFinderFunction(String functionName)
	{
		this.functionName = functionName;
	}

	public String getFunctionName()
	{
		return functionName;
	}

	public float getFactor()
	{
		return factor;
	}

	public void setFactor(float factor)
	{
		this.factor = factor;
	}

	/**
	 * Rates how well the scan matches the reference point.
	 */
	public abstract double calc(Beacon_RefPoint refPoint, Beacon_Scan scan);

	public abstract void restart();
}
