/*
 * Runs Bundle_Updater against the stub server, with the FileDirs root set to a fresh folder, and
 * checks what it leaves under Location_4711/WifiRefMap. update() builds a new updater for two
 * bundles of location 4711 and starts it. It returns the first message the GOinEvent delivers:
 * "done", a GOinError, or null after 20 s.
 */
package com.calterix.android.locator.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calterix.android.locator.base.FileDirs;
import com.calterix.android.locator.base.GOinError;
import com.calterix.android.locator.base.GOinEvent;

import de.alnofen.heliosnavi.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The bundle updater installs a location's bundles, skips an installed revision and reports a failed download. */
@RunWith(RobolectricTestRunner.class)
public class BundleUpdaterTest {

    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    private StubServer stub;
    private File bundleDir;

    @Before
    public void startStandIn() throws Exception {
        // Each test gets its own stub server built on a copy of the stub data, so a route added by
        // one test does not reach the next.
        stub = new StubServer(StubServer.copyOfData());
        FileDirs.getInstance().setRootDir(root.getRoot());
        bundleDir = new File(root.getRoot(), "Location_4711/WifiRefMap");
    }

    @After
    public void stopStandIn() {
        stub.stop();
    }

    private Object update() throws InterruptedException {
        LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();
        GOinEvent event = new GOinEvent();
        event.register((sender, message) -> results.add(message));
        Bundle_Updater updater = new Bundle_Updater(event, root.getRoot());
        updater.add("WifiRefMap", 1, 4711);
        updater.add("CALIBMAP_BLE_ANDROID", 1, 4711);
        updater.startAsync();
        return results.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void installsTheBundleAndSkipsItWhenThatRevisionIsInstalled() throws Exception {
        assertEquals("done", update());
        assertTrue(new File(bundleDir, "WifiMap.dat").isFile());
        // The marker's name carries revision 3 and version 1, and getInstalledBundles reports
        // revision 3 for WifiRefMap.
        assertTrue(new File(bundleDir, ".bundle_Rev_3_Ver_1").isFile());
        Bundle_InstalledBundle[] installed = Bundle_Updater.getInstalledBundles(4711);
        assertEquals("WifiRefMap", installed[0].bundleName);
        assertEquals(3, installed[0].bundleRevision);

        // GPSRef.dat is deleted and the update run again. The file is not restored, so the updater
        // is expected to decide by the installed revision rather than by the files present.
        new File(bundleDir, "GPSRef.dat").delete();
        assertEquals("done", update());
        assertFalse("an installed revision is not downloaded again", new File(bundleDir, "GPSRef.dat").exists());
    }

    @Test
    public void reportsAFailedDownload() throws Exception {
        // Every bundle download answers 503 with no body, where length -1 means no body. The cause
        // is expected to be ErrLoadBundle, and no revision marker is written for the failed
        // bundle.
        stub.server.createContext("/bundles/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        Object result = update();
        assertTrue(result instanceof GOinError);
        assertEquals("ErrLoadBundle", ((GOinError) result).getCause());
        assertFalse(new File(bundleDir, ".bundle_Rev_3_Ver_1").exists());
    }
}
