/*
 * Sends event logs as HTTP requests on a pool of four threads, so at most four run at once and the
 * rest queue. process builds a query URL from name-value pairs; processURL takes a ready URL.
 */
package com.draviria.events;

import com.draviria.Log.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;

public class LogSender {
	private Executor sender;
	private int MAX_FAIL_CAOUNT = 3;

	public LogSender() {
		sender = Executors.newFixedThreadPool(4);
	}

	
	/**
	 * Example: base log with a=1 and b=x y gives log?a=1&b=x+y, since a ? or & is added, each pair
	 * with non-null name and value is appended with only its value encoded, and the last character
	 * is trimmed; with no pairs the added ? is trimmed again.
	 */
	public void process(String baseurl, List<NameValuePair> queries) {
		
		if(!baseurl.contains("?")) {
			baseurl += "?";
		} else if(!baseurl.endsWith("?") && !baseurl.endsWith("&")) {
			baseurl += "&";
		}
		
		for(Iterator<NameValuePair> it = queries.iterator(); it.hasNext();) {
			NameValuePair pair = null;
			try{
				pair = it.next();
				if(pair.getName() != null && pair.getValue() != null) {
					baseurl += pair.getName() + "=" + "" + URLEncoder.encode(pair.getValue(), "UTF-8") + "" +	"&";
					
				}
				
			}catch(Exception e) {
				System.out.println("EVENT-MANAGER : Invalid paramter: "+pair.getValue());
				e.printStackTrace();
			}
		}
		
		// Drop the trailing separator
		baseurl = baseurl.substring(0, baseurl.length() - 1);
		
		sender.execute(new RequestSender(baseurl));
		
	}

	
	public void processURL(String urlString) {
		sender.execute(new RequestSender(urlString));
	}
	

	private class RequestSender implements Runnable {
		String urlString;
		int failCount = 0;
		
		RequestSender(String urlString) {
			this.urlString = urlString;
			failCount = 0;
		}
		
		@Override
		public void run() {
			
			try {
			    // Send request
			    URL url = new URL(urlString);
			    URLConnection conn = url.openConnection();
			    conn.setDoOutput(true);
			    // Opening the input stream sends the request; the response is never read.
			    conn.setConnectTimeout(1000);

			    // Get the response
			    new BufferedReader(new InputStreamReader(conn.getInputStream()));
			    Log.d("EVENT-MANAGER","Successfully logged for url : "+urlString);
			} catch (Exception e) {
				e.printStackTrace();
				//Schedule a retry
				if(failCount <= MAX_FAIL_CAOUNT) {
					// The same RequestSender is resubmitted while failCount is at most
					// MAX_FAIL_CAOUNT, so the count carries over between attempts.
					Log.d("EVENT-MANAGER","Retrying logging for url : "+urlString);
					sender.execute(this);
					failCount++;
				}
			}
		}
	}

}
