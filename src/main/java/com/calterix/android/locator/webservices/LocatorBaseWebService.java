/*
 * Sends SOAP 1.2 requests to one service URL by HTTP POST and returns the raw response text. Each
 * of the three request methods builds the same envelope around a method element in
 * serviceNamespace, posts it, and reads the whole reply into a string. The TreeMap overload
 * escapes each parameter value itself, while the String overloads insert a ready-made XML
 * fragment. execute hands its result to a Handler as a Message, and callAsync runs execute on a
 * new thread. Both assignments of serviceURL here pass through withHostSetting, so a host override
 * applies to every later request.
 */
package com.calterix.android.locator.webservices;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.TreeMap;

public class LocatorBaseWebService {
	/**
	 * Written as the xmlns of the method element in every request body; fixed at construction.
	 */
	private final String serviceNamespace;
	/**
	 * Every request goes to this URL; renameServiceUrl can replace it, and because it is
	 * protected, subclasses can also set it directly, bypassing withHostSetting.
	 */
	protected String serviceURL;	//Bsp: http://localhost/my.asmx
	
	public LocatorBaseWebService(String ServiceURL, String serviceNamespace){
		this.serviceURL = withHostSetting(ServiceURL);
		this.serviceNamespace = serviceNamespace;
	}
	
	public void renameServiceUrl(String ServiceURL){
		serviceURL = withHostSetting(ServiceURL);
	}

	/**
	 * The system property "webservices.host" (e.g. http://127.0.0.1:8089), when set,
	 * replaces the scheme and host of a service URL.
	 */
	public static String withHostSetting(String url){
		// The property is read on each call, so setting it later affects only URLs built after
		// that.
		String host = System.getProperty("webservices.host");
		if(host == null || host.isEmpty())
			return url;
		int pathStart = url.indexOf('/', url.indexOf("://") + 3);
		return host + (pathStart < 0 ? "" : url.substring(pathStart));
	}
	
	/**
	 * Parameters are written in ascending key order because TreeMap iterates sorted, with each key
	 * used unescaped as an element name. Returns the response body, or an empty string on any
	 * exception, so callers cannot tell a failure from an empty reply.
	 */
	protected String call(String methodName, TreeMap<String, String> parameters){
			String soapString = "";
			
			//Header SOAP
			soapString += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
			soapString += "<soap12:Envelope ";
			soapString += "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ";
			soapString += "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" ";
			soapString += "xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">";
			soapString += "<soap12:Body>";
			
			soapString +=  "<" + methodName + " xmlns=\"" + serviceNamespace + "\">";
			Iterator<String> iterator = parameters.keySet().iterator();
			while(iterator.hasNext()){
				//Inhalte der Parameter
				String key = iterator.next();
				soapString += "<"+key+">";
				// htmlEncode escapes characters such as < and & so a value cannot break the
				// element structure.
				soapString += TextUtils.htmlEncode(parameters.get(key));
				soapString += "</"+key+">";
			}
			soapString += "</" + methodName + ">";
			
			//Load SOAP
			soapString += "</soap12:Body>";
			soapString += "</soap12:Envelope>";
			try {
				URL url = new URL(serviceURL);
				
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				
				conn.setRequestMethod("POST");
				conn.setDoOutput( true );
				conn.setDoInput( true );
				
				conn.setRequestProperty( "Content-Type", "text/xml; charset=utf-8" );                                
				// The length counts UTF-8 bytes rather than chars, so a character such as ä adds
				// two.
				conn.setRequestProperty( "Content-Length", Integer.toString( soapString.getBytes("UTF-8").length ) );
			 
				conn.connect();
				
				OutputStreamWriter writer = new OutputStreamWriter( conn.getOutputStream());
				writer.write(soapString, 0, soapString.length() );
				writer.flush();
				writer.close();
				
				InputStreamReader reader = new InputStreamReader(conn.getInputStream());
				
				StringBuilder sb = new StringBuilder();
				
				int read = 0;
				
				// read returns -1 only at end of stream, so chunks are appended until the server's
				// body is exhausted; a fresh 100000-char buffer is allocated on each pass.
				do {
					char[] temp = new char[100000];
					read = reader.read(temp);
					
					if(read != -1)
						sb.append(temp, 0, read);
				}while(read != -1);
				reader.close();
				
				conn.disconnect();
				
				return sb.toString();
			} catch (Exception e) {                                                 
				return "";
			}
		}
	
	/**
	 * Blocking worker behind callAsync; params must already be an XML fragment, as it is inserted
	 * unescaped. When the request completes or fails with MalformedURLException or IOException,
	 * one Message reaches the handler with what 0 and obj holding the response text or an empty
	 * string.
	 */
	protected void execute(String methodeName, String params, Handler handler){
		
		String soapString = "";
		
		//Header SOAP
		soapString += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		soapString += "<soap12:Envelope ";
		soapString += "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ";
		soapString += "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" ";
		soapString += "xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">";
		soapString += "<soap12:Body>";
		
		soapString +=  "<" + methodeName + " xmlns=\"" + serviceNamespace + "\">";
		soapString += params;
		soapString += "</" + methodeName + ">";
		
		//Load SOAP
		soapString += "</soap12:Body>";
		soapString += "</soap12:Envelope>";
		
		HttpURLConnection conn = null;
		String result = null;
		try {

			URL url = new URL(serviceURL);
			conn = (HttpURLConnection) url.openConnection();

			// Waits at most 10 seconds for the connection to open; no read timeout is set here.
			conn.setConnectTimeout(10000);
			
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);

			conn.setRequestProperty("Content-Type",
					"text/xml; charset=utf-8");
			conn.setRequestProperty("Content-Length",
					Integer.toString(soapString.getBytes("UTF-8").length));

			conn.connect();

			OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
			writer.write(soapString, 0, soapString.length());
			writer.flush();

			InputStreamReader reader = new InputStreamReader(conn.getInputStream());

			StringBuilder sb = new StringBuilder();

			int read = 0;

			do {
				char[] temp = new char[100000];
				read = reader.read(temp);

				if (read != -1)
					sb.append(temp, 0, read);
			} while (read != -1);

			reader.close();
			conn.disconnect();
			
			result = sb.toString();

		} catch (MalformedURLException e) {
			e.printStackTrace(); // TODO Handle
									// MalformedURLException
		} catch (IOException e) {
			e.printStackTrace(); // TODO Handle connection
									// error
		}finally{
			// Runs after an exception too, so the connection is released even when the reads above
			// were skipped.
			if (conn != null) {
				conn.disconnect();
			}
		}

		// result is still null when an exception was caught, so the handler receives an empty
		// string rather than null.
		if(result == null)
			result = "";
		
		Message message = new Message();
		message.obj = result;
		message.what = 0;
		// sendMessage queues the message on the handler's Looper thread, so when run through
		// callAsync the result crosses back from the worker thread.
		handler.sendMessage(message);
	}
	
	/**
	 * Starts a new thread for each call and returns at once; the outcome arrives only through
	 * handler.
	 */
	protected void callAsync(final String methodName, final String params, final Handler handler){
		new Thread(new Runnable() {
			@Override
			public void run() {
				execute(methodName, params, handler);
			}
		}).start();

	}

	/**
	 * Blocking counterpart of execute: same envelope with an unescaped params fragment and a
	 * 10-second connect timeout, but the response is returned, with an empty string on any
	 * exception. Android forbids network access on the main thread, so call this from a background
	 * thread.
	 */
	protected String call(String methodName, String params) {
		
		String soapString = "";
		
		// Header SOAP
		soapString += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		soapString += "<soap12:Envelope ";
		soapString += "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ";
		soapString += "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" ";
		soapString += "xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">";
		soapString += "<soap12:Body>";

		soapString += "<" + methodName + " xmlns=\""
				+ serviceNamespace + "\">";
		soapString += params;
		soapString += "</" + methodName + ">";

		// Load SOAP
		soapString += "</soap12:Body>";
		soapString += "</soap12:Envelope>";
		
		try {
			URL url = new URL(serviceURL);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			
			conn.setConnectTimeout(10000);

			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);

			conn.setRequestProperty("Content-Type",
					"text/xml; charset=utf-8");
			conn.setRequestProperty("Content-Length",
					Integer.toString(soapString.getBytes("UTF-8").length));

			conn.connect();

			OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
			writer.write(soapString, 0, soapString.length());
			writer.flush();

			InputStreamReader reader = new InputStreamReader(conn.getInputStream());

			StringBuilder sb = new StringBuilder();

			int read = 0;

			do {
				char[] temp = new char[100000];
				read = reader.read(temp);

				if (read != -1)
					sb.append(temp, 0, read);
			} while (read != -1);
			reader.close();

			conn.disconnect();
			
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
