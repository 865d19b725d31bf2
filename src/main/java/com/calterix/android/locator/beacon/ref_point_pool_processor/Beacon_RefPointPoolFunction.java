/*
 * Base type for one step in the reference-point filter chain. Each step has a fixed name. A step
 * maps the current pool, plus the scan's MAC addresses, to the pool passed on to the next step.
 */
package com.calterix.android.locator.beacon.ref_point_pool_processor;

import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.beacon.Beacon_RefPoint;

import java.util.ArrayList;

abstract class Beacon_RefPointPoolFunction
{
	public Beacon_RefPointPoolFunction(String functionName)
	{
		this.functionName = functionName;
	}
	
	private final String functionName;
	
	public String getFunctionName()
	{
		return functionName;
	}
	
	/**
	 * Takes the pool produced by the previous step and returns the pool for the next step.
	 */
	public abstract ArrayList<Beacon_RefPoint> apply(ArrayList<Beacon_RefPoint> input, MacAddress[] usedMacAr);
	
	public abstract void restart();
}
