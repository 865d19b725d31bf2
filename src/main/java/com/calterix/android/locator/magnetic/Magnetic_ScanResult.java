package com.calterix.android.locator.magnetic;

import com.calterix.android.locator.base.XmlHelper;

/**
 * Immutable record of one magnetic reading. srcType takes one of the SRC_ constants.
 */
class Magnetic_ScanResult {
	
	public static final int SRC_UNDEF_SCAN 	 = 0;
	public static final int SRC_REAL_SCAN 	 = 1;		//scanResult from phone sensor
	public static final int SRC_VIRTUAL_SCAN = 2;		//virtual scanResult
	public static final int SRC_SERVER_SCAN  = 3;		//scanResult from simulation

	public final float absFieldStrengthInMicroTesla;  //micro tesla
	public final long tactId;                         //tact id
	public final int srcType;                         //choose value from SRC_...SCAN
	/**
	 * Milliseconds since 1970, taken when the provider accepted the reading.
	 */
	public final long timestamp;                      //time stamp
	
	/**
	 * constructor
	 * @param absFieldStrengthInMicroTesla
	 * @param timestamp
	 * @param tactId
	 * @param srcType
	 */
	public Magnetic_ScanResult(float absFieldStrengthInMicroTesla, long timestamp, long tactId, int srcType) {
		this.absFieldStrengthInMicroTesla = absFieldStrengthInMicroTesla;
		this.tactId   = tactId;
		this.srcType  = srcType;
		this.timestamp= timestamp;
	}
	
	public float getAbsFieldStrengthInMicroTesla() {
		return absFieldStrengthInMicroTesla;
	}
	
	/**
	 * Only timestamp and value are written to the XML; tactId and srcType are left out.
	 */
	public String createXML() {
		String xml = "<magnetic " + XmlHelper.createXMLProperty("timestamp", ""+timestamp) + " ";
		xml        += XmlHelper.createXMLProperty("value", ""+absFieldStrengthInMicroTesla) + "/>";
		return xml;
	}
}
