/*
 * Random loot drops from buildings. checkReward passes several gates (remaining cap, no focused
 * guided task, not base mode, a qualifying building, a percentage roll, a common or rare band),
 * picks a reward by weighted chance and creates a doober. The constructor credits the reward to
 * the inbox at once, puts the doober on the UI stage, subscribes it to game-stage panning and
 * schedules an automatic collect after four seconds. popOutDoober arcs it away from the building.
 * click shows a floating collection message, unsubscribes from panning and removes it.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.FloatArray;
import com.draviria.acore.RelativePosition;
import com.draviria.acore.stages.PanListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.GenericReward;
import com.draviria.animaltown.db.ProbabilityReward;
import com.draviria.animaltown.sound.SoundList;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.popups.ResearchBuildingPopUp;
import com.draviria.animaltown.ui.popups.UnitTrainingMenu;
import com.draviria.animaltown.user.UserInboxReward;
import com.draviria.animaltown.util.DistributedProbabilityModel;
import com.draviria.animaltown.util.Utility;

import java.util.List;
import java.util.Random;

public class LootItemDoober extends VerticalContainer implements EventListener, PanListener {
	
	public enum DooberState {
		POPPING_UP,
		RESTING,
		DISAPPEARING
	}
	private static Random rand = new Random();
	/**
	 * Remaining number of drops; each doober created lowers it, and resetLootItemsMaxCount
	 * restores it from the game parameter.
	 */
	public static int lootItemsMax = GameParameter.GameParam.LOOTDROP_MAX_ITEMS.getIntValue(5);
	public MyPlaceableActor actor = null;
	public String type = "";
	public String name = null;
	public int quantity = 0;
	/**
	 * Guards click(), which can be reached both from the four-second timer and from event
	 * handling, so the collection runs once.
	 */
	private boolean removeFlag = false;
	public DooberState currentState = null;

	LootItemDoober(ProbabilityReward itemdetails, MyPlaceableActor actor, boolean isRare) {
		// Rare drops use the gold queue background and common ones the plain background.
		super(!isRare ? UnitTrainingMenu.getTrainingQueueBgAsset() : UnitTrainingMenu.getTrainingGoldQueueBgAsset());
		name = itemdetails.getReward();
		type = itemdetails.getType();
		quantity = itemdetails.getQuantity();
		initialize(name, type);
		this.setTouchable(Touchable.enabled);
		setVisible(true);
		this.actor = actor;
		this.addListener(this);
		KiwiGame.uiStage.getNonOverlayGroup().addActor(this);
		KiwiGame.gameStage.addPanListener(this);
		// The reward is granted here, at creation; collecting it later only shows text and removes
		// the actor.
		giveReward();
		final LootItemDoober doober = this;
		// The delay runs on the UI group rather than on the doober, so it still fires after the
		// doober is removed; the removeFlag check in click() makes that call a no-op.
		KiwiGame.uiStage.getNonOverlayGroup().addAction(Actions.delay(4f,new Action(){
			@Override
			public boolean act(float delta) {
				doober.click();
				return true;
			}}));
	}
	/**
	 * Runs only while currentState is null. The arc starts at the building's horizontal centre, a
	 * quarter of its height up, rises to 200 px left and 600 px up, then falls to 400 px left of
	 * the start, just below the building. After that the doober squashes and settles to the
	 * resting scale. Each point is projected to screen space and then converted into fixed
	 * UI-stage coordinates.
	 */
	protected void popOutDoober() {
		int spanWidth = (int) (actor.getWidth());
		int spanHeight = (int) (actor.getHeight());
		if(currentState == null)
		{
			int xDist = 400;
			int yDist = 600;
			float actorX = actor.getX();
			float actorY = actor.getY();

			Vector2 startPoint = this.toScreenCoordinates(actorX+spanWidth/2, actorY+spanHeight/4);
			Vector2 midPoint = this.toScreenCoordinates(actorX+spanWidth/2-200, actorY+spanHeight/4+yDist);
			Vector2 finalPoint = this.toScreenCoordinates(actorX+spanWidth/2-xDist, actorY-this.getHeight()/4);
			
			KiwiGame.uiStage.getFixedStageCoordinatesFromScreenPos(midPoint);
			KiwiGame.uiStage.getFixedStageCoordinatesFromScreenPos(finalPoint);
			KiwiGame.uiStage.getFixedStageCoordinatesFromScreenPos(startPoint);
			
			this.setX(startPoint.x);
			this.setY(startPoint.y);
			
			this.addAction(Actions.sequence(
					Actions.moveTo(midPoint.x, midPoint.y, Config.DOOBER_SCALE_TIME),
					(Actions.moveTo(finalPoint.x, finalPoint.y, 2 * Config.DOOBER_SCALE_TIME)),
					Actions.scaleTo(Config.DOOBER_FALL_SCALE_X, Config.DOOBER_FALL_SCALE_Y, Config.DOOBER_SCALE_TIME),
					Actions.scaleTo(Config.DOOBER_SCALE,Config.DOOBER_SCALE, Config.DOOBER_SCALE_TIME)							
			));
			// The sound is skipped in edit mode.
			if (!KiwiGame.gameStage.editMode) {
				SoundList.EventSoundList.TASK_COMPLETE.play();
			}
		}
	}

	/**
	 * The text is attached above the doober now but added to the stage only after the delay, when
	 * its movement also starts.
	 */
	public void notifyEvent(String textToDisplay, Color color, float delay) {
		final FloatingText resourceCredit = new FloatingText(KiwiGame.getSkin(), "", Utility.toUpperCase(textToDisplay), 0);
		resourceCredit.setLabelColor(color);
		resourceCredit.addShadow();
		resourceCredit.attach(this, RelativePosition.TOP);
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
	 * Asset rewards show a unit icon at 90% scale and resource rewards show their resource image.
	 * Any other type adds an empty contents container.
	 */
	public VerticalContainer initialize(String name, String type) {
		VerticalContainer dooberContents = new VerticalContainer();
		switch (GenericReward.RewardType.getRewardType(type)) {
			case ASSET:
				dooberContents.addImage(ResearchBuildingPopUp.getTextureUnitIcon(name, 1),0.9f,0.9f,false);
			break;
			case RESOURCE:
				dooberContents.addImage(UiAsset.getResourceAsset(DbResource.findByID(name))).padRight(UIProperties.TWO.getValue()).padTop(-UIProperties.TWO.getValue());
				break;
			default:
				break;
		}
		this.add(dooberContents).expand().fill().top();
		return this;
	}

	
	public static void checkReward(final MyPlaceableActor actor) {
		// if max items were already given, no items to be processed
		if (lootItemsMax <= 0)
			return;
		
		// no loot drops while a guided task is focused or in base mode
		if (KiwiGame.uiStage.getGuidedTaskGroup().hasFocusedTask() || Config.isBaseMode()) {
			return;
		}
		
		// only non-faction, non-relative building assets drop loot
		if (actor.userAsset.isFactionAsset() || !actor.userAsset.getAsset().isBuilding() || actor.userAsset.getAsset().isRelativeAsset()) {
			return;
		}
		
		// The roll passes when 0 to 99 falls below LOOTDROP_PROBABILITY, so 30 gives a 30% chance.
		if (rand.nextInt(100) >= GameParameter.GameParam.LOOTDROP_PROBABILITY.getIntValue(0)) {
			return;
		}
		
		int randType = rand.nextInt(100);
		int interval = 0;
		List<ProbabilityReward> items;
		boolean isRare = false;
		// The interval grows only when each comparison is evaluated. With COMMON 70 and RARE 20,
		// rolls 1 to 69 pick common and 71 to 89 pick rare; 0, 70 and 90 to 99 return with no
		// drop.
		if(interval < randType  && randType < (interval += GameParameter.GameParam.LOOTDROP_COMMON.getIntValue(0))){
			items = ProbabilityReward.ProbabilityRewardGroup.LOOT_COMMON.getRewards();
		} else if (interval >= randType || randType >= (interval += GameParameter.GameParam.LOOTDROP_RARE.getIntValue(0))) {
			return;
		} else {
			items = ProbabilityReward.ProbabilityRewardGroup.LOOT_RARE.getRewards();
			isRare = true;
		}
		
		if (items.size() == 0) {
			return;
		}
		FloatArray itemProbabilties = new FloatArray();
		for (int i = 0; i < items.size(); i++) {
			itemProbabilties.add(items.get(i).getProbability());
		}
		// Each reward's probability becomes a weight for the model. A negative index skips the
		// drop without using up the cap.
		DistributedProbabilityModel itemProbModel = new DistributedProbabilityModel(itemProbabilties, false);
		int index = itemProbModel.getNextIndex();

		if (index >= 0) {
			ProbabilityReward itemDetails = items.get(index);
			lootItemsMax--;	
			LootItemDoober doober = new LootItemDoober(itemDetails, actor, isRare);
			doober.popOutDoober();
		}
	}
	
	public static void resetLootItemsMaxCount() {
		lootItemsMax = GameParameter.GameParam.LOOTDROP_MAX_ITEMS.getIntValue(5);
	}
	
	/**
	 * Shows a cyan collection message straight away, stops following pans, and detaches the doober
	 * from the stage.
	 */
	protected void click() {
		if (removeFlag == false) {
			removeFlag = true;			
			notifyEvent("+"+Integer.toString(quantity)+" "+name+" Collected", new Color(0.24f, 0.96f, 0.96f, 1f), 0f);
			KiwiGame.gameStage.removePanListener(this);
			remove();
		}
	}

	/**
	 * Only ASSET and RESOURCE rewards go to the inbox, tagged LOOT_DROP; other types grant
	 * nothing.
	 */
	protected void giveReward() {
		switch (GenericReward.RewardType.getRewardType(type)) {
			case ASSET:
				UserInboxReward.add(name, quantity, GenericReward.RewardType.ASSET, UserInboxReward.RewardContextType.LOOT_DROP, null, null);
			break;
			case RESOURCE:
				UserInboxReward.add(name, quantity, GenericReward.RewardType.RESOURCE, UserInboxReward.RewardContextType.LOOT_DROP, null, null);
			break;
			default:
				break;
		}
	}
	
	/**
	 * Walks up the parent chain, applying each parent's scale and then its position; rotation is
	 * ignored. A point (10, 10) under a parent at (100, 50) with scale 2 becomes (120, 70).
	 */
	protected Vector2 toStageCoordinates(float x, float y) {
		Vector3 point = new Vector3(x,y,0);
		Actor currentParent = this.getParent();
		while(currentParent != null) {
			if(currentParent != null) {
				point.x *= currentParent.getScaleX();
				point.y *= currentParent.getScaleY();
			}
			point.x += currentParent.getX();
			point.y += currentParent.getY();
			
			currentParent = currentParent.getParent();	
		}
		return new Vector2(point.x, point.y);
	}

	/**
	 * Projects the stage point through the game stage's camera to get screen pixels.
	 */
	public Vector2 toScreenCoordinates(float x, float y) {
		  Vector2 point = toStageCoordinates(x,y);
		  Vector3 point3 = new Vector3(point.x,point.y,0);
		  KiwiGame.gameStage.getCamera().project(point3);
		  return new Vector2(point3.x, point3.y);
	}
	@Override
	public void pan(float x, float y) {
		this.setX(this.getX()+x);
		this.setY(this.getY()-y);
	}
	@Override
	public boolean handle(Event event) {
		click();
		return true;
	}
}
