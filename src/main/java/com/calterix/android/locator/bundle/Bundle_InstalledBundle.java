/*
 * Plain public fields for an installed bundle's name, revision, version and timestamp.
 */
package com.calterix.android.locator.bundle;

public class Bundle_InstalledBundle {
	public String bundleName;
	public int bundleRevision;
	public int bundleVersion;
	public long timeStamp;
}
