/*
 * Fetches the user-data diff from the server and installs it as the current user data.
 * getDiffFromServer starts the call with this object as the callback, and onGameServerResponse
 * keeps the result only if this loader is still the one User returns as current. Unless loading is
 * deferred, the response is installed at once through loadUserWrapperData. Otherwise the caller
 * polls isDiffReceived and calls loadUserWrapperData itself. Both steps hold the static diffLock,
 * so handling and loading never interleave across loaders.
 */
package com.draviria.animaltown.db.support;

import com.draviria.acore.EventLogger;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.db.UserDataWrapper;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserDownloads;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.ConnectionErrorType;
import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;

public class DiffLoader implements GameServerNotifier {

	public static String diffLock = "LOCK";
	private UserDataWrapper tempDataWrapper;
	private String serverUrl = null;
	/**
	 * When true, the response is only stored, and loadUserWrapperData must be called later. Each
	 * load resets it to false.
	 */
	private boolean loadDiffSeperately = false;
	/**
	 * Set on both success and failure, so it means the request has finished, not that the data is
	 * usable.
	 */
	private boolean isDiffReceived = false;
	
	public DiffLoader() {
	}
	
	public DiffLoader(String serverurl) {
		this.serverUrl = serverurl;
	}

	/**
	 * The fields are reset before the request goes out, so a response that comes back on another
	 * thread is kept.
	 */
	public void getDiffFromServer() {
		tempDataWrapper = null;
		isDiffReceived = false;
		ServerApi.diffCall(serverUrl, this);
	}

	@Override
	public synchronized void onGameServerResponse(GameResponse response) {
		if(User.getCurrentDiffLoader() != null){
			synchronized(diffLock){
				// A response for a loader that has since been replaced as current is dropped here,
				// under the lock.
				if (this == User.getCurrentDiffLoader()) {
					EventLogger.LIFECYCLE.debug("Diff Fetch time : ",System.currentTimeMillis()-KiwiGame.createStartTime);
					tempDataWrapper = (UserDataWrapper) response.jsonObject;
					// A null body blocks on a connection error, but the flag is still set and
					// loading goes on with null.
					if (tempDataWrapper == null)
						KiwiGame.getNetworkMonitor().blockOnConnectionError(
								ConnectionErrorType.SERVER_IMPROPER_RESPONSE);
					isDiffReceived = true;
					if(!loadDiffSeperately)
						loadUserWrapperData();
					KiwiGame.deviceApp.packIntlDatabases();
				}
			}
		}
	}
	
	public void loadUserWrapperData(){
		synchronized(diffLock){
			// Assigned even when null, so a failed fetch clears the user data held before and
			// leaves dataLoaded unchanged.
			User.userDataWrapper = tempDataWrapper;
			
			if (User.userDataWrapper != null) {
				DatabaseLoader.updateUserWrapperData();
				if (ServerConfig.COPY_DATABASE_TO_SDCARD) {
					UserDownloads.populatePendingDownloadsDB();
					Utility.copyDataBaseDBToSDCard();
					ServerConfig.databasesPacked++;
				}
				
				EventLogger.LIFECYCLE.debug("Db init time : ",System.currentTimeMillis()-KiwiGame.createStartTime);
				KiwiGame.dataLoaded = true;
			}
			
			// Clearing every field lets the same loader run another fetch.
			isDiffReceived = false;
			loadDiffSeperately = false;
			tempDataWrapper = null;
		}
	}
	

	@Override
	public void onGameServerRequestFailure() {
		// Waiting callers stop polling, with tempDataWrapper left null.
		isDiffReceived = true;
	}

	@Override
	public String updateUserAssetIdInUrl(String url) {
		return url;
	}

	public boolean isLoadDiffSeperately() {
		return loadDiffSeperately;
	}

	public void setLoadDiffSeperately(boolean loadDiffSeperately) {
		this.loadDiffSeperately = loadDiffSeperately;
	}

	public boolean isDiffReceived() {
		return isDiffReceived;
	}

	public void setDiffReceived(boolean isDiffReceived) {
		this.isDiffReceived = isDiffReceived;
	}


}
