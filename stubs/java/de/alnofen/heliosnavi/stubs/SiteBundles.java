package de.alnofen.heliosnavi.stubs;

import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.base.Serializer;
import com.calterix.android.locator.beacon.BeaconInfo;
import com.calterix.android.locator.beacon.Beacon_Scan;
import com.calterix.android.locator.math.MathLocator;
import com.calterix.android.locator.math.Pos2D;
import com.calterix.android.locator.wifi.AccessPointInfo;
import com.calterix.android.locator.wifi.Wifi_Scan;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Part of the web-service stand-in: the location data bundles of the test site described in
 * stubs/data/site.json, written as the .dat files that the app's Deserializer reads
 * (.NET BinaryWriter format, each object with its hash id and version) and zipped per bundle.
 */
public class SiteBundles {

    public static final String WIFI_BUNDLE = "WifiRefMap";
    public static final String BLE_BUNDLE = "CALIBMAP_BLE_ANDROID";

    public final JsonNode site;
    private Map<String, Map<String, byte[]>> bundles;

    public SiteBundles(File siteFile) throws IOException {
        site = new ObjectMapper().readTree(siteFile);
    }

    public int getLocationId() {
        return site.get("locationId").asInt();
    }

    /** @return the bundle names of the site with their files */
    public synchronized Map<String, Map<String, byte[]>> bundles() {
        if (bundles == null) {
            bundles = new LinkedHashMap<>();
            bundles.put(WIFI_BUNDLE, wifiBundle());
            bundles.put(BLE_BUNDLE, bundle(BLE));
        }
        return bundles;
    }

    public byte[] zip(String bundleName) throws IOException {
        Map<String, byte[]> files = bundles().get(bundleName);
        if (files == null)
            return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(bundleName + "/" + file.getKey()));
                zip.write(file.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** @return how many of the given MAC addresses belong to the site */
    public int matches(Iterable<String> macs) {
        int matches = 0;
        for (String mac : macs)
            for (String radios : new String[]{"accessPoints", "beacons"})
                for (JsonNode radio : site.get(radios))
                    if (new MacAddress(radio.get("mac").asText()).equals(new MacAddress(mac)))
                        matches++;
        return matches;
    }

    interface Writer {
        void write(Serializer s) throws IOException;
    }

    static byte[] file(Writer writer) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            writer.write(new Serializer(bytes));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    static void header(Serializer s, String objectName, int version) {
        s.writeObjectHashID(MathLocator.GetHash(objectName));
        s.writeVersion((short) version);
    }

    static void property(Serializer s, String key, Object value) {
        s.writeInt(MathLocator.GetHash(key));
        s.writeUnicodeString(String.valueOf(value));
    }

    static void gpsRef(Serializer s, JsonNode gpsRef) {
        header(s, "WifiGpsRef", 1);
        s.writeDouble(gpsRef.get("latitude").asDouble());
        s.writeDouble(gpsRef.get("longitude").asDouble());
    }

    static void path(Serializer s, JsonNode points) {
        s.writeCount(points.size());
        for (JsonNode point : points)
            s.writePoint(new Pos2D((float) point.get(0).asDouble(), (float) point.get(1).asDouble()));
    }

    /** The names that tell a Wi-Fi bundle's objects from a BLE bundle's. */
    private static final class Kind {
        final String prefix, scans, radios, mapFile, measurePrefix, qualityTable, gpsRefFile;
        final int qualityLevels;

        Kind(String prefix, String scans, String radios, String mapFile, String measurePrefix, String qualityTable,
             int qualityLevels, String gpsRefFile) {
            this.prefix = prefix;
            this.scans = scans;
            this.radios = radios;
            this.mapFile = mapFile;
            this.measurePrefix = measurePrefix;
            this.qualityTable = qualityTable;
            this.qualityLevels = qualityLevels;
            this.gpsRefFile = gpsRefFile;
        }
    }

    private static final Kind WIFI = new Kind("Wifi", "scans", "accessPoints", "WifiMap.dat", "Measure_", "ApQuality1Table", 50, "GPSRef.dat");
    // the BLE quality table covers the whole percent scale
    private static final Kind BLE = new Kind("Beacon", "bleScans", "beacons", "BeaconMap.dat", "Measure_bt_", "BeaconQuality1Table", 101, "GPSRefBt.dat");

    private Map<String, byte[]> wifiBundle() {
        Map<String, byte[]> files = bundle(WIFI);
        files.put("ApExcludeTable.dat", file(s -> {
            header(s, "ApExcludeListForClient", 1);
            s.writeObjectHashID(MathLocator.GetHash("ApExcludeMacAdrTable"));
            s.writeCount(0);
            s.writeObjectHashID(MathLocator.GetHash("ApExcludeSsidTable"));
            s.writeCount(site.get("excludedSsids").size());
            for (JsonNode ssid : site.get("excludedSsids"))
                s.writeUnicodeString(ssid.asText());
            s.writeObjectHashID(MathLocator.GetHash("ApExcludeVendorTable"));
            s.writeCount(0);
        }));
        return files;
    }

    private Map<String, byte[]> bundle(Kind kind) {
        Map<String, byte[]> files = new LinkedHashMap<>();
        JsonNode routes = site.get("routes");
        files.put(kind.mapFile, file(s -> {
            header(s, kind.prefix + "ReferenceRouteMap", 2);
            s.writeUUID(uuid(kind.prefix + site.get("name").asText()));
            s.writeCount(routes.size());
            for (JsonNode route : routes) {
                String name = route.get("name").asText();
                header(s, kind.prefix + "ReferenceRoute", 1);
                s.writeUUID(uuid(kind.prefix + name));
                s.writeCount(4);
                property(s, "LEVEL", route.get("level").asInt());
                property(s, "KIND", 0);
                property(s, "NAME", name);
                property(s, "HEIGHT", route.get("height").asDouble());
                path(s, route.get("points"));
                header(s, kind.prefix + "MeasureRef", 1);
                s.writeUUID(uuid(kind.prefix + "measure " + name));
                Map<String, Boolean> macs = new LinkedHashMap<>();
                route.get(kind.scans).forEach(scan -> scan.get("rssi").fieldNames().forEachRemaining(mac -> macs.put(mac, true)));
                s.writeCount(macs.size());
                for (String mac : macs.keySet())
                    new MacAddress(mac).serialize(s);
            }
        }));
        for (JsonNode route : routes) {
            String name = route.get("name").asText();
            files.put(kind.measurePrefix + uuid(kind.prefix + "measure " + name) + ".dat", file(s -> {
                header(s, kind.prefix + "MeasureFile", 1);
                if (kind == WIFI) {
                    s.writeCount(site.get("accessPoints").size());
                    for (JsonNode ap : site.get("accessPoints")) {
                        s.writeInt(MathLocator.GetHash(ap.get("ssid").asText()));
                        s.writeUnicodeString(ap.get("ssid").asText());
                    }
                }
                s.writeCount(route.get(kind.scans).size());
                for (JsonNode scan : route.get(kind.scans)) {
                    if (kind == WIFI)
                        wifiScan(scan.get("rssi")).serialize(s);
                    else
                        beaconScan(scan.get("rssi")).serialize(s);
                }
            }));
        }
        files.put(kind.qualityTable + ".dat", file(s -> {
            header(s, kind.qualityTable, 1);
            s.writeCount(site.get(kind.radios).size());
            for (JsonNode radio : site.get(kind.radios)) {
                s.writeObjectHashID(MathLocator.GetHash(kind.qualityTable + "Entry"));
                new MacAddress(radio.get("mac").asText()).serialize(s);
                // one run for all levels: the share of the site's measured scans that see the radio
                s.writeCount(1);
                s.writeShort((short) kind.qualityLevels);
                s.writeShort((short) (100 * scansSeeing(kind, radio.get("mac").asText()) / scanCount(kind)));
            }
        }));
        files.put(kind.gpsRefFile, file(s -> gpsRef(s, site.get("gpsRef"))));
        return files;
    }

    private int scanCount(Kind kind) {
        int count = 0;
        for (JsonNode route : site.get("routes"))
            count += route.get(kind.scans).size();
        return count;
    }

    private int scansSeeing(Kind kind, String mac) {
        int count = 0;
        for (JsonNode route : site.get("routes"))
            for (JsonNode scan : route.get(kind.scans))
                if (scan.get("rssi").has(mac))
                    count++;
        return count;
    }

    /** A measured beacon scan as the app's Beacon_Scan, as ScanCollector makes it. */
    public Beacon_Scan beaconScan(JsonNode rssiByMac) {
        Beacon_Scan scan = new Beacon_Scan();
        for (JsonNode beacon : site.get("beacons")) {
            String mac = beacon.get("mac").asText();
            if (rssiByMac.has(mac))
                scan.addBeaconInfo(new BeaconInfo(mac, rssiByMac.get(mac).asInt(), beacon.get("name").asText(),
                        (short) beacon.get("txPower").asInt(), beacon.get("minor").asText(), beacon.get("major").asText()));
        }
        return scan;
    }

    /** A measured scan as the app's Wifi_Scan: signal strengths in percent, as Wifi_Scanner makes them. */
    public Wifi_Scan wifiScan(JsonNode rssiByMac) {
        Wifi_Scan scan = new Wifi_Scan();
        for (JsonNode ap : site.get("accessPoints")) {
            String mac = ap.get("mac").asText();
            if (!rssiByMac.has(mac))
                continue;
            AccessPointInfo info = new AccessPointInfo();
            info.setMacAddress(new MacAddress(mac));
            info.setSsid(ap.get("ssid").asText());
            info.setSsidHash(MathLocator.GetHash(ap.get("ssid").asText()));
            info.setChannel(ap.get("channel").asInt());
            info.setWeb(true);
            info.setApMode(AccessPointInfo.ApMode.INFRASTRUCTURE.getCode());
            info.setRssi(rssiByMac.get(mac).asInt());
            info.setSignalStrength(MathLocator.transformWifiSignalStrengthToPercentage(rssiByMac.get(mac).asInt()));
            scan.addAP(info);
        }
        return scan;
    }
}
