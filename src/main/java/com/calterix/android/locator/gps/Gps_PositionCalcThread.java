/*
 * Singleton worker that polls Gps_ActScanResultProvider about once a second. When the provider's
 * tactID differs from the last one handled, it turns the stored scan and the current orientation
 * into a Gps_Position and hands it to Gps_PositionProvider. start builds a new thread on every
 * call; stop only clears the flag that the loop checks.
 */
package com.calterix.android.locator.gps;

import com.calterix.android.locator.base.GlobalDataLocator;
import com.calterix.android.locator.orientation.Orientation_ActScanResultProvider;

public class Gps_PositionCalcThread implements Runnable{

	private static Gps_PositionCalcThread instance = null;

	private int applyScanResultCount;
	private final Gps_PositionProvider theGpsPositionProvider;
	private boolean doRun;
	private Thread threadGpsPos;

	public static Gps_PositionCalcThread getInstance(){
		if(instance == null){
			instance = new Gps_PositionCalcThread();
		}
		return instance;
	}

	private Gps_PositionCalcThread()
	{
		applyScanResultCount = 0;
		doRun = false;
		theGpsPositionProvider = Gps_PositionProvider.getInstance();
	}

	protected synchronized boolean applyScanResult(Gps_ScanResult actScanResult){

		// Counted before the null check, so calls that yield no position are counted too.
		this.applyScanResultCount++;

		Gps_ScanResult result = actScanResult;
		
		// No scan stored yet, so no position is published.
		if(result == null) return false;

		double orientationValue = Orientation_ActScanResultProvider.getInstance().getOrientation();

		Gps_Position pointPos = new Gps_Position(result, orientationValue);
		this.theGpsPositionProvider.setGpsPosition(pointPos);
		return true;
	}

	public synchronized void start(){	
		this.threadGpsPos = new Thread(this);
		// The thread is named only in debug mode.
		if(GlobalDataLocator.getInstance().isDebug())	this.threadGpsPos.setName("GpsCalcPosition");
		this.doRun = true;
		this.threadGpsPos.start();		
	}
	
	public synchronized void stop(){
		this.doRun = false;
	}
		
	@Override
	public void run() {
		long lastScanTactID = 0;
		
		Gps_ActScanResultProvider gpsActScanResultProvider = Gps_ActScanResultProvider.getInstance();
		
		try{
			// The flag is checked only between iterations, so stop takes effect up to about a
			// second later.
			while(this.doRun){
				try{	
					int actTactID= gpsActScanResultProvider.getActTactID();
					
					// lastScanTactID starts at 0, matching an empty provider, so nothing is
					// applied until the first scan is accepted.
					if(actTactID == lastScanTactID){
						Thread.sleep(1000);
						continue;
					}
										
					Gps_ScanResult actScanResult = gpsActScanResultProvider.getActScanResult();
					this.applyScanResult(actScanResult);
					// Takes the id from the result actually read, since the provider may have
					// accepted another scan between the two reads.
					lastScanTactID = actScanResult.tactId;
					
					Thread.sleep(1000);		
				}
				catch (Exception e) { String str = e.getMessage(); }
			} //Ende While DoRun
		}
		catch (Exception e) {}
	}
}
