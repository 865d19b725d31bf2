/*
 * One key-value pair of a bundle; both strings are set only through setters.
 */
package com.calterix.android.locator.bundle;

class Bundle_Property {

	private String key;
	private String value;

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
