/*
 * Runs a daemon thread with its own Looper, whose Handler turns message 1 into startLeScan and
 * message 0 into stopLeScan on the default Bluetooth adapter, with this object as the scan
 * callback. onLeScan parses each advertisement for a UUID, major, minor and tx power. It filters
 * the advertisement against the configured proximity UUIDs and passes it to a ScanCollector, and
 * getScan pulls the accumulated result. mHandler is assigned only inside run, so messages can be
 * posted only after the thread has started. While enableScan is false, each callback just resets
 * the collector.
 */
package com.calterix.android.locator.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calterix.android.locator.base.AppContextHolder;
import com.calterix.android.locator.base.GlobalDataLocator;
import com.calterix.android.locator.data.MacTools;

import java.util.ArrayList;

public class BeaconScanThread extends Thread implements BluetoothAdapter.LeScanCallback {

	private static boolean isScanning = false;
	private static final String GENERIC_UUID_FORMAT = "%02x%02x%02x%02x-%02x%02x-%02x%02x-%02x%02x-%02x%02x%02x%02x%02x%02x";
	/**
	 * When true, the address given to the collector is replaced by the value MacTools.getMacAdress
	 * derives from major, minor and UUID, instead of the device's Bluetooth address.
	 */
	private static boolean newCalcProcess = true;
		
	private ScanCollector actScanCollector;
	BluetoothAdapter mBluetoothAdapter;
	BluetoothManager mBluetoothManager;
	private boolean enableScan = true;	
	/**
	 * Loaded from GlobalDataLocator on the first check and kept afterwards; an empty list accepts
	 * every UUID.
	 */
	private ArrayList<String> validUUIDs = null;

	public Handler mHandler;
	
	boolean on = false;
	
	public BeaconScanThread(){
		super("BeaconScanner");
		this.setDaemon(true);
		
		actScanCollector = new ScanCollector();
		
		// Needs AppContextHolder's application context at construction time; the adapter is
		// fetched once here and reused for every start and stop.
		mBluetoothManager = (BluetoothManager) AppContextHolder.getInstance().getAppContext().getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		
	}
	
	synchronized Beacon_Scan getScan(){
		return actScanCollector.extractBeaconScan();
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		if(!this.enableScan){
			actScanCollector.reset();
			return;
		}

        String uuid = MacTools.getUUID(scanRecord);

        // Records in which MacTools finds no UUID are dropped before the fixed-offset reads below.
        if(uuid == null){
            return;
        }

        // Bytes 25–26 and 27–28 are read as big-endian unsigned 16-bit values, so 0x01 and 0x0A
        // give 1*256+10 = 266; the & 0xff keeps Java's signed bytes from turning negative.
        int major = ((scanRecord[25] & 0xff) * 0x100) + (scanRecord[26] & 0xff);
        int minor =  ((scanRecord[27] & 0xff) * 0x100) + (scanRecord[28] & 0xff);

        if(!this.isValidUUID(uuid)){
            return;
        }

        String name = device.getName();
        // Tx power is taken as a signed byte, so 0xC5 becomes -59.
        short txPower = (short)scanRecord[29];
        String deviceAddr = device.getAddress();

        if(newCalcProcess){
            deviceAddr = MacTools.getMacAdress(major,minor,uuid);
        }
		
		actScanCollector.onLeScan(deviceAddr, rssi, name, txPower, String.valueOf(minor), String.valueOf(major));
		
	}
	
	/**
	 * Comparison ignores case; any exception while fetching or iterating the list falls through to
	 * false, so the advertisement is rejected.
	 */
	private boolean isValidUUID(String uuid){
		try{
			if(this.validUUIDs == null){
				this.validUUIDs = GlobalDataLocator.getInstance().getProximityUUIDs();
			}
			
			if(this.validUUIDs.size() == 0){
				return true;
			}
			
			for(String checkUUID: this.validUUIDs){
				if(uuid.equalsIgnoreCase(checkUUID)){
					return true;
				}
			}
			
		}catch(Exception ex){
			//nothing to do
		}
		
		return false;
	}

	/**
	 * Formats bytes 9–24 as lowercase hex in 8-4-4-4-12 groups.
	 */
	private String getUUID(byte[] data) {
        return  String.format(GENERIC_UUID_FORMAT,
                        data[9] & 0xff,
                        data[10] & 0xff,
                        data[11] & 0xff,
                        data[12] & 0xff,
                        data[13] & 0xff,
                        data[14] & 0xff,
                        data[15] & 0xff,
                        data[16] & 0xff,
                        data[17] & 0xff,
                        data[18] & 0xff,
                        data[19] & 0xff,
                        data[20] & 0xff,
                        data[21] & 0xff,
                        data[22] & 0xff,
                        data[23] & 0xff,
                        data[24] & 0xff);
	}

	/**
	 * Same big-endian decoding as in onLeScan, returned as decimal text.
	 */
	public String getMajor(byte[] scanRecord) {
        return String.valueOf(((scanRecord[25] & 0xff) * 0x100) + (scanRecord[26] & 0xff));
    }

    public String getMinor(byte[] scanRecord) {
        return String.valueOf(((scanRecord[27] & 0xff) * 0x100) + (scanRecord[28] & 0xff));
    }

	/**
	 * IDs other than 0 and 1 are ignored, and exceptions from the adapter are caught and dropped.
	 */
	public void doHandleMessage(int msgId){
		try{

			switch(msgId){

				case 1:
					this.mBluetoothAdapter.startLeScan(this);
					break;
				case 0:
					this.mBluetoothAdapter.stopLeScan(this);
					break;
			}
		}catch(Exception ex){
			//nothing to do
		}
	}

	@Override
	public void run() {
		// Looper.prepare must run on this thread before the Handler is created so that the
		// no-argument Handler binds to this thread's queue; Looper.loop then blocks for the rest
		// of the thread's life, dispatching start and stop messages.
		Looper.prepare();
		mHandler = new Handler() {
		      public void handleMessage(Message msg) {
		        doHandleMessage(msg.what);
		      }
		    };
		Looper.loop();
	}
}
