package com.calterix.android.locator.interfaces;

import com.calterix.android.locator.base.GOinEvent;

/**
 * A job that runs in its own thread and fires its result event when done.
 */
public interface IAsyncWorker {

	public void startAsync();

	public GOinEvent getResultEvent();
}
