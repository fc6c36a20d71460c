/*
 * Builds a medium popup that requires an update: a centered title row at the top, a brown window
 * container at a fixed position holding the centered description, and an update button at the
 * bottom right. No close button is added. The button uses the popup's own id,
 * GAME_UPDATE_POPUP_FORCED, and click() handles that id by stashing the popup and then calling
 * intentSender.goToGame with the configured package name.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;

public class GameUpdateForcedPopup extends PopUp implements IClickListener {

    /**
     * Kept as a field so the description label stays reachable after construction.
     */
    Label promptLabel;

    public GameUpdateForcedPopup(){
        super(UiAsset.BACKGROUND_MEDIUM,WidgetId.GAME_UPDATE_POPUP_FORCED);
        initTitleContainer(UiText.GAME_UPDATE_FORCED_TITLE.getText(),LabelStyleName.GAME_UPDATE_POPUP_FORCED_TITLE);

        Container announcement = new Container(UiAsset.BACKGROUND_WINDOW_BROWN_SMALL);
        announcement.setX(UIProperties.ONE_HUNDRED_AND_NINETY_FOUR.getValue());
        announcement.setY(UIProperties.EIGHTY.getValue());
        addActor(announcement);
        promptLabel = new CustomLabel(UiText.GAME_UPDATE_FORCED_DESC.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.GAME_UPDATE_POPUP_FORCED_DESC));
        // Both arguments are 1, which centers the text inside the label and each line within the
        // text.
        promptLabel.setAlignment(1, 1);
        announcement.add(promptLabel).center().expand().padBottom(UIProperties.FIFTEEN.getValue());

        // The button shares the popup's widget id, and the click() case below matches on that id.
        Cell<Button> nextButtonCell = addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, WidgetId.GAME_UPDATE_POPUP_FORCED,
                UiText.UPDATE.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.GAME_UPDATE_FORCED_POPUP_BUTTON)).expand().bottom().right()
                .padRight(UIProperties.ONE_HUNDRED_AND_TEN.getValue()).padBottom(UIProperties.TWENTY_TWO.getValue());
        ((TextButton) nextButtonCell.getWidget()).getCells().get(0).padBottom(UIProperties.SEVEN.getValue()).padRight(UIProperties.SEVEN.getValue());
        // Sets the popup as its own listener once its widgets exist, so button clicks reach
        // click().
        setListener(this);
    }

    /**
     * No listener is set on the title container; its label is centered in a row that fills the
     * width at the top.
     */
    private void initTitleContainer(String labelText,LabelStyleName labelStyleName){
        Container titleAndCloseTable = new Container();
        titleAndCloseTable.addLabel(labelText, KiwiGame.getSkin().getStyle(labelStyleName)).expand().center();
        add(titleAndCloseTable).expand().fillX().top().padTop(UIProperties.TEN.getValue());
    }

    @Override
    public void click(WidgetId widgetId) {
        switch (widgetId) {
            // Stashes first and only then sends the user to the store page for
            // Config.appPackageName.
            case GAME_UPDATE_POPUP_FORCED:
                stash();
                KiwiGame.intentSender.goToGame(Config.appPackageName);
                break;
            default:
                break;
        }
    }

    @Override
    protected void pushRequiredTextureAssets() {

    }
}
