/*
 * Reads one recorded reference route from a stream and turns it into reference points. deserialize
 * fills level, kind, name, height, height quality and building and floor ids from hashed key/value
 * records, then reads the path polyline, then a nested Beacon_MeasureRef that holds the scans
 * taken along it. createRefPoints needs that measure data, so it returns points only after a full
 * read has succeeded. It pairs each scan with a position on the path through createRefPoint.
 */
package com.calterix.android.locator.beacon;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.RouteKind;
import com.calterix.android.locator.base.Serializer;
import com.calterix.android.locator.interfaces.ISerialize;
import com.calterix.android.locator.math.GeoMath;
import com.calterix.android.locator.math.MathLocator;
import com.calterix.android.locator.math.Pos2D;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

class Beacon_ReferenceRoute implements ISerialize
{
	/**
	 * deserialize compares this hash of a fixed text key before it reads anything else.
	 */
	private static final int OBJ_HASH_ID		= MathLocator.GetHash("BeaconReferenceRoute");
	
	/**
	 * In the stream, record keys are hashes of these text keys, and each value is a string that is
	 * parsed per key.
	 */
	private static final int LEVEL_HASH			= MathLocator.GetHash("LEVEL");
	private static final int ROUTE_KIND_HASH	= MathLocator.GetHash("KIND");
	private static final int NAME_HASH			= MathLocator.GetHash("NAME");
	private static final int HEIGHT_HASH		= MathLocator.GetHash("HEIGHT");
    private static final int Z_QUALITY_HASH		= MathLocator.GetHash("ZQUALITY");
    private static final int BUILDING_UID		= MathLocator.GetHash("BUILDINGUID");
    private static final int FLOOR_UID          = MathLocator.GetHash("FLOORUID");

    private float displayLevel;
    private RouteKind routeKind;
    private float z;
    private float zQuality;
	private String routeName;
    private Pos2D path[];

    private UUID buildingID;
    private UUID floorID;

    private final String mapDir;
	private final int locationID;
	
	public final short THIS_SERIALIZE_VERSION = 1;
	
	private Beacon_MeasureRef measureRef;


    public UUID uid;



	public Beacon_ReferenceRoute(String mapDir, int locationID){
        // A negative value marks the height quality as undefined until a ZQUALITY record sets it.
        this.zQuality = -1;

        this.mapDir = mapDir;
		this.locationID = locationID;

		this.measureRef = null;
	}


	
	public Pos2D[] getPath() {
		return path;
	}

	public RouteKind getRouteKind() {
		return routeKind;
	}

	public float getZ() {
		return z;
	}

	public float getDisplayLevel() {
		return displayLevel;
	}


	public String getRouteName() {
		return routeName;
	}


	@Override
	public synchronized boolean serialize(Serializer serializer) {
		// writing is not supported
		boolean ret=false;

        return ret;
	}


    public synchronized boolean isZQualityDefined(){
        return this.zQuality>=0;
    }

    public synchronized float getZQuality(){
        return this.zQuality;
    }
	
	@Override
	public synchronized boolean deserialize(Deserializer deserializer) {
		try {

            // Only level and height are reset here. Kind, name, height quality and the building
            // and floor ids keep their previous values when their key is missing.
            this.displayLevel =0;
            this.z=0;

            if(!deserializer.readAndTestObjectHashID(OBJ_HASH_ID))
				return false;
			
			// The version is read only to advance the stream, and the layout that follows is the
			// same whatever its value.
			deserializer.readVersion();


            this.uid=deserializer.readUUID();

            int rec_count = deserializer.readCount();
	
			for(int i=0; i<rec_count; i++){
				// Each record is an int key followed by a string, and unknown keys are skipped.
				// Only IOException turns into false: a value that Float.parseFloat,
				// Integer.parseInt or UUID.fromString rejects throws out of this method.
				int key = deserializer.readInt();
				String val = deserializer.readUnicodeString();
	
				if(key == this.LEVEL_HASH){
					this.displayLevel = Float.parseFloat(val);
				}
				if(key == this.ROUTE_KIND_HASH){
					this.routeKind = RouteKind.fromCode(Integer.parseInt(val));
                }
				if(key == this.NAME_HASH){
					this.routeName = val;
				} 
				if(key == this.HEIGHT_HASH){
					this.z = Float.parseFloat(val);
				}
				if(key == this.NAME_HASH){
					this.routeName = val;
                }
                if (key == this.Z_QUALITY_HASH) {
                    this.zQuality = Float.parseFloat(val);
                }
                if (key == this.BUILDING_UID){
                    buildingID=UUID.fromString(val);
                }
                if (key == this.FLOOR_UID){
                    floorID=UUID.fromString(val);
                }
	         }
	
			int path_count = deserializer.readCount();
			
			// A zero count gives an empty path, for which createRefPoints returns no points.
			this.path = new Pos2D[path_count];
			for(int i=0; i<path.length; i++){
				this.path[i] = deserializer.readPoint();
			}
			
			Beacon_MeasureRef theMeasureRef=new Beacon_MeasureRef(this.mapDir, this.locationID);
			if(!theMeasureRef.deserialize(deserializer))
				return false;
			// measureRef is assigned only after the nested read succeeds, so a failed read keeps
			// the earlier value, which is null on a new route.
			this.measureRef=theMeasureRef;
			
			
		} catch (IOException e) {
			return false;
		}
		return true;
	}


    /**
     * Returns null without measure data, and an empty list when there are fewer than two scans or
     * no path points. A one-point path places every scan at that point. Otherwise the path length
     * is divided by the scan count: a path of length 30 with 3 scans gives spacing 10 for
     * GeoMath.detail. The i-th detailed position is then paired with the i-th scan, stopping at
     * the shorter of the two lists.
     */
    public synchronized  ArrayList<Beacon_RefPoint> createRefPoints(){
        ArrayList<Beacon_RefPoint> ret_list = new ArrayList<Beacon_RefPoint>();
		if(measureRef==null)
			return null;

		Beacon_Scan[] scans = measureRef.getScans();
		if(scans==null || scans.length<2)
			return ret_list;

        int num_scans = scans.length;
		int path_len  = this.path.length;
    	float length_of_path = GeoMath.getLength(this.path);
    	
    	if(path_len==0){
    		return ret_list; //ungültig
    	} else if(path_len==1){
            for(int i=0; i<scans.length; i++) {
                Beacon_RefPoint wifiref = createRefPoint(this.path[0], scans[i]);
				ret_list.add(wifiref);
			}
    		return ret_list;
    	}
    		
	    	
    	//verteile refs...    	  
    	float p_len = length_of_path / (float)num_scans;
    	ArrayList<Pos2D> list_pos = GeoMath.detail(this.path, p_len);
		
		for(int i=0, count=list_pos.size(); i<count && i<num_scans; i++){
    		Pos2D pos_ref = list_pos.get(i);

			Beacon_RefPoint wifiref = this.createRefPoint(pos_ref, scans[i]);
			ret_list.add(wifiref);
		}

        return ret_list;
    }

    /**
     * Each point gets a new random uid and takes the route's height, building id, kind and height
     * quality. It also links back to this route's uid and to its scan. The level is truncated to
     * int, so 1.7 becomes 1.
     */
    private Beacon_RefPoint createRefPoint(Pos2D pos2D, Beacon_Scan scan) {
        Beacon_RefPoint refpoint = new Beacon_RefPoint(
                pos2D.getX(),
                pos2D.getY(),
                z,
                (int)this.displayLevel,
                this.buildingID
        );

        refpoint.setUid(UUID.randomUUID());
        refpoint.setLinkedCalibRoute(this.uid);
        refpoint.setRefScan(scan);
        refpoint.setRefPointKind(this.routeKind);

        refpoint.setZQuality(zQuality);

        return refpoint;
    }


    public synchronized Beacon_MeasureRef getMeasure(){
        return this.measureRef;
    }

    @Override
    public short getSerializeVersion() {
        return THIS_SERIALIZE_VERSION;
    }

}
