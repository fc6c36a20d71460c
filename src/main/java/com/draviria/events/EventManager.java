/*
 * Builds analytics events as ordered lists of name/value pairs and hands them off for delivery to
 * an events server. Most methods add identity fields from Config (user id, payer flag, hd flag),
 * then fields for the event, then any caller-supplied extra pairs. They wrap the list in EventData
 * and pass its payload to the shared logSender with Config.EVENTS_SERVER_URL; a few send through
 * Utilities.logEventInThread instead. The install methods build a complete query URL and send it
 * with processURL. init() must run before anything touches logSender, and many methods send
 * nothing until Config.INIT_COMPLETE is true. The static state shared between calls is two
 * exception counters reported in the metrics event, a flag that limits app_start to one send until
 * reset(), and a stored load time.
 */
package com.draviria.events;

import android.content.Context;

import com.draviria.Log.Log;
import com.draviria.intl.IntlUtils;
import com.draviria.social.data.SocialNeighbor;
import com.draviria.util.Config;
import com.draviria.util.CrossPromoGame;
import com.draviria.util.ServerResponseData;
import com.draviria.util.UserPreference;
import com.draviria.util.Utilities;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * All state and behaviour are static, so an instance carries nothing and callers use the class
 * methods directly.
 */
public class EventManager {
	
	/**
	 * Shared sender used by most of the methods below. It stays null until init() runs. Before
	 * that, each method that reaches it throws a NullPointerException. Methods wrapped in try
	 * print it and drop the event; the install-URL methods and addInLogQueue have no try, so the
	 * exception reaches their caller.
	 */
	private static LogSender logSender = null;
	/**
	 * Raised by incrementHandledException, which is called from logHandledException and
	 * logXpromoException. Reported as handled_exceptions_count in new_app_metrics. reset() does
	 * not touch it, so it keeps counting for as long as the class stays loaded.
	 */
	private static int handledExceptionsCount = 0;
	/**
	 * Raised only by incrementUnhandledException, which is called from logUnhandledException after
	 * the INIT_COMPLETE check. Reported as unhandled_exceptions_count in new_app_metrics.
	 */
	private static int unhandledExceptionsCount = 0;
	/**
	 * Becomes true once an app_start payload has been handed to logSender. While it is true,
	 * logAppStartEvent still updates the stored game start time but sends nothing. Only reset()
	 * sets it back to false.
	 */
	private static boolean loggedStartEvent = false;
	/**
	 * Written by logAppStartEvent, logAppLoadCompleteEvent and setAppLoadTime. The metrics event
	 * sends its own _appLoadTime argument as main_load_time rather than this field.
	 */
	private static int appLoadTime = 0;
	
	public EventManager() {}
	
	/**
	 * Each call creates a new LogSender and replaces the shared reference. Every method that sends
	 * through logSender depends on this having run first.
	 */
	public static void init() 
	{
		logSender = new LogSender();
	}
	
	/**
	 * Clears only the app_start flag, so the next logAppStartEvent made after init is complete
	 * sends again. The counters, the sender and the stored load time keep their values.
	 */
	public static void reset()
	{
		loggedStartEvent = false;
	}
	
	/**
	 * The flag chooses the path: unhandled exceptions go through logUnhandledException, handled
	 * ones through logHandledException. Both send the exception's runtime class name and the text
	 * from Utilities.stackToString. e.getClass() is evaluated before any try block, so a null
	 * Throwable throws NullPointerException back to the caller.
	 */
	public static void logExceptionEvent(Throwable e, boolean isUnhandled, int level) 
	{
		if (isUnhandled) 
		{
			// The unhandled path sends through Utilities.logEventInThread, and with file logging
			// enabled it also sends an extra debug-log event.
			logUnhandledException(e.getClass().getName() , Utilities.stackToString(e), level);
		} 
		else 
		{
			// The handled path queues through logSender and is also the target of
			// logDetailedCrashLog.
			logHandledException(e.getClass().getName(), Utilities.stackToString(e), level);
		}
	}
	
	/**
	 * Sends an app_exceptions event marked unhandled=0, but only once Config.INIT_COMPLETE is
	 * true. Before that the call does nothing at all, not even the counter update. Besides
	 * logExceptionEvent, logDetailedCrashLog calls this with the name "debuglog" and its assembled
	 * log text in place of a stack trace.
	 */
	private static void logHandledException(String exceptionName, String stackTrace, int level) 
	{
		try 
		{
			if (Config.INIT_COMPLETE) 
			{
				// The counter rises before the pairs are built and sent. A failure later in this
				// block, such as a null logSender, still leaves the exception counted.
				incrementHandledException();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
				nameValuePairs.add(new BasicNameValuePair("event", "app_exceptions"));
				nameValuePairs.add(new BasicNameValuePair("level", "" + level));
				nameValuePairs.add(new BasicNameValuePair("exception_name", exceptionName));
				nameValuePairs.add(new BasicNameValuePair("stacktrace", stackTrace));	
				nameValuePairs.add(new BasicNameValuePair("device_details", Config.DEVICE_DETAILS));				
				// Handled and unhandled exceptions share the app_exceptions event name; this field
				// with "0" or "1" is what tells them apart.
				nameValuePairs.add(new BasicNameValuePair("unhandled", "0"));								
				nameValuePairs.add(new BasicNameValuePair("app_version", Config.APP_VERSION));
				nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
				nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));
				
				//Handled Exceptions are queued through the log sender
				EventData eData = new EventData(2, nameValuePairs);
				// If init() has not run, logSender is null here and the catch below prints the
				// NullPointerException. The event is lost, but the handled counter has already
				// been raised.
				logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());
			}
		} 
		catch (Exception e1) 
		{
			e1.printStackTrace();
			System.err.println("EVENT-MANAGER : Failed to log Handled Exception event due to " + e1.getMessage());
		}
	}
	
	/**
	 * Before Config.INIT_COMPLETE it only prints a notice and neither counts nor sends. After init
	 * it counts the exception and sends app_exceptions with unhandled=1. When file logging is on,
	 * it then sends a second, handled event that carries the log file contents.
	 */
	private static void logUnhandledException(String exceptionName, String stackTrace, int level) 
	{
		try 
		{
			if (!Config.INIT_COMPLETE) 
			{
				// The event is not stored or retried, so an unhandled exception raised before init
				// is never reported through this path.
				System.out.println("Init not complete, not logging unhandled exception event");
			}
			else
			{
				// Only the unhandled counter is raised here; the handled counter may also rise
				// below if the detailed crash log is sent.
				incrementUnhandledException();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
				nameValuePairs.add(new BasicNameValuePair("event", "app_exceptions"));
				nameValuePairs.add(new BasicNameValuePair("level", "" + level));
				nameValuePairs.add(new BasicNameValuePair("exception_name", exceptionName));
				nameValuePairs.add(new BasicNameValuePair("stacktrace", stackTrace));
				nameValuePairs.add(new BasicNameValuePair("device_details", Config.DEVICE_DETAILS));				
				nameValuePairs.add(new BasicNameValuePair("unhandled", "1"));			
				nameValuePairs.add(new BasicNameValuePair("app_version", Config.APP_VERSION));
				nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
				nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));
				
				
				// Sent through Utilities.logEventInThread with the events URL rather than queued
				// on logSender, so this step does not read the shared sender.
				Utilities.logEventInThread(nameValuePairs, Config.EVENTS_SERVER_URL);
				// Worked case: with file logging on, one unhandled crash sends two events. One has
				// unhandled=1; the other is the "debuglog" handled event from logDetailedCrashLog.
				// As a result unhandledExceptionsCount and handledExceptionsCount each rise by
				// one.
				if (Log.isFileLoggingEnabled()) {
					logDetailedCrashLog(exceptionName, stackTrace,level);
				}
			}
		} 
		catch (Exception e1) 
		{
			e1.printStackTrace();
			System.err.println("EVENT-MANAGER : Failed to log Exception event due to " + e1.getMessage());
		}
	}
	
	/**
	 * Same as the full overload with no extra pairs.
	 */
	public static void logMetricsEvent(int fps, ServerResponseData sData, int memUsage, int _appLoadTime, int miniLoadTime, int otherLoadTime, int pendingSyncActions) 
	{
		logMetricsEvent(fps, sData, memUsage, _appLoadTime, miniLoadTime, otherLoadTime, pendingSyncActions, null);		
	}
	
	/**
	 * Sends new_app_metrics, but only once Config.INIT_COMPLETE is true. sData must be non-null;
	 * otherwise the getNumRequests call throws and the catch drops the event. Extra pairs are
	 * appended after all fixed pairs. A key that repeats a fixed one, such as "level", adds a
	 * second pair rather than replacing the first.
	 */
	public static void logMetricsEvent(int fps, ServerResponseData sData, int memUsage, int _appLoadTime, int miniLoadTime, int otherLoadTime, int pendingSyncActions, Map<String, String> extraParams) 
	{
		try
		{		
			if (Config.INIT_COMPLETE) 
			{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
				nameValuePairs.add(new BasicNameValuePair("event", "new_app_metrics"));
				nameValuePairs.add(new BasicNameValuePair("fps", "" + fps));	
				// Both counters are running totals since the class loaded. For example, after
				// three handled and one unhandled exception this sends "3" and "1".
				nameValuePairs.add(new BasicNameValuePair("handled_exceptions_count", "" + handledExceptionsCount));
				nameValuePairs.add(new BasicNameValuePair("unhandled_exceptions_count", "" + unhandledExceptionsCount));
				// Always sent as the constant "0"; nothing here measures pending events.
				nameValuePairs.add(new BasicNameValuePair("events_pending", "0"));
				nameValuePairs.add(new BasicNameValuePair("app_version", Config.APP_VERSION));
				nameValuePairs.add(new BasicNameValuePair("num_requests", "" + sData.getNumRequests()));
				nameValuePairs.add(new BasicNameValuePair("batchrequests_time_taken", "" + sData.getTimeTaken()));
				nameValuePairs.add(new BasicNameValuePair("device_details", Config.DEVICE_DETAILS));
				// Takes the caller's argument directly; the static appLoadTime field is not
				// consulted.
				nameValuePairs.add(new BasicNameValuePair("main_load_time", "" + _appLoadTime));
				nameValuePairs.add(new BasicNameValuePair("mini_load_time", "" + miniLoadTime));				
				nameValuePairs.add(new BasicNameValuePair("other_load_time", "" + otherLoadTime));				
				nameValuePairs.add(new BasicNameValuePair("mem_usage", "" + memUsage));
				// Connection details come from the stored user preferences at send time, not from
				// a parameter.
				nameValuePairs.add(new BasicNameValuePair("connection_type",Utilities.getUserPreferences().getConnectionDetails()));
				nameValuePairs.add(new BasicNameValuePair("payer_flag",Config.IS_PAYER));
				nameValuePairs.add(new BasicNameValuePair("pending_sync_actions", "" + pendingSyncActions));
				// Level is read from stored preferences with default "1", so a user with no stored
				// level is reported as "1" regardless of other state. The separate level parameter
				// used by other events does not exist on this method.
				nameValuePairs.add(new BasicNameValuePair("level",  "" + Utilities.getUserPreferences().getString("level", "1")));
				nameValuePairs.add(new BasicNameValuePair("locale_code", IntlUtils.LOCALE));
				nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));				
				// A null map adds nothing; map entries follow its own iteration order.
				if(extraParams != null){
					for(Map.Entry<String, String> entry : extraParams.entrySet()) {
					    nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
				}	
				// The list is complete before it is wrapped, so every fixed and extra pair reaches
				// the payload.
				EventData eData = new EventData(1, nameValuePairs);
				logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log metrics event due to " + e.getMessage());
		}
	}
	
	/**
	 * Same as the full overload with no extra pairs.
	 */
	public static void logAppStartEvent(UserPreference prefs, int _appLoadTime, int level, int startTime)
	{
		logAppStartEvent(prefs, _appLoadTime, level, startTime, null);
	}	
	
	/**
	 * Same as the full overload with no extra pairs.
	 */
	public static void logLocationStartEvent(UserPreference prefs, int _appLoadTime, int level, int startTime,String location,String prevLocation)
	{		
		logLocationStartEvent(prefs,_appLoadTime,level,startTime,location,prevLocation,null);
		
	}
	
	/**
	 * Sends session_length_primitive once Config.INIT_COMPLETE is true. game_id is read from the
	 * supplied preferences with an empty-string default, so prefs must be non-null. mode and the
	 * extras are passed through unchanged.
	 */
	public static void logSessionPrimitiveLengthEvent(UserPreference prefs, int sessionLength, int level, String mode, Map<String,String>extraParams)
	{
		try
		{
			if (Config.INIT_COMPLETE) 
			{
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
				nameValuePairs.add(new BasicNameValuePair("event", "session_length_primitive"));
				nameValuePairs.add(new BasicNameValuePair("game_id", prefs.getString("game_id","")));
				nameValuePairs.add(new BasicNameValuePair("payer_flag",	Config.IS_PAYER));
				nameValuePairs.add(new BasicNameValuePair("level", "" + level));				
				nameValuePairs.add(new BasicNameValuePair("session_length", "" + sessionLength));
				nameValuePairs.add(new BasicNameValuePair("mode", mode));
				nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));				
				if(extraParams!= null){
				for(Map.Entry<String, String> entry : extraParams.entrySet()) {
				    nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
				}
				EventData eData = new EventData(1, nameValuePairs);
				logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log session primitive length event due to "+e.getMessage());
		}
	}
	
	/**
	 * Same event as the overload above, with a session_id pair inserted before mode. The two
	 * overloads are told apart by the extra String parameter between sessionLength and level.
	 */
	public static void logSessionPrimitiveLengthEvent(UserPreference prefs, int sessionLength, String sessionId, int level, String mode, Map<String,String>extraParams)
	{
		try
		{
			if (Config.INIT_COMPLETE) 
			{
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
				nameValuePairs.add(new BasicNameValuePair("event", "session_length_primitive"));
				nameValuePairs.add(new BasicNameValuePair("game_id", prefs.getString("game_id","")));
				nameValuePairs.add(new BasicNameValuePair("payer_flag",	Config.IS_PAYER));
				nameValuePairs.add(new BasicNameValuePair("level", "" + level));				
				nameValuePairs.add(new BasicNameValuePair("session_length", "" + sessionLength));
				nameValuePairs.add(new BasicNameValuePair("session_id", sessionId));
				nameValuePairs.add(new BasicNameValuePair("mode", mode));
				nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));				
				if(extraParams!= null){
				for(Map.Entry<String, String> entry : extraParams.entrySet()) {
				    nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
				}
				EventData eData = new EventData(1, nameValuePairs);
				logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log session primitive length event due to "+e.getMessage());
		}
	}

	/**
	 * Sends app_start at most once between reset() calls. The stored game start time is updated on
	 * every call, including calls made before init or after the event was already sent.
	 */
	public static void logAppStartEvent(UserPreference prefs, int _appLoadTime, int level, int startTime, Map<String, String> extraParams) 
	{
		try
		{
			
			// Runs before the gate, so the start time in prefs is refreshed even when no event is
			// sent.
			Utilities.setGameStartTime(prefs,startTime);
			
			// Both conditions must hold. A call made before init completes leaves the flag false,
			// so a later call after init still sends app_start.
			if(Config.INIT_COMPLETE && !loggedStartEvent) 
			{
				// Stores the load time only when the event is actually being sent.
				appLoadTime = _appLoadTime;
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
				nameValuePairs.add(new BasicNameValuePair("event", "app_start"));
				nameValuePairs.add(new BasicNameValuePair("app_version",Config.APP_VERSION));
				nameValuePairs.add(new BasicNameValuePair("payer_flag",	Config.IS_PAYER));
				nameValuePairs.add(new BasicNameValuePair("level", "" + level));		
				nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));				
				if(extraParams != null){
					for(Map.Entry<String, String> entry : extraParams.entrySet()) {
					    nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
				}
				
				EventData eData = new EventData(1, nameValuePairs);
				logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());
				// Set only after process returns. If building or sending throws, the catch skips
				// this line, so the flag stays false and the next call tries again.
				loggedStartEvent = true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log app-start event due to " + e.getMessage());
		}
		
	}
	
	/**
	 * Sends app_load_complete on every call once Config.INIT_COMPLETE is true; unlike app_start,
	 * no flag limits repeats. main_load_time is the caller's value, which is also stored in
	 * appLoadTime.
	 */
	public static void logAppLoadCompleteEvent(UserPreference prefs, int _appLoadTime, int level, int startTime,Map<String, String> extraParams) 
	{
		try
		{
			if(Config.INIT_COMPLETE) 
			{
				appLoadTime = _appLoadTime;
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
				nameValuePairs.add(new BasicNameValuePair("event", "app_load_complete"));
				nameValuePairs.add(new BasicNameValuePair("app_version", Config.APP_VERSION));
				nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
				nameValuePairs.add(new BasicNameValuePair("level", "" + level));
				nameValuePairs.add(new BasicNameValuePair("main_load_time", "" + _appLoadTime));
				nameValuePairs.add(new BasicNameValuePair("hd_flag",Config.HD_FLAG));
				if(extraParams != null){
					for(Map.Entry<String, String> entry : extraParams.entrySet()) {
					    nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
				}
				EventData eData = new EventData(1, nameValuePairs);
				logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());
				
			}
		}
			catch(Exception e)
			{
				e.printStackTrace();	
				System.out.println("EVENT-MANAGER : Failed to log appinitcomplete event due to "+e.getMessage());
			}
		
	}
	
	
	
	/**
	 * Sends session_start without checking Config.INIT_COMPLETE. The identity fields come from the
	 * stored preference values rather than Config, with defaults "" for user and game id, "1" for
	 * level and "0" for payer. It still needs init() to have run because it sends through
	 * logSender.
	 */
	public static void logSessionStartEvent(UserPreference preference,Map<String, String> extraParams)
	{
		try
		{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user_id", preference.getString("user_id", "")));
				nameValuePairs.add(new BasicNameValuePair("game_id",preference.getString("game_id", "")));
				nameValuePairs.add(new BasicNameValuePair("event", "session_start"));
				nameValuePairs.add(new BasicNameValuePair("level",preference.getString("level", "1")));				
				nameValuePairs.add(new BasicNameValuePair("payer_flag", preference.getString("payer_flag", "0")));	
				nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));					
				if(extraParams != null){
					for(Map.Entry<String, String> entry : extraParams.entrySet()) {
					    nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
				}
				EventData eData = new EventData(1, nameValuePairs);
				logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());
		
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log session-start event due to " + e.getMessage());
		}
		
	}
	
	
	/**
	 * Same as the previous session_start overload, with the caller's session id added before
	 * hd_flag.
	 */
	public static void logSessionStartEvent(UserPreference preference,String sessionId,Map<String, String> extraParams)
	{
		try
		{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user_id", preference.getString("user_id", "")));
				nameValuePairs.add(new BasicNameValuePair("game_id",preference.getString("game_id", "")));
				nameValuePairs.add(new BasicNameValuePair("event", "session_start"));
				nameValuePairs.add(new BasicNameValuePair("level",preference.getString("level", "1")));				
				nameValuePairs.add(new BasicNameValuePair("payer_flag", preference.getString("payer_flag", "0")));	
				nameValuePairs.add(new BasicNameValuePair("session_id", sessionId));
				nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));					
				if(extraParams != null){
					for(Map.Entry<String, String> entry : extraParams.entrySet()) {
					    nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
				}
				EventData eData = new EventData(1, nameValuePairs);
				logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());
		
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log session-start event due to " + e.getMessage());
		}
		
	}
	

	/**
	 * Sends location_start once Config.INIT_COMPLETE is true. prefs, _appLoadTime and startTime
	 * are accepted but not added to the pairs.
	 */
	public static void logLocationStartEvent(UserPreference prefs,int _appLoadTime,int level,int startTime, String location, String prevLocation,Map<String, String> extraParams)
	{
		try
		{
			if(Config.INIT_COMPLETE) 
			{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
				nameValuePairs.add(new BasicNameValuePair("event", "location_start"));
				nameValuePairs.add(new BasicNameValuePair("app_version",Config.APP_VERSION));
				nameValuePairs.add(new BasicNameValuePair("payer_flag",	Config.IS_PAYER));
				nameValuePairs.add(new BasicNameValuePair("level", "" + level));	
				// Concatenating with "" turns a null location into the text "null" instead of
				// failing. The same holds for prevLocation on the next line.
				nameValuePairs.add(new  BasicNameValuePair("location",""+ location));
				nameValuePairs.add(new  BasicNameValuePair("prevlocation",""+ prevLocation));
				nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));	
				if(extraParams != null){
					for(Map.Entry<String, String> entry : extraParams.entrySet()) {
					    nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
				}
				EventData eData = new EventData(1, nameValuePairs);
				logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log location-start event due to " + e.getMessage());
		}
		
	}
	
	/**
	 * Builds the app_install request as a single URL and sends it with processURL. Every parameter
	 * is appended with a leading "&", so eventServerUrl must already carry the query part it
	 * extends. Only the five utm values pass through Utilities.encodeForURL; device values are
	 * appended exactly as the Utilities getters return them. There is no try block, so a null
	 * logSender or a failing getter throws to the caller.
	 */
	public static void logAppInstallEvent(Context context, String eventServerUrl, String utmSource, 
			String utmCampaign, String utmMedium, String utmContent, String utmOther)
	{
		String appInstallUrl = eventServerUrl;
		// The event name is fixed in the query string rather than sent as a pair.
		appInstallUrl += "&event=app_install";
		appInstallUrl += "&utm_source=";
		appInstallUrl += Utilities.encodeForURL(utmSource);
		appInstallUrl += "&utm_campaign=";
		appInstallUrl += Utilities.encodeForURL(utmCampaign);
		appInstallUrl += "&utm_medium=";
		appInstallUrl += Utilities.encodeForURL(utmMedium);
		appInstallUrl += "&utm_content=";
		appInstallUrl += Utilities.encodeForURL(utmContent);
		appInstallUrl += "&utm_other=";
		appInstallUrl += Utilities.encodeForURL(utmOther);
		appInstallUrl += "&app_version=";
		appInstallUrl += Utilities.getAppVersion(context);
		appInstallUrl += "&device_id=";
		appInstallUrl += Utilities.getDeviceId(context);
		appInstallUrl += "&os_id=";
		appInstallUrl += Utilities.getSdkVersion();
		appInstallUrl += "&manufacturer=";
		appInstallUrl += Utilities.getDeviceManufacturerDetails();
		appInstallUrl += "&device_model=";
		appInstallUrl += Utilities.getDeviceModel();
		appInstallUrl += "&android_id=";
		appInstallUrl += Utilities.getAndroidID(context);
		appInstallUrl += "&isTablet=";
		appInstallUrl += Utilities.isTablet(context);
		// This debug line shows the full URL, which holds no token in this variant.
		Log.d("EVENT_MANAGER", "GOT THE INSTALL INTENT \n\n will fire the url \n\n " + appInstallUrl);
		
		// processURL receives the finished URL, unlike the payload-based process calls used
		// elsewhere.
		logSender.processURL(appInstallUrl);
		
	}
	
	/**
	 * Sends the same app_install URL as the shorter overload, without its isTablet field, plus the
	 * fb_ fields. fbAccessToken must be non-null because replaceAll is called on it. The fb_
	 * string values are appended without URL encoding. There is no try block, so errors reach the
	 * caller.
	 */
	public static void logAppInstallEvent(Context context, String eventServerUrl, String utmSource, 
			String utmCampaign, String utmMedium, String utmContent, String utmOther,
			String fbAttributionId, String fbAPIUrl, String fbAccessToken, 
			String fbAppKey, String fbEvent, boolean isFBInstall, String fbCampaign, 
			String fbMedium, boolean isFbApiCallMade, int fbResponseCode)
	{
		// The two booleans become 1 or 0 for the query string. For example, isFBInstall=true with
		// isFbApiCallMade=false yields is_fb_install=1 and is_fb_call_made=0.
		int isFBInt = 0;
		int isFbApiCallMadeInt = 0;
		if(isFBInstall) {
			isFBInt = 1;
		} else {
			isFBInt = 0;
		}
		
		if(isFbApiCallMade) {
			isFbApiCallMadeInt = 1;
		} else {
			isFbApiCallMadeInt = 0;
		}
		
		// replaceAll takes a regex, and the escaped pattern matches a literal pipe; each pipe
		// becomes two underscores, so "a|b" turns into "a__b". The URL then carries this rewritten
		// token.
		fbAccessToken = fbAccessToken.replaceAll("\\|", "__");
		String appInstallUrl = eventServerUrl;
		appInstallUrl += "&event=app_install";
		appInstallUrl += "&utm_source=";
		appInstallUrl += Utilities.encodeForURL(utmSource);
		appInstallUrl += "&utm_campaign=";
		appInstallUrl += Utilities.encodeForURL(utmCampaign);
		appInstallUrl += "&utm_medium=";
		appInstallUrl += Utilities.encodeForURL(utmMedium);
		appInstallUrl += "&utm_content=";
		appInstallUrl += Utilities.encodeForURL(utmContent);
		appInstallUrl += "&utm_other=";
		appInstallUrl += Utilities.encodeForURL(utmOther);
		appInstallUrl += "&app_version=";
		appInstallUrl += Utilities.getAppVersion(context);
		appInstallUrl += "&device_id=";
		appInstallUrl += Utilities.getDeviceId(context);
		appInstallUrl += "&os_id=";
		appInstallUrl += Utilities.getSdkVersion();
		appInstallUrl += "&manufacturer=";
		appInstallUrl += Utilities.getDeviceManufacturerDetails();
		appInstallUrl += "&device_model=";
		appInstallUrl += Utilities.getDeviceModel();
		appInstallUrl += "&android_id=";
		appInstallUrl += Utilities.getAndroidID(context);
		appInstallUrl += "&fb_attribution_id=";
		appInstallUrl += fbAttributionId;
		appInstallUrl += "&fb_api_url=";
		appInstallUrl += fbAPIUrl;
		appInstallUrl += "&fb_access_token=";
		appInstallUrl += fbAccessToken;
		appInstallUrl += "&fb_app_key=";
		appInstallUrl += fbAppKey;
		appInstallUrl += "&fb_event=";
		appInstallUrl += fbEvent;
		appInstallUrl += "&is_fb_install=";
		appInstallUrl += isFBInt;
		appInstallUrl += "&fb_campaign=";
		appInstallUrl += fbCampaign;
		appInstallUrl += "&fb_medium=";
		appInstallUrl += fbMedium;
		appInstallUrl += "&is_fb_call_made=";
		appInstallUrl += isFbApiCallMadeInt;
		appInstallUrl += "&fb_response_code=";
		// The response code is appended as its decimal int value.
		appInstallUrl += fbResponseCode;
		
		// The access token is masked in the debug log
		Log.d("EVENT_MANAGER", "GOT THE INSTALL INTENT \n\n will fire the url \n\n "
				+ appInstallUrl.replace("&fb_access_token=" + fbAccessToken, "&fb_access_token=***"));
		
		// The masking in the debug line above works because it searches for the rewritten token,
		// the exact text appended to the URL. The URL sent here still carries the full token.
		logSender.processURL(appInstallUrl);
		
	}
	
	/**
	 * Builds the same URL as the extended install overload, but names the event fb_app_install and
	 * adds fb_response. Of the fb_ fields, only fb_response goes through encodeForURL.
	 * fbAccessToken must be non-null, and there is no try block around the send.
	 */
	public static void logFBAppInstallDetailsEvent(Context context, String eventServerUrl, String utmSource, 
			String utmCampaign, String utmMedium, String utmContent, String utmOther,
			String fbAttributionId, String fbAPIUrl, String fbAccessToken, 
			String fbAppKey, String fbEvent, boolean isFBInstall, String fbCampaign, 
			String fbMedium, boolean isFbApiCallMade, int fbResponseCode, String fbResponse)
	{
		int isFBInt = 0;
		int isFbApiCallMadeInt = 0;
		if(isFBInstall) {
			isFBInt = 1;
		} else {
			isFBInt = 0;
		}
		
		if(isFbApiCallMade) {
			isFbApiCallMadeInt = 1;
		} else {
			isFbApiCallMadeInt = 0;
		}
		
		// Same pipe-to-double-underscore rewrite as in the install event, so the token appears
		// identically in both requests.
		fbAccessToken = fbAccessToken.replaceAll("\\|", "__");
		
		String appInstallUrl = eventServerUrl;
		appInstallUrl += "&event=fb_app_install";
		appInstallUrl += "&utm_source=";
		appInstallUrl += Utilities.encodeForURL(utmSource);
		appInstallUrl += "&utm_campaign=";
		appInstallUrl += Utilities.encodeForURL(utmCampaign);
		appInstallUrl += "&utm_medium=";
		appInstallUrl += Utilities.encodeForURL(utmMedium);
		appInstallUrl += "&utm_content=";
		appInstallUrl += Utilities.encodeForURL(utmContent);
		appInstallUrl += "&utm_other=";
		appInstallUrl += Utilities.encodeForURL(utmOther);
		appInstallUrl += "&app_version=";
		appInstallUrl += Utilities.getAppVersion(context);
		appInstallUrl += "&device_id=";
		appInstallUrl += Utilities.getDeviceId(context);
		appInstallUrl += "&os_id=";
		appInstallUrl += Utilities.getSdkVersion();
		appInstallUrl += "&manufacturer=";
		appInstallUrl += Utilities.getDeviceManufacturerDetails();
		appInstallUrl += "&device_model=";
		appInstallUrl += Utilities.getDeviceModel();
		appInstallUrl += "&android_id=";
		appInstallUrl += Utilities.getAndroidID(context);
		appInstallUrl += "&fb_attribution_id=";
		appInstallUrl += fbAttributionId;
		appInstallUrl += "&fb_api_url=";
		appInstallUrl += fbAPIUrl;
		appInstallUrl += "&fb_access_token=";
		appInstallUrl += fbAccessToken;
		appInstallUrl += "&fb_app_key=";
		appInstallUrl += fbAppKey;
		appInstallUrl += "&fb_event=";
		appInstallUrl += fbEvent;
		appInstallUrl += "&is_fb_install=";
		appInstallUrl += isFBInt;
		appInstallUrl += "&fb_campaign=";
		appInstallUrl += fbCampaign;
		appInstallUrl += "&fb_medium=";
		appInstallUrl += fbMedium;
		appInstallUrl += "&is_fb_call_made=";
		appInstallUrl += isFbApiCallMadeInt;
		appInstallUrl += "&fb_response_code=";
		appInstallUrl += fbResponseCode;
		appInstallUrl += "&fb_response=";
		// The response body may hold characters that would break the query string, which is why it
		// alone among the fb_ fields is encoded.
		appInstallUrl += Utilities.encodeForURL(fbResponse);
		
		// The access token is masked in the debug log
		Log.d("EVENT_MANAGER", "GOT THE INSTALL INTENT \n\n will fire the url \n\n "
				+ appInstallUrl.replace("&fb_access_token=" + fbAccessToken, "&fb_access_token=***"));
		
		// Sends the finished URL; the debug log above masks only the token, not the encoded
		// response.
		logSender.processURL(appInstallUrl);
		
	}
	
	/**
	 * Same as the full overload with no extra pairs.
	 */
	public static void logTapjoyEventNotification(String event, String actionId, int level) 
	{
		logTapjoyEventNotification(event, actionId,level,null); 
	}
	
	
	/**
	 * Sends an event whose name is supplied by the caller together with an action id. There is no
	 * Config.INIT_COMPLETE check, but logSender must have been created by init().
	 */
	public static void logTapjoyEventNotification(String event, String actionId, int level,Map<String, String> extraParams) 
	{
		try 
		{
					
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
			nameValuePairs.add(new BasicNameValuePair("level", "" + level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("event", event)) ;
			nameValuePairs.add(new BasicNameValuePair("action_id", actionId));
			nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));
			EventData eData = new EventData(1, nameValuePairs);
			if(extraParams != null){
				for(Map.Entry<String, String> entry : extraParams.entrySet()) {
				    nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
			logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());
		
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log tapjoy action event due to " + e.getMessage());
		}
	}

	/**
	 * Sends a popup event whose name is supplied by the caller. There is no Config.INIT_COMPLETE
	 * check. A null actionTaken is sent as an empty string, and the extras are appended last.
	 */
	public static void logGenericPopupEvent(String event, int level, String source, String actionTaken, Map<String, String> extraParams) 
	{
		try 
		{
					
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
			nameValuePairs.add(new BasicNameValuePair("level", "" + level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("event", event)) ;
			nameValuePairs.add(new BasicNameValuePair("source", source));
			// Null is turned into "" here, unlike the jam popup event, which passes actionTaken
			// through as given.
			nameValuePairs.add(new BasicNameValuePair("action_taken", actionTaken == null ? "" : actionTaken));
			nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));
			
			if(extraParams != null){
				for(Map.Entry<String, String> entry : extraParams.entrySet()) {
				    nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
			
			EventData eData = new EventData(1, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());
		
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log" + event +"event due to " + e.getMessage());
		}
	}
	
	/**
	 * Same as the full overload with no extra pairs.
	 */
	public static void logJamPopupEvent(int level, String source, String actionTaken, String assetId, String questId, String activityId)
	{
		logJamPopupEvent(level,source,actionTaken,assetId,questId,activityId,null);
		
	}

	/**
	 * Sends jam_popup with asset, quest and activity ids passed through unchanged. There is no
	 * Config.INIT_COMPLETE check.
	 */
	public static void logJamPopupEvent(int level, String source, String actionTaken, String assetId, String questId, String activityId,Map<String, String> extraParams) 
	{
		try 
		{
					
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
			nameValuePairs.add(new BasicNameValuePair("level", "" + level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("event", "jam_popup")) ;
			nameValuePairs.add(new BasicNameValuePair("source", source));
			nameValuePairs.add(new BasicNameValuePair("action_taken", actionTaken));
			nameValuePairs.add(new BasicNameValuePair("asset_id", assetId));
			nameValuePairs.add(new BasicNameValuePair("quest_id", questId));
			nameValuePairs.add(new BasicNameValuePair("activity_id", activityId));
			nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));
			
			if(extraParams != null){
				for(Map.Entry<String, String> entry : extraParams.entrySet()) {
				    nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
			EventData eData = new EventData(1, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());
		
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log jam-popup event due to " + e.getMessage());
		}
	}
	
	/**
	 * Same as the full overload with no extra pairs.
	 */
	public static void logBalanceSheetEvent(int level, int res1, int res2, int res3, int res4, int res5, int res6, String remainingResources)
	{
		
		logBalanceSheetEvent(level,res1,res2,res3,res4,res5,res6,remainingResources,null);
	}
	
	/**
	 * Sends b_sheet_app_start with six resource counts as decimal strings plus the caller's
	 * remaining-resources text. There is no Config.INIT_COMPLETE check. Errors are printed to
	 * standard error rather than standard out.
	 */
	public static void logBalanceSheetEvent(int level, int res1, int res2, int res3, int res4, int res5, int res6, String remainingResources, Map<String, String> extraParams) 
	{
		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
			nameValuePairs.add(new BasicNameValuePair("level", "" + level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("event", "b_sheet_app_start"));
			nameValuePairs.add(new BasicNameValuePair("res1", res1 + ""));
			nameValuePairs.add(new BasicNameValuePair("res2", res2 + ""));
			nameValuePairs.add(new BasicNameValuePair("res3", res3 + ""));
			nameValuePairs.add(new BasicNameValuePair("res4", res4 + ""));
			nameValuePairs.add(new BasicNameValuePair("res5", res5 + ""));
			nameValuePairs.add(new BasicNameValuePair("res6", res6 + ""));
			nameValuePairs.add(new BasicNameValuePair("remaining_resources", remainingResources));
			nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));
			
			if(extraParams != null){
				for(Map.Entry<String, String> entry : extraParams.entrySet()) {
				    nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
			
			EventData eData = new EventData(2, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());
		}
		catch (Exception e1) 
		{
			e1.printStackTrace();
			System.err.println("EVENT-MANAGER : Failed to log Balance sheet event due to " + e1.getMessage());
		}
	}
	
	/**
	 * Same as the full overload with no extra pairs.
	 */
	public static void logClosingBalanceSheetEvent(int level, int res1, int res2, int res3, int res4, int res5, int res6, String remainingResources)
	{
		logClosingBalanceSheetEvent(level,res1,res2,res3, res4, res5,res6,remainingResources, null);
	}
	
	
	/**
	 * Mirrors logBalanceSheetEvent field for field, except that the event name is
	 * b_sheet_app_close.
	 */
	public static void logClosingBalanceSheetEvent(int level, int res1, int res2, int res3, int res4, int res5, int res6, String remainingResources, Map<String, String> extraParams) 
	{
		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
			nameValuePairs.add(new BasicNameValuePair("level", "" + level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("event", "b_sheet_app_close"));
			nameValuePairs.add(new BasicNameValuePair("res1", res1 + ""));
			nameValuePairs.add(new BasicNameValuePair("res2", res2 + ""));
			nameValuePairs.add(new BasicNameValuePair("res3", res3 + ""));
			nameValuePairs.add(new BasicNameValuePair("res4", res4 + ""));
			nameValuePairs.add(new BasicNameValuePair("res5", res5 + ""));
			nameValuePairs.add(new BasicNameValuePair("res6", res6 + ""));
			nameValuePairs.add(new BasicNameValuePair("remaining_resources", remainingResources));
			nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));
			
			if(extraParams != null){
				for(Map.Entry<String, String> entry : extraParams.entrySet()) {
				    nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
			
			EventData eData = new EventData(2, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());
		}
		catch (Exception e1) 
		{
			e1.printStackTrace();
			System.err.println("EVENT-MANAGER : Failed to log Balance sheet event on app close due to " + e1.getMessage());
		}
	}
		
	
	/**
	 * The int download time widens to long when passed on, so 1500 is sent as "1500" in
	 * download_time_in_mills.
	 */
	public static void logCDNMetricsEvent(long fileSize, int downloadTime) 
	{
		logCDNMetricsEvent(fileSize, downloadTime, null);
	}
	
	
	/**
	 * Sends cdn_metrics once Config.INIT_COMPLETE is true. Connection type and level come from the
	 * stored user preferences, with level defaulting to "1".
	 */
	public static void logCDNMetricsEvent(long fileSize, long downloadTime, Map<String, String> extraParams) 
	{
		try
		{		
			if (Config.INIT_COMPLETE) 
			{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
				nameValuePairs.add(new BasicNameValuePair("event", "cdn_metrics"));
				nameValuePairs.add(new BasicNameValuePair("file_size", "" + fileSize));	
				nameValuePairs.add(new BasicNameValuePair("download_time_in_mills", "" + downloadTime));
				nameValuePairs.add(new BasicNameValuePair("app_version", Config.APP_VERSION));				
				nameValuePairs.add(new BasicNameValuePair("device_details", Config.DEVICE_DETAILS));				
				nameValuePairs.add(new BasicNameValuePair("connection_type",Utilities.getUserPreferences().getConnectionDetails()));
				nameValuePairs.add(new BasicNameValuePair("payer_flag",Config.IS_PAYER));				
				nameValuePairs.add(new BasicNameValuePair("level",  "" + Utilities.getUserPreferences().getString("level", "1")));				
				nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));	
				if(extraParams != null){
					for(Map.Entry<String, String> entry : extraParams.entrySet()) {
					    nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
				}
				EventData eData = new EventData(1, nameValuePairs);
				logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log metrics event due to " + e.getMessage());
		}
	}
	
	
	/**
	 * Reads the whole file at Config.LOG_FILE_PATH, appends the stack trace, and wraps the text in
	 * a header and footer. It then sends the result through logHandledException with the exception
	 * name "debuglog", so that method's Config.INIT_COMPLETE gate and handled counter both apply.
	 * The text looks like the header line, then "Debug Summary: BuildVersion: <version>
	 * Exception:<name>", the device details, the file lines, the stack trace and the closing line.
	 */
	public static void logDetailedCrashLog(String exceptionName, String stackTrace, int level)
	{
		String filePath = Config.LOG_FILE_PATH;
		System.out.println("FILE PATH:" + filePath);
		String logString = "";
		try
        {
            FileInputStream fstream = new FileInputStream(filePath); 
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine = "";
           
            // readLine strips line terminators, so each line gets "\n" added back to keep the
            // file's line structure.
            while ((strLine = br.readLine()) != null)
            {
            	logString += strLine + "\n";
            }          
            System.out.println("READ FROM FILE:" + logString);
            in.close();
        }
        catch (Exception e)
        {
            // Unreadable log file: send the summary without it
        }
        // Runs whether or not the file was read, so the stack trace is always included; with an
        // unreadable file, the log body is just the trace.
        logString += stackTrace + "\n";
        
        String debugLogString = "***********Debug Logs************\n";
        String debugSummary = "Debug Summary: BuildVersion: " + Config.APP_VERSION + " Exception:" + exceptionName;
        debugLogString += debugSummary +"\n";
        debugLogString += "Device details: "+ Config.DEVICE_DETAILS + "\n";
        debugLogString += logString;
        debugLogString += "\n***********End of Debug Logs***************";
        // The real exception name appears only inside the summary line; the exception_name field
        // of the sent event is "debuglog".
        logHandledException("debuglog", debugLogString,level);
	}
	
	
	/**
	 * Builds, but does not send, the same framed text as logDetailedCrashLog. The log part comes
	 * from at most the last 50000 bytes of traces.txt under Config.EXTERNAL_STORAGE_PATH. A
	 * missing or unreadable file is ignored, and the text then holds only the summary, the device
	 * details and the stack trace.
	 */
	public static String generateServerRequestString(String exceptionName, String stackTrace)
	{
		String filePath = Config.EXTERNAL_STORAGE_PATH + "traces.txt";
		System.out.println("FILE PATH:" + filePath);
		String logString = "";
		try
        {
            RandomAccessFile randomFile = new RandomAccessFile(filePath, "r");
           
            // Only the last 50000 bytes of the trace file are read
            long startPosition = randomFile.length() - 50000;
           // Clamps the start for short files. A 120000-byte file starts at 70000; a 30000-byte
           // file gives -20000, which becomes 0, so the whole file is read.
           if (startPosition < 0)
            {
                startPosition = 0;
            }
            // Seeking to a byte offset can land in the middle of a line, so the first line read
            // may be partial. RandomAccessFile.readLine also maps each byte to one char, so
            // multi-byte text appears as separate characters.
            randomFile.seek(startPosition);
            
            String line = "";
            while ((line = randomFile.readLine()) != null)
            {
            	logString += line + "\n";          
            }
            System.out.println("READ FROM FILE:" + logString);
            // Closing happens only on the success path; any exception before this jumps to the
            // catch.
            randomFile.close();
        }
        catch (Exception e)
        {
            // Unreadable trace file: return the summary without it
        }
        logString += stackTrace + "\n";
        
        String debugLogString = "***********Debug Logs************\n";
        String debugSummary = "Debug Summary: BuildVersion: " + Config.APP_VERSION + " Exception:" + exceptionName;
        debugLogString += debugSummary +"\n";
        debugLogString += "Device details: "+ Config.DEVICE_DETAILS + "\n";
        debugLogString += logString;
        debugLogString += "\n***********End of Debug Logs***************";
        
        return debugLogString;
	}
	
	/**
	 * Builds the tail-of-trace text and sends it as a server_requests event through
	 * Utilities.logEventInThread. There is no Config.INIT_COMPLETE check and logSender is not
	 * used. The string is generated outside the try, but generateServerRequestString handles its
	 * own file errors.
	 */
	public static void logServerRequestEvent(String exceptionName, String stackTrace, int level)
	{
		System.out.println("Starting generation of server request string");
		String logString = generateServerRequestString(exceptionName, stackTrace);
		System.out.println("Completed generation of server request string");
       
        try
		{
        	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();        	
        	nameValuePairs.add(new  BasicNameValuePair("user_id",Config.USER_ID));	
        	nameValuePairs.add(new  BasicNameValuePair("level",""+level));	
        	nameValuePairs.add(new  BasicNameValuePair("payer_flag",Config.IS_PAYER));
        	nameValuePairs.add(new  BasicNameValuePair("exception_name",exceptionName));	
        	nameValuePairs.add(new  BasicNameValuePair("event","server_requests"));	
        	nameValuePairs.add(new  BasicNameValuePair("device_details",Config.DEVICE_DETAILS));	
			nameValuePairs.add(new  BasicNameValuePair("app_version",Config.APP_VERSION));	
			// The whole framed text, up to 50000 bytes of trace plus the summary, travels in this
			// one field.
			nameValuePairs.add(new BasicNameValuePair("log_string", logString));
			nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));

			Utilities.logEventInThread(nameValuePairs,Config.EVENTS_SERVER_URL);
		}
		catch (Exception e1) 
		{
			e1.printStackTrace();
			System.err.println("EVENT-MANAGER : Failed to log Server Requests event due to " + e1.getMessage());
		}
        
        
	}
	
	/**
	 * Sends notification_fired using only values from the supplied preference store, including the
	 * events URL. The event is sent only when events_server_url is stored; otherwise it is
	 * silently skipped. There is no try block, and neither logSender nor Config.INIT_COMPLETE is
	 * used, so exceptions from the preference reads reach the caller.
	 */
	public static void logNotificationEvent(String notificationType,String notificationSubType,String notificationPayLoad,String notificationStage,int notificationID,UserPreference preference){
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("user_id", preference.getString("user_id", "")));
		nameValuePairs.add(new BasicNameValuePair("game_id",preference.getString("game_id", "")));
		nameValuePairs.add(new BasicNameValuePair("notification_id",notificationID+""));
		nameValuePairs.add(new BasicNameValuePair("notification_type",notificationType));
		nameValuePairs.add(new BasicNameValuePair("notification_stage",notificationStage));
		nameValuePairs.add(new BasicNameValuePair("notification_subtype",notificationSubType));
		nameValuePairs.add(new BasicNameValuePair("notification_payload",notificationPayLoad));
		nameValuePairs.add(new BasicNameValuePair("event", "notification_fired"));
		nameValuePairs.add(new BasicNameValuePair("level",preference.getString("level", "1")));				
		nameValuePairs.add(new BasicNameValuePair("payer_flag", preference.getString("payer_flag", "0")));
		nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));
		
		// The URL comes from preferences with a null default. A missing key therefore means no
		// send, rather than falling back to Config.EVENTS_SERVER_URL.
		String eventsURL = preference.getString("events_server_url", null);
		if (eventsURL != null) 
		{		
			Utilities.logEventInThread(nameValuePairs, eventsURL);
		}
		
	}
	/**
	 * Same as the full overload with no extra pairs.
	 */
	public static void logSessionLengthEvent(Context ctx, int sessionLength,String closeMode, UserPreference preference) {
		
		logSessionLengthEvent(ctx, sessionLength, closeMode, preference,null);
	}
	
	/**
	 * Sends session_length to the URL stored under events_server_url in preferences, and skips the
	 * send when that key is absent. user_id comes from Config while game, level and payer come
	 * from preferences. There is no try block and no Config.INIT_COMPLETE check.
	 */
	public static void logSessionLengthEvent(Context ctx, int sessionLength,String closeMode, UserPreference preference,Map<String, String> extraParams) 
	{
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
				nameValuePairs.add(new BasicNameValuePair("game_id",preference.getString("game_id", "")));
				nameValuePairs.add(new BasicNameValuePair("event", "session_length"));
				nameValuePairs.add(new BasicNameValuePair("level",preference.getString("level", "1")));				
				nameValuePairs.add(new BasicNameValuePair("payer_flag", preference.getString("payer_flag", "0")));	
				
				nameValuePairs.add(new BasicNameValuePair("session_length",sessionLength + ""));
				nameValuePairs.add(new BasicNameValuePair("close_mode",closeMode));
				nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));
				if(extraParams != null){
					for(Map.Entry<String, String> entry : extraParams.entrySet()) {
					    nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
				}
				
				// Same null rule as logNotificationEvent: a missing stored URL means the event is
				// dropped without a message.
				String eventsURL = preference.getString("events_server_url", null);
				if (eventsURL != null) 
				{		
					Utilities.logEventInThread(nameValuePairs, eventsURL);
				}
					
		
	}

	/**
	 * Sends crystal_report and then a user_engaged event built from the same list. There is no
	 * Config.INIT_COMPLETE check.
	 */
	public static void logCrystalReportEvent(int level,int crystalQuantity, int costSilver, long timeTaken)
	{
		try
		{		
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));	
			nameValuePairs.add(new BasicNameValuePair("level", "" + level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("event", "crystal_report"));			
			nameValuePairs.add(new BasicNameValuePair("crystal_quantity",crystalQuantity + ""));	
			nameValuePairs.add(new BasicNameValuePair("cost_silver",costSilver + ""));
			nameValuePairs.add(new BasicNameValuePair("time_taken",timeTaken + ""));
			nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));
			EventData eData = new EventData(2, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());
			
			// The list still holds every crystal_report pair. Appending here adds a second "event"
			// pair with user_engaged and a from_event pair, so the second payload carries all
			// earlier pairs plus these two.
			nameValuePairs.add(new BasicNameValuePair("event", "user_engaged"));
			nameValuePairs.add(new BasicNameValuePair("from_event", "crystal_report"));
			EventData eData1 = new EventData(2, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL, eData1.getPayLoad());
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log crystal-report event due to " + e.getMessage());
		}
	}
	
	
	/*
	 * Used to capture the event whenever the Monster Log is opened
	 */
	public static void logOpenMonsterLogEvent(int level)
	{
		// Sends open_monster_log with only the identity, level and hd_flag pairs. There is no
		// Config.INIT_COMPLETE check.
		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));	
			nameValuePairs.add(new BasicNameValuePair("level", "" + level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("event", "open_monster_log"));			
			nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));
			EventData eData = new EventData(2, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log crystal-report event due to " + e.getMessage());
		}
	}
	
	
	/**
	 * Sends rate_us_popup with the caller's click-through text unchanged. There is no
	 * Config.INIT_COMPLETE check.
	 */
	public static void logRateAppEvent(int level, String clickThrough)
	{
		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));	
			nameValuePairs.add(new BasicNameValuePair("level", "" + level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("event", "rate_us_popup"));			
			nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));
			nameValuePairs.add(new BasicNameValuePair("click_through", clickThrough));	
			
			EventData eData = new EventData(2, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log crystal-report event due to " + e.getMessage());
		}
	}
	
	/**
	 * Sends google_plus1_popup with the caller's click-through text. This event carries no hd_flag
	 * pair.
	 */
	public static void logGooglePlus1Event(int level, String clickThrough)
	{
		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));	
			nameValuePairs.add(new BasicNameValuePair("level", "" + level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("event", "google_plus1_popup"));			
			nameValuePairs.add(new BasicNameValuePair("click_through", clickThrough));	
			
			EventData eData = new EventData(2, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log crystal-report event due to " + e.getMessage());
		}
	}
	
	/**
	 * Sends minigame_popup. sessionId is a boxed Long, so concatenating it with "" gives "42" for
	 * 42L and "null" for a null reference instead of throwing.
	 */
	public static void logMiniGameEvent(int level, String actionTaken, String popUpWidgetId, String miniGameId, String popUpSource, Long sessionId)
	{
		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));	
			nameValuePairs.add(new BasicNameValuePair("level", "" + level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("event", "minigame_popup"));	
			nameValuePairs.add(new BasicNameValuePair("action_taken", actionTaken));	
			nameValuePairs.add(new BasicNameValuePair("subpopup_id", popUpWidgetId));	
			nameValuePairs.add(new BasicNameValuePair("minigame_id", miniGameId));	
			nameValuePairs.add(new BasicNameValuePair("popup_source", popUpSource));
			nameValuePairs.add(new BasicNameValuePair("session_id", ""+sessionId));
			nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));
			
			EventData eData = new EventData(2, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log mini game report event due to " + e.getMessage());
		}
	}
	
	
	/*
	 * Used to capture the force update event
	 */
	
	public static void logForceUpdateEvent(int level, String appVersion, String currentVersion, int payerFlag)
	{
		// Sends force_update. The payer flag is the caller's int as a decimal string instead of
		// Config.IS_PAYER; both the app version and the current version come from the caller.
		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));	
			nameValuePairs.add(new BasicNameValuePair("level", "" + level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", payerFlag+""));
			nameValuePairs.add(new BasicNameValuePair("event", "force_update"));
			
			nameValuePairs.add(new BasicNameValuePair("app_version", appVersion));
			nameValuePairs.add(new BasicNameValuePair("current_version", currentVersion));
			nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));
			
			EventData eData = new EventData(2, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log crystal-report event due to " + e.getMessage());
		}
	}
	
	/**
	 * Sends out_of_memory using the caller's user id and int payer flag instead of the Config
	 * values.
	 */
	public static void logOOMEvent(String userId, int level, int payerFlag)
	{
		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", userId));	
			nameValuePairs.add(new BasicNameValuePair("level", "" + level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", payerFlag+""));
			nameValuePairs.add(new BasicNameValuePair("event", "out_of_memory"));
			nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));
			EventData eData = new EventData(2, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log crystal-report event due to " + e.getMessage());
		}
	}
	
	
	/*
	 * Used to capture the recommended update event
	 */
	
	public static void logRecommendedUpdateEvent(int level, String appVersion, String currentVersion, String response, int payerFlag)
	{
		// Sends recommended_update with the caller's response text appended after hd_flag. The
		// payer flag comes from the int argument.
		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));	
			nameValuePairs.add(new BasicNameValuePair("level", "" + level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", payerFlag+""));
			nameValuePairs.add(new BasicNameValuePair("event", "recommended_update"));
			nameValuePairs.add(new BasicNameValuePair("app_version", appVersion));
			nameValuePairs.add(new BasicNameValuePair("current_version", currentVersion));
			nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));
			
			nameValuePairs.add(new BasicNameValuePair("response", response));
			
			EventData eData = new EventData(2, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log crystal-report event due to " + e.getMessage());
		}
	}
	
	/**
	 * Sends complete_hatching with the elapsed time as a decimal long and the monster name
	 * unchanged.
	 */
	public static void logCompleteHatchEvent(int level, long timeTaken, String monsterName)
	{
		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));	
			nameValuePairs.add(new BasicNameValuePair("level", "" + level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("event", "complete_hatching"));			
			nameValuePairs.add(new BasicNameValuePair("time_taken", timeTaken+""));
			nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));
			nameValuePairs.add(new BasicNameValuePair("monster", monsterName));
			
			EventData eData = new EventData(2, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log crystal-report event due to " + e.getMessage());
		}
	}
	
	/**
	 * This session_length variant sends through logSender with Config identity fields and a long
	 * length. The Context-based overload instead reads preferences and sends through
	 * logEventInThread to the stored URL.
	 */
	public static void logSessionLengthEvent(long sessionLength, String closeMode, int level)
	{
		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
			nameValuePairs.add(new BasicNameValuePair("event", "session_length"));
			nameValuePairs.add(new BasicNameValuePair("level", "" + level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));
			nameValuePairs.add(new BasicNameValuePair("session_length", sessionLength+""));
			nameValuePairs.add(new BasicNameValuePair("close_mode",closeMode));
		
			EventData eData = new EventData(2, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log crystal-report event due to " + e.getMessage());
		}
	}
	
	
	//event to capture the app launch from a received notification
	public static void logNotificationLaunchEvent(String notificationType,String notificationTitle, String notificationMessage,int id, int level)
	{
		// Sends notification_launch with the type, title, message and id as given. The id is sent
		// as its decimal text.
		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));	
			nameValuePairs.add(new BasicNameValuePair("event", "notification_launch"));
			nameValuePairs.add(new BasicNameValuePair("level", "" + level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("type", notificationType));
			nameValuePairs.add(new BasicNameValuePair("title", notificationTitle));
			nameValuePairs.add(new BasicNameValuePair("message", notificationMessage));
			nameValuePairs.add(new BasicNameValuePair("notification_id", id + ""));
			nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));

			EventData eData = new EventData(2, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log crystal-report event due to " + e.getMessage());
		}
	}
	
	/**
	 * Passes an empty string as the notification type.
	 */
	public static void logNotificationLaunchEvent(String notificationTitle, String notificationMessage, int id, int level)
	{
		logNotificationLaunchEvent("",notificationTitle, notificationMessage,id,level);
	}
	
	
	/**
	 * Sends an event whose name is supplied by the caller. The level goes out only under level_xp,
	 * not level.
	 */
	public static void logStarterPackEvent(int level,String eventType,String popupSource,String firstShownTime,String packId)
	{
		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));	
			nameValuePairs.add(new BasicNameValuePair("event", eventType));
			nameValuePairs.add(new BasicNameValuePair("level_xp", "" + level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("popup_source", popupSource));
			nameValuePairs.add(new BasicNameValuePair("first_shown_time", firstShownTime));
			nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));
			nameValuePairs.add(new BasicNameValuePair("pack_id", packId));
			
			EventData eData = new EventData(2, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log crystal-report event due to " + e.getMessage());
		}
	}
	
	/**
	 * The float percent is sent through string concatenation, so 0.5f becomes "0.5". The level
	 * goes out only as level_xp.
	 */
	public static void logAmazonAchievementEvent(int level,String eventType,String achievementId,float percent)
	{
		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));	
			nameValuePairs.add(new BasicNameValuePair("event", eventType));
			nameValuePairs.add(new BasicNameValuePair("level_xp", "" + level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("percent", percent+""));
			nameValuePairs.add(new BasicNameValuePair("achievement_id", achievementId));
			nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));
			
			EventData eData = new EventData(2, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log crystal-report event due to " + e.getMessage());
		}
	}
	
	/**
	 * The long score is sent as its decimal text, and the level only as level_xp.
	 */
	public static void logAmazonLeaderBoardEvent(int level,String eventType,String leaderBoardId,long score)
	{
		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));	
			nameValuePairs.add(new BasicNameValuePair("event", eventType));
			nameValuePairs.add(new BasicNameValuePair("level_xp", "" + level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("score", score+""));
			nameValuePairs.add(new BasicNameValuePair("leaderboard_id", leaderBoardId));
			nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));
			
			EventData eData = new EventData(2, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log crystal-report event due to " + e.getMessage());
		}
	}
	
	
	/**
	 * The level is sent twice, as level_xp and as level, with the same value. nbr_count is read
	 * from SocialNeighbor.getNeighborSize() at call time. When details is non-null, its five pairs
	 * are inserted between nbr_count and manufacturer.
	 */
	public static void logFacebookEvent(String eventType, int level, String networkId,UserDetail details, String manufacturer, String model, String creationTime )
	{
		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));	
			nameValuePairs.add(new BasicNameValuePair("level_xp", "" + level));
			nameValuePairs.add(new BasicNameValuePair("level", "" + level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("creation_time", creationTime));
			nameValuePairs.add(new BasicNameValuePair("event", eventType));
			nameValuePairs.add(new BasicNameValuePair("network_id", networkId));
			nameValuePairs.add(new BasicNameValuePair("nbr_count", SocialNeighbor.getNeighborSize() + ""));
			addUserDetails(nameValuePairs, details);
			nameValuePairs.add(new BasicNameValuePair("manufacturer", manufacturer));
			nameValuePairs.add(new BasicNameValuePair("model", model));
			nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));
			EventData eData = new EventData(2, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log Facebook event due to " + e.getMessage());
		}
		
	}
	
	
	
	/**
	 * Sends a share event with the achievement fields; otherwise it follows the same field layout
	 * and user-detail insertion as logFacebookEvent.
	 */
	public static void logFacebookShareEvent(int level, String networkId, UserDetail details, String manufacturer, String model,String achievement,String achievementDetails,String creationTime)
	{
		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));	
			nameValuePairs.add(new BasicNameValuePair("level_xp", "" + level));
			nameValuePairs.add(new BasicNameValuePair("level", "" + level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("event", "share"));
			nameValuePairs.add(new BasicNameValuePair("creation_time", creationTime));
			nameValuePairs.add(new BasicNameValuePair("network_id", networkId));
			nameValuePairs.add(new BasicNameValuePair("nbr_count", SocialNeighbor.getNeighborSize() + ""));
			nameValuePairs.add(new BasicNameValuePair("achievement", achievement));
			nameValuePairs.add(new BasicNameValuePair("achievement_details", achievementDetails));
			addUserDetails(nameValuePairs, details);
			nameValuePairs.add(new BasicNameValuePair("manufacturer", manufacturer));
			nameValuePairs.add(new BasicNameValuePair("model", model));
			nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));
			EventData eData = new EventData(2, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log Facebook event due to " + e.getMessage());
		}
	}
	
	/**
	 * Sends invite_friend with the friend's network id. The user-detail pairs are added after
	 * nbr_count, as in the other social events.
	 */
	public static void logFacebookInviteEvent(int level, UserDetail details, String creationTime, String networkId,String friendNetworkId, String manufacturer, String model)
	{
		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));	
			nameValuePairs.add(new BasicNameValuePair("level_xp", "" + level));
			nameValuePairs.add(new BasicNameValuePair("level", "" + level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("event", "invite_friend"));
			nameValuePairs.add(new BasicNameValuePair("creation_time", creationTime));
			nameValuePairs.add(new BasicNameValuePair("network_id", networkId));
			nameValuePairs.add(new BasicNameValuePair("friend_network_id", friendNetworkId));
			nameValuePairs.add(new BasicNameValuePair("nbr_count", SocialNeighbor.getNeighborSize() + ""));	
			
			addUserDetails(nameValuePairs, details);
			nameValuePairs.add(new BasicNameValuePair("manufacturer", manufacturer));
			nameValuePairs.add(new BasicNameValuePair("model", model));
			nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));
			EventData eData = new EventData(2, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log Facebook event due to " + e.getMessage());
		}
	}
	
	/**
	 * A null details object leaves the list untouched. Otherwise it appends exactly five pairs in
	 * fixed order: the four utm fields followed by country.
	 */
	public static void addUserDetails(List<NameValuePair> nameValuePairs, UserDetail details)
	{
		if (details != null)
		{
			nameValuePairs.add(new BasicNameValuePair("utm_source", details.utmSource));
			nameValuePairs.add(new BasicNameValuePair("utm_campaign", details.utmCampaign));
			nameValuePairs.add(new BasicNameValuePair("utm_medium", details.utmMedium));
			nameValuePairs.add(new BasicNameValuePair("utm_content", details.utmContent));
			nameValuePairs.add(new BasicNameValuePair("country", details.country));
		}
	}
	
	/**
	 * static synchronized locks on the class object, so concurrent callers are serialized and each
	 * increment is counted.
	 */
	public static synchronized void incrementUnhandledException() 
	{
		unhandledExceptionsCount++;
	}

	/**
	 * Uses the same class lock as the unhandled counter.
	 */
	public static synchronized void incrementHandledException() 
	{
		handledExceptionsCount++;
	}
	
	/**
	 * Queues a prepared EventData on logSender with Config.EVENTS_SERVER_URL. It does not check
	 * Config.INIT_COMPLETE itself, and it has no try block, so a null logSender throws to the
	 * caller.
	 */
	public static void addInLogQueue(EventData eData)
	{
		logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());	
	}
		
	/**
	 * Only stores the value. The load-time field has no reader among these methods.
	 */
	public static void setAppLoadTime(int _appLoadTime){		
		appLoadTime = _appLoadTime;
	}
	
	/**
	 * Builds an app_exceptions event marked unhandled=0, like logHandledException, but takes the
	 * user id, device id and level string from the caller. It adds a device_id pair. It runs only
	 * after Config.INIT_COMPLETE and raises the handled counter before sending.
	 */
	public static void logXpromoException(String userId, String deviceId, String exceptionName, String stackTrace, String level) 
	{
		try
		{
			if (Config.INIT_COMPLETE) {
				incrementHandledException();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user_id", userId));
				nameValuePairs.add(new BasicNameValuePair("device_id", deviceId));
				nameValuePairs.add(new BasicNameValuePair("event", "app_exceptions"));
				nameValuePairs.add(new BasicNameValuePair("level", level));
				nameValuePairs.add(new BasicNameValuePair("exception_name",
						exceptionName));
				nameValuePairs.add(new BasicNameValuePair("stacktrace",
						stackTrace));
				nameValuePairs.add(new BasicNameValuePair("device_details",
						Config.DEVICE_DETAILS));
				nameValuePairs.add(new BasicNameValuePair("unhandled", "0"));
				nameValuePairs.add(new BasicNameValuePair("app_version",
						Config.APP_VERSION));
				nameValuePairs.add(new BasicNameValuePair("payer_flag",
						Config.IS_PAYER));
				nameValuePairs.add(new BasicNameValuePair("hd_flag",
						Config.HD_FLAG));

				// Handled Exceptions are queued through the log sender
				EventData eData = new EventData(2,
						nameValuePairs);
				logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());
			}
		} catch (Exception e1) {

			e1.printStackTrace();
			System.err.println("EVENT-MANAGER : Failed to log Handled Exception event due to "
					+ e1.getMessage());
		}
	}
	
	/**
	 * Builds one cross-promotion event whose name is supplied by the caller, once
	 * Config.INIT_COMPLETE is true. It queues the event through addInLogQueue. The utm fields are
	 * remapped: utm_source and utm_other get fixed values, the caller's utmSource goes to
	 * actual_utm_source, and the package, target and promoted game fill campaign, medium and
	 * content. Numbers use String.valueOf, and the boolean becomes "true" or "false".
	 */
	public static void logXPromoEvent(String event_name, String userId, String userLevel, String packageName, String targetGame, String utmSource, String promotedKiwiGame, String appVersion, 
			String payerFlag, String deviceId, String osId, String model, String manufacturer, String country, String androidId, int afterPreviousClick, int todayImpressionStat, String action, String throttle
			, int adUnitId, int totalCount, int targetCount, int promoCount, int targetPromoCount, String failureReason, int numTargetInstalled, 
			int numTargetLaunched, int numTargetAppsKnown, int numCampaignsKnown, int numAdUnitsKnown, int hourId, String versionStr, boolean userDiabledAds , int showTime, int numUserTargetApps, String adHideReason) {
		// Printed before the init check, so it appears even when nothing is sent.
		System.out.println("logXPromoEvent for " + event_name);
		try {
			if (Config.INIT_COMPLETE) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user_id", userId));
				nameValuePairs.add(new BasicNameValuePair("event", event_name));
				nameValuePairs.add(new BasicNameValuePair("app_version", appVersion));
				nameValuePairs.add(new BasicNameValuePair("payer_flag", payerFlag));
				nameValuePairs.add(new BasicNameValuePair("level_xp", userLevel));
				nameValuePairs.add(new BasicNameValuePair("utm_other", "INVALID"));
				// This fixed value takes the utm_source slot; the caller's real source is still
				// sent, two fields later in this block's order, as actual_utm_source.
				nameValuePairs.add(new BasicNameValuePair("utm_source", "kiwi_xpromo"));
				nameValuePairs.add(new BasicNameValuePair("utm_campaign", packageName));
				nameValuePairs.add(new BasicNameValuePair("utm_medium", targetGame));
				nameValuePairs.add(new BasicNameValuePair("utm_content", promotedKiwiGame));
				nameValuePairs.add(new BasicNameValuePair("device_id", deviceId));
				nameValuePairs.add(new BasicNameValuePair("os_id", osId));
				nameValuePairs.add(new BasicNameValuePair("manufacturer", manufacturer));
				nameValuePairs.add(new BasicNameValuePair("actual_utm_source", utmSource));
				nameValuePairs.add(new BasicNameValuePair("model", model));
				nameValuePairs.add(new BasicNameValuePair("country", country));
				nameValuePairs.add(new BasicNameValuePair("android_id", androidId));
				nameValuePairs.add(new BasicNameValuePair("prev_click_stat", afterPreviousClick+""));
				nameValuePairs.add(new BasicNameValuePair("today_imprssion_stat", todayImpressionStat+""));
				nameValuePairs.add(new BasicNameValuePair("action", action));
				nameValuePairs.add(new BasicNameValuePair("throttle", throttle));
				nameValuePairs.add(new BasicNameValuePair("ad_unit_id", String.valueOf(adUnitId)));
				nameValuePairs.add(new BasicNameValuePair("failure_reason", failureReason));
				nameValuePairs.add(new BasicNameValuePair("today_total_count", String.valueOf(totalCount)));
				nameValuePairs.add(new BasicNameValuePair("today_target_count", String.valueOf(targetCount)));
				nameValuePairs.add(new BasicNameValuePair("today_promo_count", String.valueOf(promoCount)));
				nameValuePairs.add(new BasicNameValuePair("today_target_promo_count", String.valueOf(targetPromoCount)));
				nameValuePairs.add(new BasicNameValuePair("num_target_apps_installed", String.valueOf(numTargetInstalled)));
				nameValuePairs.add(new BasicNameValuePair("num_target_apps_launched", String.valueOf(numTargetLaunched)));
				nameValuePairs.add(new BasicNameValuePair("num_target_apps_known", String.valueOf(numTargetAppsKnown)));
				nameValuePairs.add(new BasicNameValuePair("num_campaigns_known", String.valueOf(numCampaignsKnown)));
				nameValuePairs.add(new BasicNameValuePair("num_ad_units_known", String.valueOf(numAdUnitsKnown)));
				nameValuePairs.add(new BasicNameValuePair("hour_index", String.valueOf(hourId)));
				nameValuePairs.add(new BasicNameValuePair("version_string", versionStr));
				nameValuePairs.add(new BasicNameValuePair("user_disabled_ads", String.valueOf(userDiabledAds)));
				nameValuePairs.add(new BasicNameValuePair("show_time", String.valueOf(showTime)));
				nameValuePairs.add(new BasicNameValuePair("num_user_target_apps", String.valueOf(numUserTargetApps)));
				nameValuePairs.add(new BasicNameValuePair("ad_hide_reason", adHideReason));
				EventData eData = new EventData(1,nameValuePairs);
				// Goes through addInLogQueue, which is the same logSender.process call the other
				// events make directly.
				addInLogQueue(eData);

			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log hook_mobile event due to "+ e.getMessage());
		}
	}
	
	/**
	 * Sends internal_xpromo_impression, once Config.INIT_COMPLETE is true, for the given
	 * cross-promo game. game must be non-null, and so must its encodedRewards, or the catch drops
	 * the event. The level and payer values are strings supplied by the caller.
	 */
	public static void logInternalXpromoImpression(String userId, String level, String payerFlag, String buttonAction, CrossPromoGame game) {
		try {
			if (Config.INIT_COMPLETE) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("user_id", userId));
				nameValuePairs.add(new BasicNameValuePair("level", level));
				nameValuePairs.add(new BasicNameValuePair("payer_flag",payerFlag));
				nameValuePairs.add(new BasicNameValuePair("event", "internal_xpromo_impression"));
				nameValuePairs.add(new BasicNameValuePair("target_game_id", "" + game.id));
				nameValuePairs.add(new BasicNameValuePair("action_taken", buttonAction));
				nameValuePairs.add(new BasicNameValuePair("incentivised_action", game.action));
				nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));
				// String.replace is literal, not regex, so these two lines first turn each
				// backslash-colon pair into backslash-underscore, then each backslash-pipe pair
				// into backslash-colon. For example, a\:b\|c becomes a\_b\:c. Swapping the two
				// lines would rewrite the new backslash-colon pairs a second time.
				String resourcesString = game.encodedRewards.replace("\\:", "\\_");
				resourcesString = resourcesString.replace("\\|", "\\:");
				System.out.println("EVENT-MANAGER : Internal Xpromo Impression event resouces string - " + resourcesString);
				nameValuePairs.add(new BasicNameValuePair("resources", resourcesString));

				EventData eData = new EventData(1,nameValuePairs);
				addInLogQueue(eData);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log internal xpromo impression "+ ex.getMessage());
		}
	}
	
	/**
	 * Sends notification_setting with the boolean shown as "on" or "off". There is no
	 * Config.INIT_COMPLETE check. On failure only the stack trace is printed.
	 */
	public static void logNotificationSettingEvent(int level, String notificationType, boolean settingVal) {
		try
		{			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));	
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));	
			nameValuePairs.add(new BasicNameValuePair("level", level+""));	
			nameValuePairs.add(new BasicNameValuePair("event", "notification_setting"));	
			nameValuePairs.add(new BasicNameValuePair("notification_type", notificationType));	
			nameValuePairs.add(new BasicNameValuePair("settingVal",settingVal ? "on" : "off"));		
			nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));
			
			EventData eData = new EventData(1, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends an event whose name is supplied by the caller, with identity, level and hd_flag pairs
	 * followed by any extras. There is no Config.INIT_COMPLETE check.
	 */
	public static void logBIEvent(String event, int level, Map<String, String> extraParams) {
		try
		{
					
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("event", event)) ;
			nameValuePairs.add(new BasicNameValuePair("level", ""+level));
			nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));
			EventData eData = new EventData(1, nameValuePairs);
			if(extraParams != null){
				for(Map.Entry<String, String> entry : extraParams.entrySet()) {
				    nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
			logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());
		
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log BI event due to " + e.getMessage());
		}
	}
	
	/**
	 * Sends a video-ad event whose name is supplied by the caller. A null actionTaken becomes "",
	 * and the extras are appended last. There is no Config.INIT_COMPLETE check.
	 */
	public static void logVideoAdEvent(String event, int level, String actionTaken, Map<String, String> extraParams) 
	{
		try 
		{
					
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
			nameValuePairs.add(new BasicNameValuePair("level", "" + level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("event", event)) ;
			nameValuePairs.add(new BasicNameValuePair("action_taken", actionTaken == null ? "" : actionTaken));
			nameValuePairs.add(new BasicNameValuePair("hd_flag", Config.HD_FLAG));
			
			if(extraParams != null){
				for(Map.Entry<String, String> entry : extraParams.entrySet()) {
				    nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
			
			EventData eData = new EventData(1, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());
		
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log" + event +"event due to " + e.getMessage());
		}
	}
	
	/**
	 * Sends an event whose name is supplied by the caller, with a group_id that becomes "" when
	 * null. This event carries no hd_flag pair. Extras are appended after the fixed pairs.
	 */
	public static void logGoogleFOPEvent(String event, int level, String group_id, Map<String, String> extraParams) 
	{
		try 
		{
					
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", Config.USER_ID));
			nameValuePairs.add(new BasicNameValuePair("level", "" + level));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", Config.IS_PAYER));
			nameValuePairs.add(new BasicNameValuePair("event", event)) ;
			nameValuePairs.add(new BasicNameValuePair("group_id", group_id == null ? "" : group_id));
			
			if(extraParams != null){
				for(Map.Entry<String, String> entry : extraParams.entrySet()) {
				    nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
			
			EventData eData = new EventData(1, nameValuePairs);
			logSender.process(Config.EVENTS_SERVER_URL, eData.getPayLoad());
		
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("EVENT-MANAGER : Failed to log" + event +"event due to " + e.getMessage());
		}
	}
	
}
