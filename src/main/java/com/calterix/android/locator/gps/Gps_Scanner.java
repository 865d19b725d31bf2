/*
 * Drives Android location updates from both the GPS and network providers on a dedicated
 * HandlerThread. Each fix goes to Gps_ActScanResultProvider and into a recorder that keeps the
 * latest 100 fixes by receipt time. A timer starting 5 s after construction ticks every second and
 * lowers aliveCount, which callers refill through triggerScanWatchdog. Updates stop when the count
 * reaches zero or LocationServiceManager reports no movement. Otherwise they are started if not
 * running, unless GPS is set to be ignored.
 */
package com.calterix.android.locator.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.calterix.android.locator.base.AppContextHolder;
import com.calterix.android.locator.base.GlobalDataLocator;
import com.calterix.android.locator.base.LocationServiceManager;
import com.calterix.android.locator.math.Pos2D;
import com.calterix.android.locator.walksimu.Gps_WalkItem;
import com.calterix.android.locator.walksimu.SimuWalk;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

class Gps_Scanner {

	private boolean running = false;
	/**
	 * Incremented on the looper thread inside the listener, not under this object's lock.
	 */
	private volatile int tactID = 0;
	private Pos2D position = null;

	private LocationManager locationManager;
	private MyLocationListener locationListenerGps;
	private MyLocationListener locationListenerNetwork;

	private Gps_ActScanResultProvider theGpsActScanResultProvider;

	/**
	 * Left untriggered, ticks at 5, 6, 7 and 8 s lower the count to 4, 3, 2 and 1 while scanning
	 * may start; the 9 s tick reaches 0 and stops it.
	 */
	private final static int MAX_ALIVE = 5;
	private int aliveCount = MAX_ALIVE;
	private Timer watchDogTimer;

	private HandlerThread handlerThread;

	/**
	 * Once a fix pushes the recorder past this size, the oldest entry is dropped.
	 */
	private final int MAX_RECORDER_COUNT = 100;
	private TreeMap<Long, Location> recorder = new TreeMap<Long, Location>();

	public Gps_Scanner(Gps_ActScanResultProvider theGpsActScanResultProvider) {

		this.theGpsActScanResultProvider = theGpsActScanResultProvider;
		GlobalDataLocator sysData = GlobalDataLocator.getInstance();

		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() { decrementAlive();	}
		};

		if (sysData.isDebug()) {
			this.watchDogTimer = new Timer("Timer DecGpsScanAlive");
		}
		else {
			this.watchDogTimer = new Timer();
		}

		// First run after 5000 ms, then every 1000 ms, on the Timer's own thread.
		this.watchDogTimer.schedule(timerTask, 5000, 1000);

		// The started HandlerThread supplies the Looper on which listener callbacks run, keeping
		// them off the caller's thread.
		handlerThread = new HandlerThread("");
		handlerThread.start();
	}

	public synchronized void triggerScanWatchdog(int onTime) {
		// Sets the count outright: triggerScanWatchdog(3) allows about three more ticks before the
		// scan stops.
		this.aliveCount = onTime;
	}

	public synchronized int getTactID() {
		return this.tactID;
	}

	public Pos2D getPosition() {
		return this.position;
	}

	/**
	 * Synchronized, so a tick cannot interleave with startGpsScan or stopGpsScan on other threads.
	 */
	private synchronized int decrementAlive() {

		// Alive herunterzählen
		if (this.aliveCount > 0) this.aliveCount--;

		// alles abgemeldet?
		if (this.aliveCount < 1 || !LocationServiceManager.getInstance().isMoving()) {
			// dann GPS deaktivieren
			stopGpsScan();
		} else {

			// wenn kein GPS empfang, dann starten...
			boolean ignorGPS = LocationServiceManager.getInstance().getIgnoreGPS();
			// Skipping a running scanner avoids registering the listeners twice.
			if (!this.running && !ignorGPS) {

				// wenn GPS noch nötig ist und
				// (noch) nicht aktiv ist
				startGpsScan();
			}
		}
		return this.aliveCount;
	}

	public synchronized void startGpsScan() {

			Context context = AppContextHolder.getInstance().getAppContext();
			// The manager is fetched once and cached, even when the scan is already running.
			if (this.locationManager == null) {
				this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			}

			if (this.running) { return; }
			if (this.locationManager == null) { return; }

			if (this.locationListenerGps == null) { this.locationListenerGps = new MyLocationListener(); }
			if (this.locationListenerNetwork == null) { this.locationListenerNetwork = new MyLocationListener(); }

			try {
				Looper looper = this.handlerThread.getLooper();
				// Zero minimum time and distance request every update; both providers share the
				// one looper but use separate listeners.
				this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this.locationListenerGps, looper);
				this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this.locationListenerNetwork, looper);
				// Set only after both requests return; if either throws, running stays false and
				// the next watchdog tick tries again.
				this.running = true;
			} catch (Exception error) {
				Log.e("calterix_locator", "GPS location updates not requested", error);
			}

	}

	public synchronized void stopGpsScan() {
		if (this.running) {
			if (this.locationManager != null) {
				if (this.locationListenerGps == null) { this.locationListenerGps = new MyLocationListener(); }
				this.locationManager.removeUpdates(this.locationListenerGps);

				if (this.locationListenerNetwork == null) { this.locationListenerNetwork = new MyLocationListener(); }
				this.locationManager.removeUpdates(this.locationListenerNetwork);
			}
		}
		// Listeners are dropped on every stop, so the next start registers fresh ones.
		this.running = false;
		this.locationListenerGps = null;
		this.locationListenerNetwork = null;
	}

	public synchronized boolean isRunning() {
		return this.running;
	}

	public synchronized SimuWalk createVirtualWalkFromRecorder() {
		SimuWalk virtWalk = new SimuWalk();
		if (this.recorder != null) {
			// TreeMap keys iterate in ascending time, so the walk replays the fixes in the order
			// they arrived.
			for (Long oneKey : this.recorder.keySet()) {
				Gps_WalkItem item = new Gps_WalkItem(this.recorder.get(oneKey));
				virtWalk.add(item);
			}
		}
		return virtWalk;
	}

	private class MyLocationListener implements LocationListener {

		private boolean isGpsEnabled = false;

		public MyLocationListener() {
			this.isGpsEnabled = false;
		}

		@Override
		public void onProviderDisabled(String provider) {
			this.isGpsEnabled = false;
		}

		@Override
		public void onProviderEnabled(String provider) {
			this.isGpsEnabled = true;
		}

		@Override
		public void onStatusChanged(String provider, int i, Bundle bundle) {
			String str = Integer.toString(i);
		}

		/**
		 * Fixes are recorded even when the provider drops them in simulation mode.
		 */
		@Override
		public void onLocationChanged(Location location) {
			if (theGpsActScanResultProvider != null) {
				theGpsActScanResultProvider.setRealScan(location);
				tactID++;

				// Two fixes in the same millisecond share a key, so the later one replaces the
				// earlier.
				Long tactTimStamp = new Date().getTime();

				if(recorder != null){
					recorder.put(tactTimStamp, location);
					if(recorder.size() > MAX_RECORDER_COUNT){
						// firstKey is the oldest timestamp, so the recorder keeps the newest 100
						// fixes.
						recorder.remove(recorder.firstKey());
					}
				}
			}
		}
	}

}
