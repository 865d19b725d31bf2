package com.calterix.android.locator.gps;

/**
 * Singleton with the current and previous position. tactID counts positions set since the last
 * restart.
 */
public class Gps_PositionProvider {

	// singleton instance
	private static Gps_PositionProvider instance = null;

	private int tactID;
	private Gps_Position oldPosition;
	private Gps_Position actPosition;

	// return singleton instance
	public static Gps_PositionProvider getInstance() {
		if (instance == null) {
			instance = new Gps_PositionProvider();
		}
		return instance;
	}

	private Gps_PositionProvider() {
		this.tactID = 0;
		reset();
	}

	private synchronized void reset() {
		// reset positions
		tactID = 0;
		actPosition = null;
		oldPosition = null;
	}

	//return actual GpsPosition
	public synchronized Gps_Position getGpsPosition() {
		return actPosition;
	}

	// return last GpsPosition
	public synchronized Gps_Position getGpsOldPosition() {
		return oldPosition;
	}

	// set actual GpsPosition (also move actual to last GpsPosition)
	public synchronized void setGpsPosition(Gps_Position position) {
		this.tactID++;
		this.oldPosition = this.actPosition;
		this.actPosition = position;
		this.actPosition.tactID = this.tactID;
	}

	public synchronized int getTactID() {
		return this.tactID;
	}

	//need to restart search from new
	public synchronized void restart() {
		reset();
	}

	// timestamp of the actual GpsPosition, 0 if there is none
	public synchronized long getLastTimeStamp() {
		if (this.actPosition == null)
			return 0;
		return this.actPosition.timestamp.getTime();
	}
}
