/*
 * Holds the readings of one Wi-Fi access point, writes a subset of them to a binary stream, reads
 * that subset back, and renders them as XML. serialize and deserialize handle the same fields in
 * the same order after an object hash id and a version, so the two must change together. rssi and
 * ssid appear only in the text and XML forms, not in the binary one.
 */
package com.calterix.android.locator.wifi;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.base.Serializer;
import com.calterix.android.locator.base.XmlHelper;
import com.calterix.android.locator.interfaces.ISerialize;
import com.calterix.android.locator.math.MathLocator;

import java.io.IOException;

public class AccessPointInfo implements ISerialize
{

	public enum ApMode
	{
		INFRASTRUCTURE(0), AD_HOC(1);

		private int code;

		private ApMode(int code)
		{
			this.code = code;
		}

		public int getCode()
		{
			return code;
		}

		/**
		 * Any code other than 0, including negative values, maps to AD_HOC.
		 */
		public static ApMode fromCode(int code)
		{
			switch (code)
			{
			case 0:
				return INFRASTRUCTURE;
			case 1:
				return AD_HOC;
			default:
				return AD_HOC;
			}
		}
	}

	private int rssi;
	private String ssid;
	private int signalStrength;
	/**
	 * Holds -1 until setChannel is called or deserialize reads a value.
	 */
	private int channel = -1;
	private boolean web = false;
	private boolean hidden = false; // true = hidden, false = not hidden
	private int apMode; // 0=infrastructure, 1=ad-hoc
	/**
	 * Starts as the MacAddress.getEmpty() value; deserialize reads into whichever instance is held
	 * here.
	 */
	private MacAddress macAddress = MacAddress.getEmpty();
	private int ssidHash = 0; // hash of the ssid
	private boolean ignore;

	@Override
	public String toString()
	{
		return macAddress.toString() + "=" + signalStrength;
	}

	public int getRssi()
	{
		return rssi;
	}

	public void setRssi(int rssi)
	{
		this.rssi = rssi;
	}

	public void setSsid(String ssid)
	{
		this.ssid = ssid;
	}

	public String getSsid()
	{
		return ssid;
	}

	public String forDisplay()
	{                                              
		// Spaces in the SSID become underscores so each key=value pair in the line stays free of
		// spaces.
		String myssid = ssid.replace(" ", "_");
		String msg = "mac=" + macAddress.toString() + " rssi=" + rssi + " levelpercent="
				+ signalStrength + " ssid=" + myssid + " channel=" + channel + " ";
		return msg;
	}

	public int getSignalStrength()
	{
		return signalStrength;
	}

	public void setSignalStrength(int signalStrength)
	{
		this.signalStrength = signalStrength;
	}

	public int getChannel()
	{
		return channel;
	}

	public void setChannel(int channel)
	{
		this.channel = channel;
	}

	public boolean getWeb()
	{
		return web;
	}

	public void setWeb(boolean web)
	{
		this.web = web;
	}

	public boolean getHidden()
	{
		return hidden;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public int getApMode()
	{
		return apMode;
	}

	public void setApMode(int mode)
	{
		this.apMode = mode;
	}

	public boolean getIgnore()
	{
		return ignore;
	}

	public void setIgnore(boolean ignore)
	{
		this.ignore = ignore;
	}
	
	public int getSsidHash() {
		return ssidHash;
	}
	
	public void setSsidHash(int ssidHash) {
		this.ssidHash = ssidHash;
	}
	
	public MacAddress getMacAddress() {
		return macAddress;
	}
	
	public void setMacAddress(MacAddress macAddress) {
		this.macAddress = macAddress;
	}

	// ISerialize implementation
	public final int OBJ_HASH_ID = MathLocator.GetHash("WifiAccessPointInfo");
	/**
	 * Both markers are instance fields computed per object; the hash of the fixed name tags this
	 * type in the stream and must match the value the reader tests.
	 */
	public final short THIS_SERIALIZE_VERSION = 1; // --- Version 1

	@Override
	public boolean serialize(Serializer s) {
		// The &= operator evaluates its right side every time, so all fields are still written
		// after a failed write, and the result is false if any single write failed.
		boolean ok = true;	    	
		
		// -------------- Start of object code:
		
		// ----------- Object Hash Code:
		ok &= s.writeObjectHashID(OBJ_HASH_ID);
		
		// ----------- Object Version Number:
		ok &= s.writeVersion(THIS_SERIALIZE_VERSION);
		
		// --------------- Object contents:
		ok &= macAddress.serialize(s);
		// Narrowed to short, so values outside -32768..32767 wrap; for example 40000 is stored as
		// -25536.
		ok &= s.writeShort((short)signalStrength);
		ok &= s.writeInt(channel);
		ok &= s.writeBoolean(web);
		ok &= s.writeBoolean(hidden);
		ok &= s.writeInt(apMode);      
		ok &= s.writeInt(ssidHash);
		ok &= s.writeBoolean(ignore);
		
		// --------------- End of object
		return ok;
	}
	
	@Override
	public boolean deserialize(Deserializer d) {
		// The version is read only to advance the stream. On IOException this returns false, but
		// fields read before the failure keep their new values.
		try
		{
			// --------------- Check Object Code:
			if(! d.readAndTestObjectHashID(OBJ_HASH_ID)) 
				return false;
			
			// --------------- Reading Version (currently ignored):
			d.readVersion();
			
			// --------------- Reading all members:
			
			macAddress.deserialize(d);
			signalStrength = d.readShort();
			channel = d.readInt();
			web = d.readBoolean();
			hidden = d.readBoolean();
			apMode = d.readInt();
			ssidHash = d.readInt();
			ignore = d.readBoolean();
			
			return true;
		}
		catch(IOException ex) {
			return false;
		}
	}

	/**
	 * levelPercent is computed from rssi through MathLocator, not taken from the signalStrength
	 * field.
	 */
	public String createXML(){
		String xml = "";
		xml += "<ap " +
				XmlHelper.createXMLProperty("ssid", ssid) + " " +
				XmlHelper.createXMLProperty("mac", macAddress.toString()) + " " +
				XmlHelper.createXMLProperty("rssi", rssi + "") + " " +
				XmlHelper.createXMLProperty("levelPercent",MathLocator.transformWifiSignalStrengthToPercentage(rssi)+"") +
			 "/>";
		return xml;
	}

	@Override
	public short getSerializeVersion() {
		return THIS_SERIALIZE_VERSION;
	}

}
