package com.calterix.android.locator.math;

public class Pos3D extends Pos2D {
	
	public float z = 0;
	
	public Pos3D() {}
	
	public Pos3D(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public float getZ() {
		return z;
	}
	
	public void setZ(float z) {
		this.z = z;
	}
	
	/**
     * @param dest Pos3D
     * @return distance in pixel, z is ignored
     */
	public float distanceTo(Pos3D dest) {
        final float xdiff = dest.x - x;
        final float ydiff = dest.y - y;
        return (float) Math.sqrt(xdiff * xdiff + ydiff * ydiff);
    }	
	
    /**
     * @param dest Pos3D
     * @param maxDist
     * @return true if this is less than maxDist away from dest
     */
    public boolean isSameAs(Pos3D dest, float maxDist) {
        // The comparison is strict, so a point exactly maxDist away does not count as the same.
        return distanceTo(dest) < maxDist;
    }
	
	/**
	 * @param dest Pos3D
	 * @return degree measure angle
	 */
	public float bearingTo(Pos3D dest) {
		// Degrees in -180..180, with 0 along +x. y is negated so that a point straight up on
		// screen gives 90.
		return (float)(Math.atan2(-(dest.y-y), dest.x-x) * 180 / Math.PI);
	}
	
	@Override
	public String toString() {
		// Formats with the default locale, so the decimal separator may be a comma on some
		// devices.
		return String.format("%f,%f,%f", x, y, z);		
	}


}
