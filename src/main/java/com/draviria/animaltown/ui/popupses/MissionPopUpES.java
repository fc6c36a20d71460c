/*
 * Builds the mission popup's three panels with subclasses that differ from their parents only in
 * label padding. Each quest task is linked to its panel through questTaskUI, and the panels are
 * added to missionTasks in order. Unless the whole quest is complete, a pointer is then attached
 * over the first panel whose task is unfinished. MissionTaskES rebuilds a single mission entry: it
 * upper-cases the description, splits it into a title word and a subtitle, and lays these out
 * beside an optional thumbnail.
 */
package com.draviria.animaltown.ui.popupses;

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

public class MissionPopUpES extends MissionPopUp {

	@Override
    protected void addThreeMissionUi(QuestTask firstQuestTask, QuestTask secondQuestTask, QuestTask thirdQuestTask, boolean questCompleted){
        FirstMissionUI firstMissionUi = new FirstMissionUIES(firstQuestTask, questCompleted, getFirstMissionBg());
        firstQuestTask.questTaskUI = firstMissionUi;
        this.missionTasks.add(firstMissionUi);

        SecondMissionUI secondMissionUi = new SecondMissionUIES(secondQuestTask, questCompleted, getSecondMissionBg());
        secondQuestTask.questTaskUI = secondMissionUi;
        this.missionTasks.add(secondMissionUi);

        // The third panel is always built with its completion flag set to false, while the first
        // two receive questCompleted. thirdMissionUi is a field, not a local.
        thirdMissionUi = new ThirdMissionUIES(thirdQuestTask, false, getThirdMissionBg());
        thirdQuestTask.questTaskUI = thirdMissionUi;
        this.missionTasks.add(thirdMissionUi);
        // The else-if chain stops at the first incomplete task, so at most one pointer is
        // attached. None is attached when the quest is complete or when all three tasks are done.
        if(!questCompleted){
            if(!firstQuestTask.isCompleted()) {
                KiwiGame.uiStage.attachPointerOverPopup(firstMissionUi, 60f);
            }
            else if(!secondQuestTask.isCompleted()) {
                KiwiGame.uiStage.attachPointerOverPopup(secondMissionUi, 60f);
            }
            else if(!thirdQuestTask.isCompleted()) {
                KiwiGame.uiStage.attachPointerOverPopup(thirdMissionUi, 60f);
            }
        }
    }

    /**
     * Pads the title and subtitle labels of the third panel by the TWELVE and TWENTY_SIX values.
     */
    protected class ThirdMissionUIES extends ThirdMissionUI {

        protected ThirdMissionUIES(QuestTask questTask, boolean isTaskCompleted, UiAsset bgAsset) {
            super(questTask, isTaskCompleted, bgAsset);
        }

        @Override
        protected void setLabelPaddings() {
            labelContainer.getCell(firstLabel).padLeft(UIProperties.TWELVE.getValue());
            labelContainer.getCell(secondLabel).padLeft(UIProperties.TWENTY_SIX.getValue());
        }

    }

    /**
     * Pads the second panel's labels by the TEN and TWENTY_FOUR values, slightly less than the
     * third panel uses.
     */
    protected class SecondMissionUIES extends SecondMissionUI {

        protected SecondMissionUIES(QuestTask questTask, boolean isTaskCompleted, UiAsset bgAsset) {
            super(questTask, isTaskCompleted, bgAsset);
        }

        @Override
        protected void setLabelPaddings(){
            labelContainer.getCell(firstLabel).padLeft(UIProperties.TEN.getValue());
            labelContainer.getCell(secondLabel).padLeft(UIProperties.TWENTY_FOUR.getValue());
        }
    }

    protected class FirstMissionUIES extends FirstMissionUI {

        protected FirstMissionUIES(QuestTask questTask, boolean isTaskCompleted, UiAsset bgAsset) {
            super(questTask, isTaskCompleted, bgAsset);
        }

        @Override
        protected void setLabelPaddings(){
            // Only the subtitle cell is padded; the title cell is left as the parent laid it out.
            labelContainer.getCell(secondLabel).padLeft(UIProperties.FOUR.getValue());
        }
    }

    /**
     * Rebuilds one mission entry: a background container, an optional thumbnail, and a blue title
     * and subtitle derived from the task's front description.
     */
    protected class MissionTaskES extends MissionTask {

        protected MissionTaskES(WidgetId widgetid, QuestTask questTask, boolean isTaskCompleted, UiAsset bgAsset) {
            super(widgetid, questTask, isTaskCompleted, bgAsset);
        }

        @Override
        protected void addMission(boolean isTaskCompleted){
            // Clearing first removes children from any earlier build, so a second call rebuilds
            // the entry instead of stacking a new one.
            this.clear();
            missionContainer = new Container(bgAsset);
            description = Utility.toUpperCase(this.questTask.frontDescription.trim());
            // The title is the text before the first space. For example, "COLLECT 5 LOGS" gives
            // the title "COLLECT". A description with no space makes indexOf return -1, and
            // substring then throws.
            title = description.substring(0, description.indexOf(" "));
            // replace removes every occurrence of the title text, including any inside later
            // words, before trimming.
            subtitle = description.replace(title, "").trim();
            labelContainer = new VerticalContainer();
            thumbnailImageContainer = new Container();
            assetImage = getIconAssetImage();
            // The thumbnail is added only when an icon image exists; otherwise its container stays
            // empty.
            if (assetImage != null) {
                thumbnailImageContainer.addImage(assetImage, 0, 0)
                        .size(UIProperties.TWO_HUNDRED_TEN.getValue(), UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue())
                        .expand();
            }
            firstLabel = new CustomLabel(title, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
            secondLabel = new CustomLabel(subtitle, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
            firstLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
            secondLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));

            // Both labels wrap, so the cell widths set below limit their line length.
            secondLabel.setWrap(true);
            firstLabel.setWrap(true);
            labelContainer.add(firstLabel).left().width(UIProperties.TWO_HUNDRED_TWELVE.getValue()).top().padTop(-UIProperties.FOUR.getValue()).padLeft(UIProperties.FOUR.getValue());
            labelContainer.add(secondLabel).width(UIProperties.TWO_HUNDRED_TWENTY.getValue()).expand().left().top().padLeft(UIProperties.TWENTY.getValue()).padTop(-UIProperties.SIX.getValue());
        }
    }
}
