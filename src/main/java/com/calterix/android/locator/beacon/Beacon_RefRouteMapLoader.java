/*
 * Loads the beacon reference route map for a location on a background thread, with loadState 1
 * (failed or not loaded), 2 (loading) and 3 (loaded). After deserializing BeaconMap.dat it builds
 * the map's MAC address route helper, which Beacon_PositionCalcThread uses for each scan. One
 * pending location may be queued during a load, and it is started when that load ends, whether the
 * load succeeded or failed.
 */
package com.calterix.android.locator.beacon;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.FileDirs;
import com.calterix.android.locator.base.RefMapLoader;

import java.io.File;
import java.io.IOException;

public class Beacon_RefRouteMapLoader extends RefMapLoader {
	/**
	 * A constant true, so loading and getMap always take the beacon branch.
	 */
	private final boolean USE_BEACON_POSITION = true;
	private int pendingLocation = 0;// i.d. staar unbelegt
	private Beacon_ReferenceRouteMap map = null;

	public Beacon_RefRouteMapLoader(String mapDirName) {
		super(mapDirName);
	}

	private class LoaderThread extends Thread {
		int locationId = -1;
		public LoaderThread(int locationId) {
			super("RefMapRouteLoaderThread");
			this.locationId = locationId;
		}
		public void run() {
			startLoad(this.locationId);
		}
	}

	/**
	 * Synchronized on the loader, so loadMap and getMap wait while the file is read on the loader
	 * thread.
	 */
	private synchronized boolean startLoad(int locationId) {
		Deserializer in = null;
		try {
			if (USE_BEACON_POSITION) {
				FileDirs dirs = FileDirs.getInstance();

				File locationDir = dirs.getLocationDir(locationId);
				File mapDir = new File(locationDir, this.mapDirName);
				if(!mapDir.exists())
					mapDir.exists();
				in = new Deserializer(new File(mapDir,
						"BeaconMap.dat"));
				if (in.isInitOk()) {
					// The map keeps the mapDirName and locationId given here.
					this.map = new Beacon_ReferenceRouteMap(this.mapDirName,locationId);
					if (!this.map.deserialize(in))
						throw new IOException("BeaconMap.dat");
					// The route helper is built before the state becomes 3, so getMap only hands
					// out a map whose helper already exists.
					this.map.createMacAdrRouteHelper();
					this.loadState = 3;
					// A location requested during this load starts now, and the state returns to
					// 2.
					if (this.pendingLocation > 0) {
						LoaderThread loader = new LoaderThread(
								this.pendingLocation);
						loader.start();
						this.pendingLocation = 0;
						this.loadState = 2;
					}
					return true;
				}
			}
		} catch (Exception e) {
			
		} finally {
			if (in != null)
				in.close();
		}
		// Reached through an exception, an uninitialised deserializer or a failed read; the map is
		// dropped and the state set to 1.
		this.map = null;
		this.loadState = 1;// Fehler
		// A queued request still gets its own load, so a bad file for one location does not hold
		// up the next.
		if (this.pendingLocation > 0) {
			new LoaderThread(this.pendingLocation).start();
			this.pendingLocation = 0;
			this.loadState = 2;
		}
		return false;
	}

	public synchronized void loadMap(int locationId) {
		// For a different location, states 1 and 3 start a load at once, while state 2 only
		// records it as pending, replacing any earlier pending ID.
		if (this.locationId != locationId) {
			// wenn noch kein Ladevorgang stattfand, so ist dies die erste
			// Anfrage
			switch (this.loadState) {
			case 1: // noch kein Auswertevorgang
				LoaderThread loader = new LoaderThread(locationId);
				loader.start();
				this.loadState = 2;
				break;
			case 2: // gerade Lade-Thread läuft und spricht
				this.pendingLocation = locationId;
				break;
			case 3: // fertig geladen, nun locationId anlegen
				loader = new LoaderThread(locationId);
				loader.start();
				this.loadState = 2;
				break;
			}
		} else {
			// doppelte anfragen ignorieren
			switch (this.loadState) {
			// For the same location only a failed or missing load is retried.
			case 1: // noch kein Auswertevorgang
				LoaderThread loader = new LoaderThread(locationId);
				loader.start();
				this.loadState = 2;
				break;
			case 2:
				break;
			case 3:
				break;
			}
		}
	}

	/**
	 * The map is returned only in state 3; it is null while loading or after a failure.
	 */
	public synchronized Beacon_ReferenceRouteMap getMap() {
		if (USE_BEACON_POSITION) {
			switch (this.loadState) {
			case 1: // Fehlerde sLadevorgangs
				return null;
			case 2: // LadeProzess in Arbeit
				return null;
			case 3: // LadeProzess erfolgreich beendet
				return this.map;
			default:
				return null;
			}
		} else {
			return null;
		}
	}
}
