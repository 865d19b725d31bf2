/*
 * Loads the beacon quality table for a location on a background thread and hands it out only once
 * loading has succeeded. loadState, inherited from RefMapLoader, moves between 1 (failed or not
 * loaded), 2 (loading) and 3 (loaded). loadMap starts loads or queues one pending location, which
 * the loader thread takes up after a successful load.
 */
package com.calterix.android.locator.beacon;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.FileDirs;
import com.calterix.android.locator.base.RefMapLoader;

import java.io.File;
import java.io.IOException;

public class Beacon_Quality1TableLoader extends RefMapLoader {
	/**
	 * 0 means no request is queued; only one location is kept, and a newer request overwrites it.
	 */
	private int pendingLocation = 0;// i.d. staar unbelegt
	private Beacon_Quality1Table beaconQuality1Table = null;

	public Beacon_Quality1TableLoader(String mapDirName) {
		super(mapDirName);
	}

	private class LoaderThread extends Thread {
		int locationId = -1;

		public LoaderThread(int locationId) {
			super("BeaconQuality1TableLoaderThread");
			this.locationId = locationId;
		}

		/**
		 * Runs startLoad on the new thread. Because startLoad is synchronized, loadMap and
		 * getApQuality1Table calls wait while the file is read.
		 */
		public void run() {
			startLoad(this.locationId);
		}
	}

	private synchronized boolean startLoad(int locationId) {
		Deserializer in = null;
		try {
			FileDirs dirs = FileDirs.getInstance();
			File locationDir = dirs.getLocationDir(locationId);
			// The file read is location dir / mapDirName / BeaconQuality1Table.dat.
			File mapDir = new File(locationDir, this.mapDirName);

			in = new Deserializer(new File(mapDir,
					"BeaconQuality1Table.dat"));
			// If the deserializer could not be initialised, the method falls through to the
			// failure path.
			if (in.isInitOk()) {
				this.beaconQuality1Table = new Beacon_Quality1Table();
				if (!this.beaconQuality1Table.deserialize(in))
					throw new IOException("BeaconQuality1Table.dat");

				this.loadState = 3;
				// A request that arrived during loading starts a new thread now, and the state
				// goes back to 2.
				if (this.pendingLocation > 0) {
					LoaderThread loader = new LoaderThread(
							this.pendingLocation);
					loader.start();
					this.pendingLocation = 0;
					this.loadState = 2;
				}
				return true;
			}
		} catch (Exception e) {
			String s = e.getMessage();
		} finally {
			// The deserializer is closed on every path, after success or failure.
			if (in != null)
				in.close();
		}

		// On failure the table is dropped and the state set to 1, so getApQuality1Table returns
		// null until a later load succeeds.
		this.beaconQuality1Table = null;

		this.loadState = 1;// Fehler

		return false;
	}

	public synchronized void loadMap(int locationId) {
		// The request is compared with the locationId field inherited from RefMapLoader.
		if (this.locationId != locationId) {
			// wenn noch kein Ladevorgang stattfand, so ist dies die erste
			// Anfrage
			switch (this.loadState) {
			case 1: // noch kein Auswertevorgang
				LoaderThread loader = new LoaderThread(locationId);
				loader.start();
				this.loadState = 2;
				break;
			// While a load runs, the request is only stored, and startLoad starts it once that
			// load succeeds.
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
			// For the same location only state 1 starts a retry; a running or finished load is
			// left alone.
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

	public synchronized Beacon_Quality1Table getApQuality1Table() {
		// The table is returned only in state 3; it is null while loading or after a failure.
		switch (this.loadState) {
		case 1: // Fehlerde sLadevorgangs
			return null;
		case 2: // LadeProzess in Arbeit
			return null;
		case 3: // LadeProzess erfolgreich beendet
			return this.beaconQuality1Table;
		default:
			return null;
		}
	}

}
