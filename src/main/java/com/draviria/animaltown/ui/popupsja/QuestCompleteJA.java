/*
 * Builds the quest-complete popup by reusing QuestComplete's section builders and changing only
 * styles and spacing. initializePopup assigns both label styles first and then adds, in order, the
 * title with its close button, the quest title text, the rewards, the announcer, a close text
 * button and a rotating image. addQuestTitleAndCompleteText is overridden so that the parent's
 * three-argument version gets this variant's offsets.
 */
package com.draviria.animaltown.ui.popupsja;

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

public class QuestCompleteJA extends QuestComplete {
    public QuestCompleteJA(Quest quest){
        super(quest);
    }

    @Override
    protected void initializePopup() {
        // Both styles are set before any section builder runs, so any builder below that reads
        // these fields gets HYBREA_18.
        this.descriptionLabelStyle = skin.get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class);
        integerLabelStyle = skin.get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class);
        initTitleAndCloseButton(UiText.QUEST_COMPLETE.getText(), titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.EIGHTEEN.getValue(), UIProperties.ELEVEN.getValue(), UIProperties.TWENTY_TWO.getValue()).padLeft(UIProperties.THIRTY.getValue());
        this.addQuestTitleAndCompleteText();
        this.addRewardsTile();
        this.addAnnouncerImageAndText();
        // The close text button expands and is anchored to the bottom centre, with a bottom pad of
        // TWENTY_FOUR.
        this.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, WidgetId.CLOSE_BUTTON, UiText.ALLIANCE_STATUS_CLOSE_TEXT.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_21)).expand().center().bottom().padBottom(UIProperties.TWENTY_FOUR.getValue());
        // The rotating image is added after all other content. It is centred horizontally at half
        // the width and placed FOURTY below the top edge.
        PopUp.addRotatingImage(this, 1.0f, getWidth()/2f, getHeight() - UIProperties.FOURTY.getValue());
    }

    @Override
    protected void addQuestTitleAndCompleteText(){
        // The first two offsets are negative (minus TEN and minus SIX), and the third is
        // NINETY_FOUR.
        this.addQuestTitleAndCompleteText(-UIProperties.TEN.getValue(), -UIProperties.SIX.getValue(), UIProperties.NINETY_FOUR.getValue());
    }
}
