/*
 * Provides a do-nothing ICustomLogger for desktop builds: every method ignores its arguments, and
 * getBulkLog returns null.
 */
package com.draviria.crashreport;

public class DesktopCustomLogger  implements ICustomLogger{
	
	private static DesktopCustomLogger customLogger;
	
	 /**
	  * Creates the single instance lazily on first call and returns that same instance afterwards.
	  */
	 public static DesktopCustomLogger getInstance() {
       if (customLogger == null)
       	customLogger = new DesktopCustomLogger();
       return customLogger;
	 }
	
	@Override
	public void logKeyValuePair(String key, String value) {
		
	}

	@Override
	public void log(String tag, String logString) {
		
	}

	@Override
	public void log(String logString) {
		
	}

	@Override
	public String getBulkLog() {
		// Callers get null here, whereas the Android logger returns "" when it has no log.
		return null;
	}

	@Override
	public void initCustomData(String userId, String userLevel,String payerFlag) {
		
	}

	@Override
	public void setUserId(String userId) {
		
	}

	@Override
	public void setEventType(LogEventType event) {
		
	}

	@Override
	public void handleException(Throwable throwable) {
		
	}

	@Override
	public void handleException(Throwable throwable, int duration) {
		
	}

	@Override
	public void setCustomExceptionHandler(ICustomExceptionHandler customExceptionHandler){
		
	}
	@Override
	public void handleException(Throwable throwable,LogEventType logEvent) {
		
	}
	
	@Override
	public void setServerUrl(String url) {
    }


}
