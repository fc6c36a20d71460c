/*
 * Handles one install-referral intent per start. It loads build-environment settings, stores the
 * referrer extras and the parsed UTM values in the app_data shared preferences, and relays the
 * intent, which may have been rewritten, to the Fiksu and Google Analytics receivers. Between
 * those relays it sends an app-install event and a Facebook install-details event through
 * EventManager. Both events are built from instance fields that the parsing steps fill in, so the
 * parsing steps must run first. A Google build with apps data enabled also reports the installed
 * apps.
 */
package com.draviria.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.fiksu.asotracking.InstallTracking;
import com.google.android.apps.analytics.AnalyticsReceiver;
import com.draviria.Log.Log;
import com.draviria.events.EventManager;
import com.draviria.intl.IntlUtils;
import com.draviria.social.facebook.FacebookUtility;
import com.draviria.util.BuildEnvHelper;
import com.draviria.util.Constants;
import com.draviria.util.Utilities;
import com.kiwiup.promotion.KiwiPromotion;
import com.tapjoy.TapjoyReferralTracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class InstallTrackingService extends IntentService {

	private static final String TAG = InstallTrackingService.class.getName();

	private Context context = null;
	String fbCampaign = null;
	String fbMedium = null;
	String fbResponse = null;
	/**
	 * Stays 0 unless a Facebook request gets a response.
	 */
	int fbResponseCode;
	
	// UTM params
	String utmSource = "organic";
	String utmCampaign = "";
	String utmMedium = "";
	String utmContent = "";
	String utmOther = "";

	/**
	 * Both URLs are replaced by initEnvConfig before any event is sent.
	 */
	String baseServerUrl = "http://qa.tracking.example/at/";
	String eventServerUrl = "http://qa.tracking.example/at//clientevents";

	boolean googleAppStore = false;
	boolean sendAppsData = false;

	String fbAttributionId = "";
	String fbAPIUrl = "";
	String fbResponseStr = "";
	String fbAccessToken = "";
	String fbAppKey = "";
	/**
	 * The event name posted in the Facebook form.
	 */
	String fbEvent = "MOBILE_APP_INSTALL";
	
	boolean isFBInstall = false;
	/**
	 * Set only once the Facebook POST returns, so false means the request was not made or threw
	 * before completing.
	 */
	boolean isFbApiCallMade = false;
	
	
	public InstallTrackingService() {
		super("InstallTrackingService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		this.context = getApplicationContext();

		// INITIALIZATIONS BLOCK
		initEnvConfig(context);
		Intent modifiedIntent = processAndModifyIntent(context, intent);
		
		// RELAY TO RECEIVERS AND SEND EVENTS
		AnalyticsReceiver googleAnalyticsReceiver = new AnalyticsReceiver();
		// Fiksu's receiver, and Google's below, get the intent after any tapjoy rewrite.
		InstallTracking fiksuAnalyticsReceiver = new InstallTracking();
		fiksuAnalyticsReceiver.onReceive(context, modifiedIntent);
		// The events are sent after parsing so that they carry the UTM values just recorded.
		sendAppInstallEvent(context);
		sendFBAppInstallDetailsEvent(context);
		googleAnalyticsReceiver.onReceive(context, modifiedIntent);
		
		if (googleAppStore && sendAppsData) {
			Log.d("MyAnalyticsReceiver", "logging apps");
			KiwiPromotion.sendInstalledApps(context, baseServerUrl, "0", 24 * 3600);
		}
	}

	/**
	 * Builds eventServerUrl as the base URL followed by /clientevents? and the locale extension;
	 * for a base B the result is B/clientevents?<locale ext>. It also sets the global
	 * Constants.REFERRER_KEY.
	 */
	private void initEnvConfig(Context context) {
		BuildEnvHelper buildEnvHelper = new BuildEnvHelper("data/buildenv.properties", context);
		baseServerUrl = buildEnvHelper.getServerBaseUrl();		
		eventServerUrl = baseServerUrl + "/clientevents?" + IntlUtils.getLocaleExt();
		Constants.REFERRER_KEY = buildEnvHelper.getProperty("referrer_key");
		
		googleAppStore = buildEnvHelper.isGoogleBuild();
		sendAppsData = buildEnvHelper.sendAppsDataEnabled();
	}
	
	/**
	 * Stores install receiver data into shared preferences and, for tapjoy referrals,
	 * replaces the REFERRER_KEY extra of the returned intent.
	 */
	public Intent processAndModifyIntent(Context context, Intent intent) {
		
		// The file is named after the package plus .app_data; mode 0 is MODE_PRIVATE.
		SharedPreferences settings = context.getSharedPreferences(context.getPackageName() + "." 
																  + "app_data", 0);
		SharedPreferences.Editor editor = settings.edit();
		
		// This is the same object as the incoming intent, not a copy, so the tapjoy rewrite also
		// changes the caller's intent.
		Intent modifiedIntent = intent;
		try {
			Bundle extras = intent.getExtras();
			// The raw extras go into the editor and utmOther before the referrer lookup, so they
			// are recorded even if the lookup fails.
			recordRawIntentExtras(extras, editor);
			// A null extras bundle makes this line throw; the outer catch then stores utm_source
			// as unknown together with the stack trace.
			String referrerString = extras.getString(Constants.REFERRER_KEY);
			
			if (referrerString != null) {
				try {
					recordReferrerIntent(context, intent, modifiedIntent, editor, referrerString);
				} catch (Exception ex) {
					String bundleData = "INTENT RECEIVED: ";
					if (extras != null) {
						for (String key : extras.keySet()) {
							bundleData += key + ":" + extras.getString(key) + "__"; 
						}
						bundleData += "\n Exception stacktrace: \n" + Utilities.stackToString(ex);
					}					
					editor.putString("utm_source", "unknown");
					editor.putString("intent_exception", bundleData);
					editor.commit();
				}
			}
		} catch(Exception ex) {
			String message = "Received intent but could not parse :" + Constants.REFERRER_KEY;
			message  += "\nException stacktrace : \n";
			message  += Utilities.stackToString(ex);			
			editor.putString("utm_source", "unknown");
			editor.putString("intent_exception", message);
			editor.commit();
		}
        return modifiedIntent;
	}
	
	/**
	 * Joins each non-null key as key:value__ in keySet order; for example, extras {a=1, b=2} give
	 * a:1__b:2__. Bundle.getString returns null for values that are not strings.
	 */
	private void recordRawIntentExtras(Bundle extras, SharedPreferences.Editor editor) {
		String bundleData = "";
		if (extras != null) {
			for (String key : extras.keySet()) {
				if (key != null)
					bundleData += key + ":" + extras.getString(key) + "__";
			}
		}
		editor.putString("utm_other", bundleData);
		utmOther = bundleData;
	}
	
	/**
	 * Processes & modifes intent (if required) to record string of form -
	 * "utm_source=<>&utm_medium=<>&utm_campaign=<>&utm_content="
	 * 
	 */
	public void recordReferrerIntent(Context context, Intent intent, Intent modifiedIntent, 
								     SharedPreferences.Editor editor, String referrerString) {
		// Splits the referrer on & and then on =. For example, utm_source=x&foo maps utm_source to
		// x and flags foo as unknown, so others becomes foo:. Only the first two =-pieces are
		// kept, so a=b=c stores a→b.
		Map<String, String> sourceDetails = new HashMap<String, String>(); 
		String[] ss;
		String[] param;
		boolean unknownParameters = false;
		String others = "";
		try {
			ss = referrerString.split("&");
			for (String s : ss) {
				param = s.split("=");
				if (param != null && param.length > 1) sourceDetails.put(param[0], param[1]);
				else {
					unknownParameters = true;
					others += param[0] + ":";
				}
			}
		} catch (Exception e) {
			Log.d("Intent Receiver", "Error in parsing referrel string");
		}
		// Tapjoy referrals are relayed and rewritten first, but the stored UTM values still come
		// from the original string.
		if ("tapjoy".equals(sourceDetails.get("utm_source"))) {
			recordAndSendTapjoyIntent(context, intent, modifiedIntent, editor, referrerString);
		}
		// ACTUAL PARSING DONE
		
		// RECORDING THE INTENT TO SHARED PREFERENCES
		editor.putString("utm_source", sourceDetails.get("utm_source"));
		editor.putString("utm_medium", sourceDetails.get("utm_medium"));
		editor.putString("utm_content", sourceDetails.get("utm_content"));
		editor.putString("utm_campaign", sourceDetails.get("utm_campaign"));
		
		// SET THE CURRENT UTM TAGS
		utmSource = sourceDetails.get("utm_source");
		utmCampaign = sourceDetails.get("utm_campaign");
		utmContent = sourceDetails.get("utm_content");
		utmMedium = sourceDetails.get("utm_medium");
		
		Log.d("Intent Receiver", "Received referrer intent");
		if (unknownParameters) editor.putString("intent_exception", "Unknown parameters while parsing admob/adwords intent : \n" + others);
		// This one commit covers the raw extras, the UTM keys and any tapjoy relay error written
		// earlier to the same editor.
		editor.commit();
	}
	
	// SENDING THE TAPJOY INTENT
	public void recordAndSendTapjoyIntent(Context context, Intent intent, Intent modifiedIntent,
										  SharedPreferences.Editor editor, String referrerString) {
		try {
			// The relay receives the intent before its referrer extra is rewritten below, so
			// tapjoy sees the original referrer.
			TapjoyReferralTracker tapjoytracker = new TapjoyReferralTracker();
			tapjoytracker.onReceive(context, intent);
		} catch (Exception ex) {
			String message = "Error while relaying the intent to tapjoy : \n";
			message += Utilities.stackToString(ex);
			editor.putString("intent_exception", message);
		}
		if (referrerString != null) {
			// Escapes = and & so the whole original referrer fits in one utm_medium value; for
			// example, utm_source=tapjoy&x=1 becomes utm_source__EQ__tapjoy__AND__x__EQ__1.
			String modifierReferrerString = referrerString.replaceAll("=", "__EQ__").replaceAll("&", "__AND__");
			String tapjoyReferrer = "utm_source=tapjoy&utm_campaign=tapjoy&utm_medium=" + modifierReferrerString;
			modifiedIntent.putExtra(Constants.REFERRER_KEY, tapjoyReferrer);
		}
	}
	
	/**
	 * Posts access_token, event and attribution as a form to the app's Graph API activities
	 * endpoint. A JSON reply with is_fb true sets utmSource to apps.facebook.com and takes
	 * utmCampaign and utmMedium from campaign_id and adgroup_id. Those values go to the editor but
	 * are not committed here, so the caller must commit.
	 */
	public void recordFacebookInstallDetails(Context context, SharedPreferences.Editor editor) {
		try {
			fbAttributionId = FacebookUtility.getAttributionId(context.getContentResolver());
			BuildEnvHelper buildEnvHelper = new BuildEnvHelper("data/buildenv.properties", context);
			fbAccessToken = buildEnvHelper.getEnvProperty("facebook_app_token");
			fbAppKey = buildEnvHelper.getEnvProperty("facebook_app_key");
			fbAPIUrl = "https://graph.facebook.com/" + fbAppKey + "/activities/";
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPostRequest = new HttpPost(fbAPIUrl);
		
			// Create new form-encoded entity.
			List<NameValuePair> formParams = new ArrayList<NameValuePair>();
			Log.d("FACEBOOK INSTALL", "app_key:: " + fbAppKey + "  attribution:: " + fbAttributionId);
			formParams.add(new BasicNameValuePair("access_token", fbAccessToken));
			formParams.add(new BasicNameValuePair("event", fbEvent));
			formParams.add(new BasicNameValuePair("attribution", fbAttributionId));
			UrlEncodedFormEntity pEntity = new UrlEncodedFormEntity(formParams);
			// Put the entity in our POST request.
			httpPostRequest.setEntity(pEntity);
			HttpResponse response = httpclient.execute(httpPostRequest);
			// Set as soon as execute returns and before the body is read, so it stays true even if
			// reading or JSON parsing then fails.
			isFbApiCallMade = true;
			HttpEntity entity = response.getEntity();
			fbResponseCode = response.getStatusLine().getStatusCode();
			Log.d("FACEBOOK INSTALL", "responseCode:: " + fbResponseCode);
			if (entity != null) {
				InputStream instream = entity.getContent();
				fbResponse = convertStreamToString(instream);
				instream.close();
				Log.d("FACEBOOK INSTALL", "response:: "+fbResponse);
				
				if (fbResponse != null) {
					if (!fbResponse.equalsIgnoreCase("true")) {
						JSONObject responseJson = new JSONObject(fbResponse);
						if (responseJson.has("is_fb") && responseJson.getBoolean("is_fb")) {
							isFBInstall = true;
							utmCampaign = responseJson.getString("campaign_id");
							utmMedium = responseJson.getString("adgroup_id");
							utmSource = "apps.facebook.com";
							editor.putString("utm_source", utmSource);
							editor.putString("utm_medium", utmMedium);
							editor.putString("utm_campaign", utmCampaign);
							fbCampaign = utmCampaign;
							fbMedium = utmMedium;
						}
					}
				}
				else
					fbResponse = "Response is null";
				
			}
			else {
				fbResponse = "Response entity is null"; 
				Log.d("FACEBOOK INSTALL", "Bad Response Code, in postThroughURL for URL");
			}
		} catch (Exception e) {
			// Any failure leaves the stack trace in fbResponse, which sendFBAppInstallDetailsEvent
			// reports.
			fbResponse = Utilities.stackToString(e);
			e.printStackTrace();
		}
	}

	public void sendAppInstallEvent(Context context) {
		try {
			// Exceptions are logged and swallowed, so a failed send does not stop the send that
			// follows.
			EventManager.init();
			EventManager.logAppInstallEvent(context, eventServerUrl, utmSource, utmCampaign, utmMedium, utmContent, utmOther, 
										    fbAttributionId, fbAPIUrl, fbAccessToken, fbAppKey, fbEvent, isFBInstall, fbCampaign, fbMedium, isFbApiCallMade, fbResponseCode);
		} catch(Exception ex) {
			Log.e("KiwiIntentReceiver", "Error while sending app_install event to the server", ex);
		}
	}
	
	public void sendFBAppInstallDetailsEvent(Context context) {
		try {
			EventManager.init();
			// Sends the same fields as the install event, plus fbResponse.
			EventManager.logFBAppInstallDetailsEvent(context, eventServerUrl, utmSource, utmCampaign, utmMedium, utmContent, utmOther, 
										    fbAttributionId, fbAPIUrl, fbAccessToken, fbAppKey, fbEvent, isFBInstall, fbCampaign, fbMedium, isFbApiCallMade, fbResponseCode, fbResponse);
		} catch(Exception ex) {
			Log.e("KiwiIntentReceiver", "Error while sending app_install event to the server", ex);
		}
	}

	/**
	 * Reads line by line and appends \n after each line, so a body of true becomes "true\n". The
	 * stream is closed in finally, and a read error returns whatever was read before it.
	 */
	private static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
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
