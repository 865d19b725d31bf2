/*
 * Gives one place to read debug values: relative height and height slope from the pressure
 * provider, the last GPS location, passive time, the pole dump and the Wi-Fi calculation settings.
 * Each of these is fetched from its singleton at call time. Scan and raw-data requests go through
 * a Locator that must first be passed to setLocator. Until then, those getters return null and the
 * start calls do nothing.
 */
package com.calterix.android.locator.base;

import android.location.Location;

import com.calterix.android.locator.Locator;
import com.calterix.android.locator.gps.Gps_ActScanResultProvider;
import com.calterix.android.locator.math.MathLocator;
import com.calterix.android.locator.pressure.Pressure_ActScanResultProvider;
import com.calterix.android.locator.wifi.Wifi_PositionCalcThread;

public class DevelopInterface {
	/**
	 * Created on the first getInstance call and returned on every later call.
	 */
	private static DevelopInterface instance = null;
	private Locator locator;
	
 	public static DevelopInterface getInstance() {
		if (instance == null)
			instance = new DevelopInterface();
		return instance;
	}

	private DevelopInterface() {
	}
	
	/**
	 * Subtracts the watcher's stored pressure offset from the current reading, so the height
	 * MathLocator computes is relative to that offset rather than absolute.
	 */
	public float getActPressureRelHeightInMeter() {
		float offset = Pressure_ActScanResultProvider.getInstance().getPressureLevelWatcher().getPressureOffset();
		float rel = Pressure_ActScanResultProvider.getInstance().getPressure() - offset;
		return MathLocator.relPressureToHeight(rel);		
	}
	
	public Location getGps() {
		return Gps_ActScanResultProvider.getInstance().getLocation();
	}
	
	public float getHeightSlope() {
		// Scales the watcher's slope down by ten; a slope of 25 returns 2.5.
		return Pressure_ActScanResultProvider.getInstance().getPressureLevelWatcher().getSlope()/10f;
	}

	public float getPressure() {
		return Pressure_ActScanResultProvider.getInstance().getPressure();
	}

	public String[] getPoleDump() {
		return Pressure_ActScanResultProvider.getInstance().getPressureLevelWatcher().dumpPoles();
	}

	public long passiveTimeInSeconds() {
		return (LocationServiceManager.getInstance().getPassiveTimeInSeconds());
	}

	/**
	 * Scan and raw-data calls below stay no-ops or return null until this is called with a
	 * non-null Locator.
	 */
	public void setLocator(Locator locator) {
		this.locator = locator;		
	}
	
	public String[]getWifiScanResult(){
		if(locator !=null){
			return locator.getWifiScanResult();
		}else{
			return null;
		}
	}
	
	public String[]getBeaconScanResult(){
		if(locator !=null){
			return locator.getBeaconScanResult();
		}else{
			return null;
		}
	}

	public String getRawData(){
		if(locator !=null){
			return locator.getRawData();
		}else{
			return null;
		}
	}

	public void startGetRawData(){
		if(locator !=null){
			locator.serviceStartGetRawData();
		}
	}
	
	
	public void startGetScanResult(){
		if(locator !=null){
			locator.serviceStartGetWifiScans();
		}
	}
	
	public void startGetScanResultAfterAp(){
		if(locator !=null){
			locator.serviceStartGetWifiScansAfterAp();
		}
	}
	
	public void startGetBeaconScanResult(){
		if(locator !=null){
			locator.serviceStartGetBeaconScans();
		}
	}

	/**
	 * Independent of the Locator field: the Wi-Fi position thread singleton is read directly.
	 */
	public String[] getSettings() {
		Wifi_PositionCalcThread instance = Wifi_PositionCalcThread.getInstance();
		return instance.dumpSettings();
	}

	
	
}
