/*
 * Configures ACRA through the annotation: the report target, the last 200 logcat lines with
 * timestamps, and the report fields. It initialises the logger before the superclass onCreate;
 * init(this) passes no URL, so the annotation's form URI stays in effect.
 */
package com.draviria.crashreport;

import android.app.Application;

import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "", formUri = ExampleKiwiApplication.SERVER_LOGGER_URL, logcatArguments = {
        "-t", "200", "-v", "time" }, customReportContent = { ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION,
        ReportField.PHONE_MODEL, ReportField.CUSTOM_DATA,ReportField.STACK_TRACE , ReportField.LOGCAT })
public class ExampleKiwiApplication extends Application {
	
	public static final String SERVER_LOGGER_URL = "http://crashlogs.example/index.php/logger/log";
	
	@Override
	public void onCreate() {
		
		AndroidCustomLogger.getInstance();
		AndroidCustomLogger.init(this);
		super.onCreate();
	}
}
