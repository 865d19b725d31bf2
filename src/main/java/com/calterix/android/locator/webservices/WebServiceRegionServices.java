/*
 * Asks the region service for a scan interval and, when the asynchronous reply arrives, stores the
 * parsed value both here and in GlobalDataLocator.
 */
package com.calterix.android.locator.webservices;

import android.os.Handler;
import android.os.Message;

import com.calterix.android.locator.base.GlobalDataLocator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebServiceRegionServices extends LocatorBaseWebService {
	private static final String NAMESPACE = "http://region.webservices.example";
	private final static String ServiceURL = "https://region.webservices.example/RegionServices.asmx";
	
	private int scanIntervalInMsec=0;
	
	private Handler handler;
	
	public WebServiceRegionServices() {
		super(ServiceURL, NAMESPACE);
	}
	
	public int getScanIntervalInMsec() {
		return scanIntervalInMsec;
	}
	
	/**
	 * Creates the Handler on the calling thread, which therefore needs a Looper; the reply is
	 * processed later on that same thread.
	 */
	public void getScanInterval(String apiKey){
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// checking for success/error
				if (msg.what == 0) {
					// If obj is not a String, the previously stored interval is pushed on
					// unchanged.
					if(msg.obj instanceof String){
						String str = (String)msg.obj;
						// Parsing the receved value
						Pattern apIntervalPattern = Pattern.compile("<GetScanIntervalResult>.*</GetScanIntervalResult>");
						Matcher matcher = apIntervalPattern.matcher(str);
						
						// A missing result element, including the empty string from a failed
						// request, or non-numeric content between the tags sets -1.
						if(matcher.find()){
							String scanIntervalString = matcher.group().replace("<GetScanIntervalResult>", "").replace("</GetScanIntervalResult>", "");
							try {
								scanIntervalInMsec = Integer.parseInt(scanIntervalString);
							} catch (Exception e) {
								scanIntervalInMsec = -1;
							}
						}else{
							scanIntervalInMsec = -1;
						}
					}
					
					// Put value to GlobalDataLocator variable
					GlobalDataLocator.getInstance().setScanIntervalInMsec(scanIntervalInMsec);
				}
			}
		};
		super.callAsync("GetScanInterval", "<apiKey>"+apiKey+"</apiKey> ", handler);
	}

}
