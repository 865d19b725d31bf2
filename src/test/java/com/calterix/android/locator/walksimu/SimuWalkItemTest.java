/*
 * Passes single items to SimuWalkItem.parseServerWalkItem and checks the typed item that comes
 * back. Each item starts at its element name without the opening '<'. Wi-Fi and beacon scans give
 * their entries, pressure and GPS items give their values, and other kinds give null.
 */
package com.calterix.android.locator.walksimu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How SimuWalkItem reads each kind of walk item of the simulation server. */
@RunWith(RobolectricTestRunner.class)
public class SimuWalkItemTest {

    @Test
    public void wifiItemsGiveEachAccessPointWithItsSignal() {
        // In Wi-Fi items the brackets after the scan's opening tag are escaped as &gt; and &lt;.
        // The first access point has a frequency but no levelPercent, the second a levelPercent
        // but no frequency.
        Wifi_WalkItem item = (Wifi_WalkItem) SimuWalkItem.parseServerWalkItem(
                "scan timestamp=\"5\"&gt; &lt;ap mac=\"00:1A:2B:3C:40:01\" rssi=\"-61\" frequency=\"2437\" ssid=\"Helios-L0\"/&gt; "
                        + "&lt;ap mac=\"00:1A:2B:3C:40:02\" rssi=\"-75\" levelPercent=\"30\" ssid=\"Helios-L0\"/&gt; &lt;/scan&gt;");
        assertEquals(2, item.getScanResults().length);
        assertEquals(5, item.getTimestamp());
        assertEquals("00:1A:2B:3C:40:01", item.getScanResults()[0].BSSID);
        assertEquals(-61, item.getScanResults()[0].rssi);
        assertEquals(2437, item.getScanResults()[0].frequency);
        // 29 is not in the input: it is derived from rssi -61 because no levelPercent is given,
        // while the second point's explicit 30 is taken as it stands.
        assertEquals(29, item.getScanResults()[0].levelPercent);
        assertEquals(30, item.getScanResults()[1].levelPercent);
    }

    @Test
    public void beaconItemsGiveEachBeacon() {
        // Beacon items come with plain angle brackets, unlike Wi-Fi items.
        Beacon_WalkItem item = (Beacon_WalkItem) SimuWalkItem.parseServerWalkItem(
                "bt_scan timestamp=\"5\"> <bb mac=\"E2:C5:00:01:00:02\" rssi=\"-70\" name=\"HN-1-2\"/> <bb mac=\"E2:C5:00:01:00:03\" rssi=\"-80\" name=\"HN-1-3\"/> </bt_scan>");
        assertEquals(2, item.getScanResults().length);
        assertEquals(5, item.getTimestamp());
        assertEquals("E2:C5:00:01:00:02", item.getScanResults()[0].BSSID);
        assertEquals("HN-1-2", item.getScanResults()[0].NAME);
        // 55 is derived from rssi -70, as this entry has no levelPercent attribute.
        assertEquals(55, item.getScanResults()[0].levelPercent);
        assertEquals(-80, item.getScanResults()[1].rssi);
    }

    @Test
    public void pressureAndGpsItemsGiveTheirValuesAndOtherItemsNothing() {
        Pressure_WalkItem pressure = (Pressure_WalkItem) SimuWalkItem.parseServerWalkItem("pressure timestamp=\"7\" value=\"1012.77\"/>");
        assertEquals(7, pressure.getTimestamp());
        assertEquals(1012.77f, pressure.getPressureValue(), 0.001);

        Gps_WalkItem gps = (Gps_WalkItem) SimuWalkItem.parseServerWalkItem(
                "gps timestamp=\"9\" longitude=\"13.4071\" latitude=\"52.5213\" altitude=\"34\" accuracy=\"8\"/>");
        assertEquals(52.5213, gps.getLocation().getLatitude(), 1e-9);
        assertEquals(13.4071, gps.getLocation().getLongitude(), 1e-9);
        assertEquals(8, gps.getLocation().getAccuracy(), 0);

        // An unknown element name yields null rather than an exception.
        assertNull(SimuWalkItem.parseServerWalkItem("magnetic timestamp=\"1\" value=\"45\"/>"));
        // The orientation item's own XML is cut by its first character to match the server form,
        // and it is still expected to give null.
        assertNull("an orientation item is no pressure item", SimuWalkItem.parseServerWalkItem(new Orientation_WalkItem().toXML().substring(1)));
    }
}
