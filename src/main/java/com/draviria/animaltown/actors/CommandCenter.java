/*
 * Command center building that, on placement, creates a callout menu and shows it while rewards
 * sit in the inventory, and that reacts to damage and destruction in combat. The first hit taken
 * while a skin is equipped spawns the defensive units listed by the skins of its health boost
 * charges, only once per instance. When destroyed outside AW mode, it marks the user's command
 * center as destroyed and credits steel, fuel and, only against an enemy faction user, crystal
 * loot. Loot per resource is cached in three fields that computeEnemyResourceLooted fills and
 * getEnemyResourceLooted reads, so a fresh computation must run before a cached value means
 * anything.
 */
package com.draviria.animaltown.actors;

import com.badlogic.gdx.utils.Array;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.combat.actors.CombatActor;
import com.draviria.animaltown.combat.actors.DefensiveCombatActor;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetSkin;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.UserAssetPropertyName;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.ICallout;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.user.UserCharge;

import java.util.List;

public class CommandCenter extends UpgradableActor implements ICallout{
	public static final String ASSET_ID = "commandcenter";
	
	private static final float DEFAULT_RESOURCE_LOOT_FRACTION = 0.5f;
	/**
	 * The order here sets the stacking of loot notifications in onCompleteDamage, since each
	 * resource shifts yoffset by one.
	 */
	private static DbResource.Resource[] RESOURCES = { DbResource.Resource.STEEL, DbResource.Resource.FUEL, DbResource.Resource.CRYSTAL };
	protected int enemySteelResourceLoot = 0;
	protected int enemyFuelResourceLoot = 0;
	
	private int enemyCrystalResourceLoot;
	/**
	 * Guards onDamage so defensive units spawn only on the first hit that finds a current skin.
	 */
	private boolean defenseBoostApplied = false;
	private List<AssetSkin> boosts = null;
	
	public CommandCenter(String type, AssetState state, MyTileActor baseTile, boolean origin) {
		super(type, state, baseTile, origin);
	}

	@Override
	public void setHealth(float health) {
		super.setHealth(health);
	}
	
	@Override
	public void afterPlace() {
		super.afterPlace();
		// The menu is created here, so the activity-status methods that toggle it check it for
		// null first.
		calloutMenu = KiwiGame.gameStage.createCalloutMenu(this);
		placeCalloutMenu();
		if(User.isAnyRewardInInventory()) calloutMenu.activate();
	}

	@Override
	protected void onDamage(float deltaDamage) {
		super.onDamage(deltaDamage);
		// The flag is set before spawning, so later hits skip this block even when no charge or
		// unit list is found.
		if(!defenseBoostApplied && userAsset.getCurrentSkin() != null){
			defenseBoostApplied = true;
			// Collects boost charges on this asset that target HEALTH; each charge's source info
			// names the skin holding the unit list.
			Array<UserCharge> charges= UserCharge.UserChargeSource.BOOSTS.getChargeForTargetAndProperty(userAsset, UserAssetPropertyName.HEALTH, false, true);
			for(int t=0; charges!=null && t<charges.size; t++){
				if(charges !=null && charges.size>0){ 
					AssetSkin skin = AssetHelper.getAssetSkin(charges.get(t).getSourceInfo());
					if(skin!=null && skin.getProperty(Config.SKIN_DEFENSE_UNITS)!=null){
						// Each entry is "assetId:count:level"
						String[] units = skin.getProperty(Config.SKIN_DEFENSE_UNITS).split(",");
						for(String distribution: units){
							// For example "x:3:2" spawns three level 2 units of asset x, each on a
							// random tile picked by UnitGenerator for this building.
							String assetId =distribution.split(":")[0];
							int count = Integer.parseInt(distribution.split(":")[1]);
							int level = Integer.parseInt(distribution.split(":")[2]);
							Asset asset = AssetHelper.getAsset(assetId);
							for(int i=0;i < count ;i ++){
								MyTileActor tile = UnitGenerator.getUnitGeneratorRandomTileActor(this);
								CombatActor actor = Asset.getDummyActor(asset, level, tile, DefensiveCombatActor.class);
								actor.setWalkDirectionAsset(0);
							}
						}
					}
				}
			}
		}
	}
	
	
	@Override
	protected void onCompleteDamage() {
		super.onCompleteDamage();
		User.commandCenterDestroyed = true;
		
		// Loot is credited only outside AW mode, while the destroyed flag above is set in every
		// mode.
		if(!Config.isAWMode()) {
			float yoffset = 0;
			for (DbResource.Resource resource : RESOURCES) {
				// Crystal is skipped unless the enemy is a faction user, matching
				// getEnemyResourceLooted, which returns 0 for it otherwise.
				if (resource.equals(DbResource.Resource.CRYSTAL) && !User.isEnemyFactionUser()){
					continue;
				}
				// Reads the cached value without recomputing, so if computeEnemyResourceLooted
				// never ran for this resource the field's default 0 is used.
				int resourceLooted = getEnemyResourceLooted(resource, false);
				
				int resourceActualLooted;
				yoffset+=1;
				// The returned amount, not the cached loot, drives the notification, shown only
				// when positive, and the HUD update.
				resourceActualLooted = User.addResourceLooted(resource, resourceLooted, true,this);
				
				if(resourceActualLooted>0) notifyUserAboutResourceCollected(this, resource, resourceActualLooted, yoffset);
				KiwiGame.uiStage.getActiveEnemyModeHud().updateEnemyHudResource(resource, resourceActualLooted);
			}	
		}
	}

	/**
	 * Returns the cached loot for fuel or steel, crystal only for an enemy faction user, and 0 in
	 * every other case; computeFresh first recomputes it from the enemy's current quantity.
	 */
	public int getEnemyResourceLooted(DbResource.Resource resource, boolean computeFresh) {
		if (computeFresh) {
			computeEnemyResourceLooted(resource);
		}
		return resource == DbResource.Resource.FUEL ? enemyFuelResourceLoot : resource == DbResource.Resource.STEEL ? enemySteelResourceLoot :resource == DbResource.Resource.CRYSTAL && User.isEnemyFactionUser() ? enemyCrystalResourceLoot : 0;
	}
	
	/**
	 * For a non-faction enemy, loot is 0.5 times the fraction_resources parameter (0.5 when that
	 * parameter is missing) times the enemy's quantity, truncated: 1000 steel with a parameter of
	 * 0.4 gives (int)(0.5*0.4*1000) = 200. For a faction enemy, the quantity is divided by the
	 * count of lootable assets for that resource, so 900 fuel over 3 such assets gives 300.
	 */
	protected void computeEnemyResourceLooted(DbResource.Resource resource) {
		int resourceCount = User.getUserEnemy().getResourceQuantity(resource);

		int lootableresource = 0;
		GameParameter lootFraction = AssetHelper.getGameParameter("fraction_resources");
		float fraction;
		if(lootFraction == null) {
			fraction = DEFAULT_RESOURCE_LOOT_FRACTION;
		}else{
			fraction = Float.parseFloat(lootFraction.value);
		}
		if(!User.isEnemyFactionUser() ){
			lootableresource = (int)(DEFAULT_RESOURCE_LOOT_FRACTION *fraction* (float)resourceCount);
		}else{
			if (resource == DbResource.Resource.FUEL) {
				lootableresource = resourceCount /  UserAsset.getMultipleAssetCount(Config.LOOTABLE_ASSETS_FUEL);
			}
			else if (resource == DbResource.Resource.STEEL) {
				lootableresource = resourceCount /  UserAsset.getMultipleAssetCount(Config.LOOTABLE_ASSETS_STEEL);
			}
			else if (resource == DbResource.Resource.CRYSTAL) {
				lootableresource = resourceCount /  UserAsset.getMultipleAssetCount(Config.LOOTABLE_ASSETS_CRYSTAL);
			}
		}
		if (resource == DbResource.Resource.FUEL) enemyFuelResourceLoot = lootableresource;
		else if (resource == DbResource.Resource.STEEL) enemySteelResourceLoot = lootableresource;
		else if (resource == DbResource.Resource.CRYSTAL) enemyCrystalResourceLoot = lootableresource;
	}

	
	@Override
	public List<WidgetId> getContextMenuButtonList() {
		List<WidgetId> listWidgitId = super.getContextMenuButtonList();
		// The boost button needs full health, an equipped skin and available boosts; the reward
		// inventory button is always added.
		if(isCompleteHealth() && userAsset.getCurrentSkin() != null && areBoostsAvailable()){
			listWidgitId.add(WidgetId.BOOSTS_BUTTON);	
		}
		listWidgitId.add(WidgetId.CONTEXT_REWARD_INVENTORY_BUTTON);
		return listWidgitId;
	}
	
	@Override
	public UiAsset getCalloutUiAsset() {
		return UiAsset.COLLECT_REWARD_TILE;
	}

	@Override
	public WidgetId getCalloutWidgetId() {
		return WidgetId.CONTEXT_REWARD_INVENTORY_CALLOUT_BUTTON;
	}
	
	@Override
	public void activateActivityStatus() {
		super.activateActivityStatus();
		// Hides the reward callout while activity status is active; deactivateActivityStatus shows
		// it again if rewards remain.
		if(calloutMenu != null && calloutMenu.isVisible()) {
			calloutMenu.deactivate();
		}
	}
	
	@Override
	public void deactivateActivityStatus() {
		super.deactivateActivityStatus();
		if(calloutMenu != null && !calloutMenu.isVisible() && User.isAnyRewardInInventory()) {
			calloutMenu.activate();
		}
	}
	
	public void enableCommandCenterCallout() {
		if(calloutMenu != null) calloutMenu.activate();
	}
	
	@Override
	public List<AssetSkin> getAllPossibleBoosts(){
		// Boosts are the skins whose parent property equals the current skin's id, so a current
		// skin is expected here.
		return AssetHelper.getAllAssetSkinsWithProperty("parent", userAsset.getCurrentSkin().id);
	}
}
