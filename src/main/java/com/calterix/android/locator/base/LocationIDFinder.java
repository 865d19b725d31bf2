/*
 * Runs a polling thread that works out which stored location the device is in and asks
 * LocationServiceManager to switch to it. Every 200 ms it checks, in priority order: a location ID
 * saved under LOC_ID in the default shared preferences, then a local database match on the MAC
 * addresses of the latest Wi-Fi or beacon scan, then the same lookup through a server service. The
 * first positive ID that differs from the active one triggers switchToLocation and ends the loop.
 * Scans older than 300 seconds are ignored.
 */
package com.calterix.android.locator.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.calterix.android.locator.beacon.Beacon_ActScanResultProvider;
import com.calterix.android.locator.beacon.Beacon_ScanResult;
import com.calterix.android.locator.bundle.Bundle_WifiServices;
import com.calterix.android.locator.wifi.Wifi_ActScanResultProvider;
import com.calterix.android.locator.wifi.Wifi_ScanResult;

import java.util.Date;

class LocationIDFinder implements Runnable {
	private static LocationIDFinder instance = null;

	/**
	 * Scans whose time stamp is this many seconds old or older are not used for a lookup.
	 */
	private static final int SCAN_VALID_TIMEOUT_IN_SEC = 300;
	/**
	 * When non-zero, both lookups return this ID at once without reading any scan.
	 */
	private int LOCAION_OVERRIDE = 0; // for testing purpose
	private Thread thread;
	private volatile boolean stopFlag = false;
	private Wifi_ActScanResultProvider actWifiScanResultProvider;
	private Beacon_ActScanResultProvider actBleScanResultProvider;
	
	
	public static LocationIDFinder getInstance() {
		if (instance == null)
			instance = new LocationIDFinder();

		return instance;
	}

	private LocationIDFinder() {
		actWifiScanResultProvider = Wifi_ActScanResultProvider.getInstance();
		actBleScanResultProvider = Beacon_ActScanResultProvider.getInstance();
	}

	public void start() {
		stopFlag = false;
		thread = new Thread(this);
		if (GlobalDataLocator.getInstance().isDebug()) {
			thread.setName("LocationIDFinder");
		}
		thread.start();
	}

	/**
	 * The thread sees the flag at its next loop check, after the lookup in progress and at most
	 * one 200 ms sleep.
	 */
	public void stop() {
		stopFlag = true;
	}

	/**
	 * Looks up the Wi-Fi scan's addresses first and tries the beacon scan only when that gave no
	 * ID above 0. Returns -1 when neither scan exists or is fresh. For example, a scan stamped 400
	 * s ago gives deltaSec 400, which is not below 300, so it is skipped.
	 */
	private int testLocationIdByDatabase() {
		int locationID = -1;
				
		if (LOCAION_OVERRIDE != 0) {
			return LOCAION_OVERRIDE;
		}
		
		Wifi_ScanResult wifiScanResult = null;		
		if (actWifiScanResultProvider != null) {
			wifiScanResult = actWifiScanResultProvider.getActScanResult();
		}		

		Beacon_ScanResult bleScanResult = null;
		if (actBleScanResultProvider != null) {
			bleScanResult = actBleScanResultProvider.getActScanResult();
		}		

		if(wifiScanResult != null){
			Date nowD = new Date();
			// Time stamps are in milliseconds; both are truncated to whole seconds before
			// subtracting.
			long nowLong = nowD.getTime()/1000;
			long scanTimeSec = wifiScanResult.timeStamp/1000;
			long deltaSec = nowLong-scanTimeSec;

			if(deltaSec<SCAN_VALID_TIMEOUT_IN_SEC){ 
				MacAddress[] macList = wifiScanResult.getScan().getUsedMacAdr();

				GlobalDataLocator globData = GlobalDataLocator.getInstance();
				// getDB is null until createLocationDatabase has run, so the database must exist
				// before this lookup finds a fresh scan.
				DatabaseHelper db = globData.getDB();
				locationID = db.findLocation(macList);
			}
		}

		if (locationID < 1 && bleScanResult != null) {
			Date nowD = new Date();
			long nowLong = nowD.getTime()/1000;
			long scanTimeSec = bleScanResult.timeStamp/1000;
			long deltaSec = nowLong-scanTimeSec;

			if(deltaSec<SCAN_VALID_TIMEOUT_IN_SEC){ 
				MacAddress[] macList = bleScanResult.getScan().getUsedMacAdr();

				GlobalDataLocator globData = GlobalDataLocator.getInstance();
				DatabaseHelper db = globData.getDB();
				locationID = db.findLocation(macList);
			}
		}
		
		return locationID;

	}

	/**
	 * Uses the same order and freshness rule as the database lookup, but asks Bundle_WifiServices
	 * for the ID. The GOinError passed in is new each time and is not read afterwards.
	 */
	private int testLocationByServer() {
		int locationID=-1;

		if (LOCAION_OVERRIDE != 0) {
			return LOCAION_OVERRIDE;
		}
		
		Bundle_WifiServices service = new Bundle_WifiServices();

		Wifi_ScanResult wifiScanResult = null;		
		if (actWifiScanResultProvider != null) {
			wifiScanResult = actWifiScanResultProvider.getActScanResult();
		}		

		Beacon_ScanResult bleScanResult = null;
		if (actBleScanResultProvider != null) {
			bleScanResult = actBleScanResultProvider.getActScanResult();
		}		

		if(wifiScanResult != null){
			Date nowD = new Date();
			long nowLong = nowD.getTime()/1000;
			long scanTimeSec = wifiScanResult.timeStamp/1000;
			long deltaSec = nowLong-scanTimeSec;

			if(deltaSec<SCAN_VALID_TIMEOUT_IN_SEC){
				MacAddress[] macAddrs = wifiScanResult.getScan().getUsedMacAdr();

				GOinError err = new GOinError();		
				locationID = service.getLocationID(macAddrs, err);
			}
		}

		if (locationID < 1 && bleScanResult != null) {
			Date nowD = new Date();
			long nowLong = nowD.getTime()/1000;
			long scanTimeSec = bleScanResult.timeStamp/1000;
			long deltaSec = nowLong-scanTimeSec;

			if(deltaSec<SCAN_VALID_TIMEOUT_IN_SEC){
				MacAddress[] macAddrs = bleScanResult.getScan().getUsedMacAdr();

				GOinError err = new GOinError();		
				locationID = service.getLocationID(macAddrs, err);
			}
		}

		return locationID;
	}

	@Override
	public void run() {
		int locationIDFromDB = -1;
		int locationIDFromServer = -1;

		LocationServiceManager serviceManager = LocationServiceManager.getInstance(); 
		int oldLocationID = serviceManager.getActiveLocationID();

		while (stopFlag == false) {
			Log.i("calterix_locator", "locationIDFinder");

			// first check database
			locationIDFromDB =testLocationIdByDatabase(); 

			// check for user defined location
			int locationIDFromInit = getLocationIdFromInit(); 

			// Refreshing from the manager each pass means an ID equal to the currently active
			// location never triggers a switch.
			if(oldLocationID != serviceManager.getActiveLocationID()) {
				oldLocationID = serviceManager.getActiveLocationID(); 
			}
				
			// A positive preference ID overrides the other sources: even when it equals the active
			// location, neither the database nor the server is asked. A stored 0 also skips both.
			// Only a negative value, such as the default -1, lets them run.
			if((locationIDFromInit>0)&&(locationIDFromInit != oldLocationID)){ // user defined location
					serviceManager.switchToLocation(locationIDFromInit);
					stopFlag = true;
			}else if(locationIDFromInit<0){
				if((locationIDFromDB>0)&&(locationIDFromDB != oldLocationID)){
					serviceManager.switchToLocation(locationIDFromDB);
					stopFlag = true;
				} else {
					// The server is asked only when the database gave no new positive ID, so it is
					// queried on every pass while nothing new is found.
					locationIDFromServer =testLocationByServer(); 
					
					if((locationIDFromServer>0)&&(locationIDFromServer != oldLocationID)){
						serviceManager.switchToLocation(locationIDFromServer);					
						stopFlag = true;
						// Skips the sleep; the loop then exits because stopFlag is set.
						continue;
					}
				}
			}

			try {
				Thread.sleep(200);
			} catch (Exception e) {
			}
		}
		// Leaves the flag false once the loop ends, whether it ended by a switch or by stop.
		stopFlag = false;
	}
	
	/**
	 * Reads LOC_ID from the app's default shared preferences, or -1 when absent; AppContextHolder
	 * must already hold a context.
	 */
	private int getLocationIdFromInit() {
		// location ID stored in the default shared preferences
		Context context = AppContextHolder.getInstance().getAppContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);	

		int locationID = prefs.getInt("LOC_ID",-1);
		return locationID;
	}

}
