/*
 * Loads WifiMap.dat for a location on a background thread and hands it out through getMap only
 * when it is fully loaded. The inherited loadState uses 1 for nothing loaded or a failed load, 2
 * for loading, and 3 for loaded. A request that arrives during a load is kept in pendingLocation,
 * and a newer request overwrites it. When startLoad finishes, successfully or not, it starts the
 * pending load.
 */
package com.calterix.android.locator.wifi;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.FileDirs;
import com.calterix.android.locator.base.RefMapLoader;

import java.io.File;
import java.io.IOException;

/*
 * Diese Klasse enthält das Laden der ReferenzRouteMap.
 * Sie ist folgende Zustände erkennen:
 * 
 * 1: Kein Routemap Laden
 * 2: Routenmap wird gerade gelader
 * 3: Routemap wurde geladen
 */

public class Wifi_RefRouteMapLoader extends RefMapLoader {

	
	private final boolean USE_WIFI_POSITION = true;
	
	/**
	 * 0 means nothing is pending, and only positive ids are chained after a load.
	 */
	private int pendingLocation = 0;
	private Wifi_ReferenceRouteMap map = null;
	
	public Wifi_RefRouteMapLoader(final String mapDirName) {
		super(mapDirName);		
	}
	

	
	private class LoaderThread extends Thread {
		
		int locationId = -1;
		
		public LoaderThread(final int locationId) {
			super("RefMapRouteLoaderThread");
			this.locationId = locationId;
		}
		
		public void run() {
			startLoad(locationId);
		}					
	}
	
	
	
	/**
	 * Runs on a LoaderThread but is synchronized on the loader, so loadMap and getMap block while
	 * the file is read. The path is locationDir/mapDirName/WifiMap.dat. The MAC route helper is
	 * created before state 3 is set. The deserializer is always closed.
	 */
	private synchronized boolean startLoad(final int locId) {
		
		boolean result = false;		
		Deserializer deserializer = null;
		
		try {
			File rootDir = FileDirs.getInstance().getLocationDir(locId);			
			File mapDir = new File(rootDir, this.mapDirName);
			File mapFile = new File(mapDir, "WifiMap.dat");
						
			deserializer = new Deserializer(mapFile);
			if (deserializer.isInitOk()) {
				this.map = new Wifi_ReferenceRouteMap(this.mapDirName, locId);
				if (!this.map.deserialize(deserializer))
					throw new IOException("WifiMap.dat");
				
				//prepare map
				this.map.createMacAdrRouteHelper();
				this.loadState = 3;
							
				//Another map is already pending?
				if (this.pendingLocation > 0) {
					LoaderThread loaderThread = new LoaderThread(this.pendingLocation);
					loaderThread.start();
					this.pendingLocation = 0;
					this.loadState = 2;
				}
				
				result = true;
			}
			
		} catch (Exception ex) {
		} finally {
			if (deserializer != null)
				deserializer.close();
		}
		
		// For example, if loading location 5 fails while 7 is pending, the map is cleared, the
		// state becomes 1, and a load of 7 then starts, setting the state to 2.
		if (result == false) {
			this.map = null;
			this.loadState = 1;
			if (this.pendingLocation > 0) {
				new LoaderThread(this.pendingLocation).start();
				this.pendingLocation = 0;
				this.loadState = 2;
			}
		}
		
		return result;
		
	}
	
	/**
	 * For the same location, a load starts only in state 1. For a different location, a load in
	 * progress queues it as pending, while states 1 and 3 start a new loader thread right away.
	 */
	public synchronized void loadMap(int locID) {
		
		boolean doLoad = false;
				
		//Map already in place ?
		if (this.locationId == locID) {
			if (this.loadState == 1) {
				//(Re)Load Map
				LoaderThread loaderThread = new LoaderThread(locID);
				loaderThread.start();
				this.loadState = 2;
			}
			return;
		}
		
		switch (this.loadState) {
			case 1:
				//No map loaded
				doLoad = true;
				break;
			case 2:		
				this.pendingLocation = locID;
				break;
			case 3:
				//Another map is loaded
				doLoad = true;
				break;
		}
		
		
		if (doLoad) {
			LoaderThread loaderThread = new LoaderThread(locID);
			loaderThread.start();
			this.loadState = 2;
		}
		
	}
	
	/**
	 * Returns the map only in state 3. During a load or after a failure it returns null.
	 */
	public synchronized Wifi_ReferenceRouteMap getMap() {
		switch (this.loadState) {
			case 3: 
				return this.map;
		}
		
		return null;
	}

}
