/*
 * Singleton that builds the positioning engine from shared provider singletons for Wi-Fi, beacons,
 * pressure, GPS, orientation and magnetic data, plus position calculation threads, a move watcher
 * and a broadcaster. init starts the scanners first, then the calculation threads,
 * LocationIDFinder, the move watcher and the broadcaster. exit stops them, and the initDone flag
 * turns a repeated init or exit into a no-op. The ignoreWIFI, ignoreGPS and useBLE flags are read
 * by init, exit and stopServerWalk to decide what to start or stop, so they are set before init.
 * switchToLocation stores the location in GlobalDataLocator and starts an async Bundle_Updater,
 * whose result returns through notify.
 */
package com.calterix.android.locator.base;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.calterix.android.locator.beacon.Beacon_ActScanResultProvider;
import com.calterix.android.locator.beacon.Beacon_PositionCalcThread;
import com.calterix.android.locator.bundle.Bundle_Updater;
import com.calterix.android.locator.bundle.LocationServiceBundleDataProvider;
import com.calterix.android.locator.gps.Gps_ActScanResultProvider;
import com.calterix.android.locator.gps.Gps_PositionCalcThread;
import com.calterix.android.locator.interfaces.IGOinEventHandler;
import com.calterix.android.locator.magnetic.Magnetic_ActScanResultProvider;
import com.calterix.android.locator.orientation.Orientation_ActScanResultProvider;
import com.calterix.android.locator.pressure.Pressure_ActScanResultProvider;
import com.calterix.android.locator.walksimu.SimuWalk;
import com.calterix.android.locator.webservices.WebServiceRegionServices;
import com.calterix.android.locator.wifi.Wifi_ActScanResultProvider;
import com.calterix.android.locator.wifi.Wifi_PositionCalcThread;
import com.calterix.android.locator.world.World_Position;
import com.calterix.android.locator.world.World_PositionCalcThread;
import com.calterix.android.locator.world.World_PositionProvider;

import java.io.File;

/**
 * This is the manager, which has to be instantiated to use the positioning engine.
 *
 */
public class LocationServiceManager implements IGOinEventHandler {

    /**
     * Created lazily by getInstance and then reused for the rest of the process.
     */
    private static LocationServiceManager instance = null;
    /**
     * Filled from Build.VERSION.SDK_INT and compared against 18 to decide whether beacon support
     * exists.
     */
    private int apiLevel = 0;
    /**
     * Handed to every Bundle_Updater in loadBundles, so it stays null there unless setRootDir was
     * called first.
     */
    private File rootDir;

    /**
     * When true, init starts neither the Wi-Fi scan nor the Wi-Fi calculation thread, and
     * stopServerWalk does not restart Wi-Fi scanning.
     */
    private boolean ignoreWIFI = false;

    /**
     * Beacon scanning and the beacon calculation thread start only when this is true and the API
     * level is 18 or higher.
     */
    private boolean useBLE = false;
    /**
     * Sent with the scan interval request in startWebServiceGetBLEScanInterval.
     */
    private String apiKey = "";

    private boolean ignoreScreenOff;
    private boolean ignoreGPS;
    /**
     * Stays null below API level 18, which is why every use checks it for null first.
     */
    private Beacon_ActScanResultProvider theBeaconActScanResultProvider = null;
    /**
     * Lets startWalkSimulation and stopServerWalk skip provider switching when the walk is already
     * in the requested state.
     */
    private boolean walkSimulationActive = false;
    /**
     * Set as the last step of init and cleared as the last step of exit.
     */
    private boolean initDone = false;

    /**
     * Locationbroadcaster
     */
    private LocationBroadcaster theLocationBroadcaster;
    /**
     * Position provider
     */
    private final World_PositionProvider theWorldPositionProvider;
    /**
     * Instance of Wi-Fi provider
     */
    private final Wifi_ActScanResultProvider theWifiActScanResultProvider;
    /**
     * Instance of bundle provider
     */
    private final LocationServiceBundleDataProvider theLocationServiceBundleDataProvider;
    /**
     * Pressure provider
     */
    private final Pressure_ActScanResultProvider thePressureActScanResultProvider;
    /**
     * GPS provider
     */
    private final Gps_ActScanResultProvider theGpsActScanResultProvider;
    /**
     * Orientation provider
     */
    private final Orientation_ActScanResultProvider theOrientationActScanResultProvider;
    /**
     * Move observer
     */
    private final Sensor_WatchMove theSensorWatchMove;

    /**
     * Created on the first loadBundles call and reused by each later call.
     */
    private GOinEvent resultEvent;

    /**
     * Shared global state that holds the active location ID and the scan interval.
     */
    private GlobalDataLocator globData = GlobalDataLocator.getInstance();

    /**
     * Seconds of no detected movement after which isMoving reports false.
     */
    static final int MOVE_TIMEOUT = 20;

    /**
     * Constructor
     */
    private LocationServiceManager() {
        apiLevel = Build.VERSION.SDK_INT;
        // Each provider comes from its own getInstance, so these fields refer to shared instances.
        theWorldPositionProvider = World_PositionProvider.getInstance();
        theWifiActScanResultProvider = Wifi_ActScanResultProvider.getInstance();
        theLocationServiceBundleDataProvider = LocationServiceBundleDataProvider.getInstance();
        thePressureActScanResultProvider = Pressure_ActScanResultProvider.getInstance();
        theGpsActScanResultProvider = Gps_ActScanResultProvider.getInstance();
        theOrientationActScanResultProvider = Orientation_ActScanResultProvider.getInstance();

        // beacon scanner only for JELLY_BEAN_MR2 or greater
        if (apiLevel >= 18) {
            theBeaconActScanResultProvider = Beacon_ActScanResultProvider.getInstance();
        }
        // Created here, but it registers for the accelerometer only when init calls its start
        // method.
        theSensorWatchMove = new Sensor_WatchMove();

        Wifi_ActScanResultProvider.getInstance();
    }

    /**
     * Method for getting the singleton instance
     * @return LocationServiceManager an instance of LocationServiceManager
     */
    public static synchronized LocationServiceManager getInstance() {
        // getInstance is synchronized, so two threads calling it first cannot create two managers.
        if (instance == null) {
            instance = new LocationServiceManager();
        }
        return instance;
    }

    /**
     * Resets the scan interval and requests the BLE scan interval from the web service
     */
    public void startWebServiceGetBLEScanInterval() {
        // The stored interval is set to -1 before the request is sent with the current apiKey.
        GlobalDataLocator.getInstance().setScanIntervalInMsec(-1);
        new WebServiceRegionServices().getScanInterval(apiKey);
    }

    public boolean getIgnoreScreenOff() {
        return ignoreScreenOff;
    }
    /**
     * When true, triggerWifi fires the scan watchdogs even while the screen is off.
     */
    public void setIgnoreScreenOff(boolean ignoreScreenOff) {
        this.ignoreScreenOff = ignoreScreenOff;
    }
    public boolean getIgnoreWIFI() {
        return ignoreWIFI;
    }
    /**
     * Takes effect only in init, exit and stopServerWalk.
     */
    public void setIgnoreWIFI(boolean ignoreWIFI) {
        this.ignoreWIFI = ignoreWIFI;
    }

    public boolean getUseBLE() {
        return useBLE;
    }
    /**
     * Takes effect only in init, exit and stopServerWalk, so set it before init to get beacon
     * scanning.
     */
    public void setUseBLE(boolean useBLE) {
        this.useBLE = useBLE;
    }

    public boolean getIgnoreGPS() {
        return ignoreGPS;
    }
    /**
     * Takes effect only in init, exit and stopServerWalk.
     */
    public void setIgnoreGPS(boolean ignoreGPS) {
        this.ignoreGPS = ignoreGPS;
    }

    public String getApiKey() {
        return apiKey;
    }
    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * Needed before switchToLocation, because loadBundles hands this directory to each
     * Bundle_Updater.
     */
    public void setRootDir(File rootDir){
        this.rootDir = rootDir;
    }


    @Override
    public void notify(Object sender, Object message) {
        if (sender instanceof Bundle_Updater)
        {
            if (message instanceof String)
            {
                if (((String) message).equalsIgnoreCase("done"))
                {
                    theLocationServiceBundleDataProvider.switchToLocation(globData.getActiveLocationID());
                }
                else{
                    theLocationServiceBundleDataProvider.switchToLocation(globData.getActiveLocationID());
                }
            }
            else {
                theLocationServiceBundleDataProvider.switchToLocation(globData.getActiveLocationID());
            }
        }
    }

    /**
     * Starting a walk
     * @return Boolean if walk simulation active
     */
    public synchronized boolean startWalkSimulation()
    {
       // A repeated call returns true at once, without switching the providers again.
       if (walkSimulationActive) return true;
       walkSimulationActive = true;
       // Wi-Fi and beacons switch to simulation, while pressure, GPS and orientation switch to
       // server scan.
       theWifiActScanResultProvider.switchToSimulation();
       thePressureActScanResultProvider.switchToServerScan();
       theGpsActScanResultProvider.switchToServerScan();
       theOrientationActScanResultProvider.switchToServerScan();
        AppContextHolder appCtx = AppContextHolder.getInstance();
        // Real Wi-Fi scanning stops for the walk. stopServerWalk restarts it unless ignoreWIFI is
        // set.
        theWifiActScanResultProvider.stopWifiScan(appCtx.getAppContext());
       if (theBeaconActScanResultProvider != null) {
           theBeaconActScanResultProvider.switchToSimulation();
           theBeaconActScanResultProvider.stopBeaconScan();
       }
       return true;
    }

    /**
     * stopping Walk
     * @return Boolean if walk simulation deactivate
     */
    public synchronized boolean stopServerWalk()
    {
       // When no simulation is running, nothing is switched, and the method still returns true.
       if (walkSimulationActive)
       {
            theWifiActScanResultProvider.switchToRealScan();
            thePressureActScanResultProvider.switchToSensorScan();
            theOrientationActScanResultProvider.switchToSensorScan();
            // With ignoreGPS set, GPS is not switched back and stays on the server scan chosen in
            // startWalkSimulation.
            if (!ignoreGPS) {
                theGpsActScanResultProvider.switchToGpsSignalScan();
            }
            walkSimulationActive = false;
            AppContextHolder appCtx = AppContextHolder.getInstance();
            if (!ignoreWIFI) {
                theWifiActScanResultProvider.startWifiScan(appCtx.getAppContext());
            }
            if (theBeaconActScanResultProvider != null) {
                theBeaconActScanResultProvider.switchToRealScan();
                // Beacons always go back to real scan, but scanning restarts only when useBLE is
                // set.
                if (useBLE) {
                    theBeaconActScanResultProvider.startBeaconScan();
                }
            }
       }


       return true;
    }

    /**
     * get active lacation id
     * @return int actice locationID
     */
    public synchronized int getActiveLocationID()
    {
        // Reads the ID that switchToLocation stored in GlobalDataLocator.
        return globData.getActiveLocationID();
    }

    /**
     * Method to get the current position
     * @return World_Position current position
     */
    public World_Position getPosition()
    {
        return theWorldPositionProvider.getPosition();
    }


    /**
     * Create a virt-walk from the values collected by the real-recorder.
     * @return String the new virtual walk as XML-String
     */
    public String createVirtualWalkFromRecorder()
    {
        // Each recorder yields a SimuWalk. Wi-Fi is merged with pressure first, then that result
        // with GPS, and the final walk is serialized to XML.
        SimuWalk wifi = theWifiActScanResultProvider.createVirtualWifiWalkFromRecorder();
        SimuWalk pressure = thePressureActScanResultProvider.createVirtualPressureWalkFromRecorder();
        SimuWalk gps = theGpsActScanResultProvider.createVirtualGpsWalkFromRecorder();

        SimuWalk merged = SimuWalk.merge(wifi, pressure);
        merged = SimuWalk.merge(merged, gps);

        return merged.toXML();
    }





    /**
     * Switch to a specific location
     * @param locationID ID of the location to be loaded
     */
   public synchronized void switchToLocation(int locationID)
   {
       // Asking for the current location returns without reloading any bundles.
       if (globData.getActiveLocationID()==locationID) { // we are already here
           return;
       }
       // The ID is stored before the asynchronous load begins, so notify reads this ID when the
       // updater reports back.
       globData.setActiveLocationID(locationID);
       loadBundles(locationID);
   }

    /**
     * Triggers the Wi-Fi and GPS scan watchdogs when the screen is on or screen-off is ignored
     * @param intervalSec
     */
    public synchronized void triggerWifi(int intervalSec)    {

        // Until AppContextHolder has a context, which init provides, nothing is triggered.
        Context appCntx = AppContextHolder.getInstance().getAppContext();
        if (appCntx != null)
        {
            PowerManager powermanager = (PowerManager)appCntx.getSystemService(Context.POWER_SERVICE);
            if (powermanager != null)
            {
                // For example, with the screen off and ignoreScreenOff false this gives 0 and no
                // watchdog fires. If either one is true it gives 1.
                int screenOn = (powermanager.isScreenOn() || ignoreScreenOff) ? 1 : 0;
                if (screenOn == 1)
                {
                    theWifiActScanResultProvider.triggerScanWatchdog(intervalSec);
                    theGpsActScanResultProvider.triggerScanWatchDog(intervalSec);
                }
            }
        }
    }
    /**
     * Call this to start the whole engine (only once)
     */
    public synchronized void init(Context appContext)
    {
        if (initDone)
        {
            return; // don't init twice!
        }

        // exit sets the broadcaster to null, so a later init builds a new one with the given
        // context.
        if (theLocationBroadcaster == null)
        {
            theLocationBroadcaster = new LocationBroadcaster(appContext);
        }


        AppContextHolder appCtx = AppContextHolder.getInstance();
        // Stored before any scanner starts, because theSensorWatchMove.start, triggerWifi and the
        // walk methods read the context from AppContextHolder.
        appCtx.init(appContext.getApplicationContext());
        if (!ignoreWIFI) {
             theWifiActScanResultProvider.startWifiScan(appContext);
            theWifiActScanResultProvider.switchToRealScan();
        }
        if (theBeaconActScanResultProvider != null && useBLE) {
            theBeaconActScanResultProvider.startBeaconScan();
        }

        // Pressure, orientation and magnetic scans start whatever the flags are.
        thePressureActScanResultProvider.startPressureScan();
        thePressureActScanResultProvider.switchToSensorScan();


        if (!ignoreGPS) {
            theGpsActScanResultProvider.startGpsScan();
            theGpsActScanResultProvider.switchToGpsSignalScan();
        }

        theOrientationActScanResultProvider.startOrientationScan();
        Magnetic_ActScanResultProvider.getInstance().startMagneticScan();
        theOrientationActScanResultProvider.switchToSensorScan();

        // The world calculation thread always starts. The Wi-Fi, GPS and beacon threads start only
        // as the flags allow, after their scanners are running.
        World_PositionCalcThread.getInstance().start();
        if (!ignoreWIFI) {
        Wifi_PositionCalcThread.getInstance().start();
        }
        if (!ignoreGPS) {
            Gps_PositionCalcThread.getInstance().start();
        }

        // beacon scanner only for JELLY_BEAN_MR2 or greater
        if (useBLE && apiLevel >= 18) {
            Beacon_PositionCalcThread.getInstance().start();
        }
            LocationIDFinder.getInstance().start();

        theSensorWatchMove.start();

        theLocationBroadcaster.start();

        // Set only after every part has started, so an init that throws part way can be run again.
        initDone = true;
    }

    /**
     * Closes and clears the service
     * @param appContext
     */
    public synchronized void exit(Context appContext)
    {
        // Without this guard, exit before init would stop threads and scanners that were never
        // started.
        if (!initDone)
        {
            return; // don't exit twice or exit without init
        }

        // The Wi-Fi scan is stopped whatever ignoreWIFI is set to.
        if (theWifiActScanResultProvider!= null) {
            theWifiActScanResultProvider.stopWifiScan(appContext);
        }
        // The finder and the calculation threads stop before the scanners that feed them.
        LocationIDFinder.getInstance().stop();
        World_PositionCalcThread.getInstance().stop();
        if (!ignoreWIFI) {
        Wifi_PositionCalcThread.getInstance().stop();
        }
        if (!ignoreGPS) {
            Gps_PositionCalcThread.getInstance().stop();
        }
        // Depends only on useBLE, unlike init, which also requires API level 18.
        if (useBLE) {
            Beacon_PositionCalcThread.getInstance().stop();
        }
        if (!ignoreGPS) {
            theGpsActScanResultProvider.stopGpsScan();
        }
        thePressureActScanResultProvider.stopPressureScan();
        theOrientationActScanResultProvider.stopOrientationScan();
        Magnetic_ActScanResultProvider.getInstance().stopMagneticScan();
        theSensorWatchMove.stop();
        if (theLocationBroadcaster != null)
        {
            theLocationBroadcaster.stopRun();
            theLocationBroadcaster = null;//set to null for reloading manager
        }
        // beacon scanner only for JELLY_BEAN_MR2 or greater
        if (theBeaconActScanResultProvider != null) {
            theBeaconActScanResultProvider.stopBeaconScan();
        }

        // Clearing the flag lets a later init start the engine again.
        initDone = false;
    }

    /**
     * This Method starts an updater task, which loads the Wi-Fi reference map and the
     * BLE calibration map for the given location.
     */
    private void loadBundles(int locationID)
    {
        if (resultEvent == null) {
            resultEvent = new GOinEvent();
        }
        // Registering here makes notify receive the updater's result.
        resultEvent.register(this);
        Bundle_Updater updaterTask = new Bundle_Updater(resultEvent, rootDir);
        // init Updater WiFi refmap
        updaterTask.add("WifiRefMap", 1, locationID);
        updaterTask.add("CALIBMAP_BLE_ANDROID", 1, locationID);
        // Runs asynchronously, so switchToLocation returns before the bundles are loaded.
        updaterTask.startAsync();
    }

    /**
     * Fires the position update in the broadcaster
     */
    public synchronized void setBroadcasterRefreshFlag()
    {
        // Does nothing before init or after exit, while no broadcaster exists.
        if (theLocationBroadcaster != null)
        {
            theLocationBroadcaster.setRefreshFlag();
        }
    }

    public long getPassiveTimeInSeconds()
    {
        // Returns -1 when no accelerometer was found.
        return theSensorWatchMove.passiveTimeInSeconds();
    }

    public boolean isMoving()
    {
        // For example, 5 seconds counts as moving and 20 does not. A value of -1 (no
        // accelerometer) always counts as moving. For about 30 seconds after start the stored time
        // lies in the future, the result clamps to 0, and the device counts as moving.
        long passiveSec = theSensorWatchMove.passiveTimeInSeconds();
        return passiveSec < MOVE_TIMEOUT;
    }

}
