/*
 * Collects context for ACRA crash reports: it keeps a buffer of recent tagged log lines and writes
 * key/value pairs into ACRA's custom report data. init must run first, because most methods check
 * the acraInitialzed flag and do nothing until it is set. State is static and shared with
 * ErrorReporterWrapper, which reads customExceptionHandler and getBulkLog() each time it builds a
 * report. handleException either reports at once through the wrapper or, with a duration, defers
 * the report through SendLogTimer.
 */
package com.draviria.crashreport;

import android.app.Application;

import com.draviria.util.CircularBuffer;

import org.acra.ACRA;
import org.acra.ErrorReporter;

public class AndroidCustomLogger implements ICustomLogger {
    private static final int DEFAULT_SIZE = 200;
    public static final String USER_ID_TAG = "user_id";
    public static final String GAME_ID_TAG = "game_id";
    public static final String LEVEL_TAG = "level";
    public static final String PAYER_FLAG_TAG = "payer_flag";
    public static final String LOG_EVENT_TAG = "log_event";
    public static final String DEFAULT_TAG = "Log";
    public static final String CUSTOM_LOG_TAG = "CUSTOM_LOG";

    /**
     * Set only by the first init call; any later init call is ignored.
     */
    private static boolean acraInitialzed = false;
    private static AndroidCustomLogger customLogger;
    /**
     * Created in init with a capacity of DEFAULT_SIZE entries and left null before that.
     */
    private static CircularBuffer<String> logBuffer;
    /**
     * Read by ErrorReporterWrapper before each report, so a handler set here runs ahead of ACRA.
     */
    public static ICustomExceptionHandler customExceptionHandler;

    public static AndroidCustomLogger getInstance() {
        if (customLogger == null) {
            customLogger = new AndroidCustomLogger();
        }
        return customLogger;
    }

    /**
     * Has no effect before init, because the error reporter is only touched after ACRA.init has
     * run.
     */
    public static void setAcraEnabled(boolean setval) {
        if (acraInitialzed) {
            ErrorReporter.getInstance().setEnabled(setval);
            ACRA.getErrorReporter().setEnabled(setval);
        }
    }

   
    /**
     * 
     * @param application
     * @param serverURL
     * @param customExceptionHandler
     * 
     * Initialize logger.
     */
    public static void init(Application application, String serverURL, ICustomExceptionHandler customExceptionHandler) {
        if (!acraInitialzed) {
            logBuffer = new CircularBuffer<String>(DEFAULT_SIZE);
            
            ACRA.init(application);

            getInstance().setEventType(LogEventType.UNCAUGHT_EXCEPTION);
            
            // Replaces whatever default handler is installed at this point, so uncaught exceptions
            // reach the wrapper, which attaches the bulk log before handing them to ACRA.
            Thread.setDefaultUncaughtExceptionHandler(ErrorReporterWrapper.getInstance());
            acraInitialzed = true;
            // A null URL leaves the form URI that is already configured unchanged.
            if(null != serverURL) {
            	getInstance().setServerUrl(serverURL); 

            }
            if(null != customExceptionHandler) {
            	getInstance().setCustomExceptionHandler(customExceptionHandler);
            }
        }
    }

    /**
     * 
     * @param application
     * @param serverURL
     * 
     * Initializes the Logger without a custom exception handler.
     */
    public static void init(Application application, String serverURL) {
		init(application, serverURL, null);
    }

    /**
     * 
     * @param application
     * 
     * Initializes the Logger with the default server URL and no custom exception handler.
     */
    public static void init(Application application) {
		init(application, null, null);
    }

    /**
     * 
     * @param key
     * @param value
     * 
     * Adds the key/value pair to the custom data of the Crash Report
     */
    @Override
    public void logKeyValuePair(String key, String value) {
        if (acraInitialzed) {
            try {
                // Any exception from ACRA is swallowed, so logging never throws into the caller.
                ErrorReporter.getInstance().putCustomData(key, value);
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * 
     * @param tag
     * @param logString
     * 
     * Logs the string in the buffer along with tag and the String.
     */
    @Override
    public void log(String tag, String logString) {
        if (acraInitialzed) {
            // String.valueOf turns a null tag into "null". For example, tag "Net" and text
            // "timeout" are stored as "Net: timeout\n".
            String finalString = new StringBuilder(String.valueOf(tag)).append(": ").append(logString).append("\n").toString();
            if (logBuffer != null)
                logBuffer.add(finalString);
        }

    }

    /**
     * 
     * @param logString
     *            Logs the string with default tag.
     */
    @Override
    public void log(String logString) {
        if (acraInitialzed) {
            // For example, log("x") stores "Log: x\n".
            getInstance().log(DEFAULT_TAG, logString);
        }
    }
    
    /**
     * 
     * @return String
     * returns logs from the log buffer
     */
    @Override
    public String getBulkLog() {
        // Returns "" when init has not run and there is no buffer.
        String logString = "";
        if (logBuffer == null) {
            return logString;
        }
        // Joins the entries in toList order; each entry already ends in "\n", so the result has
        // one line per entry.
        for (String log : logBuffer.toList()) {
            logString = logString + log;
        }
        return logString;
    }

    /**
     * 
     * @param userId
     * @param userLevel
     * @param payerFlag
     * 
     * Logs user level, payerFlag and other user data into the report.
     */
    @Override
    public void initCustomData(String userId, String userLevel, String payerFlag) {
        if (acraInitialzed) {
            getInstance().logKeyValuePair(USER_ID_TAG, userId);
            getInstance().logKeyValuePair(LEVEL_TAG, userLevel);
            getInstance().logKeyValuePair(PAYER_FLAG_TAG, payerFlag);
        }
    }

    @Override
    public void setUserId(String userId) {
        if (acraInitialzed) {
            getInstance().logKeyValuePair(USER_ID_TAG, userId);
        }
    }

    @Override
    public void setEventType(LogEventType event) {
        if (acraInitialzed) {
            // Stored by enum name, for example "SERVER_ERROR" under the log_event key.
            getInstance().logKeyValuePair(LOG_EVENT_TAG, event.name());
        }
    }

    @Override
    public void setCustomExceptionHandler(ICustomExceptionHandler customExceptionHandler) {
    	// This is not gated on init, so a handler can be registered before or after initialising.
    	AndroidCustomLogger.customExceptionHandler = customExceptionHandler;
    	
    }

    @Override
    public void handleException(Throwable throwable) {
        if (acraInitialzed) {
            ErrorReporterWrapper.getInstance().handleException(throwable);
        }
    }

    @Override
    public void handleException(Throwable throwable, int duration) {
    	if (acraInitialzed) {
    		// The report is sent later from SendLogTimer's timer thread, not from the caller's
    		// thread.
    		new SendLogTimer(throwable,duration);
    	}
    }

    @Override
    public void handleException(Throwable throwable, LogEventType logEvent) {
    	if (acraInitialzed) {
            // The event type is set first so that the report carries it; the wrapper resets it to
            // UNCAUGHT_EXCEPTION after reporting.
            setEventType(logEvent);
            handleException(throwable);
        }

    }
 
    @Override
    public void setServerUrl(String url) {
    	// This is not gated by the init flag and writes straight into ACRA's configuration.
    	ACRA.getConfig().setFormUri(url);
		
    }

}
