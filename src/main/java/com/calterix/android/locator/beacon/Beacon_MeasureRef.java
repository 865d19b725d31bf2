/*
 * Describes one stored beacon measurement. deserialize reads its UID and the MAC addresses it
 * contains, while the scans are loaded from a per-UID file in the location's map directory the
 * first time getScans is called. The object starts in the need-load state, and a successful file
 * read switches it to OK, so later getScans calls return the cached array without touching the
 * disk. Every state-changing method is synchronized on the instance, so concurrent getScans calls
 * perform at most one successful load. serialize writes nothing.
 */
package com.calterix.android.locator.beacon;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.FileDirs;
import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.base.Serializer;
import com.calterix.android.locator.interfaces.ISerialize;
import com.calterix.android.locator.math.MathLocator;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

class Beacon_MeasureRef implements ISerialize{

	/**
	 * The header record read by deserialize and the scan file read by deserializeFileData are
	 * checked against separate hash IDs.
	 */
	public final int OBJ_HASH_ID = MathLocator.GetHash("BeaconMeasureRef");
	public final int OBJ_HASH_ID_FILE = MathLocator.GetHash("BeaconMeasureFile");
	public final short THIS_SERIALIZE_VERSION = 1;
	public final short THIS_FILE_SERIALIZE_VERSION = 1;
	
	private final String mapDir;
	private final int locationID;
	/**
	 * Stays SYNC_STATE_NEED_LOAD until a file read succeeds, then becomes SYNC_STATE_OK; no code
	 * sets it back.
	 */
	private int fileSyncState;
	private MacAddress[] containingBeacons;
	private UUID uid;
	
	private final int SYNC_STATE_OK = 0;
	private final int SYNC_STATE_NEED_LOAD = 1;
	
	private Beacon_Scan[] scanList;

    private boolean nameAvailable = false;

	public Beacon_MeasureRef(String mapDir, int locationID){
		this.mapDir = mapDir;
		this.locationID = locationID;
		this.fileSyncState = SYNC_STATE_NEED_LOAD;
		this.containingBeacons = null;
		this.scanList = null;
	}

    public boolean isNameAvailable() { return this.nameAvailable;}
	
	public synchronized boolean isLoaded(){
		return this.fileSyncState == this.SYNC_STATE_OK;
	}
	
	public synchronized MacAddress[] getContainingBeacons(){
		return this.containingBeacons;
	}
	
	public synchronized UUID getUID(){
		return this.uid;
	}
	
	/**
	 * return the scans of the measure
	 * null if the measure could not be accessed
	 * @return the scans, or null
	 */
	public synchronized Beacon_Scan[] getScans(){
		
		// A failed load returns null but keeps the need-load state, so the next call tries the
		// file again.
		if(this.fileSyncState == SYNC_STATE_NEED_LOAD){
			if(!this.load(this.locationID)){
				return null;
			}
		}
		
		return this.scanList;
		
	}
	
	@Override
	public synchronized short getSerializeVersion() {
		return 1;
	}

	@Override
	public synchronized boolean serialize(Serializer ser) {
		//not used here
		return true;
	}

	@Override
	public synchronized boolean deserialize(Deserializer des) {
		try{
			if(!des.readAndTestObjectHashID(OBJ_HASH_ID)){
				return false;
			}
			
			short version = des.readVersion();
			
			this.uid = des.readUUID();
			// A count of 0 or below yields an empty array rather than null, so
			// getContainingBeacons is non-null after a successful deserialize.
			int macAdrLength = des.readCount();
			
			if(macAdrLength > 0){
				this.containingBeacons = new MacAddress[macAdrLength];
				
				for(int i=0;i<macAdrLength;i++){
					MacAddress macAddress = new MacAddress();
					macAddress.deserialize(des);
					this.containingBeacons[i] = macAddress;
				}
			}else{
				this.containingBeacons = new MacAddress[0];
			}

			return true;
			
		}catch(IOException ex){
			return false;
		}
	}
	
	public String getFileName(){
		return getMeasureFileName(this.uid);
	}
	
	public static String getMeasureFileName(UUID refUid){
		return "Measure_bt_"+refUid.toString()+".dat";
	}
	
	
	private static Deserializer getDeserializer(final UUID uuid,final String mapDir,final int locationID){
		
		// The path is the location directory from FileDirs, then the mapDir subfolder, then the
		// UID-based file name; a missing file gives null instead of an exception.
		File baseDir = FileDirs.getInstance().getLocationDir(locationID);
		File levelDir = new File(baseDir,mapDir);
		String fileName = getMeasureFileName(uuid);
		File measureFile = new File(levelDir,fileName);
		
		if(!measureFile.exists()){
			return null;
		}
		
		FileInputStream fis;
		
		try {
			fis = new FileInputStream(measureFile);
			return new Deserializer(new DataInputStream(fis));
		} catch (FileNotFoundException e) {
			return null;
		}
		
	}
	
	private synchronized boolean load(final int locationID){
		
		Deserializer des = getDeserializer(this.uid, this.mapDir, locationID);
		
		if(des == null){
			return false;
		}
		
		// The stream is closed whether parsing succeeded or not; uid must already be set by
		// deserialize, because it names the file.
		boolean loaded = deserializeFileData(des);
		des.close();
		if(loaded){
            this.fileSyncState = SYNC_STATE_OK;
            return true;
		}
		
		return false;
		
	}
	
	private synchronized boolean deserializeFileData(Deserializer des){
		
		try{
			if(!des.readAndTestObjectHashID(OBJ_HASH_ID_FILE)){
				return false;
			}
			
			short version = des.readVersion();
			
			int scanListLength = des.readCount();
			Beacon_Scan[] newScanList = null;
			
			// With a count of 0 the list stays null, so getScans can return null even after a
			// successful load.
			if(scanListLength > 0){
				newScanList = new Beacon_Scan[scanListLength];
			}
			
			for(int i=0;i<scanListLength;i++){
				Beacon_Scan newScan = new Beacon_Scan();
				newScan.deserialize(des);
				newScanList[i] = newScan;
			}
			 
			this.scanList = newScanList;
			
			this.fileSyncState = SYNC_STATE_OK;
			
			return true;
			
		}catch(IOException ex){
			return false;
		}
		
	}
	
}
