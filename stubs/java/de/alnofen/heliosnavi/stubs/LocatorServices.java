package de.alnofen.heliosnavi.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the locator's web services, which can't be reached here. The SOAP services
 * (RegionServices, BundleServices, WifiServices) share one port and are told apart by the
 * operation in the body; beside them RegisterContentProvider.aspx and the bundle downloads.
 * Everything is answered from the test site's data.
 */
public class LocatorServices implements HttpHandler {

    private static final Pattern OPERATION = Pattern.compile("<soap12:Body>\\s*<(\\w+)");

    private final SiteBundles site;
    private final String host;
    /** the package and provider of each RegisterContentProvider call */
    public final List<String> registrations = new CopyOnWriteArrayList<>();

    public LocatorServices(SiteBundles site, String host) {
        this.site = site;
        this.host = host;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/bundles/")) {
            download(exchange, path);
        } else if (path.endsWith("/RegisterContentProvider.aspx")) {
            Map<String, String> query = StubServer.queryParameters(exchange.getRequestURI().getRawQuery());
            registrations.add(query.get("package") + "/" + query.get("provider"));
            StubServer.send(exchange, 200, "text/plain", "OK");
        } else if (path.endsWith(".asmx")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher operation = OPERATION.matcher(body);
            String result = operation.find() ? answer(operation.group(1), body) : null;
            if (result == null) {
                StubServer.send(exchange, 500, "text/plain", "unknown operation");
                return;
            }
            StubServer.send(exchange, 200, "application/soap+xml; charset=utf-8",
                    "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">"
                            + "<soap:Body><" + operation.group(1) + "Response>" + result + "</" + operation.group(1)
                            + "Response></soap:Body></soap:Envelope>");
        } else {
            StubServer.send(exchange, 404, "text/plain", "not found");
        }
    }

    private void download(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.split("/");
        byte[] zip = parts.length == 4 && parts[2].equals(String.valueOf(site.getLocationId()))
                ? site.zip(parts[3].replace(".zip", "")) : null;
        if (zip == null)
            StubServer.send(exchange, 404, "text/plain", "no such bundle");
        else
            StubServer.send(exchange, 200, "application/zip", zip);
    }

    static List<String> values(String body, String tag) {
        List<String> values = new ArrayList<>();
        Matcher matcher = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(body);
        while (matcher.find())
            values.add(matcher.group(1).trim());
        return values;
    }

    /** @return the operation's result element, null for an unknown operation */
    private String answer(String operation, String body) throws IOException {
        switch (operation) {
            case "GetScanInterval":
                return "<GetScanIntervalResult>" + site.site.get("scanIntervalMs").asInt() + "</GetScanIntervalResult>";
            case "GetCLBeaconRegionConfig":
                StringBuilder regions = new StringBuilder();
                for (JsonNode region : site.site.get("beaconRegions"))
                    regions.append("<CLBeaconRegionConfig><Identifier>").append(region.get("identifier").asText())
                            .append("</Identifier><ScanIntervalInMSecs>").append(region.get("scanIntervalMs").asInt())
                            .append("</ScanIntervalInMSecs><ProximityUUID>").append(region.get("proximityUUID").asText())
                            .append("</ProximityUUID></CLBeaconRegionConfig>");
                return "<GetCLBeaconRegionConfigResult>" + regions + "</GetCLBeaconRegionConfigResult>";
            case "GetLocationInfos":
                return "<GetLocationInfosResult><LocationInfo><LocationID>" + site.getLocationId() + "</LocationID><LocationName>"
                        + site.site.get("name").asText() + "</LocationName></LocationInfo></GetLocationInfosResult>";
            case "GetLocation":
                return site.matches(values(body, "string")) > 0
                        ? "<GetLocationResult><State>OK</State><LocationID>" + site.getLocationId() + "</LocationID></GetLocationResult>"
                        : "<GetLocationResult><State>Failed</State></GetLocationResult>";
            case "GetBundleInfos":
                return "<GetBundleInfosResult>" + bundleInfos(body) + "</GetBundleInfosResult>";
            default:
                return null;
        }
    }

    /** The app asks for each bundle by name, with the location id as the bundle version of its query. */
    private String bundleInfos(String body) throws IOException {
        StringBuilder infos = new StringBuilder();
        for (String query : values(body, "BundleQuery")) {
            String name = values(query, "BundleName").get(0);
            byte[] zip = values(query, "BundleVersion").get(0).equals(String.valueOf(site.getLocationId())) ? site.zip(name) : null;
            if (zip == null)
                continue;
            infos.append("<BundleInfo><LocationID>").append(site.getLocationId()).append("</LocationID>")
                    .append("<BundleName>").append(name).append("</BundleName>")
                    .append("<BundleVersion>").append(site.site.get("bundleVersion").asInt()).append("</BundleVersion>")
                    .append("<BundleRevision>").append(site.site.get("bundleRevision").asInt()).append("</BundleRevision>")
                    .append("<BundleState>Released</BundleState>")
                    .append("<DownloadURL>").append(host).append("/bundles/").append(site.getLocationId()).append('/').append(name).append(".zip</DownloadURL>")
                    .append("<BundleSize>").append(zip.length).append("</BundleSize>")
                    .append("</BundleInfo>");
        }
        return infos.toString();
    }
}
