/*
 * Builds the body of a limited-time quest popup. After the parent's content setup it appends two
 * rows to questTaskContainer. The first is a fixed-height timer row whose icon, countdown and
 * "starts in" caption are placed by absolute coordinates. The second is a wrapped description
 * label.
 */
package com.draviria.animaltown.ui.popupsko;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.TimeCounter;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.quest.LimitedTimeQuestPopUp;

public class LimitedTimeQuestPopUpKO  extends LimitedTimeQuestPopUp{

	public LimitedTimeQuestPopUpKO(Quest backedQuest) {
		super(backedQuest);
	}

	@Override
	protected void initializeContent() {
		// The parent's setup runs first, so anything it adds to questTaskContainer comes before
		// the two rows appended here.
		super.initializeContent(); 		
		// The row is as wide as questTaskContainer and exactly as tall as the timer icon, and its
		// children are positioned by x/y rather than by table cells.
		Container timerTable = new Container((int) questTaskContainer.getWidth(), UiAsset.LIMITED_TIME_ICON.getHeight());
		TextureAssetImage timerIcon = new TextureAssetImage(UiAsset.LIMITED_TIME_ICON);
		// The icon sits FIFTY to the left of the row's centre. The counter's x is derived from the
		// icon's x, so moving the icon moves the counter with it.
		timerIcon.setX(timerTable.getWidth()/2 - UIProperties.FIFTY.getValue());
		timerTable.addActor(timerIcon);
		// The countdown is seeded from the quest's "userStartTime" special time, and this popup is
		// passed as its third argument.
		counter = new TimeCounter(KiwiGame.getSkin().getStyle(LabelStyleName.BOLD_24_ORANGE_RED),  backedQuest.getSpecialTime("userStartTime"), this);
		counter.setX(timerIcon.getX()+UIProperties.FIFTY_THREE.getValue());
		counter.setY(UIProperties.TWENTY.getValue());
		timerTable.addActor(counter);
		final CustomLabel startsIn = new CustomLabel(UiText.STARTS_IN.getText(),KiwiGame.getSkin().getStyle(LabelStyleName.BOLD_24_WHITE));
		startsIn.setX(UIProperties.SEVENTY.getValue());
		startsIn.setY(UIProperties.FIVE.getValue());
		
		timerTable.addActor(startsIn);
		
		// The preferred height adds THIRTY to the icon height, leaving room below the absolutely
		// placed children.
		questTaskContainer.add(timerTable).left().top().prefHeight(UiAsset.LIMITED_TIME_ICON.getHeight() + UIProperties.THIRTY.getValue());
		String description=backedQuest.specialDescription;
		// When the separator is present, only the text before its first occurrence is shown;
		// otherwise the whole description is used. String.split reads the separator as a regular
		// expression.
		if(backedQuest.specialDescription.contains(DS_SEPERATOR)) {
			description = backedQuest.specialDescription.split(DS_SEPERATOR)[0];
		}
		final Label desc = new CustomLabel(
				description, KiwiGame.getSkin().getStyle(LabelStyleName.NORMAL_24_WHITE));
		// label alignment center, line alignment left
		desc.setAlignment(1, 8);
		// Wrapping, together with the minWidth and expandX on the cell below, makes long
		// descriptions break across lines instead of widening the container.
		desc.setWrap(true);
		
		questTaskContainer.add(desc).top().padTop(UIProperties.FIVE.getValue()).left().padLeft(UIProperties.FOURTY_THREE.getValue()).minWidth(UIProperties.FOUR_HUNDRED_TWENTY.getValue()).expandX();
	}
}
