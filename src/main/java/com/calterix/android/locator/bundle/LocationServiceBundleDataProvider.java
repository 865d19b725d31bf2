/*
 * Lazily created singleton that holds the Wi-Fi and beacon map loaders and the GPS references for
 * one active location. switchToLocation sets the location id, creates any missing loaders, has
 * each one load that location's data, and clears both cached GPS references. The map and table
 * getters then return what the loaders hold, while each GPS reference is read on first request
 * from a file under Location_<id> in the root directory and cached until the next switch. The
 * getters and switchToLocation are synchronized on the instance; getInstance and getMapDirFile are
 * not.
 */
package com.calterix.android.locator.bundle;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.FileDirs;
import com.calterix.android.locator.beacon.Beacon_Quality1Table;
import com.calterix.android.locator.beacon.Beacon_Quality1TableLoader;
import com.calterix.android.locator.beacon.Beacon_RefRouteMapLoader;
import com.calterix.android.locator.beacon.Beacon_ReferenceRouteMap;
import com.calterix.android.locator.math.GpsRef;
import com.calterix.android.locator.wifi.ApExcludeTable;
import com.calterix.android.locator.wifi.ApQuality1Table;
import com.calterix.android.locator.wifi.Wifi_ApExludeTableLoader;
import com.calterix.android.locator.wifi.Wifi_ApQuality1TableLoader;
import com.calterix.android.locator.wifi.Wifi_RefRouteMapLoader;
import com.calterix.android.locator.wifi.Wifi_ReferenceRouteMap;

import java.io.File;

public class LocationServiceBundleDataProvider {

	static private LocationServiceBundleDataProvider instance = null;

	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	static public LocationServiceBundleDataProvider getInstance() {
		if (instance == null)
			instance = new LocationServiceBundleDataProvider();
		return instance;
	}

	/**
	 * The directory names are passed to the loaders and are also used to build the GPS reference
	 * file paths.
	 */
	public static final String WIFI_REF_ROUTE_MAP_DIR_NAME 	= "WifiRefMap";	
	
	public static final String WIFI_REF_AREA_MAP_DIR_NAME 		= "WifiReferenceAreaMap";
	public static final String BEACON_REF_ROUTE_MAP_DIR_NAME 	= "CALIBMAP_BLE_ANDROID";	

	private Wifi_RefRouteMapLoader wifiRefRouteMapLoader;
	private Wifi_ApQuality1TableLoader apQuality1TableLoader;

	private Beacon_RefRouteMapLoader beaconRefRouteMapLoader;
	private Beacon_Quality1TableLoader beaconQuality1TableLoader;

	
	private GpsRef wifiGpsRef;
	private GpsRef beaconGpsRef;
	
	private Wifi_ApExludeTableLoader apExcludeTableLoader;

	/**
	 * Stays -1 until switchToLocation is first called, so before that getMapDirFile points at
	 * Location_-1.
	 */
	private int activeLocationID = -1;

	/**
	 * Only the two route map loaders are created here. The table loaders stay null until
	 * switchToLocation, so their getters return null before the first switch.
	 */
	private LocationServiceBundleDataProvider() {
		super();
		this.wifiRefRouteMapLoader = null;
		this.apQuality1TableLoader = null;

		this.wifiGpsRef = null;
		this.beaconGpsRef = null;
		this.apExcludeTableLoader = null;

		this.wifiRefRouteMapLoader = new Wifi_RefRouteMapLoader(WIFI_REF_ROUTE_MAP_DIR_NAME);
		this.beaconRefRouteMapLoader = new Beacon_RefRouteMapLoader(BEACON_REF_ROUTE_MAP_DIR_NAME);
	}

	public synchronized Wifi_ReferenceRouteMap getWifiRefRouteMap() {		
		return this.wifiRefRouteMapLoader.getMap();
	}

	public synchronized Beacon_ReferenceRouteMap getBeaconRefRouteMap() {		
		return this.beaconRefRouteMapLoader.getMap();
	}

	public synchronized ApExcludeTable getApExcludeTable() {
		if (this.apExcludeTableLoader == null)
			return null;
		return this.apExcludeTableLoader.getApExcludeTable();
	}
	public synchronized ApQuality1Table getApQuality1Table() {
		if (this.apQuality1TableLoader == null)
			return null;
		return this.apQuality1TableLoader.getApQuality1Table();
	}

	public synchronized Beacon_Quality1Table getBeaconQuality1Table() {
		if (this.beaconQuality1TableLoader == null)
			return null;
		return this.beaconQuality1TableLoader.getApQuality1Table();
	}
	
	/**
	 * Reads WifiRefMap/GPSRef.dat of the active location on the first call after a switch. A
	 * failed deserialize or any exception leaves the cache null, so the next call reads the file
	 * again. The Deserializer is closed in every case.
	 */
	public synchronized GpsRef getWifiGpsRef() {
		if (this.wifiGpsRef == null) {
			Deserializer infoDeser = null;
			try {
				this.wifiGpsRef = new GpsRef();
				// The leading slash does not make the path absolute, because File(parent, child)
				// resolves the child against the parent. For location 5 this gives
				// Location_5/WifiRefMap/GPSRef.dat under the root directory.
				File gpsRefFile = getMapDirFile("/"+WIFI_REF_ROUTE_MAP_DIR_NAME+"/GPSRef.dat");
				infoDeser = new Deserializer(gpsRefFile);
				if (!this.wifiGpsRef.deserialize(infoDeser)) {
					this.wifiGpsRef = null;
				}
			} catch (Exception e) {
				this.wifiGpsRef = null;
			} finally {
				if (infoDeser != null)
					infoDeser.close();
			}

		}

		return this.wifiGpsRef;
	}

	/**
	 * Works like getWifiGpsRef, but reads CALIBMAP_BLE_ANDROID/GPSRefBt.dat.
	 */
	public synchronized GpsRef getBeaconGpsRef() {
		if (this.beaconGpsRef == null) {
			Deserializer infoDeser = null;
			try {
				this.beaconGpsRef = new GpsRef();
				File gpsRefFile = getMapDirFile("/"+BEACON_REF_ROUTE_MAP_DIR_NAME+"/GPSRefBt.dat");
				infoDeser = new Deserializer(gpsRefFile);
				if (!this.beaconGpsRef.deserialize(infoDeser)) {
					this.beaconGpsRef = null;
				}
			} catch (Exception e) {
				this.beaconGpsRef = null;
			} finally {
				if (infoDeser != null)
					infoDeser.close();
			}

		}

		return this.beaconGpsRef;
	}
	
	
	public synchronized void switchToLocation(int locationID) {
		this.activeLocationID = locationID;

		// Cleared so the next getWifiGpsRef reads the new location's file instead of returning the
		// old reference.
		this.wifiGpsRef = null;
		


		if (this.wifiRefRouteMapLoader == null)
			this.wifiRefRouteMapLoader = new Wifi_RefRouteMapLoader(WIFI_REF_ROUTE_MAP_DIR_NAME);
		if (this.apQuality1TableLoader == null)
			this.apQuality1TableLoader = new Wifi_ApQuality1TableLoader(WIFI_REF_ROUTE_MAP_DIR_NAME);
		if (this.apExcludeTableLoader == null)
			this.apExcludeTableLoader = new Wifi_ApExludeTableLoader(WIFI_REF_ROUTE_MAP_DIR_NAME);

		if (this.beaconRefRouteMapLoader == null)
			this.beaconRefRouteMapLoader = new Beacon_RefRouteMapLoader(BEACON_REF_ROUTE_MAP_DIR_NAME);
		if (this.beaconQuality1TableLoader == null)
			this.beaconQuality1TableLoader = new Beacon_Quality1TableLoader(BEACON_REF_ROUTE_MAP_DIR_NAME);
		
		// The existing loaders are reused and each is handed the new id; a loader is created only
		// when its field is still null.
		this.wifiRefRouteMapLoader.loadMap(this.activeLocationID);
		this.apQuality1TableLoader.loadMap(this.activeLocationID);
		this.apExcludeTableLoader.loadMap(this.activeLocationID);
		this.beaconRefRouteMapLoader.loadMap(this.activeLocationID);
		this.beaconQuality1TableLoader.loadMap(this.activeLocationID);
		// Cleared like wifiGpsRef, so getBeaconGpsRef reloads for the new location.
		this.beaconGpsRef = null;
	}

	/**
	 * Example: active id 3 and "/WifiRefMap/GPSRef.dat" give Location_3/WifiRefMap/GPSRef.dat
	 * under the root directory. The file is not checked for existence.
	 */
	public File getMapDirFile(String inRelativePath) {
		String outdirID = "Location_" + new Integer(this.activeLocationID).toString();
		File outdir = new File(FileDirs.getInstance().getRootDir(), outdirID);
		File mapDirFile = new File(outdir, inRelativePath);
		return mapDirFile;
	}

}
