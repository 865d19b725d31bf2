/*
 * Adds shadow accelerometer and magnetometer sensors before the engine starts. In each round it
 * sends one reading of each sensor ahead of the Wi-Fi scan, until a location near the scan's point
 * arrives. It checks that the location's orientation is 90 degrees within a tolerance of 12, and
 * that its raw data holds a magnetic element.
 */
package com.calterix.android.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.fasterxml.jackson.databind.JsonNode;

import de.alnofen.heliosnavi.stubs.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

/** Accelerometer and magnetometer give the heading of the location, the field strength goes into the raw data. */
@RunWith(RobolectricTestRunner.class)
public class HeadingTest {

    @Test
    public void theLocationCarriesTheHeadingAndTheRawDataTheMagneticField() throws Exception {
        // Both sensors are added before start(), which creates the service, so they already exist
        // when the service starts.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        LocatorEngine engine = new LocatorEngine();
        try {
            engine.start(4711);
            JsonNode scan = engine.scan(0, 3);
            // phone flat, magnetic north along its long side: azimuth 0, which the scanner turns by 90 degrees
            Location location = engine.locationNear(scan, () -> {
                // Within every round, both sensor events come before the Wi-Fi scan, so each scan
                // follows a fresh pair of readings.
                Launcher.sendSensorEvent(Sensor.TYPE_ACCELEROMETER, 0.8f, 1.5f, 11.2f);
                Launcher.sendSensorEvent(Sensor.TYPE_MAGNETIC_FIELD, 0f, 30f, -40f);
                Launcher.feedWifiScan(engine.stub.site, scan.get("rssi"));
            });
            // The 12-degree tolerance leaves room for the slight tilt in the accelerometer's x and
            // y values.
            assertEquals(90, location.getOrientationInDegree(), 12);
            assertTrue(location.getExtras().getString("RAW_DATA").contains("<magnetic"));
        } finally {
            engine.stub.stop();
        }
    }
}
