package com.calterix.android.pwa.locator;

/**
 * Listener used to notify about the needed permission to obtain the current position.
 */
public interface LocationPermissionGrantedListener {
    /**
     * Called when the permission needed to obtain the position is granted.
     */
    public void permissionsGranted();
}
