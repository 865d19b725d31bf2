/*
 * Carries a beacon's tx power, name, minor and major as final fields; only rssi is mutable and it
 * stays 0 until assigned.
 */
package com.calterix.android.locator.beacon;

public class BeaconRawData {

    public final short txPower;
    public final String name;
    public final String minor;
    public final String major;
    public int rssi;

    public BeaconRawData(short txPower, String name, String minor, String major){
        this.txPower = txPower;
        this.name = name;
        this.minor = minor;
        this.major = major;
    }

}
