/*
 * JA variant of the cross-promotion thanks popup content. It shows the reward count, a supply
 * image placed by hand, two messages and an OK button. Table cells stack the count, the messages
 * and the button. The supply image is added as a free actor positioned from the content's current
 * size, so it sits outside the table flow.
 */
package com.draviria.animaltown.ui.popupsja;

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

public class XpromoThanksPopUpJA extends XpromoThanksPopUp {
    public XpromoThanksPopUpJA(CrossPromoGame game, Integer _supply) {
        super(game, _supply);
    }

    @Override
    protected void initializeContent(){
        // String concatenation turns the Integer into text; a null supply would show as "null".
        supplyCount = new CustomLabel("" + supply, KiwiGame.getSkin().getStyle(LabelStyleName.BOLD_52_WHITE));
        content.add(supplyCount).padRight(UIProperties.ONE_HUNDRED_AND_FIFTY.getValue()).padTop(UIProperties.TWENTY.getValue()).padBottom(UIProperties.FIFTEEN.getValue());
        TextureAssetImage supplyImage = new TextureAssetImage(UiAsset.SUPPLY_IMAGE);
        // Centers the image horizontally within content, then shifts it THIRTY units right. Width
        // and height are read at this moment, so the result depends on content already having its
        // size.
        supplyImage.setX(((content.getWidth() - supplyImage.getWidth()) / 2.f) + UIProperties.THIRTY.getValue());
        // Places the image FIFTY_FIVE units below the content's top edge, measured from its own
        // top.
        supplyImage.setY(content.getHeight() - supplyImage.getHeight() - UIProperties.FIFTY_FIVE.getValue());
        // Every literal question mark in the end message is replaced by the promoted game's name.
        Label receive = new CustomLabel(UiText.XPROMO_END_MESSAGE.getText().replaceAll("\\?", game.gameName), KiwiGame.getSkin().getStyle(LabelStyleName.BOLD_32_WHITE));
        // 1 = centered
        receive.setAlignment(1, 1);
        content.add(receive).top().expandX().padTop(UIProperties.TEN.getValue());
        // addActor rather than add keeps the image out of the table layout, so the x/y set above
        // are not overridden by cell placement.
        content.addActor(supplyImage);
        Label misc1 = new CustomLabel(UiText.XPROMO_START_MESSAGE.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.BOLD_32_WHITE));
        misc1.setAlignment(1, 1);
        content.add(misc1);
        Cell<CustomDisablingTextButton> button = content.addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, WidgetId.XPROMO_OKAY_BUTTON, UiText.OKAY.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.XPROMO_BUTTON));
        // expandY gives the button row the remaining height and bottom() anchors the button to its
        // floor, so the OK button sits at the popup's base.
        button.bottom().expandY().padBottom(UIProperties.TWELVE.getValue()).padLeft(UIProperties.TEN.getValue());
        // Pads the first cell inside the button's own table, lifting its content FIVE units.
        button.getWidget().getCells().get(0).padBottom(UIProperties.FIVE.getValue());
    }
}
