/*
 * Immutable record of one orientation reading with its time, sequence id and source code, able to
 * write itself as a single XML element.
 */
package com.calterix.android.locator.orientation;

import com.calterix.android.locator.base.XmlHelper;

class Orientation_ScanResult {
	
	
	public static final int SRC_UNDEF_SCAN		= 0;
	public static final int SRC_REAL_SCAN		= 1;
	public static final int SRC_VIRTUAL_SCAN	= 2;
	public static final int SRC_SERVER_SCAN		= 3;
	
	
	public final float orientationInDegree;	
	public final long tactId;
	public final int srcType;
	public final long timestamp;
	
	
	public Orientation_ScanResult(float orientationInDegree, long timestamp, long tactId, int srcType) {
		this.orientationInDegree = orientationInDegree;
		this.tactId = tactId;
		this.srcType = srcType;
		this.timestamp = timestamp;
	}
	
	public float getOrientationInDegree() {
		return orientationInDegree;
	}
	
	
	/**
	 * Builds a self-closing orientation element with timestamp and value properties; the value
	 * uses Java float text, so 90f is written as 90.0.
	 */
	public String createXML(){
		String result = "<orientation ";
		result += XmlHelper.createXMLProperty("timestamp", ""+this.timestamp) + " ";
		result += XmlHelper.createXMLProperty("value", ""+this.orientationInDegree) + "/>";
		return result;				
	}	
	
}
