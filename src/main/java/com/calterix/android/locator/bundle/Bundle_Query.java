/*
 * Builds the BundleQuery XML element from a name, revision and version.
 */
package com.calterix.android.locator.bundle;

class Bundle_Query {

	private final String bundleName;
	private final int bundleRevision;
	private final int bundleVersion;

	public Bundle_Query(String bundleName, int bundleRevision, int bundleVersion) {
		this.bundleName = bundleName;
		this.bundleRevision = bundleRevision;
		this.bundleVersion = bundleVersion;
	}

	/**
	 * For the arguments ("b", 2, 3), the result is
	 * <BundleQuery><BundleName>b</BundleName><BundleRevision>2</BundleRevision><BundleVersion>3</BundleVersion></BundleQuery>.
	 */
	public String toXml() {
		return "<BundleQuery><BundleName>" + bundleName + "</BundleName><BundleRevision>" + bundleRevision
				+ "</BundleRevision><BundleVersion>" + bundleVersion + "</BundleVersion></BundleQuery>";
	}
}
