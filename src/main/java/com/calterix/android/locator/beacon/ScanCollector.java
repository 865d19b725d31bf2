/*
 * Gathers BLE sightings between extractions, keeping one entry per MAC address. onLeScan keeps the
 * first sighting's name, tx power, minor and major, and folds each new RSSI into a running value.
 * extractBeaconScan turns the collected entries into a Beacon_Scan, empties both maps to start the
 * next window, and broadcasts the device count.
 */
package com.calterix.android.locator.beacon;

import android.content.Context;

import com.calterix.android.locator.Utils;
import com.calterix.android.locator.base.AppContextHolder;

import java.util.TreeMap;

/**
 * Stellt gescannte Beacons zusammen und führt Geräte mit gleicher Mac-Adresse zusammen
 * Hält rohe Beacon Daten 
 *
 */
class ScanCollector { 
	
	private TreeMap<String, Integer> collectScans;
    private TreeMap<String, BeaconRawData> rawDataByMacAdr;
    
    public ScanCollector(){
    	this.collectScans    = new TreeMap<String, Integer>();
    	this.rawDataByMacAdr = new TreeMap<String, BeaconRawData>();
    }
    
    public synchronized Beacon_Scan extractBeaconScan(){
    	Beacon_Scan ret = new Beacon_Scan();
    	
    	for(String macAdr: this.collectScans.keySet()){
    		int rssi = this.collectScans.get(macAdr);
    		
    		// onLeScan stores a MAC's raw data before its RSSI, so every MAC in collectScans also
    		// has raw data.
    		if(this.rawDataByMacAdr.containsKey(macAdr)==true){    		
	    		BeaconRawData raw_data = this.rawDataByMacAdr.get(macAdr);
	    		BeaconInfo bi = new BeaconInfo(macAdr, rssi, raw_data.name, raw_data.txPower, raw_data.minor, raw_data.major);
	    		ret.addBeaconInfo(bi);
    		}
    	}
    	
    	this.collectScans.clear();
    	this.rawDataByMacAdr.clear();

    	Context applicationContext = AppContextHolder.getInstance().getAppContext();
    	Utils.sendDeviceCountFoundBroadcastIntent(
    			applicationContext, 
    			ret.getBeaconInfos().length, 
    			ret.getBeaconInfos()
    			);

    	return ret;
    }
    
    
    public synchronized void reset() {
    	this.rawDataByMacAdr.clear();
    	this.collectScans.clear();
	}

    public synchronized void onLeScan(String macAdr, int RSSI, String name, short txPower, String minor, String major) {
    	try{

	        if(this.rawDataByMacAdr.containsKey(macAdr)==false){
	        	BeaconRawData raw_data = new BeaconRawData(txPower, name, minor, major);     
	        	this.rawDataByMacAdr.put(macAdr, raw_data);
	        }
	        
	        if( this.collectScans.containsKey(macAdr)==false ){
	        	this.collectScans.put(macAdr, RSSI);
	        } else {
	        	int existing_rssi = this.collectScans.get(macAdr);
	        	// Averaging with the stored value weights recent readings. For example, -70 then
	        	// -80 gives -75, and a following -60 gives (-60 + -75) / 2 = -67 after integer
	        	// division.
	        	int mean_rssi = (RSSI+existing_rssi)/2;
	        	
	        	this.collectScans.put(macAdr, mean_rssi);
	        }
    	} catch(Exception ex){
    		ex.getMessage();
    	}



    }
    
    
}
