/*
 * Forwards the title-and-close setup to the parent's longer overload. It adds two fixed negative
 * offsets, minus TEN and minus SEVEN, and passes every other argument unchanged.
 */
package com.draviria.animaltown.ui.popupsko;

import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.quest.QuestTaskListUI;

public class QuestTaskListUIKO extends QuestTaskListUI {

	public QuestTaskListUIKO(Quest quest) {
		super(quest);
	}

	@Override
	protected void initTitleAndCloseContainer(String labelText, String subTitle, UiAsset closeButton, UiAsset closeButton_h, LabelStyleName labelStyleName) {
		initTitleAndCloseContainer(labelText, subTitle, closeButton, closeButton_h, labelStyleName, -UIProperties.TEN.getValue(), -UIProperties.SEVEN.getValue());
	}
}
