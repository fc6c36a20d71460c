/*
 * Builds the upgrade pop-up for an upgradable actor. It shows the next-level image and rows
 * comparing current and next stat values, with progress bars scaled to the max-level value. It
 * then shows either the upgrade time and cost or a lock message explaining why upgrading is
 * blocked, plus a start button. The constructor captures the actor's level and asset, registers
 * the pop-up as its own click listener and builds the layout. Pressing start, or finishing a
 * resource purchase, either starts the upgrade when a helper is free or opens the speed-up pop-up
 * of the actor with the lowest upgrade cost. A static flag shared by all instances alternates row
 * backgrounds and is reset to true by each constructor.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.HelperActor;
import com.draviria.animaltown.actors.IAfterResourcePurchaseActionListener;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.UpgradableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetResourceRequirement;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.util.Utility;

import java.text.NumberFormat;
import java.util.HashMap;

public class UpgradePopUp extends PopUp implements IClickListener, IAfterResourcePurchaseActionListener {

    /**
     * Read once from the actor in the constructor and never refreshed, so the layout and the cost
     * lookups reflect the level at the time the pop-up was created.
     */
    protected int currentLevel;
    protected Asset asset;
    /**
     * Static, so it is shared across instances; each stats row flips it, giving every other row a
     * background, and the constructor sets it back to true so the first row always gets one.
     */
    protected static boolean bSetRowBackground;
    /**
     * Overwritten at the start of initialize() by the three-part check in canUpgrade(int); the
     * true default only matters before that runs.
     */
    private boolean canUpgrade = true;
    protected UpgradableActor actor;

    /**
     * Static because it is evaluated as an argument to the super constructor, before the instance
     * exists.
     */
    private static CustomNinePatch getBgAsset() {
        return UiAsset.getTournamentWinBg("ui/upgrade/bg/bgupgrade", 45, 51, 639, 327, 24, 25, false);
    }

    public UpgradePopUp(UpgradableActor actor) {
        super(getBgAsset(), WidgetId.UPGRADE_POPUP);
        this.currentLevel = actor.getLevel();
        this.asset = actor.userAsset.getAsset();
        bSetRowBackground = true;
        this.actor = actor;
        clear();
        setListener(this);
        // Must run after currentLevel, asset and actor are set, because the layout code reads all
        // three.
        initializeAll();
    }

    /**
     * Uses default widths and paddings and puts the current-value padding on the right.
     */
    protected Container getStatsRow(UiAsset bgUiAsset, String leftText, int currentProgress, int nextLevel, int maxProgress) {
        return getStatsRow(bgUiAsset, leftText, currentProgress, nextLevel, maxProgress,
                UIProperties.SEVENTY.getValue(), true, UIProperties.TEN.getValue(), UIProperties.TEN.getValue());
    }

    /**
     * Adds four columns in order: name label, progress bar, current value and next value. With the
     * flag true, three consecutive calls give a background to the first and third rows only.
     */
    protected Container getStatsRow(UiAsset bgUiAsset, String leftText, int currentProgress, int nextLevel, int maxProgress,
                                    float leftLabelWidth, Boolean isleveltextRightPad, float levelTextPadding, float nextLevelPadding) {
        Container statsRow;
        if (bSetRowBackground) {
            statsRow = new Container(bgUiAsset);
            bSetRowBackground = false;
        } else {
            statsRow = new Container();
            bSetRowBackground = true;
        }
        Label leftLabel = new CustomLabel(leftText, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMBLUE));
        // 8 is libGDX's Align.left value; 16 below is Align.right, so names sit left and numbers
        // right.
        leftLabel.setAlignment(8);
        leftLabel.setWrap(true);
        statsRow.add(leftLabel).width(leftLabelWidth).left().padLeft(0.0f).top().padTop(UIProperties.TWO.getValue()).padBottom(UIProperties.FOUR.getValue());

        Container progressBarContainer = new Container();
        // A non-positive maxProgress, such as the -1 that capacity rows pass, leaves this cell
        // empty. The fixed-width column is still added, so the value columns stay aligned with the
        // other rows.
        if(maxProgress > 0) {
            progressBarContainer.add(ResearchDetailPopup.getRowProgressBar(maxProgress, currentProgress, nextLevel)).expand().left();
        }
        statsRow.add(progressBarContainer).width(UIProperties.ONE_HUNDRED_AND_FOURTY.getValue()).left().padLeft(UIProperties.TWO.getValue());

        Label currentLevelText = new CustomLabel(currentProgress + "", KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMBLUELIGHT, true));
        // Any value of zero or below, including the -1 property defaults used by callers, is shown
        // as NA instead of the number.
        if(currentProgress <=0) {
            currentLevelText.setText("NA");
        }
        currentLevelText.setAlignment(16);
        // Chooses which side levelTextPadding is applied to; the cell width stays the same either
        // way.
        if(isleveltextRightPad) {
            statsRow.add(currentLevelText).width(UIProperties.SEVENTY_SIX.getValue()).padRight(levelTextPadding);
        } else {
            statsRow.add(currentLevelText).width(UIProperties.SEVENTY_SIX.getValue()).padLeft(levelTextPadding);
        }
        Label nextLevelText = new CustomLabel(nextLevel + "", KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMBLUELIGHT, true));
        if(nextLevel <=0) {
            nextLevelText.setText("NA");
        }
        nextLevelText.setAlignment(16);
        statsRow.add(nextLevelText).width(UIProperties.SIXTY.getValue()).padLeft(nextLevelPadding);
        return statsRow;
    }

    protected void initializeAll() {
        // The level number is appended directly to the uppercased LEVEL text; any space between
        // them must come from that text itself.
        String subTitle = UiText.LEVEL.getText().toUpperCase() + currentLevel ;
        initTitleSubTitleAndCloseButton("", LabelStyleName.RESEARCH_DETAIL_POPUP_TITLE.getName(), subTitle, LabelStyleName.RESEARCH_DETAIL_POPUP_SUBTITLE.getName(),
                UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H,
                -UIProperties.ONE.getValue(), UIProperties.EIGHT.getValue(), UIProperties.TWENTY.getValue());
        // The title is passed empty to the initializer and filled in with the asset name only
        // afterwards.
        titleLabel.setText(asset.name, true, true, false);
        initialize();
    }

    protected void initialize() {
        // Recomputed here because it decides both the lower section (cost or lock) and whether the
        // start button is disabled.
        canUpgrade = canUpgrade(currentLevel);
        int maxLevel= asset.getLastState().getMaxLevel();
        // Always currentLevel + 1, even at max level, so the next-level stats and image are looked
        // up for a level past the last one.
        int nextLevel = currentLevel + 1;
        titleLabel.drawShadow(Color.WHITE);
        subTitleLabel.drawShadow(Color.WHITE);
        Container bottomContainer = new Container();
        // The picture shows the building as it will look at the next level, not the current one.
        TextureAssetImage unitMarketImage = ShopItemInfo.getTextureAssetBuilding(asset, nextLevel);
        Container imageContainer = new Container();

        imageContainer.addImage(unitMarketImage,0,0).size(UIProperties.TWO_HUNDRED_FOURTY.getValue(), UIProperties.ONE_HUNDRED_AND_EIGHTY_SIX.getValue()).left().padBottom(UIProperties.FIFTEEN.getValue());

        bottomContainer.add(imageContainer).size(UIProperties.TWO_HUNDRED_FOURTY.getValue(), UIProperties.ONE_HUNDRED_AND_EIGHTY_SIX.getValue());

        VerticalContainer detailContainer = new VerticalContainer();


        VerticalContainer itemStatusContainer = new VerticalContainer();
        itemStatusContainer.add(ShopItemInfo.getTopRow());

        int currentHealth = asset.getHealth(currentLevel);
        int nextHealth = asset.getHealth(nextLevel);
        int maxLevelHealth = asset.getHealth(maxLevel);
        // A stat row appears only when its max-level value is positive, so stats this asset lacks
        // are hidden; that max value also sets the progress bar's scale.
        if(maxLevelHealth > 0) {
            itemStatusContainer.add(getStatsRow(ShopItemInfo.getBgRowAsset(), UiText.HEALTH.getText(), currentHealth, nextHealth, maxLevelHealth)).height(UIProperties.TWENTY_THREE.getValue()).top();
        }

        int currentDPS = asset.getDPS(currentLevel);
        int nextDPS = asset.getDPS(nextLevel);
        int maxDPS = asset.getDPS(maxLevel);
        if(maxDPS > 0) {
            itemStatusContainer.add(getStatsRow(ShopItemInfo.getBgRowAsset(), UiText.DPS.getText(), currentDPS, nextDPS, maxDPS)).height(UIProperties.TWENTY_THREE.getValue()).top();
        }

        int currentSpeed =  asset.getWalkSpeed(currentLevel);
        int nextSpeed =  asset.getWalkSpeed(nextLevel);
        int maxSpeed =  asset.getWalkSpeed(maxLevel);
        if(maxSpeed > 0) {
            itemStatusContainer.add(getStatsRow(ShopItemInfo.getBgRowAsset(), UiText.SPEED.getText(), currentSpeed, nextSpeed, maxSpeed)).height(UIProperties.TWENTY_THREE.getValue()).top();
        }

        int currentRange =  asset.getRange(currentLevel);
        int nextRange =  asset.getRange(nextLevel);
        int maxRange =  asset.getRange(maxLevel);
        if(maxRange > 0) {
            itemStatusContainer.add(getStatsRow(ShopItemInfo.getBgRowAsset(), UiText.RANGE.getText(), currentRange, nextRange, maxRange)).height(UIProperties.TWENTY_THREE.getValue()).top();
        }

        // Capacity has no max-level lookup, and -1 is passed as maxProgress, so this row never
        // shows a progress bar; it appears only when the next level has a positive capacity.
        int currentSupply = asset.getLastState().getIntProperty("capacity", -1, currentLevel);
        int nextSupply = asset.getLastState().getIntProperty("capacity", -1, nextLevel);
        if(nextSupply > 0) {
           // The label is CAPACITY for storage buildings other than the one with id "supplies"
           // (compared ignoring case) and for resource-generating assets. Every other asset gets
           // the SUPPLY label.
           if((asset.isStorageBuilding() && !asset.id.equalsIgnoreCase("supplies")) || asset.isResourceGenerating()) {
                itemStatusContainer.add(getStatsRow(ShopItemInfo.getBgRowAsset(), UiText.CAPACITY.getText(), currentSupply, nextSupply, -1)).height(UIProperties.TWENTY_THREE.getValue()).top();
            } else {
                itemStatusContainer.add(getStatsRow(ShopItemInfo.getBgRowAsset(), UiText.SUPPLY.getText(), currentSupply, nextSupply, -1)).height(UIProperties.TWENTY_THREE.getValue()).top();
            }
        }

        // The float rate is truncated by the int cast, so 2.9 shows as 2 and any rate below 1
        // hides the row. Unlike the other rows, no fixed height is set here.
        int currentProductionRate = (int) asset.getLastState().getFloatProperty("productionrate", -1, currentLevel);
        int nextProductionRate = (int) asset.getLastState().getFloatProperty("productionrate", -1, nextLevel);
        int maxProductionRate = (int) asset.getLastState().getFloatProperty("productionrate", -1, maxLevel);
        if(maxProductionRate > 0) {
            itemStatusContainer.add(getStatsRow(ShopItemInfo.getBgRowAsset(), UiText.PRODUCTION_RATE.getText(), currentProductionRate, nextProductionRate, maxProductionRate)).top();
        }

        // An expanding empty filler pushes the stat rows to the top of the fixed-height column.
        itemStatusContainer.add(new Container()).expand().top();

        if (Config.HIGH_RESOLUTION) {
            detailContainer.add(itemStatusContainer).height(UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue()).padTop(UIProperties.FOUR.getValue());
        } else {
            detailContainer.add(itemStatusContainer).height(UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue());
        }

        if (canUpgrade) {
            AssetState state = actor.getUpgradeState();
            // Time and cost are both read at currentLevel, meaning the price of going from the
            // current level to the next.
            long researchTime = state.getLongProperty("activitytime", 0L, currentLevel);
            HashMap<DbResource.Resource, Integer> costMap = state.getAssetStateCost(currentLevel);
            int steelCost = 0;
            // A resource missing from the cost map counts as 0, which still prints as a "0" label
            // in the steel and fuel branch.
            if(costMap.containsKey(DbResource.Resource.STEEL)) {
                steelCost = costMap.get(DbResource.Resource.STEEL);
            }
            int fuelCost = 0;
            if(costMap.containsKey(DbResource.Resource.FUEL)) {
                fuelCost = costMap.get(DbResource.Resource.FUEL);
            }
            int crystalCost = 0;
            if(costMap.containsKey(DbResource.Resource.CRYSTAL)) {
                crystalCost = costMap.get(DbResource.Resource.CRYSTAL);
            }
            // The stored time is multiplied by 1000 before formatting, so a stored 90 is passed as
            // 90000. The multiplication is done in long, so large values do not wrap as int.
            String stringTime = Utility.getTimeTextFromDuration(1000 * researchTime);
            Container inventoryDetailContainer = new Container();
            inventoryDetailContainer.add(ResearchDetailPopup.getIconText(UiAsset.POPUP_TIME_ICON, stringTime, CustomSkin.FontColor.TIMERBLUE)).expand().left().padLeft(UIProperties.SIX.getValue());
            // A positive crystal cost replaces the steel and fuel display entirely, so any steel
            // or fuel cost is not shown in that case.
            if(crystalCost>0){
                inventoryDetailContainer.add(ResearchDetailPopup.getIconText(UiAsset.POPUP_CRYSTAL_GLOW_ICON, NumberFormat.getInstance().format(crystalCost), CustomSkin.FontColor.CRYSTALGREEN)).expand().left();
            }else {
                inventoryDetailContainer.add(ResearchDetailPopup.getIconText(UiAsset.POPUP_STEEL_ICON,NumberFormat.getInstance().format(steelCost), CustomSkin.FontColor.WHITE)).expand().left();
                inventoryDetailContainer.add(ResearchDetailPopup.getIconText(UiAsset.POPUP_FUEL_ICON,NumberFormat.getInstance().format(fuelCost), CustomSkin.FontColor.OILORANGE)).expand().left();
            }
            detailContainer.add(inventoryDetailContainer).fillX().height(UIProperties.FOURTY_SIX.getValue()).top().padTop(UIProperties.FIFTEEN.getValue()).padLeft(UIProperties.FIFTEEN.getValue());
        } else {
            // The lock reason is chosen in priority order: unmet state dependencies first, then an
            // unmet resource requirement. When both are met, for example at max level, an empty
            // placeholder of the same height keeps the button in place.
            if (!actor.getUpgradeState().dependenciesMet(currentLevel)) {
                detailContainer.add(getLockContainer(Config.DependencyContext.STATE)).padBottom(0).padLeft(UIProperties.FOURTEEN.getValue()).height(UIProperties.FOURTY_SIX.getValue()).expand().fill().top().padTop(UIProperties.FIFTEEN.getValue());
            } else if (!AssetResourceRequirement.canUpgrade(actor.userAsset)) {
                detailContainer.add(getLockContainer(Config.DependencyContext.RESOURCE)).padBottom(0).padLeft(UIProperties.FOURTEEN.getValue()).height(UIProperties.FOURTY_SIX.getValue()).expand().fill().top().padTop(UIProperties.FIFTEEN.getValue());
            } else {
                detailContainer.add(new Container()).height(UIProperties.FOURTY_SIX.getValue()).top().padTop(UIProperties.FIFTEEN.getValue());
            }
        }

        // The button is disabled whenever canUpgrade is false; getStartButtonContainer can also
        // force it disabled when a cost exceeds its resource limit.
        detailContainer.add(getStartButtonContainer(!canUpgrade)).expand().top().right().padRight(0).padTop(UIProperties.FOURTEEN.getValue());

        bottomContainer.add(detailContainer).expand().fill().padLeft(UIProperties.TWENTY_TWO.getValue());
        add(bottomContainer).expand().fill().padLeft(UIProperties.THIRTY.getValue()).padRight(UIProperties.TWENTY.getValue()).padTop(UIProperties.FOUR.getValue()).padBottom(UIProperties.TWENTY_SIX.getValue());
    }

     protected Container getLockContainer(Config.DependencyContext context) {
        return getLockContainer(KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18), context);
    }

    /**
     * Only RESOURCE and STATE produce text; any other context leaves the label empty beside the
     * lock image.
     */
    protected Container getLockContainer(Label.LabelStyle labelStyle, Config.DependencyContext context) {
        Container lockContainer = new Container();
        lockContainer.addImage(ResearchDetailPopup.getLockImage());
        String text = "";
        switch (context) {
            case RESOURCE:
                text = AssetResourceRequirement.getRequirement(actor.userAsset).getText();
                break;
            case STATE:
                text = actor.getUpgradeState().getDependenciesText(currentLevel);
                break;
        }
        Cell<Label> lockTextCell = lockContainer.addLabel(text, labelStyle, true, true, false).expand().fill().left().padLeft(UIProperties.TEN.getValue());
        lockTextCell.getWidget().setWrap(true);
        lockTextCell.getWidget().setAlignment(8);
        return lockContainer;
    }

    protected Container getStartButtonContainer(boolean disabled) {
        return getStartButtonContainer(disabled, KiwiGame.getSkin().get(TextButtonStyleName.HYBREA_24.getName(), TextButton.TextButtonStyle.class));
    }

    /**
     * The click listener is attached only when the button is enabled. The costs are compared with
     * each resource's max limit, and any cost over its limit yields a disabled button naming the
     * depot to upgrade. Example: steel 500 against a limit of 1000 and fuel 2000 against a limit
     * of 1500 gives the fuel-depot text.
     */
    protected Container getStartButtonContainer(boolean disabled, TextButton.TextButtonStyle buttonStyle) {
        Container buttonContainer = new Container();
        AssetState state = actor.getUpgradeState();

        HashMap<DbResource.Resource, Integer> costMap = state.getAssetStateCost(currentLevel);
        int steelCost = 0;
        if(costMap.containsKey(DbResource.Resource.STEEL)) {
            steelCost = costMap.get(DbResource.Resource.STEEL);
        }
        int fuelCost = 0;
        if(costMap.containsKey(DbResource.Resource.FUEL)) {
            fuelCost = costMap.get(DbResource.Resource.FUEL);
        }

        if (!disabled) {
            buttonContainer.setListener(this);
        }
        // Both costs over their limits; like the next two branches, the button is disabled
        // regardless of the disabled argument.
        if ((steelCost > DbResource.Resource.STEEL.getMaxLimit()) && (fuelCost > DbResource.Resource.FUEL.getMaxLimit())) {
            CustomDisablingTextButton textButton = buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_LONG, UiAsset.BUTTON_BLUE_LONG_H,
                    WidgetId.BUTTON_START, UiText.UPGRADE_RESOURCE_DEPOTS.getText(), buttonStyle).getWidget();
            textButton.setDisabled(true);
        } else if ((steelCost <= DbResource.Resource.STEEL.getMaxLimit()) && (fuelCost > DbResource.Resource.FUEL.getMaxLimit())) {
            CustomDisablingTextButton textButton = buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_LONG, UiAsset.BUTTON_BLUE_LONG_H,
                    WidgetId.BUTTON_START, UiText.UPGRADE_FUEL_DEPOT.getText(), buttonStyle).getWidget();
            textButton.setDisabled(true);
        } else if ((steelCost > DbResource.Resource.STEEL.getMaxLimit()) && (fuelCost <= DbResource.Resource.FUEL.getMaxLimit())) {
            CustomDisablingTextButton textButton = buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_LONG, UiAsset.BUTTON_BLUE_LONG_H,
                    WidgetId.BUTTON_START, UiText.UPGRADE_STEEL_DEPOT.getText(), buttonStyle).getWidget();
            textButton.setDisabled(true);
        } else {
            CustomDisablingTextButton textButton = buttonContainer.addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H,
                    WidgetId.BUTTON_START, UiText.UPGRADE.getText(), buttonStyle).getWidget();
            // Only this branch honours the disabled argument.
            textButton.setDisabled(disabled);
        }
        return buttonContainer;
    }

    /**
     * Shared by the start button and the after-purchase callback. If a helper is free, the upgrade
     * starts with this pop-up as its purchase listener and the pop-up is stashed. Otherwise the
     * speed-up pop-up opens for the actor with the lowest upgrade cost, and nothing happens if
     * there is none.
     */
    private void startUpgradeOrShowSpeedup() {
        if(HelperActor.isHelperActorFree()) {
            actor.upgrade(UpgradePopUp.this);
            stash();
        } else {
            MyPlaceableActor actorWithMinSpeedupCost = HelperActor.getActorWithLowestUpgradeCost();
            if (actorWithMinSpeedupCost != null) {
                actorWithMinSpeedupCost.showSpeedUpPopup();
            }
        }
    }

    @Override
    public void click(WidgetId widgetId) {
        // The base handling runs first for every widget id; only BUTTON_START adds behaviour here.
        super.click(widgetId);
        switch (widgetId) {
            case BUTTON_START:
                startUpgradeOrShowSpeedup();
                break;
        }

    }

    /**
     * The checks short-circuit in order: level bound, then dependencies, then resources. With a
     * max level of 5 and a level of 5, 6 > 5 fails at once, so the other two checks are never
     * evaluated.
     */
    private boolean canUpgrade(int level) {
        return (((level + 1) <= asset.getLastState().getMaxLevel()) &&
                actor.getUpgradeState().dependenciesMet(level) && AssetResourceRequirement.canUpgrade(actor.userAsset));
    }

    @Override
    protected void pushRequiredTextureAssets() {

    }
    @Override
    public void afterResourcePurchaseFinish() {
        startUpgradeOrShowSpeedup();
    }
}
