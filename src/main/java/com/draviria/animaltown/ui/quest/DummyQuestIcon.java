/*
 * Quest icon whose click stashes the task-list popup it opened before, if any, then creates a new
 * one for the quest through the localisation factory and adds it to the popup group.
 */
package com.draviria.animaltown.ui.quest;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.intl.IntlObjGeneratorFactory;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.WidgetId;

public class DummyQuestIcon extends QuestIcon {
	private QuestTaskListUI questTaskPopUp;

	public DummyQuestIcon(Quest quest, Skin skin) {
		super();
		activate();
	}
	
	@Override
	public void click(WidgetId id) {
		// The check is null on the first click, before any popup exists.
		if(questTaskPopUp != null) {
			questTaskPopUp.stash();
		}
		questTaskPopUp = IntlObjGeneratorFactory.getIntlPopupObj(QuestTaskListUI.class, new Object[]{quest}, Quest.class);
		PopupGroup.addPopUp(questTaskPopUp);
	}
}
