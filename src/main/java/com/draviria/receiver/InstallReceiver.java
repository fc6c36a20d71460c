/*
 * Handles install referrer broadcasts in a fixed order that the steps depend on. initEnvConfig
 * sets Constants.REFERRER_KEY and eventServerUrl, processAndModifyIntent parses the referrer into
 * the utm fields and a per-package SharedPreferences file, and sendAppInstallEvent then sends
 * those fields. Referrers from tapjoy are also relayed to TapjoyReferralTracker, and the intent's
 * referrer extra is rewritten in place. Parse failures are stored under intent_exception with
 * utm_source set to "unknown" instead of being thrown.
 */
package com.draviria.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;

import com.draviria.Log.Log;
import com.draviria.events.EventManager;
import com.draviria.intl.IntlUtils;
import com.draviria.util.BuildEnvHelper;
import com.draviria.util.Constants;
import com.draviria.util.Utilities;
import com.tapjoy.TapjoyReferralTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Intent Receiver for the application installations.
 * 
 */
public class InstallReceiver extends BroadcastReceiver{
	
	/**
	 * These defaults go out with the install event when no "utm_" referrer is parsed;
	 * recordReferrerIntent overwrites them, with null for keys the referrer lacks.
	 */
	String utmSource = "organic";
	String utmCampaign = "";
	String utmMedium = "";
	String utmContent = "";
	String utmOther = "";
	
	String baseServerUrl = "http://qa.server.example/at/";
	String eventServerUrl = baseServerUrl + "/clientevents";
	String customRClassname = "com.draviria.promotion.CustomR";
	
	boolean googleAppStore = false;
	boolean sendAppsData = false;
	boolean sendActiveAppsData = false;
	boolean showAds = false;
	boolean isProdEnvironment = false;
	
	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.d("Intent Receiver", "Received Intent");
		
		// Initialize the config
		initEnvConfig(context);
		
		//------ Begin for Receiving Referrer Intent------------------------//
		// Save the data on the shared preferences and return modified intent
		processAndModifyIntent(context, intent);
		//------ End   Receiving Referrer Intent---------------------------//
		
		// Relay the install event to server for analytics
		sendAppInstallEvent(context);
		
		// PROMOTION MODULE - Only in case of GooglePlayStore
		if(googleAppStore && (sendAppsData || sendActiveAppsData || showAds))
		{
			// Only logs; unlike BootCompleteReceiver, nothing is initialized on this branch.
			System.out.println("MyAnalyticsReceiver - Initializing the service");
		}
	}
	
	private void initEnvConfig(Context context)
	{
		BuildEnvHelper envHelper = new BuildEnvHelper("data/buildenv.properties", context);
		
		baseServerUrl = envHelper.getServerBaseUrl();
		// FROM BUILD ENV
		eventServerUrl = baseServerUrl + "/clientevents?" + IntlUtils.getLocaleExt(); 
		
		// Must be set before processAndModifyIntent, which looks up the referrer extra under this
		// key.
		Constants.REFERRER_KEY = envHelper.getProperty("referrer_key");
		customRClassname = envHelper.getProperty("custom_r_classname");
		
		googleAppStore = envHelper.isGoogleBuild();
		showAds = envHelper.showAdsEnabled();
		sendAppsData = envHelper.sendAppsDataEnabled();
		sendActiveAppsData = envHelper.sendActiveAppsDataEnabled();
		isProdEnvironment = envHelper.isEnvProduction();
	}
	
	/**
	 * Send the install event to the server
	 * @param context
	 */
	public void sendAppInstallEvent(Context context)
	{
		try
		{
			// EventManager.init runs before every send, and any exception from either call is
			// logged so that a failed send does not escape onReceive.
			EventManager.init();
			EventManager.logAppInstallEvent(context, 
					eventServerUrl, 
					utmSource, 
					utmCampaign, 
					utmMedium, 
					utmContent, 
					utmOther);
		}
		catch (Exception e) {
			Log.e("KiwiIntentReceiver", "Error while sending app_install event to the server", e);
		}
			
	}
	
	/**
	 * Process the intent and modify the referrer intent to relay other third party intents.
	 * @param context
	 * @param intent
	 */
	public Intent processAndModifyIntent(Context context, Intent intent)
	{
		// The file name is the package name plus ".app_data", for example
		// "com.example.game.app_data".
		SharedPreferences appDataPreferences = context.getSharedPreferences(context.getPackageName() + "." + "app_data", Context.MODE_PRIVATE);
		Editor appDataEditor = appDataPreferences.edit();
		// ---- Record the referrer intent data here (if present) ------//
		Intent modifiedIntent = intent;
		
		String referrerString = "";
		try
		{
			// Failures in reading the extras or the referrer string land in the outer catch, which
			// stores a generic parse message.
			Bundle extras = intent.getExtras();
			recordRawIntentExtras(extras, appDataEditor);
			referrerString = extras.getString(Constants.REFERRER_KEY);
			try
			{
				// Only referrers beginning with "utm_" are parsed; otherwise the utm fields keep
				// their defaults, and the staged utm_other is written only if some later commit
				// runs.
				if( (referrerString != null) && referrerString.startsWith("utm_"))
				{
					recordReferrerIntent(context, intent, modifiedIntent, appDataEditor, referrerString);
				}
			}
			catch (Exception e) {
				// Dumps every extra as "key:value__" plus the stack trace so the failing intent
				// can be inspected from preferences.
				String errorString = "INTENT RECEIVED: ";
				if(extras != null)
				{
					for (String key : extras.keySet()) 
					{
							errorString = errorString + key + ":" + extras.getString(key) + "__";
					}
					errorString +=  "\n Exception stacktrace: \n" + Utilities.stackToString(e);
				}
				appDataEditor.putString("utm_source", "unknown");
				appDataEditor.putString("intent_exception", errorString );
				appDataEditor.commit();
			}
		}
		catch (Exception e) {
			String errorString = "Received intent but could not parse :" + Constants.REFERRER_KEY;
			errorString +=  "\nException stacktrace : \n" + Utilities.stackToString(e);
			appDataEditor.putString("utm_source", "unknown");
			appDataEditor.putString("intent_exception", errorString );
			appDataEditor.commit();
		}
		
		// This is the same object that was passed in, and the tapjoy path changes its referrer
		// extra in place.
		return modifiedIntent;
	}
	
	/**
	 * Record ALL the intent extras sent by android to be sent to the server
	 * @param extras
	 * @param appDataEditor
	 */
	private void recordRawIntentExtras(Bundle extras, Editor appDataEditor)
	{
		// For extras {referrer: "utm_source=x"}, this builds "referrer:utm_source=x__", which is
		// both staged as utm_other and kept for the install event.
		String otherValue = "";
		if(extras != null)
		{
			for (String key : extras.keySet()) 
			{
				if(key  != null)
				{
					otherValue = otherValue + key + ":" + extras.getString(key) + "__";
				}
			}
		}
		appDataEditor.putString("utm_other", otherValue);
		utmOther = otherValue;
	}
	
	/**
	 * Process the intent and record the relevant information in the shared preferences
	 * @param context
	 * @param intent
	 * @param modifiedIntent
	 * @param appDataEditor
	 * @param referrerString
	 */
	public void recordReferrerIntent(Context context, Intent intent, Intent modifiedIntent, 
											Editor appDataEditor, String referrerString)
	{
		Map<String, String> referrerParams = new HashMap<String, String>();
		boolean parsingExceptionOccured = false;
		String exceptionString = "";
		try
		{
			// Trace for "utm_source=google&utm_medium=cpc&foo": the map gets utm_source=google and
			// utm_medium=cpc, while "foo" splits into one part, setting the flag and adding "foo:"
			// to exceptionString. For "a=b=c", only "b" is kept as the value.
			String[] parameters = referrerString.split("&");
			for (String param : parameters) 
			{
				String[] keyValuePair = param.split("=");
				if(keyValuePair == null || keyValuePair.length <= 1)
				{
					parsingExceptionOccured = true;
					exceptionString  += keyValuePair[0] + ":";
				}
				else
				{
					referrerParams.put(keyValuePair[0], keyValuePair[1]);
				}
			}
		}
		catch (Exception e) {
			Log.d("Intent Receiver", "Error in parsing referrel string");
		}
		
		// Extract the source of this intent
		if("tapjoy".equals(referrerParams.get("utm_source")))
		{
			recordAndSendTapjoyIntent(context, intent, modifiedIntent, appDataEditor, referrerString);
		}
		else if("apps.facebook.com".equals(referrerParams.get("utm_source")))
		{
			// For these referrers, a non-empty adgroup_id replaces the campaign; adgroup_id=123
			// makes utm_campaign "123".
			String adgroupid = referrerParams.get("adgroup_id");
			if(adgroupid != null && adgroupid.length() > 0)
			{
				referrerParams.put("utm_campaign", adgroupid);
			} 
		}
		
		//----begin admob/ad-words intent record-------------------------------------//
		
		// Save the referrer information in the shared references
		appDataEditor.putString("utm_source", referrerParams.get("utm_source"));		
		// Keys absent from the map are stored as null.
		appDataEditor.putString("utm_medium", referrerParams.get("utm_medium"));
		appDataEditor.putString("utm_content", referrerParams.get("utm_content"));
		appDataEditor.putString("utm_campaign", referrerParams.get("utm_campaign"));
		
		utmSource = referrerParams.get("utm_source");
		utmCampaign = referrerParams.get("utm_campaign");
		utmContent = referrerParams.get("utm_content");
		utmMedium = referrerParams.get("utm_medium");
		
		Log.d("Intent Receiver", "Received referrer intent");
		if(parsingExceptionOccured)
		{
			appDataEditor.putString("intent_exception", "Unknown parameters while parsing admob/adwords intent : \n" + exceptionString);
		}
		// This single commit also persists utm_other and any tapjoy relay error staged earlier on
		// the same editor.
		appDataEditor.commit();
	}
	
	/**
	 * Relays the original intent to TapjoyReferralTracker, then rewrites the referrer extra on
	 * modifiedIntent; errors are only staged on the editor, which the caller commits.
	 */
	public void recordAndSendTapjoyIntent(Context context, Intent intent, Intent modifiedIntent,
											Editor appDataEditor, String referrerString)
	{
		// RELAY THE INTENT TO TAPJOY
		try 
		{
			TapjoyReferralTracker tapjoytracker = new TapjoyReferralTracker();
			tapjoytracker.onReceive(context, intent);
		}
		catch (Exception e) 
		{
			String errorString = "Error while relaying the intent to tapjoy : \n";
			errorString +=  Utilities.stackToString(e);
			appDataEditor.putString("intent_exception", errorString);
		}
		
		// Modify the intent
		if(referrerString != null)
		{
			// Escaping keeps the whole original referrer as one utm_medium value. For example,
			// "utm_source=tapjoy&x=1" becomes
			// "utm_source=tapjoy&utm_campaign=tapjoy&utm_medium=utm_source__EQ__tapjoy__AND__x__EQ__1".
			String modifierReferrerString = referrerString.replaceAll("=", "__EQ__");
			modifierReferrerString = modifierReferrerString.replaceAll("&", "__AND__");
			String modifiedParameterValue = "utm_source=tapjoy&utm_campaign=tapjoy&utm_medium=";
			modifiedParameterValue = modifiedParameterValue + modifierReferrerString;
			modifiedIntent.putExtra(Constants.REFERRER_KEY, modifiedParameterValue);
		}
	}
}
