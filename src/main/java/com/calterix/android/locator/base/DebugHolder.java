package com.calterix.android.locator.base;

/**
 * This class is created in order to store any kind of debug data like e. g. filtered Wifi scans.
 * This class is a singleton. Use getInstance to retrieve access to this holder. 
 */
public class DebugHolder {
	
	private static DebugHolder instance;
	
	public static DebugHolder getInstance() {
		if(instance == null)
			instance = new DebugHolder();
		
		return instance;
	}
	
	private DebugHolder(){}
	
	
	/**
	 * Both holders start with null scans and are never replaced. Callers update their contents
	 * through the holders' setters, and every getter call returns the same objects.
	 */
	private Wifi_ScanDebugHolder dbWifiScan = new Wifi_ScanDebugHolder(null, null);
	private Beacon_ScanDebugHolder dbBeaconScan = new Beacon_ScanDebugHolder(null);
	
	public Wifi_ScanDebugHolder getWifiScan() {
		return dbWifiScan;
	}
	
	public Beacon_ScanDebugHolder getBeaconScan() {
		return this.dbBeaconScan;
	}
	
	
}
