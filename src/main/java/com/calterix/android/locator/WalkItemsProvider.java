/*
 * Lets an outside client drive walk simulation through insert calls; the other provider operations
 * do nothing. A CMD of SIMU_ON or SIMU_OFF moves the Wifi, pressure and beacon scan providers
 * between their real or sensor sources and their simulated or server-fed ones. A WALK_ITEM string
 * is parsed into a walk item and handed to the provider matching its subtype. insert never looks
 * at its URI argument.
 */
package com.calterix.android.locator;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.calterix.android.locator.beacon.Beacon_ActScanResultProvider;
import com.calterix.android.locator.pressure.Pressure_ActScanResultProvider;
import com.calterix.android.locator.walksimu.Beacon_WalkItem;
import com.calterix.android.locator.walksimu.Pressure_WalkItem;
import com.calterix.android.locator.walksimu.SimuWalkItem;
import com.calterix.android.locator.walksimu.Wifi_WalkItem;
import com.calterix.android.locator.wifi.Wifi_ActScanResultProvider;

import java.util.HashMap;

public class WalkItemsProvider extends ContentProvider {

	 public static final String AUTHORITY = "com.calterix.android.locator.WalkItemsProvider";
	 
	 private static final String NOTES_TABLE_NAME = "walkitems";

	 private static HashMap<String, String> notesProjectionMap;

	 /**
	  * Match code that sUriMatcher returns for the walkitems path under AUTHORITY.
	  */
	 private static final int NOTES = 1;

	 
	 private static final UriMatcher sUriMatcher;
	 static {
	   sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	   sUriMatcher.addURI(AUTHORITY, NOTES_TABLE_NAME, NOTES);
	 }

	 
	 @Override
	 public boolean onCreate() {
	   
	   return true;
	 }

	 /**
	  * Queries are not supported; always returns null.
	  */
	 @Override
	 public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
	   return null;
	 }

	 @Override
	 public String getType(Uri uri) {
	   return null;
	 }

	 /**
	  * Handles simulation on/off commands or feeds a simulated walk item to the matching scan provider.
	  */
	 @Override
	 public Uri insert(Uri uri, ContentValues initialValues) {
	   
		
		 // This is null when no WALK_ITEM key is present, and it is read only in the WALK_ITEM
		 // branch below.
		 String walkItem = initialValues.getAsString("WALK_ITEM");
		
		 // A CMD entry takes precedence: this branch returns, so a WALK_ITEM sent in the same
		 // values is ignored.
		 if(initialValues.containsKey("CMD")){
			 String command = initialValues.getAsString("CMD");
			 
			 // Matching ignores case, so "simu_on" works too; any other command passes both checks
			 // and changes nothing.
			 if(command.equalsIgnoreCase("SIMU_ON")){
				 //Wifi
				 if(Wifi_ActScanResultProvider.getInstance().getActiveScanSource() == Wifi_ActScanResultProvider.SCAN_SOURCE_REAL){
					 Wifi_ActScanResultProvider.getInstance().switchToSimulation();
				 }
				 //Pressure
				 if(Pressure_ActScanResultProvider.getInstance().getActiveScanSource() == Pressure_ActScanResultProvider.SCAN_SOURCE_SENSOR){
					 // Each switch is guarded by the current source, so sending SIMU_ON twice does
					 // not switch a provider a second time.
					 Pressure_ActScanResultProvider.getInstance().switchToServerScan();
				 }
				 
				 //Beacon
				 Beacon_ActScanResultProvider.getInstance();
				 // Unlike the Wifi and pressure providers, the beacon provider is checked for null
				 // before every use.
				 if(Beacon_ActScanResultProvider.getInstance() != null && Beacon_ActScanResultProvider.getInstance().getActiveScanSource() == Beacon_ActScanResultProvider.SCAN_SOURCE_REAL){
					 Beacon_ActScanResultProvider.getInstance().switchToSimulation();
				 }
			 }
			 // With different strings, at most one of the two command blocks can run.
			 if(command.equalsIgnoreCase("SIMU_OFF")){
				 //Wifi
				 if(Wifi_ActScanResultProvider.getInstance().getActiveScanSource() == Wifi_ActScanResultProvider.SCAN_SOURCE_SIMULATION){
					 Wifi_ActScanResultProvider.getInstance().switchToRealScan();
				 }
				 //Pressure
				 if(Pressure_ActScanResultProvider.getInstance().getActiveScanSource() == Pressure_ActScanResultProvider.SCAN_SOURCE_SIMULATION){
					 Pressure_ActScanResultProvider.getInstance().switchToSensorScan();
				 }
				 //Beacon
				 if(Beacon_ActScanResultProvider.getInstance() != null && Beacon_ActScanResultProvider.getInstance().getActiveScanSource() == Beacon_ActScanResultProvider.SCAN_SOURCE_SIMULATION){
					 Beacon_ActScanResultProvider.getInstance().switchToRealScan();
				 }
			 }
			 // Commands create no row, so no URI is returned.
			 return null;
		 }
		 
		 if(initialValues.containsKey("WALK_ITEM")){
			 // The parsed subtype picks the target provider. Pressure items go to the server-scan
			 // input, and a subtype matching none of the three checks is dropped.
			 SimuWalkItem swi = SimuWalkItem.parseServerWalkItem(walkItem);
			 if(swi instanceof Wifi_WalkItem){
				 Wifi_ActScanResultProvider.getInstance().putSimulationScan((Wifi_WalkItem)swi);
			 }
			 // Beacon items are discarded when no beacon provider instance exists.
			 if(swi instanceof Beacon_WalkItem && Beacon_ActScanResultProvider.getInstance() != null){
				 Beacon_ActScanResultProvider.getInstance().putSimulationScan((Beacon_WalkItem)swi);
			 }
			 
			 if(swi instanceof Pressure_WalkItem){
				 Pressure_ActScanResultProvider.getInstance().putServerScan((Pressure_WalkItem)swi);
			 }
		 }
	   
	   return null;
	 }

	
	 
	 @Override
	 public int delete(Uri uri, String selection, String[] selectionArgs) {
		 // Deletes are not supported, so the count of affected rows is always zero.
		 return 0;
	 }

	 @Override
	 public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		 // Updates are likewise ignored and always report zero rows.
		 return 0;
	 }
}
