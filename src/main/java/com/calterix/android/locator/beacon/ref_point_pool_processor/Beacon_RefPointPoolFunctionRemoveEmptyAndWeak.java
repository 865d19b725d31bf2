/*
 * Filters the pool down to the reference points whose reference scan has at least one beacon
 * reading with a signal strength above zero. The kept points go into a new list in their input
 * order. The input list is left unmodified, and usedMacAr is not read.
 */
package com.calterix.android.locator.beacon.ref_point_pool_processor;

import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.beacon.BeaconInfo;
import com.calterix.android.locator.beacon.Beacon_RefPoint;
import com.calterix.android.locator.beacon.Beacon_Scan;

import java.util.ArrayList;

class Beacon_RefPointPoolFunctionRemoveEmptyAndWeak extends Beacon_RefPointPoolFunction
{
	public Beacon_RefPointPoolFunctionRemoveEmptyAndWeak()
	{
		super("RemoveEmptyAndWeak");
	}
	
	@Override
	public ArrayList<Beacon_RefPoint> apply(ArrayList<Beacon_RefPoint> input, MacAddress[] usedMacAr) 
	{
		ArrayList<Beacon_RefPoint> ret = new ArrayList<Beacon_RefPoint>();
		for(Beacon_RefPoint rp : input){          	
			Beacon_Scan refScan = rp.getRefScan();
			// Scans with no beacons are skipped before their infos are read, so an empty scan
			// never reaches the inner loop.
			if (refScan.getNumBeacons() < 1) {
				continue;
			}
			
		    BeaconInfo[] beaconInfos = refScan.getBeaconInfos();
		    boolean okFound = false;
		    for (BeaconInfo bInfo : beaconInfos) {
		    	// Only strictly positive strengths count; a reading of 0 or less does not mark the
		    	// point as usable. The loop keeps running after a hit.
		    	if (bInfo.getSignalStrength() > 0) {
		    		okFound = true;
		    	}
		    }
		    // keep each ref point only once, however many usable beacons it has
		    if (okFound) {
		    	ret.add(rp);
		    }
        }
		return ret;
	}

	/**
	 * No state is kept between calls, so there is nothing to reset.
	 */
	@Override
	public void restart() {
		// nothing to do
	}
}
