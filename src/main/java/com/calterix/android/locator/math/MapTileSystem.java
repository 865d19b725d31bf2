package com.calterix.android.locator.math;

/**
 * 0.0..1.0 right
 * 0,0------>
 * |
 * v  0.0..1.0
 */
public class MapTileSystem {
	private static final double EarthRadius = 6378137; // WGS-84 Ellipsoid

	private static final double MinLatitude = -85.05112878;
	/**
	 * At ±85.05112878 the projected y reaches exactly 0 or 1, which makes the map square.
	 */
	private static final double MaxLatitude = 85.05112878;
	private static final double MinLongitude = -180;
	private static final double MaxLongitude = 180;

	/// lat/long to pixel conversion code adopted from Mercator projection (EPSG:3857)
	private static final double radiusEquator = 6378137;       // equatorial radius
	private static final double radiusPol     = 6356752.314;   // polar radius

	// Clips a number to the specified minimum and maximum values.
	private static double clip(double n, double minValue, double maxValue) {
		return Math.min(Math.max(n, minValue), maxValue);
	}
	
	/**
	 * Mercator projektion
	 * latitude is clipped to +-85.05112878, longitude to +-180
	 * @param latitude
	 * @param longitude
	 * @return cartesian x,y
	 */
	public static CartesianPos latLongToCartesianPos(double latitude, double longitude) {
		// -180 maps to 0, 0 to 0.5 and 180 to 1.
		double x = clip(longitude, MinLongitude, MaxLongitude);
		x = (x + 180) / 360;
		
		double y = clip(latitude, MinLatitude, MaxLatitude);
		
		double sinLatitude = Math.sin(y * Math.PI / 180);
		// y is 0.5 at the equator and falls toward 0 going north. Clipping keeps sinLatitude away
		// from ±1, where the log would be infinite.
		y = 0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI);	
		return new CartesianPos(x,y);
	}
	
	/**
	 * inverse of mercator projektion
	 * @param y
	 * @param x
	 * @return geo coord
	 */
	public static Gps_Pos cartesianPosToLatLong(double x, double y) {
		// Inverse of latLongToCartesianPos. Inputs outside 0..1 are not clipped.
		double lat = 90.0 - Math.atan(Math.exp(-(0.5 - y) * 2.0 * Math.PI)) * 360.0 / Math.PI;
		double lng = (x - 0.5) * 360.0;
		return new Gps_Pos(lat, lng);
	}
	
	/**
	 * Scale from 1m/1m to equator or geo radius
	 * @param x
	 * @param y
	 * @param actQuarryPos
	 * @return geo coord
	 */
	public static Gps_Pos locationPosToLatLong(double x, double y, Gps_Pos actQuarryPos) {
		// Inverse of MathLocator.TransformToLocationPos when actQuarryPos is the same reference
		// point. The reference sits at (5000, 5000) and y grows southward. For example, y = 4889
		// lies about 111 m, roughly 0.001°, north of it.
		Gps_Pos result = new Gps_Pos();
		
		final double polCircumference = 2 * Math.PI * radiusPol;   
		// A parallel shrinks with cos(latitude), so one meter east spans more degrees of longitude
		// away from the equator.
		double quarryParalelCircumference = Math.cos(actQuarryPos.latitude * Math.PI/180) * 2 * Math.PI * radiusEquator;
		double quarryPosInPixelX = actQuarryPos.longitude * quarryParalelCircumference / 360;
		double quarryPosInPixelY = actQuarryPos.latitude  * polCircumference / 360;

		result.longitude = (x - 5000 + quarryPosInPixelX)  * 360  / quarryParalelCircumference;
		result.latitude  = (5000 - y + quarryPosInPixelY) * 360 / polCircumference;
		return result;
	}
}
