/*
 * Shows a clickable quest icon that draws attention with animations and opens a popup chosen by a
 * quest state when tapped. Clicks on the inner icon container are routed back here through
 * IClickListener. For special quests, act reads the server epoch time every frame and moves the
 * state through NORMAL, PRE_LIMITED_STATE, EXPIRED and READY_FOR_REMOVAL, adding a limited-time or
 * expired banner that layout then positions. The pulse, arrow-slide and bobbing animations all
 * change shared scale, alpha, position and rotation, which stopAnimation puts back before another
 * one starts. The expiry tap time is stored in user prefs by quest id, and once the quest's delta
 * end time has passed after it the quest is force-completed.
 */
package com.draviria.animaltown.ui.quest;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.SpriteAsset;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.util.IUserPrefs;
import com.draviria.animaltown.util.Utility;

import java.util.List;

public class QuestIcon extends Container implements IClickListener {
	/**
	 * Record which animation last started; stopAnimation sets NONE.
	 */
	public static final int MOVE = 0;
	public static final int ARROW = 2;
	public static final int NONE = 3;
    public static final String NEW = UiText.NEW_TEXT.getText();
    public static final String PROGRESS = UiText.PROGRESS.getText();
    /**
     * Sprite paths loaded through SpriteAsset.get when a limited-time or expired banner is added.
     */
    public static String questLimitedTimeBanner = "ui/quest/special_quests/questbannerlimited.txt";
    public static String questExpiredBanner = "ui/quest/special_quests/questbannerexpired.txt";
	
    Quest quest;
    private Skin skin;
    /**
     * Chooses both the popup opened by click and the time checks made in act.
     */
    private QuestState currentState = QuestState.NORMAL;

	private int animationType;

	private float MOVE_ANIMATION_TIME = 0.35f;
	
	private float ARROW_ANIMATION_TIME = 0.35f;
	
	/**
	 * Zero keeps the arrow slide purely horizontal.
	 */
	private int VERTICAL_DISTANCE = 0;

	TextureAssetImage arrowImage;
	
	Label arrowLabel;
	
	private Group iconGroup = new Group();

	private Container iconContainer;

	private Group arrowGroup = new Group();
	
	TextureAssetImage iconImage;

	/**
	 * Uses the generic quest icon with no quest, so act skips the special-quest checks and a
	 * click's addQuestIntroPopup returns at once.
	 */
	public QuestIcon() {
		iconContainer = new Container(WidgetId.QUEST_ICON);
		iconContainer.setX(UIProperties.FOUR.getValue());
		iconGroup.addActor(iconContainer);
		iconImage = new TextureAssetImage(UiAsset.ICON_QUEST.getAsset());
		iconContainer.add(iconImage);

		iconGroup.setWidth(iconImage.getWidth());
		iconGroup.setHeight(iconImage.getHeight());
		
		add(iconGroup).padLeft(UIProperties.THREE.getValue());
		iconContainer.setListener(this);
		iconContainer.addListener(iconContainer.getListener());
		
		// Widens the widget past the icon by 351 * UI_SCALE_FACTOR / 2, for example 175.5 when the
		// factor is 1.
		setWidth(iconImage.getWidth() + 351 * Config.UI_SCALE_FACTOR / 2f );
        setHeight(iconImage.getHeight());
        
		addArrow();
	}
	
	public QuestIcon(Quest quest, Skin skin) {
		this.quest = quest;
		this.skin = skin;
		iconContainer = new Container(WidgetId.QUEST_ICON);
		iconContainer.setX(UIProperties.FOUR.getValue());
		iconGroup.setTransform(false);
		iconGroup.addActor(iconContainer);
		iconImage = new TextureAssetImage(this.quest.getAnnouncerIconAsset()); 
		iconContainer.add(iconImage);

		iconGroup.setWidth(iconImage.getWidth());
		iconGroup.setHeight(iconImage.getHeight());
		
		add(iconGroup).padLeft(UIProperties.THREE.getValue());
		iconContainer.setListener(this);
		iconContainer.addListener(iconContainer.getListener());
		
		setWidth(iconImage.getWidth() + 351 * Config.UI_SCALE_FACTOR / 2f );
        setHeight(iconImage.getHeight());
        
		addArrow();
		// A seen quest swaps to its regular icon; an unseen one keeps the announcer icon and
		// starts the pulse.
		if (this.quest.isSeen()) {
			iconImage.setAsset(this.quest.getIconAsset());
		} else {
			startNewAnimation();
		}
		// Runs after iconGroup has been added, because the banner is inserted before iconGroup
		// among the children.
		populateSpecialAttributesifAny();
	}

	private void populateSpecialAttributesifAny() {
		if (quest.isSpecialQuest()) {
			long currentEpochTime = Utility.getCurrentEpochTimeOnServer();
			// The banner appears only once the actual start time has passed and the user start is
			// not earlier than it; if the user start is still ahead and the quest is not
			// pre-activated, clicks show the limited-time popup until act returns the state to
			// NORMAL.
			if ((quest.getSpecialTime("userStartTime") >= quest.getSpecialTime("actualStartTime"))
				&& (currentEpochTime >= quest.getSpecialTime("actualStartTime"))) {
				addLimitedTimeBanner();
				if (!quest.isPreActivated && currentEpochTime < quest.getSpecialTime("userStartTime")) {
					currentState = QuestState.PRE_LIMITED_STATE;
				}
			}
		}
	}

	private void addArrow() {
		arrowGroup.setTransform(false);
		arrowGroup.size(117 * Config.UI_SCALE_FACTOR, UIProperties.SIXTY_TWO.getValue());
		setArrowGroupPos();
		
		arrowImage = new TextureAssetImage(UiAsset.GUIDED_TASK_DIRECTED_POINTER_RIGHT.getAsset());
		arrowImage.flip();
		arrowGroup.addActor(arrowImage);
		Label.LabelStyle labelStyle = KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE);
		// Starts with the NEW text; startProgressAnimation changes it to PROGRESS.
		arrowLabel = new CustomLabel(NEW, labelStyle);
		
		// Hidden until a progress animation or a restore from expiry shows it.
		arrowGroup.setVisible(false);
		addActor(arrowGroup);
	}
	
	private void setArrowGroupPos() {
		arrowGroup.setX(UIProperties.SEVENTY_SIX.getValue());
		arrowGroup.setY(-UIProperties.TWENTY_FIVE.getValue());
	}

	private TextureAssetImage banner;
	private Group bannerGroup;
	
	@Override
	public void layout() {
		// In the expired and removal states the banner sits 5 units further left and 5 lower. For
		// example, if SEVENTY_SIX were 76, X would be 133 in NORMAL and 128 once expired.
		if (banner != null) {
			if (currentState != QuestState.PRE_LIMITED_STATE && currentState != QuestState.NORMAL) {				
				bannerGroup.setX(UIProperties.SEVENTY_SIX.getValue() * 7 / 4 - 5);
			    bannerGroup.setY((iconGroup.getHeight() - bannerGroup.getHeight()) / 2 - 10);
			} else {
				bannerGroup.setX(UIProperties.SEVENTY_SIX.getValue() * 7 / 4);
			    bannerGroup.setY((iconGroup.getHeight() - bannerGroup.getHeight()) / 2 - 5);
				
			}
		}
		super.layout();
	}
	@Override
	public void doubleClick(WidgetId widgetId) {
	}

	@Override
	public void click(WidgetId widgetId) {
		// FORCE_COMPLETED has no case, so a click in that state only stops the animations.
		switch(currentState) {
		case NORMAL:
			addQuestIntroPopup();
			break;
		case PRE_LIMITED_STATE:
			PopupGroup.addPopUp(new LimitedTimeQuestPopUp(quest));
			break;
		case EXPIRED:
			PopupGroup.addPopUp(new ExpiredQuestPopUp(quest, this));
			break;
		case READY_FOR_REMOVAL:
			 PopupGroup.addPopUp(new ExpiredQuestPopUp(quest, this));
			 break;
		}
		// Any click ends whatever animation is running.
		stopAnimation();
	}
	
	@Override
	public void unfocus() {
	}

	@Override
	public void focus() {
	}
	
	public void addQuestIntroPopup() {
		if (quest == null) {
			return;
		}
		if (!quest.isSeen()) {

			// The first special quest gets the limited-time intro popup instead of the quest's own
			// intro.
			if(quest.isFirstSpecialQuest()) {
				PopUp LTQIntroPopup = new LimitedTimeQuestIntro(quest, skin);
				PopupGroup.addPopUp(LTQIntroPopup);
			} else {
				quest.showIntro();
			}
		} else {
			quest.getQuestUI().showQuestTaskPopup();
		}
	}
	
	public void markQuestAsSeen() {
		// The guard keeps an already seen quest from being put into the seen list again.
		if (!quest.isSeen()) {
			iconImage.setAsset(quest.getIconAsset());
			QuestUI.putInSeenQuest(quest);
		}
	}
	
	@Override
	public void clearActions() {
		// Also clears the child groups, so stopAnimation halts the arrow slide and the icon
		// bobbing too.
		super.clearActions();
		iconGroup.clearActions();
		arrowGroup.clearActions();
	}
	
	private Action moveAction;
	
	private Action arrowAction;
	
	public void startMoveAnimation() {
		animationType = MOVE;
		// Each repetition moves down, up, up, down by TWO, so its net shift is zero while the icon
		// tilts between 4 and -4 degrees; 40 repetitions × 4 steps × 0.35 s is 56 s, after which
		// the completion listener runs.
		moveAction = Actions.repeat(40, Actions.sequence(
				Actions.parallel(Actions.moveBy(0, -UIProperties.TWO.getValue(), MOVE_ANIMATION_TIME), Actions.rotateTo(4, MOVE_ANIMATION_TIME)),
				Actions.parallel(Actions.moveBy(0, UIProperties.TWO.getValue(), MOVE_ANIMATION_TIME), Actions.rotateTo(-4, MOVE_ANIMATION_TIME)),
				Actions.parallel(Actions.moveBy(0, UIProperties.TWO.getValue(), MOVE_ANIMATION_TIME), Actions.rotateTo(-4, MOVE_ANIMATION_TIME)),
				Actions.parallel(Actions.moveBy(0, -UIProperties.TWO.getValue(), MOVE_ANIMATION_TIME), Actions.rotateTo(4, MOVE_ANIMATION_TIME))));
		iconGroup.addAction(Actions.sequence(moveAction, getCompletionListener()));
	}
	
	public void startArrowAnimation(boolean isProgress)  {
		if (isProgress){
			// Quests with guided tasks get no arrow.
			if (quest != null && !quest.hasGuidedTasks()) {
				animationType = ARROW;
				arrowGroup.setVisible(true);
				// The arrow slides FIFTY to the right and back in 0.7 s, 70 times, for 49 s.
				arrowAction = Actions.repeat(70, Actions.sequence(Actions.moveBy(UIProperties.FIFTY.getValue(), VERTICAL_DISTANCE * Config.UI_SCALE_FACTOR, ARROW_ANIMATION_TIME), 
						Actions.moveBy(-UIProperties.FIFTY.getValue(), -VERTICAL_DISTANCE * Config.UI_SCALE_FACTOR, ARROW_ANIMATION_TIME)));
				// Clearing first stops repeated calls from stacking slide actions.
				arrowGroup.clearActions();
				arrowGroup.addAction(arrowAction);
				// After 3 s the icon starts bobbing while the arrow keeps sliding.
				arrowGroup.addAction(Actions.delay(3, new Action() {
					@Override
					public boolean act(float delta) {
						startMoveAnimation();
						return true;
					}
				}));
			}
		}
		else {
			float fadeValue = 0.3f;
			float scaleValue = 0.9f;
			// Each pulse fades to 0.3 alpha and 0.9 scale over 1 s and back over 1 s; 20 pulses
			// take 40 s, and the final action turns transform off again.
			addAction(Actions.sequence(
				Actions.repeat(20, Actions.sequence(
						Actions.parallel(Actions.alpha(fadeValue, 1f), Actions.scaleTo(scaleValue, scaleValue, 1f)),
						Actions.parallel(Actions.fadeIn(1f), Actions.scaleTo(1, 1, 1f)))),
				new Action(){
					@Override
					public boolean act(float delta) {
						((Group)actor).setTransform(false);
						return true;
					}
				}
					), true);
			// Transform must be on for the scale steps of the pulse to show.
			this.setTransform(true);
		}
	}
	
	private Action completionListener;

	
	 /**
	  * Created once and reused for every bobbing run; returning true ends the action after it
	  * hides the arrow and resets everything.
	  */
	 private Action getCompletionListener(){
		 if(completionListener == null) {
			 completionListener = new Action(){
				@Override
				public boolean act(float delta) {
					arrowGroup.setVisible(false);
					stopAnimation();
					return true;
				}
			};		
		 }
		 return completionListener; 
	 }
	 
	 private void startNewAnimation() {
		 startArrowAnimation(false);
	 }
	public void startProgressAnimation() {
		this.arrowLabel.setText(PROGRESS);
		// Stops the pulse before the arrow starts, then marks the quest seen so the icon swaps.
		stopAnimation();
		startArrowAnimation(true);
		markQuestAsSeen();
	}
	
	public void stopAnimation() {
		// Puts back every property that any of the animations changes, so the next one starts from
		// a clean position.
		animationType = NONE;
		clearActions();
		setScale(1);
		getColor().a = 1f;
		setTransform(false);
		iconGroup.setX(0);
		iconGroup.setY(0);
		iconGroup.setScale(1);
		iconGroup.setRotation(0);
		setArrowGroupPos();
		arrowGroup.setScale(1);
		arrowGroup.setVisible(false);
	}
	
	public void completed(Action action) {
	}
	
	public void restartArrowAnimation() {
		stopAnimation();
		startArrowAnimation(false);
	}
	
    public enum QuestState {
		NORMAL, PRE_LIMITED_STATE, EXPIRED, READY_FOR_REMOVAL, FORCE_COMPLETED
	} 

    /**
     * Cached by act and read by setFirstUserTappedTime, so that method stores 0 if act has not run
     * yet.
     */
    private long currentEpochTime = 0l;
    private long userTappedTime = 0l;
    
	@Override
	public void act(float delta) {
		super.act(delta);
		if (quest != null && quest.isSpecialQuest()) {
			currentEpochTime = Utility.getCurrentEpochTimeOnServer();
			switch(currentState) {
			case NORMAL:
	        	// A quest expires once userEndTime is reached, unless it was restored. The tap
	        	// time saved in prefs (default "0") decides whether it is already ready for
	        	// removal.
	        	if (!quest.isRestored && (currentEpochTime - quest.getSpecialTime("userEndTime") >= 0)) {
		    		addExpiredBanner();
		    		userTappedTime = Integer.parseInt(IUserPrefs.QUEST_EXPIRY_USER_TAPPED_TIME.getPrefsValue(quest.id, "0"));
		    		if (userTappedTime != 0 
		    				&& (currentEpochTime - userTappedTime >= quest.getDeltaEndTime())) {
		    			currentState= QuestState.READY_FOR_REMOVAL;
		    		} else {
		    			currentState = QuestState.EXPIRED;
		    		}
		    		List<QuestTask> questTasks = quest.getQuestTasks();
		    		// Each task finishes with its remaining amount; for example, required 10 and
		    		// current 4 calls onFinish(6).
		    		for(QuestTask questTask : questTasks) {
		    			questTask.activityTask.onFinish(questTask.requiredQuantity - questTask.currentQuantity);
		    		}
		    	}
				break;
			case PRE_LIMITED_STATE:
				// Returns to NORMAL once the user start time is reached, so clicks show the intro
				// again.
				if (currentEpochTime - quest.getSpecialTime("userStartTime") >= 0) {
					currentState = QuestState.NORMAL;
				}
				break;
			case READY_FOR_REMOVAL:
				// Runs every frame while in this state. Once the delta has passed since the tap,
				// it stashes any open expired popup and force-completes the quest.
				if(currentEpochTime - userTappedTime >= quest.getDeltaEndTime()) {
					PopUp popup = PopupGroup.findPopUp(WidgetId.EXPIRED_QUEST_POPUP);
					if (popup != null) {
						popup.stash();
					}
					quest.forceComplete(true);
				}
				break;
			}
		}
	}
	
    /**
     * Restoring from EXPIRED to NORMAL sets isRestored, so act will not expire the quest again,
     * and shows the arrow.
     */
    public void changeState(QuestState currState, QuestState newState) {
    	if (currState == QuestState.EXPIRED && newState == QuestState.NORMAL)
    	{
    		quest.isRestored = true;
    		arrowGroup.setVisible(true);
		}
		currentState = newState;
    }
    

	private void  addLimitedTimeBanner() {
    	SpriteAsset asset = SpriteAsset.get(questLimitedTimeBanner, null, 0, 0, 8, false);
    	addBanner(asset);
    	// The limited-time banner is drawn at half width along X.
    	bannerGroup.setScaleX(0.5f);
    	bannerGroup.setWidth(UIProperties.ONE_HUNDRED_AND_SIXTY.getValue());
        bannerGroup.setHeight(UIProperties.FIFTY_THREE.getValue());
        // Placed before iconGroup so it draws underneath the icon; invalidate makes layout
        // position it again.
        addActorBefore(iconGroup, bannerGroup);
        invalidate();
    }

	private void  addExpiredBanner() {
		arrowGroup.setVisible(false);
		SpriteAsset asset = SpriteAsset.get(questExpiredBanner, null, 0, 0, 7, false);
		addBanner(asset);
    	bannerGroup.setScaleX(1);
        bannerGroup.setWidth(UIProperties.EIGHTY_SIX.getValue());
        bannerGroup.setHeight(UIProperties.FIFTY.getValue());
        addActorBefore(iconGroup, bannerGroup);
        invalidate();
    }

	private void addBanner(SpriteAsset asset) {
		// A single banner image is kept, and only its asset changes when the expired banner
		// replaces the limited-time one.
		if (banner == null) {
        	banner = new TextureAssetImage(asset);
    	} else {
    		banner.setAsset(asset);
    	}
		if (bannerGroup == null) {
			bannerGroup = new Group();
    		bannerGroup.addActor(banner);
    	} else {
    		bannerGroup.addActor(banner);
    	}
	}
    
    /**
     * Acts only from EXPIRED. The tap time is saved under the quest id so the removal countdown
     * can be read back from prefs if the icon is built again.
     */
    public void setFirstUserTappedTime() {
    	if (currentState == QuestState.EXPIRED) {

        	currentState= QuestState.READY_FOR_REMOVAL;
        	IUserPrefs.QUEST_EXPIRY_USER_TAPPED_TIME.setPrefsValue(quest.id, ""+currentEpochTime);
        	userTappedTime = currentEpochTime;
    	}
	}
}
