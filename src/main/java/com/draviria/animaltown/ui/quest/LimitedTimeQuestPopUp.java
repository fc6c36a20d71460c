/*
 * Popup shown before a limited-time quest starts. It shows a row with a starts-in label, a timer
 * icon and a countdown to userStartTime, followed by the part of specialDescription before the
 * first //. Play pays completionCost fuel through the QUEST_PRE_ACTIVATE server action, stores the
 * server time in prefs, moves the icon from PRE_LIMITED_STATE to NORMAL and closes. The popup also
 * closes when the countdown ends.
 */
package com.draviria.animaltown.ui.quest;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.TimeCounter;
import com.draviria.animaltown.ui.common.TimerListener;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.IUserPrefs;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.ServerAction;

import java.util.Map;

public class LimitedTimeQuestPopUp extends BaseSpecialQuestPopUp implements TimerListener {
  /**
   * Has no initializer on purpose: initializeContent assigns it during the superclass constructor,
   * and an initializer would run afterwards and reset it.
   */
  protected TimeCounter counter;
  public LimitedTimeQuestPopUp(Quest quest) {
		super(quest, UiText.LIMITED_TIME_QUEST.getText(), WidgetId.LIMITED_TIME_QUEST_POPUP, UiText.PLAY_NOW.getText(), WidgetId.QUEST_PRE_ACTIVATE_BUTTON);
	}
  
  @Override
  protected void initializeContent() {
	super.initializeContent();
	// Width is the content container's width cut to an int; height is the timer icon's height.
	Container timerTable = new Container((int)questTaskContainer.getWidth(), UiAsset.LIMITED_TIME_ICON.getHeight());
	Label startsIn = new CustomLabel(UiText.STARTS_IN.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.BOLD_24_WHITE));
	startsIn.setX(70);
	startsIn.setY(5);
	timerTable.addActor(startsIn);
	TextureAssetImage timerIcon = new TextureAssetImage(UiAsset.LIMITED_TIME_ICON);
	// Children are placed absolutely. For a width of 500 the icon sits at x 200 and the counter at
	// 253.
	timerIcon.setX(timerTable.getWidth()/2 -50);
	timerTable.addActor(timerIcon);
	counter = new TimeCounter(KiwiGame.getSkin().getStyle(LabelStyleName.BOLD_24_ORANGE_RED), backedQuest.getSpecialTime("userStartTime"), this);
	counter.setX(timerIcon.getX()+53);
	counter.setY(20);
	timerTable.addActor(counter);
	// The extra 30 in height leaves room beneath the icon.
	questTaskContainer.add(timerTable).left().top().prefHeight(UiAsset.LIMITED_TIME_ICON.getHeight()+30);
	
	String description = backedQuest.specialDescription;
	// For example, Find eggs//Too late shows Find eggs here. Without a //, the whole string is
	// shown.
	if(backedQuest.specialDescription.contains(DS_SEPERATOR)) {
		description = backedQuest.specialDescription.split(DS_SEPERATOR)[0];
	}
	Label desc = new CustomLabel(description, KiwiGame.getSkin().getStyle(LabelStyleName.NORMAL_24_WHITE));
	// In libGDX, 1 centers the label and 8 left-aligns its wrapped lines.
	desc.setAlignment(1, 8);
	desc.setWrap(true);
	questTaskContainer.add(desc).top().padTop(5).left().padLeft(43).minWidth(420).expandX();
  }
  
  @Override
	public void endTimer() {
	  stash();
	}
  
  @Override
	public void notifyTimerUpdate() {
	}

	@Override
	public void click(WidgetId widgetId) {
		switch (widgetId) {
		case CLOSE_BUTTON:
			stash();
			break;
		case QUEST_PRE_ACTIVATE_BUTTON:
			// server hit
			Map<DbResource.Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
			// The negative amount charges completionCost fuel and is sent with the pre-activate
			// action.
			resourcesDifference.put(DbResource.Resource.FUEL, -completionCost);
			ServerApi.takeAction(ServerAction.QUEST_PRE_ACTIVATE, backedQuest, resourcesDifference, true);
			// The pre-activation moment in server epoch time, stored as a string under the quest
			// id.
			IUserPrefs.QUEST_PRE_ACTIVATE_TIME.setPrefsValue(backedQuest.id, ""+Utility.getCurrentEpochTimeOnServer());
			backedQuest.getQuestUI().getQuestIconUI().changeState(QuestIcon.QuestState.PRE_LIMITED_STATE, QuestIcon.QuestState.NORMAL);
			stash();
			break;
		default:
			break;
		}
		
	}
}
