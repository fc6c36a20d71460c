/*
 * Quest complete popup variant that builds its own content. It sets 18-size label styles, then
 * adds the title bar, the quest title and complete text, the rewards tile, the announcer and a
 * close-labelled button. Last it places a rotating image near the top centre of the popup.
 */
package com.draviria.animaltown.ui.popupsru;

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

public class QuestCompleteRU extends QuestComplete {

	public QuestCompleteRU(Quest quest) {
		super(quest);
	}
	
	@Override
	protected void initializePopup() {
		// Both the description style and the integer style are set to the same 18-size style from
		// the skin before any content that may use them is added.
		descriptionLabelStyle = skin.get(LabelStyleName.HYBREA_18.getName(),
				Label.LabelStyle.class);
		integerLabelStyle = skin.get(LabelStyleName.HYBREA_18.getName(),
				Label.LabelStyle.class);

		// Title size EIGHTEEN with close button offsets ELEVEN and TWENTY_TWO; the returned cell
		// also gets a left padding of THIRTY.
		initTitleAndCloseButton(UiText.QUEST_COMPLETE.getText(),titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H,UIProperties.EIGHTEEN.getValue(), UIProperties.ELEVEN.getValue(),
				UIProperties.TWENTY_TWO.getValue()).padLeft(UIProperties.THIRTY.getValue());

		addQuestTitleAndCompleteText();
		addRewardsTile();
		addAnnouncerImageAndText();
		// The button uses the CLOSE_BUTTON widget id with the alliance close text, centred at the
		// bottom with a bottom padding of TWENTY_FOUR.
		addTextButton(UiAsset.BUTTON_BLUE_MEDIUM,UiAsset.BUTTON_BLUE_MEDIUM_H,WidgetId.CLOSE_BUTTON, UiText.ALLIANCE_STATUS_CLOSE_TEXT.getText(),KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_21)).expand().center().bottom().padBottom(UIProperties.TWENTY_FOUR.getValue());
		// The position is computed from the popup's size at this moment. For a width of 600 and
		// height of 400 the image goes at (300, 400 - FOURTY).
		PopUp.addRotatingImage(this, 1, this.getWidth() / 2 , this.getHeight() - UIProperties.FOURTY.getValue());
	}
}
