/*
 * Describes an outcome by a cause string, a context text and an optional exception. A cause equal
 * to "OK" in any letter case counts as success.
 */
package com.calterix.android.locator.base;

public class GOinError {
	static final String CAUSE_OK = "OK";
	static final String CAUSE_NO_CONNECTION = "NoConnection";
	public String cause;
	public String context;
	public Exception exception;
	
	public static GOinError genOK() {
		return new GOinError(GOinError.CAUSE_OK, "");
	}
	
	public static GOinError genNoConnection() {
		return new GOinError(GOinError.CAUSE_NO_CONNECTION, "");
	}
	
	public GOinError() {
		super();
		this.cause = GOinError.CAUSE_OK;
		this.context = "";
		this.exception = null;
	}
	
	public String getContext() {
		return context;
	}
	public void setContext(String context) {
		if (context != null)
			this.context = context;
	}
	public String getCause() {
		return cause;
	}
	/**
	 * Null is ignored, so the setters keep cause non-null for isOk.
	 */
	public void setCause(String cause) {
		if (cause != null)
			this.cause = cause;
	}
	public void setException(Exception exception) {
		this.exception = exception;
	}
	public Exception getException() {
		return exception;
	}
	/**
	 * cause must not be null here, since isOk calls equalsIgnoreCase on it; exception is left
	 * null.
	 */
	public GOinError(String cause, String context) {
		super();
		this.cause = cause;
		this.context = context;
	}

	/**
	 * getMessage and getDetailMessage both return the context text.
	 */
	public String getMessage() {
		return context;
	}

	public String getDetailMessage() {
		return context;
	}
	
	public boolean isOk() {
		return cause.equalsIgnoreCase(CAUSE_OK);
	}
	
}
