/*
 * Runs a background loop that turns each new beacon scan into a published position. The loop polls
 * Beacon_ActScanResultProvider for a changed tact ID. Each new scan then passes through route
 * loading, reference point creation, position search and post-processing, and the result goes to
 * Beacon_PositionProvider. The volatile doRun flag, set by start and cleared by stop, ends the
 * loop. applyScanResult is synchronized, so only one scan is processed at a time.
 */
package com.calterix.android.locator.beacon;

import android.util.Log;

import com.calterix.android.locator.base.DebugHolder;
import com.calterix.android.locator.base.GlobalDataLocator;
import com.calterix.android.locator.beacon.position_finder.BeaconPositionFinder;
import com.calterix.android.locator.beacon.position_post_processor.Beacon_PositionPostProcessor;
import com.calterix.android.locator.beacon.ref_point_pool_processor.Beacon_RefPointPoolProcessor;
import com.calterix.android.locator.bundle.LocationServiceBundleDataProvider;

import java.util.ArrayList;
import java.util.Date;

public class Beacon_PositionCalcThread implements Runnable {

	private static Beacon_PositionCalcThread instance = null;
	private Thread threadBeaconPos;
	/**
	 * Counts every call, including calls with a null scan result.
	 */
	private int applyScanResultCount = 0;// Merker wie oft dieThread Methode aufgerufen wird

	private volatile boolean doRun = false; // Flag gibt an, ober Thead beendet werden soll

	private final Beacon_RefPointPoolProcessor refPointPoolProcessor;
	private final BeaconPositionFinder positionFinder;
	private final Beacon_PositionPostProcessor beaconPositionPostProcessor;

	private final Beacon_PositionProvider theBeaconPositionProvider;

	/**
	 * Creates the single instance on first use; its constructor caches the Beacon_PositionProvider
	 * instance for the life of the object.
	 */
	public static Beacon_PositionCalcThread getInstance() {
		if (Beacon_PositionCalcThread.instance == null) {
			Beacon_PositionCalcThread.instance = new Beacon_PositionCalcThread();
		}
		return Beacon_PositionCalcThread.instance;
	}

	protected Beacon_PositionCalcThread() {
		super();
		// Objekte initialisieren
		this.refPointPoolProcessor = new Beacon_RefPointPoolProcessor();
		this.positionFinder = new BeaconPositionFinder();
		this.beaconPositionPostProcessor = new Beacon_PositionPostProcessor();

		this.theBeaconPositionProvider = Beacon_PositionProvider.getInstance();
	}

	/**
	 * Die Methode nimmt die aktuellen Scan Daten auf und berechnet die daraus ermittelte Position
	 */
	protected synchronized boolean applyScanResult(
			Beacon_ScanResult actScanResult) {
		this.applyScanResultCount++;

		// A null scan returns false; every other path returns true, whether or not a position was
		// found.
		if (actScanResult == null)
			return false;
		int LocationID = 0;

		Beacon_Scan actScan = actScanResult.getScan();

		DebugHolder.getInstance().getBeaconScan().setScan(actScan);

		LocationServiceBundleDataProvider beaconDataProvider = LocationServiceBundleDataProvider
				.getInstance();
		Beacon_ReferenceRouteMap beaconRefRoutenMap = beaconDataProvider
				.getBeaconRefRouteMap();
		;
		// Without a loaded route map the location ID stays 0, and the null map is still passed on
		// to createRefPoints.
		if (beaconRefRoutenMap != null) {
			// Loads the routes for this scan's MAC addresses before createRefPoints is given the
			// same map.
			beaconRefRoutenMap.getMacAdrRouteHelper().loadNeededRoutesForScan(
					actScan);
			LocationID = beaconRefRoutenMap.getLocationID();
		}

		// /+++++++++ RefPoint Erzeugung per Animation
		long lStart = (new Date()).getTime();
		ArrayList<Beacon_RefPoint> refPointsAnimated = this.refPointPoolProcessor
				.createRefPoints(beaconRefRoutenMap, actScan);
		lStart = (new Date()).getTime();

		// /+++++++++ Verarbeiten
		lStart = (new Date()).getTime();
		ArrayList<Beacon_Position> ars = this.positionFinder
				.getPossiblePositions(refPointsAnimated, actScan);
		if (ars != null)
			lStart = (new Date()).getTime();

		// /+++++++++Postprocessing
		Beacon_Position br = this.beaconPositionPostProcessor
				.doPostProcessing(ars);

		// Only a non-null post-processing result is published, tagged with the location ID of the
		// map used; otherwise the previous position stays current.
		if (br != null) {
			br.setLocationID(LocationID);
			this.theBeaconPositionProvider.setBeaconPosition(br);
		}
		return true;
	}

	/**
	 * Each call creates and starts a new worker thread. doRun is set before start, so the loop is
	 * entered at once.
	 */
	public synchronized void start() {
		this.threadBeaconPos = new Thread(this);

		if (GlobalDataLocator.getInstance().isDebug())
			this.threadBeaconPos.setName("BeaconCalcPosition");
		this.doRun = true;
		this.threadBeaconPos.start();
	}

	/**
	 * Only clears the flag; the worker leaves after its current sleep, up to about 400 ms later.
	 */
	public synchronized void stop() {
		this.doRun = false;
	}

	public void run() {
		Beacon_ActScanResultProvider theDataProvider = Beacon_ActScanResultProvider
				.getInstance();
		long lastUsedActTactID = 0;
		Beacon_ScanResult actScanResult;
		try {
			while (doRun) {
				try {
					// A changed tact ID means a new scan, and processing it is followed by one 200
					// ms sleep. An unchanged ID sleeps twice, so idle polling runs every 400 ms.
					if (theDataProvider.getActTactID() != lastUsedActTactID) {
						actScanResult = theDataProvider.getActScanResult();
						this.applyScanResult(actScanResult);
						// Remembers the tact ID just processed, or 0 when the provider returned no
						// result.
						lastUsedActTactID = actScanResult == null ? 0 : actScanResult.tactId;
					} else
						Thread.sleep(200);
					Thread.sleep(200);
				} catch (Exception e) {
					// Any exception ends only the current pass; it is logged and the loop
					// continues while doRun is true.
					String msg = e.getMessage();
					try {
						Log.d("FEHLER", e.getMessage());
					} catch (Exception e2) {
					}
				}
			}
		} catch (Exception e) {
			Log.d("FEHLER", e.getMessage());
		}
	}
}
