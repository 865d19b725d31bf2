/*
 * Keeps a sliding window of recent floor-level readings, each stamped with the wall-clock time
 * when it was added, along with a per-level count of how many readings in the window carry that
 * level. put appends a reading, bumps its count and then calls tile. tile trims the window first
 * by size and then by age, and lowers the count for each reading it drops. As a result, the count
 * map's keys are exactly the levels still present in the list. The public methods synchronize on
 * the instance.
 */
package com.calterix.android.locator.level;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

class LevelHistory {

	
	private final int maxHistoryCount;
	private final long maxStoreTime;
	
	ArrayList<LevelItem> levelItems;
	public TreeMap<Integer, Integer> levelUseCount;
	
	private class LevelItem {
		public int level;
		public long time;
		public int heightByPressureInMeter;
		
		public LevelItem(int levelNumber, long itemTime, int heightByPressureInMeter) {
			this.level = levelNumber;
			this.time  = itemTime;
			this.heightByPressureInMeter = heightByPressureInMeter;
		}
	}
	
	/**
	 * Items are appended in time order, so the oldest is at index 0 and both loops remove from the
	 * front. The age loop stops at the first item that is not too old; e.g. with 100 s, any item
	 * stamped more than 100000 ms before now is dropped.
	 */
	private void tile() {
		while (levelItems.size() > maxHistoryCount) {
			int key = levelItems.get(0).level;
			levelItems.remove(0);
			
			if (levelUseCount.containsKey(key)) {
				int count = levelUseCount.get(key);
				// A count of 1 removes the key instead of storing 0, so levelUseCount.size()
				// equals the number of distinct levels in the window.
				if (count>1) {
					levelUseCount.put(key, count-1);
				}
				else {
					levelUseCount.remove(key);
				}
			}
		}
		
		long startForUsableScans = (new Date()).getTime() - maxStoreTime;  
		while ((levelItems.size() > 0) && (levelItems.get(0).time < startForUsableScans)) {
			int key = levelItems.get(0).level;
			levelItems.remove(0);
			
			if (levelUseCount.containsKey(key)) {
				int count = levelUseCount.get(key);
				if (count>1) {
					levelUseCount.put(key, count-1);
				}
				else {
					levelUseCount.remove(key);
				}
			}
		}
	}
	
	/**
	 * @param maxHistoryCount maximum number of items in history
	 * @param maxStoreTimeInSec maximum storetime in history in sec
	 */
	public LevelHistory(int maxHistoryCount, int maxStoreTimeInSec) {
		this.maxHistoryCount = maxHistoryCount;
		// Multiplying by 1000L does the conversion in long arithmetic, so large second values do
		// not overflow int.
		this.maxStoreTime = maxStoreTimeInSec*1000L;
		levelItems = new ArrayList<LevelItem>();
		levelUseCount = new TreeMap<Integer, Integer>();
	}
	
	public synchronized void reset() {
		levelItems.clear();
		levelUseCount.clear();
	}
	
	public synchronized void put(int level, int heightByPressureInMeter) {
		levelItems.add(new LevelItem(level, (new Date()).getTime(), heightByPressureInMeter));
		
		if (levelUseCount.containsKey(level)) {
			int count = levelUseCount.get(level);
			levelUseCount.put(level, count+1);
		}
		else {
			levelUseCount.put(level, 1);
		}
		
		tile();
	}
	
}
