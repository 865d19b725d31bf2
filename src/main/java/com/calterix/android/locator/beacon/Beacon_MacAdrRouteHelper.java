/*
 * Indexes reference routes by the beacon MAC addresses their measurements contain, then builds and
 * caches reference points for the routes that a scan's beacons lead to. create runs first: it
 * clears the maps, fills the MAC-to-routes index, and passes the MAC set to the database for the
 * active location. loadNeededRoutesForScan and loadAllRoutes expand each route's points at most
 * once, tracked by route UID. getRefPointsOfNeededRoutesForScan then returns the cached points of
 * every route linked to any beacon in a scan. invalidate only nulls the index, and create rebuilds
 * it.
 */
package com.calterix.android.locator.beacon;

import com.calterix.android.locator.base.DatabaseHelper;
import com.calterix.android.locator.base.GlobalDataLocator;
import com.calterix.android.locator.base.MacAddress;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

//for managing all beacon macAdresses of the current loaded location and the associated routes
public class Beacon_MacAdrRouteHelper {

	
	/**
	 * Null until create or getAllMacAdresses runs; invalidate sets it back to null.
	 */
	private TreeMap<MacAddress,ArrayList<Beacon_ReferenceRoute>> calibRoutesByMacAdr = null; 
	private TreeMap<UUID,ArrayList<Beacon_RefPoint>> refPointsByRoute;
	/**
	 * UIDs of routes already expanded by the load methods, so each route's points are created at
	 * most once per create.
	 */
	private TreeMap<UUID,Beacon_ReferenceRoute> usedRoutesInRefPoints = new TreeMap<UUID,Beacon_ReferenceRoute>();
	
	public void invalidate(){
		calibRoutesByMacAdr = null;
	}

	/**
	 * Clearing existing maps instead of replacing them keeps any keySet view returned earlier by
	 * getAllMacAdresses tied to the rebuilt index.
	 */
	private void reset(){
		
		
		if(calibRoutesByMacAdr == null){
			calibRoutesByMacAdr = new TreeMap<MacAddress,ArrayList<Beacon_ReferenceRoute>>();
		}else{
			calibRoutesByMacAdr.clear();
		}
		
		
		if(usedRoutesInRefPoints == null){
			usedRoutesInRefPoints = new TreeMap<UUID,Beacon_ReferenceRoute>();
		}else{
			usedRoutesInRefPoints.clear();
		}
		
		if(refPointsByRoute == null){
			refPointsByRoute = new TreeMap<UUID,ArrayList<Beacon_RefPoint>>();
		}else{
			refPointsByRoute.clear();
		}
		
	}
	
	public void create(Beacon_ReferenceRoute[] routes){
		reset();
		
		// With null routes the maps stay empty and the database is not updated.
		if(routes == null){
			return;
		}
		
		for(Beacon_ReferenceRoute route : routes)
		{
			
			Beacon_MeasureRef measureRef = route.getMeasure();
			
			// Routes without a measure add no MAC entries and so can never be found through a
			// scan.
			if(measureRef == null){
				continue;
			}
			
			MacAddress[] contMacAdr = measureRef.getContainingBeacons();
			
			// The route is appended once per MAC listed in its measure, so a MAC listed twice
			// would add it twice to that MAC's list.
			for(MacAddress adr : contMacAdr){
				
				ArrayList<Beacon_ReferenceRoute> containinglist = calibRoutesByMacAdr.get(adr);
				
				if(containinglist == null){
					containinglist = new ArrayList<Beacon_ReferenceRoute>();
					calibRoutesByMacAdr.put(adr, containinglist);
				}
				
				containinglist.add(route);
			}
			
		}
		
		try{
			DatabaseHelper dbHelper = GlobalDataLocator.getInstance().getDB();
			int locationID = GlobalDataLocator.getInstance().getActiveLocationID();
			// The database is filled only when the active location ID is above 0; exceptions there
			// are ignored, leaving the in-memory index usable.
			if(locationID > 0){
				dbHelper.fillLocation(locationID, this.getAllMacAdresses());
			}
		}catch(Exception ex){

		}
	}
	
	public boolean loadNeededRoutesForScan(Beacon_Scan scan){
		
		// Beacons are visited strongest first.
		ArrayList<BeaconInfo> sortedBeaconInfos = scan.getSortedBeaconInfosByRSSIMaxFirst();
		
		if(sortedBeaconInfos == null)
		{
			return false;
		}
		
		for(BeaconInfo sortedBeaconInfo : sortedBeaconInfos)
		{
			
			MacAddress macAdresse = sortedBeaconInfo.getMacAddress();
			
			if(!calibRoutesByMacAdr.containsKey(macAdresse)){
				continue;
			}
			
			ArrayList<Beacon_ReferenceRoute> measuredRoutes = calibRoutesByMacAdr.get(macAdresse);
			
			for(Beacon_ReferenceRoute measuredRoute : measuredRoutes){
				
				if(usedRoutesInRefPoints.containsKey(measuredRoute.uid)){
					continue;
				}
				
				addRefPointsOfRoute(measuredRoute);
				usedRoutesInRefPoints.put(measuredRoute.uid, measuredRoute);
				
			}
			
			// Returns right after the first beacon that has known routes, so weaker beacons are
			// not examined; for A(-50, no routes), B(-60, routes R1 and R2), C(-70, route R3),
			// only R1 and R2 are expanded.
			return true;
		}
		
		// Reached when the list is empty or no beacon in it has indexed routes.
		return false;
	}
	
	public boolean loadAllRoutes(){
		
		// A route listed under several MACs is expanded only once because of the UID check.
		for(ArrayList<Beacon_ReferenceRoute> routes : calibRoutesByMacAdr.values()){
			for(Beacon_ReferenceRoute value : routes){
				if(!usedRoutesInRefPoints.containsKey(value.uid)){
					addRefPointsOfRoute(value);
					usedRoutesInRefPoints.put(value.uid, value);
				}
			}
		}
		
		return true;
		
	}
	
	public void addRefPointsOfRoute(Beacon_ReferenceRoute route){
		// Overwrites any points already stored for the same UID; the load methods avoid repeating
		// that work by checking usedRoutesInRefPoints first.
		ArrayList<Beacon_RefPoint> accordingRefPoints = route.createRefPoints();
		
		refPointsByRoute.put(route.uid, accordingRefPoints);
	}
	
	
	public ArrayList<Beacon_RefPoint> getRefPointsOfNeededRoutesForScan(Beacon_Scan scan){
		
		ArrayList<Beacon_RefPoint> result = new ArrayList<Beacon_RefPoint>();
		
		ArrayList<BeaconInfo> sortedBeaconInfos = scan.getSortedBeaconInfosByRSSIMaxFirst();
		
		if(sortedBeaconInfos == null)
		{
			return result;
		}
		
		// The TreeSet removes duplicate route UIDs across beacons and sorts them, so each route's
		// points appear once, grouped by route in UID order.
		Set<UUID> neededRoutes = new TreeSet<UUID>();
		
		for(BeaconInfo sortedBeaconInfo : sortedBeaconInfos)
		{
			
			MacAddress macAdresse = sortedBeaconInfo.getMacAddress();
			
			if(!calibRoutesByMacAdr.containsKey(macAdresse)){
				continue;
			}
			
			ArrayList<Beacon_ReferenceRoute> measuredRoutes = calibRoutesByMacAdr.get(macAdresse);
			
			for(Beacon_ReferenceRoute measuredRoute : measuredRoutes){
				
				UUID neededRouteUID = measuredRoute.uid;
				
				if(neededRoutes.contains(neededRouteUID)){
					continue;
				}
				
				neededRoutes.add(neededRouteUID);
				
			}
			
		}
		
		
		for(UUID neededRoutesUID : neededRoutes){
			
			// Routes that were never expanded have no entry and are skipped, so only points
			// prepared earlier are returned.
			ArrayList<Beacon_RefPoint> refPoints = refPointsByRoute.get(neededRoutesUID);
			
			if(refPoints != null){
				result.addAll(refPoints);
			}
			
		}
		
		result.size();
		
		return result;
	}
	
	public Set<MacAddress> getAllMacAdresses(){
		
		if(this.calibRoutesByMacAdr == null){
			this.calibRoutesByMacAdr = new TreeMap<MacAddress,ArrayList<Beacon_ReferenceRoute>>();
		}
		
		// Returns the live key view, so a later create changes what the caller sees.
		return this.calibRoutesByMacAdr.keySet();
	}
	
	
}
