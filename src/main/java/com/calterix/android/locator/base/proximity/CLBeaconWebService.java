/*
 * Calls the beacon region SOAP service over HTTPS, at a fixed default endpoint or one given by the
 * caller, and turns the reply into a CLBeaconRegionConfig through CLBeaconRegionConfigParser.
 */
package com.calterix.android.locator.base.proximity;

public class CLBeaconWebService extends BaseWebServiceHTTPS {

	private static String serviceURL = "https://clbeaconregion.webservices.vendor.example/RegionServices.asmx";
	private static String serviceNamespace = "http://clbeaconregion.webservices.vendor.example";

	public CLBeaconWebService() {
		super(serviceURL, serviceNamespace);
	}

    public CLBeaconWebService(String url, String serviceNamespace) {
        super(url, serviceNamespace);
    }

    /**
     * Wraps the API key in an apiKey element, sends it as the GetCLBeaconRegionConfig request and
     * returns whatever the parser collected.
     */
    public CLBeaconRegionConfig GetCLBeaconRegionConfig(String apiKey) {
        final String xmlRequest = "<apiKey>"
                + apiKey
                + "</apiKey>";

        String result = super.call("GetCLBeaconRegionConfig", xmlRequest);
        CLBeaconRegionConfigParser parser = new CLBeaconRegionConfigParser();
        parser.parse(result);
        return parser.result;
    }
}
