/*
 * French variant of the mission popup. It builds the three mission tiles from FR inner subclasses
 * that adjust label padding, links each quest task to its tile through questTaskUI, and collects
 * the tiles in missionTasks in order. It then points the player at the first unfinished task.
 * MissionTaskFR lays out a tile's labels by splitting the quest description into its first word
 * and the rest.
 */
package com.draviria.animaltown.ui.popupsfr;

import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.MissionPopUp;
import com.draviria.animaltown.util.Utility;

public class MissionPopUpFR extends MissionPopUp {


    /**
     * Builds the three mission tiles with the FR subclasses below, which only change label
     * padding.
     */
    @Override
    protected void addThreeMissionUi(QuestTask firstQuestTask, QuestTask secondQuestTask, QuestTask thirdQuestTask, boolean showTaskCompleted) {
        FirstMissionUI firstMissionUI = new FirstMissionUIFR(firstQuestTask, showTaskCompleted, getFirstMissionBg());
        // Storing the tile on the task lets code holding the task reach its tile. Each tile is
        // also kept in missionTasks in first, second, third order.
        firstQuestTask.questTaskUI = firstMissionUI;
        missionTasks.add(firstMissionUI);
        SecondMissionUI secondMissionUI = new SecondMissionUIFR(secondQuestTask, showTaskCompleted, getSecondMissionBg());
        secondQuestTask.questTaskUI = secondMissionUI;
        missionTasks.add(secondMissionUI);
        // The third tile is built with false for showTaskCompleted whatever the caller passes, and
        // it is kept in the thirdMissionUi field rather than a local.
        thirdMissionUi = new ThirdMissionUIFR(thirdQuestTask, false, getThirdMissionBg());
        thirdQuestTask.questTaskUI = thirdMissionUi;
        missionTasks.add(thirdMissionUi);
        // The pointer is attached only when completed tasks are not being shown, and only to the
        // first unfinished task in order. With all three tasks done, no pointer is attached.
        if(!showTaskCompleted) {
            if (!firstQuestTask.isCompleted()) {
                KiwiGame.uiStage.attachPointerOverPopup(firstMissionUI, 60f);
            } else if (!secondQuestTask.isCompleted()) {
                KiwiGame.uiStage.attachPointerOverPopup(secondMissionUI, 60f);
            } else if (!thirdQuestTask.isCompleted()) {
                KiwiGame.uiStage.attachPointerOverPopup(thirdMissionUi, 60f);
            }
        }
    }

    protected class ThirdMissionUIFR extends ThirdMissionUI {

        protected ThirdMissionUIFR(QuestTask questTask, boolean showTaskCompleted, UiAsset bg) {
            super(questTask, showTaskCompleted, bg);
        }

        @Override
        protected void setLabelPaddings() {
            labelContainer.getCell(firstLabel).padLeft(UIProperties.TWELVE.getValue());
            labelContainer.getCell(secondLabel).padLeft(UIProperties.TWENTY_SIX.getValue());
        }
    }

    protected class SecondMissionUIFR extends SecondMissionUI {

        protected SecondMissionUIFR(QuestTask questTask, boolean showTaskCompleted, UiAsset bg) {
            super(questTask, showTaskCompleted, bg);
        }

        @Override
        protected void setLabelPaddings() {
            labelContainer.getCell(firstLabel).padLeft(UIProperties.TEN.getValue());
            labelContainer.getCell(secondLabel).padLeft(UIProperties.TWENTY_FOUR.getValue());
        }
    }

    protected class FirstMissionUIFR extends  FirstMissionUI {

        protected FirstMissionUIFR(QuestTask questTask, boolean showTaskCompleted, UiAsset bg) {
            super(questTask, showTaskCompleted, bg);
        }

        @Override
        protected void setLabelPaddings() {
            // The first tile adjusts only its second label; its first label keeps the parent's
            // padding.
            labelContainer.getCell(secondLabel).padLeft(UIProperties.FOUR.getValue());
        }
    }

    protected class MissionTaskFR extends MissionTask {

        protected MissionTaskFR(WidgetId id, QuestTask questTask, boolean showTaskCompleted, UiAsset bg) {
            super(id, questTask, showTaskCompleted, bg);
        }

        @Override
        protected void addMission(boolean showTaskCompleted) {
            // clear removes earlier content, so rebuilding the tile does not stack widgets.
            this.clear();
            missionContainer = new Container(bgAsset);
            description = Utility.toUpperCase(questTask.frontDescription.trim());
            // The description must contain a space. With none, indexOf returns -1 and substring
            // throws. For example, "RECOLTER 50 BOIS" gives the title "RECOLTER".
            title = description.substring(0, description.indexOf(" "));
            // replace removes every occurrence of the title text, not only the leading one, and
            // trim then drops the space left behind, giving "50 BOIS" in the example above.
            subtitle = description.replace(title, "").trim();
            labelContainer = new VerticalContainer();
            thumbnailImageContainer = new Container();
            assetImage = getIconAssetImage();
            // The thumbnail is added only when an icon asset is found; otherwise the container
            // stays empty.
            if (null != assetImage) {
                thumbnailImageContainer.addImage(assetImage, 0.0f, 0.0f).size(UIProperties.TWO_HUNDRED_TEN.getValue(), UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue()).expand();
            }

            firstLabel = new CustomLabel(title, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
            secondLabel = new CustomLabel(subtitle, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
            firstLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
            secondLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
            secondLabel.setWrap(true);
            firstLabel.setWrap(true);
            // Both labels wrap inside fixed widths, and negative top padding pulls each one up.
            // Only the subtitle expands, so it takes the leftover space below the title.
            labelContainer.add(firstLabel).left().width(UIProperties.TWO_HUNDRED_TWELVE.getValue()).top().padTop(-UIProperties.FOUR.getValue()).padLeft(UIProperties.FOUR.getValue());
            labelContainer.add(secondLabel).width(UIProperties.TWO_HUNDRED_TWENTY.getValue()).expand().left().top().padLeft(UIProperties.TWENTY.getValue() ).padTop(-UIProperties.SIX.getValue());
        }

    }
}
