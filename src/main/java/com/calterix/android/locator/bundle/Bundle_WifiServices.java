/*
 * Asks the Wi-Fi location service which location a set of access point MAC addresses belongs to,
 * and reads the numeric location id from the XML reply. getLocationID builds the body from the API
 * key held by LocationServiceManager and one string element per MAC, sends it through the
 * inherited call, and passes the reply to parseGOinLocationResult, where -1 means no location.
 */
package com.calterix.android.locator.bundle;

import com.calterix.android.locator.base.GOinError;
import com.calterix.android.locator.base.LocationServiceManager;
import com.calterix.android.locator.base.MacAddress;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Bundle_WifiServices extends Bundle_BaseWebService {

	static private final String NAMESPACE = "http://wifipositionservices.example/";
	static private final String ServiceURL_TEST 	= "https://locationidfinder.webservices.example/WifiServices.asmx";

	
	public Bundle_WifiServices(){
		super(ServiceURL_TEST, NAMESPACE);
	}
	

	/**
	 * Returns the first LocationID text found. A State of "Failed", a reply with no id, or any
	 * exception during parsing gives -1. Clearing currentName at end tags keeps whitespace between
	 * elements from being read as a value.
	 */
	protected int parseGOinLocationResult(String s) {

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(s));
			String currentName = "";

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.END_TAG:
					currentName = "";
					break;
				case XmlPullParser.START_TAG:
					currentName = xpp.getName();
					break;
				case XmlPullParser.TEXT:
					String nodeString = xpp.getText();
					if (currentName.equalsIgnoreCase("LocationID"))
						return Integer.parseInt(nodeString);
					else if (currentName.equalsIgnoreCase("State")) {
						if (nodeString.equalsIgnoreCase("Failed")) {
							return -1;
						}
					}
					
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}

		} catch (Exception e) {
			// finished
		}

		return -1;
	}

	public int getLocationID(MacAddress[] macs, GOinError statusError) {
		String opName = "GetLocation";

		StringBuilder builder = new StringBuilder();
		builder.append("<apikey>");
		builder.append(LocationServiceManager.getInstance().getApiKey());
		builder.append("</apikey> ");

		builder.append("<macAdresses> ");

		// An empty array still sends an empty macAdresses element.
		for (int i=0; i<macs.length; i++){
			builder.append("<string>");
			builder.append(macs[i].toString());
			builder.append("</string>");
		}

		builder.append("</macAdresses> ");

		String res = call(opName, builder.toString(), statusError);

		int locationID = parseGOinLocationResult(res);
		return locationID;
	}
}
