/*
 * Builds the pool of candidate reference points for a scan. It asks the route map for the ref
 * points on the routes the scan needs, then passes that list through each enabled filter step in
 * order. Settings and steps are set up lazily on the first call, and they are rebuilt whenever a
 * notified change is reported as applied. createRefPoints and notifySettingsChanged are
 * synchronized, so a rebuild never runs while a pool is being filtered.
 */
package com.calterix.android.locator.beacon.ref_point_pool_processor;

import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.beacon.Beacon_RefPoint;
import com.calterix.android.locator.beacon.Beacon_ReferenceRouteMap;
import com.calterix.android.locator.beacon.Beacon_Scan;
import com.calterix.android.locator.interfaces.ISettingsChanged;

import java.util.ArrayList;

public class Beacon_RefPointPoolProcessor implements ISettingsChanged 
{
	private Beacon_RefPointPoolSettings settings;
	private ArrayList<Beacon_RefPointPoolFunction> functions = new ArrayList<Beacon_RefPointPoolFunction>();
	private boolean isInitDone = false;
	
	/**
	 * Returns a fresh settings object holding only the class defaults.
	 */
	private Beacon_RefPointPoolSettings buildSettingsByAppConfigAndDefault() {
		return new Beacon_RefPointPoolSettings();
	}
	
	///////////////////

	protected void init(Beacon_RefPointPoolSettings newSets) {

		settings = newSets;

		// Starts from a new, empty list so that a step disabled by the new settings is dropped
		// rather than kept from a previous build.
		functions = new ArrayList<Beacon_RefPointPoolFunction>();
		// build up functions:
		
		
		if (newSets.getRemoveEmptyAndWeakRefPoints_On())
		{
			Beacon_RefPointPoolFunctionRemoveEmptyAndWeak newFunc = new Beacon_RefPointPoolFunctionRemoveEmptyAndWeak();
			functions.add(newFunc);
		}
			
		// Set only after the step list is complete, so a later createRefPoints call does not
		// rebuild it.
		isInitDone = true;
	}

	// ////////////////////////
	/**
	 * @return pot Ref Points
	 */
	public synchronized ArrayList<Beacon_RefPoint> createRefPoints(final Beacon_ReferenceRouteMap map, final Beacon_Scan scan)
	{
		if (!isInitDone) {
			// The first call without earlier setup builds steps from default settings, which
			// replaces any settings object that is already held.
			init(buildSettingsByAppConfigAndDefault());
		}

		MacAddress[] usedMacAdr = scan.getUsedMacAdr();
		ArrayList<Beacon_RefPoint> pool;
		
		// add now new RefPoints that can be used for comparison:
		if (map != null) {
			pool = map.getMacAdrRouteHelper().getRefPointsOfNeededRoutesForScan(scan);
		} else {
			// With no map, the pool starts empty and the steps still run on it, so the result is
			// an empty list.
			pool = new ArrayList<Beacon_RefPoint>();
		}
		
		// apply filters
		for (Beacon_RefPointPoolFunction func: functions)
		{
			// Each step's output becomes the next step's input; with no enabled steps, the pool is
			// returned unfiltered.
			pool = func.apply(pool, usedMacAdr);
		}
		
		return pool;
	}

	
    @Override
    public synchronized void notifySettingsChanged(String key, String value) {
        if (settings == null) {
			// Creates a defaults object so the change can be applied even before the first
			// createRefPoints call.
			settings = new Beacon_RefPointPoolSettings();
		}

        // Steps are rebuilt only when the settings report that the value changed; an unchanged
        // value leaves the current steps in place.
        if (settings.doApplyAndReturnChanged(key, value)) {
            init(settings);
        }
    }

	public String[] dumpSettings() {
		// Reads the field once into a local so that the null check and the dump use the same
		// object, since this method is not synchronized.
		Beacon_RefPointPoolSettings currentSettings = settings;
		if (currentSettings != null) {
			return currentSettings.dumpSettings();
		} else {
			return new String[0];
		}
	}
}
