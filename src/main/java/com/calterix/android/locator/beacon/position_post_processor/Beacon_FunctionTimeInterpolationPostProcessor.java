/*
 * Smooths the best position over time by moving only part of the way from the previous output
 * toward each new raw position. Each apply call takes the first list entry, runs createTaktPos and
 * writes back its x and y. The state kept between calls (previous output, last timestamp, error
 * terms) is reset when there is no previous position, the gap is too long or the step distance is
 * NaN, and the raw position is then passed through unchanged.
 */
package com.calterix.android.locator.beacon.position_post_processor;

import com.calterix.android.locator.beacon.Beacon_Position;
import com.calterix.android.locator.beacon.Beacon_PositionProvider;
import com.calterix.android.locator.math.Pos3D;

import java.util.ArrayList;

class Beacon_FunctionTimeInterpolationPostProcessor extends Beacon_PositionPostProcessorFunction {
	private Pos3D oldPos;
    private double dFactor = 0;
    private double pFactor = 0;
    
    
    /**
     * Returned by deltaT on the very first call, so the gap exceeds maxDeltaTForRestart and forces
     * a restart.
     */
    private final double MAX_DOUBLE = 1e10; 
    
    private double integralX = 0;
    private double integralY = 0;
    
    private double kmHourToMeterSec = 0.28;
    
    /**
     * 0.28 m/s per km/h times 10 gives 2.8 m/s, roughly 10 km/h.
     */
    private double maxSpeedInMeterPerSec = kmHourToMeterSec * 10;
    

    /**
     * Gaps longer than 30 s start the smoothing over from the raw position.
     */
    private double maxDeltaTForRestart = 30;
    
    private double errX = 0;
    private double errY = 0;
    
    
    private double old_Time = 0;
    
    
    
    
    
    public Beacon_FunctionTimeInterpolationPostProcessor() {
        super("TimeInterpolationPostProcessor");
        
        this.pFactor = 0.15;
        this.dFactor = 0.1;        
    }

    
    
    
    private double deltaT(double newTime) {    	
    	// old_Time is nonzero after any call, so this branch is taken only on the first call.
    	if (this.old_Time == 0) {
    		this.old_Time = newTime;
    		return MAX_DOUBLE;
    	}
    	else {
    		double dT = newTime - old_Time;
        	
        	// Floors the gap at 1 ms, so the speed limit never works with a zero or negative
        	// interval.
        	if (dT < 0.001) {
        		dT = 0.001;
        	}
        	
        	this.old_Time = newTime;
        	
        	return dT;
    	}
    }

    
    /**
     * Starts over from actPos: clears the error terms and integrals and records the time.
     */
    private void restart(Pos3D actPos, double newTime) {
    	this.oldPos = actPos;
    	
    	this.integralX = 0;
    	this.integralY = 0;
    	this.errX = 0;
    	this.errY = 0;
    	this.old_Time = newTime;
    }
    
    
    private void integrate(double dT) {
    	// Adds the previous step's error times the interval to the running integrals.
    	this.integralX = this.integralX + this.errX*dT;
    	this.integralY = this.integralY + this.errY*dT;    	    	
    }
    
    
    private void calcNewDeltaErr(Pos3D actPos, Pos3D newPos) {		
    	this.errX = actPos.getX() - newPos.getX();
    	this.errY = actPos.getY() - newPos.getY();    	
    }
    
    private Pos3D createTaktPos(Pos3D actPos) {
        //get the current time
        double newTime= System.currentTimeMillis();
        // Seconds, so dT and the speed limit are per second.
        newTime = newTime / 1000;
        
    	double dT = deltaT(newTime);
    	
    	// Without an earlier position from the provider, or after restart() cleared oldPos, the
    	// raw position passes through and becomes the new reference.
    	if (Beacon_PositionProvider.getInstance().getBeaconOldPosition() == null) {
    		restart(actPos, newTime);
    		return actPos;
    	}    
    	if (this.oldPos == null) {
    		restart(actPos, newTime);
    		return actPos;
    	}

    	// deltaT has already moved old_Time to now, so the gap is measured from the previous call.
    	if (dT > this.maxDeltaTForRestart) {
    		//a user has done a little break.. so we need a restart
    		restart(actPos, newTime);
    		return actPos;
		}
    	integrate(dT);

    	Pos3D retPos = new Pos3D();
    	
    	//deltas
    	double dx = actPos.getX() - this.oldPos.getX();    		
    	double dy = actPos.getY() - this.oldPos.getY();
    	double absDelta = Math.sqrt(dx * dx + dy * dy);
    	
    	// Allowed travel in this interval, e.g. 2.8 m/s times 2 s is 5.6 m.
    	double maxDeltaXY = this.maxSpeedInMeterPerSec * dT;    	
 
    	//start calculation
    	
    	//the scaling factor which limits the step
    	//to the maximum distance allowed by the max speed
    	double dAbsFactor = 1;
    	// A longer jump is scaled down: a raw step of 11.2 m against 5.6 m gives 0.5.
    	if (absDelta > maxDeltaXY) {				
    		dAbsFactor = maxDeltaXY / absDelta;
    	}
    	
    	double xInterpolated;
    	double yInterpolated;
    	
		// A NaN distance clears the history and passes the raw position through.
		if (Double.isNaN(absDelta)) {
			this.oldPos = null;
    		restart(actPos, newTime);			
    		return actPos;
		}
    	
    	//use this PV-Interpolator    	
    	dAbsFactor *= this.dFactor;
    	
    	
    	// Fraction of the raw step to take: 0.15 + 0.5 * 0.1 = 0.2 in the example, so the output
    	// moves 2.24 m of the 11.2 m; a step within the limit gives 0.15 + 0.1 = 0.25.
    	double fTotal = this.pFactor + dAbsFactor;
    	
    	//new position
    	xInterpolated = this.oldPos.getX() + (dx * fTotal);
    	yInterpolated = this.oldPos.getY() + (dy * fTotal);
    	
    	//set them
    	retPos.setX((float) xInterpolated);
    	retPos.setY((float) yInterpolated);
    	
    	// The height is carried over from the previous output, so z stays fixed until a restart
    	// takes a new raw position.
    	float maxFloor = 0;
    	maxFloor = this.oldPos.getZ();
    	
    	retPos.setZ(maxFloor);
    	
    	//remember the new values
    	calcNewDeltaErr(actPos, retPos);    	
    	this.oldPos = retPos;      	

    	return retPos;
    }
    
    
    @Override
    public ArrayList<Beacon_Position> apply(ArrayList<Beacon_Position> refPoints) {    	
    	// Empty input is returned as is; a null first entry or one at exactly (0, 0) yields a new
    	// empty list instead.
    	if (refPoints.size() == 0) {
    		//empty list. So no point will be returned
    		return refPoints;
    	}

    	//just use the first
    	Beacon_Position firstRefPoint = refPoints.get(0);    	
    	
    	if (firstRefPoint == null) {
    		return new ArrayList<Beacon_Position>();
    	}
    	if (firstRefPoint.getX() == 0 && firstRefPoint.getY() == 0) {
    		return new ArrayList<Beacon_Position>();
    	}

    	
    	Pos3D pos3D = firstRefPoint.getPos3D();        
        
    	Pos3D pos =  createTaktPos(pos3D);
    	
    	// Only x and y are written back; the entry keeps its own z and result.
    	firstRefPoint.setX(pos.getX());
    	firstRefPoint.setY(pos.getY());

    	return refPoints;
    }




	public double getdFactor() {
		return this.dFactor;
	}




	public void setdFactor(double dFactor) {
		this.dFactor = dFactor;
	}




	public double getpFactor() {
		return this.pFactor;
	}




	public void setpFactor(double pFactor) {
		this.pFactor = pFactor;
	}




	/**
	 * Clearing oldPos makes the next call restart from its raw position; the stored time is kept.
	 */
	@Override
	public void restart() {		
		this.oldPos = null;
	}
    
}
