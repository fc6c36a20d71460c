/*
 * Game-world actor for one placed user asset, tying its sprite to the asset's state machine,
 * health, boosts and combat behaviours. On each act call it runs its combat behaviours. It then
 * either advances a timed state transition (building, upgrading, removing) or, when health is
 * below full, starts or finishes a repair. Completing a transition grants rewards as doobers,
 * syncs the change with the server and notifies quests and listeners. Health selects a damage
 * state (NONE, PARTIAL, FULL), which picks the tiled asset shown, and the actor owns its activity
 * status, callout menu, text callout and special-ability icons. setUserAsset must be called before
 * afterPlace, since afterPlace reads health, state, skins and behaviours from the userAsset.
 */
package com.draviria.animaltown.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.ObjectMap;
import com.draviria.acore.EventLogger;
import com.draviria.acore.PooledParticleEffect;
import com.draviria.acore.RelativePosition;
import com.draviria.acore.actors.PlaceableActor;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.acore.config.SharedConfig;
import com.draviria.acore.sound.SoundName;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.combat.actors.AttackingCombatActor;
import com.draviria.animaltown.combat.actors.CombatActor;
import com.draviria.animaltown.combat.actors.DefensiveCombatActor;
import com.draviria.animaltown.combat.behaviour.CollisionBehaviour;
import com.draviria.animaltown.combat.behaviour.CombatBehaviour;
import com.draviria.animaltown.combat.behaviour.CombatBehaviour.CombatBehaviorMethod;
import com.draviria.animaltown.combat.behaviour.CombatBehaviour.CombatBehaviourType;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.Asset.DamageState;
import com.draviria.animaltown.db.AssetSkin;
import com.draviria.animaltown.db.AssetSkin.SkinType;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.AssetStateCollectable;
import com.draviria.animaltown.db.AssetStateReward;
import com.draviria.animaltown.db.AssetStateRewardCollectable;
import com.draviria.animaltown.db.Collectable;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.MaxAssetInstance;
import com.draviria.animaltown.db.Mission;
import com.draviria.animaltown.db.Project;
import com.draviria.animaltown.db.UserAssetPropertyName;
import com.draviria.animaltown.db.quests.ActivityTaskType;
import com.draviria.animaltown.db.quests.AssetStateTask;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.intl.IntlFontGenerator;
import com.draviria.animaltown.intl.IntlObjGeneratorFactory;
import com.draviria.animaltown.notifications.NotificationEventType;
import com.draviria.animaltown.notifications.NotificationTask;
import com.draviria.animaltown.sound.CombatSoundName;
import com.draviria.animaltown.sound.SoundList;
import com.draviria.animaltown.ui.ActivityStatus;
import com.draviria.animaltown.ui.CalloutMenu;
import com.draviria.animaltown.ui.ICallout;
import com.draviria.animaltown.ui.TextCallout;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.Doober;
import com.draviria.animaltown.ui.common.FloatingText;
import com.draviria.animaltown.ui.common.LootItemDoober;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.GenericCharacterMessagePopup;
import com.draviria.animaltown.ui.popups.JamPopup;
import com.draviria.animaltown.ui.popups.Shop;
import com.draviria.animaltown.ui.popups.SpeedupUpgradePopup;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.user.UserCharge;
import com.draviria.animaltown.util.DistributedProbabilityModel;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.ConnectionErrorType;
import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;
import com.draviria.backend.ServerAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements the click, server-response, helper and callout callbacks itself, so popups, server
 * actions and helpers started from here receive this actor as their listener.
 */
public class MyPlaceableActor extends PlaceableActor implements IClickListener, GameServerNotifier, IHelperInteraction, ICallout {
	public static final String UPGRADE_TIME = "upgradetime";
	/**
	 * Passed as the default argument to the HEALTH property lookup in setHealth and getFullHealth.
	 */
	private static float DEFAULT_HEALTH = 10f;
	/**
	 * Seconds the tap flash takes to fade from red back to white.
	 */
	private static float TAP_EFFECT_DURATION = 0.5f;
	public static String USER_ASSET_ID = "user_asset_id=";
	public static String USER_ASSET_ID_ZERO = "user_asset_id=0";
	private Action actorTapAction;
	private Action boostEffect;
	/**
	 * Cached result of areBoostsAvailable; stays null until the first call made at XP level 4 or
	 * above.
	 */
	private Boolean boostsAvailable;

	private PooledParticleEffect damageExplosionEffect;
	private DelayAction expireBoostAction;
	private PooledParticleEffect.IPooledParticleEffectListener explosionListener;
	/**
	 * Created on the first addStateListener call. Because it is copy-on-write, a listener may
	 * remove itself while afterStateTransition is iterating.
	 */
	public CopyOnWriteArrayList<IStateTransitionListener> stateTransitionListeners;

	/**
	 * Repair duration in seconds, computed once by getTotalRepairTime; null means not computed
	 * yet.
	 */
	Integer											totalRepairTime;

	public UserAsset								userAsset;

	public ActivityStatus							activityStatus											= null;
	public CalloutMenu								calloutMenu												= null;
	public Container								specialAbilitiesIcons									= null;
	protected TextCallout							textCallout												= null;
	private SpeedupUpgradePopup						speedupPopup											= null;
	private GenericCharacterMessagePopup			confirmSpeedupCostPopup									= null;
	public boolean									isBeingRemovedInExpansion								= false;
	/**
	 * When set, completeStateTransition skips the state-based quest notifications.
	 */
	private boolean									rewarded												= false;

	/**
	 * Holds at most one behaviour per type; adding a second behaviour of the same type replaces
	 * the first.
	 */
	private ObjectMap<CombatBehaviourType,CombatBehaviour>	combatBehaviours	= new ObjectMap<CombatBehaviourType,CombatBehaviour>();

	private int										tilesX													= 1;
	private int										tilesY													= 1;

	/**
	 * Used as an identity set (key equals value) of actors attacking this one. They are told when
	 * this actor moves or is destroyed, and the set is emptied on complete damage.
	 */
	protected ObjectMap<CombatActor, CombatActor>	attackingActors											= new ObjectMap<CombatActor, CombatActor>();
	/**
	 * Identity set of defensive actors that have this actor in sight; they get the same move and
	 * destruction callbacks as the attackers.
	 */
	private ObjectMap<DefensiveCombatActor, DefensiveCombatActor>	sightActors							= new ObjectMap<DefensiveCombatActor, DefensiveCombatActor>();

	public Set<AssetSkin>							activeSkins												= new HashSet<AssetSkin>();
	
	// Activity
	private boolean									currentActivityIsAuto									= false;

	private boolean									isTransitioning											= false;
	/**
	 * Server time, in milliseconds, at which the running transition started.
	 */
	private long									stateTransitionStartEpochTime							= 0;
	/**
	 * Length of the running transition in milliseconds; getCurrentStateTransitionDuration reports
	 * it in seconds.
	 */
	private long									currentStateTransitionDuration							= 0;
	protected boolean								canTransition											= false;
	/**
	 * Millisecond time at which an auto activity's status was shown by a tap or a helper's
	 * arrival; checkAndHideAutoActivityStatus resets it to 0.
	 */
	private long									autoActivitiyStatusShowEpochTime						= 0;
	private boolean									canSpeedUpTransitions									= true;

	/**
	 * Which damage variant of the state asset is shown; it changes only inside showDamage.
	 */
	protected DamageState							damageState												= DamageState.NONE;
	protected CollisionBehaviour					collisionBehaviour;

	/**
	 * Base constructor for Placeable Actor. Use it only in synchronous scenario where tiledAsset is
	 * loaded.
	 */
	public MyPlaceableActor(String name, AssetState state, TiledAsset tiledAsset, TiledAsset fallbackAsset, MyTileActor baseTile, boolean isFlipped) {
		super(name, tiledAsset, fallbackAsset, isFlipped);

		// The footprint comes from the asset definition. It is read before placing so that
		// getTilesX and getTilesY are correct when initializeBasePrimaryTile checks the tile.
		tilesX = state.getAsset().numTilesX;
		tilesY = state.getAsset().numTilesY;

		initializeBasePrimaryTile(baseTile);

		// Created last. The filter-bit getters delegate to it, so it must exist before afterPlace
		// adds the actor to the physics world.
		this.collisionBehaviour = new CollisionBehaviour(this);
	}
	
	public MyPlaceableActor(String name, AssetState state, MyTileActor baseTile, boolean isFlipped) {
		// Uses the state's fallback asset as both the displayed and the fallback asset; afterPlace
		// later swaps in the real state asset through setStateAsset.
		this(name, state, state.getFallbackAsset(), state.getFallbackAsset(), baseTile, isFlipped);
	}

	public void add() {
		KiwiGame.gameStage.objectsGroup.addActor(this);
	}

	@Override
	public void beforePlace() {
	}

	/**
	 * Pauses the actor and hides its callouts with setVisible only, leaving their hidden flags
	 * alone, so onEditModeEnd can restore exactly the ones that were showing.
	 */
	public void onEditModeStart() {
		pause();
		if (calloutMenu != null) {
			calloutMenu.setVisible(false);
		}
		if (textCallout != null) {
			textCallout.setVisible(false);
		}
		if (activityStatus != null) {
			activityStatus.setVisible(false);
		}
	}

	public void onEditModeEnd() {
		resume();
		if (calloutMenu != null && !calloutMenu.isHidden()) {
			calloutMenu.setVisible(true);
		}
		if (textCallout != null && !textCallout.isHidden()) {
			textCallout.setVisible(true);
		}
		if (activityStatus != null && !activityStatus.isHidden()) {
			activityStatus.setVisible(true);
		}

		// Draw order is recomputed because the actor may have been moved to another tile while
		// editing.
		setZIndex();
	}
	
	/**
	 * A stored health property overrides the table value. It is set by damage and repair and
	 * cleared when repair completes or health returns to full.
	 */
	protected void setHealth(){
		if(userAsset.hasProperty("health")){
			//if health has been overriden to custom amount from its value in db based on some conditions
			setHealth(userAsset.getFloatProperty("health"));
		}else{
			setHealth(UserAssetPropertyName.HEALTH.get(userAsset, userAsset.getAsset().getLastState(), userAsset.getLevel(), DEFAULT_HEALTH));
		}		
	}

	private void addRepairCallout() {
		// Walls never get the repairing callout, although the rest of the repair flow still
		// applies to them.
		if (!userAsset.getAsset().isWall()) {
			// getTotalRepairTime is in seconds, while the timer takes milliseconds.
			getActivityStatus().initializeTimer(getTotalRepairTime() * 1000);
			getActivityStatus().getProgressBar().addRepairIcon();
			getActivityStatus().getProgressBar().displayRedCirleImage(true);
			getActivityStatus().setLabelText(UiText.REPAIRING.getText());
			activateActivityStatus();
		}
	}

	/**
	 * Creates the status on first use. deactivateActivityStatus and drawCallouts check the field
	 * directly so that they never create one.
	 */
	public ActivityStatus getActivityStatus() {
		if (activityStatus == null) {
			activityStatus = KiwiGame.gameStage.createActivityStatus(this);
		}
		return activityStatus;
	}

	@Override
	public void afterPlace() {
		super.afterPlace();
		// Health is loaded before the state asset and before showDamage, because showDamage picks
		// the damage variant from the current health.
		setHealth();
		// In case asset state is changed
		setStateAsset();

		if (Config.isBaseMode()&& hasTextCallout()) {
			textCallout = KiwiGame.gameStage.createTextCalloutMenu(this);
			textCallout.activate();
		}

		// Zero damage with no explosion only brings the damage state and sprite in line with the
		// loaded health.
		showDamage(0f, false);

		PooledParticleEffect damageExplosion = getDamageExplosion();
		if (damageExplosion != null) {
			damageExplosion.onComplete();
		}
		// The body is added only when the world is enabled and this actor reports itself as a
		// body.
		if (Config.IS_WORLD_ENABLED && isBody()) {
			addToWorld(KiwiGame.gameStage.objectsGroup.world);
		}

		// A repair marker left on an asset that is already at full health is cleared and saved, so
		// the repair branch below does not run for it.
		if (isUnderRepair() && isCompleteHealth()) {
			userAsset.setProperty("under_repair", "");
			userAsset.saveProperties();
		}

		// The under_repair property holds the repair start time in server seconds; the current
		// server time is passed as the default when the property is read back.
		if (isUnderRepair()) {
			addRepairCallout();
			userAsset.setRepairStartTime(userAsset.getLongProperty("under_repair", Utility.getCurrentEpochTimeOnServer()));
		} else if (getHealth() < getFullHealth() && getHealth() > 0) {
			getActivityStatus().updateHealthProgressBar();
			getActivityStatus().showHealthProgressBar();
		}

		resetProperties();

		 // Outside base mode, an active tournament listens to damage dealt to this actor.
		 if(!Config.isBaseMode() && User.getTournament() != null) {
		 addDamageListener(User.getTournament());
		 }
		if (Config.isBaseMode()) {
			applyBoostEffect();
		}

		checkWalkableTiles();

		// Behaviours must exist before AFTERPLACE is dispatched to them on the next step.
		initializeBehaviour();

		executeCombatMethod(CombatBehaviorMethod.AFTERPLACE);
	}

	/**
	 * Rebuilds the icon row from every skin in activeSkins. Each combat-behaviour boost skin whose
	 * project is unlocked adds its comma-separated behaviour types; the enemy alliance is checked
	 * in enemy mode and the player's alliance otherwise. Types without an icon are skipped, and
	 * when no type is found the old row stays removed.
	 */
	public void callOutSpecialAbilities(AssetSkin selectedSkin) {
		List<CombatBehaviourType> behaviourList = new ArrayList<CombatBehaviourType>();
		removeSpecialAbilitiesCallout();
		for (AssetSkin skin : activeSkins) {
			switch (SkinType.getType(skin.type)) {
			case BOOST:
				if (skin.isCombatBehaviourSkin()) {
					Project project = AssetHelper.getProject(skin.getProperty("project"));
					UserAlliance userAlliance;
					if (!Config.isEnemyMode()) {
						userAlliance = User.getUserAlliance();
					} else {
						userAlliance = User.getEnemyAlliance();
					}
					
					if (project != null && userAlliance != null && userAlliance.isProjectUnlocked(project)) {
						String[] behaviours = skin.getProperty("combatbehaviour").split(",");
						for (String behaviour : behaviours) {
							CombatBehaviourType behaviourType = CombatBehaviourType.getType(behaviour);
							behaviourList.add(behaviourType);
						}
					}
				}
				break;
			}
		}
		if (behaviourList.size() > 0) {
			if (specialAbilitiesIcons == null) {
				specialAbilitiesIcons = new Container();
				KiwiGame.gameStage.activeModeGroup.addActor(specialAbilitiesIcons);
			}
			for (CombatBehaviourType behaviourType : behaviourList) {
				UiAsset icon = UiAsset.getCombatBehaviourIcon(behaviourType);
				if (icon != null) {
					// Each icon is 37 by 52 units, scaled by the UI unit size.
					specialAbilitiesIcons.addImage(icon).size(UIProperties.ONE.getValue() * 37, UIProperties.ONE.getValue() * 52);
				}
			}
			specialAbilitiesIcons.activate();
		}
	}

	public void removeSpecialAbilitiesCallout() {
		if (specialAbilitiesIcons != null) {
			KiwiGame.gameStage.activeModeGroup.removeActor(specialAbilitiesIcons);
			specialAbilitiesIcons = null;
		}
	}

	/**
	 * Reads the asset's comma-separated combatbehaviour property, so "a,b" yields two behaviours.
	 * A missing or blank property still installs a NONE behaviour, so the map is never empty after
	 * this call.
	 */
	private void initializeBehaviour() {
		String combatBehaviours = userAsset.getAsset().getProperty("combatbehaviour");
		if (combatBehaviours != null && !combatBehaviours.trim().equals("")) {
			String[] behaviours = combatBehaviours.split(",");
			for (String behaviour : behaviours) {
				CombatBehaviourType type = CombatBehaviourType.getType(behaviour);
				CombatBehaviour combatBehaviour = CombatBehaviour.getInstance(type, this);
				addCombatBehaviour(combatBehaviour);
			}
		}else{
			CombatBehaviourType type = CombatBehaviourType.NONE;
			CombatBehaviour combatBehaviour = CombatBehaviour.getInstance(type, this);
			addCombatBehaviour(combatBehaviour);
		}
	}

	/**
	 * Keyed by the attacker itself, so repeated begin calls from the same attacker keep a single
	 * entry.
	 */
	public void onBeginAttack(CombatActor attackingActor) {
		EventLogger.WORLD.debug("Attack started on : ", getName());
		EventLogger.WORLD.debug("Attack started by : ", attackingActor.getName());
		attackingActors.put(attackingActor, attackingActor);
	}

	public void onEndAttack(CombatActor attackingActor) {
		EventLogger.WORLD.debug("Attack ended on : ", getName());
		EventLogger.WORLD.debug("Attack ended by : ", attackingActor.getName());
		attackingActors.remove(attackingActor);
	}

	public void onEndAttack() {
	}

	public void onBeginSight(DefensiveCombatActor sightActor) {
		sightActors.put(sightActor, sightActor);
	}

	public void onEndSight(DefensiveCombatActor sightActor) {
		sightActors.remove(sightActor);
	}

	protected void resetProperties() {
	}

	@Override
	protected void onMove() {
		// Tells every attacker and every sighting defender that the target moved, then moves all
		// callouts along with the actor.
		if (attackingActors.size > 0) {
			ObjectMap.Keys<CombatActor> attackingActorIterator = attackingActors.keys();
			while (attackingActorIterator.hasNext) {
				attackingActorIterator.next().onTargetMove(this);
			}
		}
		if (sightActors.size > 0) {
			ObjectMap.Keys<DefensiveCombatActor> sightActorIterator = sightActors.keys();
			while (sightActorIterator.hasNext) {
				sightActorIterator.next().onTargetMove(this);
			}
		}
		repositionCallouts();
	}

	public void repositionCallouts() {
		int yOffset = 0;

		if (textCallout != null) {
			textCallout.attach(this);
		}
		if (specialAbilitiesIcons != null) {
			// Centres the icon row horizontally over the actor and places it just above the image
			// height; yOffset is currently 0.
			specialAbilitiesIcons.setX(this.getX()+(this.getWidth()-specialAbilitiesIcons.getWidth())/2);
			specialAbilitiesIcons.setY(this.getY()+ this.getImageHeight() + yOffset);
		}
		if (calloutMenu != null) {
			calloutMenu.attach(this);
		}
		if (activityStatus != null) {
			activityStatus.attach(this);
		}

	}
	
	/**
	 * Attackers and defenders are notified before both sets are cleared, so none of them keeps a
	 * reference to the destroyed actor. Loot is then rolled, defensive units are spawned, and the
	 * special-ability icons are removed.
	 */
	@Override
	protected void onCompleteDamage() {
		EventLogger.WORLD.debug("Completely Damaged : ", getName());

		super.onCompleteDamage();

		if (attackingActors.size > 0) {
			ObjectMap.Keys<CombatActor> attackingActorIterator = attackingActors.keys();
			while (attackingActorIterator.hasNext) {
				attackingActorIterator.next().onCompleteDamage(this);
			}
		}

		if (sightActors.size > 0) {
			ObjectMap.Keys<DefensiveCombatActor> sightActorIterator = sightActors.keys();
			while (sightActorIterator.hasNext) {
				sightActorIterator.next().onCompleteDamage(this);
			}
		}
		attackingActors.clear();
		sightActors.clear();

		LootItemDoober.checkReward(this);
		
		if(User.getEnemyAlliance() != null){
			List<AssetSkin> allianceProjectSkins = AssetHelper.getAllAllianceProjectSkins();
			if (allianceProjectSkins != null) {
				for (AssetSkin skin : allianceProjectSkins) {
					// Only unit-defense skins for this same asset that list defense units qualify,
					// and their units take the enemy alliance's level for the project.
					if(skin != null && SkinType.getType(skin.type) == SkinType.UNITDEFENSE && skin.getProperty(Config.SKIN_DEFENSE_UNITS) != null && skin.getAsset().equals(userAsset.getAsset())){
						Project project = AssetHelper.getProject(skin.getProperty("project"));
						if(project != null && User.getEnemyAlliance().isProjectUnlocked(project)){
							int level = User.getEnemyAlliance().getProjectLevel(project);
							// Entries here are assetId:count, so "unitA:3" spawns three units of
							// that asset on tiles chosen by UnitGenerator for this actor. A
							// missing or non-numeric count throws, because this loop has no
							// fallback.
							String[] units = skin.getProperty(Config.SKIN_DEFENSE_UNITS).split(",");
							for (String distribution : units) {
								String assetId = distribution.split(":")[0];
								int count = Integer.parseInt(distribution.split(":")[1]);
								Asset asset = AssetHelper.getAsset(assetId);
								for(int i=0;i<count;i++){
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
		// Project skins are excluded from the check below because the alliance loop above already
		// covers them.
		AssetSkin skin = userAsset.getCurrentSkin();
		
		//put the units
		if(skin != null && !skin.isFromProject() && SkinType.getType(skin.type) == SkinType.UNITDEFENSE && skin.getProperty(Config.SKIN_DEFENSE_UNITS) != null && skin.getAsset().equals(userAsset.getAsset())){
			String[] units = skin.getProperty(Config.SKIN_DEFENSE_UNITS).split(",");
			for (String distribution : units) {
				String assetId = distribution.split(":")[0];
				// Entries are assetId:count:level. A missing or unparsable count or level falls
				// back to 1, so "unitA" spawns one level-1 unit and "unitA:2:3" spawns two level-3
				// units.
				int count = 1;
				try{
					count = Integer.parseInt(distribution.split(":")[1]);
				}catch(Exception ex){}
				int level = 1;
				try{
					level = Integer.parseInt(distribution.split(":")[2]);					
				}catch(Exception ex){}
				Asset asset = AssetHelper.getAsset(assetId);
				for(int i=0;i<count;i++){
					MyTileActor tile = UnitGenerator.getUnitGeneratorRandomTileActor(this);
					CombatActor actor = Asset.getDummyActor(asset, level, tile, DefensiveCombatActor.class);
					actor.setWalkDirectionAsset(0);
				}
			}
		}
	
		
		removeSpecialAbilitiesCallout();
	}

	public boolean initializeBasePrimaryTile(MyTileActor baseTile) {
		return initializeBasePrimaryTile(baseTile, false);
	}

	/**
	 * With checkForInconsistency set, the canPlaceOn test is skipped and the actor is forced onto
	 * the tile. Otherwise a tile that fails canPlaceOn only moves the actor there without
	 * occupying it. Returns true only when the tile's place call succeeds; a null tile returns
	 * false.
	 */
	public boolean initializeBasePrimaryTile(MyTileActor baseTile, boolean checkForInconsistency) {

		boolean isSuccessfullyPlaced = false;
		if (checkForInconsistency) {
			if (baseTile != null) {
				modifyBasePrimaryTile(baseTile);
				isSuccessfullyPlaced = getBasePrimaryTile().place(this);
			}
		} else {
			if (baseTile != null) {
				if (canPlaceOn(baseTile)) {
					modifyBasePrimaryTile(baseTile);
					isSuccessfullyPlaced = getBasePrimaryTile().place(this);
				}
				else {
					baseTile.move(this);
				}
			}
		}

		return isSuccessfullyPlaced;
	}

	/**
	 * Computed lazily, with a negative value meaning not computed yet (see resetFullHealth). For
	 * faction assets during a mission, the table value is scaled by the mission percentage: a base
	 * of 200 at 75 percent gives 150.
	 */
	@Override
	public float getFullHealth() {
		if (this.fullHealth < 0) {
			this.fullHealth = UserAssetPropertyName.HEALTH.get(userAsset, userAsset.getAsset().getLastState(), userAsset.getLevel(), DEFAULT_HEALTH);
			Mission mission = User.getCurrentMission();
			if (mission != null && userAsset.isFactionAsset()) {
				int healthPercentage = mission.getHealthPercentage(userAsset.getAsset());
				this.fullHealth = fullHealth * (healthPercentage / 100f);
			}
		}
		return this.fullHealth;
	}
	
	protected void resetFullHealth(){
		// eg.for cases when state is changed we need to reset our full health with new attributes
		fullHealth = -1;
	}

	/**
	 * Evaluates as (userAsset present and its category walkable) or the inherited check, so the
	 * parent's answer still applies when there is no userAsset.
	 */
	@Override
	public boolean isWalkable() {
		return userAsset != null && userAsset.getAsset().getAssetCategory().isWalkable() || super.isWalkable();
	}
	
	@Override
	public boolean isPath(){
		// Paths are recognised by their asset id only
		return userAsset != null && userAsset.getAsset().id.contains("path");
	}

	/**
	 * Does nothing when no free tile is found.
	 */
	public void placeOnFreeTile() {

		MyTileActor availableTile = (MyTileActor) MyTileActor.getFirstAvailableTile(this);

		if (availableTile != null) {
			initializeBasePrimaryTile(availableTile);
		}
	}

	@Override
	public MyTileActor getBasePrimaryTile() {
		return (MyTileActor) basePrimaryTile;
	}

	@Override
	public int getWalkTilesX() {
		return userAsset != null ? userAsset.getAsset().getIntProperty("walktilesx", 0) : 0;
	}

	@Override
	public int getWalkTilesY() {
		return userAsset != null ? userAsset.getAsset().getIntProperty("walktilesy", 0) : 0;
	}

	/**
	 * Flipping swaps the footprint axes, so a 3 by 2 asset reports 2 by 3 when flipped.
	 */
	@Override
	public int getTilesX() {
		return isFlipped ? tilesY : tilesX;
	}

	@Override
	public int getTilesY() {
		return isFlipped ? tilesX : tilesY;
	}

	/**
	 * Links both directions. The upgrade scans below read associatedActor from each UserAsset, so
	 * every asset scanned there needs its actor set.
	 */
	public void setUserAsset(UserAsset userAsset) {
		this.userAsset = userAsset;
		userAsset.associatedActor = this;
	}


	protected void placeAroundBasePrimaryTile() {
		if (getBasePrimaryTile() != null) {
			getBasePrimaryTile().place(this);
		}
	}



	/**
	 * In enemy mode, every damage variant of the state is fetched for the current level and skin,
	 * and each variant except NONE is marked disposable; only the one matching damageState is
	 * shown. In other modes only the needed variant is fetched. A null state leaves the current
	 * asset in place.
	 */
	protected void setStateAsset(AssetState state, DamageState damageState) {
		if (state != null) {
			if (Config.isEnemyMode()) {
				for (DamageState dState : DamageState.values()) {
					TiledAsset tiledAsset = state.getTiledAsset(Asset.RelativePosition.NONE, dState, userAsset.getLevel(), userAsset.getCurrentSkin());
					tiledAsset.isLoaded();
					if (dState == damageState) {
						setAsset(tiledAsset, state.getFallbackAsset(userAsset.getLevel()));
					}
					if (dState != DamageState.NONE) {
						tiledAsset.setAsInDisposableAsset();
					}
				}
			} else {
				TiledAsset tiledAsset = state.getTiledAsset(Asset.RelativePosition.NONE, damageState, userAsset.getLevel(), userAsset.getCurrentSkin());
				setAsset(tiledAsset, state.getFallbackAsset(userAsset.getLevel()));
			}
		}
	}

	public void afterSkinUpdate() {
		afterSkinUpdate(userAsset.getCurrentSkin(), Utility.getCurrentEpochTimeOnServer());
	}

	public void afterSkinUpdate(AssetSkin skin) {
		afterSkinUpdate(skin, Utility.getCurrentEpochTimeOnServer());
	}

	/**
	 * A null skin only reapplies the state asset. A combat-behaviour boost adds one behaviour per
	 * listed type when its project is unlocked. Any other boost returns early once expired, or
	 * starts a colour pulse when it has a color property; without a colour it falls through into
	 * the default branch and reapplies the state asset. Every case that does not return early
	 * records the skin in activeSkins and rebuilds the icon row.
	 */
	public void afterSkinUpdate(final AssetSkin skin, long startTime) {
		if (skin == null) {
			setStateAsset();
		} else {
			SkinType type = SkinType.getType(skin.type);
			switch (type) {
			case BOOST:
				if (skin.isCombatBehaviourSkin()) {

					Project project = AssetHelper.getProject(skin.getProperty("project"));
					UserAlliance userAlliance;
					if (!Config.isEnemyMode()) {
						userAlliance = User.getUserAlliance();
					} else {
						userAlliance = User.getEnemyAlliance();
					}
					
					if (project != null && userAlliance != null && userAlliance.isProjectUnlocked(project)) {
						String[] behaviours = skin.getProperty("combatbehaviour").split(",");
						for (String behaviour : behaviours) {
							CombatBehaviourType behaviourType = CombatBehaviourType.getType(behaviour);
							CombatBehaviour combatBehaviour = CombatBehaviour.getInstance(behaviourType, this, project);
							addCombatBehaviour(combatBehaviour);
							// AFTERPLACE goes to every behaviour, including ones placed earlier,
							// and it runs once for each listed type.
							executeCombatMethod(CombatBehaviorMethod.AFTERPLACE);
						}
					}
					break;
				} else {
					// An activation time of -1 means the boost never expires; otherwise it has
					// expired once the start time plus the activation time lies before the current
					// server time.
					if (skin.getActivationTime() != -1 && skin.getActivationTime() + startTime < Utility.getCurrentEpochTimeOnServer()) {
						// The charge has expired
						return;
					} else {
						String color = skin.getProperty("color");
						if (color != null && !color.trim().equals("")) {
							// The colour is r,g,b with an optional fourth alpha value, for example
							// 1,0.5,0.5 or 1,0.5,0.5,0.8; alpha defaults to 1.
							String arr[] = color.split(",");
							float r = Float.parseFloat(arr[0]);
							float g = Float.parseFloat(arr[1]);
							float b = Float.parseFloat(arr[2]);
							float a = 1;
							if (arr.length == 4) {
								a = Float.parseFloat(arr[3]);
							}
							Color col = new Color(r, g, b, a);
							removeBoostEffects();
							// Each pulse lasts 2 seconds (1 second to the boost colour, 1 second
							// back to white), so the repeat count is half the remaining seconds.
							// With an activation of 600 started 100 seconds ago, 500 seconds
							// remain and 250 pulses run, after which onBoostEnd is called.
							boostEffect = Actions.sequence(Actions.repeat((int) ((skin.getActivationTime() + startTime - Utility.getCurrentEpochTimeOnServer()) / 2), Actions.sequence(Actions.color(col, 1), Actions.color(Color.WHITE, 1))), new Action() {
								@Override
								public boolean act(float delta) {
									onBoostEnd(skin);
									return true;
								}
							});
							addAction(boostEffect);
							break;
						}
					}
				}

			// Also reached by fall-through from a non-combat boost without a usable colour.
			default:
				setStateAsset();

			}
			skin.afterSkinUpdate(this);
			activeSkins.add(skin);
			callOutSpecialAbilities(skin);
		}
	}

	/**
	 * Re-evaluates every property's boost and then reapplies whatever boost charges are still
	 * stored.
	 */
	protected void onBoostEnd(final AssetSkin skin) {
		for (UserAssetPropertyName propertyName : UserAssetPropertyName.values()) {
			onPropertyBoost(propertyName);
		}
		applyBoostEffect();
	}

	/**
	 * For each property, the first stored boost charge targeting this asset picks the skin to
	 * reapply. The charge's own start time is used, so the pulse covers only the time that
	 * remains.
	 */
	protected void applyBoostEffect() {
		for (UserAssetPropertyName property : UserAssetPropertyName.values()) {
			Array<UserCharge> charges = UserCharge.UserChargeSource.BOOSTS.getChargeForTargetAndProperty(userAsset, property);
			if (charges != null && charges.size > 0) {
				afterSkinUpdate(AssetHelper.getAssetSkin(charges.first().getSourceInfo()), charges.first().getStartTime());
			}
		}
	}

	protected void expireCharges() {
		userAsset.expireBoosts(false);
	}

	protected void setStateAsset(AssetState state) {
		setStateAsset(state, damageState);
	}

	/**
	 * Shows the userAsset's current state with the current damage variant.
	 */
	protected void setStateAsset() {
		setStateAsset(userAsset.getState());
	}

	/**
	 * Once the tiled asset has loaded, re-aligns the actor to its base tile and places the
	 * activity status and context menu again.
	 */
	@Override
	protected void afterLoadAsset() {

		if (basePrimaryTile != null) {
			basePrimaryTile.move(this);
		}
		placeActivityStatus();
		KiwiGame.gameStage.placeContextMenu();
	}
	
	public boolean isUnderRepair() {
		return userAsset != null && userAsset.hasProperty("under_repair");
	}

	/**
	 * A repair is needed when no repair is running, health is below full and the user is not an
	 * enemy.
	 */
	private boolean requiresRepair() {
		return !userAsset.hasProperty("under_repair") && !isCompleteHealth() && !User.isEnemyUser();
	}

	/**
	 * Turning it on still asks the userAsset, so it stays false when there is no userAsset or no
	 * further transition.
	 */
	public void setCanTransition(boolean value) {
		if (value && userAsset != null)
			this.canTransition = userAsset.canTransition();
		else
			canTransition = false;
	}

	public boolean canTransition() {
		return canTransition;
	}

	/**
	 * XP is announced only in base mode, and a null type is ignored. The text is upper-cased,
	 * using the plain resource name in English and the localised name otherwise, as in "+ 50
	 * GOLD". It is attached above the actor at once but added to the UI only after delay seconds,
	 * through an action on the non-overlay group.
	 */
	public static void notifyUserAboutResourceCollected(Actor actor, final Resource resourceType, final int resourceQuantity, float delay) {
		if (Resource.XP.equals(resourceType) && !Config.isBaseMode() || resourceType == null)
			return;
		final FloatingText resourceCredit = new FloatingText(KiwiGame.getSkin(), resourceType.getName(), "+ " + resourceQuantity + " " + Utility.toUpperCase(Config.LOCALE.equalsIgnoreCase(IntlFontGenerator.IntlLanguages.ENGLISH.getName()) ? resourceType.getName() : DbResource.Resource.getIntlVersion(resourceType)), 0);
		resourceCredit.setLabelColor(KiwiGame.getSkin().getColor(resourceType.getColor()));
		resourceCredit.addShadow();
		resourceCredit.attach(actor, RelativePosition.TOP);

		KiwiGame.uiStage.getNonOverlayGroup().addAction(Actions.delay(delay, new Action() {
			@Override
			public boolean act(float delta) {
				KiwiGame.uiStage.getNonOverlayGroup().addActor(resourceCredit);
				resourceCredit.startMovingAnimation();
				return true;
			}
		}));
	}

	/**
	 * Unlike the static variant, the delay runs as this actor's own action, so it counts down only
	 * while this actor is being acted on.
	 */
	public void notifyEvent(final String textToDisplay, final Color color, float delay) {
		final FloatingText eventText = new FloatingText(KiwiGame.getSkin(), "", Utility.toUpperCase(textToDisplay), 0);
		eventText.setLabelColor(color);
		eventText.addShadow();
		eventText.attach(this, RelativePosition.TOP);

		addAction(Actions.delay(delay, new Action() {
			@Override
			public boolean act(float delta) {
				KiwiGame.uiStage.getNonOverlayGroup().addActor(eventText);
				eventText.startMovingAnimation();
				return true;
			}
		}));
	}

	/**
	 * Rewards come from the state just left. When that state gives none and the asset cannot
	 * transition further, the new state's rewards are granted instead.
	 */
	protected void afterStateTransition(AssetState prevState, AssetState currentState) {
		Map<Resource, Integer> resourcesDifference = doDoobersWork(prevState);

		if ((resourcesDifference == null || resourcesDifference.keySet().isEmpty()) && !userAsset.canTransition()) {
			if (currentState != null) {
				resourcesDifference = doDoobersWork(currentState);
			}
		}
		// The server is told before the local visuals change; a null current state is synced as
		// harvest-and-remove.
		syncStateChange(currentState, resourcesDifference);

		if (currentState != null) {
			// Set changed state asset
			setStateAsset();

			canTransition = userAsset.canTransition();
			if (canTransition) {
				showNextActivityCallout();
			} else if (activityStatus != null) {
				deactivateActivityStatus();
			}

			// The next transition starts at once if its preconditions hold. This works only
			// because completeStateTransition cleared isTransitioning before calling here.
			checkPreConditionsAndStartStateTransition(true);

			// Full health is recomputed because the new state can carry different health values.
			resetFullHealth();
			setHealth();
		} else {
			// No more state left, so remove the actor
			KiwiGame.gameStage.removeActor(this);
		}

		if (stateTransitionListeners != null) {
			for (IStateTransitionListener listener : stateTransitionListeners) {
				listener.afterStateTransition(prevState, this);
			}
		}
		// Slides the context menu down when it is currently open for this actor.
		if (KiwiGame.uiStage.activeContextMenu.getActiveContextMenuActiveActor() == this) {
			KiwiGame.uiStage.activeContextMenu.slideDown();
		}
		resetProperties();

		// Apply unlocked alliance project skins once the asset is built
		if (prevState != null && prevState.isFirstState() && currentState != null && currentState.isLastState() && !Config.isEnemyMode() && User.getUserAlliance() != null) {
			// Each enabled alliance project skin for this asset whose project is unlocked is
			// applied through updateSkin, but only on the step from the first state to the last.
			List<AssetSkin> allianceProjectSkins = AssetHelper.getAllAllianceProjectSkins();
			if (allianceProjectSkins != null) {
				for (AssetSkin skin : allianceProjectSkins) {
					if (skin != null && skin.getAsset().equals(userAsset.getAsset())) {
						Project project = AssetHelper.getProject(skin.getProperty("project"));
						if (project != null && User.getUserAlliance().isProjectUnlocked(project) && !skin.isDisabled()) {
							userAsset.updateSkin(skin, false);
						}
					}
				}
			}
		}
	}

	/**
	 * A healthy asset that can transition shows its next callout and tries to start. An asset that
	 * cannot transition has its current state's rewards granted at once, and resources are sent as
	 * absolute values; any failure is only printed.
	 */
	public void initializeStateTransitions() {
		if (userAsset != null) {
			canTransition = userAsset.canTransition();
			if (canTransition) {
				if (isCompleteHealth()) {
					showNextActivityCallout();
					checkPreConditionsAndStartStateTransition(true);
				}
			} else {
				try {
					doDoobersWork(userAsset.getState());
					ServerApi.sendAbsResourcesToServer(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The GOLD default is replaced by the category's speed-up resource. With too little of it, a
	 * jam popup is shown. Above the confirm threshold, a confirmation popup is shown and payment
	 * waits for its CONFIRM_SPEEDUP_COST_BUTTON click; otherwise the cost is paid at once.
	 */
	public void speedUpStateTransitions() {
		Resource speedupResource = Resource.GOLD;
		speedupResource = userAsset.getAsset().getAssetCategory().getSpedResource();
		final int speedCost = userAsset.getSpeedCost(getElapsedTime());

		if (User.getResourceCount(speedupResource) < speedCost) {
			Gdx.app.debug(SpeedupUpgradePopup.class.getName(), "\n Don't have enough resources");
			JamPopup.show(userAsset.getAsset(), speedupResource, speedCost, JamPopup.JamPopupSource.SPEED_UP, "", userAsset.getAssetStateActivityName());
		} else {
			if (speedCost > AssetHelper.getConfirmThresholdSpeedupCost()) {
				confirmSpeedupCostPopup = new GenericCharacterMessagePopup(UiText.CONFIRM_GOLD_COST_TITLE.getText(), UiText.CONFIRM_GOLD_COST_TEXT.getText(), WidgetId.CONFIRM_SPEEDUP_COST_BUTTON, this, true);
				PopupGroup.addPopUp(confirmSpeedupCostPopup);
			} else {
				deductSpeedupCostForCompleteTransaction(speedCost);
			}
		}
	}

	/**
	 * A negative cost is ignored, while zero still completes the transition. The server action,
	 * the local resource update and the quest notification all happen before
	 * completeStateTransition, so SPEED_UP is sent ahead of CHANGE_ASSET_STATE.
	 */
	public void deductSpeedupCostForCompleteTransaction(final int speedCost) {

		if (speedCost >= 0) {
			Map<Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
			resourcesDifference.put(userAsset.getAsset().getAssetCategory().getSpedResource(), -speedCost);
			ServerApi.takeAction(ServerAction.SPEED_UP, this, resourcesDifference, true);
			User.updateResourceCount(resourcesDifference);
			QuestTask.notifyAction(ActivityTaskType.SPEED_UP, this.userAsset.getAsset(), this.userAsset.getNextActivity());
			completeStateTransition();
		}
	}

	public void setDefaultLevel() {

	}

	/**
	 * Acts only on a status that already exists; it never creates one.
	 */
	public void placeActivityStatus() {
		if (activityStatus != null) {
			activateActivityStatus();
			getActivityStatus().attach(this);
		}
	}

	public void placeCalloutMenu() {
		if (calloutMenu != null) {
			calloutMenu.attach(this);
		}
	}

	/**
	 * Returns false while a transition is running or when transitions are off.
	 */
	protected boolean allPreConditionsCompleted() {

		boolean preConditionsCompleted = false;
		if (canTransition && !isTransitioning) {
			AssetState assetState = userAsset.getState();
			List<AssetStateCollectable> requiredCollectables = assetState.getAllCollectables();
			if (requiredCollectables != null) {
				for (AssetStateCollectable requiredCollectable : requiredCollectables) {
					// Any pending collectable blocks the transition
					if (requiredCollectable.quantity > 0) {
						return preConditionsCompleted;
					}
				}
			}
			preConditionsCompleted = true;
		}
		return preConditionsCompleted;
	}

	/**
	 * Guarded by canTransition and isTransitioning, so calling it again while a transition is
	 * running does nothing.
	 */
	public void startStateTransition() {

		if (canTransition && !isTransitioning) {
			showNextActivityCallout();
			// The activity duration is in seconds and is stored in milliseconds.
			currentStateTransitionDuration = userAsset.getStateActivityDuration() * 1000L;

			// A transition already recorded on the userAsset resumes from its saved start (seconds
			// converted to milliseconds), so time spent away counts toward it; a new transition
			// starts now.
			if (userAsset.isInTransition()) {
				stateTransitionStartEpochTime = (userAsset.getActivityStartTime() * 1000L);
			} else {
				stateTransitionStartEpochTime = Utility.getCurrentEpochTimeMillisOnServer();
			}
			showTimer(currentStateTransitionDuration);

			isTransitioning = true;
			placeActivityStatus();

			// Only a newly started, timed activity is reported as ACTIVITY_START, given its helper
			// and stamped with a start time; a resumed one was already recorded.
			if (!userAsset.isInTransition()) {
				// States without a timed activity are not synced with the server here
				if(currentStateTransitionDuration != 0){
					ServerApi.takeAction(ServerAction.ACTIVITY_START, this, null, true);
					// Server part done now lets do client part
					if (userAsset.getAsset().isBuilding()) {
						HelperActor helper = HelperActor.getAssignedHelper(this);
						if (helper != null) {
							HelperActor.assignHelper(helper, this);
						}
					}
					userAsset.setActivityStartTime(Utility.getCurrentEpochTimeOnServer());
				}
			}

			if (userAsset.getState() != null) {
				// Passes the state and the duration in milliseconds to the notification task under
				// this asset's gameplay notification id; cancelNotification removes it using the
				// same id.
				NotificationTask.notifyAction(NotificationEventType.ASSET_STATE, userAsset.getState(), null, currentStateTransitionDuration, User.getGamePlayNotificationId(userAsset.id));
			}

		}
	}

	public void startStateTransitionAtGameStart() {
		startStateTransition();
	}

	/**
	 * Starts only auto activities, hiding any manual callout first.
	 */
	protected void checkAndStartAutoStateTransition() {
		if (canTransition) {
			currentActivityIsAuto = userAsset.getNextActivity().isAuto();
			if (currentActivityIsAuto) {
				if (activityStatus != null) {
					deactivateActivityStatus();
				}
				startStateTransition();
			}
		}
	}

	/**
	 * Compares elapsed milliseconds with the duration, so a 60-second activity completes once more
	 * than 60000 ms have passed since its start. The on-screen timer updates only while visible in
	 * base mode, but the speed-up popup is updated in every case.
	 */
	protected boolean checkStateTransition() {
		if (isTransitioning) {
			long currentEpochTime = Utility.getCurrentEpochTimeMillisOnServer();
			long elapsedTime = currentEpochTime - stateTransitionStartEpochTime;
			if (isVisible() && Config.isBaseMode()) {
				getActivityStatus().updateTimer((int) elapsedTime);
			}
			checkPopups(elapsedTime);
			if (elapsedTime > currentStateTransitionDuration) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Works in seconds: the elapsed seconds since the repair start are compared with
	 * getTotalRepairTime. The timer receives them in milliseconds, as the int cast of the seconds
	 * times 1000.
	 */
	protected boolean checkHealthTransition() {
		boolean healthTransitionDone = false;
		if (isUnderRepair()) {
			long currentEpochTime = Utility.getCurrentEpochTimeOnServer();
			long elapsedTime = currentEpochTime - userAsset.getRepairStartTime();
			getActivityStatus().updateTimer((int) elapsedTime * 1000);
			if (elapsedTime > (getTotalRepairTime())) {
				healthTransitionDone = true;
			}
		}
		return healthTransitionDone;
	}

	/**
	 * The countdown shown is duration plus one second minus elapsed, all in milliseconds.
	 */
	protected void checkPopups(long elapsedTime) {
		if (speedupPopup != null && speedupPopup.isVisible()) {
			// + 1sec required so that timer is 1 sec more than compared to time shown when speedup
			// popup became visible
			speedupPopup.updateTimerValue(currentStateTransitionDuration + 1000L - elapsedTime);
		}
	}

	/**
	 * Returns whole seconds. The millisecond start is divided by 1000 before being subtracted from
	 * the current server seconds, so a start of 1000000 ms with the server at 1030 s gives 30.
	 * Returns 0 when no transition is running.
	 */
	public long getElapsedTime() {
		long currentEpochTime;
		long elapsedTime = 0;
		if (isTransitioning) {
			currentEpochTime = Utility.getCurrentEpochTimeOnServer();
			elapsedTime = currentEpochTime - stateTransitionStartEpochTime / 1000L;
		}
		return elapsedTime;
	}

	public long getCurrentStateTransitionDuration() {
		// return milliseconds/second= seconds
		return currentStateTransitionDuration / 1000L;
	}

	public void setCurrentStateTransitionDuration(long millisec) {
		currentStateTransitionDuration = millisec;
	}

	public boolean isSellable() {
		return true;
	}

	public void completeStateTransitionAtGameStart() {
		completeStateTransition();
	}

	protected void playCompleteTransitionSound() {
		SoundList.EventSoundList.TASK_COMPLETE.play();
	}

	public void addUpgradableNotification(UserAsset uAsset) {
		// Upgrade Notification
		KiwiGame.uiStage.getActiveContextMenu().setNotificationForActorContextButton(WidgetId.CONTEXT_UPGRADE_BUTTON, uAsset.associatedActor);
	}

	/**
	 * Returns true when the steel cost and the fuel cost each fit within that resource's max
	 * limit; a missing entry counts as 0.
	 */
	public boolean isStorageRequirementsMet(HashMap<Resource, Integer> costMap) {
		int steelCost = 0;
		if (costMap.containsKey(Resource.STEEL)) {
			steelCost = costMap.get(Resource.STEEL);
		}
		int fuelCost = 0;
		if (costMap.containsKey(Resource.FUEL)) {
			fuelCost = costMap.get(Resource.FUEL);
		}
		int crystalCost = 0;
		if (costMap.containsKey(Resource.CRYSTAL)) {
			crystalCost = costMap.get(Resource.CRYSTAL);
		}
		if ((steelCost <= Resource.STEEL.getMaxLimit()) && (fuelCost <= Resource.FUEL.getMaxLimit())) {
			return true;
		} else {
			return false;
		}
	}

	
	/**
	 * Records, for each user asset id, whether each building that is not auto-debris currently has
	 * an upgrade state whose dependencies and storage needs are met. Assets listed under several
	 * states are de-duplicated by id first.
	 */
	public Map<Long, Boolean> getCurrentUpgradableAssetsStatus(){
		Map<Long, Boolean> previousUpgradeState = new HashMap<Long, Boolean>();
		Map<Long, UserAsset> userAssetIdMap = new HashMap<Long, UserAsset>();
		for (List<UserAsset> assets : UserAsset.assetStateMap.values()) {
			for (UserAsset userAsset : assets) {
				userAssetIdMap.put(userAsset.id, userAsset);
			}
		}
		for (Long userAssetId : userAssetIdMap.keySet()) {
			UserAsset uAsset = userAssetIdMap.get(userAssetId);
			int currentLevel = uAsset.associatedActor.getLevel();
			if (uAsset.getAsset().isBuilding() && !uAsset.getAsset().isAutoDebris()) {
				if (uAsset.getState().getUpgradeState() != null && uAsset.getState().getUpgradeState().dependenciesMet(currentLevel) && isStorageRequirementsMet(uAsset.getState().getUpgradeState().getAssetStateCost(currentLevel))) {
					previousUpgradeState.put(userAssetId, true);
				} else {
					previousUpgradeState.put(userAssetId, false);
				}
			}
		}

		return previousUpgradeState;		
	}
	/**
	 * Compares against a snapshot from getCurrentUpgradableAssetsStatus and adds the upgrade
	 * notification only for assets that were false and are now true. Assets missing from the
	 * snapshot are skipped, and the check runs only in base mode.
	 */
	public void getNewUpgradableAssets(Map<Long, Boolean> previousUpgradeState) {
		

		if (Config.isBaseMode()) {
			Map<Long, UserAsset> userAssetIdMap = new HashMap<Long, UserAsset>();
			for (List<UserAsset> assets : UserAsset.assetStateMap.values()) {
				for (UserAsset userAsset : assets) {
					userAssetIdMap.put(userAsset.id, userAsset);
				}
			}
			for (Long userAssetId : userAssetIdMap.keySet()) {
				UserAsset uAsset = userAssetIdMap.get(userAssetId);
				int currentLevel = uAsset.associatedActor.getLevel();
				
				if (uAsset.getAsset().isBuilding() && !uAsset.getAsset().isAutoDebris() && uAsset.getState().getUpgradeState() != null && uAsset.getState().getUpgradeState().dependenciesMet(currentLevel)
						&& isStorageRequirementsMet(uAsset.getState().getUpgradeState().getAssetStateCost(currentLevel)) && previousUpgradeState.containsKey(uAsset.id) && previousUpgradeState.get(uAsset.id) == false) {
					addUpgradableNotification(uAsset);
				}
			}

		}
	}

	/**
	 * Maps "categoryId_assetName" to the asset's max instance count, or to 0 when storage space is
	 * short, for every market category except resources.
	 */
	public Map<String,Integer> getCurrentAssetsStatus(){
		Map<String, Integer> previousStateofAssets = new HashMap<String, Integer>();
		for (String  categoryId: KiwiGame.uiStage.market.parentCategoryAssetsMap.keySet()) {
			if (!categoryId.equalsIgnoreCase(Config.AssetCategoryName.RESOURCES.name())) {
			List<Asset> assetList = KiwiGame.uiStage.market.parentCategoryAssetsMap.get(categoryId);
				for (Asset asset : assetList) {
					if (MaxAssetInstance.getInstances(asset.id) != null) {
						int maxInstances = MaxAssetInstance.getInstances(asset.id).getMaxQuantity();
						if (!JamPopup.checkStorageSpaceEnough(asset)) {
							maxInstances = 0;
						}
						previousStateofAssets.put(categoryId + "_" + asset.name, maxInstances);
					}
				}
			}
		}
		return previousStateofAssets;
	}
	
	/**
	 * For each asset in the snapshot whose max count grew, and which now has enough storage and
	 * meets its purchase requirements, the shop is told the size of the increase: 1 before and 3
	 * now flags 2.
	 */
	public void getNewlyUnlockedAssets(Map<String, Integer> previousStateofAssets) {
		if (Config.isBaseMode()) {
			for (String categoryId : KiwiGame.uiStage.market.parentCategoryAssetsMap.keySet()) {
				if (!categoryId.equalsIgnoreCase(Config.AssetCategoryName.RESOURCES.name())) {
					List<Asset> assetList = KiwiGame.uiStage.market.parentCategoryAssetsMap.get(categoryId);
					for (Asset asset : assetList) {
						if (previousStateofAssets.containsKey(categoryId + "_" + asset.name)) {
							int previousMaxInstances = previousStateofAssets.get(categoryId + "_" + asset.name);
							if (MaxAssetInstance.getInstances(asset.id) != null && previousMaxInstances < MaxAssetInstance.getInstances(asset.id).getMaxQuantity() && JamPopup.checkStorageSpaceEnough(asset) && asset.purchaseRequirementsMet()) {
								Shop.addNotificationActiveForAsset(categoryId, asset.name, MaxAssetInstance.getInstances(asset.id).getMaxQuantity() - previousMaxInstances);
							}
						}
					}
				}
			}
			if (Shop.newNotificationFlag) {
				KiwiGame.uiStage.market.updateNotifications();
			}
		}
	}
	
	/**
	 * isTransitioning is cleared before the state advances, so the next transition can start from
	 * inside afterStateTransition, and a second call does nothing.
	 */
	public void completeStateTransition() {
		if (isTransitioning) {
			isTransitioning = false;
			AssetState prevState = userAsset.getState();

			userAsset.moveToNextState();

			AssetState currentState = userAsset.getState();
			if (userAsset.getAsset().isBuilding()) {
				HelperActor.freeAssignedHelper(this);
			}
			cancelNotification(currentState, null);

			// Both snapshots are taken before afterStateTransition changes this asset's state, so
			// the comparisons afterwards detect what this completion unlocked.
			Map<String, Integer> previousStateofAssets = getCurrentAssetsStatus();
			Map<Long, Boolean> previousUpgradeStatus = getCurrentUpgradableAssetsStatus();

			afterStateTransition(prevState, currentState);

			playCompleteTransitionSound();

			// For meta assets, quests are only notified on reaching the last state. Note that
			// currentState is null when the asset ran out of states, and in that case meta assets
			// are not notified.
			if (!userAsset.isMetaAsset() || (currentState != null && currentState.isLastState())) {
				// Related Activity task
				QuestTask.notifyAction(ActivityTaskType.ASSET_ACTIVITY, prevState.getAsset(), prevState.getActivity());
				QuestTask.notifyAction(ActivityTaskType.CATEGORY_ACTIVITY, prevState.getAsset().getAssetCategory(), prevState.getActivity());

				// Related to state
				if (currentState != null && !isRewarded() && !userAsset.isMetaAsset()) {
					AssetStateTask.notifyAction(currentState, userAsset.getLevel());
					QuestTask.notifyAction(ActivityTaskType.CATEGORY_STATE, prevState.getAsset().getAssetCategory(), currentState.name);
				}

				getNewlyUnlockedAssets(previousStateofAssets);
				getNewUpgradableAssets(previousUpgradeStatus);
			}
		}
	}

	public void cancelNotification(AssetState currentState, Activity currentActivity) {
		NotificationTask.cancel(NotificationEventType.ASSET_STATE, currentState, currentActivity, User.getGamePlayNotificationId(userAsset.id));
	}

	/**
	 * Dummy assets are never sent to the server; the activity start time is reset to 0 in either
	 * case.
	 */
	protected void syncStateChange(AssetState currentState, Map<Resource, Integer> resourcesDifference) {
		if (!userAsset.isDummyAsset()) {
			if (currentState != null) {
				// Complete the transaction on server
				ServerApi.takeAction(ServerAction.CHANGE_ASSET_STATE, this, resourcesDifference, true);
			} else {
				// No state left to be upgraded to so this object has to be deleted
				ServerApi.takeAction(ServerAction.HARVEST_AND_REMOVE, this, resourcesDifference, true);
			}
		}

		if (userAsset != null)
			userAsset.setActivityStartTime(0l);
	}

	/**
	 * Frees the helper and informs the server, then returns every collectable the current state
	 * lists to the user's inventory before cancelling the state's notification.
	 */
	public void cancelStateTransition() {
		isTransitioning = false;
		if (userAsset.getAsset().isBuilding()) {
			HelperActor.freeAssignedHelper(this);
		}
		deactivateActivityStatus();
		userAsset.setActivityStartTime(0l);
		ServerApi.takeAction(ServerAction.ACTIVITY_CANCEL, this, null, true);

		// give back pending collectables
		List<AssetStateCollectable> collectables = userAsset.getState().getAllCollectables();
		// The full listed quantity of each collectable is added back, whatever amount is still
		// pending.
		for (AssetStateCollectable assetStateCollectable : collectables) {
			User.addCollectableCount(assetStateCollectable.getCollectable(), assetStateCollectable.quantity, null);
		}
		cancelNotification(userAsset.getState(), null);

		userAsset.setActivityStartTime(Utility.getCurrentEpochTimeOnServer());
	}

	public boolean isUnderTransition() {
		return isTransitioning;
	}

	public void setUnderTransition(boolean value) {
		isTransitioning = value;
	}

	/**
	 * Auto activities get no callout.
	 */
	protected void showNextActivityCallout() {
		Activity nextActivity = userAsset.getNextActivity();
		if (nextActivity != null && !nextActivity.isAuto()) {
			getActivityStatus().showCallout(userAsset.getNextActivity());
			placeActivityStatus();
		}
	}

	/**
	 * A zero or negative duration shows nothing. The label is building for the first state of a
	 * non-debris asset, upgrading for an upgrade state, removing for the first state of debris,
	 * and ready-in otherwise.
	 */
	protected void showTimer(long totalTimerDurationInMillis) {
		if (totalTimerDurationInMillis > 0 && getActivityStatus() != null) {
			getActivityStatus().initializeTimer(totalTimerDurationInMillis);
			if (userAsset.getState().isFirstState() && !userAsset.getAsset().isDebris()) {
				getActivityStatus().getProgressBar().addBuildingIcon();
				getActivityStatus().setLabelText(UiText.BUILDING.getText());
			} else if (userAsset.getState().isUpgradeState()) {
				getActivityStatus().getProgressBar().addUpgradeIcon();
				getActivityStatus().setLabelText(UiText.UPGRADING.getText());
			} else if (userAsset.getState().isFirstState() && userAsset.getAsset().isDebris()) {
				getActivityStatus().getProgressBar().addRemovingIcon();
				getActivityStatus().setLabelText(UiText.REMOVING.getText());
			} else {
				getActivityStatus().getProgressBar().removeIcon();
				getActivityStatus().setLabelText(UiText.READY_IN.getText());
			}
			activateActivityStatus();
		}
	}

	/**
	 * Hides the status of a running auto activity while edit-mode transitions are off, and clears
	 * the time at which it was shown.
	 */
	private void checkAndHideAutoActivityStatus() {
		if (isTransitioning) {
			if (currentActivityIsAuto) {
				if (activityStatus != null && !Config.enableStateTransitions) {
					deactivateActivityStatus();
				}
				autoActivitiyStatusShowEpochTime = 0;
			}
		}
	}

	/**
	 * Resuming also places a helper back at a building that is in the middle of a transition.
	 */
	@Override
	public void resume() {
		super.resume();
		assignHelperIfUnderTransaction();
	}

	/**
	 * Zero-duration activities and non-buildings start at once. A building with a timed activity
	 * needs a free helper; when none is available, HelperUnavailableException is logged and false
	 * is returned.
	 */
	public boolean checkPreConditionsAndStartStateTransition(boolean checkPreConditions) {
		boolean started = false;
		if (canTransition) {
			if (!checkPreConditions || allPreConditionsCompleted()) {

				currentActivityIsAuto = userAsset.getNextActivity().isAuto();

				if (userAsset.getStateActivityDuration() == 0 || !userAsset.getAsset().isBuilding()) {
					startStateTransition();
					started = true;
				} else {
					// Note: Only buildings are being tried to find nearest helper
					try {
						if (HelperActor.actWithNearestFreeHelper(this)) {
							startStateTransition();
							started = true;
						}
					} catch (HelperActor.HelperUnavailableException e) {
						Gdx.app.debug(this.getClass().getName(), "Helper Unavailable for " + this, e);
					}
				}
			}
		}
		return started;
	}

	public boolean isEnemy() {
		return userAsset.isEnemyAsset();
	}

	/**
	 * In attack mode the tap goes to the combat logic. Otherwise the second border forwards it to
	 * the nearest border actor not being removed; actors without a userAsset, or in edit mode,
	 * ignore it; a single tap on a running auto activity shows its status.
	 */
	@Override
	public void tap(float x, float y, int count) {
		/**
		 * Flash on tap
		 */
		flashOnTap();

		if (Config.currentCombatMode == Config.CombatMode.ATTACK) {
			AttackingCombatActor.onPlaceableActorTap(this);
		} else {
			if (getName().equals(Config.SECOND_BORDER_NAME)) {
				BorderActor borderActor = BorderActor.findNearestBorderActor(this);
				if (borderActor != null && !borderActor.isBeingRemovedInExpansion) {
					borderActor.tap(x, y, count);
				}
				return;
			}

			if (userAsset == null) {
				return;
			}
			if (KiwiGame.gameStage.editMode) {
				return;
			}

			if (count == 1 && canTransition && isTransitioning && currentActivityIsAuto) {
				activateActivityStatus();
				autoActivitiyStatusShowEpochTime = Utility.getCurrentEpochTimeMillisOnServer();
			}
		}
	}

	/**
	 * The status and the text callout are mutually exclusive: showing the status hides the text
	 * callout, and deactivateActivityStatus brings it back.
	 */
	public void activateActivityStatus() {
		if (getActivityStatus() != null) {
			getActivityStatus().activate();
			repositionCallouts();
		}

		if (textCallout != null && textCallout.isVisible()) {
			textCallout.deactivate();
		}
	}

	public void deactivateActivityStatus() {
		if (activityStatus != null) {
			getActivityStatus().deactivate();
		}

		if (textCallout != null && !textCallout.isVisible()) {
			textCallout.activate();
		}
	}

	/**
	 * Any running flash is removed first, so rapid taps restart it. Only assets that are not the
	 * user's flash: their colour is set to red and then faded to white over TAP_EFFECT_DURATION.
	 */
	protected void flashOnTap() {
		if (actorTapAction != null) {
			removeAction(actorTapAction);
		}
		// Only flash assets that do not belong to the user
		if(userAsset != null && !userAsset.isUserAsset()){
			Color flashColor = Color.RED;
			if (flashColor != null) {
				getColor().set(flashColor);
				actorTapAction = Actions.color(Color.WHITE, TAP_EFFECT_DURATION);
				addAction(actorTapAction);
			}
		}
	}

	public int getLevel() {
		return userAsset.getLevel();
	}

	protected Collection<AssetStateReward> getRewards(AssetState state, int level) {
		return state.getAllRewards(level);
	}

	/**
	 * Returns the resource changes for a state's rewards, or null for a null state or a state with
	 * neither rewards nor reward collectables. Upgrade states read their rewards at one level
	 * below the current level. Every positive reward enters the map, but doobers (hidden until
	 * showDoobers) are made only for a non-enemy user, and medals also add to happiness.
	 */
	protected Map<Resource, Integer> doDoobersWork(AssetState state) {
		Map<Resource, Integer> resourcesDiffernce = User.getNewResourceDifferenceMap();
		if (state == null) {
			return null;
		}
		Set<Doober> doobers = new HashSet<Doober>();
		int level = userAsset.getLevel();
		if (state.isUpgradeState()) {
			level = userAsset.getLevel() - 1;
		}

		Collection<AssetStateReward> rewards = getRewards(state, level);
		List<AssetStateRewardCollectable> reward_collectables = state.getRewardCollectables();

		if (rewards == null && reward_collectables == null) {
			return null;
		}

		if (rewards != null) {
			Iterator<AssetStateReward> reward = rewards.iterator();
			while (reward.hasNext()) {
				AssetStateReward temp = reward.next();
				if (temp.quantity > 0) {
					if (!User.isEnemyUser()) {
						Doober doober = Doober.getDoober(temp.getResource().getDooberTextureAsset(), temp.getResource(), temp.quantity);
						doobers.add(doober);
						doober.setVisible(false);
						if (temp.getResource().equals(Resource.MEDAL)) {
							userAsset.addHappinessCount(temp.quantity);
						}
					}
					resourcesDiffernce.put(temp.getResource(), temp.quantity);
				}
			}
		}

		if (reward_collectables != null && !reward_collectables.isEmpty()) {
			FloatArray probabilityList = new FloatArray(reward_collectables.size());
			for (AssetStateRewardCollectable reward_collectable : reward_collectables) {
				probabilityList.add(reward_collectable.getProbability());
			}
			// One reward collectable is drawn by weight from the listed probabilities, and -1
			// means none was drawn. An asset reward is placed around this footprint, and a
			// collectible is thrown as a doober.
			int executableIndex = new DistributedProbabilityModel<Float>(probabilityList, false).getNextIndex();
			if (executableIndex != -1) {
				AssetStateRewardCollectable reward_collectable = reward_collectables.get(executableIndex);
				AssetStateRewardCollectable.RewardType rewardType = reward_collectable.getRewardType();

				if (rewardType != null) {
					switch (rewardType) {
					case ASSET:
						Asset asset = (Asset) reward_collectable.getReward();
						if (asset != null) {
							asset.placeAround(this.getBasePrimaryTile(), this.getTilesX(), this.getTilesY());
						}
						break;
					case COLLECTIBLE:
						Collectable collectable = (Collectable) reward_collectable.getReward();
						if (collectable != null) {
							Doober doober = collectable.throwAround(reward_collectable.quantity);
							if (doober != null) {
								doobers.add(doober);
							}
						}
						break;

					default:
						break;
					}

				}
			}
		}

		showDoobers(doobers);
		return resourcesDiffernce;
	}

	/**
	 * Spreads doobers along the base. Spacing is width divided by count, but never less than
	 * DOOBER_WIDTH, so a width of 300 with 3 doobers gives slots 0, 100 and 200. Each doober arcs
	 * from the centre through a raised midpoint to its slot, with points converted into UI stage
	 * coordinates. Doobers that already have a state are skipped and take no slot.
	 */
	protected void showDoobers(Set<Doober> doobers) {
		if (doobers.isEmpty()) {
			return;
		}

		int spanWidth = (int) this.getWidth();
		int spanHeight = (int) this.getHeight();

		int spacing = spanWidth / doobers.size();
		if (spacing < Config.DOOBER_WIDTH) {
			spacing = Config.DOOBER_WIDTH;
		}
		int nextSlot = 0;

		Vector2 startPoint = new Vector2();
		Vector2 midPoint = new Vector2();
		Vector2 finalPoint = new Vector2();

		for (Doober doober : doobers) {
			// XP doobers also get floating text, which notifyUserAboutResourceCollected shows only
			// in base mode.
			if (doober.getResource() == Resource.XP) {
				notifyUserAboutResourceCollected(this, Resource.XP, doober.getQuantity(), 0);
			}
			if (doober.currentState == null) {
				startPoint.set(this.getX() + spanWidth / 2, this.getY() + spanHeight / 4);
				midPoint.set(this.getX() + (spanWidth / 2 + nextSlot) / 2, this.getY() + spanHeight * 3 / 4);
				finalPoint.set(this.getX() + nextSlot, this.getY() - doober.getHeight() / 4);
				toScreenCoordinates(startPoint);
				toScreenCoordinates(midPoint);
				toScreenCoordinates(finalPoint);
				KiwiGame.uiStage.getFixedStageCoordinatesFromScreenPos(startPoint);
				KiwiGame.uiStage.getFixedStageCoordinatesFromScreenPos(midPoint);
				KiwiGame.uiStage.getFixedStageCoordinatesFromScreenPos(finalPoint);
				doober.setX(startPoint.x);
				doober.setY(startPoint.y);
				doober.setVisible(true);
				doober.addAction(Actions.sequence(
						Actions.moveTo(midPoint.x, midPoint.y, Config.DOOBER_SCALE_TIME),
						Actions.moveTo(finalPoint.x, finalPoint.y, 2 * Config.DOOBER_SCALE_TIME)));
				nextSlot += spacing;
				doober.currentState = Doober.DooberState.POPPING_UP;
			}
		}
	}

	public void toggleSpeedUpTransitions(boolean canSpeedUpTransitions) {
		this.canSpeedUpTransitions = canSpeedUpTransitions;
	}

	public boolean canSpeedUpTransitions() {
		return canSpeedUpTransitions;
	}

	/**
	 * The popup is kept in speedupPopup so that checkPopups can update its countdown every frame.
	 */
	public void showSpeedUpPopup() {
		if (canSpeedUpTransitions && userAsset.getStateActivityDuration() > 0 && userAsset.getSpeedCost(getElapsedTime()) > 0) {//Required to check for categories where elapsed time is greater than active duration 
			speedupPopup = IntlObjGeneratorFactory.getIntlPopupObj(SpeedupUpgradePopup.class, new Object[] { this }, MyPlaceableActor.class);
			PopupGroup.addPopUp(speedupPopup);
		}
	}

	/**
	 * Multiplies getRepairHealth by the per-health repair time, rounds the result and caps it at
	 * HEALTH_REPAIR_TIME_MAX_THRESHOLD; for example 45.5 at 2 seconds each gives 91. The value is
	 * cached in totalRepairTime after the first call.
	 */
	public int getTotalRepairTime() {
		if (totalRepairTime == null) {
			float repairHealth = getRepairHealth();
			if (repairHealth > 0) {
				totalRepairTime = Math.round(AssetHelper.getRepairTimePerHealth() * repairHealth);
			} else {
				totalRepairTime = 0;
			}
			if (totalRepairTime > Config.HEALTH_REPAIR_TIME_MAX_THRESHOLD) {
				totalRepairTime = Config.HEALTH_REPAIR_TIME_MAX_THRESHOLD;
			}
		}
		return totalRepairTime;
	}

	/**
	 * Units are never repaired this way. An existing marker keeps its start time so that a resumed
	 * repair continues; otherwise the repair starts now. The start time is then saved as the
	 * under_repair property.
	 */
	public void startRepairActivity() {
		if (!userAsset.getAsset().isUnit()) {
			pause();
			if (!isCompleteHealth()) {
				if (!KiwiGame.deviceApp.isFirstTimePlay()) {
					SoundList.EventSoundList.START_REPAIR.play();
				}
				addRepairCallout();
				if (isUnderRepair()) {
					userAsset.setRepairStartTime(userAsset.getLongProperty("under_repair", Utility.getCurrentEpochTimeOnServer()));
				} else {
					userAsset.setRepairStartTime(Utility.getCurrentEpochTimeOnServer());
				}
				userAsset.setLongProperty("under_repair", userAsset.getRepairStartTime());
				userAsset.saveProperties();
			}
		}
	}

	/**
	 * Failure to find a free helper is only printed, and the transition keeps running.
	 */
	public void assignHelperIfUnderTransaction() {
		if (userAsset.getAsset().isBuilding() && userAsset.isInTransition()) {
			try {
				HelperActor.placeNearestFreeHelper(this);
			} catch (HelperActor.HelperUnavailableException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clearing both properties removes the health override, so later setHealth calls read the
	 * table value again. Transitions held back by the damage are then initialised again.
	 */
	public void completeRepairActivity() {

		resume();
		removeDamage();

		getActivityStatus().getProgressBar().displayRedCirleImage(false);
		deactivateActivityStatus();
		userAsset.setProperty("health", "");
		userAsset.setProperty("under_repair", "");

		if (userAsset.canTransition()) {
			initializeStateTransitions();
		}

		User.updatePercentageBaseHealth();
		userAsset.saveProperties();
	}

	@Override
	public void removeDamage() {
		super.removeDamage();
		showDamage(0f, false);
	}

	protected void onActivityStatusProgressBarClick() {
		if (isTransitioning) {
			showSpeedUpPopup();
		}
	}

	/**
	 * Confirming recomputes the speed-up cost from the elapsed time at the moment of the click.
	 */
	@Override
	public void click(WidgetId widgetId) {

		if (userAsset == null) {
			return;
		}

		switch (widgetId) {
		case ACTIVITY_STATUS_PROGRESS_BAR:
			onActivityStatusProgressBarClick();
			break;
		case CONFIRM_SPEEDUP_COST_BUTTON:
			if (confirmSpeedupCostPopup != null) {
				confirmSpeedupCostPopup.stash();
				deductSpeedupCostForCompleteTransaction(userAsset.getSpeedCost(getElapsedTime()));
			}
		case CLOSE_BUTTON:
			if (confirmSpeedupCostPopup != null) {
				confirmSpeedupCostPopup.stash();
			}

		}
	}

	@Override
	public void unfocus() {

	}

	@Override
	public void doubleClick(WidgetId widgetId) {}

	/**
	 * Returns the Euclidean distance of the base tile's iso coordinates from 0,0, so a tile at 3,4
	 * gives 5. Returns -1 when there is no base tile, since the null access is caught.
	 */
	public float distanceFromOrigin() {
		float distance = -1;
		try {
			float x = getBasePrimaryTile().isoX;
			float y = getBasePrimaryTile().isoY;
			distance = (float) Math.sqrt(x * x + y * y);
		} catch (NullPointerException e) {}
		return distance;
	}

	@Override
	public void focus() {

	}

	@Override
	public void doHelperAction(HelperActor helper) {
		helper.moveTo(this);
	}

	/**
	 * When a helper arrives at an auto activity that is running, its status is shown and the time
	 * is stamped.
	 */
	@Override
	public void helperReached(HelperActor helper) {
		if (isTransitioning && currentActivityIsAuto) {
			activateActivityStatus();
			autoActivitiyStatusShowEpochTime = Utility.getCurrentEpochTimeMillis();
		}
	}

	/**
	 * Returns false, with no side effects, when the actor has no parent. Otherwise it releases the
	 * helper, the status, the tiles and the userAsset before the scene2d removal.
	 */
	@Override
	public boolean remove() {

		if (getParent() == null) {
			return false;
		}

		if (userAsset.getAsset().isBuilding()) {
			HelperActor.freeAssignedHelper(this);
		}

		if (activityStatus != null) {
			getActivityStatus().remove();
		}

		clearBaseTiles();

		userAsset.remove();
		return super.remove();
	}

	@Override
	public void onGameServerResponse(GameResponse response) {
	}

	/**
	 * Any failed server request blocks the game with a no-response connection error.
	 */
	@Override
	public void onGameServerRequestFailure() {
		KiwiGame.getNetworkMonitor().blockOnConnectionError(ConnectionErrorType.SERVER_NO_RESPONSE);
	}

	public String display() {
		return "Actor: [pos: (" + getBasePrimaryTile() + "), " + "userAsset: "
				+ userAsset + " ]";
	}

	/**
	 * Returns the url unchanged.
	 */
	@Override
	public String updateUserAssetIdInUrl(String url) {
		return url;
	}

	@Override
	protected short getDefaultFilterCategoryBits() {
		return collisionBehaviour.getDefaultFilterCategoryBits();
	}

	@Override
	protected short getDefaultFilterMaskBits() {
		return collisionBehaviour.getDefaultFilterMaskBits();
	}

	public CollisionBehaviour getCollisionBehaviour() {
		return collisionBehaviour;
	}

	protected void setCollisionBehaviour(CollisionBehaviour collisionBehaviour) {
		this.collisionBehaviour = collisionBehaviour;
	}

	/**
	 * Runs each frame in this order: combat behaviours act first; a healthy asset then advances
	 * its transition when transitions are enabled, while a damaged one starts or finishes a
	 * repair; actions run last. Transitions do not progress while health is below full.
	 */
	@Override
	public void act(float delta) {
		executeCombatMethod(CombatBehaviorMethod.ACT, delta);
		// EditMode control for State Transitions
		if (isTransitionAbleInEditmode()) {
			if (isCompleteHealth()) {
				if (Config.enableStateTransitions && canTransition) {
					boolean isComplete = checkStateTransition();
					if (isComplete) {
						completeStateTransition();
					}
					checkAndHideAutoActivityStatus();
				}
			} else {
				if (requiresRepair()) {
					startRepairActivity();
				}
				if (isUnderRepair()) {
					if (checkHealthTransition()) {
						completeRepairActivity();
					}
				}
			}
		}
		super.act(delta);
	}

	public boolean isTransitionAbleInEditmode() {
		return true;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		drawCallouts(batch, parentAlpha);
	}

	private PooledParticleEffect.IPooledParticleEffectListener getExplosionListener() {
		if (explosionListener == null) {
			explosionListener = new PooledParticleEffect.IPooledParticleEffectListener() {
				@Override
				public void onEffectStart() {
					SharedConfig.soundManager.play(getExplosionSound());
				}

				@Override
				public void onEffectEnd() {}
			};
		}
		return explosionListener;
	}

	private void showDamageExplosion() {
		PooledParticleEffect effect = getDamageExplosion();
		if (effect != null) {
			addEffect(effect);
			effect.onComplete();
		}
	}

	/**
	 * Built once from the state's damageexplosion property and reused afterwards; null when the
	 * state has no such property. Its listener plays the explosion sound when the effect starts.
	 */
	protected PooledParticleEffect getDamageExplosion() {
		if (damageExplosionEffect == null) {
			String explosionName = userAsset.getStateProperty("damageexplosion");
			if (explosionName != null) {
				damageExplosionEffect = PooledParticleEffect.get(Config.ASSET_FOLDER_COMBAT_EXPLOSIONS + explosionName, Config.ASSET_FOLDER_COMBAT_DEFAULT_PARTICLES, getExplosionListener());
			}
		}
		return damageExplosionEffect;
	}

	public SoundName getExplosionSound() {
		String name = getExplosionSoundName();
		return name != null ? CombatSoundName.get(name) : null;
	}

	public String getExplosionSoundName() {
		return userAsset.getStateProperty("explosionsound");
	}

	/**
	 * Meta assets and transitioning assets ignore damage. The current health is stored as the
	 * health override before the base class runs, and then the health bar and the damaged sprite
	 * are updated with an explosion.
	 */
	@Override
	protected void onDamage(float deltaDamage) {

		if (userAsset.isMetaAsset() || isTransitioning) {
			return;
		}
		userAsset.setProperty("health", getHealth());

		super.onDamage(deltaDamage);

		getActivityStatus().updateHealthProgressBar();
		getActivityStatus().showHealthProgressBar();
		showDamage(deltaDamage, true);
	}

	@Override
	public void onRepair(float deltaHealth) {
		super.onRepair(deltaHealth);
	}

	/**
	 * Does nothing at full health. Once repairing brings health to full, the override is cleared;
	 * the following onDamage(0) refreshes the bar and the damage state without an explosion.
	 */
	@Override
	public void repair(float deltaHealth) {

		if (isCompleteHealth()) {
			return;
		}

		super.repair(deltaHealth);

		if (isCompleteHealth()) {
			userAsset.setProperty("health", "");
		} else {
			userAsset.setProperty("health", getHealth());
		}

		onDamage(0);
	}

	/**
	 * Outside base mode a destroyed actor gets a negative index taken from the map end and its
	 * larger side: mapEndX 40, mapEndY 40 and a 3 by 2 footprint give -(40+40+3-1), which is -82.
	 */
	@Override
	protected int getTileBasedZIndex() {
		return isDamaged() && !Config.isBaseMode() ? -(Config.mapEndX + Config.mapEndY + Math.max(getTilesX(), getTilesY()) - 1) : super.getTileBasedZIndex();
	}

	/**
	 * Each change of level re-selects the state asset, and explosions play only on entering a
	 * worse level when showExplosion is set. In enemy mode a destroyed actor stops taking touches
	 * and its health bar closes. Recovery to NONE happens only at full health, so with full health
	 * 100, health 40 is PARTIAL and going back to 70 stays PARTIAL.
	 */
	protected void showDamage(float deltaDamage, boolean showExplosion) {
		if (isDamaged()) {
			if (damageState != DamageState.FULL) {
				if (showExplosion) {
					showDamageExplosion();
				}
				damageState = DamageState.FULL;
				setStateAsset(userAsset.getState());
				if (Config.isEnemyMode()) {
					setTouchable(Touchable.disabled);
					getActivityStatus().closeHealthProgressBar();
				}
				setZIndex();
			}
		} else if (getHealth() < getFullHealth() / 2f) {
			if (damageState != DamageState.PARTIAL) {
				if (showExplosion) {
					showDamageExplosion();
				}
				damageState = DamageState.PARTIAL;
				setStateAsset(userAsset.getState());
			}
		} else {
			if (damageState != DamageState.NONE && isCompleteHealth()) {
				damageState = DamageState.NONE;
				setStateAsset();
			}
		}
	}

	/**
	 * The status is drawn while transitioning in base mode, or whenever health is below full.
	 */
	protected boolean canDrawActivityStatus() {
		return (Config.isBaseMode() && isTransitioning) || !isCompleteHealth();
	}

	/**
	 * When the activity status is drawn, it replaces the callout menu and the text callout for
	 * that frame. Positions are refreshed after every draw.
	 */
	protected void drawCallouts(SpriteBatch batch, float parentAlpha) {

		// specialAbilities
		if (specialAbilitiesIcons != null && specialAbilitiesIcons.isVisible()) {
			specialAbilitiesIcons.draw(batch, parentAlpha);
		}

		if (activityStatus != null && activityStatus.isVisible() && canDrawActivityStatus()) {
			activityStatus.draw(batch, parentAlpha);
		} else {
			if (calloutMenu != null && calloutMenu.isVisible()) {
				calloutMenu.draw(batch, parentAlpha);
			}

			if (textCallout != null && textCallout.isVisible()) {
				textCallout.draw(batch, parentAlpha);
			}

		}

		repositionCallouts();
	}

	public boolean isCurrentActivityAuto() {
		return currentActivityIsAuto;
	}

	/**
	 * Delegates to the tile's availability check for this actor, passing true as its second
	 * argument.
	 */
	@Override
	public boolean canPlaceOn(TileActor baseTile) {
		return baseTile != null && ((MyTileActor) baseTile).isAvailable(this, true);
	}

	public AssetState getCurrentState() {
		return userAsset.getState();
	}

	/**
	 * A damaged asset gets no buttons, and speed-up appears only while transitioning to a state
	 * that is not the last.
	 */
	public List<WidgetId> getContextMenuButtonList() {
		List<WidgetId> listWidgitId = new ArrayList<WidgetId>();
		if (isCompleteHealth()) {
			if (!userAsset.getState().isLastState() && isUnderTransition()) {
				listWidgitId.add(WidgetId.CONTEXT_SPEED_UP_BUTTON);
			}
			listWidgitId.add(WidgetId.INFO_BUTTON);
			listWidgitId.add(WidgetId.CONTEXT_EDIT_BUTTON);
		}
		return listWidgitId;
	}


	public void addStateListener(IStateTransitionListener listener) {
		if (stateTransitionListeners == null) {
			stateTransitionListeners = new CopyOnWriteArrayList<IStateTransitionListener>();
		}
		stateTransitionListeners.add(listener);
	}

	public void removeListener(IStateTransitionListener listener) {
		if (stateTransitionListeners != null) {
			stateTransitionListeners.remove(listener);
		}
	}

	/**
	 * Writes only when the base tile has changed. In enemy mode only the local userAsset is
	 * updated, with no server call.
	 */
	public void savePosition() {
		if (!userAsset.isOnTile(getBasePrimaryTile())) {
			userAsset.setTile(getBasePrimaryTile());
			if (!Config.isEnemyMode()) {
				ServerApi.saveActorPosition(this);
			}
		}
	}

	public boolean isAttackingActor() {
		return false;
	}

	public void setStateTransitionEpochTime(long stateTransitionEpochTime) {
		stateTransitionStartEpochTime = stateTransitionEpochTime;
	}

	public void setRewarded(boolean rewarded) {
		this.rewarded = rewarded;
	}

	public boolean isRewarded() {
		return rewarded;
	}

	@Override
	public UiAsset getCalloutUiAsset() {
		return null;
	}

	@Override
	public WidgetId getCalloutWidgetId() {
		return null;
	}

	public String getCalloutText() {
		return userAsset.getAsset().getProperty("callouttext");
	}

	private boolean hasTextCallout() {
		return userAsset.getAsset().hasProperty("callouttext");
	}

	/**
	 * Always false below XP level 4. At or above it, the answer is computed once and cached, and
	 * it is true only when the asset has at least one boost skin not coming from a project; three
	 * skins that all come from projects give false.
	 */
	protected boolean areBoostsAvailable() {
		boolean available = false;
		if(User.getLevel(Resource.XP) >= 4){
			if (boostsAvailable == null) {
				List<AssetSkin> assetSkins = AssetHelper.getBoostSkins(userAsset.getAsset().id);
				if (assetSkins != null) {
					int projectsSkinCount = 0;
					for(AssetSkin assetSkin:assetSkins){
						if (assetSkin.isFromProject()){
							projectsSkinCount ++;
						}
					}
					if (assetSkins.size() > 0 && assetSkins.size() != projectsSkinCount) {
						available = true;
					}
					boostsAvailable = available;
				} else {
					boostsAvailable = false;
				}
			}
			available = boostsAvailable;
		}
		return available;
	}

	/**
	 * For every property the skin names, creates a BOOSTS charge targeting this asset, with the
	 * property value as its max charge, no decay, and the skin's activation time as its expiry.
	 */
	public void applySkinBoost(AssetSkin skin) {
		for (UserAssetPropertyName propertyName : UserAssetPropertyName.values()) {
			if (skin.getProperty(propertyName.getName()) != null) {
				int charge = Integer.parseInt(skin.getProperty((propertyName.getName())));
				UserCharge userCharge = new UserCharge();
				userCharge.setSource(UserCharge.UserChargeSource.BOOSTS);
				userCharge.setTarget(userAsset.id + "");
				userCharge.setProperty(propertyName.toString());
				userCharge.setMaxCharge(charge);
				userCharge.setDecayRate(0);
				userCharge.setStartTime(Utility.getCurrentEpochTimeOnServer());
				userCharge.setExpiryDuration(skin.getActivationTime());

				// Non-expirable properties last thirty days
				if (!propertyName.isExpirable()) {
					// That is 30 × 24 × 60 × 60, or 2,592,000 seconds.
					userCharge.setExpiryDuration(30 * 24 * 60 * 60l);
				}
				userCharge.update(charge, skin.id, null);

				onPropertyBoost(propertyName);
			}
		}
		// Each cost is turned into a negative difference, sent with the purchase, and applied to
		// the local resource counts.
		Map<Resource, Integer> resourceDiff = User.getNewResourceDifferenceMap();
		for (Resource resource : skin.getCost().keySet()) {
			resourceDiff.put(resource, -skin.getCost().get(resource));
		}
		ServerApi.purchaseSkinBoost(userAsset, skin, resourceDiff);
		User.updateResourceCount(resourceDiff);

		// Boost skins are applied as timed effects, while any other skin type becomes the asset's
		// skin.
		SkinType type = SkinType.getType(skin.type);
		switch (type) {
		case BOOST:
			afterSkinUpdate(skin, Utility.getCurrentEpochTimeOnServer());
			break;
		default:
			userAsset.setSkin(skin);
			afterSkinUpdate();
		}
	}

	/**
	 * Only HEALTH reacts: full health is recomputed and reapplied, and the stored original health
	 * is reset.
	 */
	public void onPropertyBoost(UserAssetPropertyName propertyName) {
		switch (propertyName) {
		case HEALTH:
			// Clear existing health here
			resetFullHealth();
			setHealth();

			userAsset.resetOriginalHealth();
			break;
		default:
			break;
		}
	}

	public List<AssetSkin> getAllPossibleBoosts() {
		return AssetHelper.getBoostSkins(userAsset.getAsset().id);
	}

	public void removeBoostEffects() {
		if (boostEffect != null) {
			removeAction(boostEffect);
		}
	}

	public final void addCombatBehaviour(CombatBehaviour behaviour){
		combatBehaviours.put(behaviour.getBehaviourType(), behaviour);
	}

	public final CombatBehaviour getCombatBehaviour(CombatBehaviourType type){
		return combatBehaviours.get(type);
	}

	public final boolean hasCombatBehaviour(CombatBehaviourType type){
		return combatBehaviours.containsKey(type);
	}

	public void onFire(MyPlaceableActor target, float deltaDamage){
		executeCombatMethod(CombatBehaviorMethod.ONFIRE, target, deltaDamage);
	}
	
	public void onStartFiring(MyPlaceableActor targetActor){
		executeCombatMethod(CombatBehaviorMethod.ONSTARTFIRING, targetActor);
	}

	public void onStopFiring(){
		executeCombatMethod(CombatBehaviorMethod.ONSTOPFIRING);
	}

	/**
	 * True only when every behaviour allows attacking, and true when there are none.
	 */
	public final boolean canAttack() {
		return executeCombatMethod(CombatBehaviorMethod.CANATTACK);
	}

	public final float getSpeed(float initialSpeed) {
		return executeCombatMethod(CombatBehaviorMethod.GETSPEED, initialSpeed);
	}

	public final float getFireInterval(float initialFireInterval) {
		return executeCombatMethod(CombatBehaviorMethod.GETFIREINTERVAL, initialFireInterval);
	}

	public final float getDamage(float initialDamage) {
		return executeCombatMethod(CombatBehaviorMethod.GETDAMAGE, initialDamage);
	}

	// Executes the given combat method over every combat behaviour and returns the
	// cumulative result of all the executions
	@SuppressWarnings("unchecked")
	private <T extends Object> T executeCombatMethod(CombatBehaviorMethod<T> methodToExecute, Object... params) {
		// Results are stored on the shared method constant and read back through getReturnValue,
		// so the value returned is whatever was last set on that constant. Behaviours are visited
		// in the hash map's iteration order.
		ObjectMap.Values<CombatBehaviour> combatBehaviors = combatBehaviours.values();

		if (methodToExecute == CombatBehaviorMethod.ACT) {
			while (combatBehaviors.hasNext) {
				combatBehaviors.next().act((Float) params[0]);
			}
		} else if (methodToExecute == CombatBehaviorMethod.AFTERPLACE) {
			while (combatBehaviors.hasNext) {
				combatBehaviors.next().afterPlace();
			}
		} else if (methodToExecute == CombatBehaviorMethod.CANATTACK) {
			// Logical AND over all behaviours; each behaviour's canAttack is still called after
			// one has said no.
			boolean canAttack = true;
			while (combatBehaviors.hasNext) {
				if (!(combatBehaviors.next().canAttack() && canAttack)) {
					canAttack = false;
				} else {
					canAttack = true;
				}
			}
			CombatBehaviorMethod.CANATTACK.setReturnValue(canAttack);
		} else if (methodToExecute == CombatBehaviorMethod.GETDAMAGE) {
			// Value methods chain, with each behaviour receiving the previous result and a
			// negative total clamped to 0. For example, damage 10 through behaviours returning 15
			// and then -2 yields 0.
			float finalDamage = (Float) params[0];
			while (combatBehaviors.hasNext) {
				finalDamage = combatBehaviors.next().getDamage(finalDamage);
			}
			if (finalDamage < 0f) {
				finalDamage = 0f;
			}
			CombatBehaviorMethod.GETDAMAGE.setReturnValue(finalDamage);
		} else if (methodToExecute == CombatBehaviorMethod.GETFIREINTERVAL) {
			float finalFireInterval = (Float) params[0];
			while (combatBehaviors.hasNext) {
				finalFireInterval = combatBehaviors.next().getFireInterval(finalFireInterval);
			}
			if (finalFireInterval < 0f) {
				finalFireInterval = 0f;
			}
			CombatBehaviorMethod.GETFIREINTERVAL.setReturnValue(finalFireInterval);
		} else if (methodToExecute == CombatBehaviorMethod.GETSPEED) {
			float finalSpeed = (Float) params[0];
			while (combatBehaviors.hasNext) {
				finalSpeed = combatBehaviors.next().getSpeed(finalSpeed);
			}
			if (finalSpeed < 0f) {
				finalSpeed = 0f;
			}
			CombatBehaviorMethod.GETSPEED.setReturnValue(finalSpeed);
		} else if (methodToExecute == CombatBehaviorMethod.ONCOMPLETEDAMAGE) {
			while (combatBehaviors.hasNext) {
				combatBehaviors.next().onCompleteDamage();
			}
		} else if (methodToExecute == CombatBehaviorMethod.ONDAMAGE) {
			while (combatBehaviors.hasNext) {
				combatBehaviors.next().onDamage((Float)params[0]);
			}
		} else if (methodToExecute == CombatBehaviorMethod.ONSTARTFIRING) {
			while (combatBehaviors.hasNext) {
				combatBehaviors.next().onStartFiring((MyPlaceableActor)params[0]);
			}
		} else if (methodToExecute == CombatBehaviorMethod.ONSTOPFIRING) {
			while (combatBehaviors.hasNext) {
				combatBehaviors.next().onStopFiring();
			}
		} else if (methodToExecute == CombatBehaviorMethod.ONTARGETSELECT) {
			while (combatBehaviors.hasNext) {
				combatBehaviors.next().onTargetSelect((MyPlaceableActor)params[0]);
			}
		} else if (methodToExecute == CombatBehaviorMethod.ONWALK) {
			while (combatBehaviors.hasNext) {
				combatBehaviors.next().onWalk();
			}
		} else if (methodToExecute == CombatBehaviorMethod.ONFIRE) {
			while (combatBehaviors.hasNext) {
				combatBehaviors.next().onFire((MyPlaceableActor)params[0],(Float) params[1]);
			}
		}

		return methodToExecute.getReturnValue();
	}
	
	public void initializeParent(MyPlaceableActor actor){}
	
	/**
	 * Deleting also removes the special-ability icons, which live in the active-mode group rather
	 * than under this actor.
	 */
	@Override
	public void delete() {
		super.delete();
		removeSpecialAbilitiesCallout();
	}
	
	public void removeSkin(){
		removeSpecialAbilitiesCallout();
	}
	
}
