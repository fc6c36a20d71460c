/*
 * Actor that upgrades in levels. upgrade checks dependencies and costs, then either shows a popup
 * listing the unaffordable resources or deducts the cost, enters the upgrade state, informs the
 * server and starts the state transitions. When the transition out of the upgrade state completes,
 * afterStateTransition raises the level and calls the afterUpgrade hook. Cancelling leaves the
 * upgrade state and returns a configured percentage of the cost.
 */
package com.draviria.animaltown.actors;

import com.draviria.acore.assets.SpriteAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.GenericCharacterMessagePopup;
import com.draviria.animaltown.ui.popups.JamPopup;
import com.draviria.animaltown.user.User;
import com.draviria.backend.ServerAction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpgradableActor extends AnimationActor {
    public UpgradableActor(String name, AssetState nextState, MyTileActor baseTile, boolean isFlipped) {
        super(name, nextState, baseTile, isFlipped);
    }

    public UpgradableActor(String name, AssetState nextState, SpriteAsset imageNameBase, SpriteAsset imageNameBaseMask, MyTileActor baseTile, boolean isFlipped) {
        super(name, nextState, imageNameBase, imageNameBaseMask, baseTile, isFlipped);
    }

    protected void afterResearchLevelUp() {
    
    }
    
    /**
     * Needs both an upgrade state from the current state and a level below the maximum.
     */
    public boolean isUpgradable() {
        return userAsset.getState().getUpgradeState() != null && userAsset.getLevel() < userAsset.getMaxLevel();
    }

    public AssetState getUpgradeState() {
        return userAsset.getState().getUpgradeState();
    }

    public boolean upgradeInProgress() {
        return userAsset.getState().isUpgradeState();
    }

    public AssetState getNextUpgradedState() {
        // When upgradable, this looks past the upgrade state to the state that follows it.
        return isUpgradable() ? getUpgradeState().getNextAssetState() : userAsset.getState().getNextAssetState();
    }

    public boolean upgrade(IAfterResourcePurchaseActionListener upgradeSource) {
        if (isUpgradable()) {
            if (getUpgradeState().dependenciesMet(userAsset.getLevel())) {
                HashMap<DbResource.Resource, Integer> changeStateCost = getUpgradeState().getAssetStateCost(userAsset.getLevel());
                // Each affordable cost is stored negated for deduction, and each unaffordable one
                // goes to the popup map at its full cost. A single shortfall blocks the whole
                // upgrade, so nothing is deducted. Example: costs of steel 500 and fuel 300, with
                // 600 steel and 100 fuel on hand, give a popup for fuel 300.
                boolean resourceUnavailable = false;
                Map<DbResource.Resource, Integer> removeResources = User.getNewResourceDifferenceMap();
                Map<DbResource.Resource, Integer> showJamPopUpResources = User.getNewResourceDifferenceMap();
                for (DbResource.Resource resource : changeStateCost.keySet()) {
                    if(User.getResourceCount(resource) >= changeStateCost.get(resource)) {
                        removeResources.put(resource, -changeStateCost.get(resource));
                    }else{
                        resourceUnavailable = true;
                        showJamPopUpResources.put(resource, changeStateCost.get(resource));
                    }
                }
                if (resourceUnavailable) {
                    // Units are researched rather than upgraded, so the popup source and label
                    // differ.
                    if(userAsset.getAsset().isUnit()) {
                        JamPopup.show(this.userAsset.getAsset(), showJamPopUpResources, JamPopup.JamPopupSource.RESEARCH, "", "research", upgradeSource);
                    }
                    else  {
                        JamPopup.show(this.userAsset.getAsset(), showJamPopUpResources, JamPopup.JamPopupSource.UPGRADE, "", "upgrade", upgradeSource);
                    }
                    return false;
                } else {
                    User.updateResourceCount(removeResources);
                    makeUpgradeTransition(removeResources);
                    return true;
                }
            } else {
                PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.ABANDON_TASK_TITLE.getText(),  (getUpgradeState().getDependenciesText(userAsset.getLevel())) + "", WidgetId.DEPENDENCY_NOT_MEET_UPGRADE_BUTTON));
            }
        }
        return false;
    }

    private void makeUpgradeTransition(Map<DbResource.Resource, Integer> resourcesChanged) {
        // The order is: subclass hook, local move into the upgrade state, server notice with the
        // deducted amounts, then the transitions start.
        beforeUpgrade();
        userAsset.moveToUpgradeState();
        ServerApi.upgradeActor(this, resourcesChanged);
        initializeStateTransitions();
    }

    protected void beforeUpgrade() {
    }

    protected void afterUpgrade(AssetState prevState, AssetState upgradeState) {
        //To be used for subclasses
    }

    @Override
    public int getLevel() {
        return userAsset.getLevel();
    }

    @Override
    public List<WidgetId> getContextMenuButtonList() {
        List<WidgetId> listWidgitId = super.getContextMenuButtonList();
        // Damaged actors get neither button. Cancel appears only while the upgrade transition
        // runs, and upgrade only from the final state.
        if(isCompleteHealth()) {
            if (upgradeInProgress()) {
                if (isUnderTransition()) {
                    listWidgitId.add(WidgetId.CANCEL_UPGRADE_BUTTON);
                }
            } else if (userAsset.getState().isLastState() && isUpgradable()) {
                listWidgitId.add(WidgetId.CONTEXT_UPGRADE_BUTTON);
            }
        }
        return listWidgitId;
    }

    @Override
    protected void afterStateTransition(AssetState prevState, AssetState currentState) {
        if (prevState != null && prevState.isUpgradeState()) {
            // The level rises before the super chain runs, so later transition code, including
            // StorageActor's capacity update, reads the new level.
            this.userAsset.setLevel(this.userAsset.getLevel() + 1);
        }
        super.afterStateTransition(prevState, currentState);
        if (prevState != null && prevState.isUpgradeState()) {
            afterUpgrade(prevState, currentState);
        }
    }

	@Override
	public void cancelStateTransition() {
		super.cancelStateTransition();
		
		// Moves out of the upgrade state first; getUpgradeState below is then read from the new
		// current state, or the cancelled state is used when no state follows.
		AssetState cancelledState = userAsset.getState();
		userAsset.moveToNextState();
		AssetState upgradeState = userAsset.getState() != null ? getUpgradeState() : cancelledState;
		
		// The cost is read at the level the asset had before the upgrade. Each amount is scaled
		// and rounded; for example, 333 at 0.5 gives 167. These amounts are positive, unlike the
		// negated ones upgrade deducted, so updateResourceCount adds them back.
		Map<DbResource.Resource, Integer> resourceDiffMap = upgradeState.getAssetStateCost(userAsset.getLevel());
		Map<DbResource.Resource, Integer> cancelResourceMap = new HashMap<DbResource.Resource, Integer>();
		Float percentageCost = GameParameter.GameParam.PERCENTAGE_CANCEL_UPGRADE_COST.getFloatValue();
		for (DbResource.Resource res: resourceDiffMap.keySet()) {
			cancelResourceMap.put(res, Math.round(resourceDiffMap.get(res) * percentageCost));
		}
		ServerApi.cancelUpgradeAction(ServerAction.CHANGE_ASSET_STATE, this, cancelResourceMap, true);
		User.updateResourceCount(cancelResourceMap);
		// When no state follows the cancel, the sprite and transition refresh are skipped.
		if(userAsset.getState() != null){
			setStateAsset();
			canTransition = userAsset.canTransition();
			if (canTransition) {
				showNextActivityCallout();
			}
			checkAndStartAutoStateTransition();
		}
	}
}
