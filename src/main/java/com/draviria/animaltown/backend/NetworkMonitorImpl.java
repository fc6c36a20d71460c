package com.draviria.animaltown.backend;

import com.badlogic.gdx.Gdx;
import com.draviria.animaltown.KiwiGame;
import com.draviria.backend.ConnectionErrorType;
import com.draviria.backend.NetworkMonitor;

/**
 * Bridges backend connectivity callbacks to the game's global error state and UI.
 */
public class NetworkMonitorImpl implements NetworkMonitor {
	@Override
    public void blockOnConnectionError(ConnectionErrorType errorType) {
        // Set first so isConnectionError reports the failure before the popup or sync react.
        KiwiGame.connectionErrorType = errorType;
        //reset retry state of the connection error popup in the uistage
        if(KiwiGame.uiStage != null && KiwiGame.uiStage.connectionErrorPopup != null){
            KiwiGame.uiStage.connectionErrorPopup.setRetrying(false);
        }
        if(errorType == ConnectionErrorType.SERVER_NO_RESPONSE) {
            Gdx.app.debug("NO SERVER CONNECTION ", "Server not connected");
        }
        else if(errorType == ConnectionErrorType.SERVER_IMPROPER_RESPONSE) {
            Gdx.app.debug("NO SERVER CONNECTION ", "Server improper response");
        }
        else {
            Gdx.app.debug("NO NETWORK", "Network not connected");
        }
        // Improper responses mean the network is up, so only missing network or server triggers
        // background reconnect attempts.
        if(errorType != ConnectionErrorType.SERVER_IMPROPER_RESPONSE){
            //keep trying to connect to the network in the background
            KiwiGame.deviceApp.retryNetworkConnection();            
        }
        //in case serverSync is running pause it
        if(KiwiGame.serverSyncManager != null){
            KiwiGame.serverSyncManager.pause();
        }
    }

    @Override
    public void hideConnectionErrorPopup() {
        KiwiGame.connectionErrorType = ConnectionErrorType.NO_ERROR;
        //reset retry state of the connection error popup in the uistage
        if(KiwiGame.uiStage != null && KiwiGame.uiStage.connectionErrorPopup != null){
            KiwiGame.uiStage.connectionErrorPopup.setRetrying(false);
        }
         
    }

    @Override
    public boolean isConnectionError() {    
        // Constant-first equals so a null error type counts as an error rather than throwing.
        return !ConnectionErrorType.NO_ERROR.equals(KiwiGame.connectionErrorType);
    }    
  
   
    @Override
    public  boolean isNetworkConnected() {
        return KiwiGame.deviceApp.isNetworkConnected();
    }   
   

}
