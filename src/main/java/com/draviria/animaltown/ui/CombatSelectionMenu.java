/*
 * Drives one attack on an enemy base, from unit deployment through timing, health tracking and
 * settlement. The constructor pre-places every non-powerup combat unit as a hidden, inactive actor
 * and groups the unit copies by state into selection buttons. A tap outside the base then reveals
 * them in clusters near the nearest map edge and switches the combat mode to ATTACK. Damage and
 * repair callbacks keep running user and enemy health totals that drive the HUD bars and can end
 * the fight, while act() advances the timeout and, against a boss, spawns defenders, powerups and
 * shockwaves on a fixed period. endAttack() then settles results, rewards, server calls and
 * cleanup in a fixed order; a test mode returns to deployment instead.
 */
package com.draviria.animaltown.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.EventLogger;
import com.draviria.acore.actors.IDamageListener;
import com.draviria.acore.actors.PlaceableActor;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.groups.OverlayGroup;
import com.draviria.acore.ui.Alignment;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.GameEvent;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.actors.PowerupCombatActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.combat.actors.AttackingCombatActor;
import com.draviria.animaltown.combat.actors.CombatActor;
import com.draviria.animaltown.combat.actors.DefensiveCombatActor;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.BossLevel;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.GenericReward;
import com.draviria.animaltown.db.quests.GameEventTask;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.intl.IntlObjGeneratorFactory;
import com.draviria.animaltown.sound.SoundList;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.LootItemDoober;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.RadioButtonsContainer;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.GenericJamPopup;
import com.draviria.animaltown.ui.popups.PowerUpPopUp;
import com.draviria.animaltown.ui.popups.TestbedAttackSelectPopup;
import com.draviria.animaltown.ui.popups.TestbedDefenseSelectWindow;
import com.draviria.animaltown.user.Tournament;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.user.UserAttackedLogs;
import com.draviria.animaltown.user.UserInboxReward;
import com.draviria.animaltown.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;

/**
 * This class allows user to select the units to attack the enemy base.
 */

public class CombatSelectionMenu extends Container implements IClickListener, IDamageListener {

	/**
	 * Remaining health at or below this is treated as zero, so float residue cannot keep a health
	 * bar at 1% after Math.ceil.
	 */
	public static final float DAMAGE_PRECISION_ERROR_THRESHOLD = .1f;

	/**
	 * Side length of the square block of tiles each unit type is deployed onto, giving 2 x 2 = 4
	 * tiles per type.
	 */
	private static final int BATCH_TILES_COUNT = 2; 
	private TestbedDefenseSelectWindow testbedDefenseWindow;
	private TestbedAttackSelectPopup testbedAttackPopup;
	private Container selectionMenu;
	private Container attackMenu;
	private RadioButtonsContainer selectionContainer;
	private TextButton autoAttackButton;
	private PowerUpPopUp powerupPopup;
	private long attackStartTime;
	private long totalAttackTime;
	private CustomLabel timeLeftLabel;
	/**
	 * Seconds between boss-war generation waves; compared against differences of server epoch
	 * seconds in updateBossMap.
	 */
	private int unitGenerationDuration;

	/**
	 * One selection button per unit state; the button owns the queue of undeployed copies for that
	 * state and is looked up again by state when a unit is removed.
	 */
	private Map<AssetState, UnitSelectionButton> buttonMap = new HashMap<AssetState, UnitSelectionButton>();
	/**
	 * Every copied attacking asset created by prePlaceCombatAssets, used to find and withdraw all
	 * deployed actors when the attack ends or the testbed reloads.
	 */
	private Array<UserAsset> prePlacedUserAssets = new Array<UserAsset>();

	/**
	 * How the attack finished; it is reported to the server in lower case. KILLED is kept over
	 * TIMEDOUT, and anything still NONE at settlement becomes RETREAT.
	 */
	private enum AttackResultMode { NONE, TIMEDOUT, KILLED, RETREAT};

	private AttackResultMode attackResultMode = AttackResultMode.NONE;
	/**
	 * Powerup user assets grouped by asset; they are never pre-placed and are handed to the
	 * powerup popup by reference.
	 */
	private Map<Asset, Array<UserAsset>> powerupUserAssets = new HashMap<Asset, Array<UserAsset>>(); 

	/**
	 * Running sum of all attacking units' health, lowered by onDamage and raised by onRepair; its
	 * ratio to initialUserMaxHealth drives the player HP bar.
	 */
	private float currentUserHealth = 0;
	private float initialUserMaxHealth = 0;
	/**
	 * Snapshot taken in startAttack, used to report how much of the user's force was lost.
	 */
	private float startingUserHealth = 0;
	/**
	 * Running enemy health, set from outside through the setters and then lowered and raised by
	 * the damage callbacks.
	 */
	private float currentEnemyHealth = 0;
	private float initialEnemyMaxHealth = 0;
	/**
	 * Snapshot taken in startAttack, used for the damage-done figure and the enemy damage
	 * percentage.
	 */
	private float startingEnemyHealth = 0;
	/**
	 * Server epoch seconds when auto attack was last switched on; each stretch is added to
	 * autoAttackDuration when it is switched off or the attack ends.
	 */
	private long autoAttackStartTime = 0;
	private long autoAttackDuration = 0;
	/**
	 * Server epoch seconds when units were deployed; unlike attackStartTime it excludes the
	 * deployment phase, and it is the denominator of the auto-attack share.
	 */
	private long actualAttackStartTime = 0;
	
	
	/**
	 * Gates updateTimer in act(); cleared once the timeout fires and set again by delayedEndAttack
	 * so a pending end is still noticed.
	 */
	public boolean shouldUpdateTimer = false;
	private boolean isUnderForcedGuidedTask = false;
	/**
	 * Defaults to true and is only recomputed at settlement; reward and boss-progress code read it
	 * afterwards.
	 */
	private boolean battleWon = true;
	private int vpWon = 0;
	private int bonusVPWon = 0;
	/**
	 * Walking direction from the deployment origin tile toward tile (0,0), applied to every placed
	 * unit.
	 */
	private double angleToOrigin = 0;
	private boolean isTestbedDefenseModeActive = false;
	private Array<CombatActor> defensiveTestbedActors = new Array<CombatActor>();
	/**
	 * Set after a test-mode attack so the next attack skips rebuilding the auto-attack widget.
	 */
	private boolean isTestbedReattack = false;
	private boolean underAutoAttack = false;
	private Color autoAttackButtonColor = Color.WHITE;
	private Color autoAttackButtonEnableColor = new Color(220/255f, 30/255f, 30/255f, 1);
	
	private Random random = new Random();
	/**
	 * Unused-looking constants aside, BOSS_TIMER_BLINK_DURATION sets how many seconds before each
	 * boss wave the countdown label appears.
	 */
	private int BOSS_GENERATE_UNIT_START_TIME = 10;
	private int BOSS_TIMER_BLINK_DURATION = 10;
	private int maxUnitsPerGeneration = 1;
	/**
	 * Cap on boss-generated defenders alive at once, loaded in initializeBoss (default 10);
	 * currentUnitCount tracks them against it.
	 */
	private int maxUnitsBossWar = -1; 
	/**
	 * Comma-separated entries of the form name:number:weight, parsed into unitProbabilityDetails;
	 * powerups use the same format.
	 */
	private String bossCombatUnitString = "";
	private String bossPowerupMapString = "";
	private int powerUpProbability = 0;
	private long previousGenerationTime = 0L;
	private long timerResetTime = 0;
	private int currentUnitCount = 0;
	private boolean bossDead = false;
	private float blinker = 0;
	private int BLINK_AFTER_TIME = 1;
	/**
	 * Weights rescaled so each array sums to 100, for the cumulative draw in pickRandomCombatAsset
	 * and pickRandomPowerUp.
	 */
	private float[] unitProbabilityDetails = null;
	private float[] powerupProbabilityDetails = null;

	public CombatSelectionMenu() {
		super(Config.HUD_BOTTOM_WIDTH, UIProperties.FIFTY_THREE.getValue());
		setListener(this);
		// Pre-placement must run before the layout and the boss set-up because it fills buttonMap
		// and powerupUserAssets, which the later steps and the powerup popup read.
		prePlaceCombatAssets();
		initializeLayout();
		// Deployment boundaries are shown only when not in base or visit mode, and they are hidden
		// again as soon as any click or deployment happens.
		KiwiGame.gameStage.showBoundaries(!(Config.isBaseMode() || Config.isVisitMode()));
		if(Config.isEnemyBoss())
			initializeBoss();
		
		// Routes raw stage touches on base tiles to onTap, which starts the deployment.
		KiwiGame.gameStage.addOverlay(new DeploymentListener());
	}

	private static UiAsset getBgPlayerHPAsset() {
		return UiAsset.get("enemyhud", "bgattackreturnhome", 241, 73);
	}

	private static UiAsset getIconReturnHomeArrow() {
		return UiAsset.get("enemyhud", "iconreturnhomearrow", 15, 21);
	}

	/**
	 * Builds the hidden attacking force from User.combatAssets. Powerups are only grouped by
	 * asset; every other asset is copied into its state's button and placed invisibly on the
	 * bottom-corner tile with physics bodies off. Its health is summed into both user totals, and
	 * the copy is linked back to the original through associatedActor. With no units both totals
	 * stay 0, 0*100/0 is NaN, and the int cast of Math.ceil(NaN) gives 0, so the bar reads 0%.
	 */
	public void prePlaceCombatAssets() {
		currentUserHealth = 0;
		initialUserMaxHealth = 0;
		prePlacedUserAssets.clear();
		buttonMap.clear(); 
		MyTileActor bottomTile = MyTileActor.getTileActorAt(Config.mapStartX + 1, Config.mapStartY + 1);
		for(UserAsset uAsset : User.combatAssets) {
			Asset asset = uAsset.getAsset();
			if(asset.isPowerup()) {
				// The map lookup creates each powerup asset's list on first sight so later
				// duplicates append to the same list.
				if(!powerupUserAssets.containsKey(asset))
					powerupUserAssets.put(asset, new Array<UserAsset>());
				powerupUserAssets.get(asset).add(uAsset);	
			} else {
				AssetState state = uAsset.getState();
				if(!buttonMap.containsKey(state))
					buttonMap.put(state, new UnitSelectionButton(state));
				UserAsset copiedAsset = buttonMap.get(state).addUserAsset(uAsset);
				// Each unit gets its actor here, hidden, so deployment later only moves and
				// reveals it rather than creating actors.
				CombatActor placedActor = preplace(copiedAsset, bottomTile);
				currentUserHealth += placedActor.getHealth();
				initialUserMaxHealth += placedActor.getFullHealth();
				prePlacedUserAssets.add(copiedAsset);
				// Registering this menu as damage listener is what keeps currentUserHealth in step
				// during combat.
				placedActor.addDamageListener(this);
				uAsset.associatedActor = placedActor;
			}
		}
		
		// init and set initial HP bar on HP widget
		int initialUserPercentHealth = (int) Math.ceil(currentUserHealth * 100 / initialUserMaxHealth);
		KiwiGame.uiStage.getActiveEnemyModeHud().updatePlayerHPProgressBar(initialUserPercentHealth);
	}

	public Map<Asset, Array<UserAsset>> getPowerupAssetMap() {
		return powerupUserAssets;
	}
 
	/**
	 * Both enemy health setters must be called before startAttack snapshots startingEnemyHealth;
	 * otherwise the enemy side reads as 0.
	 */
	public void setCurrentEnemyHealth(float currentEnemyHealth) {
		this.currentEnemyHealth = currentEnemyHealth;
	}

	public void setInitialEnemyMaxHealth(float initialEnemyMaxHealth) {
		this.initialEnemyMaxHealth = initialEnemyMaxHealth;
	}
	
	/**
	 * place() followed by hiding and disabling bodies, so the unit exists but neither shows nor
	 * collides until UnitSelectionButton.add activates it.
	 */
	private CombatActor preplace(UserAsset uAsset, MyTileActor tile) {
		CombatActor placedActor = place(uAsset, tile, false);
		placedActor.setVisible(false);
		placedActor.deactivateBodies();
		return placedActor;
	}

	/**
	 * Writes the tile position and the actor class (defensive or attacking) into the asset, then
	 * lets the asset create its own actor and turns it toward angleToOrigin.
	 */
	public CombatActor place(UserAsset uAsset, MyTileActor tile, boolean isDefense) {
		uAsset.xpos = tile.isoX;
		uAsset.ypos = tile.isoY;
		uAsset.actorClass = isDefense ? DefensiveCombatActor.class : AttackingCombatActor.class;
		String isAllianceUnit = uAsset.getProperty("unit_source");
		CombatActor placedActor = (CombatActor) uAsset.place();
		// back up the 'unit_source' property and restore it after placing
		if (isAllianceUnit != null)
			uAsset.setProperty("unit_source", isAllianceUnit);
		placedActor.setWalkDirectionAsset((int)angleToOrigin);
		return placedActor;
	}

	public float getCurrentUserHealth() {
		return currentUserHealth;
	}

	public float getInitialUserMaxHealth() {
		return initialUserMaxHealth;
	}

	/**
	 * Picks the tile on the nearest inner map edge in line with the tapped tile. Coordinates are
	 * shifted so the near edge is 0, and the four edge distances are compared with ties going
	 * right, left, up, down. Example: with mapStartX=-20 and mapEndX=20, a tap at (15,0) gives
	 * newIsoX=34, right=4, left=34, up=19 and down=19, so the result is (19,0).
	 */
	private MyTileActor getPlacementTile(MyTileActor tappedTile) {
		int finalTileX = Config.mapEndX - 1;
		int finalTileY = Config.mapEndY - 1;
		/*
		 * finds the nearest edge tile w.r.t. Tapped Tile
		 * finalTileX, finalTileY will be the cordinates of that tile
		 */
		int newIsoX = tappedTile.isoX + Math.abs(Config.mapStartX + 1);
		int newIsoY = tappedTile.isoY + Math.abs(Config.mapStartY + 1);
		int distanceFromRight = Math.abs(Config.mapEndX - 1) + Math.abs(Config.mapStartX + 1) - newIsoX;
		int distanceFromLeft = newIsoX;
		int distanceFromUp = Math.abs(Config.mapEndY - 1) + Math.abs(Config.mapStartY + 1) - newIsoY;
		int distanceFromDown = newIsoY;
		int lowestDistance = Math.min(Math.min(distanceFromRight, distanceFromLeft) , Math.min(distanceFromUp, distanceFromDown));
		if(lowestDistance == distanceFromRight) {
			finalTileX = Config.mapEndX - 1;
			finalTileY = tappedTile.isoY;
		} else if(lowestDistance == distanceFromLeft) {
			finalTileX = Config.mapStartX + 1;
			finalTileY = tappedTile.isoY;
		} else if(lowestDistance == distanceFromUp) {
			finalTileX = tappedTile.isoX;
			finalTileY = Config.mapEndY - 1;
		} else if(lowestDistance == distanceFromDown) {
			finalTileX = tappedTile.isoX;
			finalTileY = Config.mapStartY + 1;
		}
		return MyTileActor.getTileActorAt(finalTileX, finalTileY);
	}

	/**
	 * Deploys every unit type at once. Each button gets its own 2x2 block starting at
	 * (startX,startY), and its units cycle through the block with i % 4. After each type the next
	 * block's start moves away from the origin by growing multiples of 3, alternating sides
	 * through direction. The camera then zooms to the average of the block starts.
	 */
	private void placeAll(MyTileActor tappedTile) {
		MyTileActor unitPlacementOriginTile = getPlacementTile(tappedTile);
		angleToOrigin = unitPlacementOriginTile.getAngle(MyTileActor.getTileActorAt(0, 0));
		int startX = unitPlacementOriginTile.isoX, startY = unitPlacementOriginTile.isoY;
		float rectangleMaxX = -Config.getGameWidth(), rectangleMaxY = -Config.getGameHeight(),
				rectangleMinX = Config.getGameWidth(), rectangleMinY = Config.getGameHeight(); 
		int tmpStartX = 0, tmpStartY = 0, sumStartX = 0, sumStartY = 0, xCount = 0, yCount = 0;
		List<MyTileActor> freeTiles = new ArrayList<MyTileActor>();
		MyTileActor chosenTile = MyTileActor.getTileActorAt(0,0);
		int direction = -1, counter = 0;
		for(UnitSelectionButton button : buttonMap.values()) {
			// Debug log of each button's state id as deployment iterates.
			EventLogger.GENERAL.debug("PRINT", button.getPayload().id+"");
			// Sums are taken before the start is advanced, so the pan target averages the block
			// starts actually used.
			sumStartX += startX;
			sumStartY += startY;
			xCount++;
			yCount++;
			int availableUnitCount = button.getAvailableCount();
			freeTiles.clear();
			freeTiles = getPlacementTiles(MyTileActor.getTileActorAt(startX, startY), freeTiles); 
			int minIsoY = Config.TRAIN_TILES_START_ISOY;
			// First pass: the lowest isoY among the tiles this type will use, starting from
			// TRAIN_TILES_START_ISOY, sets how far train tiles must be skipped.
			if(User.hasAlliance()) {
				for (int i = 0; i < availableUnitCount; i++) {
					chosenTile = freeTiles.get(i % freeTiles.size());
					if(chosenTile.isoY < minIsoY)
						minIsoY = chosenTile.isoY;
				}
			}
			for (int i = 0; i < availableUnitCount; i++) {
				chosenTile = freeTiles.get(i % freeTiles.size());
				// A unit landing on an alliance train tile is moved along the Y axis past the
				// train. Example: with TRAIN_TILES_START_ISOY 10 and minIsoY 8, it moves 3 tiles.
				if(User.hasAlliance() && User.getUserAlliance().getAllianceTrain().isTrainTile(chosenTile)) {
					chosenTile = (MyTileActor)chosenTile.getNextTileActorOnYAxis(Config.TRAIN_TILES_START_ISOY - minIsoY + 1);
				}
				button.add(chosenTile);
			}
			// Bounds use only the last tile chosen for this type.
			if(chosenTile.getX() < rectangleMinX) rectangleMinX = chosenTile.getX();
			if(chosenTile.getY() < rectangleMinY) rectangleMinY = chosenTile.getY();
			if(chosenTile.getX() > rectangleMaxX) rectangleMaxX = chosenTile.getX();
			if(chosenTile.getY() > rectangleMaxY) rectangleMaxY = chosenTile.getY();
			counter++;
			startX = unitPlacementOriginTile.isoX;
			startY = unitPlacementOriginTile.isoY;
			// An origin on isoX 0 spreads groups along X, and one on isoY 0 spreads them along Y.
			// Example: direction starts at -1 and flips after each type, so successive starts are
			// offset 0, -3, +6, -9 from the origin.
			if(unitPlacementOriginTile.isoX == 0) {
				startX += counter*direction*3;
			} else if(unitPlacementOriginTile.isoY == 0) {
				startY += counter*direction*3;
			} else {
				// Off the axes, tmpStartY keeps shrinking by 3 for one side and tmpStartX keeps
				// growing by 3 for the other, and the moved coordinate depends on which edge the
				// origin sits on.
				if(direction > 0) {
					if(Math.abs(unitPlacementOriginTile.isoX) == Math.abs(Config.mapStartX) - 1) {
						tmpStartY -= 3;
						startY += tmpStartY;
					} else {
						tmpStartY -= 3;
						startX += tmpStartY;
					}
				} else {
					if(Math.abs(unitPlacementOriginTile.isoY) == Math.abs(Config.mapStartY) - 1) {
						tmpStartX += 3;
						startX += tmpStartX;
					} else {
						tmpStartX += 3;
						startY += tmpStartX;
					}
				}
			}

			// When both coordinates have reached the edge limit (a corner), both are pulled back
			// inward by the overshoot. Example: limit 19, startX 22 and startY 19 give extraSize
			// 3, so startX becomes 19 and startY becomes 16.
			if(Math.abs(startX) >= Math.abs(Config.mapStartX) - 1 && Math.abs(startY) >= Math.abs(Config.mapStartY) - 1) {
				int extraSize = 0;
				if(Math.abs(startX) > Math.abs(Config.mapStartX) - 1)
					extraSize = Math.abs(startX) - (Math.abs(Config.mapStartX) - 1);
				else
					extraSize = Math.abs(startY) - (Math.abs(Config.mapStartY) - 1);
				if(startX > 0) 
					startX -= extraSize; 
				else 
					startX += extraSize; 
				if(startY > 0) 
					startY -= extraSize;
				else
					startY += extraSize;
			}
			direction = -direction;
		}
		KiwiGame.gameStage.showBoundaries(false);
		// pan to center of all tiles
		if(xCount > 0) {
			MyTileActor panTile = MyTileActor.getTileActorAt(sumStartX/xCount, sumStartY/yCount);
			KiwiGame.gameStage.zoomTo(panTile, 1.5f, Config.DEFAULT_ZOOM);
		}
		KiwiGame.uiStage.getActiveEnemyModeHud().hideInfoMessage();
	}

	/**
	 * Appends the BATCH_TILES_COUNT square of tiles starting at the given tile, X outer then Y
	 * inner. The block is shifted back one tile when the start sits on the last usable row or
	 * column. Example: (19,5) with mapEndX 20 gives (18,5), (18,6), (19,5), (19,6).
	 */
	private List<MyTileActor> getPlacementTiles(TileActor tileActor, List<MyTileActor> freeTiles) {
		int startX;
		if (tileActor.isoX == Config.mapEndX - 1) {
			startX = tileActor.isoX - BATCH_TILES_COUNT + 1;
		} else {
			startX = tileActor.isoX;
		}
		int startY;
		if (tileActor.isoY == Config.mapEndY - 1) {
			startY = tileActor.isoY - BATCH_TILES_COUNT + 1;
		} else {
			startY = tileActor.isoY;
		}

		for(int isoX = startX; isoX < startX + BATCH_TILES_COUNT; isoX ++) {
			for(int isoY = startY; isoY < startY + BATCH_TILES_COUNT; isoY ++) {
				freeTiles.add(MyTileActor.getTileActorAt(isoX, isoY));
			}
		}
		return freeTiles;
	}

	@Override
	public void layout() {
		super.layout();
		align(Alignment.LEFT_BOTTOM);
	}

	/**
	 * Taps either drop a testbed defender, using the window's chosen asset and level, on a tile
	 * inside the base, or deploy the whole force and start the attack. The second path runs only
	 * with units available, in SELECTION mode and outside visit mode. startAttack leaves
	 * SELECTION, so later taps do not deploy again.
	 */
	public void onTap(MyTileActor tile) {
		if(isTestbedDefenseModeActive) {
			if(tile.isInsideBaseArea()) {
				Asset asset = getTestbedDefenseWindow().getAsset();
				if(asset != null) {
					int level = getTestbedDefenseWindow().getLevel(asset);
					defensiveTestbedActors.add(place(getRandomUserAsset(asset, level, true), tile, true));
				}
			}
		} else if(!User.combatAssets.isEmpty() && Config.currentCombatMode == Config.CombatMode.SELECTION && !Config.isVisitMode()) {
			placeAll(tile);
			startAttack();
		}
	}

	/**
	 * Returns every deployed attacking actor to its button's free queue and takes it off the
	 * stage, then removes bot actors as well.
	 */
	private void removeAllAttackUnits() {
		for(int i = 0; i < prePlacedUserAssets.size; i++) 
			remove((AttackingCombatActor)prePlacedUserAssets.get(i).associatedActor);
		AttackingCombatActor.removeBotActors();
	}

	/**
	 * Removes the defenders dropped in testbed mode and clears damage from every actor in the
	 * asset-state map, so the base is whole for the next test attack.
	 */
	private void clearTestbed() {
		int i;
		for(i = 0; i < defensiveTestbedActors.size; i++)
			KiwiGame.gameStage.removeActor(defensiveTestbedActors.get(i));
		defensiveTestbedActors.clear();
		for(List<UserAsset> userAssets : UserAsset.assetStateMap.values())
			for(i = 0; i < userAssets.size(); i++)
				userAssets.get(i).associatedActor.removeDamage();
	}

	public void onTap(AttackingCombatActor actor) {
		remove(actor);
	}

	/**
	 * Looks up the button by the actor's asset state; the copied asset keeps the same state as the
	 * original, so the key matches.
	 */
	private void remove(AttackingCombatActor actor) {
		if (actor != null) {
			UnitSelectionButton button = buttonMap.get(actor.userAsset.getState());
			button.remove(actor);
		}
	}

	private void initializeLayout() {
		initializeSelectionMenu();
	}

	/**
	 * Rebuilds the deployment HUD: a return-home button, three test buttons only outside
	 * production and visit mode, and a next-enemy button only in matchmaking.
	 */
	private void initializeSelectionMenu() {
		clear();
		selectionMenu = new Container();
		Container attackButtons = new Container(this);
		Container returnButtonContainer = new Container(getBgPlayerHPAsset());
		returnButtonContainer.setListener(this);
		Cell<TextButton> textButtonCell = returnButtonContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H,
				WidgetId.COMBAT_RETURN_BASE_BUTTON,
				UiText.RETURN_HOME.getText(),
				KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).expand().left().bottom().padLeft(UIProperties.SIX.getValue()).padBottom(UIProperties.SIX.getValue());
		TextureAssetImage returnArrowImage = new TextureAssetImage(getIconReturnHomeArrow());
		// The arrow is drawn over the button but must not take its touches.
		returnArrowImage.setTouchable(Touchable.disabled);
		returnArrowImage.setX(UIProperties.TWENTY_FOUR.getValue());
		returnArrowImage.setY(UIProperties.TWELVE.getValue());
		textButtonCell.getWidget().addActor(returnArrowImage);
		attackButtons.add(returnButtonContainer).expand().left().bottom();
		if (!Config.isVisitMode()) {
			if (!ServerConfig.isProduction()) {
				attackButtons.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H,
						WidgetId.TEST_ATTACK,
						UiText.TEST_ALL.getText(),
						KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).left().padLeft(UIProperties.TWO.getValue());
				attackButtons.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H,
						WidgetId.TEST_ATTACK_ATTACKING_UNITS_BUTTON,
						UiText.ATTACK.getText(),
						KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).left().padLeft(UIProperties.TWO.getValue());
				attackButtons.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H,
						WidgetId.TEST_ATTACK_DEFENSIVE_UNITS_BUTTON,
						UiText.DEFENCE.getText(),
						KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).left().padLeft(UIProperties.TWO.getValue());
			}
		}
		if(Config.isMatchMakingMode()) {
			Container nextEnemyButtonContainer = new Container(getBgPlayerHPAsset()) {
				@Override
				public void draw(SpriteBatch batch, float parentAlpha) {
					backgroundAsset.getAsset().flip(true, false);
					super.draw(batch, parentAlpha);
					backgroundAsset.getAsset().flip(true, false);
				}	
			};
			nextEnemyButtonContainer.setListener(this);
			nextEnemyButtonContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H,
					WidgetId.CHOOSE_ANOTHER_ENEMY_BUTTON,
					UiText.NEXT_ENEMY.getText(),
					KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).expand().right().bottom().padRight(UIProperties.SIX.getValue()).padBottom(UIProperties.SIX.getValue());
			attackButtons.add(nextEnemyButtonContainer).expand().right().bottom();
		}

		selectionMenu.add(attackButtons).expand().fill().left();
		add(selectionMenu).width(Config.HUD_BOTTOM_WIDTH).expand().fill().left();
	}

	/**
	 * Replaces the deployment HUD with the auto-attack toggle and, for a boss, the wave countdown
	 * label. A test-mode reattack skips this, so autoAttackButton and timeLeftLabel keep their
	 * earlier state.
	 */
	private void initializeAttackMenu() {
		clear();
		if(!Config.TEST_MODE_ATTACK || !isTestbedReattack) {
			KiwiGame.uiStage.getActiveEnemyModeHud().addAttackWidget();
			Container attackButtons = new Container(this);
			autoAttackButton = (TextButton)attackButtons.addContextMenuLargeTextButton(UiAsset.ICON_ATTACK,
				WidgetId.COMBAT_START_ATTACK_AUTO_BUTTON,
				UiText.AUTO_ATTACK.getText(),
				KiwiGame.getSkin().getHybrea11TextButtonStyle(CustomSkin.FontColor.CUSTOMBLUE),
				UIProperties.FOURTY_SIX.getValue(),
				UIProperties.TEN.getValue()).expand().left().getWidget();

			add(attackButtons).width(Config.HUD_BOTTOM_WIDTH).expand().left();
			if(Config.isEnemyBoss())
				initializeBossTimer();
		}
	}

	/**
	 * Counts matchmaking attacks inside a rolling window. The count restarts at 1 when no previous
	 * time is stored, when the stored count is "-1" (set by a boss win), or when more than
	 * BOSS_RAID_WAR_RESET_TIME seconds have passed (default 7200); otherwise it is incremented. A
	 * button status of 0 is also turned back to -1 before the boss raid is run.
	 */
	private void updatePVPAttackParams() {
		long currentTime = Utility.getCurrentEpochTimeOnServer();
		if(User.getPreference(Config.BOSS_PREVIOUS_PVP_ATTACK_TIME) != null) {
			if(User.getPreference(Config.BOSS_DAILY_PVP_ATTACKS).equals("-1")) {
				User.setPreference(Config.BOSS_DAILY_PVP_ATTACKS, 1);
				User.setPreference(Config.BOSS_PREVIOUS_PVP_ATTACK_TIME, currentTime);
			} else {
				long previousAttackTime = Long.parseLong(User.getPreference(Config.BOSS_PREVIOUS_PVP_ATTACK_TIME));
				int previousAttacks = Integer.parseInt(User.getPreference(Config.BOSS_DAILY_PVP_ATTACKS));
				if(currentTime - previousAttackTime > GameParameter.GameParam.BOSS_RAID_WAR_RESET_TIME.getIntValue(2*3600)) {
					User.setPreference(Config.BOSS_DAILY_PVP_ATTACKS, 1);
					User.setPreference(Config.BOSS_PREVIOUS_PVP_ATTACK_TIME, currentTime);
				} else {
					User.setPreference(Config.BOSS_DAILY_PVP_ATTACKS, previousAttacks + 1);
				}
			}
		} else {
			User.setPreference(Config.BOSS_DAILY_PVP_ATTACKS, 1);
			User.setPreference(Config.BOSS_PREVIOUS_PVP_ATTACK_TIME, currentTime);
		}
		String buttonStatus = User.getPreference(Config.BOSS_WAR_BUTTON_STATUS);
		if(buttonStatus == null)
			User.setPreference(Config.BOSS_WAR_BUTTON_STATUS, "-1");
		else {
			int buttonStatusInInt = Integer.parseInt(buttonStatus);
			if(buttonStatusInInt == 0)
				User.setPreference(Config.BOSS_WAR_BUTTON_STATUS, "-1");
		}
		
		User.executeBossRaid();
	}
	
	
	/**
	 * Update boss params after every match
	 */
	private void updateBossParams() {
		long currentTime = Utility.getCurrentEpochTimeOnServer();
		long attempts = User.getPreference(Config.BOSS_ATTEMPT_NUMBER, 0L);
		User.setPreference(Config.BOSS_ATTEMPT_NUMBER, 1+attempts);
		if(battleWon) {
			UserAsset.deleteBossProperties();
			User.setPreference(Config.BOSS_LAST_WAR_VICTORY_STATUS, "1");
			User.setPreference(Config.BOSS_DAILY_PVP_ATTACKS, "-1");
			User.setPreference(Config.BOSS_ATTEMPT_NUMBER, 0);
			User.setPreference(Config.BOSS_APPEAR_NUMBER, 0);
			if(Integer.parseInt(User.getPreference(Config.BOSS_WAR_BUTTON_STATUS)) == 1)
				User.setPreference(Config.BOSS_WAR_BUTTON_STATUS, "0");
			User.setPreference(Config.BOSS_IS_BOSS_RAID_SHOW, "" + Config.BOSS_WARSTATUS.DEACTIVATED.ordinal()); 
			User.setPreference(Config.BOSS_HEALTH, "");
		} else {
			User.setPreference(Config.BOSS_LAST_WAR_VICTORY_STATUS, "0");
		}
		User.setPreference(Config.BOSS_LAST_BOSS_WAR_COMPLETED_TIME, currentTime);
	}

	/**
	 * Switches the HUD and mode to ATTACK, logs the attack, and notifies quest events
	 * (ENEMY_ATTACK only for non-faction enemies). It then snapshots both healths and the start
	 * time for later reporting.
	 */
	private void startAttack() {
		initializeAttackMenu();
		Config.currentCombatMode = Config.CombatMode.ATTACK;

		if(!User.isEnemyFactionUser() && Config.getCurrentSwitchMode().isUpdateEnemy()) {
			UserAttackedLogs.newAttackLogEntry(User.getUserId(), User.getEnemyUserId());
		}
		GameEventTask.notifyAction(GameEvent.ATTACK);
		if (!User.isEnemyFactionUser()) {
			GameEventTask.notifyAction(GameEvent.ENEMY_ATTACK);
		}
		startingEnemyHealth = currentEnemyHealth;
		startingUserHealth = currentUserHealth;
		actualAttackStartTime = Utility.getCurrentEpochTimeOnServer();
		Tournament.initData();
		// The alliance train is activated only when no guided task is focused.
		if(!KiwiGame.uiStage.getGuidedTaskGroup().hasFocusedTask() && User.hasAlliance())
			User.getUserAlliance().getAllianceTrain().setActive();

		// A boss already damaged at start is treated as dead, so no waves are generated.
		if(Config.isEnemyBoss()) {
			MyPlaceableActor boss = UserAsset.getFirstActor(AssetHelper.getAsset("ranulf").getLastState());
			if(boss != null)
				bossDead = boss.isDamaged();
		}

	}

	public boolean isAutoAttack() {
		return underAutoAttack;
	}

	/**
	 * Toggling starts or stops auto attack on all attackers and swaps the button colors. The
	 * previous font color is saved so it can be restored, and each on-off stretch in server
	 * seconds is added to autoAttackDuration.
	 */
	private void toggleAutoAttackButton() {
		if (!underAutoAttack) {
			//start auto attack
			AttackingCombatActor.startAllAutoAttack();
			autoAttackButtonColor = autoAttackButton.getStyle().fontColor;
			autoAttackButton.setColor(autoAttackButtonEnableColor);
			autoAttackButton.getStyle().fontColor = autoAttackButtonEnableColor;
			autoAttackStartTime = Utility.getCurrentEpochTimeOnServer();
		} else {
			//end auto attack
			AttackingCombatActor.endAllAutoAttack();
			autoAttackButton.setColor(Color.WHITE);
			autoAttackButton.getStyle().fontColor = autoAttackButtonColor;
			autoAttackDuration += Utility.getCurrentEpochTimeOnServer() - autoAttackStartTime;
		}
		underAutoAttack = !underAutoAttack;
	}

	@Override
	public void click(WidgetId widgetId) {
		MyTileActor bottomTile;
		// Any button press hides the deployment boundaries first.
		KiwiGame.gameStage.showBoundaries(false);

		switch(widgetId) {
		case COMBAT_START_ATTACK_BUTTON:
			startAttack();
			break;
		case COMBAT_START_ATTACK_AUTO_BUTTON:
			toggleAutoAttackButton();
			break;
		case COMBAT_RETURN_BASE_BUTTON:
			User.switchToCurrentBase();
			break;
		case CHOOSE_ANOTHER_ENEMY_BUTTON:
			User.setPrevEnemyUserId(User.getEnemyUserId());
			User.setPrevEnemyUserShard(User.getUserEnemy().getShard());
			User.navigateToEnemyBase(Config.RANDOM_ENEMY, Config.SwitchMode.ENEMY_MATCHMAKING , true);
			break;
		case TEST_ATTACK_DEFENSIVE_UNITS_BUTTON:
			Config.TEST_MODE_ATTACK = true;
			// The testbed defense window's visibility decides the toggle, and
			// isTestbedDefenseModeActive mirrors it so onTap knows whether taps place defenders.
			if(getTestbedDefenseWindow().isVisible()) {
				getTestbedDefenseWindow().deactivate();
				isTestbedDefenseModeActive = false;
			} else {
				getTestbedDefenseWindow().activate();
				isTestbedDefenseModeActive = true;
			}
			break;
		case TEST_ATTACK_ATTACKING_UNITS_BUTTON:
			Config.TEST_MODE_ATTACK = true;
			if(getTestbedAttackWindow().isVisible()) {
				getTestbedAttackWindow().deactivate();
			} else {
				getTestbedAttackWindow().activate();
			}
			break;
		case TEST_ATTACK:
			Config.TEST_MODE_ATTACK = true;
			// Test-all deploys from the bottom-corner tile as if the user had tapped it.
			bottomTile = MyTileActor.getTileActorAt(Config.mapStartX + 1, Config.mapStartY + 1);
			onTap(bottomTile);
			break;
		case COMBAT_LOAD_TESTBED_ATTACK_BUTTON:
			loadAttackUnitsFromTestbed();
			getTestbedAttackWindow().deactivate();
			break;
		case CLOSE_BUTTON:
			User.switchToCurrentBase();
			break;
		default:
			break;
		}
	}

	/**
	 * Replaces the user's combat force with testbed units. The old actors are withdrawn first,
	 * then for each combat asset with a positive count the chosen number of random assets at the
	 * chosen level is added, and the new force is pre-placed again.
	 */
	public void loadAttackUnitsFromTestbed() {
		removeAllAttackUnits();
		User.combatAssets.clear();
		List<Asset> combatAssets = AssetHelper.getCombatAssets();
		for(Asset asset : combatAssets) {
			int count = getTestbedAttackWindow().getCount(asset);
			if(count > 0) {
				int level = getTestbedAttackWindow().getLevel(asset);
				for(int i = 0; i < count; i++) {
					UserAsset uAsset = getRandomUserAsset(asset, level, false);
					User.combatAssets.add(uAsset);
				}
			}
		}
		prePlaceCombatAssets();
	}

	/**
	 * Builds a throwaway asset at the asset's last state with an id in 10000..19999, owned by the
	 * enemy for defenders and by the user otherwise.
	 */
	private UserAsset getRandomUserAsset(Asset asset, int level, boolean isEnemyAsset) {
		UserAsset uAsset = new UserAsset();
		uAsset.id = random.nextInt(10000) + 10000;
		uAsset.setState(asset.getLastState());
		uAsset.setLevel(level);
		uAsset.xpos = 0;
		uAsset.ypos = 0;
		uAsset.userId = isEnemyAsset ? User.getEnemyUserId() : User.getUserId();
		uAsset.flipStatus = false;
		return uAsset;
	}

	/**
	 * Created lazily, added to the UI stage once with its top edge at y 480, and started hidden.
	 */
	private TestbedDefenseSelectWindow getTestbedDefenseWindow() {
		if(testbedDefenseWindow == null) {
			testbedDefenseWindow = new TestbedDefenseSelectWindow();
			KiwiGame.uiStage.addActor(testbedDefenseWindow);
			testbedDefenseWindow.setX(KiwiGame.uiStage.getHudGroup().getX());
			testbedDefenseWindow.setY(480 - testbedDefenseWindow.getHeight());
			testbedDefenseWindow.deactivate();
		}
		return testbedDefenseWindow;
	}

	private TestbedAttackSelectPopup getTestbedAttackWindow() {
		if(testbedAttackPopup == null) {
			testbedAttackPopup = new TestbedAttackSelectPopup();
			testbedAttackPopup.setListener(this);
			testbedAttackPopup.deactivate();
		}
		return testbedAttackPopup;
	}

	/**
	 * The popup is built once around the powerupUserAssets map and refreshed on every call, so
	 * callers always see current counts.
	 */
	public PowerUpPopUp getPowerupPopup() {
		if(powerupPopup == null) {
			powerupPopup = IntlObjGeneratorFactory.getIntlPopupObj(PowerUpPopUp.class, new Object[]{powerupUserAssets,}, Map.class);
		}
		powerupPopup.updatePowerups();
		return powerupPopup;
	}

	/**
	 * Sets the timeout in milliseconds from the boss level's duration or the normal attack timeout
	 * (seconds * 1000) and starts the clock. The countdown is frozen in visit mode and while a
	 * forced guided task runs.
	 */
	public void initializeTimer() {
		if(Config.isEnemyBoss()) {
			totalAttackTime = BossLevel.getCurrentBossLevel().getAttackDuration() * 1000;
		} else {
			totalAttackTime = AssetHelper.getAttackTimeOutInSecs() * 1000;
		}
		KiwiGame.uiStage.getActiveEnemyModeHud().initializeTimer(totalAttackTime);
		attackStartTime = Utility.getCurrentEpochTimeMillisOnServer();
		shouldUpdateTimer = !Config.isVisitMode() && !KiwiGame.uiStage.getGuidedTaskGroup().hasForcedTask();
		isUnderForcedGuidedTask = KiwiGame.uiStage.getGuidedTaskGroup().hasForcedTask();
	}

	/**
	 * Pushes elapsed time to the HUD each frame and acts once it passes totalAttackTime. Still
	 * deploying shows the timed-out popup; mid-attack it ends the attack.
	 */
	private void updateTimer() {
		long currentEpochTime = Utility.getCurrentEpochTimeMillisOnServer();
		long elapsedTime = (currentEpochTime - attackStartTime);
		KiwiGame.uiStage.getActiveEnemyModeHud().updateTimer((int)elapsedTime, false, isUnderForcedGuidedTask);
		if (elapsedTime > totalAttackTime) {
			KiwiGame.uiStage.getActiveEnemyModeHud().updateTimer((int)totalAttackTime, true, isUnderForcedGuidedTask);
			if(Config.currentCombatMode != Config.CombatMode.ATTACK) {
				PopupGroup.addPopUp(new GenericJamPopup(UiText.TIMED_OUT.getText(), UiText.RETURN_TO_BASE.getText(), UiText.RETURN.getText(), WidgetId.COMBAT_RETURN_BASE_BUTTON, this));
				shouldUpdateTimer = false;
			} else {
				EventLogger.GENERAL.debug("END ATTACK", "Timed Out in ATTACK Mode");
				// set the result before ending the attack, so that it is reported
				if(attackResultMode != AttackResultMode.KILLED)
					attackResultMode = AttackResultMode.TIMEDOUT;
				endAttack();
				shouldUpdateTimer = false;
			}

		}
	}

	/**
	 * Ends the attack two seconds later through the timeout path instead of at once. Example: 30 s
	 * into a 180000 ms attack, totalAttackTime becomes 32000. It is only ever shortened, and the
	 * HUD buttons are disabled meanwhile.
	 */
	private void delayedEndAttack() {
		long currentEpochTime = Utility.getCurrentEpochTimeMillisOnServer();
		long newTimeout = currentEpochTime - attackStartTime + 2000;
		KiwiGame.uiStage.getActiveEnemyModeHud().disableAllButtons(true);
		if(newTimeout < totalAttackTime) totalAttackTime = newTimeout;
		shouldUpdateTimer = true;
	}

	/**
	 * Boss waves are driven every frame; the timeout check is skipped entirely in test mode, so
	 * test attacks end only by an explicit endAttack.
	 */
	@Override
	public void act(float delta) {
		super.act(delta);
		if(Config.isEnemyBoss())
			updateBossMap(delta);
		if(shouldUpdateTimer && !Config.TEST_MODE_ATTACK) updateTimer();
	}

	/**
	 * Loads the boss level's wave settings and builds the weighted draw tables; this must precede
	 * any wave generation.
	 */
	private void initializeBoss() {
		maxUnitsBossWar = GameParameter.GameParam.BOSS_RAID_CAP_SUPPLY_OF_COMBAT_UNIT.getIntValue(10);
		BossLevel currentBoss = BossLevel.getCurrentBossLevel();
		maxUnitsPerGeneration = currentBoss.getUnitCount();
		bossCombatUnitString = currentBoss.getUnitMap();
		unitGenerationDuration = currentBoss.getUnitRegenerationDuration();
		bossPowerupMapString = currentBoss.getPowerupMap();
		powerUpProbability = currentBoss.getPowerupProbability();
		setUpPorbabilityModelForBossMap();
	}

	private void initializeBossTimer() {
		timeLeftLabel = new CustomLabel("", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_32));
		timeLeftLabel.setColor(Color.RED);
		timeLeftLabel.setX((Config.UI_VIEWPORT_WIDTH - timeLeftLabel.getPrefWidth()) / 2 - UIProperties.FIFTEEN.getValue());
		timeLeftLabel.setY(Config.UI_VIEWPORT_HEIGHT - timeLeftLabel.getPrefHeight() - UIProperties.ONE_HUNDRED_AND_TWENTY.getValue());
		KiwiGame.uiStage.getHudGroup().addActor(timeLeftLabel);
	}

	/**
	 * Times here are server epoch seconds. A wave (defenders up to the cap, a possible powerup and
	 * a shockwave) fires each time more than unitGenerationDuration has passed. In the last
	 * BOSS_TIMER_BLINK_DURATION seconds before it, a blinking countdown updated at most once a
	 * second is shown. Example: duration 60, last wave at 1000 and now 1052 gives 52 > 50, so "8
	 * s" remains.
	 */
	private void updateBossMap(float delta) {
		if(Config.isCombatOn() && !bossDead) {
			long currentTime = Utility.getCurrentEpochTimeOnServer();
			if(previousGenerationTime == 0L)
				previousGenerationTime = currentTime;
			// The wave resets previousGenerationTime and hides the label until the next countdown
			// window.
			if(currentTime - previousGenerationTime > unitGenerationDuration) {
				if(currentUnitCount < maxUnitsBossWar)
					generateCombatUnitsForBoss();
				generatePowerUp();
				generateShockWave();
				previousGenerationTime = currentTime;
				timeLeftLabel.setVisible(false);
			}
			if(currentTime - previousGenerationTime > unitGenerationDuration - BOSS_TIMER_BLINK_DURATION) {
				if(timerResetTime == 0 || currentTime - timerResetTime >= 1) {
					String timeduration = Utility.getTimeTextFromDuration((unitGenerationDuration + previousGenerationTime - currentTime)*1000L);
					timeLeftLabel.setText(timeduration);
					timerResetTime = currentTime;
				}
				blinkTimerLabel(delta);
			}
		}
		if(bossDead)
			timeLeftLabel.setVisible(false);
	}

	/**
	 * Centers the shockwave on the boss's tile, pulls attackers toward it and deals the level's
	 * shockwave damage to every attacker.
	 */
	private void generateShockWave() {
		Asset asset = AssetHelper.getAsset("ranulf");
		MyTileActor tile = UserAsset.getFirstActor(asset.getLastState()).getBasePrimaryTile();
		tile.generateWave();
		SoundList.EventSoundList.BONUS_DAMAGE.play();
		AttackingCombatActor.dragUnits(tile, 1);
		AttackingCombatActor.damageAll(BossLevel.getCurrentBossLevel().getShockwaveDpb());
	}

	/**
	 * Draws 0..99 and proceeds when the value is at most powerUpProbability. It then picks a
	 * weighted powerup entry and activates it, unselected by the user, at a living attacker inside
	 * the base. Nothing spawns when no such attacker exists.
	 */
	private void generatePowerUp() {
		if(!bossPowerupMapString.equals("")) {
			int value = new Random().nextInt(100);
			if(value <= powerUpProbability) {
				AttackingCombatActor combatActor = (AttackingCombatActor)getEnemyUnitCoordsForBoss();
				String[] totalUnits = bossPowerupMapString.split(",");
				int randomIndexForCombatAsset = pickRandomPowerUp();
				String[] combatUnitDetails = totalUnits[randomIndexForCombatAsset].split(":");
				Asset asset = AssetHelper.getAsset(combatUnitDetails[0].trim());
				if(combatActor != null) {
					MyPlaceableActor placedActor = Asset.getDummyActor(asset, Integer.parseInt(combatUnitDetails[1].trim()), null, null);
					PowerupCombatActor powerUpActor = (PowerupCombatActor)placedActor;
					powerUpActor.select();
					powerUpActor.activate(combatActor.getX(), combatActor.getY(), false);
					powerUpActor.addDamageListener(this);
				}
			}
		}
	}

	/**
	 * Spawns up to maxUnitsPerGeneration weighted-random defenders. The count is incremented
	 * before the cap check, so the loop stops at the first unit that would exceed maxUnitsBossWar.
	 * The new defenders are then put on auto attack.
	 */
	private void generateCombatUnitsForBoss() {
		if(!bossCombatUnitString.equals("")) {
			int countToBeGenerated = maxUnitsPerGeneration;
			String[] totalUnits = bossCombatUnitString.split(",");
			for(int i = 0; i <countToBeGenerated; i++) {
				int randomIndexForCombatAsset = pickRandomCombatAsset();
				String[] combatUnitDetails = totalUnits[randomIndexForCombatAsset].split(":");
				Asset asset = AssetHelper.getAsset(combatUnitDetails[0].trim());
				currentUnitCount++;
				if(currentUnitCount > maxUnitsBossWar)
					break;
				DefensiveCombatActor defensiveActor = (DefensiveCombatActor)Asset.getDummyActor(asset, Integer.parseInt(combatUnitDetails[1].trim()), null, null);
				defensiveActor.addDamageListener(this);
			}
			AttackingCombatActor.initAutoAttack();
		}
	}

	/**
	 * Returns a random attacker that is alive and stands inside the base area, or null.
	 */
	private CombatActor getEnemyUnitCoordsForBoss() {
		ArrayList<AttackingCombatActor> actorsInsideBaseArea = new ArrayList<AttackingCombatActor>();
		for (AttackingCombatActor attackingCombatActor : AttackingCombatActor.allActors) {
			if (attackingCombatActor.getHealth() > 0 && attackingCombatActor.getBasePrimaryTile().isInsideBaseArea())
				actorsInsideBaseArea.add(attackingCombatActor);
		}

		if (!actorsInsideBaseArea.isEmpty()) {
			return actorsInsideBaseArea.get(new Random().nextInt(actorsInsideBaseArea.size()));
		}
		return null;
	}
	
	/**
	 * Turns the weight fields into percentages summing to 100. Example: "a:1:30,b:2:10" has total
	 * 40, factor 2.5, giving 75 and 25.
	 */
	private void setUpPorbabilityModelForBossMap() {
		float multiplicationFactor;
		float totalProbaility = 0;
		int index = 0;
		String[] totalUnits;
		if(!bossCombatUnitString.equals("")) {
			totalUnits = bossCombatUnitString.split(",");
			unitProbabilityDetails = new float[totalUnits.length];
			for(String unit : totalUnits) {
				float probability = Integer.parseInt(unit.split(":")[2].trim());
				unitProbabilityDetails[index++] = probability;
				totalProbaility += probability;
			}
			multiplicationFactor = 100/totalProbaility;
			for(int i = 0; i < unitProbabilityDetails.length; i++) {
				unitProbabilityDetails[i] = unitProbabilityDetails[i] * multiplicationFactor;
			}
		}
		if(!bossPowerupMapString.equals("")){
			index = 0;
			totalUnits = bossPowerupMapString.split(",");
			powerupProbabilityDetails = new float[totalUnits.length];
			totalProbaility = 0;
			for(String powerup : totalUnits) {
				float probability = Integer.parseInt(powerup.split(":")[2].trim());
				powerupProbabilityDetails[index++] = probability;
				totalProbaility += probability;
			}
			multiplicationFactor = 100/totalProbaility;
			for(int i = 0; i < powerupProbabilityDetails.length; i++) {
				powerupProbabilityDetails[i] = powerupProbabilityDetails[i] * multiplicationFactor;
			}
		}
	}
	
	/**
	 * Cumulative draw over the percentages. Example: with 75 and 25, values 0..74 return 0 and
	 * 75..99 return 1. The final return 0 covers a value left above the float sum.
	 */
	private int pickRandomCombatAsset() {
		int value = new Random().nextInt(100);
		float currentProb = 0;
		int i = 0;
		for(i = 0; i < unitProbabilityDetails.length; i++) {
			currentProb += unitProbabilityDetails[i];
			if(value < currentProb) 
				return i;
		}
		return 0;
	}

	private int pickRandomPowerUp() {
		int value = new Random().nextInt(100);
		float currentProb = 0;
		int i = 0;
		for(i = 0; i < powerupProbabilityDetails.length; i++) {
			currentProb += powerupProbabilityDetails[i];
			if(value < currentProb) 
				return i;
		}
		return 0;
	}
	
	/**
	 * Accumulates frame time and hides the label while the accumulator is between BLINK_AFTER_TIME
	 * and BLINK_AFTER_TIME+1, showing it otherwise and resetting once past that, which produces
	 * the on/off blink.
	 */
	public void blinkTimerLabel(float delta) {
		if(timeLeftLabel != null) {
			if((blinker += delta) > BLINK_AFTER_TIME && (blinker += delta) < BLINK_AFTER_TIME+1) {
				timeLeftLabel.setVisible(false);
			} else {
				timeLeftLabel.setVisible(true);
				if((blinker += delta) > BLINK_AFTER_TIME+1) {
					blinker = 0;
				}
			}
		}
	}

	@Override
	public void doubleClick(WidgetId widgetId) {
	}

	@Override
	public void unfocus() {
	}

	@Override
	public void focus() {
	}

	/**
	 * Rebuilds both user totals from the live attacking actors, for when the force changes outside
	 * the listener callbacks.
	 */
	public void resetAttackHealth() {
		currentUserHealth = 0;
		initialUserMaxHealth = 0;
		for (AttackingCombatActor aActor : AttackingCombatActor.allActors){
			currentUserHealth += aActor.getHealth();
			initialUserMaxHealth += aActor.getFullHealth();
		}
		int currentUserPercentHealth = (int) Math.ceil(currentUserHealth * 100 / initialUserMaxHealth);
		KiwiGame.uiStage.getActiveEnemyModeHud().updatePlayerHPProgressBar(currentUserPercentHealth);
	}

	@Override
	public void onDamage(PlaceableActor actor,	float damage) {
		if (actor instanceof AttackingCombatActor){
			currentUserHealth -= damage;
			if (currentUserHealth <= DAMAGE_PRECISION_ERROR_THRESHOLD)
				currentUserHealth = 0;
			int currentUserPercentHealth = (int) Math.ceil(currentUserHealth * 100 / initialUserMaxHealth);
			KiwiGame.uiStage.getActiveEnemyModeHud().updatePlayerHPProgressBar(currentUserPercentHealth);
			if (currentUserPercentHealth <= 0) {
				delayedEndAttack();
				// The result is set after scheduling, but before the deferred end runs, and
				// updateTimer keeps KILLED over TIMEDOUT.
				attackResultMode = AttackResultMode.KILLED;
				EventLogger.GENERAL.debug("END ATTACK", "Attack end due to user destroyed");
			}
		} else {
			if(!Config.isEnemyBoss() || ((MyPlaceableActor)actor).userAsset.getAsset().isBoss()) {
				currentEnemyHealth -= damage;
				if (currentEnemyHealth <= DAMAGE_PRECISION_ERROR_THRESHOLD)
					currentEnemyHealth = 0;
				int currentEnemyPercentHealth = (int) Math.ceil(currentEnemyHealth * 100 / initialEnemyMaxHealth);
				KiwiGame.uiStage.getActiveEnemyModeHud().updateEnemyHPProgressBar(currentEnemyPercentHealth);
				if (currentEnemyPercentHealth <= 0){
					delayedEndAttack();
					attackResultMode = AttackResultMode.KILLED;
					EventLogger.GENERAL.debug("END ATTACK", "Attack end due to enemy destroyed");
				}
			}
		}
	}

	@Override
	public void onRepair(PlaceableActor actor, float deltaHealth) {
		if (actor instanceof AttackingCombatActor){
			currentUserHealth += deltaHealth;
			currentUserHealth = Math.min(currentUserHealth, initialUserMaxHealth);
			int currentUserPercentHealth = (int) Math.ceil(currentUserHealth * 100 / initialUserMaxHealth);
			KiwiGame.uiStage.getActiveEnemyModeHud().updatePlayerHPProgressBar(currentUserPercentHealth);
		} else {
			if(!Config.isEnemyBoss() || ((MyPlaceableActor)actor).userAsset.getAsset().isBoss()) {
				currentEnemyHealth += deltaHealth;
				currentEnemyHealth = Math.min(currentEnemyHealth, initialEnemyMaxHealth);
				int currentEnemyPercentHealth = (int) Math.ceil(currentEnemyHealth * 100 / initialEnemyMaxHealth);
				KiwiGame.uiStage.getActiveEnemyModeHud().updateEnemyHPProgressBar(currentEnemyPercentHealth);
			}
		}
	}

	@Override
	public void onCompleteDamage(PlaceableActor actor) {

		if(!(actor instanceof AttackingCombatActor) && Config.isEnemyBoss()) {
			MyPlaceableActor defensiveCombatActor =((MyPlaceableActor)actor);
			if(defensiveCombatActor.userAsset.getAsset().isBoss())
				bossDead = true;
			if(defensiveCombatActor.userAsset.isDummyAsset() && defensiveCombatActor.userAsset.getAsset().isUnit() && !defensiveCombatActor.userAsset.getAsset().isPowerup())
				currentUnitCount--;
		}

	}
	
	
	/**
	 * Adds a newly joined attacker's health to both totals, so the percentage stays relative to
	 * the enlarged force.
	 */
	public void addNewActorHealth(float deltaHealth) {
		initialUserMaxHealth += deltaHealth;
		currentUserHealth += deltaHealth;
		int currentUserPercentHealth = (int) Math.ceil(currentUserHealth * 100 / initialUserMaxHealth);
		KiwiGame.uiStage.getActiveEnemyModeHud().updatePlayerHPProgressBar(currentUserPercentHealth);
	}

	/**
	 * Settles the attack once: the mode check makes later calls no-ops because
	 * resetParamsAfterAttack sets the mode to NONE. The order matters, since rewards and server
	 * reports read battleWon and the loot computed first, and the reset clears the looted
	 * resources last.
	 */
	public void endAttack() {

		if(Config.currentCombatMode != Config.CombatMode.ATTACK) 
			return;

		updateResultsAfterAttack();
		updateRewardsAfterAttack();
		updateServerAfterAttack();		
		updateClientParamsAfterAttack();
		updateActorsAfterAttack();
		updateUIAfterAttack();
		resetParamsAfterAttack();
	}

	/**
	 * Computes the destroyed share of the enemy and decides the win, with later rules overriding
	 * earlier ones (mission check, then the boss threshold). Example: initial 1000 and current 350
	 * give 65%, a win against WIN_PERCENTAGE 0.5. It also fixes the result mode, unit losses and
	 * damage done, and in AW mode replaces loot with victory points.
	 */
	public void updateResultsAfterAttack() {
		if(!Config.TEST_MODE_ATTACK) {
			// percentage of the enemy health destroyed
			float percentDamaged = (float)100 * (1 - currentEnemyHealth / initialEnemyMaxHealth);
			if(!User.isEnemyFactionUser()) {
				int medalsWon = User.updateMedalsWon();
				User.getLootedResources().put(DbResource.Resource.MEDAL, medalsWon);
				float winPercentage = GameParameter.GameParam.WIN_PERCENTAGE.getFloatValue();
				battleWon = (percentDamaged >= (100 * winPercentage));
			}

			if(User.isEnemyFactionUser() && User.getCurrentMission() != null) {
				battleWon = User.getCurrentMission().checkMissionResult();
			}

			if(Config.isEnemyBoss()) {
				float winPercentage = GameParameter.GameParam.BOSS_RAID_WIN_PERCENTAGE.getFloatValue(1f);
				battleWon = (percentDamaged >= (100 * winPercentage));
			}

			if(attackResultMode == AttackResultMode.TIMEDOUT || attackResultMode == AttackResultMode.KILLED) {
				// do nothing
			} else {
				attackResultMode = AttackResultMode.RETREAT;
			}

			User.updateUserUnitsLostMap();
			User.updateEnemyUnitsLostMap();
			// calculate damage done
			User.damageDone = (int)(startingEnemyHealth - currentEnemyHealth);

			if(Config.isAWMode()) {
				// reset loot,
				User.getLootedResources().clear();
				User.updateVictoryPoints(battleWon, (int)percentDamaged);
			}
		}
	}

	/**
	 * Caps and applies loot, upgrades the mission asset when a won mission's reward has the form
	 * name:level, and queues boss rewards.
	 */
	private void updateRewardsAfterAttack() {
		if(!Config.TEST_MODE_ATTACK) {
			User.applyCapOnResourceLooted(User.getLootedResources());
			User.updateUserResourceCountInEnemyBase(User.getLootedResources());

			/* Updating the assetlevel after successfull mission */
			if(battleWon && User.getCurrentMission() != null && User.getCurrentMission().getAssetReward() != null) {
				String[] arr = User.getCurrentMission().getAssetReward().split(":");
				if(arr.length==2) {
					String level = arr[1];
					User.getCurrentMissionMetaActor().userAsset.setLevel(Integer.parseInt(level));
					ServerApi.updateAssetLevel(User.getCurrentMissionMetaActor());
				}
			}

			// Boss rewards are comma-separated type:asset:quantity entries sent to the inbox, only
			// up to BOSS_RAID_MAX_LEVEL (default 60).
			if(Config.isEnemyBoss() && battleWon) {
				int bossLevel = User.getUserBossRaidDetail().getBossLevel();
				if(bossLevel <= GameParameter.GameParam.BOSS_RAID_MAX_LEVEL.getIntValue(60)) {
					String rewardString = BossLevel.getCurrentBossLevel().getReward();
					String[] rewards = rewardString.split(",");
					if(!rewardString.trim().equals("") && rewards != null && rewards.length != 0) {
						for(String s: rewards) {
							String[] rewardDetails = s.split(":");
							String rewardType = rewardDetails[0];
							String rewardAsset = rewardDetails[1];
							String quantity	= rewardDetails[2];
							GenericReward.RewardType reward = GenericReward.RewardType.getRewardType(rewardType);
							if(reward != null)
								if(rewardAsset != null)
									if(quantity != null)
										UserInboxReward.add(
												rewardAsset,
												Integer.parseInt(quantity),
												reward,
												UserInboxReward.RewardContextType.BOSS_LEVEL,
												"currentLevel:" + bossLevel,
												null);
						}
					}
				}
			}
		}
	}

	/**
	 * Reports the fight. attackDuration counts seconds from the timer start (attackStartTime is
	 * milliseconds, hence /1000), while the auto-attack share uses the deployment start, floored
	 * at 1 s to avoid dividing by zero. Example: 30 s of auto attack in a 120 s attack gives 25.
	 */
	private void updateServerAfterAttack() {
		if(!Config.TEST_MODE_ATTACK) {
			// update server and remaining resources to server.
			UserAsset.saveAllProperties();
			long attackDuration = Utility.getCurrentEpochTimeOnServer() - (attackStartTime / 1000);
			long actualattackDuration = Math.max(1, Utility.getCurrentEpochTimeOnServer() - actualAttackStartTime);

			// An auto-attack stretch still running is closed here so it counts.
			if(underAutoAttack) {
				autoAttackDuration += Utility.getCurrentEpochTimeOnServer() - autoAttackStartTime;
			}
			int userDamaged, enemyDamaged, autoAttackPercentage = (int)(100 * autoAttackDuration / actualattackDuration);

			// Loss percentages against the starting snapshots. Example: user 800 at start and 200
			// now gives 75; a zero start reports 0.
			if(startingUserHealth == 0) userDamaged = 0;
			else userDamaged = (int) (100 * (1-(currentUserHealth / startingUserHealth)));

			if(startingEnemyHealth == 0) enemyDamaged = 0;
			else enemyDamaged = (int) (100 * (1-(currentEnemyHealth / startingEnemyHealth)));

			if(Config.isAWMode()) {
				User.getLootedResources().clear();
				ServerApi.sendAWBattleEnd(Integer.parseInt(User.getEnemyUserId()), User.vpWon + User.bonusVPWon, null, null, null, null);
			}

			ServerApi.sendLootedResourceToServer(User.getLootedResources(), attackDuration,
					Utility.toLowerCase(attackResultMode.toString()),
					userDamaged, enemyDamaged, battleWon, autoAttackPercentage);

			if(Config.isENFMode()) {
				int value = User.getServerPreference(User.UserPreferenceName.ENF_ATTACK_COUNT, 0);
				User.setServerPreference(User.UserPreferenceName.ENF_ATTACK_COUNT, value+1);
			}

			/* Increasing level and updating the server for boss raid */
			if(Config.isEnemyBoss()) {
				int bossLevel = User.getUserBossRaidDetail().getBossLevel();
				if(battleWon) {
					// A win advances the boss level, capped at BOSS_RAID_MAX_LEVEL + 1 (61 by
					// default).
					bossLevel = Math.min(GameParameter.GameParam.BOSS_RAID_MAX_LEVEL.getIntValue(60) + 1, bossLevel + 1);
				}
				User.getUserBossRaidDetail().update(bossLevel, User.damageDone);
			}
		}
	}

	/**
	 * Closes the powerup popups and runs the win or defeat handling; skipped in test mode.
	 */
	private void updateUIAfterAttack() {
		if(!Config.TEST_MODE_ATTACK) {
			if(powerupPopup != null)  {
				if(powerupPopup.getMessagePopUp() != null)
					powerupPopup.getMessagePopUp().stash();
				powerupPopup.stash();
			}

			if (battleWon)
				User.afterWin();
			else
				User.afterDefeat();
		}
	}

	/**
	 * Runs in test mode too, so units are always withdrawn and combat actors cleaned up.
	 */
	private void updateActorsAfterAttack() {
		PowerupCombatActor.onAttackFinish();
		removeAllAttackUnits();
		DefensiveCombatActor.doStuffOnEndAttack();
		AttackingCombatActor.doStuffOnEndAttack();
	}

	/**
	 * Matchmaking and ENF attacks count toward the boss-raid trigger only if at least
	 * BOSS_MIN_DAMAGE_PVP percent of the enemy was destroyed (default 10).
	 */
	private void updateClientParamsAfterAttack() {
		if(!Config.TEST_MODE_ATTACK) {
			float bossMinDamage = GameParameter.GameParam.BOSS_MIN_DAMAGE_PVP.getFloatValue(10f);
			boolean checkDamageParam = (1 - (currentEnemyHealth / initialEnemyMaxHealth)) >= (bossMinDamage/100);
			//updating PVP attack params for matchmaking 
			if((Config.isMatchMakingMode() || Config.isENFMode()) && checkDamageParam) {
				updatePVPAttackParams();
			}
			//updating boss params
			if(Config.isEnemyBoss()) {
				updateBossParams();
			}
		}
	}

	/**
	 * Must run last: it stops the timer, leaves ATTACK mode and clears loot and boss state. In
	 * test mode it returns to deployment with an empty force and a cleared testbed, ready for
	 * loadAttackUnitsFromTestbed.
	 */
	private void resetParamsAfterAttack() {
		shouldUpdateTimer = false;
		Config.currentCombatMode = Config.CombatMode.NONE;
		LootItemDoober.resetLootItemsMaxCount();
		User.clearResourceLooted();
		BossLevel.resetBoss();

		if(Config.TEST_MODE_ATTACK) {
			Config.currentCombatMode = Config.CombatMode.SELECTION;
			User.combatAssets.clear();
			clearTestbed();
			getTestbedDefenseWindow().clear();
			initializeSelectionMenu();
			isTestbedReattack = true;
		}
	}

	/**
	 * One button per unit state, holding a queue of undeployed copies. The label shows the queue
	 * size, and totalCount counts every copy ever added.
	 */
	private class UnitSelectionButton extends RadioButtonsContainer.RadioSelectButton<AssetState> {
		private Label countLabel;
		private Queue<UserAsset> freeUserAssets = new LinkedList<UserAsset>();
		private int totalCount = 0;

		public UnitSelectionButton(AssetState state) {
			super(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, UiAsset.BUTTON_BLUE_H,
					WidgetId.COMBAT_UNIT_SELECT_BUTTON, state);
			// The button registers itself under its state, so prePlaceCombatAssets finds it on the
			// next lookup.
			buttonMap.put(state, this);
			initializeLayout();
		}

		/**
		 * Copies the asset as the user's attacking unit and queues it as free. The property
		 * objects are assigned, so the copy shares them with the original rather than duplicating
		 * them.
		 */
		private UserAsset addUserAsset(UserAsset uAsset) {
			UserAsset userAsset = new UserAsset(uAsset.id, uAsset.getState(), uAsset.xpos, uAsset.ypos, uAsset.getActivityStartTime(), uAsset.flipStatus);
			userAsset.userAssetProperties = uAsset.userAssetProperties;
			userAsset.properties = uAsset.properties;
			userAsset.setLevel(uAsset.getLevel());
			userAsset.actorClass = AttackingCombatActor.class;
			userAsset.userId = User.getUserId();

			freeUserAssets.add(userAsset);
			setCountLabel();
			totalCount++;
			return userAsset;
		}

		/**
		 * Takes the actor off the stage and requeues its asset, so it can be deployed again.
		 */
		private void remove(AttackingCombatActor actor) {
			KiwiGame.gameStage.removeActor(actor);
			freeUserAssets.add(actor.userAsset);
			setCountLabel();
			setTouchable(Touchable.enabled);
		}

		private void setCountLabel() {
			countLabel.setText("" + freeUserAssets.size());
		}

		private int getAvailableCount() {
			return freeUserAssets.size();
		}

		/**
		 * Deploys the next free unit onto a tile outside the base. It moves and turns the
		 * pre-placed actor, enables its bodies, scatters it on the tile and shows it. A tile
		 * inside the base deploys nothing and consumes no unit.
		 */
		private void add(MyTileActor tile) {
			if(getAvailableCount() > 0 && !tile.isInsideBaseArea()) {
				UserAsset uAsset = freeUserAssets.poll();
				AttackingCombatActor placedActor = (AttackingCombatActor)uAsset.associatedActor;
				if(placedActor != null) {
					placedActor.initializeBasePrimaryTile(tile);
					placedActor.setCurrentRotation((int)angleToOrigin);
					placedActor.activateBodies();
					placedActor.resetActorBasedBodyPosition();
					placedActor.distributeActorRandomlyOnTile();
					placedActor.setVisible(true);
					placedActor.select();
					setCountLabel();
				}
			}
		}

		@Override
		public void setSelected(boolean selected) {
			// The button cannot be selected once its queue is empty.
			super.setSelected(selected && getAvailableCount() > 0);
		}

		private void initializeLayout() {
			// The label text is built from the state's asset id followed by " X ".
			Label unitName = new CustomLabel(getPayload().getAsset().id + " X ", KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
			add(unitName).expand().right();
			countLabel = new CustomLabel(""+getAvailableCount(), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
			add(countLabel).expand().left();
		}
	}

	private class DeploymentListener implements OverlayGroup.OverlayGroupListener {

		/**
		 * Hit-tests the base tiles only and reports the hit as handled when a tile was found.
		 */
		@Override
		public boolean onHit(float x, float y) {
			boolean hitTile = false;

			Actor actor = KiwiGame.gameStage.baseTileGroup.hit(x, y, false);
			if (actor != null && actor instanceof MyTileActor) {
				onTap((MyTileActor)actor);
				hitTile = true;
			}
			return hitTile;
		}
	}
}
