package com.calterix.android.pwa;

/**
 * Starting states for progress update
 */
public enum PwaStates {
    /**
     * The page sends these names as strings; renaming one breaks setStatus matching.
     */
    InitPWA,
    Starting,
    Loading,
    Loaded,
    Running,
    Error
}
