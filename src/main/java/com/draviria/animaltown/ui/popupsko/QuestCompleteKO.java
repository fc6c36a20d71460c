/*
 * Builds the quest-complete popup in a fixed order. First it sets HYBREA_18 styles for description
 * and number labels. It then adds the title and close button, the quest title and completion text,
 * the rewards tile, the announcer, and a close text button. Last comes a rotating image.
 */
package com.draviria.animaltown.ui.popupsko;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.quest.QuestComplete;

public class QuestCompleteKO extends QuestComplete {

	public QuestCompleteKO(Quest backedQuest) {
		super(backedQuest);
	}

	@Override
	protected void initializePopup() {
		// Both style fields are assigned before any of the add calls below run.
		descriptionLabelStyle = skin.get(LabelStyleName.HYBREA_18.getName(),Label.LabelStyle.class);
		integerLabelStyle = skin.get(LabelStyleName.HYBREA_18.getName(),Label.LabelStyle.class);
		initTitleAndCloseButton(UiText.QUEST_COMPLETE.getText(), titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE,UiAsset.CLOSE_BUTTON_BLUE_H,UIProperties.EIGHTEEN.getValue(),UIProperties.ELEVEN.getValue(), UIProperties.TWENTY_TWO.getValue()).padLeft(UIProperties.THIRTY.getValue());
		addQuestTitleAndCompleteText();
		addRewardsTile();
		addAnnouncerImageAndText();
		// expand().bottom() pushes the close button into the remaining space at the bottom, padded
		// TWENTY_FOUR from the edge.
		addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H,
				WidgetId.CLOSE_BUTTON, UiText.ALLIANCE_STATUS_CLOSE_TEXT.getText(),
				KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_21))
				.expand().center().bottom().padBottom(UIProperties.TWENTY_FOUR.getValue());
		// Added last, centred horizontally and FOURTY below the top, using the popup's width and
		// height at this point.
		PopUp.addRotatingImage(this, 1, getWidth() / 2 ,
				getHeight() - UIProperties.FOURTY.getValue());
	}
}
