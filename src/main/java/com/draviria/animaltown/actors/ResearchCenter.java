/*
 * Runs research: raising the level of a combat asset type for all of its placed copies. Each
 * researched type has one hidden meta actor kept in a shared static list. A centre starts research
 * by upgrading that meta actor and writing its own userAsset id into the meta actor's
 * RESEARCH_CENTER property ("0" when unlinked), then listens for the meta actor's state
 * transition. When the transition completes, afterResearchComplete levels up the copies, tells the
 * server, quests and notifications, and clears the timer bar. On load, setUnderResearchActor
 * reattaches saved meta actors, but only to centres already registered by
 * initialzeStateTransitions.
 */
package com.draviria.animaltown.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetCategory;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.quests.ActivityTaskType;
import com.draviria.animaltown.db.quests.AssetStateTask;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.notifications.NotificationEventType;
import com.draviria.animaltown.notifications.NotificationTask;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.backend.ServerAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ResearchCenter extends UpgradableActor implements IStateTransitionListener{
	public static final String NOTIFICAITON_ACTIVITY_RESEARCH = "research";
	public static final Activity NOTIFICAITON_ACTIVITY_POWERUP_RESEARCH = new Activity("research_powerup");
	public static final Activity NOTIFICAITON_ACTIVITY_UNIT_RESEARCH = new Activity("research_unit");
	public static final String RESEARCH_CENTER = "researchcenter";

	/**
	 * Centres registered through initialzeStateTransitions; setUnderResearchActor searches it for
	 * the centre id stored on a meta actor.
	 */
	private static List<ResearchCenter> researchCenters = new ArrayList<ResearchCenter>();
	/**
	 * One hidden meta actor per researched asset, shared by every centre and looked up by asset
	 * id.
	 */
	private static List<UpgradableActor> metaActorsForResearch = new ArrayList<UpgradableActor>();
	
	/**
	 * Cached link to the meta actor this centre researches. isUnderResearch may reassign it and
	 * getMetaActorUnderResearch clears it when no link remains.
	 */
	private UpgradableActor metaActorUnderResearch;
	List<Asset> researchableAssets;
	public ResearchCenter(String name, AssetState stateAsset, MyTileActor targetBaseTile, boolean isFlipped) {
		super(name, stateAsset, targetBaseTile, isFlipped);
	}
	
	 /**
	  * Built once per centre and reused after that: combat assets sorted by ascending
	  * displayOrder, with LE assets dropped. They are collected first and removed afterwards, so
	  * the list is not changed while being iterated.
	  */
	 public List<Asset> getAssets(){
		if (researchableAssets == null){
			researchableAssets = AssetCategory.getAllAssets(Config.AssetCategoryName.COMBAT);
			Collections.sort(researchableAssets, new Comparator<Asset>() {
				public int compare(Asset lhs, Asset rhs) {
					return (lhs.displayOrder - rhs.displayOrder);
				}
			});
			
			//Remove LE assets
			Array<Asset> toBeRemovedAsset = new Array<Asset>(); 
			for (Asset asset : researchableAssets){
				if (asset.isLE())
					toBeRemovedAsset.add(asset);
			}
			
			for (Asset asset : toBeRemovedAsset)
				researchableAssets.remove(asset);
		 }
		
		 return researchableAssets;
	 }
	
	public UpgradableActor getMetaActorUnderResearch(){
		UpgradableActor actor = null;
		// Validity is rechecked through isUnderResearch, which rescans the meta actors'
		// properties, so a stale link is dropped here.
		if(metaActorUnderResearch != null && isUnderResearch()){
			actor = metaActorUnderResearch;
		} else if(metaActorUnderResearch != null){
			metaActorUnderResearch = null;
		}
		return actor;
	}
	
	@Override
	public boolean isUpgradable() {
		// A centre cannot be upgraded while it is researching.
		return super.isUpgradable() && !isUnderResearch();
	}

	@Override
	public boolean upgrade(IAfterResourcePurchaseActionListener upgradeSource) {
		boolean upgrade = super.upgrade(upgradeSource);
		// When the inherited upgrade refuses during research, the researched meta actor's speed-up
		// popup is shown instead.
		if(!upgrade && isUnderResearch() && metaActorsForResearch != null){
			metaActorUnderResearch.showSpeedUpPopup();
		}
		return upgrade;
	}
	
	public void initializeTimer() {
		// Only in base mode. While researching, the status bar gets the research icon, the
		// researching label and the total duration in milliseconds (90 s gives 90000); otherwise
		// the bar is deactivated.
		if (Config.isBaseMode()){
			UpgradableActor underResearchActor = getMetaActorUnderResearch();
			if(getMetaActorUnderResearch() != null) {
				long totalResearchTime = underResearchActor.getCurrentStateTransitionDuration();
				getActivityStatus();
				placeActivityStatus();
				getActivityStatus().activate();
				getActivityStatus().getProgressBar().addResearchIcon();
				getActivityStatus().setLabelText(UiText.RESEARCHING.getText());
				getActivityStatus().initializeTimer(1000L * totalResearchTime);
			} else {
				getActivityStatus().deactivate();
			}
		}
	}
	
	public void startResearch(IAfterResourcePurchaseActionListener upgradeSource, String name){
		Asset asset = AssetHelper.getAsset(name);
		// An unknown asset name starts nothing.
		if(asset != null){
			UpgradableActor metaActor = getMetaActorForResearch(asset);
			boolean isUpgradable = metaActor.upgrade(upgradeSource);
			// Links only after the meta actor's upgrade succeeds. The property must be set before
			// initializeTimer, because getMetaActorUnderResearch checks the property and would
			// otherwise clear the field.
			if(isUpgradable){
				metaActor.userAsset.setProperty(RESEARCH_CENTER, userAsset.id +"");
				metaActor.userAsset.saveProperties();
				metaActorUnderResearch = metaActor;
				metaActor.addStateListener(this);
				startActivityNotification(metaActor);
				initializeTimer();
			}
		}
	}
	
	private static void addMetaActor(UpgradableActor metaActor){
		if(!metaActorsForResearch.contains(metaActor))
			metaActorsForResearch.add(metaActor);
	}
	
	/**
	 * Reuses the meta actor for this asset or creates and registers one, so each asset has at most
	 * one.
	 */
	public static UpgradableActor getMetaActorForResearch(Asset asset){
		UpgradableActor metaActor = getExistingMetaActor(asset);
		if(metaActor == null)
			metaActor = generateNewMetaActor(asset);
		
		return metaActor;
	}
	
	private static UpgradableActor getExistingMetaActor(Asset asset){
		UpgradableActor metaActor = null;
		if(metaActorsForResearch != null){
			for(UpgradableActor cAct : metaActorsForResearch){
				// Matches by asset id string; the first match wins.
				if(cAct.userAsset.getAsset().id.equals(asset.id)){
					metaActor = cAct;
					break;
				}
			}
		}
		
		return metaActor;
	}
	
	private static UpgradableActor generateNewMetaActor(Asset asset){
		// The new meta actor is moved to its next state, marked rewarded, purchased with that
		// state's duration, left unlinked ("0"), stepped once, hidden and registered.
		UpgradableActor metaActor = (UpgradableActor) asset.getActor();
        metaActor.userAsset.moveToNextState();
        metaActor.setRewarded(true);
        asset.completePurchase(metaActor, metaActor.userAsset.getStateActivityDuration());
        metaActor.userAsset.setProperty(RESEARCH_CENTER, "0");
        metaActor.userAsset.saveProperties();
        metaActor.act(Gdx.graphics.getDeltaTime());
		metaActor.setHidden(true);
		addMetaActor(metaActor);
		return metaActor;
	}
	
	public void afterResearchComplete(UpgradableActor metaActor){
		// Every placed asset in the finished state, plus those still in the asset's first state,
		// is raised to the researched level. Both lists are copied into a new local list, leaving the lists held
		// by the map.
		List<UserAsset> userAssetsToUpgrade = new ArrayList<UserAsset>();
		List<UserAsset> finishedStateAssets = UserAsset.assetStateMap.get(metaActor.userAsset.getState());
		if(finishedStateAssets != null)
			userAssetsToUpgrade.addAll(finishedStateAssets);
		List<UserAsset> firstStateAssets = UserAsset.assetStateMap.get(metaActor.userAsset.getAsset().getFirstState());
		if(firstStateAssets != null)
			userAssetsToUpgrade.addAll(firstStateAssets);
		
		// Unlinked before the level-ups, so isUnderResearch on this centre no longer finds it.
		metaActor.userAsset.setProperty(RESEARCH_CENTER, "0");
		metaActor.userAsset.saveProperties();
		metaActor.removeListener(this);
		for(UserAsset uAsset: userAssetsToUpgrade){
			uAsset.getAssociatedActor().setDefaultLevel();
			((UpgradableActor)uAsset.getAssociatedActor()).afterResearchLevelUp();
		}

		//Unit generation update on research
		UnitGenerator.afterResearchComplete();
		
		// Tells the server the researched level changed.
		ServerApi.takeAction(ServerAction.UPGRADE_RESEARCH_ACTOR_LEVEL, metaActor, null, true);

		// Clears the link before initializeTimer, so the timer call deactivates the status bar.
		metaActorUnderResearch = null;
		AssetStateTask.notifyAction(ActivityTaskType.UPGRADE, metaActor.userAsset.getState(), metaActor.userAsset.getLevel());
		cancelActivityNotification(metaActor);
		initializeTimer();
	}
	
	@Override
	public List<WidgetId> getContextMenuButtonList() {
		List<WidgetId> listWidgitId = super.getContextMenuButtonList();
		// Research is offered only at full health in the last state.
		if(isCompleteHealth() && userAsset.getState().isLastState())
			listWidgitId.add(WidgetId.RESEARCH_BUTTON);
		return listWidgitId;
	}
	
	@Override
	public void afterStateTransition(AssetState prevState, MyPlaceableActor actor) {
		// Every completed transition of a listened-to actor counts as research completion. This
		// centre is added as a listener only to meta actors, in startResearch and
		// setUnderResearchActor.
		afterResearchComplete((UpgradableActor)actor);
	}
	
	public static int getUpdatedLevelAfterResearch(Asset asset){
		// An asset that was never researched reports level 1.
		int updatedLevel = 1;
		UpgradableActor metaActor = getExistingMetaActor(asset);
		if(metaActor != null)
			updatedLevel = metaActor.userAsset.getLevel();
		
		return updatedLevel;
	}
	
	/**
	 * Scans all meta actors for a RESEARCH_CENTER value equal to this centre's id, skipping absent
	 * values. As a side effect, the first match is cached in metaActorUnderResearch.
	 */
	public boolean isUnderResearch() {
		boolean result = false;
		Long researchCenterId = null; 
		for (UpgradableActor actor: metaActorsForResearch) {
			if ((researchCenterId = actor.userAsset.getLongProperty(RESEARCH_CENTER)) != null){
				if (researchCenterId.longValue() == userAsset.id) {
					result = true;
					metaActorUnderResearch = actor;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Runs the inherited setup, then registers the centre so that loaded meta actors can find it.
	 */
	public void initialzeStateTransitions() {
		super.initializeStateTransitions();
		addResearchCenter(this);
	}
	
	/**
	 * The loading path: hides and registers the meta actor, then reports its state to quests.
	 */
	public static void setUnderResearchActor(MyPlaceableActor actor){
		actor.setVisible(false);
		addMetaActor((UpgradableActor)actor);
		AssetStateTask.notifyAction(ActivityTaskType.UPGRADE, actor.userAsset.getState(), actor.userAsset.getLevel());
		if (actor.userAsset.getProperty(RESEARCH_CENTER) != null) {
			for (ResearchCenter center : researchCenters) {
				if (center.userAsset.id == actor.userAsset.getLongProperty(RESEARCH_CENTER).longValue()) {
					// Still in an upgrade state means research continues: the centre relinks,
					// restarts its timer and listens again. Otherwise the research finished while
					// away: the meta actor is unlinked, copies in its state are levelled up and
					// the server is told. Only the first centre with a matching id is used.
					if (actor.userAsset.getState().isUpgradeState()) {
						center.metaActorUnderResearch = (UpgradableActor) actor;
						center.initializeTimer();
						actor.addStateListener(center);
					} else {
						actor.userAsset.setProperty(RESEARCH_CENTER, "0");
						actor.userAsset.saveProperties();
						actor.removeListener(center); 
						List<UserAsset> userAssetsToUpgrade = UserAsset.assetStateMap.get(actor.userAsset.getState());
						if (userAssetsToUpgrade != null) {
							for (UserAsset uAsset : userAssetsToUpgrade) {
								if (uAsset.getAssociatedActor() != null) {
									uAsset.getAssociatedActor().setDefaultLevel();
									((UpgradableActor) uAsset.getAssociatedActor()).afterResearchLevelUp();
								}
							}
						}
						ServerApi.takeAction(ServerAction.UPGRADE_RESEARCH_ACTOR_LEVEL, actor, null, true);
					} 
					break;
				}
			}
		}
	}
	
	@Override
	public void completeRepairActivity() {
		// After repair, the research timer is shown again if research is still linked.
		super.completeRepairActivity();
		if (isCompleteHealth() && metaActorUnderResearch != null)
			initializeTimer();
	}
	
	/**
	 * Empties both shared lists.
	 */
	public static void disposeOnFinish(){
		researchCenters.clear();
		metaActorsForResearch.clear();
	}
	
	public static List<UpgradableActor> getMetaActorsForResearch() {
		return metaActorsForResearch;
	}
	
	public static void addResearchCenter(ResearchCenter actor){
		if(!researchCenters.contains(actor))
			researchCenters.add(actor);
	}
	
	public void speedUpResearch() {
		if (metaActorUnderResearch!= null) {
			// Speeds up the meta actor's transition, then rebuilds the status bar for the new
			// state.
			metaActorUnderResearch.speedUpStateTransitions();
			initializeTimer();
		}
	}

	public void cancelResearch() {
		// Cancels the transition and fully unlinks the meta actor: property, listener and field.
		// The timer call then hides the bar.
		if (metaActorUnderResearch!= null){
			metaActorUnderResearch.cancelStateTransition();
			metaActorUnderResearch.userAsset.setProperty(RESEARCH_CENTER, "0");
			metaActorUnderResearch.userAsset.saveProperties();
			metaActorUnderResearch.removeListener(this);
			metaActorUnderResearch = null;
			initializeTimer();
		}
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		// Each frame in base mode, at full health with research running, the bar gets the elapsed
		// seconds converted to milliseconds.
		if (Config.isBaseMode()) {
			UpgradableActor underResearchActor = getMetaActorUnderResearch();
			if (underResearchActor != null && isCompleteHealth()) {
				long elapsedTimeInSec = underResearchActor.getElapsedTime();
				getActivityStatus().updateTimer((int) elapsedTimeInSec  * 1000);
			}
		}
	}
	
	public static boolean isMetaActor(MyPlaceableActor actor) {
		return metaActorsForResearch.contains(actor);
	}
	
	public static int getCurrentActorLevel(Asset asset) {
		for (UpgradableActor actor : metaActorsForResearch) {
			// Matches by Asset equality and falls back to level 1 when no meta actor exists.
			if (actor.userAsset.getAsset().equals(asset))
				return actor.userAsset.getLevel();
		}
		return 1;
	}

	public void startActivityNotification(UpgradableActor metaActor){
		Asset asset = metaActor.userAsset.getAsset();
		// Schedules a notice after the state's duration in milliseconds, keyed by the asset id's
		// hash code. cancelActivityNotification uses the same key to remove it.
		NotificationTask.notifyAction(NotificationEventType.ASSET_ACTIVITY, metaActor.userAsset.getState(), getResearchActivity(asset), (1000L * metaActor.userAsset.getStateActivityDuration()), asset.id.hashCode());
	}

	public void cancelActivityNotification(UpgradableActor metaActor){
		Asset asset = metaActor.userAsset.getAsset();
		NotificationTask.cancel(NotificationEventType.ASSET_ACTIVITY, metaActor.userAsset.getState(), getResearchActivity(asset), asset.id.hashCode());
	}

	public Activity getResearchActivity(Asset asset){
		Activity groupId = null;

		// Powerups are checked first; an asset that is neither a powerup nor a unit gets null.
		if (asset.isPowerup()){
			groupId = NOTIFICAITON_ACTIVITY_POWERUP_RESEARCH;
		}else if(asset.isUnit())
			groupId = NOTIFICAITON_ACTIVITY_UNIT_RESEARCH;
		return groupId;
	}
	
	@Override
	protected boolean canDrawActivityStatus() {
		// The status is also drawn in base mode whenever research is running.
		return super.canDrawActivityStatus() || (Config.isBaseMode() && getMetaActorUnderResearch() != null);
	}
}
