/*
 * Immutable record of one pressure reading in hectopascal with its time, sequence id and source
 * code, able to write itself as one XML element.
 */
package com.calterix.android.locator.pressure;

import com.calterix.android.locator.base.XmlHelper;

class Pressure_ScanResult {
	
	
	public static final int SRC_UNDEF_SCAN		= 0;
	public static final int SRC_REAL_SCAN		= 1;
	public static final int SRC_VIRTUAL_SCAN	= 2;
	public static final int SRC_SERVER_SCAN		= 3;
	
	
	public final float pressureInHPascal;	
	public final long tactId;
	public final int srcType;
	public final long timestamp;
	
	
	public Pressure_ScanResult(float pressureInHPascal, long timestamp, long tactId, int srcType) {
		this.pressureInHPascal = pressureInHPascal;
		this.tactId = tactId;
		this.srcType = srcType;
		this.timestamp = timestamp;
	}
	
	public float getAbsolutPressureInHPascal() {
		return pressureInHPascal;
	}
	
	
	/**
	 * Builds a self-closing pressure element with timestamp and value properties; the float text
	 * form means 1013.25f is written as 1013.25.
	 */
	public String createXML(){
		String result = "<pressure ";
		result += XmlHelper.createXMLProperty("timestamp", ""+this.timestamp) + " ";
		result += XmlHelper.createXMLProperty("value", ""+this.pressureInHPascal) + "/>";
		return result;				
	}	
	
}
