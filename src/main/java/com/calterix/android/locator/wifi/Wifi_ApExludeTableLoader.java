/*
 * Loads the AP exclude table for a location from ApExcludeTable.dat in that location's
 * reference-map directory, on a background thread. The table is exposed only after loading
 * completes. The inherited loadState uses 1 for no map, 2 for loading and 3 for done. A request
 * that arrives during a load is kept in pendingLocation and started once the current load ends,
 * and a newer request overwrites an older one. All state changes and reads use the instance lock.
 */
package com.calterix.android.locator.wifi;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.FileDirs;
import com.calterix.android.locator.base.RefMapLoader;

import java.io.File;

public class Wifi_ApExludeTableLoader extends RefMapLoader {

	/**
	 * Location to load after the running load ends. 0 means nothing is queued, so only positive
	 * IDs are chained.
	 */
	private int pendingLocation = 0;
	private ApExcludeTable apExcludeTable = null;

	private class LoaderThread extends Thread {

		int locationId = -1;

		public LoaderThread(int lid) {
			super("ApExcludeTableLoaderThread");
			this.locationId = lid;
		}

		@Override
		public void run() {

			Wifi_ApExludeTableLoader.this.startLoad(this.locationId);
		}
	}

	public Wifi_ApExludeTableLoader(String dirCalterixLocator) {
		super(dirCalterixLocator);

	}

	/**
	 * Runs on a LoaderThread and holds the instance lock for the whole read, so getApExcludeTable
	 * waits until it finishes. On success the state becomes 3, or 2 if a queued location is
	 * started. A missing file, an unreadable file or any exception clears the table and sets state
	 * 1. The deserializer is closed in every case.
	 */
	private synchronized boolean startLoad(int lid) {
		Deserializer deserializer = null;
		try {
			File locationDir = FileDirs.getInstance().getLocationDir(lid);
			File refMapDir = new File(locationDir, this.mapDirName);
			File refMapFile = new File(refMapDir, "ApExcludeTable.dat");

			deserializer = new Deserializer(refMapFile);
			if (deserializer.isInitOk()) {
				this.apExcludeTable = new ApExcludeTable();
				this.apExcludeTable.deserialize(deserializer);
				this.loadState = 3; // done
				if (this.pendingLocation > 0) {
					LoaderThread mapLoader = new LoaderThread(
							this.pendingLocation);
					mapLoader.start();
					this.pendingLocation = 0;
					this.loadState = 2; // loading
				}
				return true;
			}
		} catch (Exception ex) {
			ex.getMessage();
		} finally {
			if (deserializer != null)
				deserializer.close();
		}

		this.apExcludeTable = null;
		this.loadState = 1; // no map
		return false;

	}

	/**
	 * During a load (state 2) the request is only queued. In state 1 or 3 a new thread is started.
	 * A request equal to locationId restarts the load only from state 1.
	 */
	public synchronized void loadMap(int newLocationId) {
		if (this.locationId == newLocationId) {

			if (this.loadState == 1) {
				LoaderThread mapLoader = new LoaderThread(newLocationId);
				mapLoader.start();
				this.loadState = 2;
			}
		} else {
			switch (this.loadState) {
			case 1: // no map
				LoaderThread mapLoader = new LoaderThread(newLocationId);
				mapLoader.start();
				this.loadState = 2;
				break;
			case 3: // done
				mapLoader = new LoaderThread(newLocationId);
				mapLoader.start();
				this.loadState = 2;
				break;
			case 2: // loading
				this.pendingLocation = newLocationId;
				break;
			default:
				break;

			}
		}
	}

	/**
	 * Returns null in every state except 3.
	 */
	public synchronized ApExcludeTable getApExcludeTable() {
		switch (this.loadState) {
		case 1: // no map
			return null;
		case 3: // done
			return this.apExcludeTable;

		case 2: // loading
			return null;
		default:
			return null;
		}
	}

}
