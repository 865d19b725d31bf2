/*
 * Feeds Pressure_LevelWatcher a steady pressure and then a changed one, and reads the relative
 * height. After 51 equal readings the watcher still reports -Float.MAX_VALUE. Then come 25
 * readings of the new pressure, 100 ms apart, about 2.5 s in all.
 */
package com.calterix.android.locator.pressure;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The level watcher calibrates on its first readings, then turns pressure changes into heights. */
public class PressureLevelWatcherTest {

    private static float heightAfter(float start, float then) throws InterruptedException {
        Pressure_LevelWatcher watcher = new Pressure_LevelWatcher();
        for (int i = 0; i < 51; i++)
            watcher.setPressureValue(start);
        assertEquals("no height while calibrating", -Float.MAX_VALUE, watcher.getActMeasuredRelHeightInMeter(), 0);
        for (int i = 0; i < 25; i++) {
            watcher.setPressureValue(then);
            Thread.sleep(100);
        }
        return watcher.getActMeasuredRelHeightInMeter();
    }

    @Test
    public void lowerPressureIsHigherUpAndHigherPressureLowerDown() throws InterruptedException {
        // A drop of 0.48 hPa near 1013 hPa is about 4 m, at roughly 8.3 m per hPa near sea level;
        // a rise gives the same height negative.
        assertEquals(4.0, heightAfter(1013.25f, 1012.77f), 0.2);
        assertEquals(-4.0, heightAfter(1012.77f, 1013.25f), 0.2);
        assertEquals(0.0, heightAfter(1013.25f, 1013.25f), 0.1);
    }
}
