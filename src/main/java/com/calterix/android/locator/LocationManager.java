package com.calterix.android.locator;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.calterix.android.locator.base.AppContextHolder;
import com.calterix.android.locator.base.DevelopInterface;
import com.calterix.android.locator.base.GlobalDataLocator;
import com.calterix.android.locator.base.LocationServiceManager;
import com.calterix.android.locator.base.proximity.CalibrationThread;
import com.calterix.android.locator.base.proximity.IReturnProximityUUID;

import java.util.ArrayList;

/**
 * Process-wide singleton. It hands itself to the calibration thread as the receiver of proximity
 * UUIDs.
 */
public class LocationManager implements IReturnProximityUUID {

	Locator locator;

	private volatile boolean doRun = true;

	private volatile Thread thread;

	private LocationListener helpListener;

	private ArrayList<ListenerItem> list;

	private Location helpLocation;

	private IReturnProximityUUID delegate;

	private static LocationManager instance;

	public void returnProximityUUIDs(ArrayList<String> proximityUUIDs) {
		GlobalDataLocator.getInstance().setProximityUUIDs(proximityUUIDs);
	}

	/**
	 * Fetch the meta data named "apiKey" of the locator service.
	 * @param context
	 * @return String key, or an empty string if none is found
	 */
	private static String readMetaData(Context context) {
		// Returns "" on any failure: a missing service entry, absent meta data or a non-String
		// value. Each of these is caught or skipped.
		String key = "";
		try {
			Bundle metaData = context.getPackageManager()
					.getServiceInfo(
							new ComponentName(context.getPackageName(),
									"com.calterix.android.locator.LocatorService"),
							PackageManager.GET_META_DATA).metaData;
			Object value = metaData.get("apiKey");
			if (value instanceof String) {
				return (String) value;
			}
		} catch (Exception e) {
		}
		return key;
	}

	/**
	 * Create a singleton instance for location access.
	 * 
	 * @param c
	 *            Context
	 * @param key
	 *            API key
	 * @return reference to this singleton
	 */
	public static LocationManager getService(Context c, String key) {
		// Only the first call creates the instance. The key and context of later calls are
		// ignored.
		if (instance == null) {
			instance = new LocationManager(c, key);
		}
		return instance;
	}

	/**
	 * Create a singleton instance for location access.
	 * 
	 * Expert fields for Locator creation
	 * 
	 * @param c
	 *            Context
	 * @param key
	 *            API key
	 * @param locid
	 *            location id
	 * @return reference to this singleton
	 */
	public static LocationManager getService(Context c, String key, int locid) {
		if (instance == null) {
			instance = new LocationManager(c, key, locid);
		}
		return instance;
	}

	/**
	 * Use getService(Context c, String key)
	 * 
	 * Create a singleton instance for location access.
	 * 
	 * @param c
	 *            Context
	 * @return reference to this singleton
	 * 
	 */
	@Deprecated
	public static LocationManager getService(Context c) {
		String key = readMetaData(c);

		if (instance == null) {
			instance = new LocationManager(c, key);
		}
		return instance;
	}

	/**
	 * Constructor of a LocationManager
	 * 
	 * @param c
	 *            Context
	 * @param key
	 *            API key
	 */
	private LocationManager(Context c, String key) {
		// A locid of -1 is stored when none is given.
		this(c, key, -1);
	}

	/**
	 * Constructor of a LocationManager
	 * 
	 * @param c
	 *            Context
	 * @param key
	 *            API key
	 * @param locid
	 * 			  location_id
	 */
	private LocationManager(Context c, String key, int locid) {
		// commit() writes synchronously, so API_KEY and LOC_ID are stored before the Locator and
		// the calibration thread are created.
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("API_KEY", key);
		editor.putInt("LOC_ID", locid);
		editor.commit();

		this.delegate = this;
		this.list = new ArrayList<ListenerItem>();
		// The holder must be initialised first, because the Locator takes its application context
		// from it.
		AppContextHolder.getInstance().init(c);
		this.locator = new Locator(AppContextHolder.getInstance().getAppContext());
		this.thread = null;
		DevelopInterface.getInstance().setLocator(locator);

		//Calibration
		CalibrationThread calibrationThread = new CalibrationThread(key,
				this.delegate);
		calibrationThread.start();
	}

	/**
	 * Requests a location update from the process.
	 * 
	 * @param activity.
	 * @param minTime
	 *            the minimum time interrupt between updates, in milliseconds.
	 *            (currently not used)
	 * @param minDistance
	 *            the minimum distance interval for notifications, in meters.
	 *            (currently not used)
	 * @param listener
	 *            a LocationListener whose onLocationChanged(Location) method
	 *            will be called for each location update.
	 */
	public synchronized void requestLocationUpdates(final Activity activity,
			long minTime, float minDistance, LocationListener listener) {


		locator.startLocate(0);

		// Registering the same listener again replaces its entry, so each listener gets each
		// location once.
		removeUpdatesBeforeRequest(listener);

		ListenerItem item = new ListenerItem();
		item.minTime = minTime;
		item.minDistance = minDistance;
		item.listener = listener;
		item.activity = activity;
		this.list.add(item);

		// One polling thread serves all listeners. It is only created when none is running.
		if (this.thread == null) {
			this.thread = new Thread(r);
			this.thread.start();
		}

		locator.serviceWorkOn();
	}

	/**
	 * Removes location updates from the process with listener.
	 * 
	 * @param listener
	 */
	public synchronized void removeUpdates(LocationListener listener) {
		ListenerItem toBeRemoved = null;
		for (ListenerItem li : list) {
			if (li.listener.equals(listener)) {
				toBeRemoved = li;
				break;
			}
		}

		if (toBeRemoved != null) {
			this.list.remove(toBeRemoved);
		}

		// if list is empty, then stop the service
		if (list.size() < 1) {
			locator.serviceWorkOff();

			if (this.thread != null) {
				doRun = false;
				thread = null;
			}
		}
	}

	/**
	 * Remove onLocationUpdate equals old listener before request newer
	 * LocationUpdates
	 * 
	 * @param listener
	 */
	private synchronized void removeUpdatesBeforeRequest(LocationListener listener) {
		ListenerItem toBeRemoved = null;
		for (ListenerItem li : list) {
			if (li.listener.equals(listener)) {
				toBeRemoved = li;
				break;
			}
		}

		if (toBeRemoved != null) {
			this.list.remove(toBeRemoved);
		}

	}

	/**
	 * Return last know (valid) location.
	 */
	public synchronized Location getLastKnownLocation() {		
		return locator.getLastKnownLocation();
	}

	/**
	 * Fire a new location to each registered listener.
	 * 
	 * @param item
	 * @param l
	 */
	private synchronized void fireNewLocation(ListenerItem item, final Location l) {
		this.helpListener = item.listener;
		final LocationListener listener = item.listener;

		// With an activity, delivery is posted to its UI thread and isMoving() is checked when the
		// post runs. Without one, the listener is called on the polling thread while the lock is
		// held. When not moving, the update is dropped.
		if (item.activity != null) {
			item.activity.runOnUiThread(new Runnable() {
				public void run() {
					if (LocationServiceManager.getInstance().isMoving()) {
						listener.onLocationChanged(l);
					}
				}
			});
		} else {
			if (LocationServiceManager.getInstance().isMoving()) {
				helpListener.onLocationChanged(l);
			}
		}
	}

	/**
	 * Fire a new location to each registered listener.
	 * 
	 * @param location
	 */
	private synchronized void fireNewLocation(Location location) {
		this.helpLocation = location;
		for (ListenerItem item : list) {
			fireNewLocation(item, location);
		}
	}

	/**
	 * Polls every 200 ms and fires only when the tact ID changes. Each listener batch receives a
	 * clone, not the Locator's own object.
	 */
	private Runnable r = new Runnable() {
		private int tactID = -1;

		public void run() {
			// Reset here so that a thread started after removeUpdates can loop again.
			doRun = true;
			while (doRun && thread == Thread.currentThread()) {
				try {
					Thread.sleep(200);

					int t = locator.getTactID();

					if (t != tactID) {
						Location l = locator.getLocation();
						if (l != null) {
							Location ll = (Location) l.clone();
							if (ll != null) {
								fireNewLocation(ll);
							}
						}
						// The tact ID advances even when the location was null, so that tact is
						// not retried.
						tactID = t;
					}

					// While listeners exist, each tick either restarts locating or retries
					// binding.
					if (list.size() > 0) {
						if (locator.isBindDone()) {
							locator.startLocate(5);
						} else {
							locator.doBind();
						}
					}
				} catch (Exception ex) {
					// Errors, including interruption of the sleep, are logged and the loop
					// continues. Only the doRun and thread checks end it.
					Log.e("calterix_locator", "location polling failed", ex);
				}
			}
		}
	};

	private class ListenerItem {
		LocationListener listener;
		public long nextFire;
		public long minTime;
		public float minDistance;
		public Activity activity;
		@SuppressWarnings("unused")
		public Location oldLocation;
	}

}
