/*
 * Singleton that holds the latest beacon scan result and a counter that rises with each new
 * result. Results come either from real scans through setRealScan or from simulated walk items
 * through putSimulationScan. Only the source chosen by switchToRealScan or switchToSimulation is
 * accepted, and calls from the other source return without change. Switching resets the counter to
 * 0 and drops the current result, so readers comparing getActTactID see a fresh sequence. On SDK
 * levels below 18 no instance is built and getInstance returns null.
 */
package com.calterix.android.locator.beacon;

import android.os.Build;

import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.math.MathLocator;
import com.calterix.android.locator.walksimu.Beacon_WalkItem;

import java.util.Date;

public class Beacon_ActScanResultProvider {

	public static final int SCAN_SOURCE_REAL = 1;
	public static final int SCAN_SOURCE_SIMULATION = 2;

	private static Beacon_ActScanResultProvider instance = null;
	
	private Beacon_ScanResult actScan;
	/**
	 * Incremented before each stored result, so the first result after a reset gets ID 1, and 0
	 * means no result yet.
	 */
	private int tactID = 0;
	private Beacon_Scanner beaconScanner;
	
	private int activeScanSource = SCAN_SOURCE_REAL;
	
	private Beacon_ActScanResultProvider(){
		
		if(Build.VERSION.SDK_INT >= 18){
			beaconScanner = new Beacon_Scanner();
		}
	}	
	
	public int getActiveScanSource() {
		return activeScanSource;
	}
	
	/**
	 * Below SDK 18 the instance stays null.
	 */
	public static Beacon_ActScanResultProvider getInstance(){
		
		if(instance==null && Build.VERSION.SDK_INT >= 18){
			instance = new Beacon_ActScanResultProvider();
		}
		
		return instance;
	}
	
	public void startBeaconScan(){
		
		beaconScanner.startScan();
	}
	
	public void stopBeaconScan(){
		
		beaconScanner.stopScan();
	}
	
	public synchronized Beacon_ScanResult getActScanResult(){
		return this.actScan;
	}
	
	public synchronized int getActTactID(){		
		return this.tactID;
	}
	
	private synchronized void reset(){
		this.tactID = 0;
		this.actScan = null;
	}
	
	public synchronized void switchToRealScan(){
		this.reset();
		this.activeScanSource = SCAN_SOURCE_REAL;
	}
	
	public synchronized void switchToSimulation(){
		this.reset();
		this.activeScanSource = SCAN_SOURCE_SIMULATION;
	}
	
	/**
	 * Converts each simulated result into a BeaconInfo carrying RSSI, derived percentage, name and
	 * MAC, collects them into one Beacon_Scan, and stamps it with the current time and the next
	 * tact ID.
	 */
	public synchronized void putSimulationScan(Beacon_WalkItem item){

		
		if(this.activeScanSource != SCAN_SOURCE_SIMULATION){
			return;
		}
		
		Beacon_MyScanResult[] scanResults = item.getScanResults();
		BeaconInfo[] beaconInfos = new BeaconInfo[scanResults.length];
		
		Beacon_Scan scan = new Beacon_Scan();
		
		for(int i=0;i<beaconInfos.length;i++){
			
			Beacon_MyScanResult scanResult = scanResults[i];
			BeaconInfo newBeaconInfo = new BeaconInfo();
			
			newBeaconInfo.setSignalStrength( MathLocator.transformBeaconSignalStrengthToPercentage( scanResult.rssi ) );
			newBeaconInfo.setName( scanResult.NAME );
			newBeaconInfo.setRssi(scanResult.rssi);
			newBeaconInfo.setSignalStrength( MathLocator.transformBeaconSignalStrengthToPercentage(scanResult.rssi) );
			newBeaconInfo.setMacAddress( new MacAddress(scanResult.BSSID) );
			
			
			beaconInfos[i] = newBeaconInfo;
            // If addBeaconInfo throws, only that beacon is skipped and the loop continues with the
            // rest.
            try {
                scan.addBeaconInfo(newBeaconInfo);
            }catch(Exception ex){
                String s = ex.getMessage();
            }
		}
		
		long millis = new Date().getTime();
		
		this.tactID++;
		// Simulated results are tagged SRC_SERVER_SCAN, real ones SRC_REAL_SCAN, so consumers can
		// tell them apart.
		this.actScan = new Beacon_ScanResult(scan,millis,this.tactID, Beacon_ScanResult.SRC_SERVER_SCAN);
	}
	
	public synchronized void setRealScan(Beacon_Scan beaconScan){
		
		if(this.activeScanSource != SCAN_SOURCE_REAL){
			return;
		}
		
		long millis = new Date().getTime();
		
		this.tactID++;
		this.actScan = new Beacon_ScanResult(beaconScan,millis,this.tactID, Beacon_ScanResult.SRC_REAL_SCAN);
	}
    
}
