/*
 * Compact form of a scan that maps MAC addresses, as long values, to signal strength. The map
 * given to the constructor is kept as is, and both getters return live views of it.
 */
package com.calterix.android.locator.wifi;

import java.util.Set;
import java.util.TreeMap;

public class Wifi_ScanCompact
{
	private TreeMap<Long,Integer> signalStrengthByMacAdr;
	
	public Wifi_ScanCompact()
	{
		this.signalStrengthByMacAdr = new TreeMap<Long,Integer>();
	}
	
	public Wifi_ScanCompact(TreeMap<Long,Integer> signalStrengthByMacAdr)
	{
		this.signalStrengthByMacAdr = signalStrengthByMacAdr;
	}
	
	public Set<Long> getMacAddresses()
	{
		return this.signalStrengthByMacAdr.keySet();
	}
	
	public TreeMap<Long,Integer> getSignalStrengthByMacAddresses(){
		return this.signalStrengthByMacAdr;
	}
}
