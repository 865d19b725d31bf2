/*
 * Mutable record of one bundle as a location offers it: owning location, name, state, version,
 * revision, download URL, size and a list of key-value properties. isValid checks only the fields
 * needed to download the bundle.
 */
package com.calterix.android.locator.bundle;

import java.util.ArrayList;

class Bundle_Info {

	private int locationID;
	private String bundleName;
	private String bundleState;
	private int bundleVersion;
	private int bundleRevision;
	private String downloadURL;
	private int bundleSize;
	/**
	 * The list is final and belongs to this object; it can only be added to or cleared.
	 */
	private final ArrayList<Bundle_Property> properties = new ArrayList<Bundle_Property>();

	/**
	 * @return true if the bundle belongs to a location and can be downloaded
	 */
	public boolean isValid() {
		// For example, a locationID of 0, or an empty name or URL, makes the bundle invalid
		// whatever the other fields hold.
		return locationID > 0 && bundleName != null && !bundleName.isEmpty()
				&& downloadURL != null && !downloadURL.isEmpty();
	}

	public int getLocationID() {
		return locationID;
	}

	public void setLocationID(int locationID) {
		this.locationID = locationID;
	}

	public String getBundleName() {
		return bundleName;
	}

	public void setBundleName(String bundleName) {
		this.bundleName = bundleName;
	}

	public void setBundleState(String bundleState) {
		this.bundleState = bundleState;
	}

	public int getBundleVersion() {
		return bundleVersion;
	}

	public void setBundleVersion(int bundleVersion) {
		this.bundleVersion = bundleVersion;
	}

	public int getBundleRevision() {
		return bundleRevision;
	}

	public void setBundleRevision(int bundleRevision) {
		this.bundleRevision = bundleRevision;
	}

	public String getDownloadURL() {
		return downloadURL;
	}

	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}

	public int getBundleSize() {
		return bundleSize;
	}

	public void setBundleSize(int bundleSize) {
		this.bundleSize = bundleSize;
	}

	public void addProperty(Bundle_Property property) {
		properties.add(property);
	}

	public void clearProperties() {
		properties.clear();
	}
}
