/*
 * Checks the Wi-Fi data layer against files SiteBundles builds from stubs/data/site.json. It
 * covers the Serializer and Deserializer byte format, scan result XML, MacAddress, the readers of
 * each Wi-Fi bundle .dat file, DatabaseHelper's lookup from MACs to a location, and
 * Wifi_PositionFinder's choice of reference point. installWifiBundle copies the bundle into a
 * fresh root and points FileDirs at it. openFiles checks that a reader closes its file.
 */
package com.calterix.android.locator.wifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calterix.android.locator.base.DatabaseHelper;
import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.FileDirs;
import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.base.Serializer;
import com.calterix.android.locator.math.GpsRef;
import com.calterix.android.locator.math.Pos2D;
import com.calterix.android.locator.wifi.position_finder.Wifi_PositionFinder;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.alnofen.heliosnavi.stubs.SiteBundles;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

/** The rules the Wi-Fi positioning rests on: the data formats, the location cache and the finder. */
@RunWith(RobolectricTestRunner.class)
public class WifiDataTest {

    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    /**
     * Built once per test instance; its JSON tree also supplies the expected counts, names and
     * coordinates.
     */
    private final SiteBundles site;

    public WifiDataTest() throws Exception {
        site = new SiteBundles(new File("stubs/data/site.json"));
    }

    /**
     * Writes each Wi-Fi bundle file under Location_<site id>/<bundle name> and sets the FileDirs
     * root to the temporary folder.
     */
    private File installWifiBundle() throws Exception {
        File dir = new File(root.getRoot(), "Location_" + site.getLocationId() + "/" + SiteBundles.WIFI_BUNDLE);
        dir.mkdirs();
        for (Map.Entry<String, byte[]> file : site.bundles().get(SiteBundles.WIFI_BUNDLE).entrySet())
            Files.write(new File(dir, file.getKey()).toPath(), file.getValue());
        FileDirs.getInstance().setRootDir(root.getRoot());
        return dir;
    }

    @Test
    public void serializerAndDeserializerRoundTripInTheDotNetFormat() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Serializer out = new Serializer(bytes);
        // Ten copies of a 21-character text with ß and ü give a 210-character non-ASCII string.
        String longText = "Erdgeschoß, Flur Süd ".repeat(10);
        UUID uuid = UUID.randomUUID();
        out.writeObjectHashID(-123456789);
        out.writeVersion((short) -2);
        out.writeLong(-5L);
        out.writeDouble(52.52);
        out.writeBoolean(true);
        out.writeString(longText);
        out.writeUnicodeString("Ebene 1 ✓");
        out.writeUUID(uuid);
        out.writePoint(new Pos2D(5000.5f, -1.25f));
        byte[] written = bytes.toByteArray();
        // -123456789 is 0xF8A432EB in two's complement, and it is written lowest byte first as EB
        // 32 A4 F8, which is little-endian.
        assertArrayEquals(new byte[]{(byte) 0xEB, 0x32, (byte) 0xA4, (byte) 0xF8}, java.util.Arrays.copyOf(written, 4));

        Deserializer in = new Deserializer(new DataInputStream(new ByteArrayInputStream(written)));
        assertTrue(in.readAndTestObjectHashID(-123456789));
        assertEquals(-2, in.readVersion());
        assertEquals(-5L, in.readLong());
        assertEquals(52.52, in.readDouble(), 0);
        assertTrue(in.readBoolean());
        assertEquals(longText, in.readString());
        assertEquals("Ebene 1 ✓", in.readUnicodeString());
        assertEquals(uuid, in.readUUID());
        Pos2D point = in.readPoint();
        assertEquals(5000.5f, point.x, 0);
        assertEquals(-1.25f, point.y, 0);

        // A Deserializer on a file that does not exist is built without throwing, reports isInitOk
        // false and can still be closed.
        Deserializer missing = new Deserializer(new File(root.getRoot(), "missing.dat"));
        assertFalse(missing.isInitOk());
        missing.close();
    }

    /**
     * Counts the entries of /proc/self/fd whose link target contains namePart, which works only on
     * Linux. A descriptor that closes while the list is walked throws on readSymbolicLink and
     * counts as closed.
     */
    private static long openFiles(String namePart) throws Exception {
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().contains(namePart);
                } catch (Exception gone) {
                    return false;
                }
            }).count();
        }
    }

    @Test
    public void scanResultsReadBackAsWrittenAndAnEmptyScanIsWritten() {
        Wifi_MyScanResult written = new Wifi_MyScanResult("Helios-L0", "00:1A:2B:3C:40:01", "[ESS]", -55, 2412);
        Wifi_MyScanResult read = Wifi_MyScanResult.parse(written.toXML());
        assertEquals(written.BSSID, read.BSSID);
        assertEquals(-55, read.rssi);
        assertEquals(2412, read.frequency);
        assertEquals(written.levelPercent, read.levelPercent);
        // An empty Wifi_Scan is expected to serialize with a true result.
        assertTrue(new Wifi_Scan().serialize(new Serializer(new ByteArrayOutputStream())));
    }

    @Test
    public void macAddressParsesPrintsAndComparesByValue() {
        // Input is parsed without regard to case and printed in upper case; 00:1A:2B:3C:40:FF is
        // 0x001A2B3C40FF.
        MacAddress mac = new MacAddress("00:1a:2B:3c:40:FF");
        assertEquals(0x001A2B3C40FFL, mac.getLongVal());
        assertEquals("00:1A:2B:3C:40:FF", mac.toString());
        assertEquals(mac, new MacAddress(mac.toString()));
        assertEquals(mac, new MacAddress(0x001A2B3C40FFL));
        // Order follows the numeric value: 0x001A2B3C40FF is less than 0x001A2B3C4100.
        assertTrue(mac.compareTo(new MacAddress("00:1A:2B:3C:41:00")) < 0);
    }

    @Test
    public void theReadersLoadEachDatKindTheStandInWrote() throws Exception {
        File dir = installWifiBundle();
        JsonNode routes = site.site.get("routes");

        Wifi_ReferenceRouteMap map = new Wifi_ReferenceRouteMap(SiteBundles.WIFI_BUNDLE, site.getLocationId());
        assertTrue(map.deserialize(new Deserializer(new File(dir, "WifiMap.dat"))));
        assertEquals(routes.size(), map.getRouteCount());
        // Route index 2 is expected at display level 1, with its second path point at x = 5040.
        Wifi_ReferenceRoute firstFloor = map.getRoute(2);
        assertEquals(routes.get(2).get("name").asText(), firstFloor.getRouteName());
        assertEquals(1f, firstFloor.getDisplayLevel(), 0);
        assertEquals(5040f, firstFloor.getPath()[1].x, 0);
        Wifi_Scan[] scans = firstFloor.getMeasure().getScans();
        assertEquals(routes.get(2).get("scans").size(), scans.length);
        // Once the scans are read, no descriptor whose target contains Measure_ may stay open.
        assertEquals("the measure file is closed once read", 0, openFiles("Measure_"));
        assertFalse("the site's routes carry no z-quality", firstFloor.isZQualityDefined());
        // The first scan holds one access point info per entry of its rssi object in site.json.
        assertEquals(routes.get(2).get("scans").get(0).get("rssi").size(), scans[0].getAccessPointInfos().length);

        ApQuality1Table quality = new ApQuality1Table();
        assertTrue(quality.deserialize(new Deserializer(new File(dir, "ApQuality1Table.dat"))));
        assertEquals(site.site.get("accessPoints").size(), quality.getNumAPs());
        assertTrue(quality.GetQuality(new MacAddress("00:1A:2B:3C:40:01"), (short) 60) > 0);

        ApExcludeTable exclude = new ApExcludeTable();
        assertTrue(exclude.deserialize(new Deserializer(new File(dir, "ApExcludeTable.dat"))));
        // The exclude table is matched by SSID.
        assertTrue(exclude.excludeSsid("AndroidAP"));
        assertFalse(exclude.excludeSsid("Helios-L0"));

        GpsRef gpsRef = new GpsRef();
        assertTrue(gpsRef.deserialize(new Deserializer(new File(dir, "GPSRef.dat"))));
        assertEquals(52.52, gpsRef.getLatitude(), 1e-9);
        assertEquals(13.405, gpsRef.getLongitude(), 1e-9);
    }

    @Test
    public void theDatabaseFindsTheLocationWithTheMostKnownMacs() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        MacAddress a = new MacAddress(1), b = new MacAddress(2), c = new MacAddress(3), d = new MacAddress(4);
        // fillLocation adds to a location's MACs, so after these calls location 10 knows a, b and
        // c, and location 20 knows c and d.
        db.fillLocation(10, Set.of(a, b));
        db.fillLocation(10, Set.of(c));
        db.fillLocation(20, Set.of(c, d));

        // For {a, c}, location 10 knows both and 20 only c, giving 10. For {c, d}, 20 knows two
        // and 10 one, giving 20. For {a, b, c}, 10 knows all three. A MAC known to no location
        // gives -1.
        assertEquals(10, db.findLocation(new MacAddress[]{a, c}));
        assertEquals(20, db.findLocation(new MacAddress[]{c, d}));
        assertEquals(10, db.findLocation(new MacAddress[]{a, b, c}));
        assertEquals(-1, db.findLocation(new MacAddress[]{new MacAddress(99)}));
    }

    @Test
    public void theFinderChoosesThePointWhoseMeasuredScanMatches() throws Exception {
        // Each of route 0's scans becomes a reference point at its measured position. One more
        // point has a scan of a single access point at rssi 10.
        JsonNode scans = site.site.get("routes").get(0).get("scans");
        // one access point at the top of the scale: its signal is 100 %
        String strong = "{\"00:1A:2B:3C:40:04\": 10}";
        ArrayList<Wifi_RefPoint> points = new ArrayList<>();
        for (JsonNode scan : scans) {
            Wifi_RefPoint point = new Wifi_RefPoint((float) scan.get("at").get(0).asDouble(), (float) scan.get("at").get(1).asDouble(), 0, 0, new UUID(0, 0));
            point.setRefScan(site.wifiScan(scan.get("rssi")));
            points.add(point);
        }
        Wifi_RefPoint strongPoint = new Wifi_RefPoint(5020, 5004, 0, 0, new UUID(0, 0));
        strongPoint.setRefScan(site.wifiScan(new ObjectMapper().readTree(strong)));
        points.add(strongPoint);

        Wifi_PositionFinder finder = new Wifi_PositionFinder();
        // Each measured scan, used as the current scan, is expected to put its own point first.
        for (int i = 0; i < scans.size(); i++)
            assertEquals(points.get(i), finder.getPossiblePositions(points, site.wifiScan(scans.get(i).get("rssi"))).get(0).getRefPoint());
        assertEquals(strongPoint, finder.getPossiblePositions(points, site.wifiScan(new ObjectMapper().readTree(strong))).get(0).getRefPoint());

        // the point measured with the scan's own signal beats one measured a little stronger
        Wifi_RefPoint exact = new Wifi_RefPoint(5000, 5000, 0, 0, new UUID(0, 0));
        exact.setRefScan(site.wifiScan(new ObjectMapper().readTree("{\"00:1A:2B:3C:40:01\": -80}")));
        Wifi_RefPoint stronger = new Wifi_RefPoint(5010, 5000, 0, 0, new UUID(0, 0));
        stronger.setRefScan(site.wifiScan(new ObjectMapper().readTree("{\"00:1A:2B:3C:40:01\": -78}")));
        // The stronger point comes first in the input, so exact winning does not come from list
        // order.
        assertEquals(exact, finder.getPossiblePositions(new ArrayList<>(List.of(stronger, exact)), exact.getRefScan()).get(0).getRefPoint());
    }
}
