/*
 * Removable debris on the map: a tap toggles a context menu offering removal, or speed-up while a
 * clearing transition runs. Clearing charges the state's cost at the asset's level, reports the
 * state change to the server and starts the transition. When JamPopup.show returns true it stops
 * instead, and this actor, passed as the listener, retries clearDebris after a resource purchase
 * finishes. Cancelling the transition applies the cost map to the server and to user resources and
 * restores the state display.
 */
package com.draviria.animaltown.actors;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.draviria.acore.assets.SpriteAsset;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.JamPopup;
import com.draviria.animaltown.user.User;
import com.draviria.backend.ServerAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DebrisActor extends MyPlaceableActor implements IAfterResourcePurchaseActionListener  {
	
	public DebrisActor(String type, AssetState assetState, MyTileActor baseTile, boolean origin) {
		super(type, assetState,  baseTile, origin);
	}

	public DebrisActor(String type, AssetState assetState, SpriteAsset spriteAsset, SpriteAsset modeSpriteAsset, MyTileActor baseTile, boolean origin) {
		super(type, assetState, spriteAsset, modeSpriteAsset, baseTile, origin);
	}
	
	@Override
	public List<WidgetId> getContextMenuButtonList() {
		List<WidgetId> listWidgitId = new ArrayList<WidgetId>();
		// During a transition only speed-up is offered; remove is withheld in edit mode.
		if(isUnderTransition()){
			listWidgitId.add(WidgetId.CONTEXT_SPEED_UP_BUTTON);
		} else if(!KiwiGame.gameStage.editMode) {
			listWidgitId.add(WidgetId.REMOVE_BUTTON);
		}
		return listWidgitId;
	}

	public boolean clearDebris() {
		HashMap<DbResource.Resource, Integer> costMap = userAsset.getState().getAssetStateCost(userAsset.getLevel());
		Map<DbResource.Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
		// When the popup call returns true, nothing is charged or sent and false is returned.
		if(JamPopup.show(userAsset.getAsset(), costMap, JamPopup.JamPopupSource.DEBRIS_CLEAR, "",
				"clear", this)){
			return false;
		}
		else {
			for(DbResource.Resource resource: costMap.keySet()) {
				// Costs are negated so the difference map subtracts them, e.g. a cost of 50 steel
				// becomes -50.
				resourcesDifference.put(resource, -costMap.get(resource));
			}
			// The server call and the local resource update use the same negated map, with the
			// transition started between them.
			ServerApi.takeAction(ServerAction.CHANGE_ASSET_STATE, this, resourcesDifference, true);
			initializeStateTransitions();
			User.updateResourceCount(resourcesDifference);
		}
		return true;
	}

	@Override
	public void cancelStateTransition(){
		super.cancelStateTransition();
		// Unlike clearDebris, the cost amounts are passed unnegated, read from the state and level
		// as they stand after the superclass cancel.
		Map<DbResource.Resource, Integer> resourcesDifferenceCost = userAsset.getState().getAssetStateCost(userAsset.getLevel());

		ServerApi.takeAction(ServerAction.CHANGE_ASSET_STATE, this, resourcesDifferenceCost, true);
		User.updateResourceCount(resourcesDifferenceCost);
		// State may be null after cancelling, so the display and transition checks run only when
		// one exists.
		if(userAsset.getState() != null){
			setStateAsset();
			canTransition = userAsset.canTransition();
			if(canTransition) {
				showNextActivityCallout();
				deactivateActivityStatus();
			}
		}
	}
	
	@Override
	public void focus() {
	}
	@Override
	public void unfocus() {
	}
	
	@Override
	public boolean isBody() {
		return false;
	}
	@Override
	public boolean isWalkable() {
		return false;
	}
	
	@Override
	public void click(WidgetId widgetId) {
		super.click(widgetId);
	}
	
	@Override
	public void tap(float x, float y, int count) {
		flashOnTap();
		KiwiGame.uiStage.activeContextMenu.setActiveContextMenuActiveActor(this);
		if(KiwiGame.uiStage.activeContextMenu.isHidden()){
			KiwiGame.uiStage.activeContextMenu.showContextMenu(this);
		}else{
			KiwiGame.uiStage.activeContextMenu.hideShowContextMenu(this);
		}
	}
	

	
	@Override
	public boolean onTouchDown(InputEvent event, float x, float y, int pointer) {
		return true;
	}
	
	@Override
	public void afterResourcePurchaseFinish() {
		// Retries clearing once the purchase started from the popup in clearDebris has finished.
		clearDebris();
	}
}
