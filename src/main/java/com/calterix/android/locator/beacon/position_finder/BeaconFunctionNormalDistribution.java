package com.calterix.android.locator.beacon.position_finder;

import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.beacon.BeaconInfo;
import com.calterix.android.locator.beacon.Beacon_MacAdrRouteHelper;
import com.calterix.android.locator.beacon.Beacon_RefPoint;
import com.calterix.android.locator.beacon.Beacon_ReferenceRouteMap;
import com.calterix.android.locator.beacon.Beacon_Scan;
import com.calterix.android.locator.bundle.LocationServiceBundleDataProvider;
import com.calterix.android.locator.math.NormalDistribution;

import java.util.Set;
import java.util.TreeMap;

class BeaconFunctionNormalDistribution extends BeaconPositionFinderFunction {

	private NormalDistribution normalDistribution;

	//used determination-mode
	public static final int MODE_POSITIVE_PROP = 1;
	public static final int MODE_NEGATIVE_PROP = 2;
	public static final int MODE_AVERAGE_PROP = 3;
	
	private boolean useNegCriterium;
	
	/**
	 * Lazy cache of densities indexed by scan value and reference value, each 0 to 100; fAvailable
	 * marks which cells of f are already filled.
	 */
	private boolean[][] fAvailable = new boolean[101][101];
	private float[][] f = new float[101][101];
	private final double PROP_AP_ALREADY_EXISTS = 0.8;
	private final double PROP_SEEN_IF_AP_EXISTS = 0.8;
	private final double PROP_AP_IN_SCAN = PROP_AP_ALREADY_EXISTS * PROP_SEEN_IF_AP_EXISTS;

	private int mode =  MODE_AVERAGE_PROP;	

	public BeaconFunctionNormalDistribution() {
		super("NormalDistributionFunction");
		
		this.init();
	}
	
	
	//set the used mode
	public void setMode(int mode) {		
		this.mode = mode;
	}
	

	public void setUseNegCriterium(boolean useNegCriterium) {
		this.useNegCriterium = useNegCriterium;
	}
	
	
	protected void init() {
		this.normalDistribution = new NormalDistribution();
	}
	
	
	//calculates the probability for specific scanresult-value
	//and reference-value
	protected double getProbability(int scanResultValue, int refValue) {
		try {	
			// An index outside 0..100 throws and is caught below, giving a probability of 0 that
			// is not cached.
			if (!this.fAvailable[scanResultValue][refValue]) {
				double sigma = this.getSigma(scanResultValue);
				this.normalDistribution.setExpectedValue(scanResultValue);
				this.normalDistribution.setSigma(sigma);
				//calc of the normal distribution
				double dFval = this.normalDistribution.f(refValue);
				this.fAvailable[scanResultValue][refValue] = true;
				this.f[scanResultValue][refValue] = (float)dFval;
			}
			
			return this.f[scanResultValue][refValue];
		} catch (Exception e) {
			//values outside of the cached table
		}
		return 0;
	}
	

	@Override
	public double calc(Beacon_RefPoint refPoint, Beacon_Scan scan) {
		double propAllAPIn = 1;
		double apFound = 0;
		int foundBeaconCount = 0;
		TreeMap<Long, Integer> scanMap, refMap;
		scanMap = scan.getScanCompcact().getSignalStrengthByMacAddresses();
		refMap = refPoint.getRefScan().getScanCompcact().getSignalStrengthByMacAddresses();
		
		Beacon_ReferenceRouteMap refRouteMap = LocationServiceBundleDataProvider.getInstance().getBeaconRefRouteMap();
		Beacon_MacAdrRouteHelper macAdrHelper = null;
		Set<MacAddress> refRouteMacAdresses = null;
		if (refRouteMap != null) {
			macAdrHelper = refRouteMap.getMacAdrRouteHelper();				
			if (macAdrHelper != null) {
				refRouteMacAdresses = macAdrHelper.getAllMacAdresses();
			}
		}
		
		//if using Route, only count the number of beacons according to route
		int countBeacons = 6;
		//only regard at maximum the beacons of a room/floor beacon-config
		//do not consider too much beacons by only regarding the strongest
		
		now:
		for (BeaconInfo beaconInfo : scan.getSortedBeaconInfosByQuality1MaxFirst()) {
			
			MacAddress macAdr = beaconInfo.getMacAddress();
			
			// When the route map has MAC addresses, beacons outside that set are skipped and do
			// not count toward the limit.
			if (refRouteMacAdresses != null) {			
				//check mac adress according to config. Only beacons which 
				//match the config (of floor and room) will be used
				if (!refRouteMacAdresses.contains(macAdr)) {
					continue now;
				}						
			}
			
			long macAdrAsLong = beaconInfo.getMacAddress().getLongVal();					
	
			// A beacon missing from the reference scan is compared against a reference value of 0.
			int refValue = 0;
			if (refMap.containsKey(macAdrAsLong)) {
				//receive the reference value with the corresponding mac address
				refValue = refMap.get(macAdrAsLong);
			}
			int scanResultValue = scanMap.get(macAdrAsLong);
					
					
			//get the probability
			double f = this.getProbability(scanResultValue, refValue);
			
			apFound++;
			// Floor at 0.001 so one mismatching beacon cannot drive the whole product to zero.
			if (f < 0.001) {
				f = 0.001;
			}
			
			//normalize by the probability of the reference value itself
			double fCorrection = this.getProbability(refValue, refValue);
			
			// The ratio divides by the density at the reference value's own peak.
			propAllAPIn *= (f / fCorrection);
					
			foundBeaconCount++;					

			// Stops after six used beacons; the scan is walked strongest first, so the weaker rest
			// are ignored.
			if (foundBeaconCount >= countBeacons) {
				break;
			}
		}
		//calculates the probability as geometric mean
		if (apFound > 0) {
			// Geometric mean of the ratios, e.g. ratios 0.5, 0.5 and 1 give 0.25^(1/3), about
			// 0.63.
			return Math.pow(propAllAPIn, (double)1/apFound);
		}
		// No usable beacon yields a fixed 0.9 rather than 0.
		return 0.9;
	}


	protected double getNegProbability(double probIn) {
		double negPropMin = 0.5;
		double negPropMax = 10;		
		
		if (probIn >= negPropMax) {
			return 1;
		}		
		return (probIn * (1-negPropMin)/negPropMax) + negPropMin;
	}


	@Override
	public void restart() {
		
		
	}
	
	
	protected double getSigma(double val) {

		//deviation grows with the value up to maxVal
		double maxVal = 30;
		// Sigma grows linearly from 2 at 0 to 10 at 30 and stays 10 above; e.g. 15 gives 15/30*8+2
		// = 6.
		if (val >= maxVal) {
			val = maxVal;
		}
		
		double maxStandardDeviation = 10;
		double minStandardDeviation = 2;
		return ((val / maxVal) * (maxStandardDeviation - minStandardDeviation)) + minStandardDeviation;
	}
}
