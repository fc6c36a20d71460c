/*
 * Fills the content of the cross-promotion thanks popup. It shows a large supply count and a
 * supply image placed at an absolute position over the table. Below them are a centered start
 * message, an end message naming the promoted game, and an OK button. Rows go into the content
 * table in order, while the image is added as a free actor.
 */
package com.draviria.animaltown.ui.popupsko;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.xpromo.XpromoThanksPopUp;
import com.draviria.util.CrossPromoGame;

public class XpromoThanksPopUpKO extends XpromoThanksPopUp {

    public XpromoThanksPopUpKO(CrossPromoGame game, Integer _supply) {
        super(game, _supply);
    }

    @Override
    protected void initializeContent() {
        // The supply number is turned into text by string concatenation, so a null supply shows as
        // "null".
        supplyCount = new CustomLabel("" + supply, KiwiGame.getSkin().getStyle(LabelStyleName.BOLD_52_WHITE));
        content.add(supplyCount).padRight(UIProperties.ONE_HUNDRED_AND_FIFTY.getValue()).padTop(UIProperties.TWENTY .getValue()).padBottom(UIProperties.FIFTEEN .getValue());
        TextureAssetImage supplyImage = new TextureAssetImage(UiAsset.SUPPLY_IMAGE);
        // Centers the image horizontally in the content, then shifts it right by THIRTY.
        supplyImage.setX((content.getWidth() - supplyImage.getWidth()) / 2 +  UIProperties.THIRTY .getValue() );
        // Places the image FIFTY_FIVE below the top edge of the content. Because it is added with
        // addActor rather than add, the table layout does not move it.
        supplyImage.setY(content.getHeight() - supplyImage.getHeight() -  UIProperties.FIFTY_FIVE.getValue());
        content.addActor(supplyImage);
        Label receive = new CustomLabel(UiText.XPROMO_START_MESSAGE.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.BOLD_32_WHITE));
        // In libGDX, 1 is center, so both the label and its lines are centered.
        receive.setAlignment(1, 1);
        content.add(receive).top().expandX().padTop(UIProperties.TEN.getValue());

        // replaceAll takes a regex, so "?" must be escaped; every question mark in the end message
        // becomes the game's name.
        Label misc1 = new CustomLabel(UiText.XPROMO_END_MESSAGE.getText().replaceAll("\\?", game.gameName), KiwiGame.getSkin().getStyle(LabelStyleName.BOLD_32_WHITE));
        misc1.setAlignment(1, 1);
        content.add(misc1);
        Cell<CustomDisablingTextButton> button = content.addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, WidgetId.XPROMO_OKAY_BUTTON, UiText.OKAY.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.XPROMO_BUTTON));
        button.bottom().expandY().padBottom(UIProperties.TWELVE.getValue()).padLeft(UIProperties.TEN.getValue());
        // Pads the first cell inside the button, which holds its label, to raise the text by FIVE.
        button.getWidget().getCells().get(0).padBottom(UIProperties.FIVE .getValue());
    }
}
