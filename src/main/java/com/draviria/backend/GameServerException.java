/*
 * Checked exception thrown by GameServer.notifyFailure when there is no notifier to report to.
 */
package com.draviria.backend;

public class GameServerException extends Exception {
	private static final long serialVersionUID = 1L;

	public GameServerException(String msg){
		super(msg);
	}
	
	public GameServerException() {
	}
	
}
