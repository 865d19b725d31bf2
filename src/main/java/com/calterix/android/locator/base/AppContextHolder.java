package com.calterix.android.locator.base;

import android.content.Context;

/**
 * Holds the application context. Only one instance can be retrieved.
 */
public class AppContextHolder {

	private static AppContextHolder instance;
	private Context appContext = null;
	
	public static AppContextHolder getInstance() {
		if(instance==null)
			instance = new AppContextHolder();
		return instance;
	}
	
	private AppContextHolder(){}
	
	/**
	 * The application context is stored instead of the passed one, so the static holder does not
	 * keep an Activity alive.
	 */
	public void init(Context context) {
		// Make sure the application context is saved and used.
		this.appContext = context.getApplicationContext();
	}
	
	/**
	 * Returns the application context.
	 */
	public Context getAppContext() {
		// Null until init has been called.
		return this.appContext;
	}
	
	
}
