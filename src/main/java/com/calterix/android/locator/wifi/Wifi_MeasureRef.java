/*
 * Holds one reference measurement. Its UUID and the MACs it contains come from the map stream
 * through deserialize. Its scans and SSID table are read lazily from a separate Measure_<uid>.dat
 * file in the location's map directory on the first getScans call. fileSyncState records whether
 * that file has been read, and a failed read leaves it at need-load so a later getScans retries.
 * expandSSID then fills in access-point SSIDs from the hash table.
 */
package com.calterix.android.locator.wifi;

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
import java.util.TreeMap;
import java.util.UUID;

class Wifi_MeasureRef implements ISerialize {
	/**
	 * Shared by all instances. It affects only instances whose map directory equals
	 * WifiReferenceAreaMap, ignoring case, and empties their AP list and scan list.
	 */
	public static boolean reduceAreaRefMeasure = false;

	/**
	 * Expected at the start of the map record and of the measure file respectively; a stream
	 * without the matching ID is rejected.
	 */
	public final int OBJ_HASH_ID = MathLocator.GetHash("WifiMeasureRef");
	public final int OBJ_HASH_ID_FILE = MathLocator.GetHash("WifiMeasureFile");
	public final short THIS_SERIALIZE_VERSION = 1;
	public final short THIS_FILE_SERIALIZE_VERSION = 1;

	private final int SYNC_STATE_OK = 0;
	private final int SYNC_STATE_NEED_LOAD = 1;

	/**
	 * Subdirectory of the location directory where the measure file is looked up.
	 */
	private final String mapDir;
	private final int locationID;
	private UUID uid;

	/**
	 * Stays SYNC_STATE_NEED_LOAD until the measure file has been read successfully, then becomes
	 * SYNC_STATE_OK.
	 */
	private int fileSyncState;

	/**
	 * Null until deserialize runs. It is an empty array when the stored count is zero or area
	 * reduction applies.
	 */
	private MacAddress containingAPs[];
	private TreeMap<Integer, String> hashToSsid;
	private boolean ssidAvailable = false;
	private Wifi_Scan[] scanList;// Only in file

	public Wifi_MeasureRef(String dirCalterixLocator, int locationId) {
		this.mapDir = dirCalterixLocator;
		this.locationID = locationId;
		this.fileSyncState = SYNC_STATE_NEED_LOAD;
		this.containingAPs = null;
		this.scanList = null;
		this.hashToSsid = null;

	}

	public boolean isSsidAvailable() {
		return this.ssidAvailable;

	}

	public synchronized boolean isLoaded() {
		return this.fileSyncState == SYNC_STATE_OK;
	}

	public TreeMap<Integer, String> getHashToSsid() {
		return this.hashToSsid;
	}

	public synchronized MacAddress[] getContainingAPs() {
		return this.containingAPs;
	}

	public synchronized UUID getUID() {
		return this.uid;
	}

	/**
	 * Returns the cached scans once loaded, otherwise tries the file first and returns null if
	 * that fails. A file with zero scans also leaves scanList null.
	 */
	public synchronized Wifi_Scan[] getScans() {
		if (this.fileSyncState != SYNC_STATE_NEED_LOAD) {
			return this.scanList;
		}
		if (this.load(this.locationID)) {
			return this.scanList;
		} else {
			return null;
		}

	}

	@Override
	public synchronized short getSerializeVersion() {
		return THIS_SERIALIZE_VERSION;
	}

	@Override
	public synchronized boolean serialize(Serializer serializer) {

		return true;
	}

	/**
	 * Reads the hash ID, version, UUID, MAC count and MACs, in that order. It returns false on a
	 * hash mismatch or an IOException. Fields assigned before an exception, such as the UUID, keep
	 * their new values.
	 */
	@Override
	public synchronized boolean deserialize(Deserializer deserializer) {
		try {
			if (deserializer.readAndTestObjectHashID(this.OBJ_HASH_ID)) {
				deserializer.readVersion();
				this.uid = deserializer.readUUID();
				/*
				 * Read contained APs
				 */
				int containingAPsCount = deserializer.readCount();
				if (containingAPsCount > 0) {
					this.containingAPs = new MacAddress[containingAPsCount];
					for (int macidx = 0; macidx < containingAPsCount; macidx++) {
						MacAddress mac = new MacAddress();
						mac.deserialize(deserializer);
						this.containingAPs[macidx] = mac;
					}
				} else {
					this.containingAPs = new MacAddress[0];
				}
				/*
				 * Make the size of the area maps smaller
				 */
				if (reduceAreaRefMeasure
						&& this.mapDir
								.equalsIgnoreCase("WifiReferenceAreaMap")) {
					this.containingAPs = new MacAddress[0];
				}
				return true;
			}
			return false;
		} catch (IOException iex) {
			return false;
		}

	}

	/**
	 * The UUID must already be set by deserialize, because toString on a null UUID throws.
	 */
	public String getFileName() {
		return getMeasureFileName(this.uid);
	}

	public static String getMeasureFileName(UUID uid) {
		return "Measure_" + uid.toString() + ".dat";
	}

	/**
	 * Returns null when the file does not exist or cannot be opened. Otherwise the caller must
	 * close the returned deserializer.
	 */
	private static Deserializer getDeserializer(UUID measureUid,
			String dirCalterixLocator, int locationId) {
		Deserializer deserializer;
		File locationDir = FileDirs.getInstance().getLocationDir(locationId);
		File refMapDir = new File(locationDir, dirCalterixLocator);

		String fileMeasure = Wifi_MeasureRef.getMeasureFileName(measureUid);
		File refMeasureFile = new File(refMapDir, fileMeasure);

		if (!refMeasureFile.exists()) {

			return null;
		}

		try {
			FileInputStream fis = new FileInputStream(refMeasureFile);
			DataInputStream dis = new DataInputStream(fis);
			deserializer = new Deserializer(dis);
		} catch (FileNotFoundException e) {
			deserializer = null;
		}
		return deserializer;
	}

	/**
	 * Only a successful read changes the state. A failure leaves SYNC_STATE_NEED_LOAD in place, so
	 * the next getScans tries again.
	 */
	private synchronized boolean load(int locationId) {
		String dirCalterixLocator = this.mapDir;
		Deserializer deserializer = Wifi_MeasureRef.getDeserializer(this.uid,
				dirCalterixLocator, locationId);
		if (deserializer == null) {
			return false;
		}
		boolean loaded = this.deserializeFileData(deserializer);
		deserializer.close();
		if (loaded) {
			this.fileSyncState = SYNC_STATE_OK;
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Reads into local variables and assigns the fields only after every scan has been read. An
	 * IOException partway through therefore leaves the earlier scanList and hashToSsid untouched.
	 * A scan count of 0 stores a null scanList.
	 */
	private synchronized boolean deserializeFileData(Deserializer deserializer) {
		/*
		 * Read the SSID information
		 */
		TreeMap<Integer, String> newHashToSsid = new TreeMap<Integer, String>();
		Wifi_Scan scans[] = null;
		try {

			if (deserializer.readAndTestObjectHashID(this.OBJ_HASH_ID_FILE)) {
				deserializer.readVersion();
				int hashCount = deserializer.readCount();
				for (int i = 0; i < hashCount; i++) {
					int hash = deserializer.readInt();
					String ssid = deserializer.readUnicodeString();
					newHashToSsid.put(hash, ssid);

				}
				int scanCount = deserializer.readCount();
				if (scanCount > 0) {
					scans = new Wifi_Scan[scanCount];
				}
				for (int i = 0; i < scanCount; i++) {
					Wifi_Scan addScan = new Wifi_Scan();
					addScan.deserialize(deserializer);
					scans[i] = addScan;
				}
				this.scanList = scans;
				this.hashToSsid = newHashToSsid;
				/*
				 * Make the area maps smaller
				 */
				if (reduceAreaRefMeasure
						&& this.mapDir
								.equalsIgnoreCase("WifiReferenceAreaMap")) {
					this.scanList = new Wifi_Scan[0];
				}
				this.fileSyncState = SYNC_STATE_OK;
				return true;
			}
			return false;
		} catch (IOException iex) {
			return false;
		}

	}

	/**
	 * Does nothing before the scans are loaded. Only access points whose hash is in the table get
	 * a new SSID; others keep theirs. ssidAvailable becomes true even if no hash matched.
	 */
	public synchronized void expandSSID() {
		if (this.scanList == null)
			return;
		Wifi_Scan aScan;
		for (Wifi_Scan element : this.scanList) {
			aScan = element;
			AccessPointInfo[] aiList = aScan.getAccessPointInfos();
			for (AccessPointInfo api : aiList) {
				int hash = api.getSsidHash();
				if (this.hashToSsid.containsKey(hash)) {
					api.setSsid(this.hashToSsid.get(hash));
				}
			}
		}
		this.ssidAvailable = true;
	}

}
