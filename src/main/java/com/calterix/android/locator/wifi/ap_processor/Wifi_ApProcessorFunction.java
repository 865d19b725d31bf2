package com.calterix.android.locator.wifi.ap_processor;

import com.calterix.android.locator.wifi.Wifi_Scan;

/**
 * An implementation may return its input unchanged or build a new scan; callers must not rely on
 * either.
 */
abstract class Wifi_ApProcessorFunction {

	/**
	 * Wendet die Funktion auf den Scan an und liefert den resultierenden Scan.
	 * @param inputScanner
	 * @return
	 */
	public abstract  Wifi_Scan apply(Wifi_Scan inputScanner);
}
