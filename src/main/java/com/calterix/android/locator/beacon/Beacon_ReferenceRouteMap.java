/*
 * Holds the reference routes for one map directory and location id, and deserialize fills them
 * from a stream. Each route is created with this map's mapDir and locationID and then reads its
 * own part of the stream in turn. The index getters return "" or null for an out-of-range index or
 * before any routes exist. The MAC address helper is built from the current routes on demand.
 */
package com.calterix.android.locator.beacon;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.Serializer;
import com.calterix.android.locator.interfaces.ISerialize;
import com.calterix.android.locator.math.MathLocator;

import java.io.IOException;
import java.util.UUID;

public class Beacon_ReferenceRouteMap implements ISerialize
{
	public final int OBJ_HASH_ID = MathLocator.GetHash("BeaconReferenceRouteMap");
	
	public final String mapDir;
	public final int locationID;
    public final short THIS_SERIALIZE_VERSION = 2;
	
	private Beacon_ReferenceRoute[] routes;

    private Beacon_MacAdrRouteHelper macAdrRouteHelper;

    private UUID uid=new UUID(0,0);


	
	public int getLocationID() {
		return locationID;
	}

    public Beacon_MacAdrRouteHelper getMacAdrRouteHelper() {
        return macAdrRouteHelper;
    }

    public void createMacAdrRouteHelper(){
        // Passes the current routes array, which stays null until deserialize reaches the route
        // count.
        this.macAdrRouteHelper.create(this.routes);
    }


    public UUID getUid(){
    	return this.uid;
    }
    


    public Beacon_ReferenceRouteMap(String mapDir, int locationID){
		this.mapDir = mapDir;
		this.locationID = locationID;
        this.routes = null;
        this.macAdrRouteHelper = new Beacon_MacAdrRouteHelper();
	}
	

	public synchronized int getRouteCount() {
		if(this.routes==null)
			return 0;
		else
			return this.routes.length;
	}
	public synchronized String getRouteName(int index) {
		if(this.routes==null || index<0 || index>=this.routes.length)
			return "";
		else 
			return this.routes[index].getRouteName();
	}
	
	

	public synchronized Beacon_ReferenceRoute getRoute(int index) {
		if(this.routes==null || index<0 || index>=this.routes.length)
			return null;
		else 
			return this.routes[index];
	}


	@Override
	public synchronized boolean serialize(Serializer serializer) {
    	return true;
	}


	@Override
	public synchronized boolean deserialize(Deserializer deserializer) {
		try {
            // Dropping the old routes first means a read that fails early reports zero routes. A
            // read that fails after the new array exists leaves the unread slots null.
            this.routes = null;
			
			if(!deserializer.readAndTestObjectHashID(OBJ_HASH_ID))
				return false;
				
			int version = deserializer.readShort();
			// Versions 1 and 2 share one layout, and any other version fails the read.
			if(version ==1 || version==2){
				this.uid=deserializer.readUUID();



				int route_count = deserializer.readCount();
				this.routes = new Beacon_ReferenceRoute[route_count];
				
				for(int i=0; i<route_count; i++){
					Beacon_ReferenceRoute route = new Beacon_ReferenceRoute(this.mapDir, this.locationID);
					
					if(!route.deserialize(deserializer))
						return false;
					
					this.routes[i] = route;
				}					
			} else {
				return false;
			}
			
		} catch (IOException e) {
			return false;
		}
		
		return true;
	}


    @Override
    public short getSerializeVersion() {
        return THIS_SERIALIZE_VERSION;
    }

}
