/*
 * Filters a Wifi_Scan by dropping each access point whose SSID the exclude table from
 * LocationServiceBundleDataProvider marks, and builds a new scan from the rest; the table is
 * looked up on first use and then kept.
 */
package com.calterix.android.locator.wifi.ap_processor;

import com.calterix.android.locator.bundle.LocationServiceBundleDataProvider;
import com.calterix.android.locator.wifi.AccessPointInfo;
import com.calterix.android.locator.wifi.ApExcludeTable;
import com.calterix.android.locator.wifi.Wifi_Scan;

class Wifi_ApProcessorFunctionRemoveSsid extends Wifi_ApProcessorFunction {

    private ApExcludeTable apExcludeTable = null;
    
    public Wifi_ApProcessorFunctionRemoveSsid() {
    }

	@Override
	public Wifi_Scan apply(Wifi_Scan inputScanner) {
		
		//table is only loaded on demand
		if (apExcludeTable==null){
			apExcludeTable = LocationServiceBundleDataProvider.getInstance()
    						.getApExcludeTable();
		}
		// With no table available, the input scan itself is returned unfiltered, and the lookup is
		// retried on the next call.
		if (apExcludeTable==null) {
			return inputScanner;
		}

		Wifi_Scan result = new Wifi_Scan();
		for (AccessPointInfo api_element : inputScanner.getAccessPointInfos()) {
			String ssid = api_element.getSsid();
			if (!apExcludeTable.excludeSsid(ssid))
				result.addAP(api_element); // add only if NOT excluded
		}
		return result;
	}
	


}
