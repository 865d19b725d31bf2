/*
 * Loads, for each MAC address, a quality value for each of MAX_LEVEL levels from a run-length
 * encoded binary stream, and looks values up by level. Unknown addresses and negative levels give
 * 0, and levels at or above MAX_LEVEL use the last entry.
 */
package com.calterix.android.locator.wifi;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.base.Serializer;
import com.calterix.android.locator.interfaces.ISerialize;
import com.calterix.android.locator.math.MathLocator;

import java.io.IOException;
import java.util.TreeMap;

public class ApQuality1Table implements ISerialize {

	// ISerialize implementation
	public final short THIS_SERIALIZE_VERSION;
	
	private TreeMap<MacAddress, short[]> table;
	
	private static final int MAIN_OBJ_HASH_ID = MathLocator.GetHash("ApQuality1Table");
	private static final int ITEM_OBJ_HASH_ID = MathLocator.GetHash("ApQuality1TableEntry");
	
	// Constructor
	public ApQuality1Table(){
		THIS_SERIALIZE_VERSION = 1;
	}
	
	public final int MAX_LEVEL = 50;

	
	public short GetQuality(MacAddress mac, short level)
	{
		if (table == null)
			return 0;
		
		if (!table.containsKey(mac)) 
			return 0;
		short[] vals = table.get(mac);
		
		int val_length = vals.length;
		if (vals.length < 1) return 0;
		if (level <0) 
			return 0;
		// Every array built by deserialize has MAX_LEVEL entries, so any level below it is a valid
		// index.
		if (level >=MAX_LEVEL)
			return vals[val_length-1]; // last item in array
		return vals[level];
	}
	
	/**
	 * Call only after deserialize, which creates table.
	 */
	public int getNumAPs(){
		return table.size();
	}

	@Override
	public short getSerializeVersion() {
		return THIS_SERIALIZE_VERSION;
	}

	@Override
	public boolean serialize(Serializer s) {
		// TODO: Implement
		return false;
	}

	@Override
	public boolean deserialize(Deserializer d) {
		
		try
		{
			table = new TreeMap<MacAddress, short[]>();


//----------------------------------- Deserializing MAIN DB object				
			
//----------------------------------- Check Object Code:
			if(!d.readAndTestObjectHashID(MAIN_OBJ_HASH_ID))
				return false;
			
//----------------------------------- Reading Version (currently ignored):

			d.readVersion();
			
//----------------------------------- Reading Items:
			
			int ItemsCount = d.readCount();
			for (int entryIdx=0; entryIdx<ItemsCount; entryIdx++)
			{
			    // Each entry must start with the item hash id; a mismatch ends the load with
			    // false, keeping the entries already put.
			    if(!d.readAndTestObjectHashID(ITEM_OBJ_HASH_ID))
			        return false;
			    
			    short[] ItemsVals = new short[MAX_LEVEL]; // initialized with 0
			    
			    MacAddress mac = new MacAddress();
			    mac.deserialize(d);
			    
			    // run-length encoded: each entry holds an end index and the value up to it
			    int runlengthEntries = d.readCount();
			    
			    // Example: pairs (3,7) and (5,9) fill levels 0-2 with 7 and 3-4 with 9, and the
			    // tail loop fills 5-49 with 9; zero pairs leave every level 0. A pair whose end
			    // index is not above the current position writes nothing but still sets the value
			    // used for later levels.
			    int dbindex = 0;
			    short dbval = 0;
			    for (int i = 0; i < runlengthEntries; i++)
		        {
		            // Once all MAX_LEVEL levels are filled, the remaining pairs of this entry are
		            // not read.
		            if (dbindex >= MAX_LEVEL)
		                break; // all levels filled, stop reading this list
		            short indexVal = d.readShort();
		            
		            dbval = d.readShort();

		            while (dbindex < indexVal && dbindex < MAX_LEVEL)
		                ItemsVals[dbindex++] = dbval;
		        }
			    // fill the remaining levels with the last value
			    while (dbindex < MAX_LEVEL) 
		    		ItemsVals[dbindex++] = dbval;
			    
			    table.put(mac, ItemsVals);
			}

			return true;
		}catch (IOException e) {
			return false;
		}
	}
}
