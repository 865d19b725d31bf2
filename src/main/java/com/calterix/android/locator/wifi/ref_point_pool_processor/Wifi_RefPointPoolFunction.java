/*
 * Base type for one step of the reference-point pool pipeline. A step takes the current list of
 * points and the scan's MAC addresses and returns the list to pass on. restart clears any state
 * the step keeps between calls.
 */
package com.calterix.android.locator.wifi.ref_point_pool_processor;

import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.wifi.Wifi_RefPoint;

import java.util.ArrayList;

abstract class Wifi_RefPointPoolFunction
{
	private final String functionName;
	
	public Wifi_RefPointPoolFunction(String functionName)
	{
		this.functionName = functionName;
	}
	
	public String getFunctionName()
	{
		return functionName;
	}
	
	/**
	 * Implementations may return the input list itself or a new list.
	 */
	public abstract ArrayList<Wifi_RefPoint> apply (ArrayList<Wifi_RefPoint> refPointsOfNeededRoutesForScan, MacAddress[] macAdrForScan);
	public abstract void restart ();
}
