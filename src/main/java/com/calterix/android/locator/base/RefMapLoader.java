/*
 * Holds the map directory name and the load state shared by reference map loaders. The state
 * starts at LOAD_STATE_NEED_LOAD and locationId starts at -1.
 */
package com.calterix.android.locator.base;

public class RefMapLoader {

    protected static final int LOAD_STATE_NEED_LOAD	= 1;
    protected static final int LOAD_STATE_WORKING	= 2;
    protected static final int LOAD_STATE_DONE 		= 3;

    protected int loadState 			= LOAD_STATE_NEED_LOAD;
    protected int locationId          	= -1;
    protected final String mapDirName;


    public RefMapLoader(String refMapDirNameIn) {
        mapDirName=refMapDirNameIn;
        loadState 	= LOAD_STATE_NEED_LOAD;
    }
}
