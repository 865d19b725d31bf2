/*
 * Base for one pipeline step: apply takes a sorted candidate list and returns the list to pass on,
 * restart clears per-step state, and the name is fixed at construction.
 */
package com.calterix.android.locator.wifi.position_post_processor;

import com.calterix.android.locator.wifi.Wifi_Position;

import java.util.ArrayList;

abstract class Wifi_PositionPostProcessorFunction {
	
	private final String functionName;
	
	public Wifi_PositionPostProcessorFunction(String functionName) {
		this.functionName = functionName;
	}
	
	public String getFunctionName() {
		return functionName;
	}
	
	public abstract ArrayList<Wifi_Position> apply (ArrayList<Wifi_Position> lps);
	
	public abstract void restart ();
}
