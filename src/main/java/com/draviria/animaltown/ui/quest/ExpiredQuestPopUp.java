/*
 * Popup for a quest whose time ran out, offering to restore it for completionCost fuel. It shows a
 * description and a countdown to userEndTime, and closes itself when the countdown ends. Restoring
 * records the choice in user prefs and moves the HUD icon from EXPIRED back to NORMAL. Closing
 * instead records the user's first tap time on that icon.
 */
package com.draviria.animaltown.ui.quest;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.ui.common.TimeCounter;
import com.draviria.animaltown.ui.common.TimerListener;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.IUserPrefs;
import com.draviria.animaltown.util.Utility;

import java.util.Map;

public class ExpiredQuestPopUp extends BaseSpecialQuestPopUp implements TimerListener {
    private QuestIcon questHudIcon = null; 
	public ExpiredQuestPopUp(Quest quest, QuestIcon questHudIcon) {
		// Every ? in the EXPIRED text becomes the upper-cased quest name. replaceAll takes a
		// regex, hence the escaped question mark.
		super(quest, UiText.EXPIRED.getText().replaceAll("\\?", Utility.toUpperCase(quest.name)), WidgetId.EXPIRED_QUEST_POPUP, UiText.RESTORE_QUEST.getText(), WidgetId.QUEST_RESTORE_BUTTON);
		this.questHudIcon = questHudIcon;
	}
	
	@Override
	protected void initializeContent() {
		super.initializeContent();
		String description = UiText.EXPIRED_QUEST_TEXT.getText();
		// For example, Find eggs//Too late shows Too late here. Without a //, the stock expired
		// text is used.
		if(backedQuest.specialDescription.contains(DS_SEPERATOR)) {
			description = backedQuest.specialDescription.split(DS_SEPERATOR)[1];
		}
		// This popup is the counter's listener, so endTimer stashes it.
		TimeCounter counter = new TimeCounter(KiwiGame.getSkin().getStyle(LabelStyleName.BOLD_24_ORANGE_RED), backedQuest.getSpecialTime("userEndTime"), this);
		
		Label desc = new CustomLabel(description, KiwiGame.getSkin().getStyle(LabelStyleName.NORMAL_24_WHITE));
		// Align value 1 is center in libGDX, for both the label and its lines.
		desc.setAlignment(1, 1);
		desc.setWrap(true);
		questTaskContainer.add(desc).center().minWidth(400).maxWidth(400).expand();
	}
	
	@Override
	public void click(WidgetId widgetId) {
		switch (widgetId) {
		case CLOSE_BUTTON:
			questHudIcon.setFirstUserTappedTime();
			stash();
			break;
		case QUEST_RESTORE_BUTTON:
			Map<DbResource.Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
			// The negative amount charges completionCost fuel.
			resourcesDifference.put(DbResource.Resource.FUEL, -completionCost);
			IUserPrefs.QUEST_EXPIRY_RESTORED.setPrefsValue(backedQuest.id, true);
			backedQuest.getQuestUI().getQuestIconUI().changeState(QuestIcon.QuestState.EXPIRED, QuestIcon.QuestState.NORMAL);
			stash();
			break;
		default:
			break;
		}
		
	}

	@Override
	public void endTimer() {
		stash();
	}

	@Override
	public void notifyTimerUpdate() {
		
	}
}
