/*
 * Process-wide holder of the latest and previous Wi-Fi position. setWifiPosition shifts the
 * current position to old and stamps the new one with an increasing counter and the wall-clock
 * time. getWorldPos turns the current local x/y into a World_Position using the bundle's GPS
 * reference, MapTileSystem, the current orientation and the active location id. Every method is
 * synchronized on the singleton.
 */
package com.calterix.android.locator.wifi;

import com.calterix.android.locator.base.LocationServiceManager;
import com.calterix.android.locator.bundle.LocationServiceBundleDataProvider;
import com.calterix.android.locator.math.CartesianPos;
import com.calterix.android.locator.math.GpsRef;
import com.calterix.android.locator.math.Gps_Pos;
import com.calterix.android.locator.math.MapTileSystem;
import com.calterix.android.locator.orientation.Orientation_ActScanResultProvider;
import com.calterix.android.locator.world.World_Position;

import java.util.Date;

public class Wifi_PositionProvider {

	static private Wifi_PositionProvider instance = null;
	
	/**
	 * Incremented once for each published position and reset to 0 by restart.
	 */
	private int tactID = 0;
	private Wifi_Position oldPosition = null;
	private Wifi_Position actPosition = null;

	public static synchronized Wifi_PositionProvider getInstance() {
		if (instance == null) {
			instance = new Wifi_PositionProvider();					
		}		
		return instance;
	}
	

	private Wifi_PositionProvider() {
		this.reset();
	}
	
	private synchronized void reset() {
		this.tactID = 0;
		this.actPosition = null;
		this.oldPosition = null;
	}
	
	public synchronized Wifi_Position getWifiPosition() {
		return this.actPosition;
	}
	
	/**
	 * Returns null when there is no position or no GPS reference. Local x/y are treated as offsets
	 * from the reference point, converted to latitude/longitude and then to Cartesian, while z
	 * passes through unchanged. The World_Position's date is the time of this call, not the time
	 * the position was found.
	 */
	public synchronized World_Position getWorldPos() {
		
		if (this.actPosition == null) return null;
		
		LocationServiceBundleDataProvider bundleDataProvider = LocationServiceBundleDataProvider.getInstance();
		GpsRef gpsRef = bundleDataProvider.getWifiGpsRef();
		if (gpsRef == null) return null;
		
		double latitude = gpsRef.getLatitude();
		double longitude = gpsRef.getLongitude();
		Gps_Pos referenceGPSPoint = new Gps_Pos(latitude, longitude);
		
		
		Gps_Pos calculatedPosition = MapTileSystem.locationPosToLatLong(actPosition.getX(), actPosition.getY(), referenceGPSPoint);
		
		//Transform new Osm-World-Pos to Cartesian
		CartesianPos cartPos = MapTileSystem.latLongToCartesianPos(calculatedPosition.latitude, calculatedPosition.longitude);
		double cartX = cartPos.x;
		double cartY = cartPos.y;
		double cartZ = actPosition.getZ();
		int displayLevel = actPosition.getDisplayLevel();
		
		double heading = Orientation_ActScanResultProvider.getInstance().getOrientation();
				
		int locID = LocationServiceManager.getInstance().getActiveLocationID();
		World_Position result = new World_Position(World_Position.PosSource_Wifi, locID, cartX, cartY, cartZ, displayLevel, actPosition.getBuildingID(), heading, new Date(), actPosition.getWifiQuality(), actPosition.getLevelQuality());		
		return result;
		
		
	}
	
	public synchronized Wifi_Position getWifiOldPosition() {
		return this.oldPosition;
	}
	
	/**
	 * pos must not be null: a null would become the current position, with the old one already
	 * shifted, before setTactID throws. For example, the third call gives tact id 3.
	 */
	public synchronized void setWifiPosition(Wifi_Position pos) {
		this.tactID ++;
		this.oldPosition = this.actPosition;
		this.actPosition = pos;
		this.actPosition.setTactID(this.tactID);
		
		Date actTime = new Date();
		this.actPosition.setTimeStamp(actTime.getTime());
		
		
	}
	
	public synchronized int getTactID() {
		return this.tactID;
	}
	
	/**
	 * Returns 0 when no position has been published yet.
	 */
	public synchronized long getLastTimeStamp() {
		if (this.actPosition == null) return 0;
		return this.actPosition.getTimeStamp();
	}
	
	public synchronized void restart() {
		this.reset();
	}
	
}
