package com.calterix.android.locator;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.Date;

/**
 * instances of this class provides positions, you will receive by invoking
 * getLocation or getLastKnownLocation.
 * These instances works only if service com.calterix.android.locator.LocatorService
 * exists. You pass a context (for example activity) as parameter in the constructor.
 * You have to register this service after creating the instance
 * via doBind. As soon as the service broadcasts that a new position is
 * available, the position is requested from the service.
 * 
 * You can call doUnbind if you do not need
 * new positions and call doBind later to connect again.
 */
final public class Locator {
	
	/**
	 * context to ensure application contex. will be for example used
	 * to register receivers and connect and disconnect to the service
	 * The new location will arrive if somebody has called doBind at 
	 * Locator-instance
	 */
	final Context appContext;

	/**
	 * last position
	 */
	private Location lastPosition = new Location();
	
	/**
	 * last valid poistion
	 */
	private Location lastKnownPosition = new Location();
		
	/**
	 * messenger to communicate with service
	 */
    private Messenger mService = null;
    
    /**
     * stores how often somebody calls doBind
     * action for doBind Commands will be done if this is one
     */
    private int registerCount = 0;
    
     /** 
     * true if bind is in progress 
     */
    private boolean pendingBind = false;
   
    /**
     * flag to say instance is bound to service
     */
    private boolean mBound;  
    
    /**
     * counter to identifiy how often a position changed
     */
    private int tactID = 0;
    
    /*
     * last scan results
     */
    private String[] wifiScanResult = null;
    private String[] beaconScanResult = null;
    private String rawData = "";
    
    /** 
     * read how often the position changed
     */
    public synchronized  int getTactID()
    {
    	return tactID;
    }
    
    /** 
     * Set the last position 
     */
    private synchronized  void setLastPosition(Location l)
    {
    	lastPosition = l;
    	// Every reply replaces lastPosition. lastKnownPosition only moves on a valid one, so it
    	// keeps the previous fix through invalid replies.
    	if(lastPosition.isValid())
    	{
    		lastKnownPosition = l;
    	}
    	
    	// Incremented on every stored reply, valid or not. Compare two reads of getTactID to see
    	// whether a new reply arrived. Being an int, it wraps to negative after Integer.MAX_VALUE
    	// replies.
    	tactID = tactID + 1;
    	
    
    }

    /**
     * private method to set the last found access point. this
     * info comes from the reply of the service. there you
     * can find the found service string list attached to received
     * message.
     * @param scanResult
     */
    private synchronized void setWifiScanResult(String[] scanResult)
    {
    	wifiScanResult = scanResult;
    }

    /**
     * private method to set the last found beacons. this
     * info comes from the reply of the service. there you
     * can find the found service string list attached to received
     * message.
     * @param scanResult
     */
    private synchronized void setBeaconScanResult(String[] scanResult)
    {
    	beaconScanResult = scanResult;
    }

    /**
     * set new raw data to be got from service
     * @param rawData
     */
    private synchronized void setRawData(String rawData) {
		this.rawData = rawData;
	}

    
    
    /**
     * read last position, check isValid before using it
	 * @return
	 */
	public synchronized Location getLocation()
	{
		return lastPosition;
	}
	
	/**
	 * read last valid position stored in this instance
	 * @return
	 */
	public synchronized Location getLastKnownLocation()
	{
		return lastKnownPosition;
	}
	
	/**
	 * read last found wifi scan. If so scan data found, it is null
	 * @return
	 */
	public synchronized  String[] getWifiScanResult()
	{
		return wifiScanResult;
	}

	/**
	 * read last ble scan. If so scan data found, it is null
	 * @return
	 */
	public synchronized  String[] getBeaconScanResult()
	{
		return this.beaconScanResult;
	}
	
	/**
	 * read the last raw data received from the service as xml
	 * @return
	 */
	public synchronized String getRawData()
	{
		return rawData ;
	}
	
    /** handles the replies of the service
 */
private class IncomingHandler extends Handler {

    /**
     * Runs on the thread whose Looper was current when this Locator was constructed. The setters
     * are synchronized because the getters may be called from other threads.
     */
    @Override
    public void handleMessage(Message msg) {
       
    	Bundle extras;
		switch (msg.what) {
        case LocatorService.CMD_GET_POS:

        	// get the position via bundle
		   extras = msg.getData();
		   if(extras!=null)
		   {
			
				// set current position structure
				Location pos = decodeResultCmdGetPosition(extras);
				
				if(pos!=null)
				{
					setLastPosition(pos);
				
				}
		   }
    	    break;
		   
    	 // Both wifi replies write the same field, so whichever arrives last wins, whichever
    	 // request it answers.
    	 case LocatorService.CMD_GET_WIFI_SCAN_AFTER_AP_LIST:
    	 case LocatorService.CMD_GET_WIFI_SCAN_LIST:
    	
			// get the scans  via bundle
			   extras = msg.getData();
			   if(extras!=null)
			   {

				    // getStringArray gives null when the key is missing, so a reply can reset the
				    // stored list to null. An empty array means the service had no scan.
				    String[] pos = decodeCmdGetWifiScans(extras);

					// set current scan list
					setWifiScanResult(pos);

			   }

			   break;

		 case LocatorService.CMD_GET_BLE_SCAN_LIST:

				// get the scans  via bundle
			    extras = msg.getData();
			    if(extras!=null)
			    {

			    	String[] pos = decodeCmdGetBeaconScans(extras);

			    	// set current scan list
					setBeaconScanResult(pos);

				}

			   break;


		 case LocatorService.CMD_RAW_DATA:

				// it will be passed as xml
			    extras = msg.getData();
			    if(extras!=null)
			    {

			    	// set current raw data
			    	String xmlRaw = decodeCmdGetRawData(extras);

					// Stores null if the reply lacks the raw data key, although the field starts
					// as an empty string.
					setRawData(xmlRaw);

				}

			   break;


        default:
    	    super.handleMessage(msg);
        }
    }
}
    

/**
 * retrieve location from bundle info
 * @param extras bundle containing item values
 * @return location
 */ 
private static Location decodeResultCmdGetPosition(Bundle extras) {
	
      	double te  = extras.getDouble(LocatorService.KEY_PARAMETER_LATITUDE, 0);
	  double le  = extras.getDouble(LocatorService.KEY_PARAMETER_LONGITUDE, 0);
	  int ve  = extras.getInt(LocatorService.KEY_PARAMETER_LEVEL, 0);
	  double ue  = extras.getDouble(LocatorService.KEY_PARAMETER_ORIENTATION, 0);
	  long wp  = extras.getLong(LocatorService.KEY_PARAMETER_TIMESTAMP, 0);
	  // These defaults apply when a key is missing. Accuracy falls back to 50 and every other
	  // numeric field to 0, so a reply without keys gives a position at 0,0 with timestamp 0.
	  float wacc  = extras.getFloat(LocatorService.KEY_PARAMETER_ACCURACY, 50);
     int poskind = extras.getInt(LocatorService.KEY_PARAMETER_POSSOURCEKIND, 0);
	  int locationID = extras.getInt(LocatorService.KEY_PARAMETER_LOCATIONID, 0);
	  
	  // A missing quality arrives as the sentinel -1000. Only values above -100 count as present
	  // and go into the custom attributes, so a real quality of -100 or -150 is dropped just like
	  // a missing one.
	  float quality = extras.getFloat(LocatorService.KEY_PARAMETER_QUALITY, -1000.0f);
	  // Stays null unless at least one of these is present: quality, level quality, non-empty raw
	  // data or a non-zero location id. Users of the location must allow for having no custom
	  // attributes at all.
	  Bundle customAttributes = null;
     if(quality>-100) {
     	customAttributes = new Bundle();
     	customAttributes.putFloat("QUALITY", quality);
     }

	  float levelQuality = extras.getFloat(LocatorService.KEY_PARAMETER_LEVEL_QUALITY, -1000.0f);
	  if(levelQuality>-100) {
	     if(customAttributes==null) {
	     	customAttributes = new Bundle();
	     }
	     customAttributes.putFloat("LEVEL_QUALITY", levelQuality);
	  }
	  
	  String rawData = extras.getString(LocatorService.KEY_PARAMETER_RAWDATA);
	  // An empty raw data string is treated like a missing one and is not stored.
	  if((rawData!=null) && (rawData.length()>0)) {
	     if(customAttributes==null) {
	     	customAttributes = new Bundle();
	     }
	     customAttributes.putString("RAW_DATA", rawData);
	  }
	  
	  // A location id of 0 is the Bundle default and is treated as no location, so it is not
	  // stored.
	  if(locationID!=0) {
	     if(customAttributes==null) {
	     	customAttributes = new Bundle();
	     }
	     customAttributes.putInt("LOCATION_ID", locationID);
	  }
	  	  
	  Location loc = new Location(te, le, ve, ue, wacc, poskind, 
			  wp, customAttributes);
	  
	  return loc;
}

    /**
     * retrieve list of APs from bundle
     * @param extras bundle
     * @return
     */
    private static String[] decodeCmdGetWifiScans(Bundle extras)
	{
		return extras.getStringArray(LocatorService.KEY_PARAMETER_WIFI_SCAN_LIST);
	}

	/**
	 * retrieve list of beacons from bundle 
	 * @param extras bundle
	 * @return
	 */
	private static String[] decodeCmdGetBeaconScans(Bundle extras)
	{
		return extras.getStringArray(LocatorService.KEY_PARAMETER_BEACON_SCAN_LIST);
	}

	/**
	 * retrieve raw data xml format
	 * @param extras
	 * @return
	 */
	private static String decodeCmdGetRawData(Bundle extras)
	{
		return extras.getString(LocatorService.KEY_PARAMETER_RAWDATA);
	}
		

	/**
	 * in this handler will be signaled, that there are new result from service
	 * in case of right intent filter, we will request a new position from service
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {
				@Override
		        public void onReceive(Context context, Intent intent) {
					
					// we will get this intent in case of new published intent
					if (intent.getAction().equalsIgnoreCase(LocatorService.NEW_LOCATION_AVAILABLE_ACTION)) {
						// we will try to get these values as soon as possible:
						serviceStartGetPosition();
					}
				
				}
			}
	
	/**
	 * onServiceConnected clears pendingBind. On a disconnect registerCount is left as it is,
	 * because the binding stays registered with the system until unbindService is called.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                IBinder service) {
            mService = new Messenger(service);
            mBound = true;
            pendingBind = false;
          	 	     
        }

        public void onServiceDisconnected(ComponentName className) {
            mService = null;
            mBound = false;
        }
    };
    
    /**
     * receiver of intents sent be the locator service of this package
     */
    private MyBroadcastReceiver broadCastReceiver = new MyBroadcastReceiver();

     /**
      * Messenger receiving the replies of the service.
      */
     final Messenger mMessenger = new Messenger(new IncomingHandler());
    
 	/**
 	 * time of the last position request
 	 */
  private long getPositionRequest = 0;
    
 	/**
 	 * registers the receiver for the broadcasts of the service.
 	 * call doBind to connect to the service
 	 * @param cntx
 	 */
 	public Locator(Context cntx)
 	{
 		// The receiver and the binding use the application context, so they are not tied to the
 		// lifetime of the context passed in.
 		appContext = cntx.getApplicationContext();
 		
 
 
			// listen to service intents
 			appContext.registerReceiver(broadCastReceiver, 
 		            new IntentFilter(LocatorService.NEW_LOCATION_AVAILABLE_ACTION));

  
 	}
 	
 	
 	/**
 	 * destructor
 	 */
 	@Override
 	protected void finalize() throws Throwable
 	{
 		// This only runs when the garbage collector finalizes the instance. Call doUnbind for a
 		// release at a known point.
 		appContext.unregisterReceiver(broadCastReceiver);
 		
 		if(mService!=null)
 			doUnbind();
 		
 		super.finalize();
 	}

 	
 	/**
 	 * releases the connection to the service, if this instance is bound.
 	 * no new positions will be requested until doBind is called again
 	 */
 	public void doUnbind()
 	{
 		// Before onServiceConnected has run, mService is null and this does nothing, so a bind
 		// still in progress stays in place.
 		if(mService!=null && mBound==true)
		{
			if(registerCount > 0){
				
		    	// Detach our existing connection.
		 		appContext.unbindService(mConnection);
		 		mService = null;
		 		mBound = false;
		  		
		 		registerCount--;
		 	}
		}

 	}

		
 	/**
 	 * binds to the locator service, if no binding is pending and this
 	 * instance is not yet connected. the service reference is taken
 	 * in onServiceConnected
 	 */
 	public void doBind( )
 	{
 		
 		// create the intent to call the service
		Intent intent = new Intent(appContext, LocatorService.class);

		// if all is fine, we can do a bind 
		if(pendingBind ==false){
			 
			 // The short-circuit order matters. bindService is only called when not connected and
			 // no binding is registered, so at most one binding exists per instance. registerCount
			 // counts a successful bindService call, not a completed connection.
			 if((mService==null) && 
				(mBound ==false) && 
				(registerCount <1) && // and do register only if one time
				(appContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE))==true )
			 {
				
				// set the active counter
				registerCount = registerCount + 1;
												 
			}					 
		}
 	}
 	 	
 	
 	/**
 	 * call the remote service to get a position. result will be received by
 	 * the IncomingHandler which updates the current position
 	 */
 	private boolean serviceStartGetPosition()
 	{

		// store last request time
 		if (mService != null) {
            Message msg = Message.obtain(null, LocatorService.CMD_GET_POS, 0, 0);
            
        	Date theDate = new java.util.Date();
        	
        	// Wall-clock milliseconds of this request, sent to the service along with it.
        	getPositionRequest = theDate.getTime();
        	
    		// add date to request
    		Bundle bundle = new Bundle();
    	    
    		// set the request time
    		bundle.putLong(LocatorService.KEY_PARAMETER_REQUEST_TIMESTAMP, 
    				getPositionRequest);
     	   	msg.setData(bundle);
    		
            // Without replyTo the service still computes the position but sends nothing back.
            msg.replyTo = mMessenger;
            try {
				mService.send(msg);
				return true;
			} catch (RemoteException e) {
				// A RemoteException means the service side is gone. False is returned and no reply
				// will come.
				e.printStackTrace();
			}
        }			
		
 		return false;
 	}

 	/**
 	 * do signal the service to start a wifi trigger.
 	 * This functn has to be called, if it was done doBind method directly before  
 	 */
 	private boolean startLocateIntern(int rangeInMs)
 	{

 		if (mService != null) {
            // No replyTo is set, and the service sends no answer to CMD_TRIGGER_WIFI.
            Message msg = Message.obtain(null, LocatorService.CMD_TRIGGER_WIFI, 0, 0);
            
       		// add duration to request
    		Bundle bundle = new Bundle();
    	    
    		// set the trigger duration
    		bundle.putInt(LocatorService.KEY_PARAMETER_WIFI_TRIGGER_DURATION,
    				rangeInMs);
     	   	msg.setData(bundle);
     	    
            try {
				mService.send(msg);
				return true;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
        }			
		
 		return false;
 		
 	}

    /**
     * do start wifi manually
     * @return success
     */
    public boolean startLocate(int rangeInMs)
 	{
 		if(mService!=null)
 			return startLocateIntern(rangeInMs);
 		else 
 			return false;
 		
 	}	
    
 	/**
 	 * call the remote service to get a wifi scan. result will be received by
 	 * the IncomingHandler. do call only
 	 * after doBind
 	 */
 	public boolean serviceStartGetWifiScans()
 	{

 		if (mService != null) {
            Message msg = Message.obtain(null, LocatorService.CMD_GET_WIFI_SCAN_LIST, 0, 0);

            msg.replyTo = mMessenger;
            try {
				mService.send(msg);
				return true;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
        }			
		
 		return false;
 	}

 	/**
 	 * call the remote service to get a wifi scan. result will be received by
 	 * the IncomingHandler. do call only
 	 * after doBind
 	 * Last Scan, but a scan after forcing of the access point
 	 */
 	public boolean serviceStartGetWifiScansAfterAp()
 	{

 		if (mService != null) {
            Message msg = Message.obtain(null, LocatorService.CMD_GET_WIFI_SCAN_AFTER_AP_LIST, 0, 0);

            msg.replyTo = mMessenger;
            try {
				mService.send(msg);
				return true;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
        }			
		
 		return false;
 	}

 	
 	/**
 	 * call the remote service to get a beacon scan. result will be received by
 	 * the IncomingHandler. do call only
 	 * after doBind
 	 */
 	public boolean serviceStartGetBeaconScans()
 	{

 		if (mService != null) {
            Message msg = Message.obtain(null, LocatorService.CMD_GET_BLE_SCAN_LIST, 0, 0);

            msg.replyTo = mMessenger;
            try {
				mService.send(msg);
				return true;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
        }			
		
 		return false;
 	}

 	/**
 	 * call the remote service to get the raw data retrieved since last scan. 
 	 * result will be received by
 	 * the IncomingHandler. do call only
 	 * after doBind
 	 */
 	public boolean serviceStartGetRawData()
 	{

 		if (mService != null) {
            Message msg = Message.obtain(null, LocatorService.CMD_RAW_DATA, 0, 0);

            msg.replyTo = mMessenger;
            try {
				mService.send(msg);
				return true;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
        }			
		
 		return false;
 	}


	/**
 	 * check if the service binding is done
 	 * @return
 	 */
 	public boolean isBindDone()
 	{
 		// True only after onServiceConnected, not as soon as doBind returns, and false again after
 		// a disconnect.
 		return this.mService != null;
 	}
 	
 	/**
 	 * tell the service to start its location manager
 	 * @return
 	 */
	public boolean serviceWorkOn()
 	{

 		if (mService != null) {
       // The service answers CMD_SERVICE_START by initializing its manager and sends no reply.
       Message msg = Message.obtain(null, LocatorService.CMD_SERVICE_START, 0, 0);

            msg.replyTo = mMessenger;
            try {
				mService.send(msg);
				return true;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
        }			
		
 		return false;
 	}


    /**
	 * tell the service to stop its location manager
 	 * @return
 	 */
	public boolean serviceWorkOff()
 	{

 		if (mService != null) {
            Message msg = Message.obtain(null, LocatorService.CMD_SERVICE_STOP, 0, 0);

            msg.replyTo = mMessenger;
            try {
				mService.send(msg);
				return true;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
        }			
		
 		return false;
 	}
 

	 
 }
