package com.calterix.android.locator;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.calterix.android.locator.base.DebugHolder;
import com.calterix.android.locator.base.FileDirs;
import com.calterix.android.locator.base.GOinsideLocatorServiceInitializer;
import com.calterix.android.locator.base.GlobalDataLocator;
import com.calterix.android.locator.base.LocationServiceManager;
import com.calterix.android.locator.base.MyUrlCall;
import com.calterix.android.locator.base.XmlHelper;
import com.calterix.android.locator.beacon.Beacon_Scan;
import com.calterix.android.locator.math.Gps_Pos;
import com.calterix.android.locator.math.MapTileSystem;
import com.calterix.android.locator.wifi.Wifi_ActScanResultProvider;
import com.calterix.android.locator.wifi.Wifi_Scan;
import com.calterix.android.locator.wifi.Wifi_ScanResult;
import com.calterix.android.locator.world.World_Position;

import java.io.File;
import java.util.Date;

/**
 * bound service answering the command messages of Locator clients
 * with positions, scan lists and raw data.
 */
public final class LocatorService extends Service {

	/**
	 * received from the receiver
	 */
	public static final String NEW_LOCATION_AVAILABLE_ACTION = "goinside.android.locator.LOCATION_RESULTS_AVAILABLE_ACTION";
	// status parameter tags of broadcast message

	/**
	 * status if a new BLE scan has started
	 */
	public static final String NEW_BLE_SCAN_STARTED = "goinside.android.locator.NEW_BLE_SCAN_STARTED";

	/**
	 * BLE duration
	 */
	public static final String BLE_SCAN_DURATION = "goinside.android.locator.BLE_SCAN_DURATION";

	/**
	 * BLE scan device count
	 */
	public static final String BLE_SCAN_DEVICE_COUNT = "goinside.android.locator.BLE_SCAN_DEVICE_COUNT";
	
	/**
	 * manager instance with all services and data in singleton manner
	 */
	private LocationServiceManager theLocationServiceManager;

	/**
	 * singleton holder of wifi Access point results, access to the user interface
	 */
	private  Wifi_ActScanResultProvider theActScanResultProvider;
	
	/**
	 * creates the global data and the location database
	 */
	private void initServiceEnvironment() {

		// create the global data instance
		GOinsideLocatorServiceInitializer.createGlobData(this);

		// activate the global data instance
		GlobalDataLocator theGlobalData = GlobalDataLocator
				.getInstance();

		// set active location to none at start
		theGlobalData.setActiveLocationID(-1);

		// create the database reference
		theGlobalData.createLocationDatabase(this);
	}
	
	/**
	 * package name and authority of the content provider of this application
	 */
	private String packageName = "";
	private String authority = "";

	/**
	 * read package name, provider authority and the meta data flags
	 * of this service from the package manager
	 */
	private void readMetaData() {

		// Any failure here is swallowed. This includes a service declared without meta-data
		// entries, where metaData is null. Flags read before the failure keep their new values and
		// the rest stay as they were on the manager.
		try {
			PackageInfo pi;
			pi = getPackageManager().getPackageInfo(
					getPackageName(),
					PackageManager.GET_PROVIDERS);

			packageName = pi.packageName;
			authority = "";
			if(pi.providers!=null) {
				for(int i=0;i<pi.providers.length; i++) {
					ProviderInfo pinfo = pi.providers[i];
					// The provider class is matched case-insensitively, and the first match wins.
					// The authority stays empty when the package declares no such provider.
					if(pinfo.name.equalsIgnoreCase("com.calterix.android.locator.WalkItemsProvider")) {
						authority = pinfo.authority;
						break;
					}
				}
			}

			ServiceInfo inf = getPackageManager().getServiceInfo(
					new ComponentName(getPackageName(),
							"com.calterix.android.locator.LocatorService"),
					PackageManager.GET_META_DATA);

			// Each flag reads as false when it is absent or not a Boolean. A manifest value that
			// is not parsed as true or false therefore reads as false.
			Object value = inf.metaData.get("ignoreScreenOff");
			if (value == null) {
				LocationServiceManager.getInstance().setIgnoreScreenOff(false);
			} else if (value instanceof Boolean) {

				Boolean flag = (Boolean) value;

				LocationServiceManager.getInstance().setIgnoreScreenOff(
						flag.booleanValue());

			} else {
				LocationServiceManager.getInstance().setIgnoreScreenOff(false);
			}

			value = inf.metaData.get("ignoreGPS");
			if (value == null) {
				LocationServiceManager.getInstance().setIgnoreGPS(false);
			} else if (value instanceof Boolean) {

				Boolean flag = (Boolean) value;
				LocationServiceManager.getInstance().setIgnoreGPS(
						flag.booleanValue());
			} else {
				LocationServiceManager.getInstance().setIgnoreGPS(false);
			}

			value = inf.metaData.get("ignoreWIFI");
			if (value == null) {
				LocationServiceManager.getInstance().setIgnoreWIFI(false);
			} else if (value instanceof Boolean) {

				Boolean flag = (Boolean) value;
				LocationServiceManager.getInstance().setIgnoreWIFI(
						flag.booleanValue());
			} else {
				LocationServiceManager.getInstance().setIgnoreWIFI(false);
			}

			value = inf.metaData.get("useBLE");
			if (value == null) {
				LocationServiceManager.getInstance().setUseBLE(false);
			} else if (value instanceof Boolean) {

				Boolean flag = (Boolean) value;
				LocationServiceManager.getInstance().setUseBLE(
						flag.booleanValue());
			} else {
				LocationServiceManager.getInstance().setUseBLE(false);
			}

			value = inf.metaData.get("isDebug");
			if (value == null) {
				GlobalDataLocator.getInstance()
				.setDebug(false);
			} else if (value instanceof Boolean) {

				Boolean flag = (Boolean) value;
				GlobalDataLocator.getInstance()
				.setDebug(flag.booleanValue());
			} else {
				GlobalDataLocator.getInstance().setDebug(false);
			}

		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * on create, we will try to read meta data of application
	 */
	public void onCreate() {
		super.onCreate();

		// The meta-data flags are set on the manager singleton before the global data is created
		// and before init(this) runs.
		readMetaData();
		
		initServiceEnvironment();

		// fill the manager singleton
		theLocationServiceManager = LocationServiceManager.getInstance();
		
		// read the API-KEY from shared preferences
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Null when no key was ever stored; it is passed on unchanged.
		String apikey = mPrefs.getString("API_KEY", null);
		theLocationServiceManager.setApiKey(apikey);
		
		// start getting the BLE scan interval
		theLocationServiceManager.startWebServiceGetBLEScanInterval();


		// The root directory is set on both holders before init(this) runs.
		File dirLocator = getFilesDir();
		FileDirs
				.getInstance().setRootDir(dirLocator);
		theLocationServiceManager.setRootDir(dirLocator);
		// init the service to read its properties
		theLocationServiceManager.init(this);
		
		// register package name and provider at the remote registry
        if(thread==null) {
        	// The registration runs off the main thread, because Android refuses network calls
        	// there, and its result is not checked. packageName and authority are read when the
        	// thread runs, which is after readMetaData has filled them.
        	thread = new Thread(new Runnable() {
				public void run() {
    			    
    			    // do register package name and provider name
    			    String url = "http://pipeservices.vendor.example/RegisterContentProvider.aspx?package=" + packageName + "&provider=" + authority;
    			    MyUrlCall urlCall = new MyUrlCall();
					urlCall.doCall(url);
				}
    		});
    		thread.start();
        }
	
	}

	/**
	 * thread to register package name and provider at the remote registry
	 */
	private Thread thread;
	
	/**
	 * Returns the default start mode of Service; clients reach the service through binding.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	public void onDestroy() {
		super.onDestroy();
		// Lets the manager release its resources. The message handler reaches the manager through
		// getInstance, not through this field.
		if (theLocationServiceManager != null) {
			theLocationServiceManager.exit(this);
		}
		theLocationServiceManager = null;
	}

	/** Command to the service to get the position */
	static final int CMD_GET_POS = 1;
	

	/** Command to the service to do a new wifi trigger */
	static final int CMD_TRIGGER_WIFI = 3;

	/** Command to the service to count a test call */
	static final int CMD_SERVICE_REENTRANCE = 5;

	/** Command to the service start facility */
	static final int CMD_SERVICE_START = 200;
	
	/** Command to the service stop facility */
	static final int CMD_SERVICE_STOP = 201;

	
	/** Command to the service switch to a given location id */
	static final int CMD_SET_ACTIVE_BUILDING = 4;

	/** Command to the service to stop walk simulation */
	static final int CMD_STOP_WALK_SIMULATION = 11;

	/** Command to the service to start walk simulation */
	static final int CMD_START_WALK_SIMULATION = 10;

	/** Command to the service to get alive count and time stamp of the last wifi scan */
	static final int CMD_GET_WIFI_SCAN_ALIVE = 12;

	/** Command to the service to call manager to set broadcaster refresh to yes */
	static final int CMD_REFRESH_BROADCASTER = 13;
	
	/** 
	 * Command to the service to create a virtual walk from the recorder data
	 */
	static final int CMD_CREATE_VIRTUAL_WALK_FROM_RECORDER = 103;
	

	/**
	 * key for the accuracy of a position
	 */
	public static final String KEY_PARAMETER_ACCURACY = "PAR_ACCURACY";

	/**
	 * orientation in service
	 */
	public static final String KEY_PARAMETER_ORIENTATION = "PAR_ORIENTATION";

	/**
	 * key for the latitude of a position
	 */
	public static final String KEY_PARAMETER_LATITUDE = "PAR_LATITUDE";

	/**
	 * key for the longitude of a position
	 */
	public static final String KEY_PARAMETER_LONGITUDE = "PAR_LONGITUDE";

	/**
	 * key for the level of a position
	 */
	public static final String KEY_PARAMETER_LEVEL = "PAR_LEVEL";

	/**
	 * key for the source kind of a position
	 */
	public static final String KEY_PARAMETER_POSSOURCEKIND = "PAR_SOURCE_KIND";

	
	/**
	 * Indicator current location id
	 */
	public static final String KEY_PARAMETER_LOCATIONID = "PAR_LOCATION_ID";
	

	/**
	 * key for the time stamp of a position
	 */
	public static final String KEY_PARAMETER_TIMESTAMP = "PAR_TIME_STAMP";

	/**
	 * Indicator how long wifi should run
	 */
	public static final String KEY_PARAMETER_WIFI_TRIGGER_DURATION = "PAR_WIFI_TRIGGER_DURATION";
	
	/**
	 * key for the time stamp of a position request
	 */
	public static final String KEY_PARAMETER_REQUEST_TIMESTAMP = "PAR_REQUEST_TIME_STAMP";
	
	/** 
	 * Indicator for parameter name to pass  
	 * rawdata of service in XML 
	 */
	public static final String KEY_PARAMETER_RAWDATA = "PAR_RAW_DATA";
	
	/**
	 * Indicator for getting last scan of AP
	 */
	public static final String KEY_PARAMETER_LAST_WIFI_SCAN_ALIVE = "PAR_WIFI_LAST_WIFI_SCAN_ALIVE";

	/**
	 * Indicator for getting last scan of AP
	 */
	public static final String KEY_PARAMETER_LAST_WIFI_SCAN_TIMESTAMP = "PAR_WIFI_LAST_WIFI_SCAN_TIMESTAMP";

	
	/**
	 * Indicator for getting scanresult of AP for debugging
	 */
	public static final String KEY_PARAMETER_WIFI_SCAN_LIST= "PAR_WIFI_SCAN_LIST";

	/**
	 * Indicator for getting scanresult of BLE for debugging
	 */
	public static final String KEY_PARAMETER_BEACON_SCAN_LIST= "PAR_BEACON_SCAN_LIST";

	/**
	 * Indicator for quality
	 */
	public static final String KEY_PARAMETER_QUALITY = "PAR_QUALITY";

	/**
	 * Indicator for level quality
	 */
	public static final String KEY_PARAMETER_LEVEL_QUALITY = "PAR_LEVEL_QUALITY";

	/**
	 * Command to the service to get a raw data measure as xml document
	 */
	static final int CMD_RAW_DATA = 15;

	/**
	 * Command to the service to get a the actual Wifi scan
	 */
	static final int CMD_GET_WIFI_SCAN_LIST= 100;

	/**
	 * Command to the service to get the list of last scan after AP
	 */
	static final int CMD_GET_WIFI_SCAN_AFTER_AP_LIST= 101;

	/**
	 * Command to the service to get the list of found BLE Beacons
	 */
	static final int CMD_GET_BLE_SCAN_LIST= 104;

	/**
	 * key for the result of the virtual walk creation
	 */
	public static final String KEY_PARAMETER_STARTWALK = "PAR_CREATE_VIRTUAL_WALK_FROM_RECORDER";

	/**
	 * Executes the commands sent by Locator clients. Only the commands that read data send a
	 * reply, and only when the request carries replyTo.
	 */
	class IncomingHandler extends Handler
	{

		@Override
		public void handleMessage(Message msg) {
			
			// execute the command and reply to the client if a reply target is given
		    LocationServiceManager theLocationServiceManager = LocationServiceManager.getInstance();

			Bundle bundle;
			
			switch (msg.what) {

			case CMD_GET_POS:
				
			    // count invocations of command GET_POS
			    LocatorService.this.responseCounter++;
			    
				World_Position worldPos = theLocationServiceManager.getPosition();
			   
				/**
				 * if no position returned, we use an empty one with time stamp zero
				 */
				if(worldPos==null)
				{
				    // Without a position the reply still carries a full set of values. The
				    // coordinates are 0,0 and the timestamp is 0, so a client can recognize this
				    // case by the zero timestamp.
				    worldPos = new World_Position(0.0, 0.0);
				    worldPos.timestamp = new Date(0);
				}
				
				// convert the cartesian position to lat and long
				Gps_Pos gps = MapTileSystem.cartesianPosToLatLong(worldPos.x, worldPos.y); 
										
				// set the return value
				Message msgResult = new Message();
				bundle = new Bundle();
		
				// returns the lat, lng 
				bundle.putDouble(KEY_PARAMETER_LATITUDE, 
						gps.latitude);
				bundle.putDouble(KEY_PARAMETER_LONGITUDE,
						gps.longitude);
				
				// returns the level where the position is
				bundle.putInt(KEY_PARAMETER_LEVEL, 
						worldPos.level);
				
				// returns the orientation in degree
				bundle.putDouble(KEY_PARAMETER_ORIENTATION, 
						worldPos.orientationInDegree);
				
				// returns the accuracy in meters where the position is
				bundle.putFloat(KEY_PARAMETER_ACCURACY, 
						worldPos.accuracyInMeters);

				// returns the source kind of position 
				bundle.putInt(KEY_PARAMETER_POSSOURCEKIND, worldPos.posSource);
				
				bundle.putLong(KEY_PARAMETER_TIMESTAMP, 
						worldPos.timestamp.getTime());
							
				// return the quality
				bundle.putFloat(KEY_PARAMETER_QUALITY,worldPos.quality);
				
				// return also the quality of the level
				bundle.putFloat(KEY_PARAMETER_LEVEL_QUALITY,worldPos.levelQuality);
				
				// put location id in result
				bundle.putInt(KEY_PARAMETER_LOCATIONID, worldPos.locationID);
				
				// put in the raw data of last scans
				bundle.putString(KEY_PARAMETER_RAWDATA,XmlHelper.createMeasureXml());
				
				msgResult.setData(bundle);
			    // Replies reuse the request code in what, which is how the Locator handler tells
			    // them apart. The CMD_ values are shared by both sides through this class.
			    msgResult.what = CMD_GET_POS;
			    	
			    if(msg.replyTo!=null)
			        try {
			        	// A client that went away is ignored. The command itself has already been
			        	// executed.
			        	msg.replyTo.send(msgResult);
			        } catch (RemoteException e) {
			        }
				break;

			case CMD_SERVICE_START:
				// getParent returns this service, so init and exit both receive the service as
				// their context.
				theLocationServiceManager.init(LocatorService.this.getParent());
				break;

				
			case CMD_SET_ACTIVE_BUILDING:
				// A missing location id reads as 0 from the bundle, so the manager is switched to
				// location 0.
				theLocationServiceManager.switchToLocation(msg.getData().getInt(KEY_PARAMETER_LOCATIONID));
				break;
				
			case CMD_SERVICE_STOP:
			
				theLocationServiceManager.exit(LocatorService.this.getParent());
				break;

			case CMD_TRIGGER_WIFI:

			    // A missing duration reads as 0 from the bundle and is passed on as is.
			    int rangeInMs = msg.getData().getInt(KEY_PARAMETER_WIFI_TRIGGER_DURATION);
			    
				theLocationServiceManager.triggerWifi(rangeInMs);
				
				break;
				
			case CMD_SERVICE_REENTRANCE:
	              // This only counts calls; nothing is sent back.
	              LocatorService.this.testCounter = LocatorService.this.testCounter + 1;
				
				break;
				
			case CMD_START_WALK_SIMULATION:

				theLocationServiceManager.startWalkSimulation();
				break;

			case CMD_GET_WIFI_SCAN_ALIVE:

				// read alive count and time stamp of the last wifi scan
				theActScanResultProvider = Wifi_ActScanResultProvider.getInstance();
				long aliveCount = theActScanResultProvider.getAliveCount();
				long lastScanTimeStamp = theActScanResultProvider.getTimeStampLastScan();
				theActScanResultProvider.isWifiEnabled();

				Message msgResult3 = new Message();
				bundle = new Bundle();
				bundle.putLong(KEY_PARAMETER_LAST_WIFI_SCAN_ALIVE, aliveCount);
				bundle.putLong(KEY_PARAMETER_LAST_WIFI_SCAN_TIMESTAMP, lastScanTimeStamp);

				msgResult3.setData(bundle);
				msgResult3.what = CMD_GET_WIFI_SCAN_ALIVE;

			    if(msg.replyTo!=null)
			        try {
			        	msg.replyTo.send(msgResult3);
			        } catch (RemoteException e) {
			        }
				break;
				
			case CMD_REFRESH_BROADCASTER:
				
				theLocationServiceManager.setBroadcasterRefreshFlag();
				break;

			case CMD_STOP_WALK_SIMULATION:
				
				theLocationServiceManager.stopServerWalk();
				
				break;

			case CMD_CREATE_VIRTUAL_WALK_FROM_RECORDER:
				
				// count invocations of command 
				LocatorService.this.responseCounter = LocatorService.this.responseCounter + 1;
			    
				String todoName = theLocationServiceManager.createVirtualWalkFromRecorder();

			    // set the return value
				Message msgResult2 = new Message();
				
				bundle = new Bundle();
		
				// returns the name 
				bundle.putString(KEY_PARAMETER_STARTWALK, 
						todoName);
								
				msgResult2.setData(bundle);
				
			    msgResult2.what = CMD_CREATE_VIRTUAL_WALK_FROM_RECORDER;
			    	
			    if(msg.replyTo!=null)
			        try {
			        	msg.replyTo.send(msgResult2);
			        } catch (RemoteException e) {
			        }
			    
				break;

			case CMD_RAW_DATA:

				String xml = XmlHelper.createMeasureXml();
				
				
			    // set the return value
				Message msgResult5 = new Message();
				bundle = new Bundle();
		
				// returns the xml 
				bundle.putString(KEY_PARAMETER_RAWDATA, 
						xml);
								
				msgResult5.setData(bundle);
				
			    msgResult5.what = CMD_RAW_DATA;
			    	
			    if(msg.replyTo!=null)
			        try {
			        	msg.replyTo.send(msgResult5);
			        } catch (RemoteException e) {
			        }
			    
			    break;
			

			case CMD_GET_WIFI_SCAN_LIST:

				// get the raw scanlist, store and send back via bundle
				theActScanResultProvider = Wifi_ActScanResultProvider.getInstance();
				
				Wifi_ScanResult aScanResult = theActScanResultProvider.getActScanResult();

				String[] actScanList = null;
				
				if(aScanResult!=null)
				{
					Wifi_Scan rsl = aScanResult.getScan();
					actScanList = rsl.scanListToString();
				}
				else
				{
					// An empty array is sent rather than null. The client can then tell "no scan
					// yet" (empty) from a reply without the key (null).
					actScanList = new String[0];
				}
				
				Message msgResultS = new Message();
				bundle = new Bundle();
				bundle.putStringArray(KEY_PARAMETER_WIFI_SCAN_LIST,actScanList);    
							
				msgResultS.setData(bundle);
				msgResultS.what = CMD_GET_WIFI_SCAN_LIST;
								
			    if(msg.replyTo!=null)
			        try {
			        	msg.replyTo.send(msgResultS);
			        } catch (RemoteException e) {
			        }
				break;
				
				
			case CMD_GET_WIFI_SCAN_AFTER_AP_LIST:
				Wifi_Scan result;
								
				result = DebugHolder
						.getInstance()
						.getWifiScan()
						.getScanAfterAP();
				
				String[] arrayList = null;
				
				if(result!=null)
				{
					arrayList = result.scanListToString();
				}
				else
				{
					arrayList = new String[0];
				}
				
				Message msgResult6 = new Message();
				bundle = new Bundle();
				// The after-AP list uses the same key as the plain wifi list, so Locator decodes
				// both replies the same way.
				bundle.putStringArray(KEY_PARAMETER_WIFI_SCAN_LIST,arrayList);    
							
				msgResult6.setData(bundle);
				msgResult6.what = CMD_GET_WIFI_SCAN_AFTER_AP_LIST;
								
			    if(msg.replyTo!=null)
			        try {
			        	msg.replyTo.send(msgResult6);
			        } catch (RemoteException e) {
			        }
				break;

			case CMD_GET_BLE_SCAN_LIST:
				Beacon_Scan beaconScan = DebugHolder
						.getInstance()
						.getBeaconScan()
						.getScan();
				
				String[] list = null;
				
				if(beaconScan!=null)
				{
					list = beaconScan.scanListToString();
				}
				else
				{
					// As with wifi, an empty array rather than null marks "no beacon scan".
					list = new String[0];
				}
				
				Message msgResult7 = new Message();
				bundle = new Bundle();
				bundle.putStringArray(KEY_PARAMETER_BEACON_SCAN_LIST,list);    
							
				msgResult7.setData(bundle);
				msgResult7.what = CMD_GET_BLE_SCAN_LIST;
								
			    if(msg.replyTo!=null)
			        try {
			        	msg.replyTo.send(msgResult7);
			        } catch (RemoteException e) {
			        }
				break;

			default:
				// Unknown codes fall through to the default Handler, which ignores them.
				super.handleMessage(msg);
			}
		}
	};
	
	/**
	 * count the number of invocations of service to do do revocations
	 * of client
	 */
	private int responseCounter = 0;

	/**
	 * this counter is incremented each time, a service method test is called
	 */
	private int testCounter = 0;
	
	/**
	 * Target we publish for clients to send messages to IncomingHandler.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());

	/**
	 * get the messenger-instance behind service
	 */
	public IBinder onBind(Intent arg0) {
		
		// Every client shares this one Messenger. Commands are therefore handled one at a time on
		// the thread that created IncomingHandler, which is the main thread of the service.
		return mMessenger.getBinder();
	}
	
	private Context getParent()
	{
		// Returns the service itself, which is a Context.
		return this;
		
	}		
	
}
