/*
 * Holds one access-point reading (SSID, BSSID, capabilities, signal strength, frequency and a
 * percentage level) and converts it to and from a binary ByteBuffer record and a one-line
 * XML-style tag. An instance is built empty, from explicit values, or from an Android ScanResult;
 * the last two derive levelPercent from rssi through MathLocator. appendToBuffer and
 * createFromBuffer must keep the same field order. Capabilities is carried by neither the binary
 * form nor toXML.
 */
package com.calterix.android.locator.wifi;

import android.net.wifi.ScanResult;

import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.math.MathLocator;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;

public class Wifi_MyScanResult {

	public String SSID;
    
	public String BSSID;
    
	public String capabilities;
    
	public int rssi;

	public int frequency;  
	
	public int levelPercent;
	    

    public Wifi_MyScanResult() {
    	
    	SSID		= "";
    	BSSID 		= "";
    	capabilities= "";
    	rssi		= 0;
    	frequency	= 0;
    	// -1 marks that no percentage has been computed, which keeps it distinct from a real 0
    	// percent.
    	levelPercent = -1;
    }
    
    public Wifi_MyScanResult(String SSID, String BSSID, String capabilities, int rssi, int frequency) {
		super();
		
		this.SSID = SSID;
		this.BSSID = BSSID;    
		this.capabilities = capabilities;
		this.rssi = rssi;
		
		this.levelPercent = MathLocator.transformWifiSignalStrengthToPercentage(this.rssi);
		
		this.frequency = frequency; 	    	
	}
    
    public Wifi_MyScanResult(ScanResult scanResult) {
		super();
		
		this.SSID = scanResult.SSID;
		this.BSSID = scanResult.BSSID;    
		this.capabilities = scanResult.capabilities;
		this.rssi = scanResult.level;
		
		this.levelPercent = MathLocator.transformWifiSignalStrengthToPercentage(this.rssi);
		
		this.frequency = scanResult.frequency; 	    	
	}
    
    


	@Override
	public String toString() {
		return toXML();
	}
    
	
	
	
	public void appendToBuffer(ByteBuffer buff) {						
		
		// Record layout: an int char count, each char as two bytes, the BSSID as a long, then
		// rssi, frequency and levelPercent as ints. An SSID of 4 chars therefore takes 4 + 8 + 8 +
		// 12 = 32 bytes.
		int len = SSID.length();
		buff.putInt(len);
		for (int i=0; i<len; i++) {
			buff.putChar(SSID.charAt(i));
		}
		
		MacAddress macAdr = new MacAddress(BSSID);
		buff.putLong(macAdr.getLongVal());
		buff.putInt(this.rssi);
		buff.putInt(this.frequency);
		buff.putInt(this.levelPercent);
	}
	
	/**
	 * Reads the fields in the order appendToBuffer writes them. Any exception, such as running
	 * past the buffer end, makes it return false, and fields assigned before the failure keep
	 * their new values.
	 */
	public boolean createFromBuffer(ByteBuffer buff) {
		boolean result = true;
		try {
			
			 
			int len = buff.getInt();
			CharBuffer strBuff = CharBuffer.allocate(len);
			for (int i=0; i<len; i++) {
				strBuff.append(buff.getChar());
			}
			((Buffer) strBuff).position(0);
			char[] val = new char[len];
			strBuff.get(val);
			
			this.SSID = new String(val); 
			
			long lVal = buff.getLong();        		
			MacAddress macAdr = new MacAddress(lVal);
			this.BSSID = macAdr.toString();					
			
			this.rssi = buff.getInt();
			this.frequency = buff.getInt();
			this.levelPercent = buff.getInt();
			
			
		} catch (Exception ex) {
			result = false;
		}
		return result;
	}
	
    /**
     * Produces, for example, <ap ssid="x" mac="..." rssi="-60" frequency="2412" levelPercent="55"
     * />. The trailing " />" puts a space after the last attribute, which parseValue needs in
     * order to find the end of that value.
     */
    public String toXML() {
    	
    	StringBuffer sb = new StringBuffer();
    	sb.append("<ap");
    	sb.append(" ssid=\"").append(this.SSID).append("\"");
    	sb.append(" mac=\"").append(this.BSSID).append("\"");    
    	
    	
    	
    	sb.append(" rssi=\"").append(this.rssi).append("\"");
    	sb.append(" frequency=\"").append(this.frequency).append("\"");
    	sb.append(" levelPercent=\"").append(this.levelPercent).append("\"");
    	
    	sb.append(" ").append("/>"); 
    	return sb.toString();
    }
    
    /**
     * Takes the text after the first occurrence of name up to the next space and strips the
     * quotes. For example, "rssi=" in ` rssi="-60" frequency=...` gives -60. Returns "" when the
     * name is absent or no space follows, and a value that contains a space is cut at it.
     */
    private static String parseValue(String name, String xml) {
		String result = "";
		int pos = xml.indexOf(name, 0);
		if (pos < 0) return result;
		
		result = xml.substring(pos + name.length());
		pos = result.indexOf(" ");
		if (pos < 0) return "";
		result = result.substring(0, pos);
		return result.replace("\"", "");
	}
    
    /**
     * Attributes that are missing keep the defaults of the no-arg constructor. A non-numeric value
     * makes Integer.parseInt throw. A channel= value, when present, overwrites frequency. toXML
     * never writes cap=, so for its output capabilities stays "".
     */
    public static Wifi_MyScanResult parse(String xml) {
 
    	Wifi_MyScanResult result = new Wifi_MyScanResult();
    	result.BSSID = parseValue("mac=", xml);
    	result.SSID = parseValue("ssid=", xml);
    	result.capabilities = parseValue("cap=", xml);    	
    	
    	String val = parseValue("rssi=", xml);
    	if (val.length() > 0) {
			result.rssi = Integer.parseInt(val);
		}
    	
    	val = parseValue("levelPercent=", xml);
    	if (val.length() > 0) {
			result.levelPercent = Integer.parseInt(val);
		}
    	
    	
    	val = parseValue("frequency=", xml);
    	if (val.length() > 0) {
			result.frequency = Integer.parseInt(val);
		}
    	
    	val = parseValue("channel=", xml);
    	if (val.length() > 0) {
			result.frequency = Integer.parseInt(val);
		}
    	
    	
    	return result;
    }
}
