package com.calterix.android.pwa;

/**
 * Interface for listening user actions triggered from no-connection dialog
 */
public interface RetryConnectionListener {

    /**
     * User clicked "Retry"
     */
    public void retryConnection();
}
