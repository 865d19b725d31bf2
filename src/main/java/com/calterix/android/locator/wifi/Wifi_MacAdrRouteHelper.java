/*
 * Indexes reference routes by the access-point MAC addresses their measurement contains, and uses
 * this index to build and select reference points for a scan. create must run first: it rebuilds
 * the index and writes the MAC set to the database for the active location.
 * loadNeededRoutesForScan or loadAllRoutes then create each route's points once, tracked by route
 * UUID. getRefPointsOfNeededRoutesForScan returns only points that were already created.
 * invalidate drops the index but keeps loaded points. No method is synchronized.
 */
package com.calterix.android.locator.wifi;

import com.calterix.android.locator.base.DatabaseHelper;
import com.calterix.android.locator.base.GlobalDataLocator;
import com.calterix.android.locator.base.MacAddress;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Handles the mapping mac address <--> Routes with <--> Refpoints
 * Used to filter relevant reference points that are needed for the scan result
 * 
 * 
 */
public class Wifi_MacAdrRouteHelper {

	/**
	 * Maps each MAC to the routes whose measure lists it, so a route appears under each of its
	 * MACs. It stays null until create or getAllMacAdresses runs.
	 */
	private TreeMap<MacAddress, ArrayList<Wifi_ReferenceRoute>> calibRoutesByMacAdr = null;
	/**
	 * UUIDs of routes whose reference points have been created, used to avoid creating them twice.
	 */
	private TreeMap<UUID, Wifi_ReferenceRoute> usedRoutesInRefPoints = new TreeMap<UUID, Wifi_ReferenceRoute>();
	/**
	 * Created reference points, keyed by route UUID.
	 */
	private TreeMap<UUID, ArrayList<Wifi_RefPoint>> refPointsByRoute;

	public void invalidate() {
		this.calibRoutesByMacAdr = null;

	}

	private void reset() {
		if (this.calibRoutesByMacAdr == null) {
			this.calibRoutesByMacAdr = new TreeMap<MacAddress, ArrayList<Wifi_ReferenceRoute>>();
		} else {
			this.calibRoutesByMacAdr.clear();
		}
		if (this.usedRoutesInRefPoints == null) {
			this.usedRoutesInRefPoints = new TreeMap<UUID, Wifi_ReferenceRoute>();
		} else {
			this.usedRoutesInRefPoints.clear();
		}
		if (this.refPointsByRoute == null) {
			this.refPointsByRoute = new TreeMap<UUID, ArrayList<Wifi_RefPoint>>();
		} else {
			this.refPointsByRoute.clear();
		}
	}

	/**
	 * Routes without a measure are left out. Example: route A with MACs m1 and m2, plus route B
	 * with m2, gives m1 mapped to [A] and m2 mapped to [A, B].
	 */
	public void create(Wifi_ReferenceRoute[] routes) {
		reset();
		if (routes == null)
			return;
		for (Wifi_ReferenceRoute actRoute : routes) {
			Wifi_MeasureRef mr = actRoute.getMeasure();
			if (mr != null) {
				MacAddress[] macsOfRoute = mr.getContainingAPs();
				for (MacAddress m : macsOfRoute) {
					ArrayList<Wifi_ReferenceRoute> routesOfMac = this.calibRoutesByMacAdr
							.get(m);
					if (routesOfMac == null) {
						routesOfMac = new ArrayList<Wifi_ReferenceRoute>();
						this.calibRoutesByMacAdr.put(m, routesOfMac);

					}
					routesOfMac.add(actRoute);
				}
			}

		}
		/*
		 * force fill MAC addresses to database
		 */
		try {
			// The database fill runs only for a positive active location ID. Any exception is
			// ignored, so the in-memory index stays usable.
			DatabaseHelper dbHelper = GlobalDataLocator.getInstance().getDB();
			int locId = GlobalDataLocator.getInstance().getActiveLocationID();
			if (locId > 0) {
				Set<MacAddress> macAdrList = this.getAllMacAdresses();
				dbHelper.fillLocation(locId, macAdrList);
			}
		} catch (Exception ex) {
			// swallow
		}

	}

	/**
	 * Walks the access points from highest quality down and loads the unused routes of the first
	 * AP whose MAC is indexed, then returns true; later APs are not visited. Example: with order
	 * m3, m1 and m3 unknown, m3 is skipped and m1's routes are loaded. It returns false when the
	 * list is null or no MAC matches.
	 */
	public boolean loadNeededRoutesForScan(Wifi_Scan wi) {
		ArrayList<AccessPointInfo> apsWithMaxQuality = wi
				.getSortedAccessPointInfosByQuality1MaxFirst();
		if (apsWithMaxQuality == null) {
			return false;
		}

		MacAddress mac = null;
		for (AccessPointInfo ai : apsWithMaxQuality) {
			mac = ai.getMacAddress();
			if (!this.calibRoutesByMacAdr.containsKey(mac)) {
				continue;
			}
			ArrayList<Wifi_ReferenceRoute> refRoutes = this.calibRoutesByMacAdr
					.get(mac);
			Iterator<Wifi_ReferenceRoute> it = refRoutes.iterator();
			while (it.hasNext()) {
				Wifi_ReferenceRoute actRefRoute = it.next();
				if (this.usedRoutesInRefPoints.containsKey(actRefRoute.uid)) {
					continue;
				} else {
					addRefPointsOfRoute(actRefRoute);
					this.usedRoutesInRefPoints.put(actRefRoute.uid,
							actRefRoute);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Creates points for every indexed route not yet used and always returns true.
	 */
	public boolean loadAllRoutes() {
		for (ArrayList<Wifi_ReferenceRoute> refRoutes : this.calibRoutesByMacAdr
				.values()) {
			for (Wifi_ReferenceRoute actRefRoute : refRoutes) {
				if (!this.usedRoutesInRefPoints.containsKey(actRefRoute.uid)) {
					addRefPointsOfRoute(actRefRoute);
					this.usedRoutesInRefPoints.put(actRefRoute.uid,
							actRefRoute);
				}
			}
		}
		return true;
	}

	/**
	 * Overwrites any points already stored under this UUID. It does not mark the route as used;
	 * the callers do that.
	 */
	public void addRefPointsOfRoute(Wifi_ReferenceRoute route) {
		ArrayList<Wifi_RefPoint> refPoints = route.createRefPoints();
		this.refPointsByRoute.put(route.uid, refPoints);

	}

	/**
	 * Unlike loadNeededRoutesForScan, this visits every AP of the scan. Route UUIDs are gathered
	 * in a TreeSet, so each route's points appear once, ordered by UUID rather than by quality.
	 * Routes whose points were never created add nothing. With no AP list it returns an empty
	 * list, not null.
	 */
	public ArrayList<Wifi_RefPoint> getRefPointsOfNeededRoutesForScan(
			Wifi_Scan wi) {
		ArrayList<Wifi_RefPoint> refPointsList = new ArrayList<Wifi_RefPoint>();
		ArrayList<AccessPointInfo> apsWithMaxQuality = wi
				.getSortedAccessPointInfosByQuality1MaxFirst();
		if (apsWithMaxQuality == null) {
			return refPointsList;
		}

		MacAddress mac = null;
		Set<UUID> alreadyProcessedRefPointsList = new TreeSet<UUID>();
		for (AccessPointInfo ai : apsWithMaxQuality) {
			mac = ai.getMacAddress();
			if (!this.calibRoutesByMacAdr.containsKey(mac)) {
				continue;
			}
			ArrayList<Wifi_ReferenceRoute> refRoutes = this.calibRoutesByMacAdr
					.get(mac);
			Iterator<Wifi_ReferenceRoute> it = refRoutes.iterator();
			while (it.hasNext()) {
				Wifi_ReferenceRoute actRefRoute = it.next();
				final UUID uid = actRefRoute.uid;
				if (alreadyProcessedRefPointsList.contains(uid)) {
					continue;
				} else {
					alreadyProcessedRefPointsList.add(uid);
				}
			}

		}
		Iterator<UUID> refIt = alreadyProcessedRefPointsList.iterator();
		ArrayList<Wifi_RefPoint> actRouteRefPoints;
		while (refIt.hasNext()) {
			actRouteRefPoints = this.refPointsByRoute.get(refIt.next());
			if (actRouteRefPoints != null) {
				refPointsList.addAll(actRouteRefPoints);
			}
		}
		return refPointsList;

	}

	/**
	 * Returns the TreeMap's key-set view, which changes when create rebuilds the map. An empty map
	 * is created first if none exists.
	 */
	public Set<MacAddress> getAllMacAdresses() {
		if (this.calibRoutesByMacAdr == null) {
			this.calibRoutesByMacAdr = new TreeMap<MacAddress, ArrayList<Wifi_ReferenceRoute>>();
		}
		Set<MacAddress> macSet = this.calibRoutesByMacAdr.keySet();
		return macSet;
	}
}
