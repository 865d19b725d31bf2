/*
 * Mutable result of one beacon position calculation. Coordinates, display level and building come
 * from a reference point; the score, quality values, tact ID and timestamp are set by later
 * stages. Beacon_PositionCalcThread sets the location ID, and Beacon_PositionProvider stamps the
 * tact ID and the time when the position is published.
 */
package com.calterix.android.locator.beacon;

import com.calterix.android.locator.math.Pos2D;
import com.calterix.android.locator.math.Pos3D;

import java.util.UUID;

public class Beacon_Position {
	private float x;
	private float y;
	private float z;
	private int displayLevel = 0;
	private double result = 0;
	private long tactID;
	private Beacon_RefPoint refPoint;
	private long timeStamp;
	private int locationID = 0;
	private UUID buildingID = null;
	private double gpsAffinity = 0d;// Wert 0 bis 1.0
	private double currentAccuracy = -1d;
	private float beaconQuality = 0.5f; // Qualität der Ergebnisse aus
										// Beacon-Positionsbestimmung im Wertebereich 0..1.

	// /+++ Qualität der erkannten Ebene aus Positionsbestimmung Wertebereich 0..1.
	// Ein Wert von 1 ist der höchst mögliche Wert 1 für eindeutige Erkennung
	private float levelQuality = 0f;

	public float getBeaconQuality() {
		return beaconQuality;
	}

	public void setBeaconQuality(float beaconQuality) {
		this.beaconQuality = beaconQuality;
	}

	public float getLevelQuality() {
		return levelQuality;
	}

	public void setLevelQuality(float levelQuality) {
		this.levelQuality = levelQuality;
	}

	/**
	 * A null building ID is replaced by new UUID(0, 0) and stored, so this getter never returns
	 * null.
	 */
	public UUID getBuildingID() {
		if (buildingID == null)
			buildingID = new UUID(0, 0);

		return buildingID;
	}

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

	public Beacon_RefPoint getRefPoint() {
		return refPoint;
	}

	/**
	 * refPoint must not be null, since its fields are read right after it is assigned. The values
	 * are copied once, so later setX, setY or setZ calls change this position without touching the
	 * stored reference point.
	 */
	public void setRefPoint(Beacon_RefPoint refPoint) {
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
		return this.x;
	}

	public float getY() {
		return this.y;
	}

	public float getZ() {
		return this.z;
	}

	public void setX(float val) {
		this.x = val;
	}

	public void setY(float val) {
		this.y = val;
	}

	public void setZ(float val) {
		this.z = val;
	}

	public void setTactID(long tactID) {
		this.tactID = tactID;
	}

	public long getTactID() {
		return this.tactID;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public long getTimeStamp() {
		return this.timeStamp;
	}

	public void setResult(double result) {
		this.result = result;
	}

	/**
	 * Each call builds a new Pos2D from the current x and y.
	 */
	public Pos2D getPos2D() {
		return new Pos2D(this.x, this.y);
	}

	/**
	 * Each call builds a new Pos3D, so a caller may change it without affecting this position.
	 */
	public Pos3D getPos3D() {
		Pos3D p = new Pos3D();
		p.x = this.x;
		p.y = this.y;
		p.z = this.z;
		return p;
	}

	public int getDisplayLevel() {
		return this.displayLevel;
	}

}
