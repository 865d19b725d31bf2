/*
 * Pairs a scan with its time stamp, the ticker under which it ran and its source, which is one of
 * the SRC_ constants. createXml renders the scan as XML.
 */
package com.calterix.android.locator.wifi;

public class Wifi_ScanResult
{
	public final Wifi_Scan scan;
	// time stamp of the scan
	public final long timeStamp;
    public final long tactId; // ticker under which the scan was performed
    public final int srcType;
    
    public static final int SRC_UNDEF_SCAN = 0;
    public static final int SRC_REAL_SCAN = 1;
    public static final int SRC_VIRTUAL_SCAN = 2;
    public static final int SRC_SERVER_SCAN = 3;
	
    public Wifi_ScanResult(Wifi_Scan scan, long timeStamp, long tactId, int srcType)
	{
		this.scan = scan;
		this.timeStamp = timeStamp;
        this.tactId = tactId;
        this.srcType = srcType;
	}

	public Wifi_Scan getScan()
	{
		return this.scan;
	}

	/**
	 * Returns an empty string when there is no scan. Otherwise it produces a scan element carrying
	 * the time stamp and the XML of each non-null access point, in the order given by
	 * getAccessPointInfos.
	 */
	public String createXml()
	{
		AccessPointInfo [] aIfo;
		StringBuilder b = new StringBuilder();
		if(this.scan != null)
		{
			aIfo = scan.getAccessPointInfos();
			
			if(aIfo == null)
			{
				return b.toString();
			}
			
			b.append("<scan timestamp=\"" + this.timeStamp + "\">");
			
			for(AccessPointInfo i : aIfo)
			{
				if(i != null)
					b.append(i.createXML());
			}
			
			b.append("</scan>");
		}

		return b.toString();
	}
}
