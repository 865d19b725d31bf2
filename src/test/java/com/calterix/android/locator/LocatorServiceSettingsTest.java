/*
 * Creates the service after a LocationManager has been set up with the API key and location id. It
 * checks the flags the service reads at start, then waits until both web-service calls have taken
 * effect: the scan interval is above zero and the stub has recorded a content provider
 * registration.
 */
package com.calterix.android.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calterix.android.locator.base.GlobalDataLocator;
import com.calterix.android.locator.base.LocationServiceManager;

import de.alnofen.heliosnavi.stubs.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** At its start the service reads its manifest meta-data and the API key, and calls two web services. */
@RunWith(RobolectricTestRunner.class)
public class LocatorServiceSettingsTest {

    @Test
    public void theServiceReadsItsSettingsAndCallsGetScanIntervalAndRegisterContentProvider() throws Exception {
        LocatorEngine engine = new LocatorEngine();
        try {
            // The application context is enough here, with no activity, because getService only
            // has to run before create() for the service to know the key.
            LocationManager.getService(RuntimeEnvironment.getApplication(), "HELIOS-API-KEY", 4711);
            engine.service.create();

            LocationServiceManager manager = LocationServiceManager.getInstance();
            assertEquals("HELIOS-API-KEY", manager.getApiKey());
            assertTrue(manager.getUseBLE());
            assertFalse(manager.getIgnoreGPS());
            assertFalse(manager.getIgnoreWIFI());
            assertFalse(manager.getIgnoreScreenOff());
            assertFalse(GlobalDataLocator.getInstance().isDebug());

            // Both conditions are checked together in one wait, because the two calls complete
            // independently after create().
            Launcher.waitFor(() -> GlobalDataLocator.getInstance().getScanIntervalInMsec() > 0
                    && !engine.stub.locatorServices.registrations.isEmpty());
            // The interval of 2000 ms and the single registration, which names the package and
            // provider class, are what the stub's data yields for this site.
            assertEquals(2000, GlobalDataLocator.getInstance().getScanIntervalInMsec());
            assertEquals(List.of("de.alnofen.heliosnavi/com.calterix.android.locator.WalkItemsProvider"),
                    engine.stub.locatorServices.registrations);
        } finally {
            engine.stub.stop();
        }
    }
}
