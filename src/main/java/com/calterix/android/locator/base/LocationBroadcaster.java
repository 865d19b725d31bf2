/*
 * Runs a background thread that polls the world position provider's tact ID once a second and
 * sends an app-wide broadcast whenever that ID changes, so listeners learn of each new position.
 * The stored ID starts at -1, so the first pass broadcasts unless the provider reports -1. stopRun
 * or an interrupt ends the loop within about a second.
 */
package com.calterix.android.locator.base;

import android.content.Context;
import android.content.Intent;

import com.calterix.android.locator.wifi.Wifi_ActScanResultProvider;
import com.calterix.android.locator.world.World_PositionProvider;

class LocationBroadcaster extends Thread {
	private volatile boolean doRun = true;
	private Context appContext = null;
	private boolean needRefresh;
	private int oldTactIDPos = -1;
	Intent intentNewPosition;
	boolean oldIsScanAlive = false;	// for wifi
	boolean oldIsWifiEnabled = false;

	World_PositionProvider theLocPositionProvider;
	Wifi_ActScanResultProvider theWifiActScanResultProvider;

	
	public LocationBroadcaster(Context context) {
		super();
		if (GlobalDataLocator.getInstance().isDebug()) {
			this.setName("LocationBroadcast");
		}
		// Keeps the application context, so sending broadcasts does not depend on the context
		// passed in staying alive.
		appContext = context.getApplicationContext();
		
		// broadcast sent whenever a new position is available
		intentNewPosition = new Intent();
		intentNewPosition.setAction("goinside.android.locator.LOCATION_RESULTS_AVAILABLE_ACTION");				
		
		theLocPositionProvider = World_PositionProvider.getInstance();
		theWifiActScanResultProvider = Wifi_ActScanResultProvider.getInstance();
		oldIsScanAlive = theWifiActScanResultProvider.isAlive();
	}

	synchronized public void setRefreshFlag() {
		needRefresh = true;			
	}
	
	/**
	 * Tests and clears the flag under the lock, so each setRefreshFlag is reported to one caller
	 * only.
	 */
	synchronized boolean getRefreshFlagAndReset() {
		if (!needRefresh) return false;
		needRefresh = false;
		return true;			
	}
	
	@Override
	public void run() {
		int tactID = 0;

		while (doRun) {
			tactID = theLocPositionProvider.getTactID(); 
			if(tactID != oldTactIDPos) {
				oldTactIDPos = tactID;
				appContext.sendBroadcast(intentNewPosition);
			}
			
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				// An interrupt during the sleep ends the loop, just like stopRun.
				doRun = false;
			}
		}				
	}
	
	public void stopRun() {
		doRun = false;			
	}


}
