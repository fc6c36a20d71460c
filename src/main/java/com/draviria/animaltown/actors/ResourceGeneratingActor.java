/*
 * Models a building that accrues a resource over time from a persisted generation start time, up
 * to its capacity, and lets the player collect it. getResourceQuantity derives the amount from
 * elapsed server time, the state's hourly production rate and any active production-rate boosts.
 * collectResource credits the user, reports to the server and moves the start time forward. act
 * polls each frame and shows the collect callout once the time set by resetCalloutTime has passed.
 * Construction, repair, upgrade and boosts each re-anchor either the start time or the callout
 * time.
 */
package com.draviria.animaltown.actors;

import com.badlogic.gdx.utils.Array;
import com.draviria.acore.EventLogger;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.db.AssetSkin;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.UserAssetPropertyName;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.notifications.NotificationEventType;
import com.draviria.animaltown.notifications.NotificationTask;
import com.draviria.animaltown.sound.SoundList;
import com.draviria.animaltown.ui.ICallout;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.GenericCharacterMessagePopup;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.user.UserCharge;
import com.draviria.animaltown.util.Utility;

import java.util.List;
import java.util.Map;

public class ResourceGeneratingActor extends StorageActor implements ICallout{

	private String TAG = "RESOURCE GENERATOR";
	public static final String PRODUCTION_RATE = "productionrate";
	/**
	 * Percentage of capacity that must accrue before the collect callout appears; resetCalloutTime
	 * divides it by 100.
	 */
	private final int minResourceToShowCollectPopup = AssetHelper.getMinResourceToShowCollectPopup();
	/**
	 * True while the collect callout is active; act then stops re-activating it, and tap collects
	 * only while it is set.
	 */
	private boolean isResourceCollectedPopupShown = false;
	private boolean isResourceFullRedFlagEnabled = false;
	private static final String GENERATION_START_TIME = "generationtime";
	/**
	 * Server epoch time after which act may show the callout; at 0 the first check passes at once
	 * unless resetCalloutTime has set it.
	 */
	private long timeForCallOut = 0;
	public static final Activity NOTIFICATION_ACTIVITY_COLLECT = new Activity("collect");
	/**
	 * Set by startRepairActivity when the asset was damaged, so completeRepairActivity applies the
	 * production deduction just once.
	 */
	private boolean wasCompleteDamage = false;

	private Long generationStartTime; //this should always be read through getGenerationStartTime fn as it sets default value when its null


	public ResourceGeneratingActor(String activity, AssetState state, MyTileActor baseTile,boolean reverseDirection) {
		super(activity, state, baseTile,reverseDirection);
	}
	
	/**
	 * Loaded lazily from the stored property, falling back to the activity start time;
	 * setGenerationStartTime caps the value at the current time and persists it.
	 */
	public long getGenerationStartTime()
	{
		if(generationStartTime == null)
		{
			generationStartTime = userAsset.getLongProperty(GENERATION_START_TIME);			
			if (generationStartTime == null) // Initialize generation
												// time to activity start time
			{
				setGenerationStartTime(userAsset.getActivityStartTime());
			}
			// A stored time in the future throws outside production; in production it is reset to
			// one hour (3600) before now.
			if (generationStartTime > Utility.getCurrentEpochTimeOnServer()) {
				if (!ServerConfig.isProduction())
					throw new RuntimeException("Wrong Generation time");

				setGenerationStartTime(Utility.getCurrentEpochTimeOnServer() - 3600L);
			}
		}
		return generationStartTime;
	}

	/**
	 * Quantity is elapsed time × rate / 3600 plus the boost share, clamped to 0..capacity. With
	 * rate 120, 1800 elapsed and no boost it is 60. A null state gives 0.
	 */
	public int getResourceQuantity() {
		int quantity;
		AssetState state = userAsset.getState();
		if (state != null) {
			
			Array<UserCharge> charges = UserCharge.UserChargeSource.BOOSTS.getChargeForTargetAndProperty(userAsset, UserAssetPropertyName.PRODUCTIONRATE, true);
			long additionalBoost = 0;
			if(charges != null){
				for (UserCharge charge : charges) {
					// A boost counts only where its activation window overlaps start..now. With
					// charge 50, rate 360 and an 1800 overlap it adds 0.5 × 0.5 × 360 = 90.
					long activationStartTime = Math.max(getGenerationStartTime(), charge.getStartTime());
					AssetSkin boostSkin = AssetHelper.getAssetSkin(charge.getSourceInfo());
					long activationEndTime = Math.min(Utility.getCurrentEpochTimeOnServer(), charge.getStartTime() + boostSkin.getActivationTime());
					// Compound assignment to a long truncates each boost's share to a whole
					// number.
					additionalBoost+=(activationEndTime-activationStartTime)*1.0f/3600.0f*(charge.getCharge()/100f)*getProductionRate();
			 	}
			}
			long lastCollectedTime = getGenerationStartTime();
			long timeElapsedInState = Utility.getCurrentEpochTimeOnServer() - lastCollectedTime;
			float producingRate = getProductionRate();
			quantity = Math.min((int)(1l * getCapacity()), (int)(additionalBoost+timeElapsedInState * producingRate / 3600.0f));
			// A negative overlap or sum could make the total negative, so it is clamped to zero.
			quantity = Math.max(0, quantity);
		} else {
			quantity = 0;
		}
		return quantity;
	}
	
	/**
	 * Callout logic is skipped while viewing an enemy town. Once the callout is shown, the first
	 * branch fails, so each frame checks only the depot-full flag.
	 */
	@Override
	public void act(float delta) {
		super.act(delta);
		if(User.isEnemyUser())
			return;
		if (getCapacity() > 0 && !isResourceCollectedPopupShown && !isUnderTransition()) {			
			if(Utility.getCurrentEpochTimeOnServer() > timeForCallOut && !isUnderRepair() && !isUnderTransition())
			{
				isResourceCollectedPopupShown = true;
				calloutMenu.activate();
			}
		} else if (isResourceCollectedPopupShown) {
			// The flag flips only on a change, so the callout background is updated once per
			// switch rather than every frame.
			if (!isResourceFullRedFlagEnabled && (StorageActor.isSteelDepotFull() && isSteelPlant() || StorageActor.isFuelDepotFull() && isRefinery())) {
				isResourceFullRedFlagEnabled = true;
				calloutMenu.updateRedCalloutBackground();
			} else if (isResourceFullRedFlagEnabled && (!StorageActor.isSteelDepotFull() && isSteelPlant() || !StorageActor.isFuelDepotFull() && isRefinery())) {
				isResourceFullRedFlagEnabled = false;
				calloutMenu.updateNormalCalloutBackground();
			}
		}
	}

	/**
	 * Sets the callout time to when the minimum percentage will have accrued. Example: min 50,
	 * capacity 1000, rate 360 gives 500 units at 0.1 per unit of time, so 5000 after the start.
	 * Nothing is set in the first state.
	 */
	public void resetCalloutTime() {
		if(!userAsset.getState().isFirstState())
		{
			float finalQuantity = ((minResourceToShowCollectPopup/100f)*getCapacity());
			float producingRate = getProductionRate()/3600.0f;
			timeForCallOut = (getGenerationStartTime() + (int)(finalQuantity/producingRate));
		}
	}

	@Override
	public void startStateTransition() {
		// Hides the callout before the transition starts, so it is not shown on a building under
		// change.
		if (calloutMenu.isVisible())
			calloutMenu.deactivate();
		super.startStateTransition();
	}

	@Override
	public void completeStateTransition() {
		// Read before super.completeStateTransition(), which clears the activity start time.
		long timeToFinishStateChange = userAsset.getActivityStartTime() + userAsset.getStateActivityDuration();
		super.completeStateTransition();
		// Production starts when construction ends: now for a sped-up build (the activity start
		// time is already cleared here). If it ended in the past, production is counted from that
		// end time, and the elapsed time is reported to the server.
		if (userAsset.getLevel() == 1) {// update call out time only on construction
			setGenerationStartTime(timeToFinishStateChange);
			resetCalloutTime();
		}
		if(timeToFinishStateChange < Utility.getCurrentEpochTimeOnServer())
		{
			setGenerationStartTime(timeToFinishStateChange);
			ServerApi.collectResource(this, Utility.getCurrentEpochTimeOnServer() - timeToFinishStateChange, User.getNewResourceDifferenceMap());
		}
	}

	/**
	 * The cap at now keeps the start time from lying in the future; each change is written to the
	 * asset properties and saved immediately.
	 */
	private void setGenerationStartTime(long timeToFinishStateChange) {
		generationStartTime =  Math.min(Utility.getCurrentEpochTimeOnServer(), timeToFinishStateChange);
		userAsset.setProperty(GENERATION_START_TIME, "" + generationStartTime);
		userAsset.saveProperties();
	}
	
	@Override
	public void tap(float x, float y, int count) {
		super.tap(x, y, count);
		// A tap collects only while the callout is up, and it does so without the upgrade-storage
		// popup.
		if (isResourceCollectedPopupShown) {
			collectResource(false);
		}
	}

	/**
	 * Collects with the upgrade-storage popup shown when the user total would overflow.
	 */
	public void collectResource() {
		collectResource(true);
	}

	@Override
	public void completeRepairActivity() {
		super.completeRepairActivity();
		// Applies the deduction only after a repair that followed damage, and only when the asset
		// is not ready to transition.
		if(wasCompleteDamage)
		{
			if(!userAsset.canTransition())
			{
				deductProductionOnDamage();
				resetCalloutTime();
			}
			wasCompleteDamage=false;
		}
	}

	/**
	 * Shrinks the elapsed production time by the damage fraction. With fraction 0.25 and 4000
	 * elapsed, deltaTime is 3000 and the start time becomes now − 3000, so three quarters of the
	 * accrual is kept. deltaTime is also reported to the server.
	 */
	public void deductProductionOnDamage() {
		float fractionDeduction = AssetHelper.getResourceGeneratorDamageDeduction();
		long deltaTime = (long) ((Utility.getCurrentEpochTimeOnServer()-getGenerationStartTime())*(1-fractionDeduction));
		setGenerationStartTime(Utility.getCurrentEpochTimeOnServer()-deltaTime);
		ServerApi.collectResource(this, deltaTime, User.getNewResourceDifferenceMap());
	}
	
	public void collectResource(boolean showNeedUpgradePopUp) {
		// Collection is refused while repairing, while a state transition is ready, or in edit
		// mode.
		if(!isUnderRepair() && !userAsset.canTransition() && !KiwiGame.gameStage.editMode) {
			Map<DbResource.Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
			DbResource.Resource res = getResource();
			float collectableResource = getResourceQuantity();
			long deltaTime = 0;
			// When the user total would exceed the max limit, only the room left is collected, and
			// deltaTime is the production time of the uncollected surplus, rounded up.
			if (res.getMaxLimit() < User.getResourceCount(res) + getResourceQuantity()) {
				// Example: max 10000, a user holding 9800 and 500 accrued gives 200 collected; at
				// rate 360, deltaTime = ceil(3600 × 300 / 360) = 3000.
				collectableResource = res.getMaxLimit()- User.getResourceCount(res);
				float productionRate = getProductionRate();
				deltaTime= (int)Math.ceil((3600.0f*(getResourceQuantity() - collectableResource))/productionRate);
				if(showNeedUpgradePopUp)
				{
					GenericCharacterMessagePopup enemyDestroyedPopup = new GenericCharacterMessagePopup(UiText.UPGRADE_STORAGE.getText(),UiText.UPGRADE_STORAGE_MESSAGE.getText(),WidgetId.STORAGE_NEEDS_UPGRADE_BUTTON);
					PopupGroup.addPopUp(enemyDestroyedPopup);
				}
			}

			if (isResourceCollectedPopupShown) {
				isResourceCollectedPopupShown = false;
				calloutMenu.deactivate();
			}
			if (collectableResource > 0) {
				notifyUserAboutResourceCollected(this,getResource(),getResourceQuantity(),0f);
				if(isSteelPlant()){
					SoundList.EventSoundList.STEEL_COLLECT.play();
				}
				else{
					SoundList.EventSoundList.FUEL_COLLECT.play();
				}
				resourcesDifference.put(getResource(), (int) collectableResource);
				ServerApi.collectResource(this, deltaTime, resourcesDifference);
				// Setting the start time to now − deltaTime leaves the uncollected surplus accrued
				// for the next collection.
				setGenerationStartTime(Utility.getCurrentEpochTimeOnServer()-deltaTime);
				User.updateResourceCount(resourcesDifference);
				NotificationTask.cancel(NotificationEventType.ASSET_ACTIVITY, userAsset.getState(), NOTIFICATION_ACTIVITY_COLLECT, User.getGamePlayNotificationId(userAsset.id));
				// Reschedules the collect notification for the time a building would take to fill
				// from empty, capacity / rate hours in milliseconds. Capacity 1000 at rate 500
				// gives 7,200,000.
				NotificationTask.notifyAction(NotificationEventType.ASSET_ACTIVITY, userAsset.getState(), NOTIFICATION_ACTIVITY_COLLECT, (int)(3600000f * (getCapacity() / getProductionRate())),User.getGamePlayNotificationId(userAsset.id));
				resetCalloutTime();
			}
			
			// Expire production boosts whose activation period is over.
			Array<UserCharge> charges = UserCharge.UserChargeSource.BOOSTS.getChargeForTargetAndProperty(userAsset, UserAssetPropertyName.PRODUCTIONRATE, true);
			if(charges!=null){
				for(UserCharge charge : charges){
					AssetSkin boostSkin = AssetHelper.getAssetSkin(charge.getSourceInfo());
					// A charge whose start time plus its skin's activation time is already past is
					// expired, so it stops adding to later quantities.
					if(charge.getStartTime()+ boostSkin.getActivationTime() < Utility.getCurrentEpochTimeOnServer()){
						charge.expire();
					}
				}
			}
		}
	}
	
	public boolean isCollectable(){
		return getResourceQuantity()==0;
	}

	@Override
	protected void beforeUpgrade() {
		super.beforeUpgrade();
		// Credits the accrual before the state changes, because getProductionRate and capacity
		// read from the current state.
		collectResource(false);
	}

	@Override
	protected void afterUpgrade(AssetState prevState, AssetState state) {
		super.afterUpgrade(prevState, state);
		// The new state may change rate or capacity, so the callout time is recomputed.
		resetCalloutTime();
	}

	public Float getProductionRate(){
		// Read from the current state's properties, with 0 when the property is absent.
		return userAsset.getStateFloatProperty(PRODUCTION_RATE,0);
	}

	@Override
	protected boolean isResourcegenerating(){
		return true;
	}

	@Override
	protected void computeEnemyResourceLooted() {
		float fraction = Float.parseFloat(AssetHelper.getGameParameter("fraction_loot_generators").value);
		// Against a non-faction enemy, the loot is a fixed fraction of what this building has
		// accrued. Against a faction enemy, it is the enemy's stored total divided evenly, by
		// integer division, over the lootable assets of that resource.
		if (!User.isEnemyFactionUser()) {
			enemyResourceLoot = (int)(getResourceQuantity() * fraction);
		} else {
			int resourceCount = User.getUserEnemy().getResourceQuantity(getResource());
			if (getResource() == DbResource.Resource.FUEL) {
				enemyResourceLoot = resourceCount / UserAsset.getMultipleAssetCount(Config.LOOTABLE_ASSETS_FUEL);
			}
			if (getResource() == DbResource.Resource.STEEL) {
				enemyResourceLoot = resourceCount / UserAsset.getMultipleAssetCount(Config.LOOTABLE_ASSETS_STEEL);
			}
		}
	}

	@Override
	public List<WidgetId> getContextMenuButtonList() {
		List<WidgetId> listWidgitId = super.getContextMenuButtonList();
		// The collect and boost buttons appear only at full health, in the last or an upgrade
		// state, and not during repair or transition.
		if (isCompleteHealth() && (userAsset.getState().isLastState() || userAsset.getState().isUpgradeState()) && !isUnderRepair() && !isUnderTransition()) {
			if (isSteelPlant()) {
				listWidgitId.add(WidgetId.COLLECT_STEEL_BUTTON);
			} else if (isRefinery()) {
				listWidgitId.add(WidgetId.COLLECT_FUEL_BUTTON);
			}

			if (areBoostsAvailable())
				listWidgitId.add(WidgetId.BOOSTS_BUTTON);
		}
		return listWidgitId;
	}
	
	public boolean isSteelPlant(){
		return userAsset.getAsset().id.equals("steelplant");
	}
	
	public boolean isRefinery(){
		return userAsset.getAsset().id.equals("refinery");
	}

	@Override
	public void afterPlace() {
		super.afterPlace();
		// The callout menu is created on placement; act and the other callout calls use it
		// afterwards.
		calloutMenu = KiwiGame.gameStage.createCalloutMenu(this);
		placeCalloutMenu();
		resetCalloutTime();
		EventLogger.GENERAL.debug(TAG, userAsset.id + " " + userAsset.getAsset().id + " current quantity: " + getResourceQuantity());
	}

	@Override
	public UiAsset getCalloutUiAsset() {
		return isRefinery() ? UiAsset.COLLECT_FUEL_TILE : isSteelPlant() ? UiAsset.COLLECT_STEEL_TILE : null;
	}

	@Override
	protected boolean isResourceDeductibleFromEnemy() {
		return false;
	}

	@Override
	public void startRepairActivity() {
		if(isDamaged())
		{
			// Records the damage before the base class starts the repair, for use by
			// completeRepairActivity.
			wasCompleteDamage=true;
		}
		super.startRepairActivity();
	}

	@Override
	public WidgetId getCalloutWidgetId() {
		return isRefinery() ? WidgetId.COLLECT_FUEL_ITEM : isSteelPlant() ? WidgetId.COLLECT_STEEL_ITEM : null;
	}

	@Override
	public void onPropertyBoost(UserAssetPropertyName propertyName) {
		super.onPropertyBoost(propertyName);
		if(propertyName.equals(UserAssetPropertyName.PRODUCTIONRATE))
		{
			// A production-rate boost shortens the time to reach the minimum, so the callout time
			// is recomputed.
			resetCalloutTime();
		}
	}
}
