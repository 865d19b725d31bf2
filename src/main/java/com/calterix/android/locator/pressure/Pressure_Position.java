/*
 * Holds one pressure-based position: the absolute pressure from a Pressure_ScanResult and a height
 * derived from it, plus tact id, timestamp, location id, accuracy and result that callers set
 * later. x and y are fixed at 0, so both the 2D and 3D views carry only the height.
 */
package com.calterix.android.locator.pressure;

import com.calterix.android.locator.math.MathLocator;
import com.calterix.android.locator.math.Pos2D;
import com.calterix.android.locator.math.Pos3D;

class Pressure_Position {
	
	private long tactID;
	private long timeStamp;
	private double absolutPressureInHPascal;
	private double result;
	private final float x;
	private final float y;
	private float z;
	
	private int locationID;
	private double currentAccuracy;

	public Pressure_Position(Pressure_ScanResult aPressureResult) {
		this.x = 0;
		this.y = 0;
		result = 0;
		this.locationID = 0;
		// -1 marks accuracy as not yet set.
		currentAccuracy = -1;
		
		this.absolutPressureInHPascal = aPressureResult.getAbsolutPressureInHPascal();
		// Height is computed once here; setAbsolutePressureiHPascal later changes the pressure but
		// leaves z as it is.
		this.z = MathLocator.absPressureToHeight(this.absolutPressureInHPascal);		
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
	
	
	public double getAbsolutePressureiHPascal(){
		return this.absolutPressureInHPascal;
	}

	public void setAbsolutePressureiHPascal(double absolutePressureiHPascal) {
		this.absolutPressureInHPascal = absolutePressureiHPascal;
	}	
	
	public double getResult() {
		return result;
	}

	public float getZ() {
		return z;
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
	 * Always the origin, since x and y are fixed at 0.
	 */
	public Pos2D getPos2D() {
		return new Pos2D(0,0);
	}
	
	public Pos3D getPos3D() {
		Pos3D p3 = new Pos3D();
		p3.x = 0;
		p3.y = 0;
		p3.z = z;
		return p3;
	}
	
	public float getX() {
		return x;
	}
		
	
	public float getY() {
		return y;
	}


}
