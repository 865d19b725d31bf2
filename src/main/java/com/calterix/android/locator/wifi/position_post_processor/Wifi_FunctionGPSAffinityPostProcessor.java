package com.calterix.android.locator.wifi.position_post_processor;

import com.calterix.android.locator.base.History;
import com.calterix.android.locator.base.RouteKind;
import com.calterix.android.locator.wifi.Wifi_Position;
import com.calterix.android.locator.world.World_PositionProvider;

import java.util.ArrayList;

/**
 * Wi-Fi position
 * functionality to change GPS-affinity by unhealthy Wi-Fi calculation within offices
 * normal preparation outside of buildings with higher GPS-affinity
 * limitations:
 * there is a history of #MAX_GPS_AFFINITY_HISTORY 
 * if there is a side switch action to "within" building after a long stay outside, the resolution needs some time to switch too, GPS-tracking will continue for some more seconds.
 */
class Wifi_FunctionGPSAffinityPostProcessor extends Wifi_PositionPostProcessorFunction{

	private int currentInd = 0;
	private final int MAX_GPS_AFFINITY_HISTORY = 10;
	private History history;
	private final int MAX_INTERPOLATION_COUNT = 3;
	
	public Wifi_FunctionGPSAffinityPostProcessor () {
		super("GPSAffinityPostProcessor");
		this.currentInd = 0;
		restart ();
	}
	
	/**
	 * The list is returned unchanged. The only effect is the GPS affinity set on the world
	 * provider.
	 */
	@Override
	public ArrayList<Wifi_Position> apply (ArrayList<Wifi_Position> sortedValues) {
		
		int n = sortedValues.size ();
		

		if (n == 0) {
			// An empty list records 1, which lowers the affinity computed below.
			history.put(1);
		} else {
			double sum = 0;
			for (int i = 0; i < n && i < MAX_INTERPOLATION_COUNT; i++) {
				sum += (1 - sortedValues.get(i).getResult());
			}
			// Keeps the divisions below finite when all top results are 1.
			if (Math.abs(sum) < 0.001)
				sum = 0.001;
			
			double newValue = 0;
			// Share of the top three weights held by points that are not USE_GPS_POS. Example:
			// results 0.2 and 0.5, the second USE_GPS_POS, give 0.8 / 1.3 ≈ 0.62.
			for (int i = 0; i < n && i < MAX_INTERPOLATION_COUNT; i++) {
				Wifi_Position p = sortedValues.get(i);
				if (p.getRefPoint().getRefPointKind() != RouteKind.USE_GPS_POS) {
					// ((1 - alle gefundenen Werte) / sum) 
					// bilden zusammen 1
					// => if neuer Wert 1 => GPS Affinity = 0
					// => if neuer Wert 0 => GPS Affinity = 1
					
					newValue += ((1 - p.getResult()) / sum);
				}
			}
			history.put(newValue);
		}

		double gpsAffinity = 1 - history.calcAverage(MAX_GPS_AFFINITY_HISTORY);

		World_PositionProvider.getInstance().setGpsAffinity(gpsAffinity); 
		
		return sortedValues;
	}
		
	@Override
	public void restart () {
		
		// The constructor reaches here while history is still null.
		if (this.history == null) {
			this.history = new History (
				MAX_GPS_AFFINITY_HISTORY * 2, 30);
		}
		this.history.reset();
	}
}
