/*
 * Runs a guided tutorial that walks the player through one or more scripted attacks on enemy
 * bases, choosing which widget to highlight, where the pointer and narration go, and when to move
 * on. The combat script comes from the task's extra info. initCombat parses the current combat
 * lazily, whenever centerDeployTile is null, and fills the attackers, targets and optional powerup
 * settings. getNextWidgetId steps from base, to deploy tile, to optional powerup, to attacker, to
 * target, to post-attack, and checkTarget supplies the next undamaged target. combatIndex selects
 * the current combat and also offsets every narration index.
 */
package com.draviria.animaltown.guidedtask.combat;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.draviria.acore.RelativePosition;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.actors.PowerupCombatActor;
import com.draviria.animaltown.combat.actors.AttackingCombatActor;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.Mission;
import com.draviria.animaltown.db.quests.GuidedTask;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.guidedtask.GuidedTaskGroup;
import com.draviria.animaltown.guidedtask.WidgetSequenceTask;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.UnitRepairPopup;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;

import java.util.List;

public class GuidedAttackTask extends WidgetSequenceTask implements IGuidedEnemyTask{
	private Array<Actor> attackUnits = new Array<Actor>();
	private Array<MyPlaceableActor> targetActors = new Array<MyPlaceableActor>();
	private Asset powerUpAsset = null;
	private Asset powerUpApplyAsset = null;
	private Array<MyPlaceableActor> powerupTargetActors = null;
	private PowerupCombatActor powerupActor = null;
	private AttackingCombatActor firstAttackUnit;
	private MyPlaceableActor currentTargetActor;
	private MyTileActor centerDeployTile;
	private Array<Actor> deployTiles = new Array<Actor>();
	/**
	 * Unordered array with initial capacity 1; getNextWidgetId adds each powerup target to it.
	 */
	private Array<Actor> powerupFocusActors = new Array<Actor>(false,1);
	
	private boolean isMission = false;
	/**
	 * Index into combatDetails and factionIds for the combat being guided; it only increases, in
	 * currentWidgetNotVisible.
	 */
	private int combatIndex = 0;
	private String[] combatDetails;
	private String missionId;
	private String[] factionIds;
	private boolean shouldDeleteUnits = false;
	private boolean shouldAutoAttack = false;
	
	/**
	 * Each combat owns a block of this many narration entries, so combat 1's deploy-tile narration
	 * is 0 + 1*11 = 11.
	 */
	private int PER_ATTACK_MAX_NARRATION_INDEX = 11;
	
	public GuidedAttackTask(GuidedTask guidedTask, int quantity, boolean isMission) {
		super(guidedTask, quantity);
		// Combats are separated by "//"; each is factionId:attackers:targets[:powerup,applyTarget][:deleteunits][:autoattack]
		combatDetails = guidedTask.extraInfo.split("//");
		factionIds = new String[combatDetails.length];
		for(int i=0;i<combatDetails.length;i++){
			factionIds[i] = combatDetails[i].split(":")[0];
		}
		this.isMission = isMission;
		if(this.isMission){
			// In mission mode the first faction id must contain at least two underscores; its
			// third "_" part becomes the suffix of COMBAT_ATTACK_BUTTON.
			missionId = factionIds[0].split("_")[2];
		}
		
	}
	
	/**
	 * Does nothing unless centerDeployTile is null and the player is in an enemy base, so each
	 * combat is set up once, from combatDetails[combatIndex].
	 */
	private void initCombat(){
		if(centerDeployTile == null){
			if(User.isInEnemyBase()){
				// The deploy centre lies three tiles before the base's start X and three past its
				// end Y.
				centerDeployTile = MyTileActor.getTileActorAt(Config.baseStartX - 3, Config.baseEndY + 3);
				if (guidedTask.isForced) {
					deployTiles.clear();
					deployTiles.add(centerDeployTile);
					int radius = 6;
					// radius / 2 is 3, so both offsets run from -3 to 3: 49 tiles, including the
					// centre a second time; null tiles beyond the map edge are skipped.
					for (int xHops = -radius / 2; xHops <= 3; ++xHops) {
						for (int yHops = -radius / 2; yHops <= 3; ++yHops) {
							TileActor tile = centerDeployTile.getNextTile(xHops, yHops);
							if (tile != null) {
								deployTiles.add(tile);
							}
						}
					}
				} else {
					// Outside forced mode the whole overlay is focused instead of specific tiles.
					deployTiles.add(KiwiGame.gameStage.getOverlay());
				}
				
				String[] combatStringVals = combatDetails[combatIndex].split(":");
				if(guidedTask.isForced){
					// Iterates a snapshot, so the loop's indices stay valid if removing actors
					// changes allActors.
					Array<AttackingCombatActor> attackingActors = new Array<AttackingCombatActor>(AttackingCombatActor.allActors);
					boolean foundAttackingActor = false;
					for(int i=0;i<attackingActors.size;i++){
						AttackingCombatActor aActor = attackingActors.get(i);
						// Matching is substring containment on the raw comma list, so an id
						// contained in a listed id also counts as listed.
						if(!combatStringVals[1].contains(aActor.userAsset.getAsset().id)){
							KiwiGame.gameStage.removeActor(aActor);
						}
						else{
							foundAttackingActor = true;
						}
					}
					if(!foundAttackingActor){
						// No listed attacker is on the stage, so a dummy asset is created and
						// pre-placed for each listed id. After each placement, actors not on the
						// list are stripped again.
						String[] assets = combatStringVals[1].split(",");
						for(String assetId : assets){
							Asset asset = AssetHelper.getAsset(assetId);
							UserAsset dummyAsset = UserAsset.getDummyUserAsset(asset, 1, true);
							User.combatAssets.add(dummyAsset);
							KiwiGame.uiStage.getCombatSelectionMenu().prePlaceCombatAssets();
							Array<AttackingCombatActor> attackingActors1 = new Array<AttackingCombatActor>(AttackingCombatActor.allActors);
							for(int i=0;i<attackingActors1.size;i++){
								AttackingCombatActor aActor = attackingActors1.get(i);
								if(!combatStringVals[1].contains(aActor.userAsset.getAsset().id)){
									KiwiGame.gameStage.removeActor(aActor);
								}
							}
						}
					}
					User.updatePercentageBaseHealth();
					KiwiGame.uiStage.getCombatSelectionMenu().resetAttackHealth();
				}
				attackUnits.clear();
				attackUnits.addAll(AttackingCombatActor.allActors);
				// Every attacker starts the guided combat at full health.
				for(int i = 0; i < attackUnits.size; ++i) {
					AttackingCombatActor actor = (AttackingCombatActor)attackUnits.get(i);
					actor.setHealth(actor.getFullHealth());
				}
				// Array.first() throws if no attacking actor exists at this point.
				firstAttackUnit = (AttackingCombatActor)attackUnits.first();
				Mission mission = User.getCurrentMission();
				// Outside a mission the base is weakened: non-defense buildings keep 50% of full
				// health and everything else keeps 1%. For example, 400 becomes 200 for a building
				// and 4 for a defense. Health is then set to the new maximum.
				if (mission == null) {
					for (int i=0; i<KiwiGame.gameStage.placeableActorsList.size; ++i) {
						MyPlaceableActor actor = KiwiGame.gameStage.placeableActorsList.get(i);
						if (!(actor instanceof AttackingCombatActor)) {
							float healthReduction = 0.01f;
							if (actor.userAsset.getAsset().isBuilding() && !actor.userAsset.getAsset().isDefense()) {
								healthReduction = 0.5f;
							}
							actor.setFullHealth(actor.getFullHealth() * healthReduction);
							actor.setHealth(actor.getFullHealth());
						}
					}
					User.updatePercentageBaseHealth();
				}
				targetActors.clear();
				// Targets are all actors of the third field's assets, leaving out attacking actors
				// of the same asset.
				String[] targetIds = combatStringVals[2].split(",");
				for(int i=0;i<targetIds.length;i++){
					Asset targetAsset = AssetHelper.getAsset(targetIds[i]);
					List<MyPlaceableActor> actors = UserAsset.getActors(targetAsset, false);
					for(MyPlaceableActor actor : actors){
						if(!(actor instanceof AttackingCombatActor)){
							targetActors.add(actor);
						}
					}
				}
				
				// Powerup state is cleared so nothing carries over from the previous combat.
				powerUpAsset = null;
				powerUpApplyAsset = null;
				powerupTargetActors = null;
				powerupActor = null;
				
				// The optional fourth field is "powerupId,applyTargetId". Both parts must be
				// present, and the apply asset is only looked up when the powerup asset exists.
				if(combatStringVals.length > 3){
					String[] powerupDesc = combatStringVals[3].split(",");
					if(powerupDesc.length > 1){
						powerUpAsset = AssetHelper.getAsset(powerupDesc[0]);
						if(powerUpAsset != null){
							powerUpApplyAsset = AssetHelper.getAsset(powerupDesc[1]);
						}
					}
				}

				// The flags are positional and compared case-insensitively, so "autoattack" needs
				// a fifth field before it.
				shouldDeleteUnits = false;
				if (combatStringVals.length > 4) {
					shouldDeleteUnits = combatStringVals[4].equalsIgnoreCase("deleteunits");
				}

				shouldAutoAttack = false;
				if (combatStringVals.length > 5) {
					shouldAutoAttack = combatStringVals[5].equalsIgnoreCase("autoattack");
				}
			}
		}
	}
	
	/**
	 * Can still return null when the player is not in an enemy base, because initCombat then does
	 * nothing.
	 */
	private MyTileActor getDeployTile(){
		if(centerDeployTile == null){
			initCombat();
		}
		return centerDeployTile;
	}
	
	@Override
	protected Array<Actor> getFocusActors(Actor actor) {
		return currentWidgetId == WidgetId.GUIDED_ATTACK_TASK_ATTACKING_ACTOR ? attackUnits :
			currentWidgetId == WidgetId.GUIDED_ATTACK_TASK_TILE_ACTOR ? deployTiles : super.getFocusActors(actor);
	}
	
	@Override
	protected RelativePosition getNarrationContainerPosition() {
		RelativePosition position;
		switch (currentWidgetId) {
		case COMBAT_CAMPAIGN_ATTACK_BUTTON:
		case END_ATTACK_RETURN:
			position = RelativePosition.BOTTOMRIGHT;
			break;
		case CHOOSE_ANOTHER_ENEMY_BUTTON:
			position = RelativePosition.BOTTOMLEFT;
			break;
		case QUEST_ICON:
			position = RelativePosition.TOPRIGHT;
			break;
		default:
			position = super.getNarrationContainerPosition();
		}
		return position;
	}
	
	@Override
	protected String getNarrationContainerText(int descriptionIndex) {
		String text = super.getNarrationContainerText(descriptionIndex);
		// Within a combat's block, position 4 is the building-target line and position 3 the
		// unit-target line. For example, index 15 gives 15 % 11 = 4, so "building" becomes the
		// target's name; this needs currentTargetActor to be set.
		if (descriptionIndex%PER_ATTACK_MAX_NARRATION_INDEX == 4){
			text = text.replace("building", currentTargetActor.userAsset.getAsset().name);
		}
		else if (descriptionIndex%PER_ATTACK_MAX_NARRATION_INDEX == 3){
			text = text.replace("enemy", currentTargetActor.userAsset.getAsset().name);
		}
		return text;
	}
	
	@Override
	protected int getNarrationContainerIndex() {
		// Steps with no narration return -1 at once; the others get the combat offset below, so a
		// building target in combat 2 gives 4 + 2*11 = 26.
		int narrationIndex = -1;
		switch (currentWidgetId) {
		case COMBAT_CAMPAIGN_ATTACK_BUTTON:
		case ATTACK_ENEMY_BUTTON:
			narrationIndex = 8;
			break;
		case QUEST_ICON:
		case HUD_ATTACK_ENEMY_BUTTON:
			narrationIndex = 6;
			break;
		case MISSION_ATTACK_ENEMY_BUTTON:
		case COMBAT_ATTACK_BUTTON:
			narrationIndex = 7;
			break;
		case CHOOSE_ANOTHER_ENEMY_BUTTON:
		case END_ATTACK_RETURN:
			narrationIndex = 5;
			break;
		case GUIDED_ATTACK_TASK_BASE_ACTOR:
			return -1;
		case GUIDED_ATTACK_TASK_TILE_ACTOR:
			narrationIndex = 0;
			break;
		case GUIDED_TASK_HIDDEN_WIDGET:
		case COMBAT_POWERUP_SELECT_BUTTON:
			narrationIndex = 1;
			break;
		case GUIDED_ATTACK_TASK_ATTACKING_ACTOR:
			narrationIndex = 2;
			break;
		case GUIDED_ATTACK_TASK_TARGET_ACTOR:
			if (shouldAutoAttack) {
				return -1;
			}
			else if(currentTargetActor.userAsset.getAsset().isBuilding()){
				narrationIndex = 4;
			} else{
				narrationIndex = 3;
			}
			break;
		case COMBAT_START_ATTACK_AUTO_BUTTON:
				return -1;
		}
		narrationIndex += combatIndex * PER_ATTACK_MAX_NARRATION_INDEX;
		return narrationIndex;
	}
	
	/**
	 * When the current target is damaged it is dropped. With a powerup, the camera zooms only if
	 * that target was a powerup target, which is then removed from that list; without a powerup
	 * there is no zoom. The first undamaged target in list order becomes current. If none remain
	 * and deleteunits is set, every attacker is killed and taken off repair.
	 */
	private void checkTarget(){
		boolean zoomOnTarget = true;
		if(currentTargetActor != null){
			if(currentTargetActor.isDamaged()){
				if (powerUpAsset != null) {
					zoomOnTarget = powerupTargetActors.contains(currentTargetActor, true);
					powerupTargetActors.removeValue(currentTargetActor, true);
				} else {
					zoomOnTarget = false;
				}
				currentTargetActor = null;
			}
		}
		if(currentTargetActor == null){
			for(int i=0;i<targetActors.size;i++){
				if(!targetActors.get(i).isDamaged()){
					currentTargetActor = targetActors.get(i);
					if(zoomOnTarget){
						KiwiGame.gameStage.toggleZoom(true);
						KiwiGame.gameStage.focus(getDeployTile(), currentTargetActor);
					}
					return;
				}
			}
			if (shouldDeleteUnits) {
				for (Actor attacker : attackUnits) {
					AttackingCombatActor actor = (AttackingCombatActor)attacker;
					// Damage equal to full health, with factor 1.0, so each attacker ends at zero
					// health.
					actor.damage(actor.getFullHealth(), 1.0f);
					UnitRepairPopup.removeFromRepair(actor);
				}
			}
		}
	}
	
	@Override
	protected Actor getWidget(WidgetId widgetId) {
		switch (widgetId) {
		case GUIDED_ATTACK_TASK_TILE_ACTOR:
			return getDeployTile();
		case GUIDED_ATTACK_TASK_TARGET_ACTOR:
			checkTarget();
			return currentTargetActor;
		case GUIDED_ATTACK_TASK_ATTACKING_ACTOR:
			return attackUnits.first();
		case GUIDED_ATTACK_TASK_BASE_ACTOR:
			return GuidedTaskGroup.mainGroup;
		default:
			return super.getWidget(widgetId);
		}
	}
	
	@Override
	protected Group getPointerGroup() {
		Group result;
		switch (currentWidgetId) {
		case COMBAT_CAMPAIGN_ATTACK_BUTTON:
		case END_ATTACK_RETURN:
		case CHOOSE_ANOTHER_ENEMY_BUTTON:
		case MISSION_ATTACK_ENEMY_BUTTON:
		case COMBAT_ATTACK_BUTTON:
		case ATTACK_ENEMY_BUTTON:
		case COMBAT_POWERUP_SELECT_BUTTON:
			result = GuidedTaskGroup.popupGroup;
			break;
		case QUEST_BUTTONS_GROUP:
		case HUD_ATTACK_ENEMY_BUTTON:
			result = GuidedTaskGroup.hudGroup;
			break;
		default:
			result = super.getPointerGroup();
		}
		return result;
	}
	
	@Override
	public boolean update(int quantity) {
		// Always false: progress comes from the widget steps, not from quantities.
		return false;
	}
	
	@Override
	protected RelativePosition getPointerDirection() {
		RelativePosition position;
		switch (currentWidgetId) {
		case END_ATTACK_RETURN:
		case GUIDED_ATTACK_TASK_TILE_ACTOR:
			position = RelativePosition.TOP;
			break;
		case QUEST_ICON:
			position = RelativePosition.RIGHT;
			break;
		default:
			position = super.getPointerDirection();
		}
		return position;
	}
	
	@Override
	protected WidgetId getNextWidgetId() {
		switch (currentWidgetId) {
		case QUEST_ICON:
			return WidgetId.ATTACK_ENEMY_BUTTON;
		case COMBAT_CAMPAIGN_ATTACK_BUTTON:
			return WidgetId.COMBAT_ATTACK_BUTTON.setSuffix(missionId);
		case HUD_ATTACK_ENEMY_BUTTON:
			return WidgetId.COMBAT_CAMPAIGN_ATTACK_BUTTON;
		case COMBAT_ATTACK_BUTTON:
			return WidgetId.COMBAT_ATTACK_BUTTON;
		case ATTACK_ENEMY_BUTTON:
			return WidgetId.ATTACK_ENEMY_BUTTON;
		case CHOOSE_ANOTHER_ENEMY_BUTTON:
			return WidgetId.CHOOSE_ANOTHER_ENEMY_BUTTON;
		case END_ATTACK_RETURN:
			return WidgetId.END_ATTACK_RETURN;
		case GUIDED_ATTACK_TASK_BASE_ACTOR:
			// In the enemy base, move on to the deploy tile and drop the forced overlay.
			// Otherwise, start navigation to the script's factions and repeat this step until
			// arrival.
			if(User.isInEnemyBase()){
				if(guidedTask.isForced){
					KiwiGame.gameStage.removeOverlay();
				}
				return WidgetId.GUIDED_ATTACK_TASK_TILE_ACTOR;
			}
			User.navigateToEnemyBase(Config.SwitchMode.ENEMY_KNOWN, factionIds);
			return WidgetId.GUIDED_ATTACK_TASK_BASE_ACTOR;
		case GUIDED_ATTACK_TASK_TILE_ACTOR:
			// Zooms out when a powerup is scripted. The step then waits until the first attacker
			// is visible, meaning it has been deployed.
			if (powerUpAsset != null) {
				KiwiGame.gameStage.toggleZoom(false);
			}
			if (firstAttackUnit.isVisible()) {
				if(guidedTask.isForced) {
					AttackingCombatActor.deselectAll();
				}
				if (powerUpAsset == null) {
					return WidgetId.GUIDED_ATTACK_TASK_ATTACKING_ACTOR;
				} else {
					// The powerup target list is built once, from every actor of the apply asset.
					if (powerupTargetActors == null) {
						if(powerUpApplyAsset != null){
							powerupTargetActors = new Array<MyPlaceableActor>(false,2);
							List<MyPlaceableActor> targets = UserAsset.getActors(powerUpApplyAsset, false);
							if(targets != null && !targets.isEmpty()){
								for(MyPlaceableActor target : targets){
									powerupTargetActors.add(target);
									powerupFocusActors.add(target);
								}
							}
						}
					}
					currentTargetActor = powerupTargetActors.get(0);
					if (powerupActor == null) {
						// The powerup actor is placed once at 0,0. It gets splash damage of 100
						// over two tile widths and is fired at each powerup target. Later passes
						// wait on the hidden widget instead.
						UserAsset uAsset = new UserAsset(powerUpAsset.getLastState(), 0, 0);
						powerupActor = (PowerupCombatActor)uAsset.place();
						powerupActor.toggleDelete(false);
						powerupActor.select();
						PowerupCombatActor.BombDropArm arm = powerupActor.getArm(0f, false);
						arm.enableSplashDamage(100f, TiledAsset.getTileWidth() * 2, 0f);
						for (int i = 0; i < powerupTargetActors.size; ++i) {
							powerupActor.activate(powerupTargetActors.get(i).getX(),powerupTargetActors.get(i).getY(), true);
						}
						return super.getNextWidgetId();
					} else {
						return WidgetId.GUIDED_TASK_HIDDEN_WIDGET;
					}
				}
			}
			return WidgetId.GUIDED_ATTACK_TASK_TILE_ACTOR;
		case GUIDED_TASK_HIDDEN_WIDGET:
			// Waits until every powerup target is damaged, then zooms back in and moves on to the
			// attacker.
			for(int i = 0; i < powerupTargetActors.size; i++) {
				if(!powerupTargetActors.get(i).isDamaged()) {
					return WidgetId.GUIDED_TASK_HIDDEN_WIDGET;
				}
			}
			KiwiGame.gameStage.toggleZoom(true);
			return WidgetId.GUIDED_ATTACK_TASK_ATTACKING_ACTOR;
		case GUIDED_ATTACK_TASK_ATTACKING_ACTOR:
			// With autoattack, all attackers are selected and the step waits for the auto-attack
			// button.
			if (shouldAutoAttack) {
				AttackingCombatActor.selectAll();
				return WidgetId.COMBAT_START_ATTACK_AUTO_BUTTON;
			}
			// Stays on the attacker until the first attack unit is selected.
			return firstAttackUnit.isSelected() ? WidgetId.GUIDED_ATTACK_TASK_TARGET_ACTOR : WidgetId.GUIDED_ATTACK_TASK_ATTACKING_ACTOR;
		case GUIDED_ATTACK_TASK_TARGET_ACTOR:
			// Keeps pointing at targets while an undamaged one remains, then moves to the
			// post-attack button.
			checkTarget();
			return currentTargetActor != null ? WidgetId.GUIDED_ATTACK_TASK_TARGET_ACTOR : getPostAttackWidget();
		case COMBAT_START_ATTACK_AUTO_BUTTON:
			// Advances only once the combat menu reports auto attack is on.
			if (KiwiGame.uiStage.getCombatSelectionMenu().isAutoAttack()) {
				checkTarget();
				return currentTargetActor != null ? WidgetId.GUIDED_ATTACK_TASK_TARGET_ACTOR : getPostAttackWidget();
			}
			return WidgetId.COMBAT_START_ATTACK_AUTO_BUTTON;
		default:
			return super.getNextWidgetId();
		}
	}
	
	@Override
	protected void nextWidgetNotVisible() {
	}
	
	private WidgetId getPostAttackWidget() {
		// With 3 faction ids, combatIndex 2 leads to END_ATTACK_RETURN and lower indices lead to
		// choosing another enemy.
		return combatIndex == factionIds.length - 1 ? WidgetId.END_ATTACK_RETURN : WidgetId.CHOOSE_ANOTHER_ENEMY_BUTTON;
	}
	
	@Override
	protected void currentWidgetNotVisible(WidgetId widgetId) {
		// Hidden attack buttons restart the sequence.
		switch (widgetId) {
		case COMBAT_CAMPAIGN_ATTACK_BUTTON:
		case HUD_ATTACK_ENEMY_BUTTON:
		case MISSION_ATTACK_ENEMY_BUTTON:
		case COMBAT_ATTACK_BUTTON:
		case ATTACK_ENEMY_BUTTON:
			reset();
			break;
		case CHOOSE_ANOTHER_ENEMY_BUTTON:
			// Only once the player is in a different faction's base does the next combat begin.
			// Clearing centerDeployTile makes initCombat run again for it.
			if(User.isInEnemyBase()
					&& !(factionIds[combatIndex].equalsIgnoreCase(User.getEnemyUserId())) ){
				combatIndex++;
				centerDeployTile = null;
				if(guidedTask.isForced){
					KiwiGame.gameStage.removeOverlay();
				}
				reset();
			}
			break;
		case GUIDED_ATTACK_TASK_TARGET_ACTOR:
			checkTarget();
			// If the target disappears and none remain, the post-attack step is set directly.
			if (currentTargetActor == null) {
				setCurrentWidget(getPostAttackWidget());
			}
			break;
		}
	}
	
	@Override
	public boolean focus() {
		// In an enemy base, the wrong faction makes focus fail. The right one forces the
		// deploy-tile step unless the attacker, target or choose-enemy step is already active.
		boolean val = super.focus();
		if(User.isInEnemyBase()){
			if(!User.getEnemyUserId().equals(factionIds[combatIndex])){
				val = false;
			}else{
				if(currentWidgetId != WidgetId.CHOOSE_ANOTHER_ENEMY_BUTTON
						&& currentWidgetId != WidgetId.GUIDED_ATTACK_TASK_TARGET_ACTOR
						&& currentWidgetId != WidgetId.GUIDED_ATTACK_TASK_ATTACKING_ACTOR){
					setCurrentWidget(WidgetId.GUIDED_ATTACK_TASK_TILE_ACTOR);
				}
			}
		}
		return val;
	}

	@Override
	protected WidgetId getFirstWidgetId() {
		// An enemy base starts at the deploy tile; otherwise a mission starts at the HUD button
		// and a plain task starts by navigating to the base.
		return User.isInEnemyBase() ? WidgetId.GUIDED_ATTACK_TASK_TILE_ACTOR : isMission ? 
				WidgetId.HUD_ATTACK_ENEMY_BUTTON : WidgetId.GUIDED_ATTACK_TASK_BASE_ACTOR;
	}

	@Override
	public String getEnemyId() {
		// Reports the first combat's faction, whatever combatIndex is.
		return factionIds[0];
	}
}
