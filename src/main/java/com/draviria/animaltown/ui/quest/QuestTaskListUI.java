/*
 * Builds a popup that lists one quest's tasks. It has a header with the quest name, subtitle and
 * close button, a scroll pane of task rows on an inset background, a close text button, and a
 * character image set at negative offsets. The header, the row list and the popup itself all send
 * their clicks to click(). A close button stashes the popup, while the quest-task main button id
 * either shows a fuel shortfall popup or pays fuel to skip the whole quest. The quest must be set
 * before initializeLayout runs, because layout reads its name, subtitle and tasks.
 */
package com.draviria.animaltown.ui.quest;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.TimerListener;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.JamPopup;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.ServerAction;

import java.util.List;
import java.util.Map;

public class QuestTaskListUI extends PopUp implements IClickListener, TimerListener {
    VerticalContainer questTaskContainer;
    Image announcerImage = null;
    Quest quest;
    private GameAssetManager.TextureAsset questTaskAnnouncer;
    /**
     * This is static because the constructor passes its result to super before the instance
     * exists.
     */
    private static CustomNinePatch getBgAsset() {
        return UiAsset.getPlayerProfileBg("ui/attackpreperation/bg/bgpreattack", 55, 52, 733, 418,12,10,false);
    }

    private static UiAsset getBgImage() {
        return UiAsset.get("ui/quest/quest_task/bgquesttasksinset.png", 0, 0,587,307, false);
    }

    public QuestTaskListUI(Quest quest) {
        super(getBgAsset(), WidgetId.QUEST_TASKS_POPUP);
        this.quest = quest;
        // This runs after the quest field is assigned, since every layout step reads it.
        initializeLayout();
    }

    protected void initializeLayout() {
        initTitleAndCloseContainer(Utility.toUpperCase(quest.name), quest.subtitle, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, LabelStyleName.HYBREA_32);
        // This must run before the ScrollPane below is built, because it creates
        // questTaskContainer; without it the pane would wrap null.
        initializeQuestTasks();
        mainButton();
        Container questListContainer = new Container(getBgImage());
        ScrollPane questList = new ScrollPane(questTaskContainer);
        questListContainer.setX(UIProperties.TWO_HUNDRED.getValue());
        questListContainer.setY(UIProperties.EIGHTY_TWO.getValue());
        questListContainer.add(questList).height(UIProperties.THREE_HUNDRED.getValue()).padLeft(UIProperties.FIVE.getValue());
        addActor(questListContainer);
        addAnnouncerImage();
    }

    protected void initTitleAndCloseContainer(String labelText, String subTitle, UiAsset closeButton, UiAsset closeButton_h, LabelStyleName labelStyleName) {
        // The default paddings are negative, which pulls the subtitle up toward the title and the
        // title box up toward the top edge.
        initTitleAndCloseContainer(labelText, subTitle, closeButton, closeButton_h, labelStyleName, - UIProperties.TWELVE.getValue(), - UIProperties.FOUR.getValue());
    }

    protected void initTitleAndCloseContainer(String labelText, String subTitle, UiAsset closeButton, UiAsset closeButton_h, LabelStyleName labelStyleName, float subTitlePadding, float titleBoxPadding) {
        Container titleAndCloseTable = new Container();
        titleAndCloseTable.setListener(this);
        Table titleBox = new Table();

        Cell<Label> titleLabel = titleBox.add(new CustomLabel(labelText, KiwiGame.getSkin().getStyle(labelStyleName), true));
        titleBox.row();
        Cell<Label> subTitleLabel = titleBox.add(new CustomLabel(subTitle, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18), true)).padTop(subTitlePadding);
        titleAndCloseTable.add(titleBox).expand().padTop(titleBoxPadding);

        Cell<Button> closeButtonCell = titleAndCloseTable.addImageButton(closeButton, closeButton_h, WidgetId.CLOSE_BUTTON);
        closeButtonCell.right().padRight(UIProperties.FOURTEEN.getValue()).padTop(UIProperties.FIFTEEN.getValue());

        // The left pad equals the close button's width plus a margin, which mirrors the space the
        // button takes on the right of the same row.
        titleLabel.padLeft(closeButton.getWidth() + UIProperties.FIFTEEN.getValue()).padTop(UIProperties.SIXTEEN.getValue());
        subTitleLabel.padLeft(closeButton.getWidth() + UIProperties.TWENTY.getValue());

        // The header fills the popup's width and sits at the top; expand lets it take the
        // remaining vertical space above the later button cell.
        add(titleAndCloseTable).expand().fillX().top();
    }
    private void addAnnouncerImage() {
        announcerImage = new TextureAssetImage(getQuestAnnouncer());
        // Both offsets are negative, so the image is drawn partly outside the popup's lower-left
        // corner.
        announcerImage.setX(-UIProperties.ONE_HUNDRED_AND_FIVE.getValue());
        announcerImage.setY(-UIProperties.TWO_HUNDRED_EIGHTY_FIVE.getValue());
        addActor(announcerImage);
    }

    private GameAssetManager.TextureAsset getQuestAnnouncer() {
        String imagePath = Config.ASSET_FOLDER_CHARACTERS + "/averyhappy.png";
        String defaultImagePath = Config.ASSET_FOLDER_CHARACTERS + "/averyneutral.png";
        return GameAssetManager.TextureAsset.get(imagePath, defaultImagePath, 0, 0, Math.round(UIProperties.THREE_HUNDRED_SIXTY_ONE.getValue()), Math.round(UIProperties.SEVEN_HUNDRED_THIRTEEN.getValue()), false);
    }

    private void initializeQuestTasks() {
        questTaskContainer = new VerticalContainer();
        questTaskContainer.setListener(this);
        for (QuestTask questTask : quest.getQuestTasks()) {
            // Only tasks with a non-empty front description and a required quantity above zero get
            // a row; other tasks keep whatever questTaskUI they had.
            if (questTask.frontDescription != null && !questTask.frontDescription.equals("") && questTask.requiredQuantity > 0) {
                QuestTaskUI itemView = new QuestTaskUI(questTask, this, questTask.getId());
                // This back-link lets the task reach its own row when its progress changes.
                questTask.questTaskUI = itemView;
                // The negative top pad makes consecutive rows overlap slightly.
                questTaskContainer.add(itemView).padTop(-UIProperties.TWO.getValue());
            }
        }
    }

    private void mainButton() {
        addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, WidgetId.CLOSE_BUTTON,
                Utility.toUpperCase(UiText.CLOSE.getText()), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_21)).expand().bottom().padBottom(UIProperties.SIXTEEN.getValue()).right().padRight(UIProperties.THREE_HUNDRED.getValue());
        // This makes the popup's own buttons, including this close button, report to click().
        setListener(this);
    }

    /**
     * This sums the skip cost of every task in the quest, including tasks the list hides. For
     * example, costs of 5, 0 and 10 give 15.
     */
    private int getTotalValue() {
        int total = 0;
        for (QuestTask questTask : quest.getQuestTasks()) {
            total += questTask.getSkipCost();
        }
        return total;
    }

    public void click(WidgetId widgetId) {
        switch (widgetId) {
            case CLOSE_BUTTON:
                stash();
                break;
            case QUEST_TASK_MAIN_BUTTON:
                // If the fuel held is below the total, the shortfall popup is opened with the full
                // total rather than the difference. With 12 fuel and a total of 15, it is shown
                // with 15.
                if (User.getResourceCount(DbResource.Resource.FUEL).intValue() < getTotalValue()) {
                    JamPopup.show(null, DbResource.Resource.FUEL, getTotalValue(), JamPopup.JamPopupSource.QUEST_SKIP, quest.id, "");
                } else {
                    // The fuel change is stored as a negative delta. The same map is sent with the
                    // server action and then applied to the local counts, and the quest is
                    // force-completed last.
                    Map<DbResource.Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
                    resourcesDifference.put(DbResource.Resource.FUEL, -getTotalValue());
                    ServerApi.takeAction(ServerAction.QUEST_SKIP, quest, resourcesDifference, true);
                    User.updateResourceCount(resourcesDifference);
                    quest.forceComplete(false);
                }
                break;
        }
    }

    public void unfocus() {
    }

    public void focus() {
    }

    /**
     * The popup is stashed only while it is attached to a parent, so calling this on a closed list
     * does nothing.
     */
    public void hideOnQuestCompletion() {
        if (getParent() != null) {
            stash();
        }
    }

    /**
     * This builds the outro announcer texture on first use from the quest's announcer name, with
     * the neutral image as a fallback path, and caches it in questTaskAnnouncer.
     */
    public GameAssetManager.TextureAsset getQuestTaskAnnouncer() {
        if (questTaskAnnouncer == null) {
            String imagePath = Config.ASSET_FOLDER_CHARACTERS + "/" + quest.getQuestOutroAnnouncer() + ".png";
            String defaultImagePath = Config.ASSET_FOLDER_CHARACTERS + "/averyneutral.png";
            questTaskAnnouncer = GameAssetManager.TextureAsset.get(imagePath, defaultImagePath, 0, 0, (int) UIProperties.THREE_HUNDRED_FIFTY_EIGHT.getValue(), (int) UIProperties.EIGHT_HUNDRED_THIRTY_FOUR.getValue(), false);
        }

        return questTaskAnnouncer;
    }

    public int getAssetPosition(Asset asset) {
        List<Asset> assets = AssetHelper.getAssetsForCategory(asset.getAssetCategory().id);
        // This is the asset's index within its category's asset list, or -1 if that list does not
        // contain it.
        return assets.indexOf(asset);
    }

    @Override
    protected void pushRequiredTextureAssets() {

    }

    /**
     * When the timer ends, the popup closes the same way the close button does.
     */
    @Override
    public void endTimer() {
        stash();
    }

    @Override
    public void notifyTimerUpdate() {

    }
}
