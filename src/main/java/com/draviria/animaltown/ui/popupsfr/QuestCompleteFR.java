/*
 * French variant of the quest completion popup that rebuilds the whole popup in initializePopup.
 * It sets HYBREA_18 label styles and then adds, in order, the title and close button, the quest
 * title, the rewards, the announcer, a close text button and a rotating image.
 */
package com.draviria.animaltown.ui.popupsfr;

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

public class QuestCompleteFR extends QuestComplete {

    public QuestCompleteFR(Quest quest) {
        super(quest);
    }

    @Override
    protected void initializePopup() {
        // Both styles are assigned before any content is added, so any later step that reads these
        // fields sees HYBREA_18.
        descriptionLabelStyle = skin.get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class);
        integerLabelStyle = skin.get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class);
        initTitleAndCloseButton(UiText.QUEST_COMPLETE.getText(), titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.TWELVE.getValue(), UIProperties.ELEVEN.getValue(), UIProperties.TWENTY_TWO.getValue()).padLeft(UIProperties.THIRTY.getValue());
        addQuestTitleAndCompleteText();
        addRewardsTile();
        addAnnouncerImageAndText();
        addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.CLOSE_BUTTON, UiText.ALLIANCE_STATUS_CLOSE_TEXT.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).expand().center().bottom().padBottom(UIProperties.TWENTY_FOUR.getValue());
        // The image is centred horizontally and sits forty units below the top edge, using the
        // popup's width and height at this point.
        PopUp.addRotatingImage(this, 1, getWidth() / 2, getHeight() - UIProperties.FOURTY.getValue());
    }
}
