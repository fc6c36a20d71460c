/*
 * Builds a medium popup that offers an update. It has the same layout as the forced variant, plus
 * a title row with a small close button. Clicks route to the popup itself. Close stashes the popup
 * and clears KiwiGame.showPopupDuringLaunch. The update button, which carries the popup's own id,
 * stashes the popup and opens the store page for the configured package.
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

public class GameUpdateOptionalPopup extends PopUp implements IClickListener {

    Label promptLabel;

    public GameUpdateOptionalPopup() {
        super(UiAsset.BACKGROUND_MEDIUM, WidgetId.GAME_UPDATE_POPUP_OPTIONAL);
        // The title's y is the popup height less the SIXTY_TWO value, and the width is the popup's
        // full width; both are cast to int, so fractions are dropped.
        initTitleAndCloseButton(UiText.GAME_UPDATE_OPTONAL_TITLE.getText(), (int) (getHeight() - UIProperties.SIXTY_TWO.getValue()), (int) getWidth(),
                UiAsset.CLOSE_BUTTON_SMALL, UiAsset.CLOSE_BUTTON_SMALL_H, LabelStyleName.GAME_UPDATE_POPUP_OPTIONAL_TITLE);
        // This lookup works only because initTitleAndCloseButton has already added the
        // CLOSE_BUTTON cell, so these two calls must stay in this order.
        getCell(WidgetId.CLOSE_BUTTON).padTop(UIProperties.TEN.getValue()).padRight(UIProperties.EIGHTEEN.getValue());

        Container announcement = new Container(UiAsset.BACKGROUND_WINDOW_BROWN_SMALL);
        announcement.setX(UIProperties.ONE_HUNDRED_AND_NINETY_FOUR.getValue());
        announcement.setY(UIProperties.EIGHTY.getValue());
        addActor(announcement);
        promptLabel = new CustomLabel(UiText.GAME_UPDATE_OPTIONAL_DESC.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.GAME_UPDATE_POPUP_OPTIONAL_DESC));
        // Centers the text in the label and each line within it.
        promptLabel.setAlignment(1, 1);
        announcement.add(promptLabel).center().expand().padBottom(UIProperties.FIFTEEN.getValue());

        Cell<Button> nextButtonCell = addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, WidgetId.GAME_UPDATE_POPUP_OPTIONAL, UiText.UPDATE.getText(),
                KiwiGame.getSkin().getStyle(TextButtonStyleName.GAME_UPDATE_OPTIONAL_POPUP_BUTTON)).expand().bottom().right()
                .padRight(UIProperties.ONE_HUNDRED_AND_TEN.getValue()).padBottom(UIProperties.TWENTY_TWO.getValue());
        ((TextButton) nextButtonCell.getWidget()).getCells().get(0).padBottom(UIProperties.SEVEN.getValue()).padRight(UIProperties.SEVEN.getValue());
        setListener(this);
    }

    @Override
    public void click(WidgetId widgetId) {
        switch (widgetId) {
            // Only the close path clears showPopupDuringLaunch; choosing update leaves it as it
            // was.
            case CLOSE_BUTTON:
                stash();
                KiwiGame.showPopupDuringLaunch = false;
                break;
            // Matches the update button, which was given the popup's own id.
            case GAME_UPDATE_POPUP_OPTIONAL:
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
