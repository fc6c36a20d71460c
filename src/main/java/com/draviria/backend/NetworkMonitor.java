/*
 * Connection-state callbacks; GameServer calls blockOnConnectionError once its retries are used
 * up.
 */
package com.draviria.backend;

public interface NetworkMonitor {

	public boolean isConnectionError();
	
	public boolean isNetworkConnected();

	public void hideConnectionErrorPopup();

	public void blockOnConnectionError(ConnectionErrorType errorType);

}
