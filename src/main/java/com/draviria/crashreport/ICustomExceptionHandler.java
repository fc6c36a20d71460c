/*
 * Callback run before the logger reports uncaught or handled exceptions.
 */
package com.draviria.crashreport;

public interface ICustomExceptionHandler {

	public void uncaughtException(Thread thread, Throwable ex);
	public void handleException(Throwable throwable) ;
}
