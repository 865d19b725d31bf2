/*
 * Smooths the best candidate's x and y over wall-clock time by moving a remembered position part
 * of the way toward each new measurement. createTaktPos keeps oldPos and oldTime between calls. It
 * restarts at the measurement when the provider has no previous Wi-Fi position, when no position
 * is remembered, when more than maxDeltaTForRestart seconds have passed, or when the distance is
 * NaN. The step fraction is dFactor, scaled down when the jump exceeds the speed cap, plus
 * pFactor.
 */
package com.calterix.android.locator.wifi.position_post_processor;

import com.calterix.android.locator.math.Pos3D;
import com.calterix.android.locator.wifi.Wifi_Position;
import com.calterix.android.locator.wifi.Wifi_PositionProvider;

import java.util.ArrayList;

/**
 * Wi-Fi position
 * time interpolation for smoothening the position during walking a straight, and rounding curves
 */
class Wifi_FunctionTimeInterpolationPostProcessor extends Wifi_PositionPostProcessorFunction{
	
	private double dFactor = 0;
	private double pFactor = 0;
	private final double MAX_DOUBLE = 10000000000.0;
	private double integralX 	= 0;
	private double integralY 	= 0;
	private double kmHourToMeterSec = 0.28; // 0,28 m/sec
	/**
	 * 10 × 0.28 = 2.8 metres per second.
	 */
	private double maxSpeedInMeterPerSec = 10 * kmHourToMeterSec;
	private double maxDeltaTForRestart = 30;
	private double errX = 0;
	private double errY = 0;
	
	private Pos3D oldPos;
	private double oldTime = 0;
	
	public Wifi_FunctionTimeInterpolationPostProcessor () {
		super("TimeInterpolationPostProcessor");
		pFactor = 0.15;
		dFactor = 0.1;
	}
	
	/**
	 * On the first call oldTime is 0, so it returns MAX_DOUBLE, which is above the restart limit;
	 * later calls return the seconds since the previous call, at least 0.001, and store now as the
	 * new oldTime.
	 */
	private double deltaT (double now) {
		double newDeltaTime = 0;
		
		if (oldTime == 0) {
			this.oldTime = now;
			newDeltaTime = MAX_DOUBLE;
		} else {
			double t = now - oldTime;
			if (t < 0.001)
				t = 0.001;
			newDeltaTime = t;
			this.oldTime = now;
		}
		
		return newDeltaTime;
	}
	
	private void restart (Pos3D newPos, double now) {
		oldPos = newPos;
		integralX = 0;
		integralY = 0;
		errX = 0;
		errY = 0;
		this.oldTime = now;
	}

	private void integrate(double dTime) {
		integralX += errX * dTime;
		integralY += errY * dTime;
	}

	/**
	 * Error is the measurement minus the smoothed position produced in this step.
	 */
	private void calcNewDeltaErr(Pos3D measured, Pos3D est) {
		errX = measured.getX() - est.getX();
		errY = measured.getY() - est.getY();
	}
	
	/**
	 * Funktion erzeugt einen neuen Takt-Position
	 * @param measuredPos
	 */
	private Pos3D createTaktPos (Pos3D measuredPos) {

		Pos3D returnPosition = null;
		
		long ln = System.currentTimeMillis();
		double time = (double)ln / 1000.0f;
		
		// time in seconds
		double dTime = deltaT(time); 

		// wenn keine Wifi Position
		if (Wifi_PositionProvider.getInstance().getWifiOldPosition () == null) {
			restart (measuredPos, time);
			returnPosition = measuredPos;
		} 
		else {
			// sonst neuberechnen
			if (this.oldPos == null) {
				restart (measuredPos, time);
				returnPosition = measuredPos;
			}
			else if (dTime > maxDeltaTForRestart) {
				restart (measuredPos, time);
				returnPosition = measuredPos;
			}
			else {
				integrate(dTime);
		
				// Example: dTime 2 s gives a cap of 5.6 m; a jump of 14 m makes f = 0.1 × 5.6 / 14
				// = 0.04, plus 0.15 = 0.19, a 2.66 m step; a jump within the cap uses f = 0.25.
				double maxDiffPerIteration = maxSpeedInMeterPerSec * dTime;
		
				double dx = (double) (measuredPos.getX() - oldPos.getX());
				double dy = (double) (measuredPos.getY() - oldPos.getY());
		
				double f = dFactor;
				double diff = Math.sqrt(dx * dx + dy * dy);
				
				// NaN comes from NaN coordinates; the step restarts at the measurement instead of
				// storing NaN.
				if (Double.isNaN (diff)) {
					oldPos = null;
					restart (measuredPos, time);
					return measuredPos;
				}
		
				if (diff > maxDiffPerIteration) {
					f *= (maxDiffPerIteration / diff);
				}
		
				f += pFactor;
		
				Pos3D newPos = new Pos3D ();
				newPos.setX((float) (oldPos.getX() + dx * f));
				newPos.setY((float) (oldPos.getY() + dy * f));
				// z is taken from the remembered position, but apply copies only x and y back.
				newPos.setZ(oldPos.getZ());

				calcNewDeltaErr(measuredPos, newPos);
				oldPos = newPos;
				returnPosition = newPos;
			}
		}
		return returnPosition;
	}
	
	@Override
	public ArrayList<Wifi_Position> apply (ArrayList<Wifi_Position> sortedValues) {
		
		if (sortedValues.size() == 0)
			return sortedValues;

		Wifi_Position bestRefPoint = sortedValues.get(0);
		if (bestRefPoint != null) {
			// A best candidate at exactly (0, 0) is treated as no position, and a new empty list
			// is returned.
			if (bestRefPoint.getX() == 0 && bestRefPoint.getY() == 0) {
				return new ArrayList<Wifi_Position>();
			}
			Pos3D pos = bestRefPoint.getPos3D();
			pos = createTaktPos(pos);
			// The smoothed x and y are written into the best entry in place.
			bestRefPoint.setX(pos.getX());
			bestRefPoint.setY(pos.getY());
		} else {
			return new ArrayList<Wifi_Position>();
		}
		
		return sortedValues;
	}

	public double getdFactor() {
		return dFactor;
	}

	public void setdFactor(double dFactor) {
		this.dFactor = dFactor;
	}

	public double getpFactor() {
		return pFactor;
	}

	public void setpFactor(double pFactor) {
		this.pFactor = pFactor;
	}
	
	/**
	 * Clearing oldPos makes the next measurement trigger a restart at that measurement.
	 */
	@Override
	public void restart () {
		oldPos = null;
	}
	
}
