/*
 * Tracks relative height from barometric pressure. The first 51 samples only calibrate a pressure
 * offset; after that, samples are averaged per wall-clock second, and each finished second is
 * stored in a 20 s history of heights in tenths of a metre and applied to a histogram of
 * quarter-metre bins, the poles. Pole weights grow where the height stays and decay over time, and
 * assignHeight attaches a known height to the current bin.
 */
package com.calterix.android.locator.pressure;

import com.calterix.android.locator.math.MathLocator;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class Pressure_LevelWatcher {

	/**
	 * Wall-clock second of the window being averaged; sumPressureInSecWindow and countInSecWindow
	 * belong to it.
	 */
	private long oldSecTimestamp;
	private int countInSecWindow;

	public static final int MIN_LEVEL_LIST_LENGTH = 2;

	private float pressureOffset;
	
	// each element represents a discrete assignment for a given height
	private class PoleEntry { 
		public float weight = 0f;
		public float relHeight = INVALID_LEVEL;
	}
	private ArrayList<PoleEntry> poles;
	
	private static final long MAX_ADD_TIME_IN_SEC = 10l;
	private static final long MAX_HISTORY_LEN_IN_SEC = 2 * MAX_ADD_TIME_IN_SEC;
	private static final int METER_DIVISION = 4;
	
	private static final int NUM_CALIB_CYCLES = 50;
	private static final int MODE_INVALID = 0;
	private static final int MODE_CALC_OFFSET = 1;
	private static final int MODE_READY = 2;
	
	private static final boolean LEVEL_WATCHER_OFF = false;
	private static final long POLE_REDUCE_CYCLE_IN_SEC = 10l;
	
	/**
	 * Absolute bin index of poles[0]; bin i covers height (poleStartIndex+i)/4 m.
	 */
	private int poleStartIndex = 0;
	
	private float sumPressureInSecWindow;
	private long poleReduceTimeout = 0l;

	private int sumHistoryValues;
	private int mode = MODE_INVALID;
	private int calibCycle;
	private String[] emptyResult = new String[0];


	public Pressure_LevelWatcher() {
		this.reset();
	}

	private void reset() {
		this.calibCycle = NUM_CALIB_CYCLES;
		this.mode = MODE_INVALID;
		this.history = new TreeMap<Long, Integer>();
		this.sumHistoryValues = 0;
		this.poleStartIndex = 0;
		this.poles = new ArrayList<PoleEntry>();
		this.poleReduceTimeout = 0l;
	}

	private void cutHistory(long maxTimeSpanInSec) {
		
		// With now at second 1000, keys below 980 are dropped, and their values leave the running
		// sum so getSlope's average stays consistent.
		long oldestAllowedSec = maxTimeSpanInSec - MAX_HISTORY_LEN_IN_SEC;
		
		while (history.size() > 0) {
			long firstSec = history.firstKey();
			if (firstSec < oldestAllowedSec ) {
			// remove whole entry
				int removedMeterValue = history.remove(firstSec);
				sumHistoryValues -= removedMeterValue;
			} else {
				break;
			}
		}
	}
	

	private void testAndExpandPolesIfNeeded(int index) {
		
		if (LEVEL_WATCHER_OFF) return;
		
		// shift if under the lower limit
		int relIndex = index - poleStartIndex;
		
		// Example: poleStartIndex 3 and index 1 give relIndex -2, so two bins are prepended and
		// the start becomes 1, putting index 1 at position 0.
		if (relIndex < 0) {
			int extend = -relIndex;
			for (int i=0;i<extend;++i) {
				poles.add(0, new PoleEntry());
			}
			poleStartIndex += relIndex;
		}
		
		// expand if above the upper limit
		if (relIndex >= poles.size()) {
			// With 4 bins and relIndex 6, three bins are appended so position 6 exists.
			int extend = relIndex - poles.size() + 1;
			for (int i=0;i<extend;++i) {
				poles.add(new PoleEntry());
			}
		}
	}
	
	private void handleReduce(long maxTimeSpanInSec) {
		
		// Runs at most once per POLE_REDUCE_CYCLE_IN_SEC; the first call runs because the timeout
		// starts at 0.
		if (maxTimeSpanInSec < this.poleReduceTimeout) return;
		
		if (poles.size() > 2) {
			// count the empty entries at the head
			int numHead = 0;
			for (int i=0;i<poles.size();++i) {
				PoleEntry e = poles.get(i);
				if (e.weight <= 0) {
					++numHead;
				} else {
					break;
				}
			}
			
			// At most one empty bin is trimmed at each end per cycle and two empties stay as
			// margin; poleStartIndex moves with the head so bin indices stay valid.
			if (numHead > 2) {
				// drop the first entry when more than two leading entries are empty
				poles.remove(0);
				this.poleStartIndex++;
			}
			int numLast = 0;
			for (int i = poles.size()-1; i >= 2; --i) {
				PoleEntry e = poles.get(i);
				if (e.weight <= 0) {
					++numLast;
				} else {
					break;
				}
			}
			
			if (numLast > 2) {
				poles.remove( poles.size() - 1 );
			}
		}
		
		// reduce
		for (int i=0;i<poles.size();++i) {
			PoleEntry e = poles.get(i);
			// Decay: weight 5 becomes (5-1)*0.99 = 3.96, and weights below 1 drop to 0.
			e.weight -= 1f;
			e.weight *= 0.99;
			if (e.weight < 0f) {
				e.weight = 0f;
			}
			poles.set(i, e);
		}
			
		
		// mark the reduce timeout
		this.poleReduceTimeout = maxTimeSpanInSec + POLE_REDUCE_CYCLE_IN_SEC;
	}
	

	
	private void applyToPoles(float pressureInHPascal, long maxTimeSpanInSec) {
		
		if (LEVEL_WATCHER_OFF) return;
		handleReduce(maxTimeSpanInSec);
		
		// Times 4 gives the quarter-metre bin, truncated toward zero, so 0.6 m gives bin 2 and
		// -0.6 m gives bin -2.
		float heightInMeter = MathLocator.relPressureToHeight(pressureInHPascal);
		int meterCount = (int)(heightInMeter * METER_DIVISION);
		testAndExpandPolesIfNeeded(meterCount);
		
		// The hit bin gains 1 and up to 7 bins on each side lose 2/17 (about 0.118), clamped at 0,
		// which concentrates weight on the bin hit repeatedly.
		float antiSpread = 2f;
		int antiSpreadRange = 8;
		int poleIndex = meterCount - poleStartIndex;
		if (poleIndex >= 0 && poleIndex < poles.size()) {
		
			{ // add one unit
				PoleEntry e = poles.get(poleIndex);
				e.weight += 1f;
				poles.set(poleIndex, e);
			}
			for (int i=1;i<antiSpreadRange;++i) {
				int index = poleIndex - i;
				if (index >= 0) {
					PoleEntry e = poles.get(index);
					e.weight -= antiSpread/(2*antiSpreadRange+1);
					if (e.weight < 0f) e.weight = 0f;
					poles.set(index, e);
				}
				index = poleIndex + i;
				if (index < poles.size()) {
					PoleEntry e = poles.get(index);
					e.weight -= antiSpread/(2*antiSpreadRange+1);
					if (e.weight < 0.) e.weight = 0.f;
					poles.set(index, e);
				}
			}
		}
	}
	
	public static final int NO_LEVEL_FOUND					= -1000;	// default for no entry
	public static final float INVALID_LEVEL					= -1000f;	// invalid in meter
	
	private TreeMap<Long, Integer> history;
	
	public synchronized float getActMeasuredRelHeightInMeter() {
		if (history.isEmpty()){
			return -Float.MAX_VALUE;
		}
		// History values are tenths of a metre, so 41 reads as 4.1 m.
		return history.get(history.lastKey()) * 0.1f;
	}
	

	public synchronized void setPressureValue(float pressureInHPascal) {
		// The first sample seeds the offset; the next 50 each average into it, halving the weight
		// of older ones, and no heights are produced until then.
		if (mode == MODE_INVALID) {
			pressureOffset = pressureInHPascal;
			mode = MODE_CALC_OFFSET;
			calibCycle = NUM_CALIB_CYCLES;
			return;
		} else if (mode == MODE_CALC_OFFSET) {
			pressureOffset = (pressureInHPascal + pressureOffset)/2f;
			calibCycle--;
			if (calibCycle <= 0) {
				mode = MODE_READY;
			}
			// do not start to collect values till done with calibration
			return;
		}
		
		pressureInHPascal -= pressureOffset;
		long curTimeInMillis = (new Date()).getTime();
		long maxTimeSpanInSec = curTimeInMillis/1000l;
		
		// Samples in the same second are summed; the first sample of a new second closes the
		// previous window.
		if (maxTimeSpanInSec == oldSecTimestamp) {
			sumPressureInSecWindow += pressureInHPascal;
			countInSecWindow++;
		} else {
			Integer val = 0;
			if (countInSecWindow > 0) {
				float avgValueInSecWindow = sumPressureInSecWindow/countInSecWindow;
				applyToPoles(avgValueInSecWindow,maxTimeSpanInSec);
				// Example: an average of -0.5 hPa gives -(int)(-41.15) = 41, read back as 4.1 m.
				val = -(int)(avgValueInSecWindow * 8.2297f * 10);
			}
			
			if (countInSecWindow > 0) {
				// A window is stored under its own second only if the next sample arrives within
				// 10 s; otherwise it is dropped from history, though it was still applied to the
				// poles.
				if ( maxTimeSpanInSec - oldSecTimestamp < MAX_ADD_TIME_IN_SEC ) {
					// Replaces any earlier value for that second while keeping sumHistoryValues
					// equal to the sum of stored values.
					if (history.containsKey(oldSecTimestamp)) {
						int oldVal = history.get(oldSecTimestamp);
						sumHistoryValues -= oldVal;
					}
					history.put(oldSecTimestamp, val);
					sumHistoryValues += val;
				}
			}
			
			countInSecWindow = 1;
			sumPressureInSecWindow = pressureInHPascal;
			
			oldSecTimestamp = maxTimeSpanInSec;

		}
		cutHistory(maxTimeSpanInSec);
	}

	public synchronized float getSlope() {
		
		int size = history.size();
		// Integer.MAX_VALUE marks no slope until calibration is done and at least five seconds are
		// stored.
		if (mode < MODE_READY || size < 5) return Integer.MAX_VALUE;
		float average = sumHistoryValues / (float) size;
		
		// the diff between value and average can be used as slope hint
		return history.get(history.lastKey()) - average;
	}

	
	public synchronized float getPressureOffset() {
		return this.pressureOffset;
	}

	public synchronized void assignHeight(float heightInMeter, float confidence) {
		if (LEVEL_WATCHER_OFF) return;
		float z = this.getActMeasuredRelHeightInMeter();
		z *= METER_DIVISION;
		// The latest measured height picks the bin; if it lies outside the poles nothing changes.
		int meterIndex = (int)z - poleStartIndex;
		
		if (meterIndex >= 0 && meterIndex < poles.size()) {
			PoleEntry e = poles.get(meterIndex);
			
			if (confidence >= 1) confidence = 1;
			if (confidence >= 0.1f) {
				if (e.relHeight > INVALID_LEVEL) {
					// Moves halfway toward a confidence-weighted target, old + 0.5*c*(h-old): old
					// 2, h 4, c 1 gives 3; confidence below 0.1 is ignored and above 1 is capped.
					e.relHeight = e.relHeight * 0.5f + (((1f-confidence)*e.relHeight+confidence*heightInMeter)*0.5f);
				} else {
					e.relHeight = heightInMeter;
				}
			}
			poles.set(meterIndex, e);
		}
		
	}
	
	public synchronized String[] dumpPoles() {
		
		int i = 0;
		String[] vals = new String[poles.size()];
		for (PoleEntry pole : poles) {
			// Example: poleStartIndex -2 labels the first line -0.5m.
			vals[i] = Float.toString( (poleStartIndex+i)/(float)METER_DIVISION ) + "m       " + Float.toString(pole.weight) 
					+ "        zRel : " + Float.toString(pole.relHeight);
			i++;
		}
		return vals;
	}
	

}
