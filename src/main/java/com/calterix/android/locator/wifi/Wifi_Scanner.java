package com.calterix.android.locator.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.calterix.android.locator.base.GlobalDataLocator;
import com.calterix.android.locator.base.LocationServiceManager;
import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.math.MathLocator;
import com.calterix.android.locator.walksimu.SimuWalk;
import com.calterix.android.locator.walksimu.Wifi_WalkItem;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * This class receives a broadcast intent from Android whenever a scan has
 * finished and passes the new scan result to the
 * {@link Wifi_ActScanResultProvider}.
 */
class Wifi_Scanner extends BroadcastReceiver 
{
    /**
     * Receives each finished scan; the scanner is registered as its own broadcast receiver.
     */
    private Wifi_ActScanResultProvider theWifiActScanResultProvider;
    
	private WifiManager wifiManager;
	/**
	 * Not seconds of wall time: timeOut drops by one per triggerScanWatchdog call and is reset by
	 * startWifiScan and by every scan result received while moving.
	 */
	private static final int TIMEOUT = 5; // sec
	private static final int MAX_ALIVE = 5; // sec
	/**
	 * With 10, up to ten empty scans in a row are dropped and the eleventh empty scan is passed
	 * on.
	 */
	private final int MAX_SKIP_EMPTY_SCAN=10;

	private Timer watchDogTimer;
	boolean receiverRegistered = false;

	private boolean isWifiEnabled = false;
	private boolean running = false;
	/** seconds the wifi scanner will run without calling scan-results event */
	private int aliveCount = MAX_ALIVE;
	/** seconds until force restart of scanning */
	private int timeOut = TIMEOUT;
	/** number of scans to skip (+1) for results with empty wifi list*/
	private int skipEmptyScan = MAX_SKIP_EMPTY_SCAN;

	public synchronized boolean isWifiEnabled() {
		return isWifiEnabled;
	}

	/**
	 * Called once per second by the watchdog timer; stops at 0, so the count never goes negative.
	 */
	private synchronized int decrementAlive() {
		if (this.aliveCount > 0)
			this.aliveCount--;
		return this.aliveCount;
	}

	private synchronized int decrementTimeout() {
		if (this.timeOut > 0)
			this.timeOut--;
		return this.timeOut;
	}

	synchronized int getAliveCount() {
		return aliveCount;
	}

	/**
	 * Starts only the first scan; later scans are chained from onReceive or forced by
	 * triggerScanWatchdog. A repeated call while running only resets the timeout.
	 */
	public synchronized void startWifiScan(Context context) {
		// reset timeout
		timeOut = TIMEOUT;
		if (wifiManager == null)
			wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
		// just start the first scan and all the next scans will be triggered on
		// recieving scan results
		if (!running && wifiManager != null) {
			this.isWifiEnabled = wifiManager.isWifiEnabled();
			running = true;
			IntentFilter filter = new IntentFilter(
					WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			context.registerReceiver(this, filter);
			receiverRegistered = true;
			if (!wifiManager.startScan()) {
				// scan didn't start correctly
				this.isWifiEnabled = wifiManager.isWifiEnabled();
			} else
				this.isWifiEnabled = true;
			// The timer is null here only after stopWifiScan; otherwise the one from the
			// constructor keeps counting.
			if (watchDogTimer == null) {
				watchDogTimer = new Timer("Timer DecWifiScanAlive");
				watchDogTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						decrementAlive();
					}
				}, 1000, 1000);
			}
		}
	}

	/**
	 * Raises aliveCount to targetAliveCount if it is lower, and restarts scanning when the scanner
	 * has gone quiet.
	 */
	public synchronized void triggerScanWatchdog(int targetAliveCount) {
		restartScanIfNeeded(targetAliveCount);
	}

	/**
	 * Safe to call twice; a failed unregister is ignored. The manager is cleared, so the next
	 * start fetches it again.
	 */
	public synchronized void stopWifiScan(Context context) {
		if (receiverRegistered) {
			try {
				context.unregisterReceiver(this);
			} catch (Exception e) {
				// receiver was not registered
			}
			receiverRegistered = false;
		}
		if (watchDogTimer != null) {
			watchDogTimer.cancel();
			watchDogTimer=null;
		}
		wifiManager = null;
		running = false;
	}

	/**
	 * Runs under the lock of triggerScanWatchdog. aliveCount is read before it is raised, so a
	 * restart depends on the old value.
	 */
	private void restartScanIfNeeded(int targetAliveCount) {
		int oldAliveCount = aliveCount;
		if (!running) {
			return;
		}
		// restart scan if the scanner is dead
		if (wifiManager != null && (oldAliveCount < 1)) {
			if (LocationServiceManager.getInstance().isMoving()) {
				wifiManager.startScan();
				timeOut = TIMEOUT;
			}
		}
		// restart scan if we reached timeout
		int currTimeOut = decrementTimeout();
		if (currTimeOut < 1 && LocationServiceManager.getInstance().isMoving()) {
			wifiManager.startScan();
		}
		// set overall AliveCount to highest of last ALiveCount or
		// targetAliveCount
		if (targetAliveCount > oldAliveCount) {
			aliveCount = targetAliveCount;
		}

		isWifiEnabled = wifiManager.isWifiEnabled();
	}

	/**
	 * Wird derzeit genutzt um real-walks für den Simulator zu speichern.
	 * Es werden höchstens MAX_RECORDER_COUNT Scans gehalten, die ältesten
	 * werden verworfen.
	 */
	private TreeMap<Long, List<ScanResult>> recorder;

	public static final int MAX_RECORDER_COUNT = 100;

	/**
	 * Keys are millisecond timestamps, so a second scan in the same millisecond replaces the
	 * first. Above 100 entries the oldest is dropped.
	 */
	private void record(List<ScanResult> list) {
		if (recorder == null) {
			recorder = new TreeMap<Long, List<ScanResult>>();
		}

		long timestamp = new Date().getTime();
		recorder.put(timestamp, list);

		if (recorder.size() > MAX_RECORDER_COUNT)
			recorder.remove(recorder.firstKey());
	}

	/**
	 * Baut einen Walk aus den einzelenen recordeten Wifi-Results.
	 * 
	 * @return
	 */
	public synchronized SimuWalk createVirtualWalkFromRecorder() {
		SimuWalk wlk = new SimuWalk();
		if (recorder != null) {
			for (long timeStamp : recorder.keySet()) {
				List<ScanResult> l = recorder.get(timeStamp);
				Wifi_WalkItem wi = new Wifi_WalkItem(timeStamp, l);
				wlk.add(wi);
			}
		}
		return wlk;
	}

	@Override
	public synchronized void onReceive(Context c, Intent intent) {
		// While not moving, results are dropped and no follow-up scan is chained, so scanning
		// pauses until moving resumes and the watchdog or a new start triggers it.
		if (!LocationServiceManager.getInstance().isMoving()) {
			return;
		}
		timeOut = TIMEOUT;
		// Captured before processing; this decides below whether the next scan is chained.
		int currentAliveCount = aliveCount;
		String action = intent.getAction();
		if (!action.equalsIgnoreCase(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
			return;
		if (wifiManager == null)
			wifiManager = (WifiManager) c
					.getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> wifiResults = wifiManager.getScanResults();
		if (wifiResults == null)
			return;
		int signalCount = wifiResults.size();
		
		// In vielen Smartphones hat man immer wieder komplett leere Scans der WIFI-Signale.
		// Mit dem workaround erkennen wir diese und können sie ignorieren.
		if (signalCount > 0 || this.skipEmptyScan < 1) {

		    Wifi_Scan realScan = new Wifi_Scan();
			AccessPointInfo[] apis = new AccessPointInfo[signalCount];
			try {
				for (int i = 0; i < signalCount; i++) {
					ScanResult sr = wifiResults.get(i); 
					AccessPointInfo abi = new AccessPointInfo();
					abi.setChannel(MathLocator.frequToChannel(sr.frequency));
					// Only Supported Mode, why cannot be retrieved from
					// ScanResult
					abi.setApMode(AccessPointInfo.ApMode.INFRASTRUCTURE
							.getCode());
					// TODO berücksichtigen, falls Capabilities auf hidden gesetzt ist.
					abi.setHidden(false);
					abi.setSignalStrength(MathLocator
							.transformWifiSignalStrengthToPercentage(sr.level));
					abi.setSsid(sr.SSID);
					abi.setWeb(true);
					int rssi = sr.level;
					abi.setRssi(rssi);
					abi.setSignalStrength(MathLocator
							.transformWifiSignalStrengthToPercentage(rssi));
					abi.setMacAddress(new MacAddress(sr.BSSID));

					apis[i] = abi;
					try {
						realScan.addAP(abi);
					} catch (Exception ex) {
						// AccessPointInfo couldn't be added, skip it
					}
				}
			} catch (Exception ex) {
				// error reading the scan result, stop processing further entries
			}

			// Any delivered scan, empty or not, restores the full allowance of skipped empty
			// scans.
			skipEmptyScan = MAX_SKIP_EMPTY_SCAN;
			
			//und raus damit..
			theWifiActScanResultProvider.setRealScan(realScan);
			record(wifiResults);
			
		} else {
			// leerer Scan erkannt- ggf. skipEmptyScan- Zähler
			// runterzählen
			if (this.skipEmptyScan > 0)
				this.skipEmptyScan--;
			else
				this.skipEmptyScan = 0;

		}

		// Chains the next scan only while the watchdog count, taken on entry, is still positive.
		// Otherwise scanning waits for triggerScanWatchdog.
		if (running && currentAliveCount > 0) {
			// If currentAliveCount != 0 a new scan is immediatly triggered
			// Otherwise scanning may be manually triggered by calling
			// triggerScanWatchDog().
			// This makes the scan results more reactive.
			try {
				// don't start scan if out state was changed
				if (LocationServiceManager.getInstance().isMoving()) {
					if (!wifiManager.startScan()) {
						// scan didn't start correctly
						this.isWifiEnabled = wifiManager.isWifiEnabled();
					} else
						this.isWifiEnabled = true;
				}
			} catch (Exception e) {
				// scan couldn't be started
			}
		}
	}

	/**
	 * The one-second countdown of aliveCount starts here, before any scan is started. The debug
	 * build only names the timer thread.
	 */
	public Wifi_Scanner(Wifi_ActScanResultProvider theWifiActScanResultProvider) {
		if (GlobalDataLocator.getInstance().isDebug()) {
			watchDogTimer = new Timer("Timer DecWifiScanAlive");
		} else {
			watchDogTimer = new Timer();
		}
		// start dec timer AliveCount
		watchDogTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				decrementAlive();
			}
		}, 1000, 1000);
		this.theWifiActScanResultProvider=theWifiActScanResultProvider;
	}

}
