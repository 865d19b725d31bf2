/*
 * Mutable value holder: coordinates, accuracy, an int level and ts.
 */
package com.calterix.android.pwa.locator;

public class Position {
    public double longitude, latitude, accuracy;
    public int level;
    public long ts;
}
