/*
 * Process-wide singleton that records level readings into a LevelHistory and rates how settled the
 * level is. It also forwards raw heights into a separate History. Both histories are built with a
 * limit of 100 entries and 100 seconds.
 */
package com.calterix.android.locator.level;

import com.calterix.android.locator.base.History;

public class LevelQualityWatcher {

	private static LevelQualityWatcher instance;

    /**
     * History of act heights
     */
    private History heightHistory;

    private LevelHistory levelHistory;
    
    final int MAX_HISTORY_COUNT    = 100;  //max 100 objects in history
    final int MAX_STORE_TIME_IN_SEC = 100;  //max age of scans in history is 100 sec
    

	private LevelQualityWatcher() {
        heightHistory = new History(MAX_HISTORY_COUNT, MAX_STORE_TIME_IN_SEC);
        levelHistory = new LevelHistory(MAX_HISTORY_COUNT, MAX_STORE_TIME_IN_SEC);
	}

	public static LevelQualityWatcher getInstance() {
		if (instance==null) {
			instance = new LevelQualityWatcher();
		}
		return instance;
	}

	/**
	 * Rates from the window contents: no readings gives 0.0 and one reading gives 0.3. Otherwise
	 * the result is 1.0 if all readings share one level and 0.5 if several levels appear; e.g.
	 * levels 2,2,3 give three items and two distinct keys, so 0.5.
	 */
	private double getQuality(int actLevel, int compareHeightAsLevelXinMeter) {
		//	for level
		int count = levelHistory.levelItems.size();
		switch (count) {
		case 0 : return 0.0;
		case 1 : return 0.3f;	//only    1 entry      ==> uncertain level
		default : break; 
		}
		
		count = levelHistory.levelUseCount.size();
		switch (count) {
		case 0 : return 0.0;
		case 1 : return 1.0;	//only 1 level is used   ==> best quality
		default : break; 
		}
		
		return 0.5;
	}
	
	public synchronized double setActLevel(int newLevelNr, int compareHeightAsLevelXinMeter) {
		levelHistory.put(newLevelNr, compareHeightAsLevelXinMeter);
		return getQuality(newLevelNr, 20);
	}
	
	public synchronized void SetActHeight(double actHeight) {
		heightHistory.put(actHeight);
	}

}
