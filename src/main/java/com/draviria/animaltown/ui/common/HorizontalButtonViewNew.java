/*
 * Builds a horizontal image button that carries three overlaid actors at fixed pixel offsets: a
 * caption at x 44, a gold icon at x 260 and a gold-coloured total at x 296, all at y 14. The two
 * labels are kept in fields so their text can be changed after construction, without rebuilding
 * the button. The icon's asset is passed to setRequiredAsset.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.CustomSkin;

public class HorizontalButtonViewNew extends Container {
    Label mainButtonLabel;
    Label totalValueLabel;


    public HorizontalButtonViewNew(UiAsset uiAsset,UiAsset uiAsset_h, WidgetId widgetid, String totalValue, String mainButtonString, IClickListener clickListener) {

        setListener(clickListener);
        // The labels and icon are added as children of the button itself, so they move and draw
        // with it, not as separate table cells.
        Button HorizontalButton = addImageButton(uiAsset,uiAsset_h,widgetid).getWidget();

        mainButtonLabel = new CustomLabel(mainButtonString, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
        mainButtonLabel.setX(44);
        mainButtonLabel.setY(14);
        HorizontalButton.addActor(mainButtonLabel);

        TextureAssetImage goldTextureAssetImage = new TextureAssetImage(UiAsset.POPUP_GOLD_ICON.getAsset());
        goldTextureAssetImage.setX(260);
        goldTextureAssetImage.setY(14);
        setRequiredAsset(goldTextureAssetImage.getAsset());
        HorizontalButton.addActor(goldTextureAssetImage);

        totalValueLabel = new CustomLabel(totalValue, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
        totalValueLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
        totalValueLabel.setX(296);
        totalValueLabel.setY(14);
        HorizontalButton.addActor(totalValueLabel);
    }

    /**
     * Only the text changes; the position and gold colour set in the constructor stay.
     */
    public void updateTotalValueLabel(String text)
    {
        totalValueLabel.setText(text);
    }

    public void updateMainButtonLabel(String text)
    {
        mainButtonLabel.setText(text);
    }
}
