package com.calterix.android.locator.beacon;

import com.calterix.android.locator.base.RouteKind;

import java.util.UUID;

/**
 * Coordinates and display level are fixed at construction. uid, scan, route, kind, building id and
 * zQuality can change afterwards.
 */
public class Beacon_RefPoint {
	// RefPoint muss eindeutig identifizierbar sein (z.bsp für Löschen)
	private UUID uid;
	public final float x;
	public final float y;
	public final float z;
	/**
	 * Negative means not determined; otherwise the value lies in 0..1. Both the public field and
	 * the setter write it.
	 */
	public float zQuality = -1f;// Qualität der Z-Koordinate einer Position (negativ = nicht ermittelt). Wertebereich 0..1
	public final int displayLevel;
	private Beacon_Scan refScan;
	private UUID linkedCalibRoute;
	private RouteKind refPointKind;
	private UUID buildingID = null;

	public Beacon_RefPoint(float x, float y, float z, int displayLevel, UUID buildingID) {
		super();
		this.x = x;
		this.y = y;
		this.z = z;
		this.displayLevel = displayLevel;
		this.buildingID = buildingID;
	}

	/**
	 * @return uid
	 * 
	 */
	public UUID getUid() {
		return uid;
	}

	/**
	 * Setzt eindeutige ID des RefPoints wird z.Bsp. gebraucht um einen Referenzpunkt eindeutig zu identifizieren
	 * 
	 * @param uid
	 */
	public void setUid(UUID uid) {
		this.uid = uid;
	}

	/**
	 * @return the refScan
	 */
	public Beacon_Scan getRefScan() {
		return refScan;
	}

	/**
	 * @param linkedCalibRoute
	 * 
	 * */
	public void setLinkedCalibRoute(UUID linkedCalibRoute) {
		this.linkedCalibRoute = linkedCalibRoute;
	}

	/**
	 * @return linkedCalibRoute
	 */
	public UUID getLinkedCalibRoute() {
		return linkedCalibRoute;
	}

	/**
	 * @param refScan
	 * the refScan to set
	 */
	public void setRefScan(Beacon_Scan refScan) {
		this.refScan = refScan;
	}

	/**
	 * @return the refPointKind
	 */
	public RouteKind getRefPointKind() {
		return refPointKind;
	}

	/**
	 * @param refPointKind
	 * the refPointKind to set
	 */
	public void setRefPointKind(RouteKind refPointKind) {
		this.refPointKind = refPointKind;
	}

	/**
	 * Setzt Qualität der Z-Koordinate der Position
	 * 
	 * @param zQuality Qualität als wert im Bereich 0..1
	 */
	public void setZQuality(float zQuality) {
		this.zQuality = zQuality;
	}

	/**
	 * Liefert die Qualität (im Wertebereich 0 .. 1) der in der Klasse gespeicherten Z-Koordinate
	 * 
	 * @return float Qualität als Wert im Wertebereich 0 .. 1
	 */
	public float getZQuality() {
		return this.zQuality;
	}

	/**
	 * May be null. Beacon_Position.setRefPoint copies this value, and
	 * Beacon_Position.getBuildingID replaces a null id.
	 */
	public void setBuildingID(UUID unqiueID) {
		this.buildingID = unqiueID;
	}

	public UUID getBuildingID() {
		return buildingID;
	}

}
