/*
 * Sends app-wide broadcasts about BLE scanning: a scan has started, how many devices were found
 * along with their BeaconInfo array, and a duration value. Each method builds an Intent with only
 * an action and extras, then broadcasts it through the given Context.
 */
package com.calterix.android.locator;

import android.content.Context;
import android.content.Intent;

import com.calterix.android.locator.beacon.BeaconInfo;

/**
 * This can be used for general functions not directly related to any class in the app.
 * 
 */
public class Utils {
	
	public static void sendScanStartedBroadcastIntent(final Context context){
		final Intent intent = new Intent();
		intent.setAction("goinside.android.locator.NEW_BLE_SCAN_STARTED");
		context.sendBroadcast(intent);
	}
	
	public static void sendDeviceCountFoundBroadcastIntent(final Context context, final int count,final BeaconInfo[] infos){
		final Intent intent = new Intent();
		intent.setAction("goinside.android.locator.BLE_SCAN_DEVICE_COUNT");
		// The count is sent separately from the array, so receivers cannot assume it equals the
		// array length.
		intent.putExtra("count", count);
		intent.putExtra("beacons", infos);
		context.sendBroadcast(intent);
	}
	
	public static void sendScanIntervalSetTo(final Context context, final int duration){
		final Intent intent = new Intent();
		intent.setAction("goinside.android.locator.BLE_SCAN_DURATION");
		intent.putExtra("duration", duration);
		context.sendBroadcast(intent);
	}

}
