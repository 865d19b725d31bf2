/*
 * Carries the outcome of an asynchronous operation as an optional GOinError plus a message; a
 * missing state reads as OK and a missing message as an empty string.
 */
package com.calterix.android.locator.base;

public class GOinAsyncResult {
	private GOinError state;
	private String message;
	
	public GOinError getState() {
		// Returns a new OK error on each call without storing it, so state stays null until
		// setState runs.
		if (state == null)
			return GOinError.genOK();
		return state;
	}
	public void setState(GOinError state) {
		this.state = state;
	}
	/**
	 * true while no state is set
	 */
	public boolean isOK() {
		if (state == null)
			return true;
		return state.isOk();
	}
	public String getMessage() {
		return message == null ? "" : message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
	public GOinAsyncResult() {
	}
	
	public GOinAsyncResult(GOinError state) {
		super();
		this.state = state;
	}

	public GOinAsyncResult(String message, GOinError state) {
		super();
		this.message = message;
		this.state = state;
	}

	public GOinAsyncResult(String message) {
		super();
		this.message = message;
		state = null;
	}
	
}
