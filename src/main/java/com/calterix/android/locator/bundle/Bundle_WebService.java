/*
 * Builds XML request bodies for the bundle service and turns the XML replies into
 * Bundle_LocationInfos and Bundle_Infos with an XmlPullParser. Request parameters are joined as
 * XML fragments and passed to the inherited call together with the operation name. Both parsers
 * walk the event stream while remembering the latest tag name, and each TEXT event is stored in
 * the field that this name selects. Any exception during parsing, including a bad number, makes
 * the parser return null instead of a partial result.
 */
package com.calterix.android.locator.bundle;

import com.calterix.android.locator.base.GOinError;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class Bundle_WebService extends Bundle_BaseWebService {
	
	static private final String NAMESPACE = "http://tilesservices.webservice.example";
	static private final String ServiceURL_TEST 	= "https://tilesservices.webservices.example/BundleServices.asmx";

	/**
	 * Sent as the hash element of every request.
	 */
	private static final String BUNDLE_CHECK_UID = "YOUR_BUNDLE_CHECK_UID";

	public Bundle_WebService(){
		super(ServiceURL_TEST, NAMESPACE);
	}
	

	/**
	 * Sets the service URL to the same address the constructor already uses.
	 */
	public void switchToTestServer(){
		super.renameServiceUrl(ServiceURL_TEST);
	}
	
	/**
	 * Sends the fixed device id "Test"; the result is null when parsing fails.
	 */
	public Bundle_LocationInfos getLocationInfos(){
		String opName = "GetLocationInfos";
		String paramString = "";
		paramString += "<hash>";
		paramString += BUNDLE_CHECK_UID;
		paramString += "</hash>";
		paramString += "<deviceUID>";
		paramString += "Test";
		paramString += "</deviceUID>";
			
		String res = super.call(opName, paramString, null);
		
		return parseLocationInfos(res);
	}
	
	static private final String TAG_LOCATION_ID = "LocationID";
	
	
	/**
	 * Tag names are matched without regard to case. A LocationInfo is added only at its end tag,
	 * and only when its start tag created the object.
	 */
	protected Bundle_LocationInfos parseLocationInfos(String s) {

		Bundle_LocationInfos ret = new Bundle_LocationInfos();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(s));
			// Name of the last start or end tag seen; TEXT events are routed by it.
			String currentName = "";

			Bundle_LocationInfo nextInfo = null;

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.END_TAG:
					currentName = xpp.getName();
					if (currentName.equalsIgnoreCase("LocationInfo")) {
						if (nextInfo != null)
							ret.add(nextInfo);
						nextInfo = null;
					}
					break;
				case XmlPullParser.START_TAG:
					currentName = xpp.getName();
					if (currentName.equalsIgnoreCase("LocationInfo")) {
						nextInfo = new Bundle_LocationInfo();
					}
					break;
				case XmlPullParser.TEXT:
					String nodeString = xpp.getText();
					if (currentName.equalsIgnoreCase(TAG_LOCATION_ID)) {
						nextInfo.setLocationID(Integer.parseInt(nodeString));
					} else if (currentName.equalsIgnoreCase("LocationName")) {
						nextInfo.setLocationName(nodeString);						
					}
					break;
				default:
					// ignore
					break;
				}
				eventType = xpp.next();
			}

		} catch (Exception e) {
			return null;
		}

		return ret;
	}
	
	/**
	 * Each query writes its own XML through toXml. The reply is parsed whatever statusError says,
	 * and Bundle_Updater checks both the status and a null result.
	 */
	public Bundle_Infos getBundleInfos(Bundle_Query[] querys, GOinError statusError){
		
		String opName = "GetBundleInfos";
		StringBuilder builder = new StringBuilder();
		builder.append("<hash>");
		builder.append(BUNDLE_CHECK_UID);
		builder.append("</hash> ");
		
		builder.append("<bundleQueries> ");
		for (int i=0; i<querys.length; i++){
			builder.append(querys[i].toXml());
		}
		builder.append("</bundleQueries> ");
		
		String res = call(opName, builder.toString(), statusError);
		return parseBundleInfo(res);
	}

	static private final String TAG_GET_BUNDLE_INFO_RESULT = "GetBundleInfosResult";
	static private final String TAG_BUNDLE_INFO = "BundleInfo";
	static private final String TAG_BUNDLE_NAME = "BundleName";
	static private final String TAG_BUNDLE_VERSION = "BundleVersion";
	static private final String TAG_BUNDLE_REVISION = "BundleRevision";
	static private final String TAG_BUNDLE_STATE = "BundleState";
	static private final String TAG_DOWNLOAD_URL = "DownloadURL";
	static private final String TAG_BUNDLE_SIZE = "BundleSize";
	static private final String TAG_PROPERTIES = "Properties";
	static private final String TAG_BUNDLE_PROPERTY = "BundleProperty";
	static private final String TAG_KEY = "Key";
	static private final String TAG_VALUE = "Value";
	
	/**
	 * Unlike parseLocationInfos, names must match exactly, including case. The result list is
	 * created only at the GetBundleInfosResult start tag, so a reply without that element yields
	 * null. Each BundleInfo is appended at its end tag.
	 */
	protected Bundle_Infos parseBundleInfo(String s) {

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(s));

			int eventType = xpp.getEventType();
			String currentName = "";
			
			Bundle_Infos ret = null;
			Bundle_Info nextInfo = null;
			Bundle_Property nextProperty = null;
			
			while (eventType != XmlPullParser.END_DOCUMENT ){
				switch (eventType) {
				case XmlPullParser.END_TAG:
					currentName = xpp.getName();
					
					// An info that ends before GetBundleInfosResult has started is not kept.
					if (currentName.equals(TAG_BUNDLE_INFO)){
						if (ret != null)
							ret.add(nextInfo);
					}else if (currentName.equals(TAG_PROPERTIES)){
						// do nothing
					}else if (currentName.equals(TAG_BUNDLE_PROPERTY)){
						// A property is attached to the current info only at its end tag, and is
						// then cleared so later Key/Value text cannot change it.
						if (nextProperty != null && nextInfo!=null){
							nextInfo.addProperty(nextProperty);
							nextProperty = null;
						}
					}
					
					break;
				case XmlPullParser.START_TAG:
					currentName = xpp.getName();
					
					if (currentName.equals(TAG_GET_BUNDLE_INFO_RESULT)){
						ret = new Bundle_Infos();
					}else if (currentName.equals(TAG_BUNDLE_INFO)){
						nextInfo = new Bundle_Info();
					}else if (currentName.equals(TAG_BUNDLE_PROPERTY)){
						nextProperty = new Bundle_Property();
					}else if (currentName.equals(TAG_PROPERTIES)){
						// A Properties start tag empties the current info's property list before
						// the new BundleProperty entries are added.
						if (nextInfo != null){
							nextInfo.clearProperties();
						}
					}
					
					break;
				case XmlPullParser.TEXT:
					String nodeString = xpp.getText();
					
					// LocationID uses the constant defined for parseLocationInfos.
					if (currentName.equals(TAG_LOCATION_ID)){
						nextInfo.setLocationID(Integer.parseInt(nodeString));					
					}else if (currentName.equals(TAG_BUNDLE_NAME)){
						nextInfo.setBundleName(nodeString);
					}else if (currentName.equals(TAG_BUNDLE_STATE)){
						nextInfo.setBundleState(nodeString);
					}else if (currentName.equals(TAG_BUNDLE_VERSION)){
						nextInfo.setBundleVersion(Integer.parseInt(nodeString));
					}else if (currentName.equals(TAG_BUNDLE_REVISION)){
						nextInfo.setBundleRevision(Integer.parseInt(nodeString));
					}else if (currentName.equals(TAG_DOWNLOAD_URL)){
						nextInfo.setDownloadURL(nodeString);
					}else if (currentName.equals(TAG_BUNDLE_SIZE)){
						nextInfo.setBundleSize(Integer.parseInt(nodeString));
					}else if (currentName.equals(TAG_KEY)){
						nextProperty.setKey(nodeString);
					}else if (currentName.equals(TAG_VALUE)){
						nextProperty.setValue(nodeString);
					}
					
					break;
				default:
					//ignore
					break;
				}
				eventType = xpp.next();
			}
			
			
			return ret;
		} catch (Exception e) {
			String errMsg = e.getMessage();
			return null;
		}
		
	}
	
	public void notifyReady(){
		
	}
	
}
