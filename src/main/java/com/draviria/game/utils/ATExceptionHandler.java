/*
 * Acts as a thread's uncaught exception handler: it logs the same crash diagnostics, then asks the
 * server to mark the user offline. When built with exit true, it records a crash-mode game close
 * and hands the throwable to whichever default handler existed at construction time. With exit
 * false, handling ends after logging and the status update.
 */
package com.draviria.game.utils;

import com.draviria.Log.Log;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.FileDbHelper;
import com.draviria.animaltown.user.User;
import com.draviria.backend.SerialExecutor;
import com.draviria.events.EventManager;
import com.draviria.util.Constants;

import java.util.List;

public class ATExceptionHandler implements Thread.UncaughtExceptionHandler {
	
	private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;
	private boolean exit;
	public ATExceptionHandler(boolean exit) {
		this.exit = exit;
		// Captured once here, so installing this object as the default later does not change the
		// reference, letting it delegate instead of calling itself.
		defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		
		String TAG = "CRASH-DEBUG";
		
		if (ServerConfig.isProduction()) {
			// The event is always flagged true here, regardless of how the crash arose.
			EventManager.logExceptionEvent(e, true, User.getLevel(DbResource.Resource.XP));
		}

		/**
		 * Sending logs for debugging
		 */
		Log.d(TAG, "Server Requests History:");
		List<String> serverRequests = SerialExecutor.getExecutor().getExecutedHistory(5);
		for (String val : serverRequests) {
			Log.d(TAG, val);
		}

		Log.e(TAG, "Database Init History");
		for (Object val : FileDbHelper.dbEventList) {
			if(val instanceof Throwable ) {
				Throwable t1 = (Throwable) val;
				t1.printStackTrace();
			}else{
				Log.e(TAG, val.toString());
			}
		}
		// Logged without checking whether the user is initialized.
		Log.e(TAG, "User id : " + User.getUserId());

		
		try {
			// Wrapped so a failing status update cannot stop the forwarding step below.
			ServerApi.updateUserStatusOnServer(Config.UserStatus.OFFLINE, true);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// With exit false the throwable is not forwarded anywhere.
		if(exit) {
			registerGameClosed();
			defaultUncaughtExceptionHandler.uncaughtException(t, e);
		}
	}
	
	public void registerGameClosed() {
		try{
		KiwiGame.getCustomNotificationManager().registerGameClosed(Constants.GAME_CLOSE_MODE.CRASH);
		}catch(Exception e){
			
		}
		
		
	}

}
