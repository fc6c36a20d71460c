/*
 * Popup for asking the player's alliance for units, or for deploying units already received. The
 * constructor builds the layout once from User's pending unit requests. With none, it offers a
 * request button. Otherwise it shows the first request's status, and a deploy button while shared
 * supply exceeds accepted supply. click handles the buttons. Requests go to the server sized to
 * the alliance HQ's capacity. Deploying goes through the static acceptUnits. The server callbacks
 * do nothing.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.AllianceHQ;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.BIEvents;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.UnitRequest;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;

import java.util.HashMap;

public class RequestUnitPopup extends PopUp implements IClickListener , GameServerNotifier{
	
	public Table unitTable = null;
	public  TextField textField;
	public HashMap<Asset, Integer> unitCountMap = new HashMap <Asset, Integer> ();
	public AllianceHQ allianceHQ;
	
	public RequestUnitPopup(AllianceHQ allianceHq)
	{
		super(WidgetId.REQUEST_UNIT_POPUP);
		setListener(this);
		setBackground(UiAsset.BACKGROUND_MEDIUM);
		allianceHQ =allianceHq;
		initializeItems();
		debug();
	}
	
	
	private void initializeItems() {                      
		top();	
		initTitleAndCloseButton(UiText.ALLIANCE_REQUEST_UNITS.getText());
		// Only the first pending request is shown, and the layout is not rebuilt when requests
		// change.
		if(User.getUnitRequests().isEmpty()) {
			addTextButton(WidgetId.REQUEST_UNITS_BUTTON, KiwiGame.getSkin().get("editbuttonstyle", TextButton.TextButtonStyle.class), UiText.ALLIANCE_REQUEST_UNITS.getText());
		} else 
		{
			UnitRequest request = User.getUnitRequests().get(0);
			addLabel(UiText.ALLIANCE_REQUEST_STATUS.getText() + " : " + request.toString(), KiwiGame.getSkin().get("default", Label.LabelStyle.class));	
			if(request.sharedSupplyCount > request.acceptedSupplyCount) {
				addTextButton(WidgetId.DEPLOY_UNITS_BUTTON, KiwiGame.getSkin().get("editbuttonstyle", TextButton.TextButtonStyle.class), UiText.ALLIANCE_DEPLOY_UNITS.getText());
			}
		}
	}
	public static boolean acceptUnits(UnitRequest request) {
		// With 40 supply, a request of 15 and a limit of 50, the total of 55 fails. A popup then
		// says more supply is needed, false is returned and the request stays pending.
		if(User.getResourceCount(DbResource.Resource.SUPPLY) + request.getSupplyCount() <= DbResource.Resource.SUPPLY.getMaxLimit()) {
			// Actors generated between these two calls are credited to the alliance. The source is
			// reset to NONE afterwards.
			BIEvents.setCurrentRewardSource(BIEvents.RewardSource.ALLIANCE);
			for (Asset asset : request.getRequestDetails().keySet()) {
				int count = request.getRequestDetails().get(asset);
				// One actor is generated for each counted unit of each asset.
				for (int i=0; i<count; i++)
					asset.generateActor(BIEvents.RewardSource.ALLIANCE);
			}
			BIEvents.setCurrentRewardSource(BIEvents.RewardSource.NONE);
			// The request is removed locally before the server call, which is passed no notifier.
			User.getUnitRequests().remove(request);
			ServerApi.deployUnits(request, null);
			
			GenericCharacterMessagePopup popup = new GenericCharacterMessagePopup(UiText.ALLIANCE_UNITS_DEPLOYED.getText(), UiText.ALLIANCE_UNITS_DEPLOYED_MESSAGE.getText(), WidgetId.ALLIANCE_UNIT_DEPLOYED_BUTTON);
			PopupGroup.addPopUp(popup);
			return true;
		}
		else {
			GenericCharacterMessagePopup popup = new GenericCharacterMessagePopup(UiText.UPGRADE_SUPPLIES.getText(), UiText.UPGRADE_SUPPLIES_CANT_DEPLOY.getText(), WidgetId.ALLIANCE_UNIT_RECEIVED_SUPPLY_NEEDED_BUTTON);
			PopupGroup.addPopUp(popup);
		}
		
		return false;
	}
	@Override
	public void click(WidgetId widgetId) {
		switch(widgetId){
			case CLOSE_BUTTON:
				stash();
			break;
			case REQUEST_UNITS_BUTTON:
				if(User.getUserAlliance() != null){
					// An empty list of unlocked units leads to a prompt to unlock units, and no
					// request is made.
					if(getValidUnits().trim().equals("")) {
						GenericCharacterMessagePopup popup = new GenericCharacterMessagePopup(UiText.ALLIANCE_UNLOCK_UNITS_TITLE.getText(), 
								UiText.ALLIANCE_UNLOCK_UNITS_DESCRIPTION.getText(), WidgetId.ALLIANCE_UNLOCK_UNITS_TO_SHARE_BUTTON);
						PopupGroup.addPopUp(popup);
					}
					else {
						// The local request records the HQ capacity as its requested supply, the
						// same amount sent to the server.
						UnitRequest ureq = new UnitRequest();
						ureq.requestedSupplyCount= allianceHQ.getCapacity();
						User.getUnitRequests().add(ureq);
						ServerApi.requestUnits(allianceHQ.getCapacity(), getValidUnits(), this);
						GenericCharacterMessagePopup popup = new GenericCharacterMessagePopup(UiText.ALLIANCE_UNIT_REQUESTED.getText(), getValidUnits(), WidgetId.ALLIANCE_UNIT_RECEIVED_BUTTON);
						PopupGroup.addPopUp(popup);
					}
				} else {
					GenericCharacterMessagePopup popup = new GenericCharacterMessagePopup(UiText.ALLIANCE_JOIN.getText(), 
							UiText.ALLIANCE_JOIN_UNIT_RECEIVE_MESSAGE.getText(), WidgetId.ALLIANCE_JOIN_UNIT_RECEIVE_BUTTON);
					PopupGroup.addPopUp(popup);
				}
				// Runs for every outcome of the request button, so the popup always closes.
				stash();
				break;
			case DEPLOY_UNITS_BUTTON:
				// This button is added only when the request list is non-empty, so index 0 exists.
				UnitRequest request = User.getUnitRequests().get(0);
				RequestUnitPopup.acceptUnits(request);
				stash();
				break;
			default:
				break;
		}
	}
	private String getValidUnits() {
		// The two leading spaces make the two-character trim below safe for an empty list. No
		// units gives "", one unit "a" gives "  a". The spaces remain otherwise, so callers trim.
		String validUnits = "  ";
		for(Asset asset : User.getUnLockedUnits()) {
			validUnits += asset.id + ", ";
		}
		return validUnits.substring(0, validUnits.length() -2); // truncate last ,
	}
	
	@Override
	protected void pushRequiredTextureAssets() {
	}
	
	@Override
	public void onGameServerResponse(GameResponse response) {
	}
	@Override
	public void onGameServerRequestFailure() {
	}
	@Override
	public String updateUserAssetIdInUrl(String url) {
		return url;
	}	
}
