/*
 * Configures a game library's global settings in Config and Constants, and reads device, network
 * and referrer facts for event reporting. A host first calls setAndroidMode or setDesktopMode,
 * because initializeKiwiLibrary branches on Config.MODE. The initializeKiwiLibrary overloads each
 * set a few extra Config fields and then funnel into the ten-argument version. That version runs
 * its one-time setup only while Config.INIT_COMPLETE is false, and stores the UserPreference that
 * getUserPreferences and getAppMetricSampleSize read. Device and network getters pass their values
 * through encodeForURL or oldEncodeForURL before returning them.
 */
package com.draviria.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.draviria.Log.LOG_LEVEL;
import com.draviria.Log.Log;
import com.draviria.backend.NetworkMonitor;
import com.draviria.backend.Utility;
import com.draviria.events.EventManager;
import com.draviria.notifications.GameNotificationManager;
import com.draviria.services.IDownloadListener;
import com.draviria.social.data.IUserInfo;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class Utilities {

	private static String TAG = Utilities.class.getName();

	/**
	 * Assigned only inside the one-time block of initializeKiwiLibrary; until then it is null, so
	 * getUserPreferences returns null and getAppMetricSampleSize falls back to its minimum of 10.
	 */
	private static UserPreference userPreferences;

    private static IUserInfo userInfo;
	
	/**
	 * Public and null until the seven-argument setAndroidMode assigns it.
	 */
	public static GameNotificationManager notificationManager = null;

    public static UserPreference getUserPreferences() {
        return userPreferences;
    }
	
	/**
	 * Must run before initializeKiwiLibrary for that method to take its desktop branch, which sets
	 * DEVICE_DETAILS to "desktop".
	 */
	public static void setDesktopMode() {
		Config.MODE = Config.RunningMode.DESKTOP;
	}
	
	/**
	 * Values are stored as given, with no range checks; the monitor goes into
	 * Utility.networkMonitor rather than Config.
	 */
	public static void initNetworkConfig(NetworkMonitor netMonitor, int retryInterval, int maxSyncRetries, boolean batchingEnabled, String batchRequestUrl){
		Utility.networkMonitor = netMonitor;
		Config.RETRY_INTERVAL = retryInterval;
		Config.MAX_SYNC_RETRIES = maxSyncRetries;
		Config.BATCHING_ENABLED = batchingEnabled;
		Config.BATCH_REQUEST_URL = batchRequestUrl;
	}

	/**
	 * Unlike the three-argument overload, this leaves any previously set Config.downloadListener
	 * in place.
	 */
	public static void initDownloadManagerConfig(int retryInterval, int maxDownloadRetries){
		Config.MAX_DOWNLOAD_RETRIES = maxDownloadRetries;
		Config.DOWNLOAD_RETRY_INTERVAL = retryInterval;
	}

	public static void initDownloadManagerConfig(int retryInterval, int maxDownloadRetries, IDownloadListener listener){
		Config.MAX_DOWNLOAD_RETRIES = maxDownloadRetries;
		Config.DOWNLOAD_RETRY_INTERVAL = retryInterval;
		Config.downloadListener = listener;
	}

	public static void setAndroidMode(final Context ctx, final String gameActivity, final String gameAlarmReceiverClass,final UserPreference preference, final boolean isFirstTimePlay) {
		
		// Set first, so a later initializeKiwiLibrary call takes the Android branch.
		Config.MODE = Config.RunningMode.ANDROID;
		Constants.GAME_ACTIVITY_CLASS_NAME = gameActivity;
		// If either Class.forName fails, the exception is printed and the rest of this block is
		// skipped, so neither preference entry is written. Constants.GAME_ACTIVITY_CLASS_NAME is
		// already set by then, and the referrer copy and EventManager.reset still run.
		try{
			Constants.GAME_ACTIVITY_CLASS =  Class.forName(gameActivity);
			Constants.GAME_ALARM_RECEIVER_CLASS = Class.forName(gameAlarmReceiverClass);
			preference.put("game_activity_class_name", gameActivity);
			preference.put("game_receiver_class_name", gameAlarmReceiverClass);
		}catch(Exception e){
			e.printStackTrace();
		}
		// ctx must be non-null here, since setReferrerDetails opens SharedPreferences through it.
		setReferrerDetails(ctx,preference, isFirstTimePlay);
		EventManager.reset();
	}

	public static void setAndroidMode(final Context ctx, final String gameActivity, final String gameAlarmReceiverClass,final UserPreference preference, final boolean isFirstTimePlay, int copyFilesSizeMinimum,
			GameNotificationManager GameNotificationManager) {
		// Runs the full base setup before storing the download size and notification manager.
		setAndroidMode(ctx, gameActivity, gameAlarmReceiverClass, preference, isFirstTimePlay);
		Config.MIN_SIZE_FOR_DOWNLOADS = copyFilesSizeMinimum;
		Utilities.notificationManager = GameNotificationManager;
	}

	public static void setDownloadParams(Context ctx, String externalStorageAppData, String externalStoragePath, Map<String, String> assetDirectories) {
		Config.EXTERNAL_STORAGE_APP_DATA = externalStorageAppData;
		Config.EXTERNAL_STORAGE_PATH = externalStoragePath;
		// The map is stored by reference, so later changes the caller makes to it are seen through
		// Config.
		Config.ASSET_DIRECTORIES = assetDirectories;
	}

	public static void setupStoragePath(String externalStorageAppData, String externalStoragePath){
		Config.EXTERNAL_STORAGE_APP_DATA = externalStorageAppData;
		Config.EXTERNAL_STORAGE_PATH = externalStoragePath;
	}

	public static void  initializeKiwiLibrary(String eventsUrl, String userId,String appVersion, String packageName, boolean fileLogging, LOG_LEVEL lvl, String isPayer, boolean isEventEnabled, UserPreference userPref, final IDownloadListener downloadListener, final int requestCountToSendCDNBiEvent, Object context) {
		// Both fields are set before delegating, so they are already in place when the base
		// overload runs.
		Config.requestCountToSendCDNBiEvent = requestCountToSendCDNBiEvent;
		Config.downloadListener = downloadListener;
		Utilities.initializeKiwiLibrary(eventsUrl, userId, appVersion, packageName, fileLogging, lvl, isPayer, isEventEnabled, userPref, context);
		return;
	}
	
	public static void  initializeKiwiLibrary(String eventsUrl, String userId,String appVersion, String packageName, boolean fileLogging, LOG_LEVEL lvl, String isPayer, boolean isEventEnabled, UserPreference userPref) {
		// A null context makes recordIfUserIsRoot skip its installed-package scan.
		Utilities.initializeKiwiLibrary(eventsUrl, userId, appVersion, packageName, fileLogging, lvl, isPayer, isEventEnabled, userPref, null);
		return;
	}

	public static void initializeKiwiLibrary(String eventsUrl, String userId, String appVersion, String packageName, boolean fileLogging, LOG_LEVEL lvl, String isPayer, boolean isEventEnabled, UserPreference userPref, final IDownloadListener downloadListener, final int requestCountToSendCDNBiEvent, Object context, String hdFlag){
		// Chain: HD_FLAG, then the twelve-argument overload sets its two fields, then the base
		// overload runs.
		Config.HD_FLAG = hdFlag;
		Utilities.initializeKiwiLibrary(eventsUrl, userId, appVersion, packageName, fileLogging, lvl, isPayer, isEventEnabled, userPref, downloadListener, requestCountToSendCDNBiEvent, context);
	}

	public static void  initializeKiwiLibrary(String eventsUrl, String userId,String appVersion, String packageName, boolean fileLogging, LOG_LEVEL lvl, String isPayer, boolean isEventEnabled, UserPreference userPref, Object context) {
	
		// These five fields are overwritten on every call, even after INIT_COMPLETE is true; only
		// the block further down runs once.
		Config.EVENTS_SERVER_URL = eventsUrl;
		Config.USER_ID = userId;
		Config.APP_VERSION = appVersion;
		Config.PACKAGE_NAME = packageName;
		Config.IS_PAYER = isPayer;
		
		if(Config.MODE == Config.RunningMode.ANDROID){ 
			// Example: manufacturer "Maker Co" encodes to "Maker+Co", model "AB-12" becomes
			// "AB_12", and SDK 23 gives "Maker+Co_AB_12_23".
			Config.DEVICE_DETAILS = getDeviceManufacturerDetails() + "_" +  getDeviceModel() + "_" +getSdkVersion();
			
			try{
				if(userPref != null){
					// These are the same preference keys that initializeBatchParams reads.
					Config.USER_SHARD = userPref.getString("kiwi_user_shard_007");
					Config.USER_SOCIAL_SHARD = userPref.getString("kiwi_social_user_shard_007");
					Config.DEVICE_ID = userPref.getDeviceId();
					userPref.put("user_id", Config.USER_ID);
					userPref.put("events_server_url", Config.EVENTS_SERVER_URL);
				}
				
				// Log file path is "<external storage root>/LOG_DIR/<package name>". Any exception
				// in this try, including a failing preference read above, is logged as a file-open
				// failure and swallowed, so the one-time setup below still runs.
				if(fileLogging){
					String LOG_DIR_PATH = new StringBuilder(Environment.getExternalStorageDirectory().toString()) + "/" + "LOG_DIR";
					File LOG_DIR = new File(LOG_DIR_PATH);
					if(!LOG_DIR.exists()){
						LOG_DIR.mkdirs();
					}
					String fileName = LOG_DIR_PATH +"/"+Config.PACKAGE_NAME;
					Log.enableFileLogging(fileName);
					Config.LOG_FILE_PATH = fileName;
				}
			}catch(Exception e){
				Log.e("EVENT-MANAGER", "Unable to open file for writing logs");
				e.printStackTrace();
			}
		}
		else{
			// The desktop branch calls userPref without a null check, so a non-null preference is
			// a precondition here.
			Config.DEVICE_ID = userPref.getDeviceId();
			Config.DEVICE_DETAILS = "desktop";
		}
		
		// Root check, log level, EventManager.init and storing userPref happen only on the first
		// completed call. A later call with a different lvl or isEventEnabled does not change
		// them.
		if(!Config.INIT_COMPLETE){
			
			//log that the user is rooted or not
			recordIfUserIsRoot(userPref , context);
			
			//Set log level
			Log.setLogLevel(lvl);
			
			if(isEventEnabled)
				EventManager.init();
		
			userPreferences = userPref;
			Config.INIT_COMPLETE = true;
		}
	}
	

	public static void initializeBatchParams(final UserPreference userPref, String userId) {
		// With a null preference nothing changes, not even USER_ID. The shard reads pass an
		// explicit null default.
		if (userPref != null) {
			Config.USER_ID = userId;
			Config.USER_SHARD = userPref.getString("kiwi_user_shard_007", null);
			Config.USER_SOCIAL_SHARD = userPref.getString("kiwi_social_user_shard_007", null);
			Config.DEVICE_ID = userPref.getDeviceId();
		}
	}
	public static	void resetSecurityKey(UserPreference userPref){
		// Does nothing unless initializeSecurityKey enabled new security; otherwise the key
		// becomes the device id and is persisted under "url_device_id".
		if(Config.NEW_SECURITY){
			Config.URL_SECURITY_KEY = userPref.getDeviceId();
			userPref.put("url_device_id", Config.URL_SECURITY_KEY);
		}
	}

	public static void initializeSecurityKey(String securityKey, boolean newSecuritySync){
		Config.NEW_SECURITY = newSecuritySync;
		// The supplied key is kept only in new-security mode; otherwise the key is cleared to null
		// regardless of securityKey.
		if(newSecuritySync){
			Config.URL_SECURITY_KEY = securityKey;
		}else{
			Config.URL_SECURITY_KEY = null;
		}
	}
	
	/*
	 * Records whether the device is rooted or has the Freedom app installed,
	 * at most once per check interval.
	 */
	
	public static void recordIfUserIsRoot(UserPreference prefs , Object context){
		
		// Runs for any mode other than DESKTOP, including a mode never set.
		if(prefs!=null && Config.MODE!=Config.RunningMode.DESKTOP){
			// Missing entries default to "0", so on a first run diff equals the current epoch time
			// and the check runs. A stored value that is not numeric throws NumberFormatException
			// to the caller.
			long time = Long.parseLong(prefs.getString(Config.ROOT_USER_LAST_CHECK_TIME,"0"));
			int previousDetectedvalue = Integer.parseInt(prefs.getString(Config.POTENTIAL_HACKER, "0"));
			
			long diff = System.currentTimeMillis() - time;
			
			// Example: if the last check was 1000 ms ago and the interval is longer, nothing is
			// rechecked and the stored flag is left as it was.
			if(diff > Config.ROOT_USER_CHECK_INTERVAL){
				
				Root root = new Root();
				
				// Starts from the stored value, so a flag found once stays unless a later check
				// finds something else. The package scan runs after the root check, so
				// FREEDOM_USER wins when both match.
				if (root.isDeviceRooted()) {
					previousDetectedvalue = PotentialHacker.ROOT_USER.ordinal();
				}
				if(context != null){
					Context ctx = (Context) context;
					List<PackageInfo> packList = ctx.getPackageManager().getInstalledPackages(0);
					for (PackageInfo pInfo : packList) {
						String packName = pInfo.packageName;
						if (packName.equalsIgnoreCase(Config.FREEDOM_APP)) {
							previousDetectedvalue = PotentialHacker.FREEDOM_USER.ordinal();
							break;
						}
					}
				}
				
				System.out.println("diff Potential Hacker value " +previousDetectedvalue);
				// Timestamp and flag are written only when a check actually ran, which restarts
				// the interval.
				prefs.put(Config.ROOT_USER_LAST_CHECK_TIME, System.currentTimeMillis()+"");
				prefs.put(Config.POTENTIAL_HACKER, previousDetectedvalue +"");
			}
		}
	}
	

	public static String getDeviceManufacturerDetails(){
		String manufacturer = Build.MANUFACTURER;
		return encodeForURL(manufacturer);
	}
	
	public static String getDeviceModel(){
		String model = Build.MODEL;
		// Uses the underscore encoder, so "AB-12 x" becomes "AB_12_x", unlike the manufacturer,
		// which is percent-encoded.
		return oldEncodeForURL(model);
	}
	
	public static int getSdkVersion(){
		return Build.VERSION.SDK_INT;
	}

	public static String getReleaseVersion(){
	    return Build.VERSION.RELEASE;
	}

	private static void setReferrerDetails(Context context, final UserPreference preference, boolean isFirstTimePlay) {
		final SharedPreferences refdetails = context.getSharedPreferences(context.getPackageName() + "." + "app_data", 0);
		final String checkRef =  refdetails.getString("utm_source", "");
		// Returns without writing only when no utm_source is stored and this is not a first play.
		// On a first play with nothing stored, utm_source becomes "organic"; a stored empty value
		// stays empty because a present key ignores the default.
		if((checkRef == null) || (checkRef.equals(""))){
			if(!isFirstTimePlay){
				return;
			}			
		}
		preference.put("utm_source", encodeForURL(refdetails.getString("utm_source", "organic")));
		preference.put("utm_campaign", encodeForURL(refdetails.getString("utm_campaign", "")));
		preference.put("utm_medium", encodeForURL(refdetails.getString("utm_medium", "")));
		preference.put("utm_content", encodeForURL(refdetails.getString("utm_content", "")));
		preference.put("utm_other", encodeForURL(refdetails.getString("utm_other", "")));
	}
	
	
	/**
	 * Always returns all five utm keys. A null context yields "desktop" for every key; a non-null
	 * context must be an android Context or the cast throws ClassCastException.
	 */
	public static Map<String, String> getReferrerDetailsFromCommonPrefs(final Object context) {
		Map<String, String> referrerDetails = new HashMap<>();
		if(context != null){
			Context ctx = (Context)context;
			final SharedPreferences refdetails = ctx.getSharedPreferences(ctx.getPackageName() + "." + "app_data", 0);
			referrerDetails.put("utm_source", encodeForURL(refdetails.getString("utm_source", "organic")));
			referrerDetails.put("utm_campaign", encodeForURL(refdetails.getString("utm_campaign", "")));
			referrerDetails.put("utm_medium", encodeForURL(refdetails.getString("utm_medium", "")));
			referrerDetails.put("utm_content", encodeForURL(refdetails.getString("utm_content", "")));
			referrerDetails.put("utm_other", encodeForURL(refdetails.getString("utm_other", "")));
		}else{
			referrerDetails.put("utm_source", "desktop");
			referrerDetails.put("utm_campaign", "desktop");
			referrerDetails.put("utm_medium", "desktop");
			referrerDetails.put("utm_content", "desktop");
			referrerDetails.put("utm_other", "desktop");
		}
		return referrerDetails;
	}
	
	
	public static String getConnectionDetails(Context context) {
		String connectionDetails = "unknown";
		try{
		ConnectivityManager conmgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = conmgr.getActiveNetworkInfo();
		if(activeNetworkInfo == null){
			connectionDetails = "none";
		}
		else{
			// An empty subtype gives just the type, such as "WIFI"; otherwise both are joined,
			// such as "mobile" and "LTE" giving "mobile_LTE". Any exception leaves the result
			// "unknown".
			if(activeNetworkInfo.getSubtypeName().equals("")){
				connectionDetails = encodeForURL(activeNetworkInfo.getTypeName());
			}
			else{
				connectionDetails = encodeForURL(activeNetworkInfo.getTypeName() + "_" + activeNetworkInfo.getSubtypeName());
			}
		}
		}catch(Exception e){}
		return connectionDetails;
	}
	
	public static String getConnectionType(Context context) {
		String connectionDetails = "unknown";
		try{
		ConnectivityManager conmgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = conmgr.getActiveNetworkInfo();
		if(activeNetworkInfo == null){
			connectionDetails = "none";
		}
		else{
			// Returned raw, unlike the encoded values from getConnectionDetails and
			// getConnectionSubtype.
			connectionDetails = activeNetworkInfo.getTypeName();
		}
		}catch(Exception e){}
		return connectionDetails;
	}
	
	public static String getConnectionSubtype(Context context) {
		String connectionDetails = "unknown";
		try{
		ConnectivityManager conmgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = conmgr.getActiveNetworkInfo();
		if(activeNetworkInfo == null){
			connectionDetails = "none";
		}
		else{
			// An empty subtype name comes back as "" from encodeForURL.
			connectionDetails = encodeForURL(activeNetworkInfo.getSubtypeName());
		}
		}catch(Exception e){}
		return connectionDetails;
	}
	
	public static String getAppVersion(Context context){
		// Any lookup failure is printed and an empty string is returned.
		String VERSION_STRING = "";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),PackageManager.GET_META_DATA);
			VERSION_STRING = pInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return VERSION_STRING;
	}

	
	public static boolean isTablet(Context context) {
	    // The masked size bucket is compared with LARGE, so both large and xlarge layouts count as
	    // tablets.
	    return (context.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	/**
	 * Returns "unknown" both for a null context and when no primary account is found.
	 */
	public static String getMailId(Context context) {
		String uId = "unknown";
		if(context == null){
			return uId;
		}
		else{
			uId = PrimaryEmailAccount.getPrimaryEmailAccount(context);
			if(uId == null)
				uId = "unknown";
		}
		return uId;
	}
	
	public static String getAndroidID(Context context) {
		String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID); 
		// A null ANDROID_ID becomes "unknown"; otherwise every non-word character becomes an
		// underscore.
		if(android_id == null){
			android_id = "unknown";
		}
		else{
			android_id = oldEncodeForURL(android_id);
		}
		return android_id;
	}
	
	
	public static String getDeviceId(Context context) {
		TelephonyManager telephonyManager =((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
		String deviceId = telephonyManager.getDeviceId();
		// Falls back to the Android ID when telephony has no device id. Running oldEncodeForURL
		// again leaves that value unchanged, since only word characters remain.
		if(deviceId == null){
			deviceId = oldEncodeForURL(getAndroidID(context));
		}
		else{
			deviceId = oldEncodeForURL(deviceId);
		}
		return deviceId;
	}	
	
	public static String stackToString(Throwable e) {
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // The trace is written into the StringWriter so the whole trace, causes included,
            // comes back as one string.
            e.printStackTrace(pw);
            return sw.toString();
        }
        catch(Exception ee) {}
        return "Bad stackToString";
	}

	public static String getCarrierDetails(final Context context) {
		// A null context gives "unknown"; an empty operator name comes back as "".
		if(context==null){
			return "unknown";
		}
		else {
			TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String carrierName = manager.getNetworkOperatorName();
			return encodeForURL(carrierName);
		}
	}
	
	public static void setIsPayer(UserPreference userPref){
		// Config.IS_PAYER changes even when userPref is null; only the persisted flag depends on
		// it.
		Config.IS_PAYER = "1";
		if(userPref!=null){
			userPref.put("payer_flag","1");
		}
	}

	
	public static void setLevel(int level, UserPreference userPref) {
		// With a null preference nothing is stored.
		if(userPref!=null){
			userPref.put("level",level+"");
		}
	}

	
	public static void setGameStartTime(UserPreference userPref,int appStartTime) {
		// With a null preference nothing is stored or logged.
		if(userPref!=null){
			userPref.put("appStartTime",appStartTime+"");
			Log.d(TAG,"Setting session start time : " + appStartTime);
		}
	}
	
	public static void logEventInThread(final List<NameValuePair> nameValuePairs, final String eventsURL){
		// Posts on a new thread, so the caller never blocks, but it cannot learn the outcome
		// either.
		Thread eventThread = new Thread() {
		
			@Override
			public void run() {			
				HttpClient client = new DefaultHttpClient();
				// Up to five attempts share one client. A success breaks before sleeping, but each
				// failure is followed by a 30 s sleep, including the fifth, so giving up takes
				// about 150 s. The count logged on success equals the prior failures; a success on
				// the third attempt prints 2.
				for(int tries=0; tries<5; tries++){
					try {
						HttpPost httppost = new HttpPost(eventsURL);
						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
						client.execute(httppost);
						System.out.println("EVENT-MANAGER : Successfully logged event after "+tries+" failures : "+nameValuePairs.toString());
						break;
					} catch (Exception e) {
						System.err.println("EVENT-MANAGER : Error in sending event "+nameValuePairs.toString());
						e.printStackTrace();
					}
					try {
						// An interrupt during the sleep is only printed; the loop keeps retrying.
						Thread.sleep(30*1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		};
		eventThread.start();		
	}
	
	public static void logEvent(final List<NameValuePair> nameValuePairs, final String eventsURL){
		// Makes one attempt on the calling thread. Any failure, including Android's refusal of
		// network calls on the main thread, is printed and swallowed.
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(eventsURL);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			client.execute(httppost);
			System.out.println("EVENT-MANAGER : Successfully logged event  : "+nameValuePairs.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void setMaxSyncRetries(int maxSyncRetries){
		Config.MAX_SYNC_RETRIES = maxSyncRetries;
	}
	
	public static void setRetryInterval(int retryInterval){
		Config.RETRY_INTERVAL = retryInterval;
	}
	
	public static String encodeForURL(String val){
		String encodedVal ="";
		try{
			// A null value gives an empty string. Otherwise URLEncoder turns spaces into "+" and
			// escapes reserved characters, so "a b&c" becomes "a+b%26c". If the charset is not
			// supported, it falls back to underscore replacement.
			if(val == null || val=="")
				return encodedVal;
			else
				return URLEncoder.encode(val,"ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			encodedVal = oldEncodeForURL(val);
		}
		return encodedVal;
	}
	
	public static String oldEncodeForURL(String val){
		// \W matches any character outside letters, digits and underscore, and each match becomes
		// "_". val must be non-null, or matcher throws NullPointerException.
		Pattern pattern = Pattern.compile("\\W");
        Matcher matcher = pattern.matcher(val);
        StringBuffer sb = new StringBuffer();
        while(matcher.find()){
        	matcher.appendReplacement(sb, "_");
        }
                                
        matcher.appendTail(sb);
         
        return sb.toString();
	}
	
	public static void initializeFriendVisitParams(String friendUserId, String friendBatchProcessUrl) {
		Config.FRIEND_USER_ID = friendUserId;
		Config.FRIEND_BATCH_PROCESS_URL = friendBatchProcessUrl;
	}

	public static void initializeSecurityUrl(String securityUrl){
			Config.SECURITY_KEY_VERIFIER_URL = securityUrl;
	}
	
	 public static String toUpperCase(String s) {
	        // Both steps use Locale.ENGLISH, so "i" maps to "I" no matter what the device locale
	        // is.
	        return (s == null) ? null : toLowerCase(s).toUpperCase(Locale.ENGLISH);
	    }
	 
	 public static String toLowerCase(String s) {
	        return (s == null) ? null : s.toLowerCase(Locale.ENGLISH);
	    }
	 
	 public static String getHomeScreenPkg(final Context context) {
	 	String ret = null;
	 	// Returns the package of the first resolved home activity that is not this app. It returns
	 	// null when the context is null or when no other launcher resolves.
	 	if (ret == null && context != null) {
	 		final PackageManager packageManager = context.getPackageManager();
	 		final Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
	 		final List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	 		for (final ResolveInfo resolveInfo: activities) {
	 			if (!context.getPackageName().equals(resolveInfo.activityInfo.packageName)) {
	 				ret = resolveInfo.activityInfo.packageName;
	 				break;
	 			}
	 		}
	 	}
	 	return ret;
	 }
	 
	 public static int getAppMetricSampleSize() {            
		 // The result is never below 10: a stored 5 gives 10 and a stored 25 gives 25, while a
		 // missing preference store gives 10.
		 int sampleSize = 10;
		 int setSampleSize = (userPreferences == null) ? sampleSize : userPreferences.appMetricSampleSize(); 
		 return (setSampleSize >= sampleSize) ? setSampleSize : sampleSize;
	    }

    public static void setUserInfo(IUserInfo userInfo){
        Utilities.userInfo = userInfo;
    }

    public static IUserInfo getUserInfo(){
        return userInfo;
    }

}
