package com.calterix.android.locator.interfaces;

/**
 * Notified when a setting of a calculation step changes during run.
 */
public interface ISettingsChanged {

	public void notifySettingsChanged(String key, String value);
}
