/*
 * Holds one beacon sighting (MAC address, raw RSSI, a percentage derived from it, name, tx power,
 * and minor and major strings) and renders it as a display string, an XML element or a versioned
 * binary record. The constructor and deserialize both recompute the percentage from the RSSI, so
 * the two stay paired unless setRssi or setSignalStrength is called alone. serialize and
 * deserialize must agree on field order: hash ID, version, MAC, RSSI as short, name, tx power as
 * short. Minor and major exist only in memory and are not part of the stream.
 */
package com.calterix.android.locator.beacon;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.base.Serializer;
import com.calterix.android.locator.base.XmlHelper;
import com.calterix.android.locator.interfaces.ISerialize;
import com.calterix.android.locator.math.MathLocator;

import java.io.IOException;
import java.io.Serializable;

public class BeaconInfo implements ISerialize,Serializable {

	private int signalStrength;	
	
	public final int OBJ_HASH_ID = MathLocator.GetHash("BeaconInfo");
	/**
	 * Version 2 adds tx power to the stream; deserialize reads it only when the stored version is
	 * above 1.
	 */
	public final short THIS_SERIALIZE_VERSION = 2;
	
	private int rssi;
	
	/**
	 * Starts as the empty address so that toString, forDisplay and serialize have an address to
	 * use even on a default-constructed instance.
	 */
	private MacAddress macAddress = MacAddress.getEmpty();

    private String name;

    private int txPower;

    private String minor;

    private String major;
	
	public BeaconInfo(){
		
	}
	
	/**
	 * bssid must be colon-separated hex: the colons are stripped and "0x" is prefixed, so
	 * "00:00:00:00:01:0A" decodes to 0x10A = 266, while non-hex text makes Long.decode throw
	 * NumberFormatException.
	 */
	public BeaconInfo(String bssid,int rssi, String name, short txPower, String minor,String major){
        long beaconMac = Long.decode("0x" + bssid.replace(":", ""));

		this.rssi = rssi;
		this.signalStrength = MathLocator.transformBeaconSignalStrengthToPercentage(rssi);
        this.name = name;
        this.txPower = txPower;
        this.minor = minor;
        this.major = major;

		this.macAddress = new MacAddress(beaconMac);
	}
	
	public String getMinor() {
		return minor;
	}

	public String getMajor() {
		return major;
	}

	public void setMinor(String minor) {
		this.minor = minor;
	}

	public void setMajor(String major) {
		this.major = major;
	}


	public int getRssi(){
		return rssi;
	}
	
	public void setRssi(int rssi){
		this.rssi = rssi;
	}

    public void setName(String name){
        this.name = name;
    }

    public String getName(){
        return this.name;
    }

	@Override
	public String toString(){
		// Short form "address=percent", built from the stored percentage rather than from the
		// RSSI.
		String s = macAddress.toString()+"="+signalStrength;
		return s;
	}
	
	public String forDisplay(){
        // Spaces in the name become underscores so the space-separated key=value output keeps one
        // token per field; a null name prints as empty.
        String tempName = name != null ? name.replace(" ", "_") : "";

		String s = "mac="+ macAddress.toString()+" rssi="+rssi+" levelpercent="+signalStrength + " name="+ tempName;
        // A tx power of 0 is treated as unknown and omitted, which matches the 0 that deserialize
        // assigns to version-1 records.
        if(txPower != 0){
		    return s+" txpower="+txPower;
        }else{
            return s;
        }
	}

	public int getSignalStrength(){
		return signalStrength;
	}
	
	public void setSignalStrength(int signalStrength){
		this.signalStrength = signalStrength;
	}

	public MacAddress getMacAddress(){
		return macAddress;
	}

	public void setMacAddress(MacAddress macAddress){
		this.macAddress = macAddress;
	}

	@Override
	public short getSerializeVersion() {
		return THIS_SERIALIZE_VERSION;
	}

	@Override
	public boolean serialize(Serializer ser) {
		boolean result = true;
		// Each write's success is AND-ed into result with the non-short-circuit &=, so every write
		// still runs, but any single failure makes the call return false.
		result &= ser.writeObjectHashID(OBJ_HASH_ID);
		result &= ser.writeVersion(THIS_SERIALIZE_VERSION);
		result &= macAddress.serialize(ser);
		// RSSI and tx power are narrowed to short; typical dBm values such as -70 fit unchanged.
		result &= ser.writeShort((short) this.rssi);
        result &= ser.writeString(name);
        result &= ser.writeShort((short)txPower);
		return result;
	}
	
	public String createXML(){
		String result = "<ap ";
		result+= XmlHelper.createXMLProperty("name", name);
		result+= " ";
		result+= XmlHelper.createXMLProperty("mac", macAddress.toString());
		result+= " ";
		result+= XmlHelper.createXMLProperty("rssi", rssi+"");
		result+= " ";
		// levelPercent is recomputed from rssi here, so it can differ from signalStrength if that
		// field was set separately.
		result+= XmlHelper.createXMLProperty("levelPercent", MathLocator.transformBeaconSignalStrengthToPercentage(rssi)+"");
		result+= " ";
		result+= XmlHelper.createXMLProperty("txPower", this.txPower + "");
		result+= "/>";
		return result;
	}

	@Override
	public boolean deserialize(Deserializer des) {
		try{			
			// A mismatched hash ID stops reading before any field is touched, leaving the object
			// unchanged.
			if(!des.readAndTestObjectHashID(OBJ_HASH_ID)){
				return false;
			}
			short version = des.readVersion();
			// Reads into the existing MacAddress instance instead of replacing it.
			this.macAddress.deserialize(des);
			this.rssi = des.readShort();
			// The percentage is not stored in the stream; it is rebuilt from the RSSI just read.
			this.signalStrength = MathLocator.transformBeaconSignalStrengthToPercentage(this.rssi);
            this.name = des.readString();
            // Version-1 records end after the name, so tx power defaults to 0.
            if (version > 1) {
                this.txPower = des.readShort();
            }else{
                this.txPower = 0;
            }
			return true;
		}
		catch(IOException ex){
			return false;
		}
	}
}
