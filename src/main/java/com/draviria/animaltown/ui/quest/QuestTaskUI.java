/*
 * Shows one task of a quest as a row. The row has a background layer with an icon and a title and
 * subtitle split from the translated description, and an overlay container stacked on top of it.
 * The overlay holds a progress bar with a count label for unfinished tasks that need more than one
 * unit, or a completion stamp once the task is done. Clicking the row closes the owning list and
 * guides the player: it points at the attack button, points at and pans to an owned actor, or
 * opens the shop scrolled to the needed asset. updateValue refreshes the overlay from the task's
 * own current quantity.
 */
package com.draviria.animaltown.ui.quest;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.GameEvent;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.intl.IntlTranslation;
import com.draviria.animaltown.db.quests.GameEventTask;
import com.draviria.animaltown.db.quests.IQuestTaskUI;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.ProgressBar;
import com.draviria.animaltown.ui.common.VerticalButtonView;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.Shop;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.Utility;

import java.util.List;

public class QuestTaskUI extends Container implements IClickListener, IQuestTaskUI {
    QuestTask questTask;
    QuestTaskListUI questTaskList;
    Container front;
    protected ProgressBar progressBar;
    Label valueLabel;
    boolean flipped = false;
    VerticalButtonView verticalButtonView;
    protected String description;
    protected String title;
    protected String subtitle;

    /**
     * This overlay is stacked above the front container. It holds either the progress bar or the
     * completion stamp, and placing the stamp clears it first.
     */
    VerticalContainer toggleVerticalContainer = new VerticalContainer();

    public QuestTaskUI(QuestTask questTask, QuestTaskListUI questTaskList, String widgetIdSuffix) {
        super(widgetIdSuffix);
        // The row registers itself as its click handler and attaches the resulting listener, so
        // taps on the row reach click().
        setListener(this);
        addListener(getListener());
        this.questTask = questTask;
        this.questTaskList = questTaskList;
        front = new Container(getBgAsset(), WidgetId.QUEST_TASK);
        front.setListener(this);
        initializeFrontView(front);
        // In the stack, front is the bottom layer and the overlay container is drawn on top of it.
        stack(front, toggleVerticalContainer);
    }

    private static UiAsset getBgAsset() {
        return UiAsset.get("ui/quest/quest_task/bgquesttaskrow.png", 0, 0, 579, 156, false);
    }

    private static UiAsset getProgressBarOverlay() {
        return UiAsset.get("ui/quest/quest_task/questtaskcorners.png", 0, 0, 579, 45, false);
    }

    private static UiAsset getMissionProgressBarFill() {
        return UiAsset.get("ui/quest/quest_task/missionbar.png", 0, 0, 1, 18, false);
    }

    private static UiAsset getMissionProgressBarRight() {
        return UiAsset.get("ui/quest/quest_task/missionbaredge.png", 0, 0, 12, 18, false);
    }

    private static UiAsset getProgressBarBg() {
        return UiAsset.get("ui/quest/quest_task/missionbarbg1.png", 0, 0, 579, 21, false);
    }


    private UiAsset getCompleteImage() {
        return UiAsset.get("ui/settings/languagecheck.png", 0, 0, 67, 68, false);
    }

    private void addQuestIcon(Container container) {
        TextureAssetImage assetImage = getIconAssetImage();
        Container thumbnailImageContainer = new Container(UIProperties.ONE_HUNDRED_AND_TWENTY.getValue(), UIProperties.ONE_HUNDRED_AND_TWENTY.getValue());
        // Without an icon, the fixed 120 by 120 box is still added, which keeps the label position
        // unchanged.
        if(assetImage!=null)
            thumbnailImageContainer.addImage(assetImage, 0.0F, 0.0F).size(UIProperties.ONE_HUNDRED_AND_TWENTY.getValue(), UIProperties.ONE_HUNDRED_AND_TWENTY.getValue());
        thumbnailImageContainer.setX(UIProperties.TWO_HUNDRED_THIRTY.getValue());
        thumbnailImageContainer.setY(UIProperties.TWENTY_FIVE.getValue());
        container.addActor(thumbnailImageContainer);
    }

    protected TextureAssetImage getIconAssetImage() {
        TextureAssetImage imageAsset = questTask.getQuestTaskIcon();
        return imageAsset;
    }

    private void initializeFrontView(Container front) {

        addQuestIcon(front);

        // The translation key is trimmed, translated and upper-cased. Then the text is split at
        // its first space: "COLLECT 5 LOGS" gives the title "COLLECT" and the subtitle "5 LOGS".
        description = Utility.toUpperCase(IntlTranslation.getTranslation(questTask.frontDescription.trim()));
        if(description.indexOf(" ") == -1){
            title = description;
            // A description with no space becomes the whole title, and the subtitle is a single
            // space.
            subtitle = " ";
        }
        else{
            title = description.substring(0,description.indexOf(" "));
            // The substring starts at the space itself, so trim removes it along with any further
            // leading or trailing spaces.
            subtitle = description.substring(description.indexOf(" ")).trim();
        }

        Label firstLabel = new CustomLabel(title, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
        Label secondLabel = new CustomLabel(subtitle, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
        firstLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
        secondLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
        secondLabel.setWrap(true);
        firstLabel.setWrap(true);
        VerticalContainer labelContainer = new VerticalContainer();
        labelContainer.debug();
        labelContainer.add(firstLabel).expandX().left().top().width(UIProperties.TWO_HUNDRED.getValue());
        labelContainer.add(secondLabel).expand().left().top().padTop(-UIProperties.EIGHT.getValue()).width(UIProperties.TWO_HUNDRED.getValue());
        front.add(labelContainer).expand().fill().padLeft(UIProperties.TWENTY_FOUR.getValue()).padTop(UIProperties.TWENTY.getValue());

        // There are three cases. A done task gets the stamp. An unfinished task needing more than
        // one unit gets a bar: 3 of 5 shows a bar at 3 with "3/5". An unfinished task needing
        // exactly one unit gets an empty overlay, and progressBar and valueLabel stay null.
        if (!isCountSufficient()) {
            if (questTask.requiredQuantity > 1) {
                Container valueMenu = new Container();
                progressBar = new ProgressBar(getProgressBarBg(), getMissionProgressBarFill(), getMissionProgressBarFill(), getMissionProgressBarRight(), 0, questTask.requiredQuantity, questTask.currentQuantity, UIProperties.FOURTEEN.getValue(), 0, true);
                valueLabel = new CustomLabel(questTask.currentQuantity + "/" + questTask.requiredQuantity, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14));
                // Alignment value 1 is libGDX's centre alignment, which centres the count over the
                // bar.
                valueLabel.setAlignment(1);
                valueMenu.stack(progressBar, valueLabel).padBottom(UIProperties.SIXTEEN.getValue());
                TextureAssetImage overlayImage = new TextureAssetImage(getProgressBarOverlay());
                toggleVerticalContainer.stack(valueMenu, overlayImage).expand().bottom();
            }
        } else {
            placeCompleteStamp();
        }
    }

    public boolean isCountSufficient() {
        // This is true at or past the requirement, so 5 of 5 and 6 of 5 both count as done.
        return questTask.currentQuantity >= questTask.requiredQuantity;
    }

    private void placeCompleteStamp() {
        toggleVerticalContainer.clear();
        toggleVerticalContainer.addImage(getCompleteImage()).expand().right().padRight(UIProperties.TWENTY_FIVE.getValue());
    }


    /**
     * Every widget id takes the default branch. Quests with guided tasks only close the list, and
     * completed tasks in unguided quests do nothing.
     */
    public void click(WidgetId widgetId) {
        switch (widgetId) {
            default:
                if (questTask.getQuest().hasGuidedTasks()) {
                    questTaskList.stash();
                } else {
                    if (!questTask.isCompleted()) {
                        String assetId = questTask.backDescription;
                        Actor targetActor = null;
                        // An empty backDescription means there is no asset to find. Only
                        // enemy-attack game-event tasks then get a pointer, on the attack button,
                        // before the list closes.
                        if (assetId == null || assetId.trim().equals("")) {
                            if (questTask.getActivityTask() instanceof GameEventTask) {
                                GameEventTask task = (GameEventTask) questTask.getActivityTask();
                                if (GameEvent.ENEMY_ATTACK.equals(task.getAction()) || GameEvent.ENEMY_ATTACK_WIN.equals(task.getAction())) {
                                    targetActor = KiwiGame.uiStage.getActiveModeMenu().getAttackButton();
                                    KiwiGame.uiStage.attachPointer(targetActor, 5);
                                }
                            }
                            questTaskList.stash();
                        } else {
                            Asset asset = AssetHelper.getAsset(assetId);
                            List<MyPlaceableActor> actors = UserAsset.getActors(asset, false);

                            // An owned actor is chosen when at least one exists and either the
                            // asset is not the task's target or enough are owned already. With the
                            // target asset, 3 required and 2 owned, the shop opens instead; with 3
                            // owned, the first actor is pointed at.
                            if (actors.size() > 0 && (asset != questTask.getActivityTask().getTarget() || actors.size() >= questTask.requiredQuantity)) {
                                targetActor = actors.get(0);
                            } else {
                                Shop marketWidget = KiwiGame.uiStage.market;
                                String parentCategoryId = asset.getMarketAssetCategory().id;
                                marketWidget.openShopCategoryView(parentCategoryId);
                                marketWidget.getSelectedShopCategory().scrollTo(asset, 0.5f);
                            }

                            // The list closes in both branches before any pointer is attached to
                            // the chosen actor.
                            questTaskList.stash();

                            if (targetActor != null) {
                                KiwiGame.uiStage.attachPointer(targetActor, 5);
                                // Only actors on the game stage are panned to; the pointer is
                                // attached to the actor regardless.
                                if (targetActor.getStage() == KiwiGame.gameStage) {
                                    KiwiGame.gameStage.panToActor(targetActor, 1f);
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * The argument is not read: the bar and label use questTask.currentQuantity, so the task's
     * count must be updated before this call. Rows without a bar only react once the task becomes
     * complete.
     */
    public void updateValue(int currentCount) {
        if (isCountSufficient()) {
            placeCompleteStamp();
        } else if (valueLabel != null) {
            progressBar.updateProgress(questTask.currentQuantity);
            valueLabel.setText(questTask.currentQuantity + " / " + questTask.requiredQuantity);
        }
    }

    public void unfocus() {
    }

    public void focus() {
    }

    public void updateTaskQuantity(int quantity) {
        // This only delegates, so quantity updates through the task-row interface take the same
        // path as updateValue.
        updateValue(quantity);
    }

    @Override
    public void doubleClick(WidgetId widgetId) {

    }
}
