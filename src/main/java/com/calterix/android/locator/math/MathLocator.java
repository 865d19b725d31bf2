package com.calterix.android.locator.math;

import android.graphics.PointF;
import android.hardware.SensorManager;
import android.text.format.Time;

public class MathLocator {
	
	/**
	 * Changing PRIME or SEED changes every object hash ID, so streams such as the one GpsRef reads
	 * will no longer match.
	 */
	private static final int PRIME = 37;      ///< The prime used in the hash genaration
	private static final int SEED  = 173;     ///< The seed used in the hash genaration
	
	private static double radiusEquator = 6378137;       // equatorial radius
	private static double radiusPol     = 6356752.314;   // polar radius
	
	private static final float METER_PRO_HPASCAL = 8.2297f;   //high over meter for 1hpa unter 1000m (for mElevation < 1000)
	private static final float FEETS_PRO_HPASCAL = 27.0f;     //high over feets for 1hpa unter 1000m (for mElevation < 1000)
	private static final float FEETS_PRO_METER   =    3.2808f;    // feets per meter
	
	private static final long OFFSET_IN_SEC_1970_TO_2000 = 946684800;      //  seconds from 01.01.1970 to 01.01.2000

	/**
	 * @param angle1
	 * @param angle2
	 * @return negative angle from a1 to a2, on unit circle
	 */
	public static double getNegativeAngleBetween(double angle1, double angle2) {
		// Equal angles give 2π, not 0.
		double posi = getPositiveAngleBetween(angle1, angle2);
		return 2*Math.PI - posi;
	}
	
	/**
	 * @param angle1
	 * @param angle2
	 * @return positive angle from a1 to a2, on unit circle
	 */
	public static double getPositiveAngleBetween(double angle1, double angle2) {
		// For inputs in the atan2 range -π..π, the result lies in [0, 2π).
		double diff = angle2 - angle1;
		if(diff < 0) {
			return 2 * Math.PI + diff;
		}
		else {
			return diff;
		}
	}
		
	public static double getPositiveAngleBetween(PointF centerPoint, PointF point1, PointF point2) {
		// y is negated because screen y grows downward. This makes angles counterclockwise as seen
		// on screen.
		double angle1 = Math.atan2(-(point1.y-centerPoint.y), point1.x-centerPoint.x);
		double angle2 = Math.atan2(-(point2.y-centerPoint.y), point2.x-centerPoint.x);
		return getPositiveAngleBetween(angle1,  angle2);
	}
	  
	public static double getPositiveAngleBetween(Pos2D centerPoint, Pos2D point1, Pos2D point2) {
		double angle1 = Math.atan2(-(point1.y-centerPoint.y), point1.x-centerPoint.x);
		double angle2 = Math.atan2(-(point2.y-centerPoint.y), point2.x-centerPoint.x);
		return getPositiveAngleBetween(angle1,  angle2);
	}
	  
	/**
	 * @return full time
	 */
	public static String getTimeNow() {		
		//	Date
		Time now = new Time();
		now.setToNow();
		
		// Uses the local time zone.
		return now.format("%d.%m.%Y %H:%M");
	}

	/**
	 * @return milliseconds since 01.01.1970
	 */
	public static long getTimeNowInMs() {		
		//	Date
		Time now = new Time();
		now.setToNow();	
		return now.toMillis(false);
	}

	/**
	 * @return seconds since 01.01.2000, UTC-Time
	 */
	public static long getTimeNowInSecondsSince2000() {		
		//	Date
		Time now = new Time();
		now.setToNow();	
		return (now.toMillis(false) / 1000) - OFFSET_IN_SEC_1970_TO_2000;
	}

	public static int GetHash(String key) {
		// Lowercased first, so "Key" and "key" hash alike.
		return GetHash(SEED, key.toLowerCase().toCharArray());
	}
		
	public static int GetHash(int seed, final char[] key) {
		if (key == null) {
			return 0;
		}
		int tempSeed = seed;
		for (char c : key) {
			tempSeed = GetHash(tempSeed, c);
		}
		return tempSeed;
	}
	
	public static int GetHash(int seed, char character) {
		// Arithmetic wraps on int overflow. For example, seed 173 and 'a' give 173*37+97 = 6498.
		return seed * PRIME + character;
	}

	public static int frequToChannel(int frequNr) {
		// 2.4 GHz Wi-Fi numbering, where channel n is centred at 2407 + 5n MHz. For example, 2412
		// gives 1 and 2437 gives 6.
		return (frequNr-2407)/5;
	}

	public static float absPressureToHeight(double mAbsPressure) {
		// Linear approximation against standard pressure of 1013.25 hPa. For example, 1003.25 hPa
		// gives 10 * 8.2297 ≈ 82.3 m.
		return (float)( (SensorManager.PRESSURE_STANDARD_ATMOSPHERE - mAbsPressure) * METER_PRO_HPASCAL);
	}

	public static float relPressureToHeight(double pressureInHPsc) {
		// A pressure drop gives a positive height. For example, -1 hPa gives +8.23 m.
		return (float) (-pressureInHPsc * METER_PRO_HPASCAL);
	}

	public static int transformBeaconSignalStrengthToPercentage(float power) {
		//In dBm, calibrated RSSI (Received Signal Strength at 1m) (native api only) 
		int value = (int)(160 + power * 1.5f);  //geschätzt
		if (value < 0) value = 0;
		if (value > 100) value = 100;
		return value;
	}

	public static int transformWifiSignalStrengthToPercentage(float mlevel_dbm) {
		// The 0f*0.1f term is zero, so this is dBm + 90.833, truncated, plus 15. For example, -50
		// dBm gives 25 + 15 = 40.
		int mLevel = (int)(75.833f + mlevel_dbm * (1f + 0f*0.1f)) + 15;
		if (mLevel < 0) {
			mLevel = 0;
		}
		if (mLevel > 100) {
			mLevel = 100;
		}
		return mLevel;
	}

	/**
	 * @param count number of measures, 3 GPS, 10 WIFI
	 * @param sumOfRadius
	 * @return accuracy in 0 (no) to 1 (best) possible
	 */
	public static double calculateAccuracy(int count, double sumOfRadius) {
		// count must be positive when sumOfRadius is non-zero. A zero sum returns -1, outside the
		// documented range.
		if (sumOfRadius==0) return -1;
		
		sumOfRadius *= 1d;    //optimaler Multiplikator
		
		double avgRadius = sumOfRadius / (double)count;
		if (avgRadius < 1) {
			//around 1 - good for small radius!
			return Math.pow(avgRadius,10);
		}
		else {
			avgRadius = Math.pow(avgRadius,7.7095);  //percentual
			return 0.89976 * avgRadius + 0.111;
		}
	}

	/**
	 * Places actQuarryPos in meters on a canvas with geoPos0Pt at (5000, 5000). The scale comes
	 * from the reference latitude, and north means smaller y. For example, 0.001° north of the
	 * reference gives y ≈ 4889.
	 */
	public static Pos2D TransformToLocationPos(Gps_Pos geoPos0Pt, Gps_Pos actQuarryPos) {
		Pos2D canvasPos = new Pos2D();

		final double polCircumference = 2 * Math.PI * radiusPol;   
		double quarryParalelCircumference = Math.cos(geoPos0Pt.latitude * Math.PI/180) * 2 * Math.PI * radiusEquator;
		double quarryPosInPixelX = geoPos0Pt.longitude * quarryParalelCircumference / 360;
		double quarryPosInPixelY = geoPos0Pt.latitude  * polCircumference / 360;

		// 5000 is Center , mirror on y axes
		canvasPos.x = (float)(5000 + actQuarryPos.longitude * quarryParalelCircumference / 360 - quarryPosInPixelX);
		canvasPos.y = (float)-(actQuarryPos.latitude / 360 * polCircumference - 5000 - quarryPosInPixelY);
		return canvasPos;
	}
}
