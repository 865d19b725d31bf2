/*
 * Mutable record of one candidate or chosen Wi-Fi position: coordinates, display level, building,
 * the reference point it came from, quality scores, and counter and time stamp set by
 * Wifi_PositionProvider. setRefPoint copies the point's coordinates, level and building into this
 * object, so the later setters change only this copy.
 */
package com.calterix.android.locator.wifi;

import com.calterix.android.locator.math.Pos2D;
import com.calterix.android.locator.math.Pos3D;

import java.util.UUID;

public class Wifi_Position {
	
	
	public float getWifiQuality() {
		return wifiQuality;
	}

	public void setWifiQuality(float wifiQuality) {
		this.wifiQuality = wifiQuality;
	}



	public float getLevelQuality() {
		return levelQuality;
	}




	public void setLevelQuality(float levelQuality) {
		this.levelQuality = levelQuality;
	}




	private float x;
	
	private float y;
	
	private float z;
	
	/**
	 * Defaults apply until the calc thread or its processors set them: a wifi quality of 0.5 and a
	 * level quality of 0.
	 */
	private float wifiQuality = 0.5f;
	private float levelQuality = 0f;
	
	private int displayLevel = 0;
	
	private UUID buildingID = null;
	
	/**
	 * Never returns null. A missing building is replaced by UUID(0,0), which is also stored, so
	 * later setRefPoint calls are the only way back to null.
	 */
	public UUID getBuildingID() {
		if (this.buildingID == null) {
			this.buildingID = new UUID(0,0);
		}		
		return buildingID;
	}

	private Wifi_RefPoint refPoint;
	
	
		
	private long tactID;
	
	private double result = 0;
	
	private int locationID = 0;
	
	public double getCurrentAccuracy() {
		return currentAccuracy;
	}

	public int getLocationID() {
		return locationID;
	}

	public void setLocationID(int locationID) {
		this.locationID = locationID;
	}

	public void setCurrentAccuracy(double currentAccuracy) {
		this.currentAccuracy = currentAccuracy;
	}

	private double gpsAffinity = 0;
	/**
	 * Stays -1 until setCurrentAccuracy is called.
	 */
	private double currentAccuracy = -1;
	
	private long timeStamp;
	
	public Wifi_RefPoint getRefPoint() {
		return refPoint;
	}

	/**
	 * refPoint must not be null, because its fields are read right away. Its coordinates, level
	 * and building overwrite any earlier setX, setY or setZ values.
	 */
	public void setRefPoint(Wifi_RefPoint refPoint) {
		this.refPoint = refPoint;
		
		this.x = refPoint.x;
		this.y = refPoint.y;
		this.z = refPoint.z;
		this.displayLevel = refPoint.displayLevel;
		this.buildingID = refPoint.getBuildingID();
	}

	
	public double getResult() {
		return result;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getZ() {
		return z;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setZ(float z) {
		this.z = z;
	}

	public Wifi_Position() {
		
		
		
	}
	
	public void setTactID(long tactID) {
		this.tactID = tactID;
	}
	
	public long getTactID() {
		return tactID;
	}
	
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
	
	public long getTimeStamp() {
		return timeStamp;
	}
	
	public void setResult(double result) {
		this.result = result;
	}
	
	/**
	 * Builds a new object on every call from the current x and y, so changing the result does not
	 * affect this position.
	 */
	public Pos2D getPos2D() {
		Pos2D result = new Pos2D(x, y);		
		return result;		
	}
	
	public Pos3D getPos3D() {
		Pos3D result = new Pos3D();
		result.x = x;
		result.y = y;
		result.z = z;
		return result;
	}

	public int getDisplayLevel() {
		return displayLevel;
	}
}
