package com.draviria.crashreport;

/**
 * Platform-neutral crash-log API; Android sends to ACRA, desktop ignores every call.
 */
public interface ICustomLogger {
	
	/**
	 * 
	 * @param tag
	 * @param logString
	 * 
	 * Adds the key/value pair to the custom data of the report. 
	 */
	public void logKeyValuePair(String tag, String logString);
		
	  /**
     * 
     * @param tag
     * @param logString
     * 
     * Logs the string in the buffer along with tag and the String.
     */
   public void log(String tag, String logString);

	
	
	/**
	 * 
	 * @param logString
	 * 
	 * Logs the string with default tag.
	 */
	public void log(String logString);
	
	
	/**
	 * 
	 * @return
	 * returns logs from the log buffer
	 */
	public String getBulkLog();

	 /**
     * 
     * @param userId
     * @param userLevel
     * @param payerFlag
     * 
     * Logs user level, payerFlag and other user data into the report.
     */
	public void initCustomData(String userId, String userLevel,String payerFlag);
	
	/**
	 * Updates the userID in the report.
	 * @param userId : The current user's ID.
	 */
    public void setUserId(String userId);
    
    /**
     * Updates the log event type in the report.
     * @param event : The current log event type.
     */
     public void setEventType(LogEventType event);
    
    /**
     * 
     * @param throwable
     * Creates a report for handled exception which will be uploaded to the server
     */
    public void handleException(Throwable throwable);

    /**
     * 
     * @param throwable
     * @param duration
     * Creates a report for handled exception after "duration" milliseconds and uploads it to the server.
     */
    public void handleException(Throwable throwable, int duration);
    
    /**
     * Initialize function for implementing a custom uncaught Exception handler.
     */
    public void setCustomExceptionHandler(ICustomExceptionHandler customExceptionHandler);
    
    /**
     * 
     * @param throwable
     * @param logEvent
     * Creates a report for handled exception which will be uploaded to the server and sets the custom log event accordingly.
     */
    public void handleException(Throwable throwable,LogEventType logEvent);
    
    

	/**
	 * Updates the custom Url for Acra
	 */
	public void setServerUrl(String url);
    
}
