/*
 * Holds process-wide locator state in a lazily created singleton. This covers the root directory,
 * debug flag and position, device name and type, scan interval, active location ID, proximity UUID
 * list, and the database helper for cached locations. The fields are plain, with no
 * synchronization, and are set and read by other classes. genLocationFileName combines rootDir and
 * activeLocationID, so both must be set before it returns a meaningful path.
 */
package com.calterix.android.locator.base;

import android.content.Context;

import com.calterix.android.locator.math.Pos3D;

import java.io.File;
import java.util.ArrayList;

public class GlobalDataLocator {
	private static GlobalDataLocator instance = null;
	private File rootDir;
	private DatabaseHelper dataBaseHelper;//for cached locations

	private boolean isDebug = false;
	private String deviceName = "";
	private String deviceType = "";
	/**
	 * Stays -1 until setScanIntervalInMsec is called.
	 */
	private int scanIntervalInMsec = -1;
	private Pos3D debugPos = null;
	private boolean updateTestDone=false;

	/**
	 * -1 means no location is active; genLocationFileName would then build a Location_-1 path.
	 */
	private int activeLocationID=-1;

	private ArrayList<String> proximityUUIDs;

	public boolean isDebug() {
		return isDebug;
	}

	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	/**
	 * Lets callers test for the singleton without creating it, which getInstance would do.
	 */
	public static boolean hasInstance() {
		return (instance != null);
	}
	
	public static GlobalDataLocator getInstance() {
		if (instance == null)
			instance = new GlobalDataLocator();
		return instance;
	}

	public void setRootDir(File rootDir) {
		this.rootDir = rootDir;
	}

	public File getRootDir() {
		return rootDir;
	}

     public Pos3D getDebugPos() {
		return debugPos;
	}

	public void setDebugPos(Pos3D debugPos) {
		this.debugPos = debugPos;
	}

	private GlobalDataLocator() {
    }
    
	public void resetInstance() {
    }
    
	public void load() {
    }

	/**
	 * getDB returns null until this has been called with a Context.
	 */
	public void createLocationDatabase(Context context) {
		dataBaseHelper = new DatabaseHelper(context);
	}

	public DatabaseHelper getDB(){
		return dataBaseHelper;
	}

	public boolean isUpdateTestDone() {
		return updateTestDone;
	}

	public void setUpdateTestDone(boolean updateTestDone) {
		this.updateTestDone = updateTestDone;
	}

	public int getActiveLocationID() {
		return activeLocationID;
	}

	public void setActiveLocationID(int activeLocationID) {
		this.activeLocationID = activeLocationID;
	}

	/**
	 * With activeLocationID 3 and name map.xml, this returns rootDir/Location_3/map.xml, the same
	 * directory FileDirs.getLocationDir(3) gives when both hold the same root.
	 */
	public File genLocationFileName(String name){
		String tmp = "Location_"+ Integer.valueOf(activeLocationID).toString();
		tmp += "/"+name;
		File file = new File(rootDir,tmp);

		return file;
	}

	public int getScanIntervalInMsec() {
		return scanIntervalInMsec;
	}

	public void setScanIntervalInMsec(int scanIntervalInMsec) {
		this.scanIntervalInMsec = scanIntervalInMsec;
	}

	public void setProximityUUIDs(ArrayList<String> proximityUUIDs) {
		this.proximityUUIDs = proximityUUIDs;
	}

	public ArrayList<String> getProximityUUIDs() {
		return proximityUUIDs;
	}
	
	
	
}
