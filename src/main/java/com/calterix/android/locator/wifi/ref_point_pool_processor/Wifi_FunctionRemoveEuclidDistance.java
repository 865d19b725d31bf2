/*
 * Keeps only the reference points within a radius of the previous wifi position from
 * Wifi_PositionProvider; with no previous position the input list passes through unchanged. When a
 * call keeps at least one point, the radius goes back to its base value and that call's time is
 * stored. When a call keeps none, the radius grows with the seconds since the last non-empty
 * result. The wider radius takes effect on the next call, so the filter gradually lets more points
 * through. restart clears the stored time.
 */
package com.calterix.android.locator.wifi.ref_point_pool_processor;

import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.wifi.Wifi_Position;
import com.calterix.android.locator.wifi.Wifi_PositionProvider;
import com.calterix.android.locator.wifi.Wifi_RefPoint;

import java.util.ArrayList;
import java.util.Date;

class Wifi_FunctionRemoveEuclidDistance extends Wifi_RefPointPoolFunction
{
	/**
	 * Base radius, in the same units as the x and y of reference points and positions.
	 */
	private float indoorTolerance = 60; 
	private float dynamicIndoorTolerance = indoorTolerance;

	private int resetTimeout = 20;
			
	/**
	 * Epoch seconds of the last call that kept a point; 0 means none since construction or
	 * restart, so the elapsed time becomes the full epoch-seconds count.
	 */
	private long timestampCutAllInSec = 0;

	int removeAllCounter = 0;
	
	public Wifi_FunctionRemoveEuclidDistance()
	{
		super("RemoveEuclidDistance");
	}
	
	/**
	 * Example: resetTimeout 20 and 40 s elapsed give f = 40/20*10+1 = 21, so a base of 60 grows to
	 * 1260. The float cast keeps fractional steps.
	 */
	private void corrTolerance(long elapsedTimeInSec)
	{
		// Grow the tolerance linearly with the time since the last non-empty result
		float f = (float) elapsedTimeInSec / resetTimeout * 10 + 1; 			
		dynamicIndoorTolerance = indoorTolerance * f;   
	}
	
	/**
	 * Also resets the dynamic radius, so a new base takes effect on the next apply.
	 */
	public void setIndoorTolerance(float indoorTolerance)
	{
		this.indoorTolerance = indoorTolerance;
		this.dynamicIndoorTolerance = indoorTolerance;
	}
	
	public void setResetTimeout(int resetTimeout)
	{
		this.resetTimeout = resetTimeout;
	}
	 
	@Override
	public ArrayList<Wifi_RefPoint> apply(ArrayList<Wifi_RefPoint> refPointsOfNeededRoutesForScan, MacAddress[] macAdrForScan)
	{
		// Current time in whole epoch seconds.
		long timestampInSec = new Date().getTime() / 1000;
		long elapsedTimeInSec = timestampInSec - timestampCutAllInSec;
				
		Wifi_Position wifiOldPosition = Wifi_PositionProvider.getInstance().getWifiOldPosition();
		if (wifiOldPosition == null)
		{
			return refPointsOfNeededRoutesForScan;
		}
				
		ArrayList<Wifi_RefPoint> result = new ArrayList<Wifi_RefPoint>();
		
		// compare squared distances to avoid sqrt
		float squaredTolerance =  dynamicIndoorTolerance * dynamicIndoorTolerance;

		for (Wifi_RefPoint refPt : refPointsOfNeededRoutesForScan)
		{
			float dx = refPt.x - wifiOldPosition.getX();
			float dy = refPt.y - wifiOldPosition.getY();
			// Squared distance, compared with the squared radius below.
			float dist = dx * dx + dy * dy;
			
			// A point at 30, 40 from the old position has a squared distance of 2500 and is kept
			// for a radius of 60 (3600). A point exactly on the radius is dropped.
			if (dist < squaredTolerance)
			{
				result.add(refPt);
			}
		}

		if (result.size() > 0)
		{
			timestampCutAllInSec = timestampInSec;
			dynamicIndoorTolerance = indoorTolerance;  // restart dynamic value...do not grow bigger and bigger...
		}
		else
		{
			// This call still returns an empty list; only later calls use the widened radius.
			corrTolerance(elapsedTimeInSec);
		}
		
		return result;
	}

	/**
	 * Leaves the dynamic radius as it is, so any growth stays until a call keeps a point.
	 */
	@Override
	public void restart()
	{
		timestampCutAllInSec = 0;
	}
}
