/*
 * Builds a four-bogie train group along a rail tilted 26.5 degrees, with one light for each
 * alliance member in the alliance's comma-separated checked-in property. A tap on any part calls
 * click. Outside enemy mode, for a user not yet in the set, click sends a check-in, appends the
 * user to that property and calls reset, which clears and redraws the lights and refreshes the
 * callout. Otherwise an active train spawns a bot squad whose tier is the number of full groups of
 * five check-ins. usersCheckedIn is the state these steps read and rebuild.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.groups.BaseGroup;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.alliance.AllianceProperty;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.combat.actors.AttackingCombatActor;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.ProbabilityReward;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.TextCallout;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.popups.GenericCharacterMessagePopup;
import com.draviria.animaltown.user.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class AllianceRetentionTrain extends BaseGroup {
	/**
	 * Each troop type is spread over a 2 by 2 block of tiles.
	 */
	private static final int BATCH_TILES_COUNT = 2;
	private static Random random = new Random();

	private TrainCallOutMenu trainCallOutMenu;

	public List<Group> reserveContainers = new ArrayList<Group>();

	private int railtrackOffsetX = Config.convertWidthToUiStageDimension(2500);
	private int railtrackOffsetY = Config.convertWidthToUiStageDimension(75);
	/**
	 * Every piece is lifted by its x times tan of this angle, so it follows the slanted track.
	 */
	private float railTrackAngle = 26.5f;
	private int bogieWidth = Config.convertWidthToUiStageDimension(225);

	int trainFirstBogieOfsetX = Config.convertWidthToUiStageDimension(60);
	int trainFirstBogieOfsetY = 0;

	float lightArrayDistance = Config.convertWidthToUiStageDimension(50);
	int lightArrayOffsetX = Config.convertWidthToUiStageDimension(38);
	int lightArrayOffsetY = Config.convertWidthToUiStageDimension(84);
	private int lightPipWidth = Config.convertWidthToUiStageDimension(35);

	float rimOffsetX = Config.convertWidthToUiStageDimension(21);
	int rimOffsetY = Config.convertWidthToUiStageDimension(81);
	private int rimWidth = Config.convertWidthToUiStageDimension(225);

	/**
	 * Holds the ids lit on the train. reset rebuilds it, and its size divided by five gives the
	 * squad tier.
	 */
	private Set<String> usersCheckedIn = new HashSet<String>();
	private boolean isTrainActive = false;
	private int retentionArmyTileIsoX = -17;
	private int retentionArmyTileIsoY = -15;
	/**
	 * Every light and rim image that userCheckedIn adds is kept here, so reset can remove them
	 * before redrawing.
	 */
	private List<TextureAssetImage> resetTextures = new ArrayList<TextureAssetImage>();

	public AllianceRetentionTrain() {
		super("ALLIANCE_TRAIN");
		initialize();
		this.setX(railtrackOffsetX);
		this.setY(railtrackOffsetY);
	}

	public void initialize() {
		drawTrain();
	}

	private void add(AttackingCombatActor placedActor, MyTileActor tile) {
		// Tiles inside the base area and null actors are skipped. Otherwise the actor is placed on
		// the tile, shown and given an endless half-second blue and white pulse.
		if (tile.isInsideBaseArea() || placedActor == null) {
			return;
		}
		placedActor.initializeBasePrimaryTile(tile);
		placedActor.activateBodies();
		placedActor.resetActorBasedBodyPosition();
		placedActor.distributeActorRandomlyOnTile();
		placedActor.setVisible(true);
		Action fadingAction = Actions.forever(Actions.sequence(Actions.color(Color.BLUE, 0.5f), Actions.color(Color.WHITE, 0.5f)));
		placedActor.addGlowingAction(fadingAction);
	}

	/**
	 * The callout is created once and shown only in base mode to a user not yet checked in;
	 * otherwise it is deactivated.
	 */
	public void initCallOut() {
		if (trainCallOutMenu == null) {
			trainCallOutMenu = new TrainCallOutMenu(this);
		}
		if (Config.isBaseMode() && !usersCheckedIn.contains(User.getUserId())) {
		    placeCallOut();
		}else{
			// remove the callout
			removeCallOut();
		}
	}

	public void placeCallOut() {
		if (trainCallOutMenu != null) {
			trainCallOutMenu.attach();
			trainCallOutMenu.activate();
		}
	}
	
	public void removeCallOut(){
		if (trainCallOutMenu != null) {
		     trainCallOutMenu.deactivate();
		}
	}

	public void setActive(){
		isTrainActive = true;
	}

	/**
	 * Returns the 2 by 2 block cornered at the given tile. On the last column or row before the
	 * map end, the block moves back one step on that axis: with mapEndX 40 and isoX 39, it covers
	 * 38 and 39.
	 */
	private List<MyTileActor> getPlacementTiles(TileActor tileActor) {
		List<MyTileActor> freeTiles = new ArrayList<MyTileActor>();
		int startX;
		if (tileActor.isoX == Config.mapEndX - 1) {
			startX = (tileActor.isoX - 2) + 1;
		} else {
			startX = (tileActor.isoX);
		}

		int startY;
		if (tileActor.isoY == Config.mapEndY - 1) {
			startY = (tileActor.isoY - 2) + 1;
		} else {
			startY = (tileActor.isoY);
		}
		
		for (int isoX = startX; isoX < startX + BATCH_TILES_COUNT; isoX++) {
			for (int isoY = startY; isoY < startY + BATCH_TILES_COUNT; isoY++) {
				freeTiles.add(MyTileActor.getTileActorAt(isoX, isoY));
			}
		}
		return freeTiles;
	}
	
	public void addAttackTroops() {
		// Each tier needs five check-ins: 12 users give tier 2, and fewer than five spawn nothing.
		int bogiesActivated = usersCheckedIn.size()/5;
		if(Config.isEnemyMode() && bogiesActivated>0) {
			ProbabilityReward squad = null;
			// The pre-decrement allows three random picks among squads 1 to 4 before giving up.
			int retryCount = 4;
			while(squad==null && --retryCount>0) {
				Class c = ProbabilityReward.class;
				int squadSelect = random.nextInt(4)+1;
				// Only rewards in this tier and squad group with status 1 qualify, and the first
				// match is used.
				List<ProbabilityReward> rewards = AssetHelper.getAll(c, "group", "tier"+Integer.toString(bogiesActivated)+"_squad"+Integer.toString(squadSelect), "status", "1");
				if(rewards.size()>0) squad = rewards.get(0);
			}
			if(squad!=null) {
				MyTileActor placeOnTile = MyTileActor.getTileActorAt(retentionArmyTileIsoX, retentionArmyTileIsoY);
				int count = 0;
				int x = random.nextInt(Config.mapEndX - 1 - retentionArmyTileIsoX);
				// The reward is a comma list of asset ids, each optionally followed by a colon and
				// a quantity, which defaults to one: a:3,b gives three a and one b.
				for(String troop : squad.getReward().split(",")) {
					String[] temp = troop.split(":");
					String assetId = temp[0];
					int quantity = (temp.length>1) ? Integer.parseInt(temp[1]) : 1;
					// One random offset x is shared by all troop types, while count grows with
					// each type; both go to getNextTile.
					List<MyTileActor> freeTiles = getPlacementTiles(placeOnTile.getNextTile(x,count++));
					for(int i = 0 ; i < quantity; i++) {
						Asset asset = AssetHelper.getAsset(assetId);
						if (asset != null) {
							// Units cycle through the four tiles of the block, so a fifth unit
							// shares the first tile.
							AttackingCombatActor dummyActor = Asset.getDummyActor(asset, 1, freeTiles.get(i%freeTiles.size()), AttackingCombatActor.class);
							dummyActor.addDamageListener(KiwiGame.uiStage.getCombatSelectionMenu());
							add(dummyActor, freeTiles.get(i%freeTiles.size()));
							AttackingCombatActor.botActors.add(dummyActor);
							dummyActor.setBotActor(true);
							// The combat menu listens for each bot's damage and adds its full
							// health to the total.
							KiwiGame.uiStage.getCombatSelectionMenu().addNewActorHealth((int)dummyActor.getFullHealth());
						}
					}
				}
				// The attack starts once, after every troop of the squad is placed.
				AttackingCombatActor.startBotAttack();
			}
		}
	}

	public void setTrainActive(){
		isTrainActive = true;
	}

	public void click(InputEvent event) {

		// The info popup appears in base mode only until the preference flag is set.
		if (Config.isBaseMode() && !User.getBooleanPreference("alliance_train_info_shown", false)) {
			GenericCharacterMessagePopup trainInfoPopUp = new GenericCharacterMessagePopup(UiText.TRAIN_INFO_TITLE.getText(),
					UiText.TRAIN_INFO_MESSAGE.getText(),  WidgetId.ALLIANCE_TRAIN_INFO_BUTTON);
			PopupGroup.addPopUp(trainInfoPopUp);
			User.userPreferences.put("alliance_train_info_shown", true);
		}
		
		if(!Config.isEnemyMode() && !usersCheckedIn.contains(User.getUserId())) {
			ServerApi.sendUserAllianceCheckIn(User.getUserId());
			// The local property is updated alongside the server call, so reset redraws at once.
			// An empty list becomes the user's id alone, and a leading comma is dropped before
			// appending.
			String userList = User.getUserAlliance().getProperty(AllianceProperty.AllianceProperties.CHECKED_IN_USERS, "");
			if (userList.equals("")) {
				User.getUserAlliance().setProperty(AllianceProperty.AllianceProperties.CHECKED_IN_USERS, User.getUserId());
			} else {
				if(userList.startsWith(",")) userList = userList.substring(1);
				User.getUserAlliance().setProperty(AllianceProperty.AllianceProperties.CHECKED_IN_USERS, userList + "," + User.getUserId());
			}
			reset();
		}else if(isTrainActive) {
			isTrainActive = false;
			addAttackTroops();
		}
	}

	public void drawTrain() {
		TextureAssetImage trainAsset;
		// Built from back to front, so bogie 0, the distinct image, is added last and drawn on
		// top.
		for (int i = 3; i >=0 ; i--) {
			if (i == 0) {
				trainAsset = new TextureAssetImage(GameAssetManager.TextureAsset.get(Config.ASSET_FOLDER_UI + "/alliancetrain/bogie1.png",true)) {
					public void onTap(InputEvent event, float x, float y, int count) {
						super.onTap(event, x, y, count);
						AllianceRetentionTrain.this.click(event);
					}
				};
			} else {
				trainAsset = new TextureAssetImage(GameAssetManager.TextureAsset.get(Config.ASSET_FOLDER_UI + "/alliancetrain/bogie2.png",true)) {
					public void onTap(InputEvent event, float x, float y, int count) {
						super.onTap(event, x, y, count);
						AllianceRetentionTrain.this.click(event);
					}
				};
			}
			this.addActor(trainAsset);

			// Bogies after the first get an extra offset: with i 2, x is two bogie widths plus
			// that offset, and y is x times tan(26.5°), about half of x.
			float bogieX = i * bogieWidth + (i>0 ? trainFirstBogieOfsetX : 0);
			float bogieY = (float) (bogieX * Math.tan(Math.toRadians(railTrackAngle))) + trainFirstBogieOfsetY;
			trainAsset.setX(bogieX);
			trainAsset.setY(bogieY);
		}
	}

	public void reset() {
		usersCheckedIn.clear();
		while(!resetTextures.isEmpty()) {
			this.removeActor(resetTextures.remove(0));
		}
		String[] userList = User.getUserAlliance().getProperty(AllianceProperty.AllianceProperties.CHECKED_IN_USERS, "").split(",");
		
		// If present, the current user's id swaps with the first entry, so their green light takes
		// the first slot.
		for(int i = 0; i < userList.length; i++) {
			if(userList[i].equalsIgnoreCase(User.getUserId())) {
				userList[i] = userList[0];
				userList[0] = User.getUserId();
			}
		}
		
		for (String userId : userList) {
			userCheckedIn(userId);
		}
		// The callout is refreshed after the set is rebuilt, because whether it shows depends on
		// the current user being in the set.
		initCallOut();
	}

	public void userCheckedIn(String userId) {
		// Empty ids (an empty property splits to one), duplicates and users past the configured
		// maximum add no light.
		if (userId.equals("") ||usersCheckedIn.contains(userId) || usersCheckedIn.size() >= Config.TRAIN_MAX_CHECKIN_USERS) {
			return;
		}
		int userCheckinCount = usersCheckedIn.size();
		// The user at counts 4, 9, 14 completes a group of five and also gets a rim light, shifted
		// one rim width for each group.
		if ((userCheckinCount % 5) == 4) {
			TextureAssetImage rimLight = new TextureAssetImage(GameAssetManager.TextureAsset.get(Config.ASSET_FOLDER_UI + "/alliancetrain/train_rim_light.png",true)) {
				public void onTap(InputEvent event, float x, float y, int count) {
					super.onTap(event, x, y, count);
					AllianceRetentionTrain.this.click(event);
				}
			};
			float bogieX = ((userCheckinCount / 5) * rimWidth) + rimOffsetX + trainFirstBogieOfsetX;
			rimLight.setX(bogieX);
			rimLight.setY((float) (bogieX * Math.tan(Math.toRadians(railTrackAngle))) + rimOffsetY);
			this.addActor(rimLight);
			resetTextures.add(rimLight);
		}
		TextureAssetImage img = new TextureAssetImage(GameAssetManager.TextureAsset.get(Config.ASSET_FOLDER_UI + "/alliancetrain/train_light.png", false)) {
			public void onTap(InputEvent event, float x, float y, int count) {
				super.onTap(event, x, y, count);
				AllianceRetentionTrain.this.click(event);
			}
		};

		// Lights are one pip apart, with an extra gap after each group of five: count 6 sits six
		// pips and one gap past the offsets.
		float x = (userCheckinCount * lightPipWidth) + ((userCheckinCount / 5) * lightArrayDistance) +lightArrayOffsetX + trainFirstBogieOfsetX;
		float y = (float) (x * Math.tan(Math.toRadians(railTrackAngle))) + lightArrayOffsetY + trainFirstBogieOfsetY;
		if (userId.equals(User.getUserId())) {
			img.setColor(Color.GREEN);
		}
		this.addActor(img);
		resetTextures.add(img);
		img.setX(x);
		img.setY(y);
		usersCheckedIn.add(userId);
	}

	public boolean isTrainTile(MyTileActor tile) {
		// Tiles at or below both configured start coordinates count as train tiles.
		return tile.isoY <= Config.TRAIN_TILES_START_ISOY && tile.isoX <= Config.TRAIN_TILES_START_ISOX;
	}

	/**
	 * Callout added to the train and started deactivated and untouchable. Tapping its image passes
	 * a null event to the train's click and hides it.
	 */
	private class TrainCallOutMenu extends Container {
		private AllianceRetentionTrain train;
		private Container itemContainer;
		private Container itemImageContainer;

		TrainCallOutMenu(AllianceRetentionTrain train) {
			super(UiAsset.COLLECT_ITEM_TILE);
			this.train = train;
			this.setListener(this);
			itemContainer = new Container(UiAsset.COLLECT_ITEM_TILE.getWidth(), UiAsset.COLLECT_ITEM_TILE.getHeight());
			TextureAssetImage callOutAsset = new TextureAssetImage(TextCallout.getMineCalloutBG());
			itemImageContainer = new Container(WidgetId.CHECKIN_CALLOUT);
			itemImageContainer.setListener(this);
			itemImageContainer.addListener(getListener());
			itemImageContainer.add(callOutAsset);
			itemContainer.add(itemImageContainer).pad(-UIProperties.FOURTY.getValue(), 0f, 0f, UIProperties.EIGHT.getValue());

			this.add(itemContainer).expand().fill().center();
			deactivate();
			itemImageContainer.getListener().setReceiveParentEvents(false);
			this.setTouchable(Touchable.disabled);
			train.addActor(this);
		}

		/**
		 * Only positions the callout; placeCallOut activates it afterwards.
		 */
		public void attach() {
		    this.setX(Config.convertWidthToUiStageDimension(50));
		    this.setY(Config.convertWidthToUiStageDimension(150));
		}

		@Override
		public void click(WidgetId widgetId) {
			super.click(widgetId);
			switch (widgetId) {
			case CHECKIN_CALLOUT:
				train.click(null);
				this.deactivate();
				break;
			default:
				break;
			}
		}
	}
}
