/*
 * Reports an app install to the Graph "activities" endpoint and reads back install attribution.
 * The attribution id comes from the Facebook app's content provider, and the app key and token
 * come from data/buildenv.properties. getFacebookCampaign and getFacebookInstallDetails send the
 * same form POST and differ only in what they return: campaign_id or the whole reply object, and
 * only when the reply's is_fb is true. Both block on network I/O, so Android requires them to run
 * off the main thread. Any failure is caught and printed, and the method returns null.
 */
package com.draviria.social.facebook;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.draviria.Log.Log;
import com.draviria.util.BuildEnvHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FacebookUtility {
	
	/**
	 * Content provider and column queried for the install attribution id.
	 */
	public static final Uri ATTRIBUTION_ID_CONTENT_URI =
			 Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
	public static final String ATTRIBUTION_ID_COLUMN_NAME = "aid";


	/**
	 * Returns null when the provider is absent or has no rows; only the first row is read.
	 */
	public static String getAttributionId(ContentResolver contentResolver) {
	    String[] projection = { ATTRIBUTION_ID_COLUMN_NAME };
	    Cursor c = contentResolver.query(ATTRIBUTION_ID_CONTENT_URI, projection, null, null, null);
	    String attributionId = null;
	    if (c != null && c.moveToFirst()) {
	        attributionId = c.getString(c.getColumnIndex(ATTRIBUTION_ID_COLUMN_NAME));
	        c.close();                        
	    }
	    return attributionId;
	}
	
	public static String getFacebookCampaign(Context context) {
	    InputStream instream = null;
		try {
			
			 String attribution = getAttributionId(context.getContentResolver());
			 // The properties file is read on every call; a missing key leaves its value null.
			 BuildEnvHelper envHelper = new BuildEnvHelper(
	                    "data/buildenv.properties", context);
			 String facebookToken = envHelper.getEnvProperty("facebook_app_token");
			 String facebookKey = envHelper.getEnvProperty("facebook_app_key");
		   
		    DefaultHttpClient httpclient = null;
		    HttpPost httpPostRequest = null;
		    String facebookActivityUrl = "https://graph.facebook.com/" + facebookKey + "/activities/";
	    
			 httpclient = new DefaultHttpClient();
			 httpPostRequest = new HttpPost(facebookActivityUrl); 
			 // Add your data
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		        Log.d("FACEBOOK CAMPAIGN", "app_key:: "+facebookKey + "  attribution:: " + attribution );
		        // The form body carries the app token, the fixed MOBILE_APP_INSTALL event and the
		        // attribution id, which may be null.
		        nameValuePairs.add(new BasicNameValuePair("access_token", facebookToken));
		        nameValuePairs.add(new BasicNameValuePair("event", "MOBILE_APP_INSTALL"));
		        nameValuePairs.add(new BasicNameValuePair("attribution", attribution)); 
	
		        UrlEncodedFormEntity pEntity = new UrlEncodedFormEntity(nameValuePairs);
		        httpPostRequest.setEntity(pEntity);
		        
		        // This call is synchronous; the status code is only logged, and the body is read
		        // whatever the code.
		        HttpResponse response = httpclient.execute(httpPostRequest);
		        HttpEntity entity = response.getEntity();
		        
		        Log.d("FACEBOOK CAMPAIGN", "responseCode:: " + response.getStatusLine().getStatusCode());
	            if (entity != null) {
	                instream = entity.getContent();
	                String result = convertStreamToString(instream);
	                instream.close();
	                Log.d("FACEBOOK CAMPAIGN", "response:: " + result);
	                // A body of "true", or any body that is not a JSON object, ends in a null
	                // return.
	                if(result != null && !result.equalsIgnoreCase("true")){
	                	JSONObject resultObj=new JSONObject(result);
	                	// getBoolean throws when is_fb is missing, and getString throws when
	                	// campaign_id is missing; both are caught, so the result is null.
	                	if(resultObj.getBoolean("is_fb")){
	                		return resultObj.getString("campaign_id");
	                	}
	                }
	            }
	            else
	                Log.d("FACEBOOK CAMPAIGN", "Bad Response Code, in postThroughURL for URL");
	         } catch (Exception ex) { 
	             ex.printStackTrace(); 
	         }
	    return null;
	}
	
	/**
	 * Same request as getFacebookCampaign, but returns the whole reply so callers can read
	 * campaign_id and any other fields.
	 */
	public static JSONObject getFacebookInstallDetails(Context context) {
	    InputStream instream = null;
		try {
			
			 String attribution = getAttributionId(context.getContentResolver());
			 BuildEnvHelper envHelper = new BuildEnvHelper(
	                    "data/buildenv.properties", context);
			 String facebookToken = envHelper.getEnvProperty("facebook_app_token");
			 String facebookKey = envHelper.getEnvProperty("facebook_app_key");
		   
		    DefaultHttpClient httpclient = null;
		    HttpPost httpPostRequest = null;
		    String facebookActivityUrl = "https://graph.facebook.com/" + facebookKey + "/activities/";
	    
			 httpclient = new DefaultHttpClient();
			 httpPostRequest = new HttpPost(facebookActivityUrl); 
			 // Add your data
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		        Log.d("FACEBOOK INSTALL", "app_key:: "+facebookKey + "  attribution:: " + attribution );
		        nameValuePairs.add(new BasicNameValuePair("access_token", facebookToken));
		        nameValuePairs.add(new BasicNameValuePair("event", "MOBILE_APP_INSTALL"));
		        nameValuePairs.add(new BasicNameValuePair("attribution", attribution)); 
	
		        UrlEncodedFormEntity pEntity = new UrlEncodedFormEntity(nameValuePairs);
		        httpPostRequest.setEntity(pEntity);
		        
		        HttpResponse response = httpclient.execute(httpPostRequest);
		        HttpEntity entity = response.getEntity();
		        
		        Log.d("FACEBOOK INSTALL", "responseCode:: " + response.getStatusLine().getStatusCode());
	            if (entity != null) {
	                instream = entity.getContent();
	                String result = convertStreamToString(instream);
	                instream.close();
	                Log.d("FACEBOOK INSTALL", "response:: " + result);
	                // Same result rules as getFacebookCampaign: "true", a non-object body or a
	                // missing is_fb all give null.
	                if(result != null && !result.equalsIgnoreCase("true")){
	                	JSONObject resultObj=new JSONObject(result);
	                	if(resultObj.getBoolean("is_fb")){
	                		return resultObj;
	                	}
	                }
	            }
	            else
	                Log.d("FACEBOOK INSTALL", "Bad Response Code, in postThroughURL for URL");
	         } catch (Exception ex) { 
	             ex.printStackTrace(); 
	         }
	    return null;
	}
	
	/**
	 * Reads the whole stream with the platform default charset and adds "\n" after each line, so
	 * "a\r\nb" becomes "a\nb\n". An IOException keeps what was read so far, and the stream is
	 * closed in every case.
	 */
	private static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
