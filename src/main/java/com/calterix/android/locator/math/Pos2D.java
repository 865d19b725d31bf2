/*
 * A mutable 2D point of two public floats that default to 0. The copy constructor copies both
 * coordinates into a new, independent point.
 */
package com.calterix.android.locator.math;

public class Pos2D {

	public float x = 0;
	public float y = 0;

	public Pos2D() {}

	public Pos2D(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Pos2D(Pos2D other) {
		this(other.x, other.y);
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}
}
