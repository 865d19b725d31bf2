/*
 * Checks the PWA container's smaller rules one at a time under Robolectric. It covers how the app
 * info client answers a server error, how the URL builder fills placeholders, when the version
 * cache clears the WebView's cache or stores a new version, and how app info JSON is mapped. Tests
 * that change JVM-wide state restore it in finally blocks so later tests are not affected; that
 * state is the webservices.host property and the default locale.
 */
package com.calterix.android.pwa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import com.calterix.android.pwa.caching.VersionCache;
import com.calterix.android.pwa.webservice.AppInfo;
import com.calterix.android.pwa.webservice.AppInfoTransformer;
import com.calterix.android.pwa.webservice.RestClientGet;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PwaRulesTest {

    @Test
    public void anErrorStatusOfTheAppInfoServiceGivesAnEmptyAnswer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from the server's address
        // when the host URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends the 503 status with no response body at all.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        server.start();
        // System properties are JVM-wide, so this one is set only while the local server runs and
        // is cleared in finally.
        System.setProperty("webservices.host", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            // A 503 from the service comes back as an empty string, not as an exception or null.
            assertEquals("", new RestClientGet("heliosnavi", "1").fetchAppInfo());
        } finally {
            System.clearProperty("webservices.host");
            server.stop(0);
        }
    }

    @Test
    public void urlBuilderFillsEveryPlaceholder() {
        Locale before = Locale.getDefault();
        // With Germany as the default locale, the [LCID] placeholder becomes "de", as the expected
        // URL shows; the previous default is put back afterwards.
        Locale.setDefault(Locale.GERMANY);
        try {
            // The arguments after the template are app version, container version and platform. So
            // [APPVERSION] becomes 2.1 in both places, [CONTAINERVERSION] becomes 1.0.0 and
            // [PLATFORM] becomes ANDROID.
            String url = new UrlBuilder().addAppParams(
                    "https://pwa.example/[LCID]/?p=[PLATFORM]&c=[CONTAINERVERSION]&v=[APPVERSION]&again=[APPVERSION]",
                    "2.1", "1.0.0", "ANDROID");
            assertEquals("https://pwa.example/de/?p=ANDROID&c=1.0.0&v=2.1&again=2.1", url);
        } finally {
            Locale.setDefault(before);
        }
    }

    private VersionCache cacheStoring(String version, String url) {
        // Every cache made here uses the same preferences file named test, so a later call
        // overwrites what an earlier one stored.
        VersionCache cache = new VersionCache(RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE));
        cache.storeVersion(version, url);
        return cache;
    }

    @Test
    public void versionCacheKeepsTheSameVersion() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        VersionCache cache = cacheStoring("1.0", "https://a.example");
        cache.checkForUpdate(webView, "1.0", "https://a.example");
        assertFalse(shadowOf(webView).wasClearCacheCalled());
        assertEquals("1.0", cache.readStoredAppInfo().getVersion());
    }

    @Test
    public void versionCacheClearsTheWebCacheAndResetsOnANewVersion() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        VersionCache cache = cacheStoring("1.0", "https://a.example");
        // A different version clears the WebView cache and leaves both stored fields empty,
        // instead of storing 1.1 and the new URL.
        cache.checkForUpdate(webView, "1.1", "https://b.example");
        assertTrue(shadowOf(webView).wasClearCacheCalled());
        assertEquals("", cache.readStoredAppInfo().getVersion());
        assertEquals("", cache.readStoredAppInfo().getUrl());
    }

    @Test
    public void versionCacheIgnoresAnEmptyAnswerAndStoresIntoAnEmptyCache() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        VersionCache cache = cacheStoring("1.0", "https://a.example");
        // An answer with an empty version, or one with an empty URL as on the next line, is
        // ignored: the cache is not cleared and the stored 1.0 stays.
        cache.checkForUpdate(webView, "", "https://b.example");
        cache.checkForUpdate(webView, "1.1", "");
        assertFalse(shadowOf(webView).wasClearCacheCalled());
        assertEquals("1.0", cache.readStoredAppInfo().getVersion());

        // This shares the test preferences with the cache above, so storing two empty values here
        // resets that file before the next check.
        VersionCache empty = cacheStoring("", "");
        // With nothing stored there is no version to compare against, so the answer's version and
        // URL are stored directly.
        empty.checkForUpdate(webView, "1.1", "https://b.example");
        assertEquals("1.1", empty.readStoredAppInfo().getVersion());
        assertEquals("https://b.example", empty.readStoredAppInfo().getUrl());
    }

    @Test
    public void appInfoTransformerMapsTheJsonAndGivesNullForAnUnusableAnswer() {
        AppInfo info = new AppInfoTransformer().jsonToAppInfo("{\"version\":\"1.2\",\"url\":\"https://a.example\"}");
        assertEquals("1.2", info.getVersion());
        assertEquals("https://a.example", info.getUrl());
        // Both an empty answer and an HTML error page give null instead of throwing.
        assertNull(new AppInfoTransformer().jsonToAppInfo(""));
        assertNull(new AppInfoTransformer().jsonToAppInfo("<html>502 Bad Gateway</html>"));
    }
}
