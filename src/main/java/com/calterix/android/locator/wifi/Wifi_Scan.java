/*
 * Represents one WLAN scan. It stores access point records in a TreeMap keyed by MAC address, plus
 * a list of the same records that is sorted in place on demand, by signal strength or by an AP
 * quality table. sortState records the list's current order so that repeated calls skip
 * re-sorting. addAP and deserialize reset that order and drop the cached compact form. serialize
 * writes a header, uid, time stamp and every record; deserialize rebuilds the map and drops hidden
 * access points.
 */
package com.calterix.android.locator.wifi;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.base.Serializer;
import com.calterix.android.locator.bundle.LocationServiceBundleDataProvider;
import com.calterix.android.locator.interfaces.ISerialize;
import com.calterix.android.locator.math.MathLocator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class Wifi_Scan implements ISerialize
{
	// --[ Constants ]------------------------------------------

	private final static int OBJ_HASH_ID = MathLocator.GetHash("WifiScan");

	// --[ Attributes ]------------------------------------------

	private TreeMap<MacAddress, AccessPointInfo> accessPointInfosByMacAdr;
	/**
	 * Holds the same objects as the map values; its order is whatever sortState says.
	 */
	private ArrayList<AccessPointInfo> accessPointInfosSorted;
	
	private final int SORTED_NOT = 0;
	private final int SORTED_BY_RSSI = 1;
	private final int SORTED_BY_QUALITY1 = 2;
	/**
	 * Any change to the list contents must set this back to SORTED_NOT, or the sorted getters will
	 * return a stale order.
	 */
	private int sortState = SORTED_NOT;
	final AccessPointInfSignalStrengthComparator compRssi = new AccessPointInfSignalStrengthComparator();
	private AccessPointInfQuality1Comparator compQuality1 = null;
	
	private Wifi_ScanCompact scanCompact = null;

	public final short THIS_SERIALIZE_VERSION = 1;
	
	/**
	 * Defaults to the time the object is built; deserialize replaces it with the stored time.
	 */
	private long timeStamp = MathLocator.getTimeNowInSecondsSince2000();
	private UUID uid;

	// --[ Class Functions ]-------------------------------------
	public Wifi_Scan()
	{
		this.uid=UUID.randomUUID();
	}

	/**
	 * Built lazily from the map, storing each MAC's long value against its signal strength, and
	 * cached until addAP or deserialize clears it.
	 */
	public Wifi_ScanCompact getScanCompcact()
	{
		if (this.scanCompact == null){
			TreeMap<Long,Integer> rssiByMacAdr = new TreeMap<Long,Integer>();	
			TreeMap<MacAddress,AccessPointInfo> ap = getAccessPointInfoByMacAdr();	
			for (MacAddress mac : ap.keySet() )
			{
				AccessPointInfo ap_info = ap.get( mac );
				rssiByMacAdr.put( mac.getLongVal(), ap_info.getSignalStrength());
			}
			this.scanCompact = new Wifi_ScanCompact( rssiByMacAdr );
		}	
		return this.scanCompact;
	}

	/**
	 * The first call creates both collections. On later calls, put replaces any record with the
	 * same MAC, and the replaced record is removed from the list so one MAC never appears twice
	 * there. The new record is appended at the end.
	 */
	public synchronized void addAP(AccessPointInfo ap)
	{
		if(accessPointInfosByMacAdr == null)
		{
			accessPointInfosByMacAdr = new TreeMap<MacAddress, AccessPointInfo>();
			accessPointInfosSorted = new ArrayList<AccessPointInfo>();
			accessPointInfosByMacAdr.put(ap.getMacAddress(), ap);
			accessPointInfosSorted.add(ap);
		}
		else
		{
			AccessPointInfo replaced = accessPointInfosByMacAdr.put(ap.getMacAddress(), ap);

			if(accessPointInfosSorted != null)
			{
				accessPointInfosSorted.remove(replaced);
				accessPointInfosSorted.add(ap);
			}
		}
		sortState = SORTED_NOT;
		scanCompact = null;
	}

	public UUID getUID()
	{
		return this.uid;
	}
	
	public synchronized int getNumAps(){
		if (accessPointInfosByMacAdr == null)
			return 0;
		return accessPointInfosByMacAdr.size();
	}
	
	public synchronized MacAddress[] getUsedMacAdr()
	{
		if (accessPointInfosByMacAdr == null)
			return new MacAddress[0];
		
		Set<MacAddress> set = this.accessPointInfosByMacAdr.keySet();
		return set.toArray(new MacAddress[set.size()]);
	}
	
	/**
	 * Returns the live map, creating it if absent; edits made through it bypass sortState and the
	 * compact cache.
	 */
	public synchronized TreeMap<MacAddress, AccessPointInfo> getAccessPointInfoByMacAdr()
	{
		if (accessPointInfosByMacAdr == null)
			accessPointInfosByMacAdr = new TreeMap<MacAddress,AccessPointInfo>();
		
		return accessPointInfosByMacAdr;
	}

	/**
	 * Rebuilds the list from the map values in ascending MAC order when it is null, as it is after
	 * deserialize. The returned array follows the list's current order.
	 */
	public synchronized AccessPointInfo[] getAccessPointInfos()
	{
		if(accessPointInfosSorted == null)
		{
			sortState = SORTED_NOT;
			accessPointInfosSorted = new ArrayList<AccessPointInfo>();
			
			if(accessPointInfosByMacAdr == null)
				accessPointInfosByMacAdr = new TreeMap<MacAddress,AccessPointInfo>();
			
			for(AccessPointInfo info : accessPointInfosByMacAdr.values())
			{
				accessPointInfosSorted.add(info);
			}
		}
		
		if(accessPointInfosSorted == null)
		{
			return new AccessPointInfo[0];
		}
		
		AccessPointInfo accAdrInf[] = new AccessPointInfo[accessPointInfosSorted.size()];
		accAdrInf = accessPointInfosSorted.toArray(accAdrInf);

		return accAdrInf;
	}

	/**
	 * Same rebuild as in getAccessPointInfos; its callers hold the lock.
	 */
	private void FillAccessPointInfosSorted()
	{
		if(accessPointInfosSorted == null)
		{
			sortState = SORTED_NOT;
			accessPointInfosSorted = new ArrayList<AccessPointInfo>();
			
			
			if(accessPointInfosByMacAdr == null)
				accessPointInfosByMacAdr = new TreeMap<MacAddress,AccessPointInfo>();
			
			for(AccessPointInfo info : accessPointInfosByMacAdr.values())
			{
				accessPointInfosSorted.add(info);
			}
		}
	}
		
	/**
	 * Sorts the shared list in place and returns it, so the caller sees later re-sorts made by
	 * other calls.
	 */
	public synchronized ArrayList<AccessPointInfo> getSortedAccessPointInfosByRSSIMaxFirst()
	{
		if(accessPointInfosSorted == null)
		{
			FillAccessPointInfosSorted();
		}
		
		if(sortState !=  SORTED_BY_RSSI)
		{
			Collections.sort(accessPointInfosSorted, this.compRssi);
			sortState = SORTED_BY_RSSI;
		}
		return accessPointInfosSorted;
	}

	public synchronized ArrayList<AccessPointInfo> getSortedAccessPointInfosByQuality1MaxFirst()
	{
		if(accessPointInfosSorted == null)
		{
			FillAccessPointInfosSorted();
		}
		
		LocationServiceBundleDataProvider.getInstance().getApQuality1Table();

		// The comparator is built once, on the first call that finds a table, and reused after
		// that.
		if(this.compQuality1 == null)
		{
			ApQuality1Table apQuality1Table = LocationServiceBundleDataProvider.getInstance().getApQuality1Table();
			
			if(apQuality1Table != null)
			{
				this.compQuality1  = new AccessPointInfQuality1Comparator(apQuality1Table);
			}
		}
		
		// With no comparator the list keeps its previous order. If that order was SORTED_BY_RSSI,
		// the fallback below is skipped and the RSSI order is returned.
		if(sortState !=  SORTED_BY_QUALITY1)
		{
			if(this.compQuality1 != null)
			{
				Collections.sort(accessPointInfosSorted, this.compQuality1);
				sortState = SORTED_BY_QUALITY1;
			}
		}

		// no quality table available: fall back to sorting by signal strength
		if(this.sortState == SORTED_NOT)
		{
			return getSortedAccessPointInfosByRSSIMaxFirst();
		}
		
		return accessPointInfosSorted;
	}

	/**
	 * Uses the list in its current order. Before the list is built, for instance right after
	 * deserialize, this gives an empty array.
	 */
	public synchronized String[] scanListToString()
	{
		if(this.accessPointInfosSorted == null)
		{
			return new String[0];
		}
		
		String [] s = new String[accessPointInfosSorted.size()];
	
		int i = 0;
		
		for(AccessPointInfo info : accessPointInfosSorted)
		{
			s[i++] = info.forDisplay();
		}
		
		return s;
	}

    @Override
	public synchronized boolean serialize(final Serializer s)
	{
		boolean bRet = true;

		bRet &= s.writeObjectHashID(OBJ_HASH_ID);
		bRet &= s.writeVersion(this.THIS_SERIALIZE_VERSION);
		bRet &= s.writeUUID(this.uid);
		bRet &= s.writeDateAsLong(this.timeStamp);

		// Records go out in map order, ascending by MAC. The count comes from the map size, so it
		// matches the loop.
		Collection<AccessPointInfo> listAps = getAccessPointInfoByMacAdr().values();
		bRet &= s.writeCount(listAps.size());

		for(AccessPointInfo apInfo : listAps)
		{
			// A failing record marks the result false but does not stop the remaining records from
			// being written.
			try{
				apInfo.serialize(s);
			}catch(Exception e){
				bRet = false;
			}
			
		}

		return bRet;
	}

	@Override
    public short getSerializeVersion() {
        return THIS_SERIALIZE_VERSION;
    }
        
	@Override
	public synchronized boolean deserialize(final Deserializer d)
	{
		// The map is reused and cleared. The list and the compact cache are dropped so that the
		// next getter rebuilds them from the new contents.
		if(this.accessPointInfosByMacAdr == null)
		{
			this.accessPointInfosByMacAdr = new TreeMap<MacAddress, AccessPointInfo>();
		}
		else
		{
			this.accessPointInfosByMacAdr.clear();
		}
		this.accessPointInfosSorted = null;
		this.scanCompact = null;

		try
		{
			if(!d.readAndTestObjectHashID(OBJ_HASH_ID))
			{
				return false;
			}

			@SuppressWarnings("unused")
			final short version = d.readVersion();

			this.uid = d.readUUID();
			this.timeStamp = d.readDateAsLong();

			final int iCount = d.readCount();


			for(int i = 0; i < iCount; i++)
			{


				AccessPointInfo info = new AccessPointInfo();
				info.deserialize(d);

				// Hidden records are still read from the stream but kept out of the map, so
				// getNumAps can be lower than iCount; a repeated MAC keeps the later record.
				if(!info.getHidden())
					this.accessPointInfosByMacAdr.put(info.getMacAddress(), info);
			}

			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Orders strongest signal first. For example, compare(-40, -70) gives -70 - (-40) = -30, so
	 * the -40 dBm record comes first.
	 */
	private class AccessPointInfSignalStrengthComparator implements Comparator<AccessPointInfo>
	{
		@Override
		public int compare(AccessPointInfo arg0, AccessPointInfo arg1)
		{
			int iSS1 = arg1.getSignalStrength();
			int iSS0 = arg0.getSignalStrength();
			return iSS1 - iSS0;
		}
	}

	/**
	 * Orders by table quality, highest first, and breaks ties by signal strength, strongest first;
	 * the signal is cast to short for the table lookup.
	 */
	private class AccessPointInfQuality1Comparator implements Comparator<AccessPointInfo>
	{
		private ApQuality1Table apQuality1Table;

		@Override
		public int compare(AccessPointInfo arg0, AccessPointInfo arg1)
		{
			short sQuality0;
			short sQuality1;
			int iSS1 = arg0.getSignalStrength();
			int iSS2 = arg1.getSignalStrength();

			if(this.apQuality1Table != null)
			{
				sQuality0 = this.apQuality1Table.GetQuality(arg0.getMacAddress(), (short)iSS1);
				sQuality1 = this.apQuality1Table.GetQuality(arg1.getMacAddress(), (short)iSS2);

				if(sQuality0 != sQuality1)
				{
					return sQuality1-sQuality0;
				}
			}

			return iSS2 - iSS1;
		}

		public AccessPointInfQuality1Comparator(ApQuality1Table apQuality1Table)
		{
			this.apQuality1Table = apQuality1Table;
		}
	}
}
