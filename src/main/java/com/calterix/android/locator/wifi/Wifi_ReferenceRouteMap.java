/*
 * Holds all reference routes of one location, filled from a stream by deserialize and read back by
 * index. Each route is built with this map's directory and location id. createMacAdrRouteHelper
 * passes the current routes array to the helper, so it belongs after a successful deserialize.
 * serialize writes nothing and reports success.
 */
package com.calterix.android.locator.wifi;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.Serializer;
import com.calterix.android.locator.interfaces.ISerialize;
import com.calterix.android.locator.math.MathLocator;

import java.io.IOException;
import java.util.UUID;

public class Wifi_ReferenceRouteMap implements ISerialize
{
	// --[ Attributes ]------------------------------------------
	
	private Wifi_ReferenceRoute [] routes;
	private UUID uid = new UUID(0,0);

	public final String mapDir;
	public final int locationID;
	private Wifi_MacAdrRouteHelper macAdrRouteHelper;
	
	public final short THIS_SERIALIZE_VERSION = 2;
	public final int OBJ_HASH_ID = MathLocator.GetHash("WifiReferenceRouteMap");
        
	// --[ Class Methods ]---------------------------------------
	
	public Wifi_ReferenceRouteMap(final String mapDir, final int locationID)
	{
		this.mapDir = mapDir;
		this.locationID = locationID;
		this.routes = null;
		this.macAdrRouteHelper = new Wifi_MacAdrRouteHelper();
	}
	
	public int getLocationID()
	{
		return this.locationID;
	}
	
	public Wifi_MacAdrRouteHelper getMacAdrRouteHelper()
	{
		return this.macAdrRouteHelper;
	}
	
	public void createMacAdrRouteHelper()
	{
		this.macAdrRouteHelper.create(this.routes);
	}
	
	public UUID getUid()
	{
		return this.uid;
	}

	/**
	 * Before any deserialize the array is null, which counts as zero routes.
	 */
	public synchronized int getRouteCount()
	{
		if(this.routes == null)
		{
			return 0;
		}

		return this.routes.length;
	}

	/**
	 * Any out-of-range index, or a call before loading, gives an empty string rather than an
	 * exception.
	 */
	public synchronized String getRouteName(final int iIndex)
	{
		if(this.routes == null || iIndex<0)
		{
			return "";
		}
		if(iIndex>= this.routes.length)
		{
			return "";
		}
		return this.routes[iIndex].getRouteName();
	}

	public synchronized Wifi_ReferenceRoute getRoute(final int iIndex)
	{
		if(this.routes == null || iIndex<0)
		{
			return null;
		}
		if(iIndex>= this.routes.length)
		{
			return null;
		}
		return this.routes[iIndex];
	}


	@Override
	public synchronized boolean serialize(final Serializer s)
	{
		return true;
	}

	@Override
	public synchronized boolean deserialize(final Deserializer d)
	{
		try
		{
			// Cleared first, so a failed hash check leaves the map with no routes. A route failing
			// inside the loop instead leaves an array whose later slots stay null.
			this.routes = null;
			if(!d.readAndTestObjectHashID(this.OBJ_HASH_ID))
			{
				return false;
			}

			// Versions 1 and 2 are accepted and read identically; any other version fails.
			final short version = d.readShort();

			if(version != 1 && version != 2)
				return false;

			this.uid = d.readUUID();
			
			int iCount = d.readCount();
			this.routes = new Wifi_ReferenceRoute[iCount];

			// Routes are read back to back from the same stream, and the first route that fails
			// aborts the whole read.
			for(int i = 0; i< this.routes.length; i++)
			{
				Wifi_ReferenceRoute route = new Wifi_ReferenceRoute(mapDir, this.locationID);
				if (!route.deserialize(d))
					return false;
				this.routes[i] = route;
			}

			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
        @Override
        public short getSerializeVersion() {
            return THIS_SERIALIZE_VERSION;
        }

}
