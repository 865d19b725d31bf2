/*
 * Exercises the beacon side of positioning. iBeacon advertisements reach BeaconScanThread and are
 * filtered by the proximity UUIDs set in GlobalDataLocator before they are collected into a
 * Beacon_Scan. Region configs fetched over HTTP reach a CalibrationThread delegate. Scan results
 * and route maps go through Serializer and Deserializer, and the bundle data provider loads a
 * quality table and GPS reference per location. The tests share process-wide singletons, so each
 * test sets what it reads before it acts.
 */
package com.calterix.android.locator.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.calterix.android.locator.base.AppContextHolder;
import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.FileDirs;
import com.calterix.android.locator.base.GlobalDataLocator;
import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.base.Serializer;
import com.calterix.android.locator.base.proximity.CalibrationThread;
import com.calterix.android.locator.math.MathLocator;
import com.calterix.android.locator.bundle.LocationServiceBundleDataProvider;

import de.alnofen.heliosnavi.stubs.Launcher;
import de.alnofen.heliosnavi.stubs.SiteBundles;
import de.alnofen.heliosnavi.stubs.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The rules the BLE positioning rests on: the region configs, the iBeacon records, the UUID filter and the BLE data. */
@RunWith(RobolectricTestRunner.class)
public class BeaconRulesTest {

    private static final String SITE_UUID = "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0";
    private static final String LOCATOR_NODE_UUID = "3DCDD6CF-971C-4A91-AD1C-1013B398EC99";

    /**
     * A fresh folder per test serves as the root under which the last test builds its
     * Location_<id> directories.
     */
    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    @Test
    public void advertisementsOfTheProximityUuidsBecomeBeaconsNamedByUuidMajorAndMinor() {
        AppContextHolder.getInstance().init(RuntimeEnvironment.getApplication());
        // The two UUIDs set here are the filter the scan is expected to apply: the advertisement
        // with the foreign UUID below adds no beacon.
        GlobalDataLocator.getInstance().setProximityUUIDs(new ArrayList<>(List.of(SITE_UUID, LOCATOR_NODE_UUID)));
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // All four advertisements come from one device address, so the test expects beacons to be
        // keyed by what the record carries, not by the device MAC.
        BluetoothDevice device = adapter.getRemoteDevice("11:22:33:44:55:66");
        BeaconScanThread scanner = new BeaconScanThread();

        // Two records of one beacon at -70 and -74 dBm are expected to merge into one entry with
        // their mean, (-70 + -74) / 2 = -72; with one record filtered, 2 beacons remain.
        scanner.onLeScan(device, -70, Launcher.iBeaconRecord(SITE_UUID, 0x0102, 0x0304, -59));
        scanner.onLeScan(device, -60, Launcher.iBeaconRecord("00000000-1111-2222-3333-444444444444", 1, 2, -59));
        scanner.onLeScan(device, -66, Launcher.iBeaconRecord(LOCATOR_NODE_UUID, 0x07, 0x0809, -61));
        scanner.onLeScan(device, -74, Launcher.iBeaconRecord(SITE_UUID, 0x0102, 0x0304, -59));
        Beacon_Scan scan = scanner.getScan();

        assertEquals(2, scan.getNumBeacons());
        // The key joins the UUID's first two bytes E2 C5, major 0x0102 and minor 0x0304. Major and
        // minor come back as decimal strings: 0x0102 = 258 and 0x0304 = 772.
        BeaconInfo beacon = scan.getBeaconInfoByMacAdr().get(new MacAddress("E2:C5:01:02:03:04"));
        assertEquals(-72, beacon.getRssi());
        assertEquals("258", beacon.getMajor());
        assertEquals("772", beacon.getMinor());
        // The locator node's key ends in its major 07 and its minor 08 09.
        assertNotNull(scan.getBeaconInfoByMacAdr().get(new MacAddress("34:0D:17:07:08:09")));
        // A second getScan is expected to be empty, so each call hands over only what arrived
        // since the previous one.
        assertEquals(0, scanner.getScan().getNumBeacons());
    }

    @Test
    public void theRegionConfigsBeforeOneWithoutAllItsTagsReachTheDelegate() throws Exception {
        StubServer stub = new StubServer(StubServer.copyOfData());
        // The second config, Annex, has only an identifier. The delegate is expected to receive
        // just the first config's UUID, as a one-element list.
        byte[] answer = ("<GetCLBeaconRegionConfigResult><CLBeaconRegionConfig><Identifier>Hall</Identifier><ScanIntervalInMSecs>1000</ScanIntervalInMSecs>"
                + "<ProximityUUID>" + SITE_UUID + "</ProximityUUID></CLBeaconRegionConfig>"
                + "<CLBeaconRegionConfig><Identifier>Annex</Identifier></CLBeaconRegionConfig></GetCLBeaconRegionConfigResult>").getBytes();
        stub.server.createContext("/RegionServices.asmx", exchange -> {
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        // The delegate fills a queue so the test thread can wait for the calibration thread with a
        // timeout; poll returns null after 10 s, which fails the assertion.
        LinkedBlockingQueue<ArrayList<String>> delegate = new LinkedBlockingQueue<>();
        try {
            new CalibrationThread("HELIOS-API-KEY", delegate::add).start();
            assertEquals(List.of(SITE_UUID), delegate.poll(10, TimeUnit.SECONDS));
        } finally {
            stub.stop();
        }
    }

    @Test
    public void scanResultsAndRoutesReadBackAsWrittenAndABrokenRouteFailsTheMap() throws Exception {
        // The level percent is not given to the constructor, so comparing it on both sides checks
        // that parse reproduces the derived value.
        Beacon_MyScanResult written = new Beacon_MyScanResult("HN-1-2", "E2:C5:00:01:00:02", -70);
        Beacon_MyScanResult read = Beacon_MyScanResult.parse(written.toXML());
        assertEquals(written.BSSID, read.BSSID);
        assertEquals(-70, read.rssi);
        assertEquals(written.levelPercent, read.levelPercent);

        byte[] mapFile = new SiteBundles(new File("stubs/data/site.json")).bundles().get(SiteBundles.BLE_BUNDLE).get("BeaconMap.dat");
        Beacon_ReferenceRouteMap map = new Beacon_ReferenceRouteMap(SiteBundles.BLE_BUNDLE, 4711);
        assertTrue(map.deserialize(new Deserializer(new DataInputStream(new ByteArrayInputStream(mapFile)))));
        assertFalse("the site's routes carry no z-quality", map.getRoute(0).isZQualityDefined());

        // A hand-built map stream holds the map's own hash ID, version 2, a UUID and a count of 1,
        // then the hash of "NoRoute" where the first route's ID goes. The whole map is then
        // expected to fail.
        ByteArrayOutputStream broken = new ByteArrayOutputStream();
        Serializer out = new Serializer(broken);
        out.writeObjectHashID(map.OBJ_HASH_ID);
        out.writeVersion((short) 2);
        out.writeUUID(UUID.randomUUID());
        out.writeCount(1);
        out.writeObjectHashID(MathLocator.GetHash("NoRoute"));
        assertFalse(map.deserialize(new Deserializer(new DataInputStream(new ByteArrayInputStream(broken.toByteArray())))));
    }

    @Test
    public void theQualityTableReadsRunsBeyondItsLevelsAndTheProviderLoadsItPerLocation() throws Exception {
        SiteBundles site = new SiteBundles(new File("stubs/data/site.json"));
        Map<String, byte[]> files = site.bundles().get(SiteBundles.BLE_BUNDLE);
        Beacon_Quality1Table table = new Beacon_Quality1Table();
        assertTrue(table.deserialize(new Deserializer(new DataInputStream(new ByteArrayInputStream(files.get("BeaconQuality1Table.dat"))))));
        // Level 80 is beyond the table's levels, and the quality there is expected to stay
        // positive.
        assertTrue(table.GetQuality(new MacAddress("E2:C5:00:01:00:01"), (short) 80) > 0);

        for (int location : new int[]{4711, 4712}) {
            File dir = new File(root.getRoot(), "Location_" + location + "/" + SiteBundles.BLE_BUNDLE);
            dir.mkdirs();
            for (Map.Entry<String, byte[]> file : files.entrySet())
                Files.write(new File(dir, file.getKey()).toPath(), file.getValue());
        }
        // Only location 4712's GPS reference differs: it holds the hash of "WifiGpsRef", version
        // 1, latitude 48.137 and longitude 11.575.
        ByteArrayOutputStream otherGpsRef = new ByteArrayOutputStream();
        Serializer out = new Serializer(otherGpsRef);
        out.writeObjectHashID(MathLocator.GetHash("WifiGpsRef"));
        out.writeVersion((short) 1);
        out.writeDouble(48.137);
        out.writeDouble(11.575);
        Files.write(new File(root.getRoot(), "Location_4712/" + SiteBundles.BLE_BUNDLE + "/GPSRefBt.dat").toPath(), otherGpsRef.toByteArray());
        FileDirs.getInstance().setRootDir(root.getRoot());
        LocationServiceBundleDataProvider provider = LocationServiceBundleDataProvider.getInstance();

        provider.switchToLocation(4711);
        // The test waits for the table after the first switch; 52.52 is the latitude of the site's
        // own GPS reference.
        Launcher.waitFor(() -> provider.getBeaconQuality1Table() != null);
        assertNotNull(provider.getBeaconQuality1Table());
        assertEquals(52.52, provider.getBeaconGpsRef().getLatitude(), 1e-9);
        // No wait follows this switch, so the new latitude is expected as soon as switchToLocation
        // returns.
        provider.switchToLocation(4712);
        assertEquals(48.137, provider.getBeaconGpsRef().getLatitude(), 1e-9);
    }
}
