/*
 * Adds a shadow barometer and starts the engine. It sends 60 readings of the first level's
 * pressure, then 25 of the second level's pressure 100 ms apart, and checks the height the level
 * watcher measures. It then checks that a Wi-Fi location carries a level quality, pressure raw
 * data and level 0. Last, it checks that a 2 hPa jump makes the filter restart at the new reading.
 */
package com.calterix.android.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.calterix.android.locator.pressure.Pressure_ActScanResultProvider;
import com.fasterxml.jackson.databind.JsonNode;

import de.alnofen.heliosnavi.stubs.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

/** The barometer's readings give the height above the start; the level quality reaches the location. */
@RunWith(RobolectricTestRunner.class)
public class PressureTest {

    @Test
    public void thePressureOfAnotherFloorGivesItsHeightAndTheLocationItsLevelQuality() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PRESSURE));
        LocatorEngine engine = new LocatorEngine();
        try {
            engine.start(4711);
            JsonNode levels = engine.stub.site.site.get("levels");
            // The first level's readings are sent without pauses to set the start value. The
            // sleeps in the next loop spread the second level's readings over about 2.5 s.
            for (int i = 0; i < 60; i++)
                Launcher.sendSensorEvent(Sensor.TYPE_PRESSURE, (float) levels.get(0).get("pressureHpa").asDouble());
            for (int i = 0; i < 25; i++) {
                Launcher.sendSensorEvent(Sensor.TYPE_PRESSURE, (float) levels.get(1).get("pressureHpa").asDouble());
                Thread.sleep(100);
            }
            float height = Pressure_ActScanResultProvider.getInstance().getPressureLevelWatcher().getActMeasuredRelHeightInMeter();
            // The site data's pressure for the second level must correspond to about 4 m above the
            // first level, within 0.5 m.
            assertEquals(4, height, 0.5);

            JsonNode scan = engine.scan(0, 3);
            Location location = engine.locationNear(scan);
            assertNotNull(location);
            assertTrue(location.getExtras().getFloat("LEVEL_QUALITY") > 0);
            assertTrue(location.getExtras().getString("RAW_DATA").contains("<pressure"));
            assertEquals("World_FunctionReplaceLevelByPressure passes the level on", 0, location.getLevel());

            // Adding 2 hPa to the first level's pressure gives a value that differs from the
            // second level's last reading, so the change can be detected.
            float jump = (float) levels.get(0).get("pressureHpa").asDouble() + 2;
            for (int i = 0; i < 4; i++)
                Launcher.sendSensorEvent(Sensor.TYPE_PRESSURE, jump);
            // The wait compares floats exactly. It ends as soon as getPressure no longer equals
            // the second level's reading.
            Launcher.waitFor(() -> Pressure_ActScanResultProvider.getInstance().getPressure() != levels.get(1).get("pressureHpa").floatValue());
            assertEquals("after a jump the filter starts anew from the new reading", jump, Pressure_ActScanResultProvider.getInstance().getPressure(), 0.01);
        } finally {
            engine.stub.stop();
        }
    }
}
