/*
 * Gathers crash diagnostics for both caught and uncaught throwables and writes them to the log
 * under one tag. Both public entry points feed a private method that differs only by a handled
 * flag, and the uncaught path also records a crash-mode game close. Diagnostics are produced in a
 * fixed sequence: stored breadcrumbs are copied to the device app, a production exception event is
 * sent, then recent server requests, database init history and user details are logged.
 */
package com.draviria.game.utils;

import com.draviria.Log.Log;
import com.draviria.acore.EventLogger;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.FileDbHelper;
import com.draviria.animaltown.db.MarketVersion;
import com.draviria.animaltown.user.User;
import com.draviria.backend.SerialExecutor;
import com.draviria.crashreport.ICustomExceptionHandler;
import com.draviria.events.EventManager;
import com.draviria.util.Constants;

import java.util.LinkedList;
import java.util.List;

public class ATCustomExceptionHandler implements ICustomExceptionHandler {
	@Override
	public void uncaughtException(Thread aThread, Throwable ex) {
		// False marks the production event as unhandled; the game close is registered only after
		// all diagnostics have been written.
		handleException(ex,false);
		registerGameClosed();
	}

	@Override
	public void handleException(Throwable ex) {
		// Throwables reported by callers count as handled and do not register a game close.
		handleException(ex,true);
	}
	
	private void handleException(Throwable ex, boolean isHandled){
		// After this step ex is non-null, so the event logger and later steps receive a real
		// throwable even on a bare diagnostic request.
		if(ex == null){
			ex = new Exception("Rquest from developer");
		}
		
		String TAG = "CRASH-DEBUG";
		
		LinkedList<String> breadcrumbs = EventLogger.EXCEPTION_HANDLER_BREADCRUMB.getBreadCrumbs();
		for (String breadcrumb: breadcrumbs) {
			KiwiGame.deviceApp.addExceptionHandlerBreadCrumb(breadcrumb);
		}
		
		if (ServerConfig.isProduction()) {
			// The second argument is the inverse of isHandled, so uncaught crashes pass true; the
			// player's XP level is attached to the event.
			EventManager.logExceptionEvent(ex, isHandled?false:true, User.getLevel(DbResource.Resource.XP));
		}

		/**
		 * Sending logs for debugging
		 */
		Log.d(TAG, "Server Requests History:");
		// The executor's history is requested with a limit of 5.
		List<String> serverRequests = SerialExecutor.getExecutor().getExecutedHistory(5);
		for (String val : serverRequests) {
			Log.d(TAG, val);
		}

		Log.e(TAG, "Database Init History");
		for (Object val : FileDbHelper.dbEventList) {
			// Database events may be throwables or plain objects; throwables print their stack
			// trace to standard error, and everything else is logged by its string form.
			if(val instanceof Throwable ) {
				Throwable t = (Throwable) val;
				t.printStackTrace();
			}else{
				Log.e(TAG, val.toString());
			}
		}
		try {
			// The user id is logged only once the user is initialized; any exception from these
			// reads is printed rather than propagated out of the handler.
			if (User.isUserInitialized()) {
				Log.e(TAG, "User id : " + User.getUserId());
			}
			Log.e(TAG, "Enemy id : " + User.getEnemyUserId());
			Log.e(TAG, "Market Version : " + MarketVersion.getMarketVersion(false));
			Log.e(TAG, "Locale Code : " + Config.LOCALE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private void makeUserOffline() {
		try {
			if(User.isUserInitialized()) {
				ServerApi.updateUserStatusOnServer(Config.UserStatus.OFFLINE, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exceptions here are swallowed so that recording the close never throws out of the crash
	 * path.
	 */
	public void registerGameClosed() {
		try{
		KiwiGame.getCustomNotificationManager().registerGameClosed(Constants.GAME_CLOSE_MODE.CRASH);
		}catch(Exception e){
			
		}
		
		
	}
}
