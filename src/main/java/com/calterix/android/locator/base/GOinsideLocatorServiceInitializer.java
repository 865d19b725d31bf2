/*
 * Resets the global locator data, then points both it and FileDirs at the app's private files
 * directory so later location paths resolve under it.
 */
package com.calterix.android.locator.base;

import android.content.Context;

import java.io.File;

public class GOinsideLocatorServiceInitializer {
	public static void createGlobData(Context context) {
    	GlobalDataLocator globData = GlobalDataLocator.getInstance();
    	globData.resetInstance();
    	
    	File rootDir = context.getFilesDir();
    	
		globData.setRootDir(rootDir);
		FileDirs.getInstance().setRootDir(rootDir);		
	}
}
