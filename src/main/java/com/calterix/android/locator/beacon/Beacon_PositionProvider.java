/*
 * Holds the current and the previous beacon position behind synchronized methods, so the
 * calculation thread can publish while UI code reads. Each publish raises a tact counter and
 * stamps the position with it and the current time. getWorldPos converts the current local x/y
 * into a World_Position through the georeference of the loaded beacon map.
 */
package com.calterix.android.locator.beacon;

import com.calterix.android.locator.base.LocationServiceManager;
import com.calterix.android.locator.bundle.LocationServiceBundleDataProvider;
import com.calterix.android.locator.math.CartesianPos;
import com.calterix.android.locator.math.GpsRef;
import com.calterix.android.locator.math.Gps_Pos;
import com.calterix.android.locator.math.MapTileSystem;
import com.calterix.android.locator.world.World_Position;

import java.util.Date;

/**
 * Klasse stellt aktuelle Position für die Verwendung in UI-Komponenten bzw. öffentliche
 * Komponenten bereit. Er kann sowohl ein Objekt von Typ Beacon_Position als auch von Typ World_Position liefern
 */
public class Beacon_PositionProvider {
	private int tactID = 0;
	private Beacon_Position oldPosition = null;
	private Beacon_Position actPosition = null;

	private static Beacon_PositionProvider instance = null;

	/**
	 * Synchronized, so only one instance is ever created.
	 */
	public synchronized static Beacon_PositionProvider getInstance() {
		if (Beacon_PositionProvider.instance == null)
			Beacon_PositionProvider.instance = new Beacon_PositionProvider();
		return Beacon_PositionProvider.instance;
	}

	private Beacon_PositionProvider() {
		super();
		this.reset();
	}

	/**
	 * Tact counter 0 and no positions; this is the state both at construction and after restart.
	 */
	private synchronized void reset() {
		this.tactID = 0;
		this.actPosition = null;
		this.oldPosition = null;
	}

	public synchronized Beacon_Position getBeaconPosition() {
		return this.actPosition;
	}

	public synchronized World_Position getWorldPos() {
		// Returns null until a first position is published, and again after restart.
		if (this.actPosition == null)
			return null;

		LocationServiceBundleDataProvider theBundleDataProvider = LocationServiceBundleDataProvider.getInstance();
		GpsRef gpsRef;
		gpsRef = theBundleDataProvider.getBeaconGpsRef();

		if (gpsRef == null)// für den Fall, dass noch keine georeferenzierte Map geladen ist
			return null;

		// Umrechnen der beacon-Position auf LongLat
		Gps_Pos gpsPosUpperLeft = new Gps_Pos(gpsRef.getLatitude(), gpsRef.getLongitude());
		Gps_Pos gpsPosJustPos = MapTileSystem.locationPosToLatLong(this.actPosition.getX(), this.actPosition.getY(),
				gpsPosUpperLeft);
		CartesianPos justPos = MapTileSystem.latLongToCartesianPos(gpsPosJustPos.latitude, gpsPosJustPos.longitude);

		Float z = new Float(this.actPosition.getZ());
		int iDisplayLevel = this.actPosition.getDisplayLevel();
		// The location ID comes from LocationServiceManager, not from the location ID stored in
		// the position.
		int iActiveLocationID = LocationServiceManager.getInstance().getActiveLocationID();

		World_Position wp = new World_Position(World_Position.PosSource_Beacon, iActiveLocationID, justPos.x, justPos.y, z.floatValue(),
				iDisplayLevel, this.actPosition.getBuildingID(), 0d, new Date(), this.actPosition.getBeaconQuality(), this.actPosition.getLevelQuality());

		return wp;
	}

	public synchronized Beacon_Position getBeaconOldPosition() {
		return this.oldPosition;
	}

	/**
	 * actPos must not be null, and the passed object itself is changed. It gets the new tact ID (1
	 * for the first publish after reset, 2 for the next) and the current time in milliseconds, and
	 * the former current position becomes the old one.
	 */
	public synchronized void setBeaconPosition(Beacon_Position actPos) {
		this.tactID++;
		this.oldPosition = this.actPosition;
		this.actPosition = actPos;
		this.actPosition.setTactID(this.tactID);

		final Date date = new Date();
		final long time = date.getTime();

		this.actPosition.setTimeStamp(time);

	}

	public synchronized int getTactID() {
		return this.tactID;
	}

	/**
	 * liefert die Zeitstempel aus der letzten gefundenen Position
	 * 
	 * */
	public synchronized long getLastTimeStamp() {
		// 0 means no position has been published since construction or restart.
		if (this.actPosition == null)
			return 0;
		else
			return this.actPosition.getTimeStamp();
	}

	public synchronized void restart() {
		this.reset();
	}

}
