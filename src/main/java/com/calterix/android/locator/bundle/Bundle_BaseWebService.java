package com.calterix.android.locator.bundle;

import com.calterix.android.locator.base.GOinError;
import com.calterix.android.locator.webservices.LocatorBaseWebService;

/**
 * The SOAP call of {@link LocatorBaseWebService} that reports a failed call in a {@link GOinError}.
 */
class Bundle_BaseWebService extends LocatorBaseWebService {

	public Bundle_BaseWebService(String serviceURL, String serviceNamespace) {
		super(serviceURL, serviceNamespace);
	}

	/**
	 * @return the answer, "" on failure; then statusError, if given, holds the no-connection error
	 */
	protected String call(String methodName, String params, GOinError statusError) {
		String result = super.call(methodName, params);
		if (result.isEmpty() && statusError != null) {
			GOinError noConnection = GOinError.genNoConnection();
			statusError.setCause(noConnection.getCause());
			statusError.setContext(methodName);
		}
		return result;
	}
}
