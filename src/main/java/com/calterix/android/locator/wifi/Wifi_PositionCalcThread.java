/*
 * Background worker that polls Wifi_ActScanResultProvider every 200 ms. Each time the tact id
 * changes, it runs the new scan through a fixed pipeline: AP processing, loading the routes the
 * scan's MACs need, building reference points, searching candidate positions, and post-processing.
 * A surviving position gets the route map's location id, is published to Wifi_PositionProvider,
 * and is then scored by LevelQualityWatcher. start spawns the thread, and stop clears the flag so
 * the loop ends at its next check.
 */
package com.calterix.android.locator.wifi;

import android.util.Log;

import com.calterix.android.locator.base.DebugHolder;
import com.calterix.android.locator.base.GlobalDataLocator;
import com.calterix.android.locator.bundle.LocationServiceBundleDataProvider;
import com.calterix.android.locator.level.LevelQualityWatcher;
import com.calterix.android.locator.wifi.ap_processor.Wifi_ApProcessor;
import com.calterix.android.locator.wifi.position_finder.Wifi_PositionFinder;
import com.calterix.android.locator.wifi.position_post_processor.Wifi_PositionPostProcessor;
import com.calterix.android.locator.wifi.ref_point_pool_processor.Wifi_RefPointPoolProcessor;

import java.util.ArrayList;
import java.util.Date;

public class Wifi_PositionCalcThread implements Runnable {
	
	/**
	 * Shared instance created lazily by getInstance.
	 */
	private static Wifi_PositionCalcThread instance = null;
	
	public static Wifi_PositionCalcThread getInstance() {
		if (instance == null) {
			instance = new Wifi_PositionCalcThread();
		}
		
		return instance;
	}
	
	private Thread threadWifiPos;
	private int applyScanResultCount = 0;
	private volatile boolean doRun = false;
	
	private final Wifi_ApProcessor apProcessor = new Wifi_ApProcessor();
	private final Wifi_RefPointPoolProcessor refPointPoolProcessor = new Wifi_RefPointPoolProcessor();
	private final Wifi_PositionFinder positionFinder = new Wifi_PositionFinder();
	private final Wifi_PositionPostProcessor wifiPositionPostProcessor = new Wifi_PositionPostProcessor();
	
	private final Wifi_PositionProvider theWifiPositionProvider = Wifi_PositionProvider.getInstance();
	
	protected Wifi_PositionCalcThread() {
		
	}
	
	/**
	 * Concatenates the three dumps in the order finder, pool processor, post-processor. For
	 * example, lengths 2, 3 and 1 give a 6-entry array.
	 */
	public synchronized String[] dumpSettings() {
		String[] dump1 = this.positionFinder.dumpSettings();
		String[] dump2 = this.refPointPoolProcessor.dumpSettings();
		String[] dump3 = this.wifiPositionPostProcessor.dumpSettings();
		
		//combine dumps
		String[] result = new String[dump1.length + dump2.length + dump3.length];
		int pos = 0;
		for (int i=0; i<dump1.length; i++) {
			result[pos] = dump1[i];
			pos ++;
		}
		for (int i=0; i<dump2.length; i++) {
			result[pos] = dump2[i];
			pos ++;
		}
		for (int i=0; i<dump3.length; i++) {
			result[pos] = dump3[i];
			pos ++;
		}
		return result;
	}
	
	/**
	 * Synchronized on the instance so that a computation and dumpSettings never use the shared
	 * processors at the same time. Returns false only for a null scan, and true whether or not a
	 * position was found.
	 */
	protected synchronized boolean applyScanResult(Wifi_ScanResult scanResult) {
		applyScanResultCount ++;
		long startTime;

		if (scanResult == null) return false;
		
		Wifi_Scan rawScan = scanResult.getScan();

		Wifi_Scan allScan = apProcessor.doApProcessing(rawScan);
		
		
		int locID = 0;
					
		Wifi_ReferenceRouteMap wifiRefRouteMap = LocationServiceBundleDataProvider.getInstance().getWifiRefRouteMap();
		
		// Without a route map, locID stays 0 and createRefPoints receives a null map.
		if (wifiRefRouteMap != null) {
				
			//prepare the reference-AP-datastructure
			Wifi_MacAdrRouteHelper macAdrHelper = wifiRefRouteMap.getMacAdrRouteHelper();		
			// Routes for the scan's access points are loaded into the map's helper before the
			// reference points are built from the same map.
			macAdrHelper.loadNeededRoutesForScan(allScan);
			
			locID = wifiRefRouteMap.getLocationID();
		}
		
		//Save this scan to the debug-Window
		startTime = (new Date()).getTime();		
		DebugHolder dbg = DebugHolder.getInstance();		
		// The debug holder receives both the raw scan and the processed scan.
		dbg.getWifiScan().setScans(rawScan, allScan);
		
		startTime = (new Date()).getTime();
		
		
		startTime = (new Date()).getTime();
		ArrayList<Wifi_RefPoint> allUsableRefPoints = this.refPointPoolProcessor.createRefPoints(wifiRefRouteMap, allScan);
		startTime = (new Date()).getTime();
		
		startTime = (new Date()).getTime();		
		ArrayList<Wifi_Position> allPossiblePositions =  this.positionFinder.getPossiblePositions(allUsableRefPoints, allScan);		
		startTime = (new Date()).getTime();
		
		Wifi_Position displayPos = this.wifiPositionPostProcessor.doPostProcessing(allPossiblePositions); 		
		
		
		//New Position found		
		if (displayPos != null) {									
			
			
			displayPos.setLocationID(locID);
			
			// The provider keeps this same object, so the level quality set below is also visible
			// through the provider once it is assigned.
			this.theWifiPositionProvider.setWifiPosition(displayPos);				
			
			
			//Update LevelQualityWatcher
			LevelQualityWatcher levelQw = LevelQualityWatcher.getInstance();	
			// The returned level quality for this display level is stored on the published
			// position.
			double levelQuality = levelQw.setActLevel(displayPos.getDisplayLevel(), 0);
			displayPos.setLevelQuality((float)levelQuality);
		}
		
		
		return true;
		
	}
	
	/**
	 * Each call creates a new Thread object. The thread name is set only in debug mode.
	 */
	public synchronized void start() {
		//Instance new Thread
		this.threadWifiPos = new Thread(this);		
		if (GlobalDataLocator.getInstance().isDebug()) this.threadWifiPos.setName("WifiCalcPosition");
		
		this.doRun = true;
		this.threadWifiPos.start();
	}
	
	public synchronized void stop() {
		// doRun is volatile, so the worker sees this change at its next loop check, after the
		// current sleep.
		this.doRun = false;
	}
	
	public void run() {
		Wifi_ActScanResultProvider asrp = Wifi_ActScanResultProvider.getInstance();
		
		
		long lastTactID = 0;
		
		try {
			while(this.doRun) {
				try {
					
					
					// Comparing tact ids makes sure each scan is processed once, no matter how
					// often the loop polls.
					long newTactID = asrp.getActTactID();
					//new Scan is available --> calculate Position					
					if (newTactID != lastTactID) {																	
						
						
						
						Wifi_ScanResult curScanResult = asrp.getActScanResult(); 
						
						applyScanResult(curScanResult);
						// A null result resets lastTactID to 0. If the provider's tact id is not
						// 0, the next poll therefore tries again.
						lastTactID = curScanResult == null ? 0 : curScanResult.tactId;
					}
					
					
					Thread.sleep(200);
				
				} catch (Exception ex) {
					ex.getMessage();
					
					
					
					try {
						Log.d("FEHLER", ex.getMessage());
					} catch (Exception ex1) {
						
					}
					
					
				}
			}
		} catch (Exception ex) {
			Log.d("FEHLER", ex.getMessage());
		}
	}


}
