/*
 * Base for named scoring functions that compare a Wi-Fi scan with a compact reference point.
 * Subclasses supply calcCompact and restart. This class keeps only the name, fixed at
 * construction, and a float factor that stays 1 unless setFactor changes it.
 */
package com.calterix.android.locator.wifi.position_finder;

import com.calterix.android.locator.wifi.Wifi_RefPointCompact;
import com.calterix.android.locator.wifi.Wifi_Scan;

abstract class Wifi_PositionFinderFunction
{
	private final String functionName;
	private float factor = 1;

	public Wifi_PositionFinderFunction(String functionName)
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
	public abstract double calcCompact(Wifi_RefPointCompact refPoint, Wifi_Scan scan);

	public abstract void restart();
}
