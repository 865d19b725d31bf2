/*
 * Gives a fixed quality for any list, including null or empty, since the argument is never read.
 */
package com.calterix.android.locator.math;

import com.calterix.android.locator.wifi.Wifi_Position;

import java.util.ArrayList;

public class Math_CalcWifiQualitiy {

	/**
	 * @return wifi quality, currently always 1.0
	 */
	public static float calcWifiQuality( ArrayList<Wifi_Position> observedWifiBases ) {
	    return 1.0f;
	}
	
}
