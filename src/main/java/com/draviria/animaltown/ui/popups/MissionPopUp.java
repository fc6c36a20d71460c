/*
 * Shows the mission list as a horizontally scrolling strip of numbered badges, with the three task
 * cards of the selected mission below it and a skip-with-gold button and an attack button at the
 * bottom. The constructor builds these in order: the strip, then the cards, then the buttons. The
 * order matters because building the strip decides which quest is active and selected, and the
 * cards and buttons read that choice. Three fields hold the shared selection state:
 * currentMissionSelected, activeQuestNumber and currentSelectedQuest. Badge taps, the end of a
 * drag and a gold skip all update this state, call scrollTo and rebuild the cards through
 * addMissionTasks, which also sets both buttons. The inner MissionTask classes draw each task card
 * and send taps on it to a target in the world, the market or the enemy attack.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.utils.IntMap;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.GameEvent;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.Mission;
import com.draviria.animaltown.db.quests.GameEventTask;
import com.draviria.animaltown.db.quests.GuidedTask;
import com.draviria.animaltown.db.quests.IQuestTaskUI;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.ProgressBar;
import com.draviria.animaltown.ui.common.TimerListener;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.ServerAction;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for its own badges and buttons, and as a timer listener whose
 * endTimer closes the popup.
 */
public class MissionPopUp extends PopUp implements IClickListener, TimerListener {

    /**
     * Shows the total skip cost next to the gold icon. It stays null until addButtons runs, as
     * does goldButton.
     */
    Label goldAmountLabel;
    CustomDisablingTextButton goldButton;
    CustomDisablingTextButton attackButton;
    /**
     * Holds the three task cards of the selected mission. It is created on the first
     * addMissionTasks call and then cleared and refilled on each later call.
     */
    protected Container missionTasks;

    private ScrollPane scrollPane;
    /**
     * The resource that the gold button charges. The player's count of it is compared with
     * getTotalValue before a skip.
     */
    private DbResource.Resource skipResource = DbResource.Resource.GOLD;

    /**
     * A single reused instance, so scrollTo can remove it and add it again, and at most one scroll
     * is ever queued.
     */
    private Action scrollAction = new ScrollAction();
    /**
     * Set when the user starts panning, dragging or flinging the strip. act reads it to snap to a
     * badge once the motion stops, then clears it.
     */
    boolean scrollChanged = false;
    /**
     * A 1-based mission number. The matching quest is missionList.get(currentMissionSelected - 1).
     */
    int currentMissionSelected = 1;
    /**
     * The number of the first active quest. Higher numbers are locked, and lower numbers are shown
     * as completed. When no quest is active it is set to missionList.size() + 1.
     */
    int activeQuestNumber = 1;
    Quest currentSelectedQuest = null;
    /**
     * Makes act scroll to the selected badge only once, on the first frame after layout gives the
     * scroll pane a horizontal range.
     */
    boolean firstRender = true;
    /**
     * Turns true at the first active quest met while the strip is built. Every quest after that
     * one gets a lock badge.
     */
    boolean activeQuestSeen = false;
    boolean allQuestCompleted = false;
    /**
     * The mission that the attack starts. ThirdMissionUI.addMission sets it from the third task's
     * target prefix, and attackEnemy reads it.
     */
    int missionId = 1;
    /**
     * Kept so the attack button state can show or hide the cover image on the third card.
     */
    protected ThirdMissionUI thirdMissionUi;
    /**
     * Quest numbers read from a comma-separated server preference. They are compared as strings,
     * so the entry "3" puts a star on mission 3.
     */
    List<String> staredMissionList;

    private static CustomNinePatch getBgPatch() {
        return UiAsset.get("ui/mission/bg/bgmission", 49, 50, 738, 416, 13, 14, false);
    }

    /**
     * @return the misisonBg
     */
    private static UiAsset getMisisonBg() {
        // The width of this image is the step size for every scroll calculation: ScrollAction
        // moves by one width per mission, and act divides the scroll offset by it.
        return UiAsset.get("mission", "bgmissionbaseline", 0, 0);
    }

    /**
     * @return the misisonBg1
     */
    private static UiAsset getMisisonBg1() {
        // Background for the first and last badges. addMissionsUI draws the last one mirrored.
        return UiAsset.get("mission", "bgmissionbaseline1", 0, 0);
    }

    /**
     * @return the blueCircle
     */
    private static UiAsset getBlueCircle() {
        return UiAsset.get("mission", "bgbluecirclehg", 0, 0);
    }

    /**
     * @return the lockIcon
     */
    private static UiAsset getLockIcon() {
        return UiAsset.get("mission", "iconblackock", 0, 0);
    }

    /**
     * @return the starIcon
     */
    private static UiAsset getStarIcon() {
        return UiAsset.get("mission", "icogoldstar", 0, 0);
    }

    /**
     * @return the firstMissionBg
     */
    protected static UiAsset getFirstMissionBg() {
        return UiAsset.get("mission", "bgmissionstep1", 0, 0);
    }

    /**
     * @return the firstMissionCover
     */
    private static UiAsset getFirstMissionCover() {
        return UiAsset.get("mission", "bgmissionstep1cover", 0, 0);
    }

    /**
     * @return the secondMissionBg
     */
    protected static UiAsset getSecondMissionBg() {
        return UiAsset.get("mission", "bgmissionstep2", 0, 0);
    }

    /**
     * @return the secondMissionCover
     */
    private static UiAsset getSecondMissionCover() {
        return UiAsset.get("mission", "bgmissionstep2cover", 0, 0);
    }

    /**
     * @return the thirdMissionBg
     */
    protected static UiAsset getThirdMissionBg() {
        return UiAsset.get("mission", "bgmissionstep3", 0, 0);
    }

    /**
     * @return the thirdMissionCover
     */
    private static UiAsset getThirdMissionCover() {
        return UiAsset.get("mission", "bgmissionstep3cover", 0, 0);
    }

    /**
     * @return the checkedIcon
     */
    private static UiAsset getCheckedIcon() {
        return UiAsset.get("mission", "icongreencheckmark", 0, 0);
    }

    /**
     * @return the defualtAttackEnemyImage
     */
    private static UiAsset getDefualtAttackEnemyImage() {
        return UiAsset.get("ui/mission/default_attack_enemy.png", 0, 0, 157, 164, false);
    }

    /**
     * @return the secondMissionProgressBarBg
     */
    private static UiAsset getSecondMissionProgressBarBg() {
        return UiAsset.get("mission", "missionbarbg2", 0, 0);
    }

    /**
     * @return the secondMissionProgressBarOverlay
     */
    private static UiAsset getSecondMissionProgressBarOverlay() {
        return UiAsset.get("mission", "bgmissionstep2patch", 0, 0);
    }

    /**
     * @return the missionProgressBarFill
     */
    private static UiAsset getMissionProgressBarFill() {
        return UiAsset.get("mission", "missionbar", 0, 0);
    }

    /**
     * @return the missionProgressBarRight
     */
    private static UiAsset getMissionProgressBarRight() {
        return UiAsset.get("mission", "missionbaredge", 0, 0);
    }

    /**
     * @return the firstMissionProgressBarBg
     */
    private static UiAsset getFirstMissionProgressBarBg() {
        return UiAsset.get("mission", "missionbarbg1", 0, 0);
    }

    /**
     * @return the firstMissionProgressBarOverlay
     */
    private static UiAsset getFirstMissionProgressBarOverlay() {
        return UiAsset.get("mission", "bgmissionstep1patch", 0, 0);
    }

    /**
     * @return the blackPatch
     */
    private static UiAsset getBlackPatch() {
        return UiAsset.get("mission", "edgeblackpatch", 0, 0);
    }

    /**
     * Filled by the field initializer, so it is ready before the constructor calls initialize. A
     * mission's number and its list position are tied by index: the element at index n is mission
     * n + 1.
     */
    List<Quest> missionList = Quest.getAllMissionList();

    public MissionPopUp() {
        super(getBgPatch(), WidgetId.MISSION_POPUP);
        initialize();
    }

    /**
     * The call order matters. addMissionsUI sets currentSelectedQuest, activeQuestNumber and
     * allQuestCompleted. addMissionTasks needs these, and addButtons uses them again once the
     * buttons exist.
     */
    private void initialize() {
        clear();
        setListener(this);
        firstRender = true;
        // Read again on each initialize, so stars added on the server show up when the popup is
        // rebuilt.
        staredMissionList = Arrays.asList(User.getServerPreference(User.UserPreferenceName.STARRED_MISSION_NUMBERS, "").split(","));
        Label.LabelStyle missionLabelStyle = new Label.LabelStyle(KiwiGame.getSkin().get(LabelStyleName.HYBREA_32.getName(), Label.LabelStyle.class));
        // The title starts empty. addMissionTasks fills it with the mission number and name each
        // time the selection changes.
        initTitleAndCloseButton("", missionLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.TWENTY_FOUR.getValue(), UIProperties.SIXTEEN.getValue(),
                UIProperties.TWELVE.getValue());
        addMissionsUI();
        addMissionTasks(currentSelectedQuest);
        addButtons();
    }

    /**
     * Moves the strip so that mission n is scrolled (n - 1) badge widths from the start; with a
     * width of 100, mission 3 gives scrollX 200. It returns true, so the action ends after one act
     * and scrollTo must queue it again for the next move.
     */
    private class ScrollAction extends Action {
        @Override
        public boolean act(float delta) {
            scrollPane.setScrollX((currentMissionSelected - 1) * getMisisonBg().getWidth());
            return true;
        }
    }

    /**
     * Turns a badge into a tappable, numbered badge. The number is the second underscore-separated
     * part of the quest id, so an id like q_4 gives 4. If the quest is active, it also becomes the
     * selected and active mission. Both addMissionsUI and a gold skip call this method; the skip
     * calls it to unlock the next badge.
     */
    private void addUnlockedMissionContainer(Container missionBgContainer, Quest quest) {
        missionBgContainer.clear();
        String[] questID = quest.id.split("_");
        int questNumber = Integer.valueOf(questID[1]);
        if (quest.isActive()) {
            // During strip building this happens at most once, because later quests go to
            // addLockedMissionContainer once activeQuestSeen is true.
            activeQuestSeen = true;
            currentMissionSelected = questNumber;
            currentSelectedQuest = quest;
            activeQuestNumber = questNumber;
            allQuestCompleted = false;
        }
        // The suffix carries the mission number, so click can read it back with getSuffix.
        WidgetId widgetId = WidgetId.MISSION_SELECT_BUTTON.setSuffix("" + questNumber);
        missionBgContainer.setName(widgetId.getName());
        missionBgContainer.setWidgetId(widgetId);
        // getListener returns the popup, which initialize registered, so a tap reaches click with
        // MISSION_SELECT_BUTTON.
        missionBgContainer.addListener(getListener());
        boolean starAdded = staredMissionList.contains("" + questNumber);
        if (starAdded) {
            missionBgContainer.addImage(getStarIcon()).padTop(-UIProperties.TWENTY_EIGHT.getValue());
        }
        CustomLabel missionNumerLabel = new CustomLabel("" + questNumber, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24, true));
        missionNumerLabel.setColor(Color.BLACK);
        // A starred badge shows a star above the number, so the number is moved up and given less
        // bottom padding than an unstarred one.
        if (starAdded) {
            missionBgContainer.add(missionNumerLabel).padTop(-UIProperties.EIGHT.getValue())
                    .padBottom(UIProperties.FOUR.getValue()).padRight(UIProperties.TWO.getValue());
        } else {
            missionBgContainer.add(missionNumerLabel).padBottom(UIProperties.TEN.getValue())
                    .padRight(UIProperties.TWO.getValue());
        }
    }

    /**
     * Replaces the badge content with a lock icon. No click listener is added here, so only badges
     * built by addUnlockedMissionContainer send selection taps.
     */
    private void addLockedMissionContainer(Container missionBgContainer) {
        missionBgContainer.clear();
        missionBgContainer.addImage(getLockIcon()).padBottom(UIProperties.SIX.getValue()).padLeft(UIProperties.TWO.getValue());
    }

    /**
     * Maps the 1-based badge position to its container, so a gold skip can find the next locked
     * badge and unlock it in place.
     */
    IntMap<Container> missionContainerBgMap = new IntMap<Container>();

    /**
     * Builds the badge strip in one horizontal container: two empty spacer cells, one badge per
     * quest, then two more spacer cells. It wraps the strip in a scroll pane that scrolls only
     * horizontally and stacks a fixed decorative layer over it. It also picks the selected
     * mission.
     */
    private void addMissionsUI() {
        Container missionContainer = new Container();
        Container mission = new Container();
        int i;
        for (i = 0; i < 2; i++) {
            VerticalContainer missionBgContainer = new VerticalContainer();
            mission.add(missionBgContainer).size(getMisisonBg().getWidth() * 1.23f, getMisisonBg().getHeight());
        }
        Iterator<Quest> it = missionList.iterator();
        missionContainerBgMap.clear();

        int count = 0;
        while (it.hasNext()) {
            Quest quest = it.next();
            VerticalContainer missionBgContainer;
            // count is 1-based because of the pre-increment. The first badge uses the end-cap
            // background. The last badge uses the same image drawn mirrored. If there is only one
            // quest, the first branch wins and nothing is mirrored.
            if ( ++count == 1) {
                missionBgContainer = new VerticalContainer(getMisisonBg1());
            } else if ( count == missionList.size() ) {
                missionBgContainer = new VerticalContainer(getMisisonBg1()) {
                    @Override
                    public void draw(SpriteBatch batch, float parentAlpha) {
                        // flip toggles the region, so it is flipped back after drawing. Without
                        // the second call the image would alternate between mirrored and normal on
                        // each frame.
                        backgroundAsset.getAsset().flip(true, false);
                        super.draw(batch, parentAlpha);
                        backgroundAsset.getAsset().flip(true, false);
                    }
                };
            } else {
                missionBgContainer = new VerticalContainer(getMisisonBg());
            }
            missionContainerBgMap.put(count, missionBgContainer);

            if (!activeQuestSeen) {
                addUnlockedMissionContainer(missionBgContainer, quest);

            } else {
                addLockedMissionContainer(missionBgContainer);
            }
            mission.add(missionBgContainer);
        }

        for (i = 0; i < 2; i++) {
            VerticalContainer missionBgContainer = new VerticalContainer();
            mission.add(missionBgContainer).size(getMisisonBg().getWidth() * 1.24f, getMisisonBg().getHeight());
        }
        // No active quest was found, so every quest counts as completed. The last mission is
        // selected, and activeQuestNumber is set past the end. With 5 missions it becomes 6, so
        // every mission number is below it and addMissionTasks shows each one as completed.
        if (!activeQuestSeen) {
            currentMissionSelected = missionList.size();
            currentSelectedQuest = missionList.get(currentMissionSelected - 1);
            allQuestCompleted = true;
            activeQuestNumber = missionList.size() + 1;
        }

        if(allQuestCompleted) {
            currentMissionSelected = missionList.size();
            currentSelectedQuest = missionList.get(currentMissionSelected - 1);
        }
        scrollPane = new ScrollPane(mission);
        // The arguments disable scrolling on the Y axis and keep it on the X axis.
        scrollPane.setScrollingDisabled(false, true);
        // A layer stacked above the scroll pane, so it stays put while the badges move under it: a
        // black patch at each edge and a blue circle in the middle.
        Container blueCircleContainer = new Container();
        TextureAssetImage blackPatchLeft = new TextureAssetImage(getBlackPatch());
        blueCircleContainer.addImage(blackPatchLeft);
        blueCircleContainer.addImage(getBlueCircle()).expand().padLeft(UIProperties.FOUR.getValue());

        TextureAssetImage blackPatchRight = new TextureAssetImage(getBlackPatch());
        // The right patch is a mirrored copy of the left one.
        blackPatchRight.flip();
        blueCircleContainer.addImage(blackPatchRight);

        // The stack draws its children in order, so blueCircleContainer is drawn over the scroll
        // pane.
        missionContainer.stack(scrollPane, blueCircleContainer);

        add(missionContainer).top().padTop(UIProperties.EIGHTEEN.getValue())
                .width(UIProperties.SEVEN_HUNDRED_THIRTY_EIGHT.getValue()).padLeft(UIProperties.ONE.getValue());
    }

    /**
     * Builds one card per task and stores each card on its task as questTaskUI, so progress
     * updates reach the card through updateTaskQuantity. All three tasks must be present. For a
     * mission that is not finished, the popup pointer goes to the first task that is not
     * completed.
     */
    protected void addThreeMissionUi(QuestTask firstQuestTask, QuestTask secondQuestTask, QuestTask thirdQuestTask, boolean questCompleted) {
        FirstMissionUI firstMissionUi = new FirstMissionUI(firstQuestTask, questCompleted, getFirstMissionBg());
        firstQuestTask.questTaskUI = firstMissionUi;
        missionTasks.add(firstMissionUi);
        SecondMissionUI secondMissionUi = new SecondMissionUI(secondQuestTask, questCompleted, getSecondMissionBg());
        secondQuestTask.questTaskUI = secondMissionUi;
        missionTasks.add(secondMissionUi);
        // false is the addOverlay flag, not a completion flag. addMissionTasks then shows or hides
        // the cover through activateAttackButton or deactivateAttackButton.
        thirdMissionUi = new ThirdMissionUI(thirdQuestTask, false, getThirdMissionBg());
        thirdQuestTask.questTaskUI = thirdMissionUi;
        missionTasks.add(thirdMissionUi);
        if (!questCompleted) {
            if (!firstQuestTask.isCompleted()) {
                KiwiGame.uiStage.attachPointerOverPopup(firstMissionUi, 60);
            } else if (!secondQuestTask.isCompleted()) {
                KiwiGame.uiStage.attachPointerOverPopup(secondMissionUi, 60);
            } else if (!thirdQuestTask.isCompleted()) {
                KiwiGame.uiStage.attachPointerOverPopup(thirdMissionUi, 60);
            }
        }
    }

    /**
     * Rebuilds the task cards and title for a quest and sets both buttons to match. The cards fade
     * in from alpha 0 over one second. questCompleted() reads currentSelectedQuest, and every
     * caller sets that field to quest before calling.
     */
    private void addMissionTasks(Quest quest) {
        boolean questCompleted = true;
        // The container is added to the popup only once, so later calls reuse the same layout cell
        // instead of adding more rows.
        if (missionTasks == null) {
            missionTasks = new Container();
            add(missionTasks).top().padTop(UIProperties.SIX.getValue()).padLeft(UIProperties.TWO.getValue());
        }
        String[] questID = quest.id.split("_");
        int questNumber = Integer.valueOf(questID[1]);
        setTitle(UiText.MISSION.getText() + " " + questNumber + ": " + quest.name);
        missionTasks.clear();
        missionTasks.clearActions();
        missionTasks.addAction(Actions.alpha(0));
        List<QuestTask> questTasks = quest.getQuestTasks();
        QuestTask firstQuestTask = null;
        QuestTask secondQuestTask = null;
        QuestTask thirdQuestTask = null;
        // Tasks are matched by the suffix of their id, not by their position in the list. A task
        // with any other suffix is left out.
        for (QuestTask questTask : questTasks) {
            if (questTask.id.endsWith("_01")) {
                firstQuestTask = questTask;
            } else if (questTask.id.endsWith("_02")) {
                secondQuestTask = questTask;
            } else if (questTask.id.endsWith("_03")) {
                thirdQuestTask = questTask;
            }
        }
        // Any mission before the active one counts as completed. For example, with active mission
        // 3, missions 1 and 2 get checkmarks no matter what their task flags say.
        if (questNumber >= activeQuestNumber) {
            questCompleted = false;
        }
        // Removes the old pointer before addThreeMissionUi may attach one to the new cards.
        KiwiGame.uiStage.removePointerOverPopup();
        addThreeMissionUi(firstQuestTask, secondQuestTask, thirdQuestTask, questCompleted);
        // A finished mission cannot be skipped but can be attacked. An unfinished mission shows
        // its skip cost, and the attack opens only after its first two tasks are completed.
        if(questCompleted || questCompleted()) {
            deactivateGoldButton();
            activateAttackButton();
        } else {
            if(firstQuestTask.isCompleted() && secondQuestTask.isCompleted()) {
                activateAttackButton();
            } else {
                deactivateAttackButton();
            }
            activateGoldButton();
        }
        missionTasks.addAction(Actions.fadeIn(1));

    }

    /**
     * The null check is needed because initialize calls addMissionTasks before addButtons creates
     * the button. The label is set to "0" so no old cost is left behind.
     */
    private void deactivateGoldButton() {
        if (goldButton != null) {
            goldButton.setVisible(false);
            goldButton.setChecked(true);
            goldButton.setDisabled(true);
            goldAmountLabel.setText("0");
        }
    }

    /**
     * Shows the button with the sum of the task skip costs. If that sum is 0 or less, the button
     * is hidden again through deactivateGoldButton, so a mission with no cost never offers a skip.
     */
    private void activateGoldButton() {

        if (goldButton != null) {
            goldButton.setVisible(true);
            goldButton.setChecked(false);
            goldButton.setDisabled(false);
            int goldToSkip = getTotalValue();
            if (goldToSkip > 0) {
                goldAmountLabel.setText("" + goldToSkip);
            } else {
                deactivateGoldButton();
            }
        }
    }

    /**
     * Besides disabling the button, this shows the cover image on the third card. thirdMissionUi
     * is null until the first cards are built.
     */
    private void deactivateAttackButton() {
        if (attackButton != null) {
            attackButton.setChecked(true);
            attackButton.setDisabled(true);
        }
        if(thirdMissionUi != null) {
            thirdMissionUi.showOverlayImage(true);
        }
    }

    private void activateAttackButton() {
        if (attackButton != null) {
            attackButton.setChecked(false);
            attackButton.setDisabled(false);
        }
        if(thirdMissionUi != null) {
            thirdMissionUi.showOverlayImage(false);
        }
    }

    /**
     * Builds the gold button, whose content holds the skip label, a gold icon and the amount, and
     * the attack button. Their state must be applied again here, because the addMissionTasks call
     * in initialize ran while both fields were still null.
     */
    private void addButtons() {
        Container buttonsContainer = new Container();
        buttonsContainer.setListener(this);

        Cell<CustomDisablingTextButton> goldButtonCell = buttonsContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H,
                WidgetId.GOLD_BUTTON, "", KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).expand().top().right()
                .padTop(-UIProperties.TWO.getValue()).padRight(UIProperties.FOURTY.getValue())
                .size(UiAsset.BUTTON_BLUE_MEDIUM.getWidth() * 0.9f, UiAsset.BUTTON_BLUE_MEDIUM.getHeight() * 0.9f);

        Container goldTextContainer = new Container();

        Cell<Label> goldLabel = goldTextContainer.addLabel(UiText.SKIP.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24))
                .padLeft(-UIProperties.EIGHT.getValue()).padTop(-UIProperties.SIX.getValue());

        goldLabel.getWidget().setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));

        goldTextContainer.addImage(UiAsset.POPUP_GOLD_ICON).padLeft(UIProperties.TEN.getValue()).padBottom(UIProperties.FOUR.getValue());

        Cell<Label> goldAmountLabelCell = goldTextContainer.addLabel("", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24))
                .padLeft(UIProperties.TWO.getValue()).padTop(-UIProperties.SIX.getValue());

        goldAmountLabel = goldAmountLabelCell.getWidget();
        goldAmountLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));

        goldButton = goldButtonCell.getWidget();
        goldButton.setDisabledImageScale(.9f, .9f);
        goldButton.add(goldTextContainer).expand().top().padTop(-UIProperties.SIX.getValue());

        // This first application of the gold state can show the cost. The check after it hides the
        // button again if the selected mission is already complete.
        activateGoldButton();

        if (questCompleted()) {
            deactivateGoldButton();
        }

        Cell<CustomDisablingTextButton> attackButtonCell = buttonsContainer.addTextButton(UiAsset.BUTTON_NO_SHADOW_RED,
                WidgetId.ATTACK_ENEMY_BUTTON, UiText.ATTACK.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_32)).expandY().top()
                .padTop(-UIProperties.THIRTY_SIX.getValue()).padRight(UIProperties.THIRTY.getValue())
                .size(UiAsset.BUTTON_NO_SHADOW_RED.getWidth() * 0.9f, UiAsset.BUTTON_NO_SHADOW_RED.getHeight() * 0.8f);

        attackButton = attackButtonCell.getWidget();
        attackButton.setDisabledImageScale(.9f, .8f);
        attackButton.getLabelCell().padTop(UIProperties.EIGHTEEN.getValue());
        // The button stays hidden, because activateAttackButton never makes it visible. Its
        // disabled flag still controls attackEnemy, which the third card's tap also calls.
        attackButton.setVisible(false);

        // && binds tighter than ||, so this reads (task 0 and task 1 done) or allQuestCompleted.
        // Tasks are taken by list position here, not by the _01/_02 suffix used in
        // addMissionTasks.
        if (currentSelectedQuest.getQuestTasks().get(0).isCompleted()
                && currentSelectedQuest.getQuestTasks().get(1).isCompleted() ||
                allQuestCompleted) {
            activateAttackButton();
        } else {
            deactivateAttackButton();
        }

        add(buttonsContainer).height(UIProperties.FOURTY.getValue()).expand().fill().top();
    }

    /**
     * Returns true when every task of currentSelectedQuest is completed, and stops at the first
     * one that is not. A quest with no tasks counts as completed.
     */
    private boolean questCompleted() {
        boolean questCompleted = true;
        for (QuestTask questTask : currentSelectedQuest.getQuestTasks()) {
            if (!questTask.isCompleted()) {
                questCompleted = false;
                break;
            }
        }
        return questCompleted;
    }

    /**
     * Adds up the skip cost of every task of currentSelectedQuest, completed or not. Costs of 10,
     * 20 and 0 give 30.
     */
    private int getTotalValue() {
        int total = 0;
        for (QuestTask questTask : currentSelectedQuest.getQuestTasks()) {
            total = total + questTask.getSkipCost();
        }
        return total;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Before layout, getMaxX is 0 and the scroll pane would clamp any offset to 0, so the
        // first scroll waits until there is a range to move through.
        if (firstRender && scrollPane.getMaxX() > 0) {
            firstRender = false;
            scrollTo(currentMissionSelected);
        }
        if (scrollPane != null && !scrollChanged && (scrollPane.isPanning() || scrollPane.isDragging() || scrollPane.isFlinging())) {
            scrollChanged = true;
        }
        // Snaps to the nearest badge once the motion, including a fling, has stopped. With a badge
        // width of 120 and scrollX 310, size is 2.58, so it rounds up to 3 and selects mission 4.
        // A fraction of exactly 0.5 rounds down.
        if (scrollPane != null && scrollChanged && !(scrollPane.isPanning() || scrollPane.isDragging() || scrollPane.isFlinging())) {
            int scrolled = (int) scrollPane.getScrollX();
            float size = (float) scrolled / (float) getMisisonBg().getWidth();
            int numberScrolled = (int) size;
            if (size - numberScrolled > 0.5) {
                numberScrolled++;
            }
            currentMissionSelected = numberScrolled + 1;
            // Stops the selection at the active mission, so scrolling cannot open a locked
            // mission. The strip then snaps back to that mission.
            if (currentMissionSelected > activeQuestNumber) {
                currentMissionSelected = activeQuestNumber;
            }
            Quest lastSelected = currentSelectedQuest;
            currentSelectedQuest = missionList.get(currentMissionSelected - 1);

            // The task cards are rebuilt only when the quest changed, so a small drag that lands
            // on the same badge does not restart the fade-in.
            if(currentSelectedQuest != lastSelected) {
                addMissionTasks(currentSelectedQuest);
            }
            scrollTo(currentMissionSelected);
            scrollChanged = false;
        }
    }

    /**
     * Sets the selection right away. The scroll happens on a later act. Removing the action before
     * adding it again keeps a single copy queued.
     */
    private void scrollTo(int missionNumber) {
        currentMissionSelected = missionNumber;
        removeAction(scrollAction);
        addAction(scrollAction);
    }

    /**
     * Does nothing while the attack is disabled. Otherwise it records the selected mission number
     * on the Mission found by missionId, starts it and closes the popup.
     */
    private void attackEnemy() {
        if (!attackButton.isDisabled()) {
            attackButton.setChecked(false);
            Mission mission = Mission.findById(missionId);
            mission.setRelatedQuestNumber(currentMissionSelected);
            mission.start();
            stash();
        }
    }

    @Override
    public void click(WidgetId widgetId) {
        super.click(widgetId);
        switch (widgetId) {
        case MISSION_SELECT_BUTTON:
            // Mission numbers come from the badge suffix and are not clamped here, because only
            // unlocked badges register this listener.
            scrollTo(Integer.valueOf(widgetId.getSuffix()));
            Quest lastSelected = currentSelectedQuest;
            currentSelectedQuest = missionList.get(currentMissionSelected - 1);

            if(currentSelectedQuest != lastSelected) {
                addMissionTasks(currentSelectedQuest);
            }
            break;

        case GOLD_BUTTON:
            // If the player lacks enough of skipResource, JamPopup is shown with the full cost.
            // Otherwise the cost is charged, the skip is sent to the server, the local counts are
            // updated and the quest is force-completed.
            if (!goldButton.isDisabled()) {
                goldButton.setChecked(false);
                if (User.getResourceCount(skipResource) < getTotalValue()) {
                    JamPopup.show(null, skipResource, getTotalValue(), JamPopup.JamPopupSource.QUEST_SKIP, currentSelectedQuest.id, "");
                } else {
                    Map<DbResource.Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
                    resourcesDifference.put(skipResource, -getTotalValue());
                    ServerApi.takeAction(ServerAction.QUEST_SKIP, currentSelectedQuest, resourcesDifference, true);
                    User.updateResourceCount(resourcesDifference);
                    currentSelectedQuest.forceComplete(false);
                    int index = missionList.indexOf(currentSelectedQuest);
                    // index is 0-based, so index + 1 is the skipped mission and index + 2 the next
                    // one. Skipping mission 3 at index 2 scrolls to mission 4.
                    scrollTo(index + 2);
                    // After the last mission is skipped, currentMissionSelected is past the list,
                    // so this block does not run and no quest is read past the end.
                    if (currentMissionSelected <= missionList.size()) {
                        activeQuestNumber++;
                        currentSelectedQuest = missionList.get(currentMissionSelected - 1);
                        addMissionTasks(currentSelectedQuest);

                        Container bg = missionContainerBgMap.get(currentMissionSelected);
                        // Replaces the lock icon on the next badge with its number, and makes the
                        // badge tappable.
                        addUnlockedMissionContainer(bg, currentSelectedQuest);
                    }
                }
            }
            break;
        case ATTACK_ENEMY_BUTTON:
            attackEnemy();
            break;
        default:
            break;
        }
    }

    /**
     * Also removes any pointer that addThreeMissionUi attached, so it does not stay on screen
     * after the popup closes.
     */
    @Override
    public void stash() {
        super.stash();
        if (KiwiGame.uiStage != null) {
            KiwiGame.uiStage.removePointerOverPopup();
        }
    }

    /**
     * Closes the popup only while it is attached to a parent, so calling it when the popup is
     * already closed does nothing.
     */
    public void hideOnQuestCompletion() {
        if (getParent() != null) {
            stash();
        }
    }

    /**
     * One task card. The base addMission builds the labels and thumbnail but does not add
     * missionContainer; each subclass stacks its layers into it and adds it. addMission runs
     * inside this constructor, before subclass field initializers run, so a subclass field set in
     * addMission must have no initializer or that value would be overwritten.
     */
    public class MissionTask extends Container implements IQuestTaskUI {

        protected Container missionContainer;
        protected TextureAssetImage assetImage;
        protected String title;
        protected String subtitle;
        protected String description;
        protected Label firstLabel;
        protected Label secondLabel;
        protected VerticalContainer labelContainer;
        protected Container thumbnailImageContainer;
        protected QuestTask questTask;
        protected UiAsset bgAsset;

        protected MissionTask(WidgetId widgetid, QuestTask questTask, boolean isTaskCompleted, UiAsset bgAsset) {
            super(widgetid);
            this.questTask = questTask;
            this.bgAsset = bgAsset;
            addMission(isTaskCompleted);
            // Completed cards get no click listener, so tapping them does nothing.
            if(!isTaskCompleted) {
                setListener(this);
                addListener(getListener());
            }
        }

        /**
         * Clears the card first, so calling this again on a progress update rebuilds it instead of
         * adding to it. The upper-cased description is split at its first space into a title and a
         * subtitle: "BUILD TWO FARMS" gives "BUILD" and "TWO FARMS". A description of one word
         * gets a single-space subtitle.
         */
        protected void addMission(boolean isTaskCompleted) {
            clear();

            missionContainer = new Container(bgAsset);

            description = Utility.toUpperCase(questTask.frontDescription.trim());
            if (description.indexOf(" ") == -1) {
                title = description;
                subtitle = " ";
            } else {
                title = description.substring(0, description.indexOf(" "));
                subtitle = description.replace(title, "").trim();
            }
            labelContainer = new VerticalContainer();

            thumbnailImageContainer = new Container();

            assetImage = getIconAssetImage();

            if (assetImage != null) {
                thumbnailImageContainer.addImage(assetImage, 0, 0).size(UIProperties.TWO_HUNDRED_TEN.getValue(), UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue()).expand();
            }

            firstLabel = new CustomLabel(title, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
            secondLabel = new CustomLabel(subtitle, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
            firstLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
            secondLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
            secondLabel.setWrap(true);
            firstLabel.setWrap(true);
            labelContainer.add(firstLabel).left().top().padTop(-UIProperties.FOUR.getValue()).padLeft(UIProperties.FOUR.getValue());
            labelContainer.add(secondLabel).width(UIProperties.TWO_HUNDRED_TWELVE.getValue()).expand().left().top().padLeft(UIProperties.TWENTY.getValue()).padTop(-UIProperties.SIX.getValue());
        }

        /**
         * Reads the task's own counters rather than the argument, and rebuilds the card as
         * completed once the current count reaches the required count.
         */
        @Override
        public void updateTaskQuantity(int quantity) {
            if (questTask.currentQuantity >= questTask.requiredQuantity) {
                addMission(true);
            }
        }

        /**
         * May return null. In that case the thumbnail stays empty unless addAttackEnemyImage fills
         * it.
         */
        protected TextureAssetImage getIconAssetImage() {
            TextureAssetImage imageAsset;
            imageAsset = questTask.getQuestTaskIcon();
            return imageAsset;
        }

        /**
         * Adds a stock attack picture only when the task has no icon of its own and is an
         * ENEMY_ATTACK or ENEMY_ATTACK_WIN game event.
         */
        protected void addAttackEnemyImage() {
            if (questTask.getActivityTask() instanceof GameEventTask) {
                GameEventTask task = (GameEventTask) questTask.getActivityTask();
                if ((GameEvent.ENEMY_ATTACK.equals(task.getAction()) || GameEvent.ENEMY_ATTACK_WIN.equals(task.getAction())) && assetImage == null) {
                    TextureAssetImage image = new TextureAssetImage(GameAssetManager.TextureAsset.get(Config.ASSET_FOLDER_UI + "/mission/attackButtonImage.png", 0, 0, (int) UIProperties.TWO_HUNDRED_SEVENTY_ONE.getValue(),
                            (int) UIProperties.TWO_HUNDRED.getValue(), false));
                    thumbnailImageContainer.addImage(image, 0, 0).size(UIProperties.TWO_HUNDRED_TEN.getValue(), UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue()).expand();
                }
            }
        }

        /**
         * The third card's widget id routes its tap to the popup's attackEnemy. Any other card
         * closes the popup if its quest has guided tasks. If the task is not completed, the card
         * instead leads the player toward the task: to a placed actor, to the market or to the
         * attack button.
         */
        @Override
        public void click(WidgetId widgetId) {
            switch (widgetId) {
            case MISSION_ATTACK_ENEMY_BUTTON:
                attackEnemy();
            break;
            default:
                if(questTask.getQuest().hasGuidedTasks()) {
                    MissionPopUp.this.stash();
                }else if (!questTask.isCompleted()) {
                    String assetId = questTask.backDescription;
                    Actor targetActor = null;
                    // A blank backDescription means the task has no asset to point at. Only
                    // enemy-attack tasks do something here: they close the popup and point at the
                    // attack button of the active mode menu.
                    if (assetId == null || assetId.trim().equals("")) {
                        if (questTask.getActivityTask() instanceof GameEventTask) {
                            GameEventTask task = (GameEventTask) questTask.getActivityTask();
                            if (GameEvent.ENEMY_ATTACK.equals(task.getAction()) || GameEvent.ENEMY_ATTACK_WIN.equals(task.getAction())) {
                                MissionPopUp.this.stash();
                                targetActor = KiwiGame.uiStage.getActiveModeMenu().getAttackButton();
                                KiwiGame.uiStage.attachPointer(targetActor, 5);
                            }
                        }
                        return;
                    }

                    Asset asset = AssetHelper.getAsset(assetId);
                    List<MyPlaceableActor> actors = UserAsset.getActors(asset, false);

                    // The card points at a placed actor when one exists and the asset is not the
                    // task's target or enough copies are already placed. Otherwise the market
                    // opens. For a target that needs 3 copies with 2 placed, the market opens on
                    // the asset's category and scrolls to it.
                    if (actors.size() > 0 && (asset != questTask.getActivityTask().getTarget() || actors.size() >= questTask.requiredQuantity)) {
                        targetActor = actors.get(0);
                    } else {
                        // Open the market
                        Shop marketWidget = KiwiGame.uiStage.market;

                        // Open category
                        String parentCategoryId = asset.getMarketAssetCategory().id;
                        marketWidget.openShopCategoryView(parentCategoryId);

                        // Scroll down to the target asset
                        marketWidget.getSelectedShopCategory().scrollTo(asset, .5f);
                    }

                    MissionPopUp.this.stash();
                    if (targetActor != null) {
                        KiwiGame.uiStage.attachPointer(targetActor, 5);
                    }
                }
                break;
            }

        }
    }

    /**
     * The first card. A progress bar appears only when more than one unit is required. A completed
     * card gets a cover image with a checkmark on top of the usual layers.
     */
    public class FirstMissionUI extends MissionTask {
        protected FirstMissionUI(QuestTask questTask, boolean isTaskCompleted, UiAsset bgAsset) {
            super(WidgetId.QUEST_TASK, questTask, isTaskCompleted, bgAsset);
        }

        protected void setLabelPaddings() {
            labelContainer.getCell(secondLabel).padLeft(UIProperties.FOUR.getValue());
        }

        @Override
        protected void addMission(boolean isTaskCompleted) {
            super.addMission(isTaskCompleted);

            setLabelPaddings();

            addAttackEnemyImage();

            Container progressBarOverlayContainer = new Container();
            if (questTask.requiredQuantity > 1) {
                Stack progressBarStack = new Stack();

                Container progressBarContainer = new Container();
                int maxValue = questTask.requiredQuantity;
                int currentValue = questTask.currentQuantity;

                // The bar value is capped at the maximum, and a card drawn as completed shows a
                // full bar. For example, 7 of 5 shows 5/5.
                if(currentValue > maxValue || isTaskCompleted) {
                    currentValue = maxValue;
                }

                ProgressBar progressBar = new ProgressBar(getFirstMissionProgressBarBg(), getMissionProgressBarFill(), getMissionProgressBarFill(), getMissionProgressBarRight(), 0,
                        maxValue, currentValue, 0, UIProperties.ONE.getValue(), true);
                Label countLabel = new CustomLabel(currentValue + "/" + maxValue, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
                // 1 is the libGDX center alignment, so the count is centered over the bar.
                countLabel.setAlignment(1);
                progressBarContainer.stack(progressBar, countLabel).expand().left().top().padLeft(UIProperties.EIGHT.getValue());
                progressBarStack.add(progressBarContainer);

                TextureAssetImage progressOverlayImage = new TextureAssetImage(getFirstMissionProgressBarOverlay());
                progressBarStack.add(progressOverlayImage);
                progressBarOverlayContainer.add(progressBarStack).expand().bottom().left().padLeft(-UIProperties.SEVEN.getValue()).padBottom(-UIProperties.SIX.getValue());
            }

            // The card counts as completed if either the task is completed or the mission is drawn
            // as completed, so every card of an earlier mission gets the checkmark.
            if (!questTask.isCompleted() && !isTaskCompleted) {
                missionContainer.stack(thumbnailImageContainer, labelContainer, progressBarOverlayContainer).width(getFirstMissionCover().getWidth()).height(getFirstMissionCover().getHeight()).expand().top()
                        .left().padTop(UIProperties.SIXTEEN.getValue()).padLeft(UIProperties.TWELVE.getValue());
            } else {
                Container overlayImageContainer = new Container();
                Container checkedContainer = new Container(getFirstMissionCover());
                checkedContainer.addImage(getCheckedIcon());
                overlayImageContainer.add(checkedContainer).padLeft(UIProperties.ONE.getValue()).padTop(-UIProperties.ONE.getValue());
                missionContainer.stack(thumbnailImageContainer, labelContainer, progressBarOverlayContainer, overlayImageContainer).padRight(UIProperties.SEVEN.getValue());
            }

            add(missionContainer);
        }

    }

    /**
     * The second card. It follows the same steps as the first with its own images and offsets: it
     * moves its thumbnail right and is added with negative left padding so it overlaps the first
     * card.
     */
    public class SecondMissionUI extends MissionTask {

        protected SecondMissionUI(QuestTask questTask, boolean isTaskCompleted, UiAsset bgAsset) {
            super(WidgetId.QUEST_TASK,questTask, isTaskCompleted, bgAsset);
        }

        protected void setLabelPaddings() {
            labelContainer.getCell(firstLabel).padLeft(UIProperties.TEN.getValue());
        }

        @Override
        protected void addMission(boolean isTaskCompleted) {
            super.addMission(isTaskCompleted);

            if (thumbnailImageContainer.getCells().size() > 0) {
                thumbnailImageContainer.getCells().get(0).padLeft(UIProperties.TWENTY_TWO.getValue());
            }

            setLabelPaddings();

            addAttackEnemyImage();

            Container progressBarOverlayContainer = new Container();
            if (questTask.requiredQuantity > 1) {

                Stack progressBarStack = new Stack();

                Container progressBarContainer = new Container();
                int maxValue = questTask.requiredQuantity;
                int currentValue = questTask.currentQuantity;

                // Same cap as the first card: the count never exceeds the required number.
                if(currentValue > maxValue || isTaskCompleted) {
                    currentValue = maxValue;
                }

                ProgressBar progressBar = new ProgressBar(getSecondMissionProgressBarBg(), getMissionProgressBarFill(),
                        getMissionProgressBarFill(), getMissionProgressBarRight(), 0,
                        maxValue, currentValue, 0, UIProperties.ONE.getValue(), true);
                Label countLabel = new CustomLabel(currentValue + "/" + maxValue, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE, true));
                countLabel.setAlignment(1);
                progressBarContainer.stack(progressBar, countLabel).expand().left().top().padLeft(UIProperties.EIGHT.getValue());
                progressBarStack.add(progressBarContainer);

                TextureAssetImage progressOverlayImage = new TextureAssetImage(getSecondMissionProgressBarOverlay());
                progressBarStack.add(progressOverlayImage);

                progressBarOverlayContainer.add(progressBarStack).expand().bottom().left().padLeft(-UIProperties.EIGHT.getValue()).padBottom(-UIProperties.SIX.getValue());
            }

            if (!questTask.isCompleted() && !isTaskCompleted) {
                missionContainer.stack(thumbnailImageContainer, labelContainer, progressBarOverlayContainer).width(getSecondMissionCover().getWidth()).height(getSecondMissionCover().getHeight()).expand().top()
                        .left().padTop(UIProperties.SIXTEEN.getValue()).padLeft(UIProperties.TWELVE.getValue());
            } else {

                Container overlayImageContainer = new Container();
                Container checkedContainer = new Container(getSecondMissionCover());
                checkedContainer.addImage(getCheckedIcon());
                overlayImageContainer.add(checkedContainer).padLeft(UIProperties.TWO.getValue()).padTop(-UIProperties.THREE.getValue());

                missionContainer.stack(thumbnailImageContainer, labelContainer, progressBarOverlayContainer, overlayImageContainer).padRight(UIProperties.SIX.getValue());
            }

            add(missionContainer).padLeft(-UIProperties.THIRTY_SIX.getValue());
        }
    }

    /**
     * The third card. Its constructor flag only controls the cover image and is not a completion
     * flag. It also sets the outer missionId that attackEnemy uses.
     */
    public class ThirdMissionUI extends MissionTask {
        TextureAssetImage overlayImage;
        protected ThirdMissionUI(QuestTask questTask, boolean addOverlay, UiAsset bgAsset) {
            super(WidgetId.MISSION_ATTACK_ENEMY_BUTTON, questTask, addOverlay, bgAsset);
        }

        @Override
        protected TextureAssetImage getIconAssetImage() {
            TextureAssetImage imageAsset;
            imageAsset = questTask.getQuestTaskIcon();
            return imageAsset;
        }

        protected void setLabelPaddings() {
            labelContainer.getCell(firstLabel).padLeft(UIProperties.TWELVE.getValue());
        }

        @Override
        protected void addMission(boolean addOverlay) {
            super.addMission(addOverlay);

            // The default attack image is added after any task icon, so when an icon exists this
            // image is the second thumbnail cell.
            thumbnailImageContainer.addImage(getDefualtAttackEnemyImage()).expand();
            GameEventTask gameEventTask;
            // The activity must be a GameEventTask, either directly or inside a GuidedTask, or the
            // cast fails. Its target prefix must parse as an integer.
            if(questTask.getActivityTask() instanceof GuidedTask){
                gameEventTask = (GameEventTask)((GuidedTask)questTask.getActivityTask()).getActivityTask();
            } else {
                gameEventTask = (GameEventTask) questTask.getActivityTask();
            }
            missionId = Integer.parseInt(gameEventTask.getTargetPrefix());

            if (thumbnailImageContainer.getCells().size() > 0) {
                thumbnailImageContainer.getCells().get(0).padLeft(UIProperties.TWENTY_TWO.getValue()).right().bottom();
            }

            setLabelPaddings();

            overlayImage = new TextureAssetImage(getThirdMissionCover());
            missionContainer.stack(thumbnailImageContainer, labelContainer, overlayImage).padRight(UIProperties.EIGHT.getValue());
            // overlayImage is set just above, during the constructor's addMission call, so it
            // exists before the outer popup calls showOverlayImage.
            showOverlayImage(addOverlay);
            add(missionContainer).padLeft(-UIProperties.THIRTY_SIX.getValue());
        }

        /**
         * Private, but still reachable from the outer popup's activateAttackButton and
         * deactivateAttackButton, because they are in the same top-level class.
         */
        private void showOverlayImage(boolean visible) {
            overlayImage.setVisible(visible);
        }

        /**
         * Once the count is reached, the card is rebuilt with the cover hidden. Unlike the base
         * class, it does not switch to a completed layout.
         */
        @Override
        public void updateTaskQuantity(int quantity) {
            if (questTask.currentQuantity >= questTask.requiredQuantity) {
                addMission(false);
            }
        }
    }

    @Override
    protected void pushRequiredTextureAssets() {
    }

    /**
     * When the popup's timer ends, the popup closes, which also removes its pointer.
     */
    @Override
    public void endTimer() {
        stash();
    }

    @Override
    public void notifyTimerUpdate() {

    }
}
