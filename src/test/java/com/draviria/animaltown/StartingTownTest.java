package com.draviria.animaltown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.SnapshotArray;
import com.draviria.acore.PooledParticleEffect;
import com.draviria.acore.actors.IDamageListener;
import com.draviria.acore.actors.PlaceableActor;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.acore.config.SharedConfig;
import com.draviria.acore.groups.ObjectGroup;
import com.draviria.acore.groups.TileGroup;
import com.draviria.acore.sound.SoundManager;
import com.draviria.acore.stages.FluidStage;
import com.draviria.animaltown.actors.AutoDebrisActor;
import com.draviria.animaltown.actors.BorderActor;
import com.draviria.animaltown.actors.DebrisActor;
import com.draviria.animaltown.actors.HelperActor;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.actors.ResourceGeneratingActor;
import com.draviria.animaltown.actors.UnitGenerator;
import com.draviria.animaltown.actors.UpgradableActor;
import com.draviria.animaltown.assets.MissingAssetHandler;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.ActiveContextMenu;
import com.draviria.animaltown.ui.ActiveUserMenu;
import com.draviria.animaltown.ui.ActivityStatus;
import com.draviria.animaltown.ui.CalloutMenu;
import com.draviria.animaltown.ui.CircularTimerProgressBar;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.Doober;
import com.draviria.animaltown.ui.popups.ResearchBuildingPopUp;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.Utility;
import com.draviria.testing.GameFixture;

import gameserver.GameServerStandIn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A new player's starting town from the game-server stand-in, placed by UserAssetInitializer as
 * the game's load places it and built on through the actors. What draws is a stand-in that draws
 * nothing (the UI skin, which the first commit lacks, status widgets, HUD menu, never-updated
 * stage cameras, a unit's particle effect) and the Box2D world is switched off: libGDX's natives
 * are not loaded here.
 */
@RunWith(RobolectricTestRunner.class)
public class StartingTownTest {

	@Before
	public void launch() throws Exception {
		GameFixture.launch();
		disposeTown();
		GameFixture.unbuiltUi();
		// KiwiGame.create's texture asset manager and sound manager
		GameAssetManager.TextureAsset.initialize(new MissingAssetHandler());
		SharedConfig.soundManager = new SoundManager();
		// the shop with no category tiles built
		KiwiGame.uiStage.market.parentCategoryAssetsMap = new HashMap<String, List<Asset>>();
		KiwiGame.uiStage.market.categoryContainerMap = new HashMap<String, Container>();
		KiwiGame.gameStage = GameFixture.unbuilt(Stage.class);
		GameFixture.set(ATFluidStage.class, KiwiGame.gameStage, "repositionedActors", new HashSet<MyPlaceableActor>());
		KiwiGame.gameStage.flippedActors = new HashSet<MyPlaceableActor>();
		KiwiGame.gameStage.placeableActorsList = new Array<MyPlaceableActor>();
		KiwiGame.gameStage.afterObjectGroup = new AfterObjectGroup("AFTER_OBJECT_GROUP");
		KiwiGame.gameStage.activeModeGroup = new Group();
		// the objects' group without its Box2D world (native): the game's switch for running without one
		SharedConfig.IS_WORLD_ENABLED = false;
		KiwiGame.gameStage.objectsGroup = GameFixture.unbuilt(ObjectGroup.class);
		GameFixture.set(Group.class, KiwiGame.gameStage.objectsGroup, "children", new SnapshotArray<Actor>(true, 4, Actor.class));
		GameFixture.set(ObjectGroup.class, KiwiGame.gameStage.objectsGroup, "zIndexMap", new IntMap<Object>());
		GameFixture.set(ObjectGroup.class, KiwiGame.gameStage.objectsGroup, "freeIntWrappers", new Array<Object>());
		// ATFluidStage.beforeDiff: the base tiles, at the low-resolution build's tile size
		GameFixture.set(TiledAsset.class, null, "tileWidth", Config.sdTileWidth);
		GameFixture.set(TiledAsset.class, null, "tileHeight", Config.sdTileHeight);
		KiwiGame.gameStage.baseTileGroup = new TileGroup(SharedConfig.GROUP_TILES_NAME);
		UserAssetInitializer town = new UserAssetInitializer();
		GameFixture.set(FluidStage.class, KiwiGame.gameStage, "panListeners", new ArrayList<Object>());
		GameFixture.set(FixedStage.class, KiwiGame.uiStage, "dooberGroup", new Group());
		GameFixture.set(FixedStage.class, KiwiGame.uiStage, "activeModeMenu", GameFixture.unbuilt(Hud.class));
		KiwiGame.uiStage.activeContextMenu = GameFixture.unbuilt(ActiveContextMenu.class);
		KiwiGame.skin = GameFixture.unbuilt(UiSkin.class);
		// the stages' cameras, never updated (natives), and a sprite batch that draws nothing
		for (com.badlogic.gdx.scenes.scene2d.Stage stage : new com.badlogic.gdx.scenes.scene2d.Stage[] { KiwiGame.gameStage, KiwiGame.uiStage }) {
			stage.setCamera(new OrthographicCamera());
			SpriteBatch batch = GameFixture.unbuilt(SpriteBatch.class);
			GameFixture.set(SpriteBatch.class, batch, "transformMatrix", new Matrix4());
			GameFixture.set(com.badlogic.gdx.scenes.scene2d.Stage.class, stage, "batch", batch);
			GameFixture.set(com.badlogic.gdx.scenes.scene2d.Stage.class, stage, "root", new Group());
		}
		GameFixture.set(Actor.class, KiwiGame.gameStage.objectsGroup, "stage", KiwiGame.gameStage);
		GameFixture.set(FixedStage.class, KiwiGame.uiStage, "nonoverlayGroup", new Group());
		// a unit's firing effect, whose particle file and images are not here, pooled as the game pools it
		PooledParticleEffect bullet = GameFixture.unbuilt(PooledParticleEffect.class);
		bullet.effectFileName = Config.ASSET_FOLDER_COMBAT_BULLET_EFFECT;
		GameFixture.set(ParticleEffect.class, bullet, "emitters", new Array<Object>());
		bullet.onComplete();
		GameFixture.loadTown();
		User.resetNextUserAssetOrHelperId();
		// ATFluidStage.afterInitialize's second step: User set up, the town's actors placed from the diff
		User.initialize();
		town.initializeAfterDiff();
	}

	@After
	public void stop() throws Exception {
		GameFixture.waitUntilSent();
		KiwiGame.uiStage = null;
		KiwiGame.skin = null;
		KiwiGame.gameStage = null;
		SharedConfig.IS_WORLD_ENABLED = true;
		disposeTown();
		GameServerStandIn.stop();
	}

	/** The town's registries as a session's end leaves them (and a new process finds them): empty. */
	private static void disposeTown() {
		HelperActor.disposeOnFinish();
		UnitGenerator.disposeOnFinish();
		ResearchCenter.disposeOnFinish();
		UserAsset.disposeOnFinish();
		AutoDebrisActor.disposeOnFinish();
		TileActor.freeTiles.clear();
	}

	@Test
	public void aBarracksBuiltWithTheStartingCraneStaysWhereItWasMovedWhenUpgraded() throws Exception {
		// the town the server gave: a command center, a crane, debris and thickets round it
		assertEquals(1, count("commandcenter"));
		assertEquals(2, count("rocks"));
		assertEquals(84, count("thicket"));
		assertEquals(BorderActor.class, AssetHelper.getAsset("thicket").getAssetCategory().getActorClass());
		assertTrue(HelperActor.isHelperActorFree());

		// the barracks bought at 8,-7 and built
		Asset barracks = AssetHelper.getAsset("barracks");
		assertTrue(barracks.isPurchasable(1));
		UnitGenerator actor = actorOf(UnitGenerator.class, new UserAsset(barracks.getFirstState(), 8, -7));
		Map<Resource, Integer> cost = barracks.getResourcesDifferenceForCost(1);
		User.updateResourceCount(cost);
		ServerApi.purchaseAsset(actor, cost, 0);
		actor.userAsset.moveToNextState();

		// moved in edit mode to 8,-2 (ATFluidStage.onEditModeToggle's sync), then upgraded
		setTile(actor, 8, -2);
		KiwiGame.gameStage.repositionedActors.add(actor);
		KiwiGame.gameStage.syncRepositionedActors();
		actor.userAsset.moveToUpgradeState();
		ServerApi.upgradeActor(actor, User.getNewResourceDifferenceMap());
		GameFixture.waitUntilSent();

		GameFixture.loadTown();
		UserAsset upgraded = find("barracks");
		assertEquals(73, upgraded.getState().id);
		assertEquals(8, upgraded.xpos);
		assertEquals(-2, upgraded.ypos);
	}

	@Test
	public void aResearchAtTheResearchCenterRaisesInfantryToLevelTwo() throws Exception {
		UserAsset centerAsset = new UserAsset(AssetHelper.getAsset("researchcenter").getLastState(), 12, -7);
		ResearchCenter center = new ResearchCenter("r", centerAsset.getState(), MyTileActor.getTileActorAt(12, -7), false);
		center.setUserAsset(centerAsset);
		Asset infantry = AssetHelper.getAsset("infantry");
		assertEquals(1, ResearchCenter.getUpdatedLevelAfterResearch(infantry));
		// its menu (ResearchBuildingPopUp) lists infantry under the barracks as a unit it researches
		List<Asset> listed = GameFixture.unbuilt(ResearchBuildingPopUp.class).getGeneratorAssetMap(center.getAssets()).get(AssetHelper.getAsset("barracks"));
		assertTrue(listed.contains(infantry) && infantry.hasProperty(ResearchCenter.RESEARCH_CENTER));

		// started: the unit's meta actor takes its upgrade state and the fuel it costs
		center.startResearch(null, "infantry");
		UpgradableActor research = center.getMetaActorUnderResearch();
		assertTrue(research.userAsset.getState().isUpgradeState());
		assertEquals(800, (int) User.getResourceCount(Resource.FUEL));

		// finished (sped up): infantry is at level 2 from now on, on the server too
		User.initializeResource(Resource.GOLD, 1000);
		center.speedUpResearch();
		assertEquals(null, center.getMetaActorUnderResearch());
		assertEquals(2, ResearchCenter.getUpdatedLevelAfterResearch(infantry));
		GameFixture.waitUntilSent();
		GameFixture.loadTown();
		assertEquals(2, find("infantry").getLevel());
	}

	@Test
	public void theBaseExpandsIntoAThicketTile() throws Exception {
		BorderActor thicket = null;
		for (MyPlaceableActor actor : KiwiGame.gameStage.placeableActorsList)
			if (thicket == null && actor instanceof BorderActor && ((BorderActor) actor).isExpandable()) thicket = (BorderActor) actor;
		// tapped (selected, and the crane sets to work), tapped again, then sped up
		thicket.tap(0, 0, 1);
		thicket.tap(0, 0, 1);
		assertTrue(thicket.isUnderTransition());
		thicket.deductSpeedupCostForCompleteTransaction(0);
		// the thickets of its 2x2 group cleared, on the server too
		int removed = thicket.deletedInExpansion.size();
		assertTrue(removed > 0);
		GameFixture.waitUntilSent();
		GameFixture.loadTown();
		assertEquals(84 - removed, count("thicket"));
	}

	@Test
	public void rocksAreClearedAndScrapPilesUpToItsMaximumAndIsCollected() throws Exception {
		// the starting town's rocks, cleared for their steel (and sped up): gone, on the server too
		DebrisActor rocksActor = (DebrisActor) actor("rocks");
		UserAsset rocks = rocksActor.userAsset;
		assertTrue(rocksActor.clearDebris());
		assertEquals(950, (int) User.getResourceCount(Resource.STEEL));
		rocksActor.deductSpeedupCostForCompleteTransaction(0);
		assertEquals(null, rocks.getState());
		GameFixture.waitUntilSent();
		GameFixture.loadTown();
		assertEquals(1, count("rocks"));

		// scrap appears once its interval has passed, ten times over, but no more than debris_max_count
		GameFixture.placeCommandCenter();
		AutoDebrisActor.initialize();
		User.setServerPreference(User.UserPreferenceName.DEBRIS_GENERATION_EPOCH_TIME, (int) Utility.getCurrentEpochTimeOnServer() - 10 * 3600);
		AutoDebrisActor.generate(1f);
		assertEquals("scrap:5", User.getPreference(Config.AUTO_DEBRIS_ACTOR));

		// a tap collects one: one less on the base, its steel doober shown popping out, and credited when it goes (Doober.trash)
		((AutoDebrisActor) actor("scrap")).tap(0, 0, 1);
		assertEquals("scrap:4", User.getPreference(Config.AUTO_DEBRIS_ACTOR));
		Doober steel = (Doober) KiwiGame.uiStage.getDooberGroup().getChildren().peek();
		assertTrue(steel.isVisible() && steel.getActions().size == 1);
		steel.trash();
		assertEquals(970, (int) User.getResourceCount(Resource.STEEL));
	}

	@Test
	public void aSpedUpSteelPlantStartsProducingWhenItsBuildEnds() throws Exception {
		// bought (its build starts), then sped up at once: nothing produced yet
		Asset steelplant = AssetHelper.getAsset("steelplant");
		ResourceGeneratingActor plant = (ResourceGeneratingActor) steelplant.getActor(MyTileActor.getTileActorAt(8, 8));
		steelplant.completePurchase(plant);
		plant.deductSpeedupCostForCompleteTransaction(0);
		assertTrue(plant.userAsset.getState().isLastState());
		assertEquals(0, plant.getResourceQuantity());

		// one whose build ended 15 minutes ago, finished as the game starts: 200 an hour from its end
		ResourceGeneratingActor earlier = (ResourceGeneratingActor) steelplant.getActor(MyTileActor.getTileActorAt(12, 8));
		steelplant.completePurchase(earlier);
		earlier.userAsset.setActivityStartTime(Utility.getCurrentEpochTimeOnServer() - 930);
		earlier.completeStateTransitionAtGameStart();
		assertEquals(50, earlier.getResourceQuantity());
	}

	@Test
	public void steelThatDoesNotFitTheStorageStaysAtTheSteelPlant() throws Exception {
		// a steel plant whose build ended an hour ago (200 an hour): 200 to collect, room for 50
		Asset steelplant = AssetHelper.getAsset("steelplant");
		ResourceGeneratingActor plant = (ResourceGeneratingActor) steelplant.getActor(MyTileActor.getTileActorAt(8, 8));
		steelplant.completePurchase(plant);
		plant.userAsset.setActivityStartTime(Utility.getCurrentEpochTimeOnServer() - 3600 - 30);
		plant.completeStateTransitionAtGameStart();
		assertEquals(200, plant.getResourceQuantity());
		User.initializeResource(Resource.STEEL, Resource.STEEL.getMaxLimit() - 50);

		plant.collectResource(false);
		assertEquals(Resource.STEEL.getMaxLimit(), (int) User.getResourceCount(Resource.STEEL));
		assertEquals(150, plant.getResourceQuantity());
	}

	@Test
	public void twoInfantryTrainAtTheBarracksAndJoinTheTown() throws Exception {
		UserAsset barracksAsset = new UserAsset(AssetHelper.getAsset("barracks").getLastState(), 8, -7);
		UnitGenerator barracks = new UnitGenerator("b", barracksAsset.getState(), MyTileActor.getTileActorAt(8, -7), false);
		barracks.setUserAsset(barracksAsset);
		Asset infantry = AssetHelper.getAsset("infantry");
		assertTrue(barracks.queueForTraining(null, infantry));
		assertTrue(barracks.queueForTraining(null, infantry));
		assertEquals(2, barracks.getQueueCount(infantry));
		UserAsset first = barracks.getActorUnderTraining().userAsset;
		assertEquals("train", first.getState().getActivity().id);

		// both finish (the barracks' speed-up): each joins the town and the queue drops
		User.initializeResource(Resource.GOLD, 1000);
		barracks.deductSpeedupCost();
		assertEquals(0, barracks.getQueueCount(infantry));
		assertEquals(null, barracks.getActorUnderTraining());
		assertTrue(first.getState().isLastState());
		GameFixture.waitUntilSent();
		GameFixture.loadTown();
		assertEquals(2, count("infantry"));
		assertTrue(find("infantry").getState().isLastState());
	}

	/**
	 * The town's rocks brought down while the game runs without its physics world (no bodies): their
	 * destruction (onCompleteDamage) reaches their damage listeners.
	 */
	@Test
	public void aBuildingDestroyedWithoutAPhysicsWorldTellsItsListeners() throws Exception {
		MyPlaceableActor rocks = actor("rocks");
		final List<PlaceableActor> destroyed = new ArrayList<PlaceableActor>();
		rocks.addDamageListener(new IDamageListener() {
			@Override public void onDamage(PlaceableActor building, float damage) { }
			@Override public void onRepair(PlaceableActor building, float health) { }
			@Override public void onCompleteDamage(PlaceableActor building) { destroyed.add(building); }
		});
		rocks.damage(rocks.getHealth(), 1f);
		assertEquals(1, destroyed.size());
		assertTrue(rocks.isDamaged());
	}

	/** The first of the town's actors of the asset. */
	private static MyPlaceableActor actor(String assetId) {
		for (MyPlaceableActor actor : KiwiGame.gameStage.placeableActorsList)
			if (actor.userAsset.getAsset().id.equals(assetId)) return actor;
		throw new AssertionError("no " + assetId);
	}

	private static int count(String assetId) {
		int n = 0;
		for (UserAsset a : User.userDataWrapper.userAssets) {
			if (a.getAsset().id.equals(assetId)) n++;
		}
		return n;
	}

	private static UserAsset find(String assetId) {
		for (UserAsset a : User.userDataWrapper.userAssets) {
			if (a.getAsset().id.equals(assetId)) return a;
		}
		throw new AssertionError("no " + assetId);
	}

	/** An actor of the user asset on its tile, without its drawing. */
	private static <T extends MyPlaceableActor> T actorOf(Class<T> type, UserAsset userAsset) throws Exception {
		T actor = GameFixture.unbuilt(type);
		actor.userAsset = userAsset;
		userAsset.associatedActor = actor;
		setTile(actor, userAsset.xpos, userAsset.ypos);
		return actor;
	}

	private static void setTile(MyPlaceableActor actor, int x, int y) throws Exception {
		MyTileActor tile = GameFixture.unbuilt(MyTileActor.class);
		tile.isoX = x;
		tile.isoY = y;
		GameFixture.set(PlaceableActor.class, actor, "basePrimaryTile", tile);
	}

	/** The game stage without its drawing: the status an actor shows is a stand-in that draws nothing. */
	static class Stage extends ATFluidStage {
		private Stage() {
			super(0, 0, false, null);
		}

		@Override
		public ActivityStatus createActivityStatus(MyPlaceableActor actor) {
			try {
				return GameFixture.unbuilt(Status.class);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public CalloutMenu createCalloutMenu(MyPlaceableActor actor) {
			try {
				return GameFixture.unbuilt(Callout.class);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** A collect callout that draws nothing. */
	static class Callout extends CalloutMenu {
		private Callout() {
			super(null, null);
		}

		@Override public void attach(MyPlaceableActor actor) { }
		@Override public boolean activate() { return true; }
		@Override public void deactivate() { }
	}

	/** An activity status (timer, label, progress ring) that draws nothing. */
	static class Status extends ActivityStatus {
		private Status() {
			super(null, null);
		}

		@Override public void initializeTimer(float millis) { }
		@Override public void updateTimer(int millis) { }
		@Override public void showCallout(Activity activity) { }
		@Override public void setLabelText(String text) { }
		@Override public void attach(MyPlaceableActor actor) { }
		@Override public void activate() { }
		@Override public void deactivate() { }
		@Override public boolean isHidden() { return true; }
		@Override public void showHealthProgressBar() { }
		@Override public void updateHealthProgressBar() { }
		@Override public void closeHealthProgressBar() { }

		@Override
		public CircularTimerProgressBar getProgressBar() {
			try {
				return GameFixture.unbuilt(Ring.class);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The UI skin, whose fonts and images need GL to load: its label and text button styles' font measures every text as empty. */
	public static class UiSkin extends CustomSkin {
		private UiSkin() {
			super(null);
		}

		@Override
		@SuppressWarnings("unchecked")
		public <T> T get(String name, Class<T> type) {
			if (type == Color.class) return (T) Color.WHITE;
			try {
				BitmapFont font = GameFixture.unbuilt(Font.class);
				GameFixture.set(BitmapFont.class, font, "regions", new TextureRegion[] { new TextureRegion() });
				if (type == TextButtonStyle.class) return (T) new TextButtonStyle(null, null, null, font);
				return (T) new LabelStyle(font, Color.WHITE);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** A font whose glyph pages can't be decoded here. */
	static class Font extends BitmapFont {
		private Font() {
			super(null, (TextureRegion[]) null, false);
		}

		@Override public TextBounds getMultiLineBounds(CharSequence text) { return new TextBounds(); }
		@Override public TextBounds getWrappedBounds(CharSequence text, float width) { return new TextBounds(); }
		@Override public TextBounds getBounds(CharSequence text) { return new TextBounds(); }
		@Override public float getDescent() { return 0; }
		@Override public boolean usesIntegerPositions() { return false; }
	}

	/** The HUD's menu, which draws nothing. */
	static class Hud extends ActiveUserMenu {
		private Hud() {
			super(null);
		}

		@Override public void updateHud() { }
		@Override public void updateUiIfAnyShopNotifications() { }
	}

	/** A progress ring that draws nothing. */
	static class Ring extends CircularTimerProgressBar {
		private Ring() {
			super(null, 0);
		}

		@Override public void initializeTimer(float millis) { }
		@Override public void updateTimer(long millis) { }
		@Override public void displayRedCirleImage(boolean status) { }
		@Override public void addInfantaryIcon() { }
		@Override public void addResearchIcon() { }
		@Override public void addRepairIcon() { }
		@Override public void addBuildingIcon() { }
		@Override public void addUpgradeIcon() { }
		@Override public void addRemovingIcon() { }
		@Override public void removeIcon() { }
	}
}
