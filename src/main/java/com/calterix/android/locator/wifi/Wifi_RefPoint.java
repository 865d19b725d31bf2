/*
 * A calibration reference point with final coordinates and display level, a building that can be
 * reassigned, and mutable attachments: its reference scan, uid, linked calibration route, kind and
 * z quality. Wifi_Position.setRefPoint copies the coordinates, level and building from here.
 */
package com.calterix.android.locator.wifi;

import com.calterix.android.locator.base.RouteKind;

import java.util.UUID;

public class Wifi_RefPoint {
	
	/**
	 * -1 until setZQuality is called. The field is public, so direct writes bypass the setter.
	 */
	public float zQuality = -1;
	
	public final float x;
	public final float y;
	public final float z;
	public final int displayLevel;
	/**
	 * May be null. Wifi_Position.getBuildingID replaces a null with UUID(0,0) when it is read from
	 * there.
	 */
	private UUID buildingID=null;
	
	
	
	public Wifi_RefPoint(float x, float y, float z, int displayLevel, UUID buildingID) {
		super();
		this.x = x;
		this.y = y;
		this.z = z;		
		this.displayLevel = displayLevel;		
		this.buildingID = buildingID;
	}

	private UUID uid;
			
	private Wifi_Scan refScan;
	
	private UUID linkedCalibRoute;
	private RouteKind refPointKind;
	
	public UUID getUid() {
		return uid;
	}
	public void setUid(UUID uid) {
		this.uid = uid;
	}
	public Wifi_Scan getRefScan() {
		return refScan;
	}
	
	public void setLinkedCalibRoute(UUID linkedCalibRoute) {
		this.linkedCalibRoute = linkedCalibRoute;
	}
	
	public UUID getLinkedCalibRoute() {
		return this.linkedCalibRoute;
	}
	
	public void setRefScan(Wifi_Scan refScan) {
		this.refScan = refScan;
	}
	
	public RouteKind getRefPointKind() {
		return refPointKind;
	}
	
	public void setRefPointKind(RouteKind refPointKind) {
		this.refPointKind = refPointKind;
	}
	
	public void setZQuality(float zQuality) {
		this.zQuality = zQuality;
	}
	
	public float getZQuality() {
		return this.zQuality;
	}

	public void setBuildingID(UUID buildingID) {
		
		this.buildingID = buildingID;
	}
	
	public UUID getBuildingID() {
		return this.buildingID;
	}
		
}
