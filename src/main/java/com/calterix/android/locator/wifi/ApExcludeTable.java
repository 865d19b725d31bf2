/*
 * Loads a list of access points to leave out of calculations from a binary stream and answers
 * whether a MAC address or SSID is on it. The stream holds a main hash id and version, then three
 * sections, each introduced by its own hash id and a count: MAC addresses, SSID strings, and long
 * values matched against a masked MAC. Only deserialize fills the sets; serialize returns false.
 */
package com.calterix.android.locator.wifi;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.base.Serializer;
import com.calterix.android.locator.interfaces.ISerialize;
import com.calterix.android.locator.math.MathLocator;

import java.io.IOException;
import java.util.TreeSet;

public class ApExcludeTable implements ISerialize {

	// ISerialize implementation
	public final short THIS_SERIALIZE_VERSION;
	
	private TreeSet<MacAddress> macAdrList; // use contains to check if mac exists
	private TreeSet<String> ssidList; // use contains to check if ssid exists
	private TreeSet<Long> vendorList;
	
	// Constructor
	public ApExcludeTable(){
		THIS_SERIALIZE_VERSION = 1;
		
		// Until deserialize runs, all three sets are null and both exclude methods return false.
		macAdrList = null;
		ssidList = null;
	}
	
	public final int MAX_LEVEL = 50;
	
	private static final int MAIN_OBJ_HASH_ID = MathLocator.GetHash("ApExcludeListForClient");
	private static final int MAC_LIST_OBJ_HASH_ID = MathLocator.GetHash("ApExcludeMacAdrTable");
	private static final int SSID_LIST_OBJ_HASH_ID = MathLocator.GetHash("ApExcludeSsidTable");
	private static final int VENDOR_LIST_OBJ_HASH_ID = MathLocator.GetHash("ApExcludeVendorTable");

	@Override
	public short getSerializeVersion() {
		return THIS_SERIALIZE_VERSION;
	}

	@Override
	public boolean serialize(Serializer s) {
		// TODO: Implement if necessary
		return false;
	}

	@Override
	public boolean deserialize(Deserializer d) {
		
		try
		{
			// The sets are created before any check, so a failed read leaves them non-null and
			// possibly partly filled; repeated entries collapse into one because these are
			// TreeSets.
			macAdrList = new TreeSet<MacAddress>();
			ssidList = new TreeSet<String>();
			vendorList = new TreeSet<Long>();

//----------------------------------- Deserializing MAIN DB object				
			
//----------------------------------- Check Object Code:
			if(!d.readAndTestObjectHashID(MAIN_OBJ_HASH_ID))
				return false;
			
//----------------------------------- Reading Version (currently ignored):

			d.readVersion();
			
//----------------------------------- Reading MAC:

			if(!d.readAndTestObjectHashID(MAC_LIST_OBJ_HASH_ID))
				return false;
			
			int maclistCount = d.readCount();
			for (int i=0; i<maclistCount; i++)
			{
				MacAddress mac = new MacAddress();
				mac.deserialize(d);
				macAdrList.add(mac);
			}
//----------------------------------- Reading SSID:

			if(!d.readAndTestObjectHashID(SSID_LIST_OBJ_HASH_ID))
				return false;
			
			int ssidlistCount = d.readCount();
			for (int i=0; i<ssidlistCount; i++)
			{
				String ssid = d.readUnicodeString();
				ssidList.add(ssid);
			}
			
//----------------------------------- Reading VENDOR:
			
			if(!d.readAndTestObjectHashID(VENDOR_LIST_OBJ_HASH_ID))
				return false;
			
			int vendorCount = d.readCount();
			for (int i=0; i<vendorCount; i++)
			{
				Long vendor = d.readLong();
				vendorList.add(vendor);
			}
			return true;
		}catch (IOException e) {
			return false;
		}
	}

	/**
	 * 
	 * @param mac
	 * @return true if Ap should be excluded from calculation
	 */
	public boolean excludeMacAdr(MacAddress mac){

		// Reached only before deserialize, since deserialize replaces all three sets at once.
		if (macAdrList == null)
		{
			if (vendorList == null) return false;
			// The mask keeps hex digits four to six of a nine-digit value: 0x123456789 becomes
			// 0x000456000, which must equal a stored long exactly.
			long vendorPart = mac.getLongVal() & 0x000FFF000l;
			return vendorList.contains(Long.valueOf(vendorPart));
		}
		if (macAdrList.contains(mac))
			return true;

		long vendorPart = mac.getLongVal() & 0x000FFF000l;
		return vendorList.contains(Long.valueOf(vendorPart));
	}
	
	public boolean excludeSsid(String ssid){
		
		if (ssidList == null)
			return false;

		return ssidList.contains(ssid);
	}
}
