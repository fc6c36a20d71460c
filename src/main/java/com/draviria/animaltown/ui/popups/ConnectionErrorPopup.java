/*
 * Shows the connection-error popup, whose single button either retries server sync or exits the
 * game. Static helpers choose the title, text, button text and button id from the error type and
 * the server-down game parameter, because they run as superclass constructor arguments. Clicks act
 * on the stored error type rather than on which of the three button ids arrived. Activation and
 * deactivation times are recorded so deactivate can decide whether to show the reload popup.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.backend.BIEvents;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.ConnectionErrorType;

public class ConnectionErrorPopup extends GenericCharacterMessagePopup implements IClickListener{

  public ConnectionErrorType connectionErrorType = ConnectionErrorType.NO_ERROR;
  private boolean isRetrying = false;
  /**
   * These are server epoch seconds, and deactivate compares their difference with the reload
   * timer.
   */
  public long activateTimeInSecs = 0;
  public long deactivateTimeInSecs = 0;

  public ConnectionErrorPopup(ConnectionErrorType type){
    super(getConnectionErrorPopup(type), getConnectionErrorPopupText(type), getConnectionErrorButtonWidgetId(type),
        getConnectionErrorButtonText(type), null, WidgetId.GAME_CONNECTION_ERROR_POPUP, false);
    this.connectionErrorType = type;
  }

  /**
   * A server-down value of 1 overrides the type. Otherwise SERVER_NO_RESPONSE gets the
   * server-error title and SERVER_IMPROPER_RESPONSE the improper-response title. NETWORK and any
   * other type, NO_ERROR included, get the connection-lost title.
   */
  private static String getConnectionErrorPopup(ConnectionErrorType errorType) {
    String popupTitle;
    if(GameParameter.GameParam.IS_SERVER_DOWN.getIntValue(0) == 1) {
      return popupTitle = UiText.POPUP_SERVER_DOWN_TITLE.getText();
    }
    else {
      popupTitle = (errorType == ConnectionErrorType.SERVER_NO_RESPONSE) ? UiText.POPUP_SERVER_ERROR_CONNECTION_TITLE.getText()
          : (errorType == ConnectionErrorType.NETWORK) ? UiText.POPUP_CONNECTION_LOST_TITLE.getText()
          : (errorType == ConnectionErrorType.SERVER_IMPROPER_RESPONSE) ? UiText.POPUP_SERVER_IMPROPERRESPONCE_TITLE.getText() : UiText.POPUP_CONNECTION_LOST_TITLE.getText();
    }
    return popupTitle;
  }

  /**
   * The button reads Exit for server down or SERVER_IMPROPER_RESPONSE and Retry for every other
   * type, which matches what click does for the three named types.
   */
  private static String getConnectionErrorButtonText(ConnectionErrorType errorType) {
    String errorButtonText;
    if(GameParameter.GameParam.IS_SERVER_DOWN.getIntValue(0) == 1) {
      return errorButtonText = UiText.EXIT.getText();
    }
    else {
      errorButtonText = (errorType == ConnectionErrorType.SERVER_NO_RESPONSE) ? UiText.RETRY.getText()
          : (errorType == ConnectionErrorType.NETWORK) ? UiText.RETRY.getText()
          : (errorType == ConnectionErrorType.SERVER_IMPROPER_RESPONSE) ? UiText.EXIT.getText() : UiText.RETRY.getText();
    }
    return errorButtonText;
  }

  private static String getConnectionErrorPopupText(ConnectionErrorType errorType) {
    String popupText;
    if(GameParameter.GameParam.IS_SERVER_DOWN.getIntValue(0) == 1) {
      return popupText = UiText.POPUP_CONNECTION_LOST_TEXT.getText();
    }
    else {
      popupText = (errorType == ConnectionErrorType.SERVER_NO_RESPONSE) ? UiText.POPUP_SERVER_ERROR_CONNECTION_TEXT.getText()
          : (errorType == ConnectionErrorType.NETWORK) ? UiText.POPUP_CONNECTION_LOST_TEXT.getText()
          : (errorType == ConnectionErrorType.SERVER_IMPROPER_RESPONSE) ? UiText.POPUP_SERVER_IMPROPERRESPONCE_TEXT.getText() : UiText.POPUP_CONNECTION_LOST_TEXT.getText();
    }
    return popupText;
  }

  /**
   * Unlike the texts, the id ignores the server-down flag, and unlisted types fall back to the
   * network-lost id.
   */
  private static WidgetId getConnectionErrorButtonWidgetId(ConnectionErrorType errorType) {
    WidgetId errorButtonWidgetId = (errorType == ConnectionErrorType.SERVER_NO_RESPONSE) ? WidgetId.CONNECTION_ERROR_SERVER_NO_RESPONSE_BUTTON
        : (errorType == ConnectionErrorType.NETWORK) ? WidgetId.CONNECTION_ERROR_NETWORK_LOST_BUTTON
        : (errorType == ConnectionErrorType.SERVER_IMPROPER_RESPONSE) ? WidgetId.CONNECTION_ERROR_SERVER_IMPROPER_RESPONSE_BUTTON : WidgetId.CONNECTION_ERROR_NETWORK_LOST_BUTTON;
    return errorButtonWidgetId;
  }

  @Override
  public boolean activate () {
    // The button is re-enabled because a retry click leaves it disabled, and the error type name
    // is sent in the BI payload.
    activateTimeInSecs = Utility.getCurrentEpochTimeOnServer();
    enableMainButton();
    return super.activate(BIEvents.extraFieldsPayload(connectionErrorType.name(), null));
  }
  @Override
  public void onBackPressed() {}

  @Override
  public void click(WidgetId widgetId) {
    //If server is down, we will not retry but only exit
    if(GameParameter.GameParam.IS_SERVER_DOWN.getIntValue(0) == 1) {
      connectionErrorType = ConnectionErrorType.SERVER_IMPROPER_RESPONSE;
    }
    switch (widgetId) {
    case CONNECTION_ERROR_SERVER_NO_RESPONSE_BUTTON:
    case CONNECTION_ERROR_NETWORK_LOST_BUTTON:
    case CONNECTION_ERROR_SERVER_IMPROPER_RESPONSE_BUTTON:
      // On retry, the button stays greyed and untouchable until enableMainButton runs again, and
      // isRetrying stays true because nothing here clears it.
      if(connectionErrorType == ConnectionErrorType.NETWORK || connectionErrorType == ConnectionErrorType.SERVER_NO_RESPONSE){
        disableMainButton();
        getTextButton().setChecked(false);
        KiwiGame.serverSyncManager.resume(true);
        setRetrying(true);
      }
      else if(connectionErrorType == ConnectionErrorType.SERVER_IMPROPER_RESPONSE){
        KiwiGame.getNetworkMonitor().hideConnectionErrorPopup();
        KiwiGame.serverSyncManager.flushPendingActions();
        // Resetting the start time means any later deactivate measures from here, not from
        // activation.
        activateTimeInSecs = Utility.getCurrentEpochTimeOnServer();

        stash();
        KiwiGame.uiStage.connectionErrorPopup = null;
        KiwiGame.exit();
      }
      break;
    case CANCEL_BUTTON:
      // Cancel acts only for SERVER_NO_RESPONSE, by taking the exit path. Unlisted widget ids are
      // ignored rather than passed to the superclass.
      if(connectionErrorType == ConnectionErrorType.SERVER_NO_RESPONSE){
        KiwiGame.getNetworkMonitor().hideConnectionErrorPopup();
        KiwiGame.serverSyncManager.flushPendingActions();
        activateTimeInSecs = Utility.getCurrentEpochTimeOnServer();
        stash();
        KiwiGame.uiStage.connectionErrorPopup = null;
        KiwiGame.exit();
      }
      break;
    }
  }
  public void enableMainButton(){
    // getTextButton can return null, so both toggles check it first.
    if(getTextButton() != null){
      getTextButton().setTouchable(Touchable.enabled);
      getTextButton().addAction(Actions.fadeIn(0.05f));
    }
  }
  public void disableMainButton(){
    if(getTextButton() != null){
      getTextButton().setTouchable(Touchable.disabled);
      getTextButton().addAction(Actions.alpha(.3f,0.05f));
    }
  }

  /**
   * The title and button id follow the new type, the text becomes the generic network-error
   * description, and the button is re-enabled so it can be pressed again.
   */
  public void updateConnectionErrorType(ConnectionErrorType errorType) {
    connectionErrorType = errorType;
    updatePopupDetails(getConnectionErrorPopup(errorType), UiText.POPUP_NETWORK_ERROR_DESC.getText(),
        getConnectionErrorButtonWidgetId(errorType), null, false);
    enableMainButton();
  }
  public boolean isRetrying() {
    return isRetrying;
  }

  public void setRetrying(boolean isRetrying) {
    this.isRetrying = isRetrying;
  }

  @Override
  public void deactivate(){
    // Example: with reloadTimerInSecs at 300, activation at 1000 and deactivation at 1400 give 400
    // > 300. A non-enemy user then gets the reload popup, and showPopupDuringLaunch is set.
    deactivateTimeInSecs = Utility.getCurrentEpochTimeOnServer();
    super.deactivate();
    //show the reload popup if it was already flagged, or if a non-enemy user stayed on this popup longer than the reload timer
    if(KiwiGame.getInstance() != null &&
      (KiwiGame.getInstance().isGameReloadPopUpShown || (!User.isEnemyUser() && (deactivateTimeInSecs - activateTimeInSecs > GameParameter.reloadTimerInSecs)))){
      KiwiGame.getInstance().showReloadPopup();
      KiwiGame.showPopupDuringLaunch = true;
    }
  }
}
