package de.alnofen.heliosnavi.stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the app info web service, which can't be reached here.
 * GET /api/appinfo?appID=&lt;id&gt;&amp;pwaTargetVersion=&lt;version&gt; answers {"version":…,"url":…}
 * for the app id, from the data file (app id = version|URL template), read anew for each request.
 */
public class AppInfoService implements HttpHandler {

    private final File appsFile;

    public AppInfoService(File appsFile) {
        this.appsFile = appsFile;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = StubServer.queryParameters(exchange.getRequestURI().getRawQuery());
        Properties apps = new Properties();
        try (Reader reader = new FileReader(appsFile, StandardCharsets.UTF_8)) {
            apps.load(reader);
        }
        String app = apps.getProperty(String.valueOf(query.get("appID")));
        if (app == null || !query.containsKey("pwaTargetVersion")) {
            StubServer.send(exchange, 404, "text/plain", "unknown app");
            return;
        }
        String[] versionAndUrl = app.split("\\|", 2);
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("version", versionAndUrl[0]);
        answer.put("url", versionAndUrl[1]);
        StubServer.send(exchange, 200, "application/json", new ObjectMapper().writeValueAsString(answer));
    }
}
