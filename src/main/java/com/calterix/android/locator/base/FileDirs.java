/*
 * Holds the root directory for local files and builds per-location subdirectory paths under it, so
 * setRootDir must run before getLocationDir gives a useful path.
 */
package com.calterix.android.locator.base;

import java.io.File;

public class FileDirs {
	private static FileDirs instance = null;
	private File rootDir = null;  // root of the local files, where all locations are stored.

	public FileDirs() {
	}

	public static FileDirs getInstance() {
		if (instance == null)
			instance = new FileDirs();
		return instance;
	}

	synchronized public File getRootDir() {
		return rootDir;
	}

	synchronized public void setRootDir(File rootDir) {
		this.rootDir = rootDir;
	}

	/**
	 * Location ID 7 gives rootDir/Location_7; while rootDir is null the result is the relative
	 * path Location_7.
	 */
	synchronized public File getLocationDir(int locationID) {
		String path = "Location_" + new Integer(locationID).toString();
		return new File(rootDir, path);
	}
}
