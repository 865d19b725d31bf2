package com.calterix.android.locator.base.proximity;

import com.calterix.android.locator.webservices.LocatorBaseWebService;

/**
 * SOAP service reached over HTTPS; the call itself is the one of {@link LocatorBaseWebService}.
 */
public class BaseWebServiceHTTPS extends LocatorBaseWebService {

	public BaseWebServiceHTTPS(String url, String serviceNamespace) {
		super(url, serviceNamespace);
	}
}
