/*
 * Drops each reference point whose reference scan has no access point entries keyed by MAC
 * address. The remaining points go into a new list in their original order. The class keeps no
 * state, so restart has nothing to reset.
 */
package com.calterix.android.locator.wifi.ref_point_pool_processor;

import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.wifi.Wifi_RefPoint;

import java.util.ArrayList;

class Wifi_FunctionRemoveEmptyRefPts extends Wifi_RefPointPoolFunction
{
	public Wifi_FunctionRemoveEmptyRefPts()
	{
		super("RemoveEmptyRefPts");
	}
	
	@Override
	public ArrayList<Wifi_RefPoint> apply(ArrayList<Wifi_RefPoint> refPointsOfNeededRoutesForScan, MacAddress[] macAdrForScan)
	{
		ArrayList<Wifi_RefPoint> result = new ArrayList<Wifi_RefPoint>();

		for (Wifi_RefPoint refPt : refPointsOfNeededRoutesForScan)
		{
			// Counts the access point entries in the point's reference scan; zero means the scan
			// recorded no access points.
			int emptyCount = refPt.getRefScan().getAccessPointInfoByMacAdr().size();
			if (emptyCount == 0)
			{
				continue;
			}
			
			result.add(refPt);
		}
		
		return result;
	}
	
	/**
	 * No state to clear, so this is empty.
	 */
	@Override
	public void restart ()
	{
		
	}
}
