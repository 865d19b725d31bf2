/*
 * Checks how World_PositionCalcThread and World_PositionPostProcessor choose among GPS, Wi-Fi and
 * beacon positions by their ages, and one case of MathLocator.getPositiveAngleBetween. choice
 * reaches the private findSignalType by reflection on the singleton, passing a count and a
 * timestamp for each source.
 */
package com.calterix.android.locator.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.calterix.android.locator.math.MathLocator;
import com.calterix.android.locator.math.Pos2D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.UUID;

/** How the world position chooses between GPS, Wi-Fi and beacon positions; the angle it reckons with. */
@RunWith(RobolectricTestRunner.class)
public class WorldChoiceTest {

    /**
     * These are findSignalType's return values as the expectations below read them.
     */
    private static final int NONE = 0, GPS = 1, WIFI = 2, BEACON = 3;

    /** @return the source World_PositionCalcThread takes, for positions of these ages in ms (-1: none yet) */
    private static int choice(long wifiAge, long gpsAge, long beaconAge) throws Exception {
        Method findSignalType = World_PositionCalcThread.class.getDeclaredMethod("findSignalType",
                int.class, long.class, int.class, long.class, int.class, long.class);
        findSignalType.setAccessible(true);
        long now = new Date().getTime();
        // Arguments go Wi-Fi, GPS, beacon. An age of -1 becomes count 0 and timestamp 0; any other
        // age becomes count 1 and a timestamp that many ms before now.
        return (int) findSignalType.invoke(World_PositionCalcThread.getInstance(),
                wifiAge < 0 ? 0 : 1, wifiAge < 0 ? 0 : now - wifiAge,
                gpsAge < 0 ? 0 : 1, gpsAge < 0 ? 0 : now - gpsAge,
                beaconAge < 0 ? 0 : 1, beaconAge < 0 ? 0 : now - beaconAge);
    }

    @Test
    public void freshIndoorPositionsPrevailAndGpsTakesOverWhenTheyAreStale() throws Exception {
        // With all sources 1 s old, beacon beats Wi-Fi and Wi-Fi beats GPS. At 31 s Wi-Fi and
        // beacon drop out, and GPS at 1 s takes over. GPS at 6 s loses to Wi-Fi at 1 s, and with
        // the others at 31 s no source is left.
        assertEquals(NONE, choice(-1, -1, -1));
        assertEquals(WIFI, choice(1000, -1, -1));
        assertEquals(BEACON, choice(1000, -1, 1000));
        assertEquals(WIFI, choice(1000, 1000, -1));
        assertEquals(BEACON, choice(1000, 1000, 1000));
        assertEquals(GPS, choice(31000, 1000, 31000));
        assertEquals(WIFI, choice(1000, 6000, -1));
        assertEquals(NONE, choice(31000, 6000, 31000));
    }

    private static World_Position position(int source, long age) {
        // Only source and age vary; every other constructor argument is the same for each
        // position.
        return new World_Position(source, 4711, 0.5, 0.5, 0, 0, new UUID(0, 0), 0, new Date(new Date().getTime() - age), 1, 1);
    }

    @Test
    public void thePostProcessorHandsOnThePositionItsFunctionsChose() {
        World_PositionPostProcessor processor = new World_PositionPostProcessor();
        World_Position wifi = position(World_Position.PosSource_Wifi, 1000);
        assertSame(wifi, processor.apply(wifi));
        assertSame("a fresh Wi-Fi position prevails over GPS", wifi, processor.apply(position(World_Position.PosSource_Gps, 0)));
        World_Position beacon = position(World_Position.PosSource_Beacon, 0);
        // Applying the fresh beacon position first lets the later Wi-Fi position be measured
        // against it.
        processor.apply(beacon);
        assertSame("a fresh beacon position prevails over Wi-Fi", beacon, processor.apply(wifi));

        World_PositionPostProcessor outdoors = new World_PositionPostProcessor();
        World_Position gps = position(World_Position.PosSource_Gps, 0);
        outdoors.apply(gps);
        // The processor hands on the earlier GPS position instead of the one built from
        // coordinates alone.
        assertSame("a position of unknown source is no GPS position", gps, outdoors.apply(new World_Position(0.5, 0.5)));
    }

    @Test
    public void theAngleAtACenterRunsFromItsFirstToItsSecondPoint() {
        // Only at (2,3) do the other points form a right angle, with vectors (1,0) and (0,-1). The
        // angles at (3,3) and (2,2) are 45°, so π/2 is the angle at (2,3).
        assertEquals(Math.PI / 2, MathLocator.getPositiveAngleBetween(new Pos2D(2, 3), new Pos2D(3, 3), new Pos2D(2, 2)), 1e-6);
    }
}
