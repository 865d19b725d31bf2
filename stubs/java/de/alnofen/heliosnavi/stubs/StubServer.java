package de.alnofen.heliosnavi.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the web services that can't be reached here: one HTTP server on this machine
 * (a free port of 127.0.0.1) that serves them all, and the setting "webservices.host"
 * that points the app at it.
 */
public class StubServer {

    public final HttpServer server;
    public final SiteBundles site;
    public final LocatorServices locatorServices;

    /**
     * Starts the services on the data in dataDir and sets the "webservices.host" setting.
     */
    public StubServer(File dataDir) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/appinfo", new AppInfoService(new File(dataDir, "apps.properties")));
        site = new SiteBundles(new File(dataDir, "site.json"));
        locatorServices = new LocatorServices(site, getHost());
        server.createContext("/", locatorServices);
        server.start();
        System.setProperty("webservices.host", getHost());
    }

    /** @return a copy of stubs/data that a run may change */
    public static File copyOfData() throws IOException {
        Path copy = Files.createTempDirectory("stubs");
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get("stubs/data"))) {
            for (Path file : files)
                Files.copy(file, copy.resolve(file.getFileName()));
        }
        return copy.toFile();
    }

    public String getHost() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    static Map<String, String> queryParameters(String rawQuery) {
        Map<String, String> parameters = new HashMap<>();
        if (rawQuery == null)
            return parameters;
        for (String pair : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            parameters.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return parameters;
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
