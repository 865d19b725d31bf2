package com.calterix.android.locator.interfaces;

/**
 * Handler registered at a {@link com.calterix.android.locator.base.GOinEvent}.
 */
public interface IGOinEventHandler {

	public void notify(Object sender, Object message);
}
