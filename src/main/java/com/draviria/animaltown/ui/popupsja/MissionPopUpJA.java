/*
 * Builds the three mission tiles from this file's subclasses. For each one it links the task to
 * its tile through questTaskUI and adds the tile to missionTasks. If the quests are not finished,
 * it puts a pointer over the first task that is not yet complete. Each subclass only changes the
 * width and padding of its first label.
 */
package com.draviria.animaltown.ui.popupsja;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.popups.MissionPopUp;

public class MissionPopUpJA extends MissionPopUp {

	@Override
	protected void addThreeMissionUi(QuestTask firstQuestTask,QuestTask secondQuestTask, QuestTask thirdQuestTask, boolean questsCompleted)
	{
		MissionPopUp.FirstMissionUI firstMissionUi = new FirstMissionUIJA(firstQuestTask, questsCompleted, getFirstMissionBg());
		firstQuestTask.questTaskUI = firstMissionUi;
		missionTasks.add(firstMissionUi);

		MissionPopUp.SecondMissionUI secondMissionUi = new SecondMissionUIJA(secondQuestTask, questsCompleted, getSecondMissionBg());
		secondQuestTask.questTaskUI = secondMissionUi;
		missionTasks.add(secondMissionUi);

		// The third tile is always built with false for completion, whatever questsCompleted is.
		// It is stored in the inherited thirdMissionUi field.
		thirdMissionUi = new ThirdMissionUIJA(thirdQuestTask, false, getThirdMissionBg());
		thirdQuestTask.questTaskUI = thirdMissionUi;
		missionTasks.add(thirdMissionUi);
		// The tasks are checked in order, and only the first incomplete one gets the pointer, with
		// the value 60. If all three are complete, no pointer is added.
		if (!questsCompleted) {
			if (!firstQuestTask.isCompleted())
				KiwiGame.uiStage.attachPointerOverPopup(firstMissionUi, 60);
			else if (!secondQuestTask.isCompleted())
				KiwiGame.uiStage.attachPointerOverPopup(secondMissionUi, 60);
			else if (!thirdQuestTask.isCompleted())
				KiwiGame.uiStage.attachPointerOverPopup(thirdMissionUi, 60);
		}
	}
	
	/**
	 * The first tile sets its first label's width to 212 and adds no left pad.
	 */
	protected class FirstMissionUIJA extends MissionPopUp.FirstMissionUI
	{
		protected FirstMissionUIJA(QuestTask questTask, boolean isTaskCompleted, UiAsset bgAsset)
		{
			super(questTask, isTaskCompleted, bgAsset);
		}
		
		@Override
		protected void setLabelPaddings() {
			labelContainer.getCell(firstLabel).width(UIProperties.TWO_HUNDRED_TWELVE.getValue());
		}
	}
	
	/**
	 * Same as the third tile: a width of 212 with a left pad of 19.
	 */
	protected class SecondMissionUIJA extends MissionPopUp.SecondMissionUI
	{
		protected SecondMissionUIJA(QuestTask questTask, boolean isTaskCompleted, UiAsset bgAsset)
		{
			super(questTask, isTaskCompleted, bgAsset);
		}
		
		@Override
		protected void setLabelPaddings() {
			labelContainer.getCell(firstLabel).padLeft(UIProperties.NINETEEN.getValue()).width(UIProperties.TWO_HUNDRED_TWELVE.getValue());
		}
	}
	
	protected class ThirdMissionUIJA extends MissionPopUp.ThirdMissionUI
	{
		protected ThirdMissionUIJA(QuestTask questTask, boolean isTaskCompleted, UiAsset bgAsset)
		{
			super(questTask, isTaskCompleted, bgAsset);
		}
		
		@Override
		protected void setLabelPaddings()
		{
			labelContainer.getCell(firstLabel).padLeft(UIProperties.NINETEEN.getValue()).width(UIProperties.TWO_HUNDRED_TWELVE.getValue());
		}
	}
}
