/*
 * Reads one calibration route from a stream and turns it into reference points. The stream holds a
 * list of properties keyed by hash, then a polyline of positions, then a nested Wifi_MeasureRef
 * whose scans createRefPoints later spreads along that polyline. measureRef stays null until the
 * nested reference reads successfully, so deserialize must succeed before createRefPoints returns
 * anything but null. mapDir and locationID come from the constructor and are only handed on to
 * that nested reference. Writing is not supported.
 */
package com.calterix.android.locator.wifi;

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

class Wifi_ReferenceRoute implements ISerialize
{
	// --[ Attributes ]------------------------------------------
	
	
	public final short THIS_SERIALIZE_VERSION = 1;

	public UUID uid;
	private UUID buildingID;	 // ID of the building where this reference is measured
	private UUID floorID;

	/**
	 * A value of -1 means no z quality was read; isZQualityDefined tests for >= 0, so any negative
	 * value taken from the stream also counts as undefined.
	 */
	private float zQuality = -1.0f;
	private Pos2D [] path;
	private RouteKind routeKind;
	private String routeName;
	
	private float z;
	private float displayLevel;
	
	// this data is not serialized, it is only passed on to the measure reference
	// created in the deserialize method
	private final String mapDir;
	private final int locationID;
	/**
	 * Set only as the last step of a successful deserialize; while null, createRefPoints returns
	 * null.
	 */
	private Wifi_MeasureRef measureRef;


	// --[ Constants ]------------------------------------------

	private final static int OBJ_HASH_ID = MathLocator.GetHash("WifiReferenceRoute");
	private final static int LEVEL_HASH = MathLocator.GetHash("LEVEL");
	private final static int ROUTE_KIND_HASH = MathLocator.GetHash("KIND");
	private final static int NAME_HASH = MathLocator.GetHash("NAME");
	private final static int HEIGHT_HASH = MathLocator.GetHash("HEIGHT");
	private final static int Z_QUALITY_HASH = MathLocator.GetHash("ZQUALITY");
	private final static int BUILDING_UID=MathLocator.GetHash("BUILDINGUID");
	private final static int FLOOR_UID=MathLocator.GetHash("FLOORUID");

	// --[ Class Methods ]---------------------------------------

	public Wifi_ReferenceRoute(final String mapDir, final int locationID)
	{
		this.mapDir = mapDir;
		this.locationID = locationID;
		this.measureRef = null;
		
	}

	public Pos2D [] getPath()
	{
		return this.path;
	}

	public RouteKind getRouteKind()
	{
		return this.routeKind;
	}
	
	public float getZ()
	{
		return this.z;
	}

	public float getDisplayLevel()
	{
		return this.displayLevel;
	}
	
	public String getRouteName()
	{
		return this.routeName;
	}
	
	@Override
	public synchronized boolean serialize (final Serializer s)
	{
		// serialization is not supported, only deserialization
		return false;
	}

	@Override
	public short getSerializeVersion()
	{
		return this.THIS_SERIALIZE_VERSION;
	}

	public synchronized boolean isZQualityDefined()
	{
		return (this.zQuality >= 0.0f);
	}

	public synchronized float getZQuality()
	{
		return this.zQuality;
	}

	@Override
	public synchronized boolean deserialize (final Deserializer d)
	{
		try
		{
			int hash;
			// Only displayLevel and z are reset here, so a stream that lacks LEVEL or HEIGHT gives
			// 0 for them. routeKind, routeName, zQuality and both ids keep any earlier value when
			// their key is absent.
			this.displayLevel = 0.0f;
			this.z = 0.0f;
			
			if(!d.readAndTestObjectHashID(OBJ_HASH_ID))
			{
				return false;
			}

			// The version is read only to move past it in the stream; both versions are parsed the
			// same way.
			@SuppressWarnings("unused")
			final short v = d.readVersion();

			this.uid = d.readUUID();
			
			final int iCnt = d.readCount();
			String sData;
			
			// Each property is an int hash followed by a string. Unknown hashes are read and
			// skipped, and a repeated hash overwrites the earlier value. A malformed number or
			// UUID throws an unchecked exception that the IOException handler below does not
			// catch.
			for(int i=0;i<iCnt;i++)
			{
				hash = d.readInt();
				sData = d.readUnicodeString();
				
				if(hash == LEVEL_HASH)
					this.displayLevel = Float.parseFloat(sData);
				if(hash == ROUTE_KIND_HASH)
					this.routeKind = RouteKind.fromCode(Integer.parseInt(sData));
				if(hash == NAME_HASH)
					this.routeName = sData;
				if(hash == HEIGHT_HASH)
					this.z = Float.parseFloat(sData);
				if(hash == NAME_HASH)
					this.routeName = sData;
				if(hash == Z_QUALITY_HASH)
					this.zQuality = Float.parseFloat(sData);
				if(hash==BUILDING_UID)
					this.buildingID=UUID.fromString(sData);
				if(hash==FLOOR_UID)
					this.floorID=UUID.fromString(sData);
			}

			// The point list must follow the properties, and the nested measurement reference must
			// follow the points, because all three are read in sequence from the same stream.
			final int iCntFId = d.readCount();
			this.path = new Pos2D[iCntFId];

			for(int i=0;i<iCntFId;i++)
			{
				final Pos2D point = d.readPoint();
				this.path[i] = point;
			}
				
			Wifi_MeasureRef measure = new Wifi_MeasureRef(this.mapDir, this.locationID);
			if (!measure.deserialize(d))
				return false;
			this.measureRef = measure;

			return true;

		}

		catch (final IOException e)
		{
			return false;
		}
	}
	
	/**
	 * Returns null before a successful deserialize. It returns an empty list for fewer than two
	 * scans or an empty path. For a one-point path, every scan goes onto that point. Otherwise,
	 * scans are paired in order with points spaced evenly along the route.
	 */
	public synchronized ArrayList<Wifi_RefPoint> createRefPoints()
	{
		// distribute the reference scans evenly along the route
		
		final ArrayList<Wifi_RefPoint> listPoints = new ArrayList<Wifi_RefPoint>();

		if(this.measureRef == null)
		{
			return null;
		}

		final Wifi_Scan [] refScans = this.measureRef.getScans();

		if(refScans==null)
		{
			return listPoints;
		}
		if(refScans.length<2)
		{
			return listPoints;
		}
	
		final int routeResPoints = refScans.length;
		final int numRoutePoints = this.path.length;

		// Laenge des ganzen Routenpfades
		final float totalRouteLen = GeoMath.getLength(this.path);
		ArrayList<Pos2D> detailedPoints;

		if (numRoutePoints == 0)
		{
			return listPoints;
		}

		if (numRoutePoints == 1)
		{
			// nur ein Routenpunkt
			// -> alle Messdaten auf diesem Punkt
			
			for (final Wifi_Scan refScan : refScans)
			{
				final Wifi_RefPoint point = this.createRefPoint(this.path[0],refScan);
				listPoints.add(point);
			}
			
			return listPoints;
		}

		// Asks GeoMath.detail for points spaced totalRouteLen / scan count apart. For example, a
		// 30 m route with 3 scans gives a spacing of 10 m.
		detailedPoints = GeoMath.detail(this.path, totalRouteLen/routeResPoints);

		final int numNewDetailedPoints = detailedPoints.size();

		// Bounded by both counts, so scan i always pairs with detailed point i. Any surplus on
		// either side is dropped rather than paired.
		for (int i = 0; i < numNewDetailedPoints && i < routeResPoints; ++i)
		{
			final Wifi_RefPoint point = this.createRefPoint(detailedPoints.get(i),refScans[i]);
			listPoints.add(point);
		}
		return listPoints;
	}

	private Wifi_RefPoint createRefPoint(final Pos2D ptPos, final Wifi_Scan refScan)
	{
		// The cast truncates displayLevel toward zero, so 2.7 becomes level 2.
		final Wifi_RefPoint point = new Wifi_RefPoint(ptPos.getX(), ptPos.getY(), this.z, (int)this.displayLevel,this.buildingID);
		// Each point gets a fresh random id and is linked back to this route through the route
		// uid.
		point.setUid(UUID.randomUUID());
		point.setLinkedCalibRoute(this.uid);
		point.setRefScan(refScan);
		point.setRefPointKind(this.routeKind);
		point.setZQuality(this.zQuality);
		return point;
	}

	public synchronized Wifi_MeasureRef getMeasure() 
	{
		return this.measureRef;
	}
}
