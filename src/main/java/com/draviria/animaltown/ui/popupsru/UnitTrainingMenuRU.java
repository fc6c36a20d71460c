/*
 * Builds the unit-training menu as one clickable card per trainable asset, with each card's layout
 * coming from the inner container class. addAssetButtons creates a card for each asset and appends
 * it to the inherited contentContainer. Each card's initializeLayout stacks an info button, the
 * unit name, its icon and a column of cost rows. When the asset's first state has unmet
 * dependencies at the researched level, the card is made untouchable and a requirements overlay is
 * stacked over it; otherwise the card is added plainly.
 */
package com.draviria.animaltown.ui.popupsru;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.actors.UnitGenerator;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetStateRequirement;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.UnitTrainingInfo;
import com.draviria.animaltown.ui.popups.UnitTrainingMenu;
import com.draviria.animaltown.util.Utility;

import java.text.NumberFormat;
import java.util.List;

public class UnitTrainingMenuRU extends UnitTrainingMenu {

    public UnitTrainingMenuRU(UnitGenerator unitGenerator, Array<Asset> assetsUnitGenerate) {
        super(unitGenerator, assetsUnitGenerate);

    }

    /**
     * Cards are appended in list order, and each card registers its own listener on itself so a
     * tap on the whole card reaches that listener.
     */
    public void addAssetButtons(List<Asset> assets) {
        for (Asset asset : assets) {
            TrainingContainer container = new TrainingContainerRU(asset);
            container.addListener(container.getListener());

            contentContainer.add(container);
        }
    }

    /**
     * Button showing a single trainable unit with its costs and requirements
     *
     */
    protected class TrainingContainerRU extends UnitTrainingMenu.TrainingContainer {

        public TrainingContainerRU(Asset asset) {
            super(asset);
        }

        @Override
        protected void initializeLayout() {
            // Costs and the dependency check use this research-adjusted level, while the icon and
            // training time below use Asset.getAssetCurrentLevel, so the two levels can differ
            // after research.
            int level = ResearchCenter.getUpdatedLevelAfterResearch(asset);

            VerticalContainer contentContainer = new VerticalContainer(getTrainingBgAsset(), WidgetId.TRAINING_UNIT_BUTTON.setSuffix(asset.id));
            Container moreInfoContainer = new Container(WidgetId.TRAINING_UNIT_PROP_BUTTON);
            // The small info button shares the card's listener, so taps on it and on the card
            // reach the same handler.
            moreInfoContainer.addListener(this.getListener());
            moreInfoContainer.addImage(getUnitInfoAsset()).expand().top().right();
            contentContainer.add(moreInfoContainer).width(UIProperties.FIFTY.getValue()).height(UIProperties.FOURTY_FIVE.getValue())
                    .top().right().padTop(UIProperties.FOUR.getValue()).padRight(UIProperties.EIGHT.getValue());

            Label unitLabel = new CustomLabel(asset.name, KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
            // Alignment value 1 is libGDX's Align.center; with wrapping on, long unit names break
            // into centred lines within the 125-wide cell.
            unitLabel.setAlignment(1);
            unitLabel.setWrap(true);
            contentContainer.add(unitLabel).top()
                    .size(UIProperties.ONE_HUNDRED_AND_TWENTY_FIVE.getValue(), UIProperties.FOURTY.getValue())
                    .padTop(-(UIProperties.FOURTY_SEVEN.getValue()));
            TextureAssetImage iconImage = UnitTrainingInfo.getUnitTextureIcon(asset.id, Asset.getAssetCurrentLevel(asset));
            contentContainer
                    .addImage(iconImage, 0f, 0f).size(UIProperties.ONE_HUNDRED_AND_TWENTY_FIVE.getValue(), UIProperties.NINETY_FIVE.getValue())
                    .padTop(-UIProperties.SIXTEEN.getValue());

            VerticalContainer resourceContainer = new VerticalContainer();
            Container resourceTimerContainer = new Container(getUnitDetailBG());

            Container resourceSteelContainer = new Container(getUnitDetailBG());
            Container resourceFuelContainer = new Container(getUnitDetailBG());
            Container resourceSupplyContainer = new Container(getUnitDetailBG());

            // The activitytime property defaults to 0 when absent and is multiplied by 1000 before
            // formatting, so a stored 30 is passed on as 30000.
            Label timerLabel = new CustomLabel(Utility.getTimeTextFromDuration(asset.getFirstState()
                    .getLongProperty("activitytime", 0l,
                            Asset.getAssetCurrentLevel(asset)) * 1000L), KiwiGame
                    .getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.TIMERBLUE, true));
            // NumberFormat.getInstance uses the default locale, so a steel cost of 12500 may show
            // with a grouping separator such as 12,500.
            Label steelLabel = new CustomLabel(NumberFormat.getInstance().format(asset.getCost(DbResource.Resource.STEEL, level).getQuantity()),
                    KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE, true));
            Label fuelLabel = new CustomLabel(NumberFormat.getInstance().format(asset.getCost(DbResource.Resource.FUEL, level).getQuantity()),
                    KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.OILORANGE, true));
            // Supply is shown as the raw property string with no number formatting, unlike steel
            // and fuel.
            Label supplyLabel = new CustomLabel(asset.getProperty("supply"),
                    KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMBLUE, true));

            resourceTimerContainer.addImage(UiAsset.POPUP_TIME_GLOW_SMALL_ICON).expandX().left()
                    .padLeft(UIProperties.FIFTEEN.getValue());
            resourceTimerContainer.add(timerLabel).padRight(UIProperties.FIFTEEN.getValue());

            resourceSteelContainer.addImage(UiAsset.POPUP_STEEL_GLOW_SMALL_ICON).expandX().left()
                    .padLeft(UIProperties.FIFTEEN.getValue());
            resourceSteelContainer.add(steelLabel).padRight(UIProperties.FIFTEEN.getValue());

            resourceFuelContainer.addImage(UiAsset.POPUP_FUEL_GLOW_SMALL_ICON).expandX().left()
                    .padLeft(UIProperties.FIFTEEN.getValue());
            resourceFuelContainer.add(fuelLabel).padRight(UIProperties.FIFTEEN.getValue());

            resourceSupplyContainer.addImage(UiAsset.POPUP_STORAGE_GLOW_SMALL_ICON).expandX().left().
                    padLeft(UIProperties.FIFTEEN.getValue());
            resourceSupplyContainer.add(supplyLabel).padRight(UIProperties.FIFTEEN.getValue());

            // Each row gets a negative top pad of ten so the 35-high backgrounds overlap slightly
            // and form a tight column.
            resourceContainer.add(resourceTimerContainer).height(UIProperties.THIRTY_FIVE.getValue())
                    .padTop(-UIProperties.TEN.getValue());
            resourceContainer.add(resourceSteelContainer).height(UIProperties.THIRTY_FIVE.getValue())
                    .padTop(-UIProperties.TEN.getValue());
            // Non-powerups show four rows (time, steel, fuel, supply); powerups drop the supply
            // row and get a larger top pad (fourteen instead of two) for the shorter column.
            if (!asset.isPowerup()) {
                resourceContainer.add(resourceFuelContainer).height(UIProperties.THIRTY_FIVE.getValue())
                        .padTop(-UIProperties.TEN.getValue());

                resourceContainer.add(resourceSupplyContainer).height(UIProperties.THIRTY_FIVE.getValue())
                        .padTop(-UIProperties.TEN.getValue());
                contentContainer.add(resourceContainer).expand().top().
                        padTop(UIProperties.TWO.getValue()).right().padRight(UIProperties.TWENTY.getValue());
            }
            else {
                resourceContainer.add(resourceFuelContainer).height(UIProperties.THIRTY_FIVE.getValue())
                        .padTop(-UIProperties.TEN.getValue());
                contentContainer.add(resourceContainer).expand().top().
                        padTop(UIProperties.FOURTEEN.getValue()).right().padRight(UIProperties.TWENTY.getValue());
            }

            // The card itself becomes the content container's listener, tying the built layout
            // back to this card's handling.
            contentContainer.setListener(this);

            // Locked path: touches are disabled on the content so the card cannot be started, and
            // an overlay is built to explain why.
            if (!asset.getFirstState().dependenciesMet(level)) {
                contentContainer.setTouchable(Touchable.disabled);
                VerticalContainer disablingContainer = new VerticalContainer(getTrainingBgDisabledAsset());
                List<AssetStateRequirement> reqs = asset.getFirstState().getDependencies(level);
                // A null or empty requirement list still shows the disabled overlay, just without
                // the requires heading or any lines.
                if (reqs != null && !reqs.isEmpty()) {
                    Label requiresLabel = new CustomLabel(UiText.REQUIRES.getText(),
                            KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
                    disablingContainer.add(requiresLabel).padTop(UIProperties.TWO.getValue());
                    for (AssetStateRequirement req : reqs) {
                        // Each line reads as the level text, the required level, a space and the
                        // required asset's name.
                        Label depLabel = new CustomLabel(UiText.LEVEL.getText() + req.dependsonLevel + " "
                                + req.getDependsOnState().getAsset().name, KiwiGame.getSkin()
                                .getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
                        depLabel.setAlignment(1);
                        depLabel.setWrap(true);
                        disablingContainer.add(depLabel)
                                .size(UIProperties.ONE_HUNDRED_AND_TWENTY_FIVE.getValue(),
                                        UIProperties.FOURTY.getValue()).expandX()
                                .padTop(UIProperties.TWO.getValue());

                    }
                }
                // stack draws the overlay on top of the content in the same cell, so the locked
                // card stays visible underneath.
                stack(contentContainer, disablingContainer).expand().fill().top();
            }
            else {
                add(contentContainer).expand().fill().top();
            }

        }

    }

}
