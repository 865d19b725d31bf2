/*
 * Keeps a time-stamped series of double values, bounded by a count and an age, and averages the
 * values newer than a given interval. timeList and values are parallel lists sharing indexes. put
 * appends to both and then trims the oldest entries. The public methods lock on the object.
 */
package com.calterix.android.locator.base;

import java.util.ArrayList;
import java.util.Date;

public class History{

	private final int maxHistoryCount;
	private final long maxStoreTime;
	ArrayList<Long> timeList;
	ArrayList<Double> values;

	public History(int maxHistoryCount, int maxStoreTimeSec) {
		super();
		this.maxHistoryCount = maxHistoryCount;
		// Seconds are stored as milliseconds; the long literal keeps the product from overflowing
		// int.
		this.maxStoreTime = maxStoreTimeSec * 1000L;
		timeList = new ArrayList<Long>();
		values = new ArrayList<Double>();
	}


	synchronized public void reset() {
		timeList.clear();
		values.clear();					
	}
	
	/**
	 * First drops front entries while more than maxHistoryCount remain, then drops front entries
	 * older than maxStoreTime ms. Entries are appended with the current time, so the age loop can
	 * stop at the first entry that is young enough.
	 */
	private void tile(){
		
		while(timeList.size()>maxHistoryCount){
			timeList.remove(0);
			values.remove(0);
		}
		
		Date nowD = new Date();
		long nowLong = nowD.getTime();
		long limitTime = nowLong-maxStoreTime;
		
		while(timeList.size()>0){
			long oldesTime = timeList.get(0);
			if(oldesTime<limitTime){
				timeList.remove(0);
				values.remove(0);
			}else{
				break;
			}
		}
	}
	
	synchronized public void put(double value){
		Date date = new Date();
		long timeMSec = date.getTime();

		timeList.add(timeMSec);
		values.add(value);
		
		tile();
	}



	/**
	 * Averages entries stamped within the last timeIntervalInSec seconds and returns 0 when none
	 * qualify. For example, with values 2, 4 and 9 and only the last two in range, the result is
	 * 6.5. Only entries that tile has kept are seen.
	 */
	public double calcAverage(int timeIntervalInSec){
		synchronized(this){

			double resVal = 0;
			Date nowD = new Date();
			long nowLong = nowD.getTime();
			long limitTime = nowLong-(timeIntervalInSec*1000L);

			int counter = 0;
			for(int i=0;i<values.size();i++){
				long time = timeList.get(i);
				if(time>=limitTime){
					resVal = resVal + values.get(i);
					counter++;
				}
			}
	
			try{
				if(counter>=1){
					resVal = resVal/(double)counter;
					return resVal;
				}else{
					return 0;
				}
			} catch (Throwable e) {
			    throw new IllegalMonitorStateException();
			}
		}

	}
	
	
}
