package com.draviria.Log;

import com.draviria.util.Config;

import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class represents the Logging.
 * All the logs can be controlled from this
 * class.
 *
 */
public class Log {

	 private static boolean loggingEnabled = true;
	 private static boolean fileLoggingEnabled = false;
	 
	 /**
	  * The consumer loop holds one of these threads for as long as it runs, so two are left for
	  * producers.
	  */
	 private static ExecutorService logWriter = Executors.newFixedThreadPool(3);
	 
	 private static boolean  logFileCreated = false;
	 private static java.io.RandomAccessFile logFile;
	 private static String logFileName;
	 private static java.io.File logFD;
	 
	 private static LogBuffer logBuffer;
	 
	 /**
	  * The limit is in kilobytes: 512 means 524288 bytes before writing wraps to the start of the
	  * file.
	  */
	 private static int maxLogFileSize = 512; //in KB's
	 
	 private static LOG_LEVEL currentLogLevel = LOG_LEVEL.LOG_LVL2;
	 
	 
	 /**
	  * Logger method to set the log size.
	  * @param logSize
	  */
	 public static void setLogFileSize(int logSize){
		 maxLogFileSize = logSize;
	 }
	 
	 /**Logger method to get the log size.
	  * 
	  * @return
	  */
	 public static int getLogFileSize(){
		 return maxLogFileSize;
	 }
	
	 /**
	  * Enables device loggin with the level set
	  */
	 public static void enableLogging(){
		  loggingEnabled = true;
	 }
	 /**
	  * Disables device logging alone with the level set
	  */
	 public static void disableLogging(){
		 loggingEnabled = false;
	 }
	 
	 /**
	  * Sets the log level
	  * @param lvl
	  */
	 public static void setLogLevel(LOG_LEVEL lvl){
		 currentLogLevel = lvl;
	 }
	 
	 /**
	  * Enables file local file logging.
	  * @param fileName
	  */
	@SuppressWarnings("resource")
	public static void enableFileLogging(String fileName){
		 // Any existing file is deleted, so each call starts with an empty log. On failure the
		 // stack trace is printed and the file-logging flags keep their old values.
		 logFileName = fileName;
		
		try{
			 logFD = new  java.io.File(logFileName);
			 if(logFD.exists()){
				 logFD.delete();
			 }
			 logFD.createNewFile();
			 // Mode "rwd" writes file content to the device synchronously on each write.
			 logFile = new java.io.RandomAccessFile(logFD,"rwd");
			 logFile.seek(0L);
			 logFileCreated  = true;
			 fileLoggingEnabled = true;
			 logBuffer = new LogBuffer();
			 bootLogConsumerThread();
		 }
		 catch(Exception e){
			 
			 e.printStackTrace();
		 }
		
	}
	 /**
	  * Disable log to file.
	  */
	public static void disableFileLogging(){
		// Closing happens only once, while file logging is still on.
		if(fileLoggingEnabled){
			fileLoggingEnabled  = false;
			close();
		}
	}
	
	public static String getLogFileName(){
		return logFileName;
	}
	
	public static void close(){
		if(logFileCreated){
			try{
				logFile.close();
			}
			catch(Exception e){
				
			}
		}
	}
	
	public static boolean isFileLoggingEnabled(){
		return fileLoggingEnabled;
	}
	
	private static void writeLog(final String TAG , final String logString){
		
		Runnable logProducer = new Runnable() {
			@Override
			public void run() {
				
				try{
					// Each line is "millis,TAG,message" followed by a newline.
					String  tempLogString =  Calendar.getInstance().getTimeInMillis() + "," + TAG + "," + logString + "\n" ; 
					logBuffer.putLog(tempLogString);
				}
				catch(Exception e){
					
				}
				
			}
		};
		// Buffering runs on the pool, so the calling thread never waits on the buffer.
		logWriter.execute(logProducer);
	}
	
	private static void bootLogConsumerThread(){
		Runnable logConsumer = new Runnable() {
			
			@Override
			public void run() {
				// Polls every 3 seconds while the buffer is empty.
				while(true){
					String logString = logBuffer.getLog();
					if(logString == null){
						try{
							Thread.sleep(3000L);
						}
						catch(InterruptedException e){
							
						}
					}
					else{
						try{
							// On reaching the size limit the position goes back to 0 and older text is
							// overwritten in place. The file is never truncated.
							if(logFile.getFilePointer() >= maxLogFileSize*1024){
								logFile.seek(0L);
							}
							logFile.writeBytes(logString);
						}
						catch(IOException e){
							// An I/O error, for example after close(), ends the loop for good.
							// Later lines are buffered but not written.
							break;
						}
					}
				}
			}
		};
		logWriter.execute(logConsumer);
	}
	
	/**Logs the info log to the android device.
	 * 
	 * @param TAG
	 * @param string
	 */
	public static void i(final String TAG, final String string) {
		// Info is shown only at LOG_LVL1.
		if(currentLogLevel == LOG_LEVEL.LOG_LVL1){
			if (loggingEnabled) {
				if(Config.MODE == Config.RunningMode.ANDROID){
					android.util.Log.i(TAG, string);
				}
				else{
					System.out.println("I/"+TAG+" : " + string);
				}
			}

			if(fileLoggingEnabled){
				writeLog(TAG, string);
			}
		}
		
	}
	
	/**
	 * Logs the information given to android device
	 * @param TAG
	 * @param string
	 * @param e
	 */
	
	public static void i(final String TAG, final String string,Exception e) {
		
		if(currentLogLevel == LOG_LEVEL.LOG_LVL1){
			if (loggingEnabled) {
				if(Config.MODE == Config.RunningMode.ANDROID){
					android.util.Log.i(TAG, string , e);
				}
				else{
					System.out.println("I/"+TAG+" : " + string + ", "+ e.getMessage());
				}
			}

			if(fileLoggingEnabled){
				
				// Only the message goes to the file; the exception is left out.
				writeLog(TAG, string);
			}
		}
		
	}

	/**
	 * Logs the exception information given to android device
	 * @param TAG
	 * @param string
	 */
	public static void e(final String TAG, final String string) {
		// Errors pass at every level.
		if(currentLogLevel == LOG_LEVEL.LOG_LVL1  || currentLogLevel == LOG_LEVEL.LOG_LVL2 || currentLogLevel == LOG_LEVEL.LOG_LVL3){
			if (loggingEnabled) {
				if(Config.MODE == Config.RunningMode.ANDROID){
					android.util.Log.e(TAG, string);
				}
				else{
					System.out.println("E/"+TAG+" : " + string);
				}
			}

			if(fileLoggingEnabled){
				writeLog(TAG, string);
			}
		}
		
	}
	/**
	 * Logs the exception information given to android device
	 * @param TAG
	 * @param string
	 * @param e
	 */
	public static void e(final String TAG, final String string,Exception e) {
		if(currentLogLevel == LOG_LEVEL.LOG_LVL1  || currentLogLevel == LOG_LEVEL.LOG_LVL2 || currentLogLevel == LOG_LEVEL.LOG_LVL3){
			if (loggingEnabled) {
				if(Config.MODE == Config.RunningMode.ANDROID){
					android.util.Log.e(TAG, string , e);
				}
				else{
					System.out.println("E/"+TAG+" : " + string+ ", "+ e.getMessage());
				}
			}

			if(fileLoggingEnabled){
				writeLog(TAG, string);
			}
		}
	}
	
	/**
	 * Logs the debug information given to android device
	 * @param TAG
	 * @param string
	 */
	public static void d(final String TAG, final String string) {
		if(currentLogLevel == LOG_LEVEL.LOG_LVL1){
			if (loggingEnabled) {
				if(Config.MODE == Config.RunningMode.ANDROID){
					android.util.Log.d(TAG,string);
				}
				else{
					System.out.println("D/"+TAG+" : " + string);
				}
			}

			if(fileLoggingEnabled){
				writeLog(TAG, string);
			}
		}
	}

	
	/**
	 * Logs the debug information to android device
	 * @param TAG
	 * @param string
	 * @param e
	 */
	public static void d(final String TAG, final String string,Exception e) {
		if(currentLogLevel == LOG_LEVEL.LOG_LVL1){
			if (loggingEnabled) {
				if(Config.MODE == Config.RunningMode.ANDROID){
					android.util.Log.d(TAG, string, e);
				}
				else{
					System.out.println("D/"+TAG+" : " + string+", "+ e.getMessage());
				}
			}

			if(fileLoggingEnabled){
				writeLog(TAG, string);
			}
		}
	}
	
	/**
	 * Logs the log information given to android device
	 * @param TAG
	 * @param string
	 */
	public static void v(final String TAG, final String string) {
		if(currentLogLevel == LOG_LEVEL.LOG_LVL1){
			if (loggingEnabled) {
				if(Config.MODE == Config.RunningMode.ANDROID){
					android.util.Log.v(TAG, string);
				}
				else{
					System.out.println("V/"+TAG+" : " + string);
				}
			}

			if(fileLoggingEnabled){
				writeLog(TAG, string);
			}
		}
	}
	
	/**
	 * Logs the verbose information given to android device
	 * @param TAG
	 * @param string
	 * @param e
	 */
	public static void v(final String TAG, final String string,Exception e) {
		if(currentLogLevel == LOG_LEVEL.LOG_LVL1){
			if (loggingEnabled) {
				if(Config.MODE == Config.RunningMode.ANDROID){
					android.util.Log.v(TAG,string,e);
				}
				else{
					System.out.println("V/"+TAG+" : " + string+", "+ e.getMessage());
				}
			}

			if(fileLoggingEnabled){
				writeLog(TAG, string);
			}
		}
	}
	
	/**
	 * Logs the warning  information given to android device
	 * @param TAG
	 * @param string
	 */
	public static void w(final String TAG, final String string) {
		// Warnings pass at LOG_LVL1 and LOG_LVL2.
		if(currentLogLevel == LOG_LEVEL.LOG_LVL1  || currentLogLevel == LOG_LEVEL.LOG_LVL2){

			if (loggingEnabled) {
				if(Config.MODE == Config.RunningMode.ANDROID){
					android.util.Log.w(TAG, string);
				}
				else{
					System.out.println("W/"+TAG+" : " + string);
				}
			}

			if(fileLoggingEnabled){
				writeLog(TAG, string);
			}
		}
	}

	/**
	 * Logs the warning information given to android device
	 * @param TAG
	 * @param string
	 * @param e
	 */
	public static void w(final String TAG, final String string,Exception e) {
		if(currentLogLevel == LOG_LEVEL.LOG_LVL1  || currentLogLevel == LOG_LEVEL.LOG_LVL2){

			if (loggingEnabled) {
				if(Config.MODE == Config.RunningMode.ANDROID){
					android.util.Log.w(TAG, string , e);
				}
				else{
					System.out.println("W/"+TAG+" : " + string+", "+ e.getMessage());
				}
			}

			if(fileLoggingEnabled){
				writeLog(TAG, string);
			}
		}
	}
}
