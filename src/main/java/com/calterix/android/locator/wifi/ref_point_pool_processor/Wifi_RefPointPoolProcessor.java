/*
 * Builds the candidate reference points for a wifi scan. It gets the points of the needed routes
 * from the route map, then passes the list through an ordered chain of filter functions. The
 * settings decide which filters are in the chain. They are built lazily with defaults on the first
 * createRefPoints call, or earlier by a settings change. Each settings change that alters a value
 * rebuilds the chain with new function objects, which discards any state the old filters held. The
 * public methods that touch the chain are synchronized on this instance.
 */
package com.calterix.android.locator.wifi.ref_point_pool_processor;

import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.interfaces.ISettingsChanged;
import com.calterix.android.locator.wifi.Wifi_RefPoint;
import com.calterix.android.locator.wifi.Wifi_ReferenceRouteMap;
import com.calterix.android.locator.wifi.Wifi_Scan;

import java.util.ArrayList;

public class Wifi_RefPointPoolProcessor implements ISettingsChanged
{
	/**
	 * Ordered chain; each function receives the previous function's output.
	 */
	private ArrayList<Wifi_RefPointPoolFunction> functions = new ArrayList<Wifi_RefPointPoolFunction>(); 
	private Wifi_RefPointPoolSettings settings;
	
	/**
	 * Set by init, so a settings change before the first scan stops createRefPoints from replacing
	 * those settings with defaults.
	 */
	private boolean isInitDone = false;
	/**
	 * The reset timeout is not set here, so it keeps the default stored by the settings
	 * constructor.
	 */
	private Wifi_RefPointPoolSettings buildSettingsByAppConfigAndDefault()
	{
		Wifi_RefPointPoolSettings sets = new Wifi_RefPointPoolSettings();
		
		sets.setRemoveEmptyRefPoints_On(Wifi_RefPointPoolSettings.Default_RemoveEmptyRefPoints_On);
		sets.setRemoveEuclidDist_On(Wifi_RefPointPoolSettings.Default_RemoveEuclidDist_On);
		sets.setRemoveEuclidDist_IndoorTolerance(Wifi_RefPointPoolSettings.Default_RemoveEuclidDist_IndoorTolerance);
		
		return sets;
	}	

	/**
	 * The empty-point filter is added before the distance filter, so the distance filter only sees
	 * points that have access point entries.
	 */
	protected void init(Wifi_RefPointPoolSettings processorSettings)
	{
		this.settings = processorSettings;
		functions = new ArrayList<Wifi_RefPointPoolFunction>();
		
		if (processorSettings.getRemoveEmptyRefPoints_On())
		{
			Wifi_FunctionRemoveEmptyRefPts snapDistance 
				= new Wifi_FunctionRemoveEmptyRefPts();

			functions.add(snapDistance);
		}
		
		if (processorSettings.getRemoveEuclidDist_On())
		{
			Wifi_FunctionRemoveEuclidDistance eucDist 
				= new Wifi_FunctionRemoveEuclidDistance();
			

			eucDist.setIndoorTolerance(processorSettings.getRemoveEuclidDist_IndoorTolerance());
			eucDist.setResetTimeout(processorSettings.getRemoveEuclidDist_ResetTimeout());
			functions.add(eucDist);
		}
		
		isInitDone = true;
	}
	

	/**
	 * With a null map the list starts empty and the filters run on an empty list.
	 */
	public synchronized ArrayList<Wifi_RefPoint> createRefPoints(Wifi_ReferenceRouteMap map, Wifi_Scan scan)
	{
		if (!isInitDone)
		{
			Wifi_RefPointPoolSettings processorSettings = buildSettingsByAppConfigAndDefault(); 
			init(processorSettings);
		}
		
		// Taken once per scan and passed to every function in the chain.
		MacAddress[] macAdrForScan = scan.getUsedMacAdr();
		
		ArrayList<Wifi_RefPoint> refPointsOfNeededRoutesForScan;
		if(map != null)
		{
			refPointsOfNeededRoutesForScan = map.getMacAdrRouteHelper().getRefPointsOfNeededRoutesForScan(scan);
		}
		else
		{
			refPointsOfNeededRoutesForScan = new ArrayList<Wifi_RefPoint>();
		}
		
		for (Wifi_RefPointPoolFunction function : functions)
		{
			refPointsOfNeededRoutesForScan = function.apply(refPointsOfNeededRoutesForScan, macAdrForScan);
		}

		return refPointsOfNeededRoutesForScan;
	}
	

	/**
	 * Rebuilds the chain only when doApplyAndReturnChanged reports a change.
	 */
	@Override
	public synchronized void notifySettingsChanged(String key, String value)
	{
		// A change that arrives before any init starts from the defaults of a new settings object.
		if (settings == null)
		{
			settings = new Wifi_RefPointPoolSettings(); 
		}
		
		boolean isChanged = settings.doApplyAndReturnChanged(key, value);
		if (isChanged)
		{
			init(settings);
		}
	}


	/**
	 * Returns an empty array before any settings exist.
	 */
	public String[] dumpSettings()
	{
		Wifi_RefPointPoolSettings currentSettings = settings;
		if (currentSettings != null)
		{
			return currentSettings.dumpSettings();
		}
		
		return new String[]{}; 
	}
}
