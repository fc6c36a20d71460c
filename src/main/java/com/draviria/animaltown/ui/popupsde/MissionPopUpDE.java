/*
 * Mission popup variant that builds the three quest step rows with subclasses that only change
 * label widths and left padding. Each step's UI is stored back on its QuestTask and added to
 * missionTasks in step order, and afterwards a pointer is attached to the first incomplete step.
 */
package com.draviria.animaltown.ui.popupsde;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.popups.MissionPopUp;

public class MissionPopUpDE extends MissionPopUp {

    @Override
    protected void addThreeMissionUi(QuestTask firstQuestTask, QuestTask secondQuestTask,
            QuestTask thirdQuestTask, boolean questCompleted) {

        // 1st step mission part
        FirstMissionUI firstMissionUi = new FirstMissionUIDE(firstQuestTask, questCompleted, getFirstMissionBg());
        // Linking the task to its row lets code holding the QuestTask reach the row that displays
        // it.
        firstQuestTask.questTaskUI = firstMissionUi;
        missionTasks.add(firstMissionUi);

        // 2nd step mission part
        MissionPopUp.SecondMissionUI secondMissionUi = new SecondMissionUIDE(secondQuestTask, questCompleted, getSecondMissionBg());
        secondQuestTask.questTaskUI = secondMissionUi;
        missionTasks.add(secondMissionUi);

        // 3rd step mission part
        thirdMissionUi = new ThirdMissionUIDE(thirdQuestTask, false, getThirdMissionBg());
        thirdQuestTask.questTaskUI = thirdMissionUi;
        missionTasks.add(thirdMissionUi);

        // Focus on an uncompleted task
        if (!questCompleted) {
            if (!firstQuestTask.isCompleted()) {
                KiwiGame.uiStage.attachPointerOverPopup(firstMissionUi, 60.0f);
            } else if (!secondQuestTask.isCompleted()) {
                KiwiGame.uiStage.attachPointerOverPopup(secondMissionUi, 60f);
            } else if (!thirdQuestTask.isCompleted()) {
                KiwiGame.uiStage.attachPointerOverPopup(thirdMissionUi, 60f);
            }
        }
    }
    /**
     * Only the second label's cell changes: a fixed width and a left padding of 4.
     */
    protected class FirstMissionUIDE extends FirstMissionUI {
        protected FirstMissionUIDE(QuestTask questTask, boolean isTaskCompleted, UiAsset bgAsset) {
            super(questTask, isTaskCompleted, bgAsset);
        }
        @Override
        protected void setLabelPaddings() {
            labelContainer.getCell(secondLabel).width(UIProperties.TWO_HUNDRED_TWELVE.getValue()).padLeft(UIProperties.FOUR.getValue());
        }
    }

    /**
     * Both labels get the same fixed width, with the second set further right (24) than the first
     * (10).
     */
    protected class SecondMissionUIDE extends SecondMissionUI {
        protected SecondMissionUIDE(QuestTask questTask, boolean isTaskCompleted, UiAsset bgAsset) {
            super(questTask, isTaskCompleted, bgAsset);
        }
        @Override
        protected void setLabelPaddings() {
            labelContainer.getCell(firstLabel).width(UIProperties.TWO_HUNDRED_TWELVE.getValue()).padLeft(UIProperties.TEN.getValue());
            labelContainer.getCell(secondLabel).width(UIProperties.TWO_HUNDRED_TWELVE.getValue()).padLeft(UIProperties.TWENTY_FOUR.getValue());
        }
    }


    /**
     * Same layout as the second step, with slightly larger left padding: 12 for the first label
     * and 26 for the second.
     */
    protected class ThirdMissionUIDE extends ThirdMissionUI {
        protected ThirdMissionUIDE(QuestTask questTask, boolean isTaskCompleted, UiAsset bgAsset) {
            super(questTask, isTaskCompleted, bgAsset);
        }
        @Override
        protected void setLabelPaddings() {
            labelContainer.getCell(firstLabel).width(UIProperties.TWO_HUNDRED_TWELVE.getValue()).padLeft(UIProperties.TWELVE.getValue());
            labelContainer.getCell(secondLabel).width(UIProperties.TWO_HUNDRED_TWELVE.getValue()).padLeft(UIProperties.TWENTY_SIX.getValue());
        }
    }

}
