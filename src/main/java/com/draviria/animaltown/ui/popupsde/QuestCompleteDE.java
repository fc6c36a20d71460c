/*
 * Builds the quest-complete popup with its own fonts, close-button geometry and bottom close
 * button in place of the parent's layout. Rows are added in call order, so the title, the quest
 * text, the rewards tile, the announcer and the close button appear top to bottom. A rotating
 * image is placed last, over the finished rows.
 */
package com.draviria.animaltown.ui.popupsde;

import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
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

public class QuestCompleteDE extends QuestComplete {

    public QuestCompleteDE(Quest quest) {
        super(quest);
    }

    @Override
    protected void initializePopup() {
        // Both label styles are set to HYBREA_18 before any row below is added.
        descriptionLabelStyle = skin.get(LabelStyleName.HYBREA_18.getName(), LabelStyle.class);
        integerLabelStyle = skin.get(LabelStyleName.HYBREA_18.getName(), LabelStyle.class);

        // The title style is the inherited titleLabelStyle, and the close button uses the blue
        // textures. The extra left pad shifts the title row right.
        initTitleAndCloseButton(UiText.QUEST_COMPLETE.getText(), titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.TWELVE.getValue(), UIProperties.ELEVEN.getValue(), UIProperties.TWENTY_TWO.getValue()).padLeft(UIProperties.THIRTY.getValue());
        addQuestTitleAndCompleteText();
        addRewardsTile();
        addAnnouncerImageAndText();
        // The close button is expanded, centered and pinned to the bottom of its cell, so it sits
        // at the foot of the popup whatever the height of the rows above.
        addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.CLOSE_BUTTON, UiText.ALLIANCE_STATUS_CLOSE_TEXT.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_21)).expand().center().bottom().padBottom(UIProperties.TWENTY_FOUR.getValue());
        // The position is read after every row has been added, so the image is centered
        // horizontally and placed a fixed distance below the popup's current top edge.
        PopUp.addRotatingImage(this, 1, this.getWidth()/2f,this.getHeight() - UIProperties.FOURTY.getValue());
    }
}
