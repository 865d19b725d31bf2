/*
 * Mutable double x,y pair; MapTileSystem returns projected coordinates in it.
 */
package com.calterix.android.locator.math;

/**
 * Cartesian position x,y
 *
 */
public class CartesianPos {
	
	public double x;
	public double y;
	
	public CartesianPos() {}
	
	public CartesianPos(double x, double y) {
		this.x = x;
		this.y = y;
	}

}
