/*
 * Drives periodic beacon scanning with a Timer that ticks every TIMER_TAKT_IN_MS after a
 * one-second delay. Each tick sends code 0, 1 or 2 to the handler of a background
 * BeaconScanThread. At the start of each cycle it also publishes that thread's latest scan to
 * Beacon_ActScanResultProvider. Cycles advance only while scanning is enabled and
 * LocationServiceManager reports movement; otherwise every tick sends 0.
 */
package com.calterix.android.locator.beacon;

import android.os.Message;

import com.calterix.android.locator.base.GlobalDataLocator;
import com.calterix.android.locator.base.LocationServiceManager;

import java.util.Timer;
import java.util.TimerTask;

public class Beacon_Scanner {
	private static final int TIMER_TAKT_IN_MS  = 200; //Aller 0,2 Seks
	private static int SCAN_DURATION_IN_MS  = 2000; //Aller 2 Seks

	private Timer scanTimer;

	private ScanCollector actScanCollector;
	private boolean enableScan = false;

	private int scanSequ = 0;
	private int scanSequMod = SCAN_DURATION_IN_MS / TIMER_TAKT_IN_MS;


	private int scanDurationInMs = -1;

	BeaconScanThread theBeaconScanThread;


	private boolean scanOn = false ;
	
	Beacon_Scanner(){
		theBeaconScanThread = new BeaconScanThread();
		theBeaconScanThread.start();
	}

	private void refreshScanSequMode() {
		// A negative interval is looked up again on each tick, while any value of zero or more is
		// kept. Zero falls back to the 2000 ms default, which gives 10 ticks per cycle; 3000 gives
		// 15.
		if(this.scanDurationInMs<0){
			this.scanDurationInMs =  GlobalDataLocator.getInstance().getScanIntervalInMsec();
		}

		if(this.scanDurationInMs<=0){
			this.scanSequMod = SCAN_DURATION_IN_MS / TIMER_TAKT_IN_MS;
		} else {
			this.scanSequMod = this.scanDurationInMs / TIMER_TAKT_IN_MS;
		}

	}
	

	private synchronized void tact(){
		
		refreshScanSequMode();
		
		Message msg = new Message();
		
		if(!this.needScan()){
			msg.what = 0;
			theBeaconScanThread.mHandler.sendMessage(msg);
			return;
		}
		

		// With 10 ticks per cycle, an off tick fetches a scan, sends 2 and switches on. The next
		// tick reaches scanSequ 1 and sends 1. Ticks 2 to 9 return without a message, and at 0 the
		// scanner switches off and sends 1, so one cycle lasts 11 ticks.
		if(this.scanOn){
			msg.what = 1;
			this.scanSequ++;
			this.scanSequ = this.scanSequ % this.scanSequMod;
			
			//Jeden x.ten Tact einen Scan holen
			if(this.scanSequ!=0){
				this.scanOn = true;
				if(this.scanSequ!=1)
					return;
			} else {
				this.scanOn = false;
			}
		} else {
			msg.what = 2;
			//Scan wird gestartet:
			
			Beacon_Scan scan = theBeaconScanThread.getScan();
			if(scan!=null){
				scan.getNumBeacons();
				
				Beacon_ActScanResultProvider.getInstance().setRealScan(scan);
			}
			
			this.scanOn =  true;
		}
		
		theBeaconScanThread.mHandler.sendMessage(msg);


	}
	
	
	private boolean needScan() {
		return this.enableScan && LocationServiceManager.getInstance().isMoving();
	}



	/**~sensor start*/
	public synchronized boolean startScan(){

		// startScan and tact are both synchronized, so the first tick cannot run before enableScan
		// is set.
		scanTimer = new Timer("Timer BeaconScan");

		scanTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				tact();
			}
		}, 1000, this.TIMER_TAKT_IN_MS);

		this.enableScan = true;
		
		return true;
	}
	
	/**~sensor end*/
	public synchronized void stopScan(){
		this.enableScan = false;
	
		if(this.scanTimer != null){
			this.scanTimer.cancel();
			this.scanTimer = null;
		}

		Message msg = new Message();
		msg.what = 0;
		theBeaconScanThread.mHandler.sendMessage(msg);

		if(theBeaconScanThread!=null && theBeaconScanThread.isAlive()){
			theBeaconScanThread.interrupt();
 		}

	}

	
}
