/*
 * Maps each beacon MAC address to an array of 50 short quality values, one per level, read from a
 * run-length encoded stream. GetQuality looks up a value and answers 0 for anything unknown. The
 * table is filled only through deserialize.
 */
package com.calterix.android.locator.beacon;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.base.Serializer;
import com.calterix.android.locator.interfaces.ISerialize;
import com.calterix.android.locator.math.MathLocator;

import java.io.IOException;
import java.util.TreeMap;

public class Beacon_Quality1Table implements ISerialize {

	private TreeMap<MacAddress, short[]> table;// Qualitätswerte je Level pro MAC-Adresse
	public final short THIS_SERIALIZE_VERSION = 1;
	private final static int MAIN_OBJ_HASH_ID = MathLocator
			.GetHash("BeaconQuality1Table");
	private final static int ITEM_OBJ_HASH_ID = MathLocator
			.GetHash("BeaconQuality1TableEntry");

	public final int MAX_LEVEL = 50;

	public Beacon_Quality1Table() {
	}

	/**
	 * Returns 0 when no table is loaded, the MAC is unknown, the array is empty or level is
	 * negative. Levels at or above MAX_LEVEL use the last entry, so level 70 reads ar[49].
	 */
	public short GetQuality(MacAddress macAddr, short level) {
		if (this.table == null)
			return 0;
		if (!this.table.containsKey(macAddr))
			return 0;
		short[] ar = this.table.get(macAddr);
		int n = ar.length;
		if (ar.length < 1)
			return 0;
		if (level < 0)
			return 0;
		else if (level >= this.MAX_LEVEL)
			return ar[n - 1];
		else
			return ar[level];

	}

	public int getNumAPs() {
		return this.table.size();
	}

	public boolean deserialize(Deserializer in) {
		try {
			// The old table is replaced first, so a read that fails midway leaves a new, partly
			// filled table.
			this.table = new TreeMap<MacAddress, short[]>();
			if (!in.readAndTestObjectHashID(MAIN_OBJ_HASH_ID))
				return false;
			in.readVersion();

			// Number of entries; a repeated MAC replaces the earlier entry in put.
			int iCntScans = in.readCount();
			for (int i = 0; i < iCntScans; i++) {
				if (!in.readAndTestObjectHashID(ITEM_OBJ_HASH_ID))
					return false;

				// /+++++++ read defined number of values
				short[] ars = new short[this.MAX_LEVEL];

				// /+++++++ read MacAdr
				MacAddress bssid = new MacAddress();
				bssid.deserialize(in);

				// /+++++ read number of blocks in levelarray
				int iCntBlocks = in.readCount();
				short blockEnd = 0;
				short value = 0;
				short j = 0;
				// Each block is a pair (blockEnd, value) and fills from the current index up to
				// blockEnd - 1. For example, blocks (3, 10) and (5, 20) give indices 0 to 2 = 10
				// and 3 to 4 = 20. A blockEnd not above the current index fills nothing.
				for (short k = 0; ((k < iCntBlocks) && (j < this.MAX_LEVEL)); k++) {
					blockEnd = in.readShort();
					value = in.readShort();
					while (j < blockEnd && j < this.MAX_LEVEL) {
						ars[j++] = value;
					}
				}

				// /+++++ set block end to defined number of values
				while (j < this.MAX_LEVEL)
					ars[j++] = value;

				this.table.put(bssid, ars);
			}
			return true;

		} catch (IOException e) {
			return false;
		}

	}

	@Override
	public boolean serialize(Serializer out) {
		return false;
	}

	@Override
	public short getSerializeVersion() {
		return this.THIS_SERIALIZE_VERSION;
	}

}
