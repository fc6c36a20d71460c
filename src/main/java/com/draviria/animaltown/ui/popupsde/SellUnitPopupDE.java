/*
 * Builds the body of the confirmation popup shown before an asset is sold or, for debris, removed.
 * The left column holds a health bar, shown only when the asset is damaged, above the unit icon or
 * building image. The right column holds the confirmation text with the asset's translated name,
 * the amounts involved and a closing term line. Assets for which isLE is false show steel and fuel
 * lines, with debris showing its removal cost instead of the resale amount. The other assets show
 * a crystal line laid out through addSellText. Both columns are stacked over a black background,
 * and a confirm button labeled Clear for debris or Okay otherwise is added under them.
 */
package com.draviria.animaltown.ui.popupsde;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.intl.IntlTranslation;
import com.draviria.animaltown.ui.ActivityStatus;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.ClippingProgressBar;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.SellUnitPopup;
import com.draviria.animaltown.ui.popups.UnitTrainingInfo;

import java.text.NumberFormat;

public class SellUnitPopupDE extends SellUnitPopup {

    public SellUnitPopupDE(MyPlaceableActor sellActor) {
        super(sellActor);
    }

    @Override
    protected void initializeLayout() {
        Container backgroundDetailImageContainer = new Container();
        backgroundDetailImageContainer.addImage(getBlackBgAsset());

        Container unitImageAndDetailContainer = new Container();
        VerticalContainer unitImageContainer = new VerticalContainer();

        float scaleFactor = 1f;
        // Assets with a trainingcenter property get a scale from Config.HEALTHBAR_SCALED_VALUES,
        // read as a percentage with 100 as the default. A stored 80 gives 0.8, and assets without
        // the property keep 1.
        String trainingCenter = sellActor.userAsset.getAsset().getProperty("trainingcenter");
        if (trainingCenter != null)
            scaleFactor = (float) Config.HEALTHBAR_SCALED_VALUES.get(trainingCenter,100) / 100f;

        ClippingProgressBar healthprogressbar = new ClippingProgressBar(ActivityStatus.getProgressBarBaseAsset().getAsset(), ActivityStatus.getProgressBarGreenFill().getAsset(), ActivityStatus.getProgressBarBrownFill().getAsset(), ActivityStatus.getProgressBarRedFill().getAsset());
        // The bar ranges from 0 to the full health, cast to int, and then shows the current
        // health.
        healthprogressbar.initialize(0, (int) sellActor.getFullHealth());
        healthprogressbar.setScale(scaleFactor);
        healthprogressbar.updateProgress(sellActor.getHealth());

        // The bar is added only while health is below full. Its cell size is the bar size times
        // the scale, truncated, so a width of 100 at 0.8 gives 80. The negative pads pull it
        // toward the image below.
        if (!sellActor.isCompleteHealth()) {
            unitImageContainer.add(healthprogressbar).size((int) (healthprogressbar.getWidth() * scaleFactor), (int) (healthprogressbar.getHeight() * scaleFactor)).padBottom(-UIProperties.TWENTY_FOUR.getValue()).padLeft(-UIProperties.SIX.getValue());
        }

        // Units show their training icon for the current id and level. Other assets show their
        // tiled image for the current level.
        if (sellActor.userAsset.getAsset().isUnit()) {
            unitImageContainer.addImage(UnitTrainingInfo.getUnitTextureIcon(sellActor.userAsset.getAsset().id, sellActor.userAsset.getLevel())).size(UIProperties.TWO_HUNDRED.getValue(), UIProperties.ONE_HUNDRED_AND_FIFTY_ONE.getValue()).padBottom(-UIProperties.TEN.getValue());
        } else {
            unitImageContainer.addImage(sellActor.userAsset.getAsset().getTiledAsset(sellActor.userAsset.getLevel()), 0, 0).size(UIProperties.TWO_HUNDRED.getValue(), UIProperties.ONE_HUNDRED_AND_FIFTY_ONE.getValue()).padBottom(-UIProperties.TEN.getValue());
        }
        unitImageAndDetailContainer.add(unitImageContainer).width(UIProperties.TWO_HUNDRED_FOURTY.getValue());

        VerticalContainer sellMessageContainer = new VerticalContainer();

        // Every # in the confirmation text is replaced with the translated asset name.
        String sellUnitText = UiText.SELL_CONFIRMATION.getText().replaceAll("#", IntlTranslation.getTranslation(sellActor.userAsset.getAsset().name));
        Label sellUnitTextLabel = new CustomLabel(sellUnitText, KiwiGame.getSkin().get(LabelStyleName.HYBREA_24.getName(), LabelStyle.class));
        sellUnitTextLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));

        // Alignment 1 is the libGDX center constant. Wrapping keeps the text within the fixed
        // width given to its cell.
        sellUnitTextLabel.setAlignment(1);
        sellUnitTextLabel.setWrap(true);
        sellMessageContainer.add(sellUnitTextLabel).top().width(UIProperties.THREE_HUNDRED_FIFTY.getValue()).padTop(UIProperties.FIFTEEN.getValue());
        if (!sellActor.userAsset.getAsset().isLE()) {
            Container fuelCostContainer = new Container();
            fuelCostContainer.addImage(UiAsset.POPUP_FUEL_ICON).size(UIProperties.TWENTY_ONE.getValue(), UIProperties.TWENTY_FIVE.getValue()).expand().fill().right().padRight(UIProperties.TWO.getValue());
            int fuelCost;

            // A resource missing from the resale map is shown as 0 rather than failing on
            // unboxing. The steel and crystal amounts below follow the same rule.
            if (resaleResourceMap.get(Resource.FUEL) == null) {
                fuelCost = 0;
            } else {
                fuelCost = resaleResourceMap.get(Resource.FUEL).intValue();
            }

            // Debris shows getDebrisRemovingCost cast to long instead of the resale fuel.
            // NumberFormat uses the default locale, so 12500 is shown with that locale's grouping,
            // such as 12,500.
            Label fuelCostLabel = new CustomLabel(NumberFormat.getInstance().format(sellActor.userAsset.getAsset().isDebris() ? (long) getDebrisRemovingCost(Resource.FUEL) : fuelCost), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21, true));
            fuelCostLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.OILORANGE));

            fuelCostContainer.add(fuelCostLabel).width(UIProperties.TWO_HUNDRED_TEN.getValue()).left().padLeft(UIProperties.FOUR.getValue());
            Container steelCostContainer = new Container();
            steelCostContainer.addImage(UiAsset.POPUP_STEEL_ICON).size(UIProperties.TWENTY_THREE.getValue(), UIProperties.TWENTY_SEVEN.getValue()).expand().fill().right();


            int steelCost;

            if (resaleResourceMap.get(Resource.STEEL) == null) {
                steelCost = 0;
            } else {
                steelCost = resaleResourceMap.get(Resource.STEEL).intValue();
            }

            Label steelCostLabel = new CustomLabel(NumberFormat.getInstance().format(sellActor.userAsset.getAsset().isDebris() ? (long) getDebrisRemovingCost(Resource.STEEL) : steelCost), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21, true));
            steelCostContainer.add(steelCostLabel).width(UIProperties.TWO_HUNDRED_TEN.getValue()).left().padTop(-UIProperties.TWO.getValue()).padLeft(UIProperties.FOUR.getValue());

            // Steel is added before fuel, so it appears above it. The fuel row expands and keeps
            // to the top, taking the leftover height.
            sellMessageContainer.add(steelCostContainer).fillX().padTop(UIProperties.EIGHT.getValue());
            sellMessageContainer.add(fuelCostContainer).fillX().expand().top().padTop(UIProperties.SIX.getValue());

        } else {

            Container crystalCostContainer = new Container();
            int crystalCost = (resaleResourceMap.get(Resource.CRYSTAL) == null) ? 0 : resaleResourceMap.get(Resource.CRYSTAL).intValue();

            crystalCostContainer.addImage(UiAsset.POPUP_CRYSTAL_GLOW_ICON).size(UIProperties.TWENTY_THREE.getValue(), UIProperties.TWENTY_SEVEN.getValue()).expand().fill().right();
            Label crystalCostLabel = new CustomLabel(NumberFormat.getInstance().format(crystalCost), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21));
            crystalCostContainer.add(crystalCostLabel).width(UIProperties.TWO_HUNDRED_TEN.getValue()).left().padTop(-UIProperties.TWO.getValue()).padLeft(UIProperties.FOUR.getValue());
            // The crystal line is not added directly here. addSellText receives the container, the
            // crystal row and the message label, with null as the third argument.
            addSellText(sellMessageContainer, crystalCostContainer, null, sellUnitTextLabel);
        }

        String sellUnitTextTerm = UiText.SELL_CONFIRMATION_TERM.getText();

        // Debris swaps the sell term for the removal term, matching the Clear label on the button.
        if (sellActor.userAsset.getAsset().isDebris()) {
            sellUnitTextTerm = UiText.REMOVE_CONFIRMATION_TERM.getText();
        }

        Label sellUnitTextTermLabel = new CustomLabel(sellUnitTextTerm, KiwiGame.getSkin().get(LabelStyleName.HYBREA_24.getName(), LabelStyle.class));
        sellUnitTextTermLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));

        sellUnitTextTermLabel.setAlignment(1);
        sellMessageContainer.add(sellUnitTextTermLabel).top().width(UIProperties.THREE_HUNDRED_FIFTY.getValue()).padTop(-UIProperties.TEN.getValue());
        unitImageAndDetailContainer.add(sellMessageContainer).expand().fill().top().left().padBottom(UIProperties.FIFTEEN.getValue());
        // The background image sits under the image and detail containers in the same stacked
        // cell.
        sellUnitDetailContainer.stack(backgroundDetailImageContainer, unitImageAndDetailContainer);
        sellUnitDetailContainer.addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, WidgetId.SELL_MAIN_BUTTON, sellActor.userAsset.getAsset().isDebris() ? UiText.CLEAR.getText() : UiText.OKAY.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24)).padTop(UIProperties.SIX.getValue());
    }
}
