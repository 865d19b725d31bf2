package com.calterix.android.locator.wifi.position_finder;

import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.bundle.LocationServiceBundleDataProvider;
import com.calterix.android.locator.wifi.AccessPointInfo;
import com.calterix.android.locator.wifi.Wifi_MacAdrRouteHelper;
import com.calterix.android.locator.wifi.Wifi_RefPointCompact;
import com.calterix.android.locator.wifi.Wifi_ReferenceRouteMap;
import com.calterix.android.locator.wifi.Wifi_Scan;

import java.util.Set;
import java.util.TreeMap;

/**
 * Calculates the probability that the scan affirms the reference scan with each
 * access point visible in both scans.
 * 
 */
public class Wifi_FunctionNormalDistribution extends
		Wifi_PositionFinderFunction {

	public final static int MODE_POSITIVE_PROP = 1;
	public final static int MODE_NEGATIVE_PROP = 2;
	public final static int MODE_AVERAGE_PROP = MODE_POSITIVE_PROP
			| MODE_NEGATIVE_PROP;

	/**
	 * Cache of density values indexed by [reference rssi][scan rssi]. Both values must lie in
	 * 0..100.
	 */
	private boolean[][] fAvailable = new boolean[101][101];
	private float[][] f = new float[101][101];
	private Wifi_NormalDistribution normalDistribution;
	private boolean useNegCriterium;

	/** Wahrscheinlichkeit des Matchings, die wir annehmen, dass ein AP vorkommt */
	private final double PROP_AP_ALREADY_EXISTS = 0.8;

	/**
	 * Wahrscheinlichkeit des Matchings, die wir annehmen, dass derselbe AP
	 * nochmal gefunden wird
	 */
	private final double PROP_SEEN_IF_AP_EXISTS = 0.8;

	/**
	 * Anteil von APs in einem Scan, der den referenz scan bestätigt in
	 * Abhängigkeit von APs in der Referenzscan
	 */
	private final double PROP_AP_IN_SCAN = PROP_AP_ALREADY_EXISTS
			* PROP_SEEN_IF_AP_EXISTS;

	private int mode = MODE_AVERAGE_PROP;

	/**
	 * Sets the DistributionMode to either positive or negative calulcation or
	 * average
	 * 
	 * @param mode
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Enables the function to take negative criteriums into account
	 * 
	 * @param useNegCriterium
	 */
	public void setUseNegCriterium(boolean useNegCriterium) {
		this.useNegCriterium = useNegCriterium;
	}

	public Wifi_FunctionNormalDistribution() {
		super("NormalDistributionFunction");
		init();
	}

	protected void init() {
		normalDistribution = new Wifi_NormalDistribution();
	}

	/**
	 * Caching by value pair is correct only because sigma depends on rssiRefPoint alone.
	 */
	protected double getProbability(int rssiRefPoint, int rssiScan) {
		// Optimierung: Funktioniert nur bei gleichen werten stets bei derselben
		// Referenz
		if (!fAvailable[rssiRefPoint][rssiScan]) {
			double sigma = getSigma(rssiRefPoint);
			normalDistribution.setExpectedValue(rssiRefPoint);
			normalDistribution.setSigma(sigma);
			double result = normalDistribution.f(rssiScan);
			fAvailable[rssiRefPoint][rssiScan] = true;
			f[rssiRefPoint][rssiScan] = (float) result;
		}
		return f[rssiRefPoint][rssiScan];
	}

	/**
	 * @return the probability that wherein the signal is not received
	 */
	protected double getNegProbability(double rssiScan) {
		// Rises linearly from 0.5 at 0 to 1 at 10. For example, 5 gives 0.75.
		if (rssiScan >= 10)
			return 1;
		return (0.5 * rssiScan / 10) + 0.5;
	}

	/**
	 * Returns the Standard deviation for the normal distribution depending on
	 * the rssi value of the reference point. The standard deviation grows
	 * linearly with the rssi value from 2 up to 10 and remains constant for
	 * rssi values of 30 and above.
	 * 
	 * @param rssiRefPoint
	 * @return
	 */
	protected double getSigma(double rssiRefPoint) {
		// Examples: reference 0 gives sigma 2, reference 15 gives 2 + 8 * 0.5 = 6, and 30 or above
		// gives 10.
		double maxSigma = 10, minSigma = 2, highestRssiLimit = 30;
		double ratio = rssiRefPoint / highestRssiLimit;
		ratio = ratio > 1 ? 1 : ratio;
		double sigma = minSigma + (maxSigma - minSigma) * ratio;
		return sigma;
	}

	@Override
	public void restart() {
	}

	@Override
	public double calcCompact(Wifi_RefPointCompact c, Wifi_Scan scan) {
		TreeMap<Long, Integer> scanTable = scan.getScanCompcact()
				.getSignalStrengthByMacAddresses();
		TreeMap<Long, Integer> refTable = c.getRefScan()
				.getSignalStrengthByMacAddresses();
		Wifi_ReferenceRouteMap wifiReferenceRouteMap = LocationServiceBundleDataProvider
				.getInstance().getWifiRefRouteMap();

		Set<MacAddress> allowedMacAdrForCurrentRoute = null;
		if (wifiReferenceRouteMap != null) {
			Wifi_MacAdrRouteHelper helper = wifiReferenceRouteMap
					.getMacAdrRouteHelper();
			if (helper != null)
				allowedMacAdrForCurrentRoute = helper.getAllMacAdresses();
		}

		// APs in Referenzpoint.
		double ap_count = 0;
		double ap_proOne_sum = 1;
		// only the strongest access points of the scan are taken into account
		int i=5;
		for (AccessPointInfo api_element : scan.getSortedAccessPointInfosByQuality1MaxFirst()) {
			// ignore access points which are not part of the
			// current route
			MacAddress macAdress = api_element.getMacAddress();
			if (allowedMacAdrForCurrentRoute != null
					&& !allowedMacAdrForCurrentRoute.contains(macAdress)) {
				continue;
			}
			long macAdressAsLong = api_element.getMacAddress()
					.getLongVal();
			// Der RSSI in der Referenz-Liste, 0 wenn der AP dort fehlt
			int ref_rssi = 0;
			if (refTable.containsKey(macAdressAsLong)) {
				ref_rssi = refTable.get(macAdressAsLong);
			}
			// Every access point of the scan must have an entry in scanTable; a null value would
			// fail on unboxing.
			double proOne_rssi = getProbability(ref_rssi, scanTable.get(macAdressAsLong));
			ap_count++;
			if (proOne_rssi < 0.001)
				proOne_rssi = 0.001;
			// calculate product for probability of the fitting
			ap_proOne_sum *= proOne_rssi / getProbability(ref_rssi, ref_rssi);
			if (i <= 0)
				break;
			i--;
		}

		double result;
		if (ap_count > 0.0) { 
		    // Geometric mean of the factors. Example: 0.64 and 0.25 give sqrt(0.16) = 0.4.
		    result = Math.pow(ap_proOne_sum, 1.0 / ap_count);
		}
		else {
		    result = 0.9; // Lieber der hohe Wert, anstatt funktion komplett
		    // wegzulassen.
		}
		return result;
	}
}
