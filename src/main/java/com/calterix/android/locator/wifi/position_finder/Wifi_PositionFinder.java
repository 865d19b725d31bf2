package com.calterix.android.locator.wifi.position_finder;

import com.calterix.android.locator.interfaces.ISettingsChanged;
import com.calterix.android.locator.wifi.Wifi_Position;
import com.calterix.android.locator.wifi.Wifi_RefPoint;
import com.calterix.android.locator.wifi.Wifi_RefPointCompact;
import com.calterix.android.locator.wifi.Wifi_Scan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Main Class to find probable positions for a given Wifi_Scan. Initilize once
 * and use the interface <code>getPossiblePositions</code> with input Scans to
 * get possible refpoints with a calculated probability for each point.
 * 
 * 
 */
public class Wifi_PositionFinder implements ISettingsChanged {

	private ArrayList<Wifi_PositionFinderFunction> functions;

	private Wifi_PositionFinderSettings settings;

	private final WifiPositionComparator wifiPositionComparator = new WifiPositionComparator();

	/**
	 * Use this method to notify the class on settings (see
	 * {@link Wifi_PositionFinderSettings}) being changed during run.
	 */
	@Override
	public void notifySettingsChanged(String namespace, String key) {
		// Settings created here start from the settings defaults, not from
		// buildSettingsByAppConfigAndDefault. The function list is rebuilt only when the change
		// was applied.
		if (settings == null)
			settings = new Wifi_PositionFinderSettings();
		if (settings.doApplyAndReturnChanged(namespace, key))
			init(settings);
	}

	private boolean isInitDone = false;

	
    /**
     * Builds the default settings which are used if no settings were applied
     * before the first call of <code>getPossiblePositions</code>.
     **/
	private Wifi_PositionFinderSettings buildSettingsByAppConfigAndDefault() {
		Wifi_PositionFinderSettings s = new Wifi_PositionFinderSettings();
		s.setNormalDistribution_On(true);
		s.setNormalDistribution_UseNegOn(true);
		s.setNormalDistribution_Mode(Wifi_FunctionNormalDistribution.MODE_POSITIVE_PROP);
		s.setNormalDistribution_Factor(1);
		return s;
	}

	/**
	 * Prepares the functions with the given settings and is called
	 * instantly if the getPossiblePosition function is called before
	 * being set.
	 * 
	 * @param s
	 */
	protected void init(Wifi_PositionFinderSettings s) {
		// Replaces the whole function list. A disabled normal distribution leaves it empty, and
		// every result is then 0.
		functions = new ArrayList<Wifi_PositionFinderFunction>();

		if (s.getNormalDistribution_On()) {
			Wifi_FunctionNormalDistribution fu = new Wifi_FunctionNormalDistribution();
			fu.setFactor(s.getNormalDistribution_Factor());
			fu.setUseNegCriterium(s.getNormalDistribution_UseNegOn());
			fu.setMode(s.getNormalDistribution_Mode());
			functions.add(fu);
		}

		settings = s;
		isInitDone = true;
	}

	/**
	 * calculates the result over every activated function
	 * and takes the weight of every function into account
	 * 
	 * @param refPoint
	 * @param realScan
	 * @return
	 */
	protected double calcFunctionResultCompact(Wifi_RefPointCompact refPoint,
			Wifi_Scan realScan) {
		double resultSum = 0;
		double relevanceSum = 0;
		for (Wifi_PositionFinderFunction f : functions) {
			double functionResult = f
					.calcCompact(refPoint, realScan);
			// Weighted mean over the functions. Example: a single function with factor 1 and
			// result 0.4 gives 0.4.
			resultSum += functionResult * f.getFactor();
			relevanceSum += f.getFactor();
		}

		// No functions, or factors summing to 0, give 0 instead of a division by zero.
		if (relevanceSum == 0)
			return 0;
		return resultSum / relevanceSum;
	}

	/**
	 * the central interface to provide positions for a list of
	 * {@link Wifi_RefPoint} and a real scan. the result will be probable
	 * positions holding the probability and the refpoint to identify them,
	 * sorted with the most probable position first
	 * 
	 * @param route
	 *            The reference-points to rate
	 * @param realScan
	 *            The scan to compare the reference-points with
	 * @return a list {@link Wifi_Position} for the given reference-points
	 */
	public ArrayList<Wifi_Position> getPossiblePositions(ArrayList<Wifi_RefPoint> route,
			Wifi_Scan realScan) {
		if (!isInitDone) {
			init(buildSettingsByAppConfigAndDefault());
		}

		// An empty route gives an empty list.
		ArrayList<Wifi_Position> theResults = new ArrayList<Wifi_Position>(); 

		for (Wifi_RefPoint refPoint : route) {

			Wifi_RefPointCompact compactPoint = new Wifi_RefPointCompact(refPoint);
			
			Wifi_Position p = new Wifi_Position();
			p.setResult(calcFunctionResultCompact(compactPoint, realScan));
			p.setRefPoint(refPoint);
			theResults.add(p);
		}

		// Sorted with the highest result first. The sort is stable, so equal results keep route
		// order.
		Collections.sort(theResults,wifiPositionComparator);
		return theResults;
	}

	public String[] dumpSettings() {
		// Before any init or settings change, an empty array is returned.
		if (settings != null)
			return settings.dumpSettings();
		return new String[0];
	}

	/**
	 * Descending order. NaN results compare as equal to everything.
	 */
	private class WifiPositionComparator implements Comparator<Wifi_Position>{

		@Override
		public int compare(Wifi_Position object1, Wifi_Position object2) {
			double rB = object1.getResult();
			double rC = object2.getResult();
			if (rB<rC)
				return 1;
			if (rB>rC)
				return -1;
			return 0;
		}
		
	}
}
