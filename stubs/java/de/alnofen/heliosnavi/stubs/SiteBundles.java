package de.alnofen.heliosnavi.stubs;

import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.base.Serializer;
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

    public final JsonNode site;

    public SiteBundles(File siteFile) throws IOException {
        site = new ObjectMapper().readTree(siteFile);
    }

    public int getLocationId() {
        return site.get("locationId").asInt();
    }

    /** @return the bundle names of the site with their files */
    public Map<String, Map<String, byte[]>> bundles() {
        Map<String, Map<String, byte[]>> bundles = new LinkedHashMap<>();
        bundles.put(WIFI_BUNDLE, wifiBundle());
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
            for (JsonNode ap : site.get("accessPoints"))
                if (new MacAddress(ap.get("mac").asText()).equals(new MacAddress(mac)))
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

    private Map<String, byte[]> wifiBundle() {
        Map<String, byte[]> files = new LinkedHashMap<>();
        JsonNode routes = site.get("routes");
        files.put("WifiMap.dat", file(s -> {
            header(s, "WifiReferenceRouteMap", 2);
            s.writeUUID(uuid(site.get("name").asText()));
            s.writeCount(routes.size());
            for (JsonNode route : routes) {
                String name = route.get("name").asText();
                header(s, "WifiReferenceRoute", 1);
                s.writeUUID(uuid(name));
                s.writeCount(4);
                property(s, "LEVEL", route.get("level").asInt());
                property(s, "KIND", 0);
                property(s, "NAME", name);
                property(s, "HEIGHT", route.get("height").asDouble());
                path(s, route.get("points"));
                header(s, "WifiMeasureRef", 1);
                s.writeUUID(uuid("measure " + name));
                Map<String, Boolean> macs = new LinkedHashMap<>();
                route.get("scans").forEach(scan -> scan.get("rssi").fieldNames().forEachRemaining(mac -> macs.put(mac, true)));
                s.writeCount(macs.size());
                for (String mac : macs.keySet())
                    new MacAddress(mac).serialize(s);
            }
        }));
        for (JsonNode route : routes) {
            String name = route.get("name").asText();
            files.put("Measure_" + uuid("measure " + name) + ".dat", file(s -> {
                header(s, "WifiMeasureFile", 1);
                s.writeCount(site.get("accessPoints").size());
                for (JsonNode ap : site.get("accessPoints")) {
                    s.writeInt(MathLocator.GetHash(ap.get("ssid").asText()));
                    s.writeUnicodeString(ap.get("ssid").asText());
                }
                s.writeCount(route.get("scans").size());
                for (JsonNode scan : route.get("scans"))
                    wifiScan(scan.get("rssi")).serialize(s);
            }));
        }
        files.put("ApQuality1Table.dat", file(s -> {
            header(s, "ApQuality1Table", 1);
            s.writeCount(site.get("accessPoints").size());
            for (JsonNode ap : site.get("accessPoints")) {
                s.writeObjectHashID(MathLocator.GetHash("ApQuality1TableEntry"));
                new MacAddress(ap.get("mac").asText()).serialize(s);
                // one run for all levels: the share of the site's measured scans that see the AP
                s.writeCount(1);
                s.writeShort((short) 50);
                s.writeShort((short) (100 * scansSeeing(ap.get("mac").asText()) / scanCount()));
            }
        }));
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
        files.put("GPSRef.dat", file(s -> gpsRef(s, site.get("gpsRef"))));
        return files;
    }

    private int scanCount() {
        int count = 0;
        for (JsonNode route : site.get("routes"))
            count += route.get("scans").size();
        return count;
    }

    private int scansSeeing(String mac) {
        int count = 0;
        for (JsonNode route : site.get("routes"))
            for (JsonNode scan : route.get("scans"))
                if (scan.get("rssi").has(mac))
                    count++;
        return count;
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
