package com.calterix.android.locator.wifi.ap_processor;

import com.calterix.android.locator.wifi.Wifi_Scan;

/**
 * Nimmt die WifiScanergebnisse und dekoriert/transformiert die einzelnen Access-Points
 * mit einer Reihe von Funktionen.
 */
public class Wifi_ApProcessor {

	/**
	 * Applied in array order; each function gets the previous function's output.
	 */
	private Wifi_ApProcessorFunction[] functions;
	
	public 	Wifi_ApProcessor() {
		init();
	}
	
	/**
	 * create and prepare all functions
	 */
	private void init() {
		functions = new Wifi_ApProcessorFunction[1];
		functions[0] = new Wifi_ApProcessorFunctionRemoveSsid();
	}
	
	/**
	 * Returns the scan resulting from applying all functions to
	 * <code>unmodifiedScanReference</code>.
	 * @param unmodifiedScanReference
	 * @return 
	 */
	public Wifi_Scan doApProcessing(Wifi_Scan unmodifiedScanReference) {
		// If every function returns its input, the caller's own scan instance comes back.
		Wifi_Scan result = unmodifiedScanReference;
		for (Wifi_ApProcessorFunction f: functions) {
			result = f.apply(result);
		}
		return result;
	}
	
	
	
}
