/*
 * Routes both uncaught and handled exceptions to ACRA. Before each report it gives
 * AndroidCustomLogger's custom handler a first look, then attaches the buffered log as custom
 * data. init installs it as the default uncaught exception handler.
 */
package com.draviria.crashreport;

import org.acra.ErrorReporter;

public class ErrorReporterWrapper implements java.lang.Thread.UncaughtExceptionHandler {
   private static ErrorReporterWrapper singleInstance;
    public static ErrorReporterWrapper getInstance(){
        if(singleInstance == null) {
            singleInstance = new ErrorReporterWrapper();
        }
        return singleInstance;
    }
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {

            // The custom handler runs before the report is built.
            if (AndroidCustomLogger.customExceptionHandler != null) {
                AndroidCustomLogger.customExceptionHandler.uncaughtException(thread, ex);
            }
            // The bulk log is attached just before the report is built, so it holds every line
            // logged up to the crash.
            ErrorReporter.getInstance().putCustomData(AndroidCustomLogger.CUSTOM_LOG_TAG, AndroidCustomLogger.getInstance().getBulkLog());
            ErrorReporter.getInstance().uncaughtException(thread, ex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 
     * @param throwable
     * 
     * Creates a crash report for the handled exception, including the buffered custom log.
     */
    public void handleException(Throwable throwable) {
        // Any failure while reporting is printed, so it never reaches the caller.
        try {
            if (AndroidCustomLogger.customExceptionHandler != null) {
                AndroidCustomLogger.customExceptionHandler.handleException(throwable);
            }
           ErrorReporter.getInstance().putCustomData(AndroidCustomLogger.CUSTOM_LOG_TAG, AndroidCustomLogger.getInstance().getBulkLog());
            ErrorReporter.getInstance().handleException(throwable);
           // Restores the default event type so that a later uncaught crash is not labelled with
           // the event type used for this report.
           AndroidCustomLogger.getInstance().setEventType(LogEventType.UNCAUGHT_EXCEPTION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
