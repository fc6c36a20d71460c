/*
 * Shows a popup after combat that lists the player's dead and partly damaged units, their combined
 * health as a percentage bar, and a single gold price to repair them all. On construction the
 * dead-unit map and damaged-unit list are read from User, the health totals and gold price are
 * computed from placed and dead units, and only then is the layout built, because the bar, label
 * and button read those computed fields. Clicking repair checks the gold balance and a
 * confirmation threshold, then charges the price through the server call and the local resource
 * count and animates the bar up to 100. Closing the popup clears the user's combat bookkeeping.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.draviria.acore.EventLogger;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.BIEvents;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.ActiveEnemyModeHud;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.EnemyHudProgressBar;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as its own click listener: the title close button, the repair button container and the
 * confirmation popup all report back to click.
 */
public class UnitRepairPopup extends PopUp implements IClickListener{

    /**
     * Vertical column holding, top to bottom, the health bar, the scrolling unit grid and the
     * text-and-button row.
     */
    protected VerticalContainer attackPrepContainer;
    
    protected EnemyHudProgressBar hpProgressBar;
    protected GenericCharacterMessagePopup confirmSpeedupCostPopup;
    protected CustomLabel speedUpCost;
    protected Label healthLabel;
    /**
     * Sums of current and full health over all counted units, filled by
     * initializeHealthAndGoldCost; initialUserPercentHealth is the floor of their ratio in percent
     * and is the start point of the repair animation.
     */
    protected float currentUserHealth = 0;
    protected float initialUserMaxHealth = 0;
    protected int initialUserPercentHealth = 0;
    /**
     * Total gold price of the repair; shown on the button and compared against the user's gold and
     * the confirmation threshold in click.
     */
    protected int goldCost = 0;
    /**
     * Dead units per asset type with their count. Replaced by the user's map in initializeAll, and
     * later extended in place by getTotalDamagedUnitMap with the partly damaged units.
     */
    protected Map<Asset, Integer> unitsDeadDuringCombat = new HashMap<Asset, Integer>();
    protected List<UserAsset> unitsDamagedDuringCombat = new ArrayList<UserAsset>();
    
    /**
     * Disabled once a repair starts; click checks this state so repeated presses or a late
     * confirmation do not start the repair again.
     */
    CustomDisablingTextButton repairButton;
    
    public UnitRepairPopup() {
        // getBgAsset is static because it must be evaluated as the superclass constructor
        // argument, before any instance field exists.
        super(getBgAsset(), WidgetId.UNIT_REPAIR_POPUP);
        initializeAll();
    }
    
    public static CustomNinePatch getBgAsset() {
        return UiAsset.get("ui/repair/bg/bgattackprep" , 49, 50, 738, 416, 13, 14, false);
    }
    
    private UiAsset getAveryImage() {
        return UiAsset.get("ui/repair/attackprepthumb2.png" , 0, 0, 341, 283, false);
    }
    
    /**
     * Order matters here: the unit collections must be loaded before the cost pass, and the cost
     * pass must run before initializeLayout, since the bar, health label and button price read
     * initialUserPercentHealth and goldCost.
     */
    protected void initializeAll(float titlePadding) {
    	unitsDeadDuringCombat = User.getDeadUnitMap();
    	unitsDamagedDuringCombat = User.getDamagedUnitList();
        initTitleAndCloseButton(UiText.REPAIR_UNITS.getText(), titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE,
            UiAsset.CLOSE_BUTTON_BLUE_H, (int)titlePadding, (int)UIProperties.SIXTEEN.getValue(), (int)UIProperties.TWELVE.getValue());
        attackPrepContainer = new VerticalContainer(); 
        initializeHealthAndGoldCost();
        initializeLayout();
        
        add(attackPrepContainer).expand().top();
        // The image is added as a free actor after the table content, so it is drawn above the
        // popup at fixed coordinates rather than laid out in a cell.
        addAveryImage();
    }
    
    protected void addAveryImage() {
        TextureAssetImage image = new TextureAssetImage(getAveryImage());
        image.setX(UIProperties.FOUR_HUNDRED_FIFTY_ONE.getValue());
        image.setY(UIProperties.EIGHTY_THREE.getValue());
        addActor(image);
    }
    
    protected void initializeAll() {
        initializeAll(UIProperties.EIGHTEEN.getValue());
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    /**
     * Walks two sources: every placed non-powerup unit, counted by how much health it has lost,
     * and every dead non-powerup entry, counted at full cost times its count.
     */
    protected void initializeHealthAndGoldCost() {
        // Totals are reset first so repeated calls do not accumulate.
        currentUserHealth = 0;
        initialUserMaxHealth = 0;
        goldCost = 0;
        float tempgold = 0;
        float fuelNeeded = 0;
        float steelNeeded = 0;
        float crystalNeeded = 0;
        int numberOfUnits = 0;
        float barrackUnitsHealthRepaired = 0;
        float factoryUnitsHealthRepaired = 0;
        float airbaseUnitsHealthReapired = 0;
        List<UserAsset> units = User.getAllUnits(true, false);
        for (Iterator<UserAsset> iterator = units.iterator(); iterator.hasNext();) {
            UserAsset uAsset = iterator.next();
            Asset asset = uAsset.getAsset();
            if (!asset.isPowerup()) {
                MyPlaceableActor placedActor = uAsset.associatedActor;
                // Units without a placed actor have no health to read and are skipped entirely.
                if (placedActor != null) {
                    int currentLevel = ResearchCenter.getUpdatedLevelAfterResearch(asset);
                    currentUserHealth += placedActor.getHealth();
                    initialUserMaxHealth += placedActor.getFullHealth();
                    // Fraction of the unit's health that is missing, e.g. full 200 and current 50
                    // give (200-50)/200 = 0.75, so 75 percent of the unit's speed-up cost and
                    // resources is charged.
                    float healthRatioToRepair = (placedActor.getFullHealth() - placedActor.getHealth()) / placedActor.getFullHealth();
                    tempgold += DbResource.getSpeedUpCost(asset.getFirstState().getLongProperty("activitytime", 0L, currentLevel)) * healthRatioToRepair;
                    Map<DbResource.Resource, Integer> resourcesDifference = asset.getResourcesDifferenceForCost(currentLevel);
                    // The difference map value is negated to get the amount needed, e.g. -40 fuel
                    // at ratio 0.75 adds 30; a resource absent from the map adds 0.
                    fuelNeeded += resourcesDifference.get(DbResource.Resource.FUEL) == null ? 0 : -resourcesDifference.get(DbResource.Resource.FUEL) * healthRatioToRepair;
                    steelNeeded += resourcesDifference.get(DbResource.Resource.STEEL) == null ? 0 : -resourcesDifference.get(DbResource.Resource.STEEL) * healthRatioToRepair;
                    crystalNeeded += resourcesDifference.get(DbResource.Resource.CRYSTAL) == null ? 0 : -resourcesDifference.get(DbResource.Resource.CRYSTAL) * healthRatioToRepair;
                    numberOfUnits++;
                    // These three sums record lost health per unit category only for the analytics
                    // payload below; they do not affect the price.
                    if(asset.isBarrackUnit()) {
                        barrackUnitsHealthRepaired += placedActor.getFullHealth() - placedActor.getHealth();
                    }
                    if(asset.isFactoryUnit()) {
                        factoryUnitsHealthRepaired += placedActor.getFullHealth() - placedActor.getHealth();
                    }
                    if(asset.isAirUnit()) {
                        airbaseUnitsHealthReapired += placedActor.getFullHealth() - placedActor.getHealth();
                    }
                }
            }
        }
        for (Iterator<Map.Entry<Asset, Integer>> iterator = unitsDeadDuringCombat.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<Asset, Integer> entry = iterator.next();
            Asset asset = entry.getKey();
            
            if (!asset.isPowerup()) {
                int currentLevel = ResearchCenter.getUpdatedLevelAfterResearch(asset);
                currentUserHealth += 0;
                // A dead unit adds nothing to current health but its full level health times the
                // count to the maximum, which pulls the percentage down.
                initialUserMaxHealth += entry.getValue() * asset.getHealth(currentLevel);
                // Dead units are repaired in full, so the ratio is fixed at 1.
                float healthRatioToRepair = 1;
                float speedUpCostPerUnit = DbResource.getSpeedUpCost(asset.getFirstState().getLongProperty("activitytime", 0L, currentLevel))
                    * healthRatioToRepair;
                tempgold += entry.getValue() * speedUpCostPerUnit;
                Map<DbResource.Resource, Integer> resourcesDifference = asset.getResourcesDifferenceForCost(currentLevel);
                float fuelPerUnit = resourcesDifference.get(DbResource.Resource.FUEL) == null ? 0 : -resourcesDifference.get(DbResource.Resource.FUEL) * healthRatioToRepair;
                fuelNeeded += entry.getValue() * fuelPerUnit;
                float steelPerUnit = resourcesDifference.get(DbResource.Resource.STEEL) == null ? 0 : -resourcesDifference.get(DbResource.Resource.STEEL) * healthRatioToRepair;
                steelNeeded += entry.getValue() * steelPerUnit;
                float crystalPerUnit = resourcesDifference.get(DbResource.Resource.CRYSTAL) == null ? 0 : -resourcesDifference.get(DbResource.Resource.CRYSTAL) * healthRatioToRepair;
                crystalNeeded += entry.getValue() * crystalPerUnit;
                numberOfUnits++;
                if(asset.isBarrackUnit()) {
                    barrackUnitsHealthRepaired += asset.getHealth(currentLevel);
                }
                if(asset.isFactoryUnit()) {
                    factoryUnitsHealthRepaired += asset.getHealth(currentLevel);
                }
                if(asset.isAirUnit()) {
                    airbaseUnitsHealthReapired += asset.getHealth(currentLevel);
                }
            }
        }

        // Fuel, steel and crystal are pooled into one amount before conversion, so the gold price
        // depends only on their sum.
        float steelFuelNeeded = fuelNeeded + steelNeeded + crystalNeeded;
        // First part of the price: the pooled resources converted to gold, then scaled by a
        // percentage constant, e.g. a converted 80 with a constant of 50 gives round(80*50/100) =
        // 40.
        goldCost += Math.round(DbResource.getGoldCostForResourceFromMap(Math.round(steelFuelNeeded))
            * GameParameter.armyReloadSteelFuelScalingConstant / 100.0f);
        // Second part: the summed speed-up cost scaled the same way, floored at 1, so even a
        // repair with no time cost adds at least 1 gold.
        goldCost += Math.max(1, Math.round(GameParameter.armyReloadGoldScalingConstant * tempgold / 100.0f));

        // Example: 300 current of 400 maximum gives floor(75.0) = 75. If nothing was counted both
        // sums are 0, 0/0 is NaN in float arithmetic and the int cast turns it into 0.
        initialUserPercentHealth = (int) Math.floor(((currentUserHealth * 100.0f) / initialUserMaxHealth));

        // BI Logging
        BIEvents.repairUnitPayloadMap.clear();
        // Reports the missing share of health, e.g. 100 - 75 = 25, rather than the remaining one.
        BIEvents.repairUnitPayloadMap.put("percentage_health", Integer.toString(100 - initialUserPercentHealth));
        BIEvents.repairUnitPayloadMap.put("num_units", Integer.toString(numberOfUnits));
        // Category shares are only written when some health is missing, which also keeps the
        // divisor above zero; e.g. 100 barrack health lost out of 400 missing gives 25.
        if((initialUserMaxHealth-currentUserHealth)>0.0f) {
            BIEvents.repairUnitPayloadMap.put("barrack_repair_percentage", Integer.toString((int) (100*barrackUnitsHealthRepaired/(initialUserMaxHealth-currentUserHealth))));
            BIEvents.repairUnitPayloadMap.put("factory_repair_percentage", Integer.toString((int) (100*factoryUnitsHealthRepaired/(initialUserMaxHealth-currentUserHealth))));
            BIEvents.repairUnitPayloadMap.put("airbase_repair_percentage", Integer.toString((int) (100*airbaseUnitsHealthReapired/(initialUserMaxHealth-currentUserHealth))));
        }
    }

    protected void initializeLayout() {
        initializeLayout(UIProperties.ONE.getValue());
    }
    
    /**
     * padding is the top padding of the health label inside the bar's overlay.
     */
    protected void initializeLayout(float padding) {

        // The stack overlays the health label on the progress bar inside the shared attack-prep
        // background.
        Container progressBarContainer = new Container(NewAttackPreperationPopup.getAttackPrepBg());
        Stack progressBarStack = new Stack();
        Container progressBar = new Container();

        // The bar runs from 0 to 100 and starts at the initial health percentage.
        hpProgressBar = new EnemyHudProgressBar(null, ActiveEnemyModeHud.getFullHPProgressFill(), ActiveEnemyModeHud.getFullHPProgressRight(),
                ActiveEnemyModeHud.getFullHPProgressLeft(), 0, 100, initialUserPercentHealth, 1.43f, 1.0f);
        
        hpProgressBar.flipFullRight();
        hpProgressBar.flipFullMid();
        
        hpProgressBar.setHalfProgressBarAsset(ActiveEnemyModeHud.getHalfHPProgressFill(), ActiveEnemyModeHud.getHalfHPProgressRight(), ActiveEnemyModeHud.getHalfHPProgressLeft(), false, false);
        hpProgressBar.setEmptyProgressBarAsset(ActiveEnemyModeHud.getEmptyHPProgressFill(), ActiveEnemyModeHud.getEmptyHPProgressRight(), ActiveEnemyModeHud.getEmptyHPProgressLeft(), false, false);

        hpProgressBar.updateProgress(initialUserPercentHealth);
        Container timerContainer = new Container();


        // The # placeholder in the text is replaced with the percentage; ProgressBarUpdateAction
        // rewrites this label the same way while animating.
        healthLabel = new CustomLabel(UiText.CURRENT_HEALTH.getText().replaceAll("#", "" + initialUserPercentHealth),
            KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
        // top, center
        healthLabel.setAlignment(2, 1);
        timerContainer.add(healthLabel).expand().fill().padTop(padding);
        progressBar.add(hpProgressBar).expand().fill().left().padLeft(UIProperties.TWELVE.getValue()).padTop(UIProperties.FOUR.getValue());
        progressBarStack.add(progressBar);
        progressBarStack.add(timerContainer);
        progressBarContainer.add(progressBarStack).expand().fill().top();
        attackPrepContainer.add(progressBarContainer).padTop(UIProperties.SIX.getValue());

        Container userTotalUnitsContainer = new Container();
        ScrollPane scrollPane = new ScrollPane(userTotalUnitsContainer);
        scrollPane.setFadeScrollBars(false);
        scrollPane.setScrollingDisabled(true, false);
        int countUnitsInRow = 0;
        // This call changes unitsDeadDuringCombat in place, so it must stay after the cost pass,
        // which reads that map as dead units only.
        Set<Map.Entry<Asset, Integer>> entrySet = getTotalDamagedUnitMap().entrySet();
        for (Iterator<Map.Entry<Asset, Integer>> iterator = entrySet.iterator(); iterator.hasNext();) {
            Map.Entry<Asset, Integer> entry = iterator.next();
            Container unitContainer = initializeUnitDetailLayout(entry.getKey(), entry.getValue());
            userTotalUnitsContainer.add(unitContainer).top().padTop(UIProperties.THREE.getValue());
            countUnitsInRow++;
            // Five tiles per row: a row break follows every fifth tile.
            if (countUnitsInRow % 5 == 0) {
                userTotalUnitsContainer.row();
            }
        }
        // A trailing empty cell fills the rest of a short first row, e.g. 3 tiles get a filler
        // spanning 2 columns, and expands to push the tiles to the top left; with five or more
        // tiles a full-width filler goes on a new row instead.
        if (countUnitsInRow < 5) {
            userTotalUnitsContainer.add(new Container()).colspan(5 - countUnitsInRow).expand().top();
        }
        else {
            userTotalUnitsContainer.row();
            userTotalUnitsContainer.add(new Container()).colspan(5).expand().top();

        }
        // Vertical scrolling only; horizontal scrolling is disabled above and the scroll bars stay
        // visible.
        attackPrepContainer.add(scrollPane).left().width(UIProperties.FOUR_HUNDRED_TWENTY_FOUR.getValue()).height(UIProperties.TWO_HUNDRED_FIFTY_TWO.getValue()).padTop(UIProperties.EIGHT.getValue())
        .padLeft(UIProperties.TWENTY_TWO.getValue());

        Container textAndButtonContainer = new Container();
        Label memberLabel = new CustomLabel(UiText.ARMY_LOADOUT_TEXT.getText(), KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
        // left
        memberLabel.setAlignment(8);
        memberLabel.setWrap(true);
        Container attackButtonContainer = new Container(TournamentPopUp.getButtonShadowBg());
        // Clicks on the button added below are routed to click through this listener.
        attackButtonContainer.setListener(this);
        addRepairButton(attackButtonContainer);
        textAndButtonContainer.add(memberLabel).expand().width(UIProperties.FOUR_HUNDRED_THIRTY.getValue()).padLeft(UIProperties.THIRTY.getValue());
        textAndButtonContainer.add(attackButtonContainer).width(UIProperties.THREE_HUNDRED_FOUTRY.getValue()).padTop(UIProperties.FIVE.getValue());
        attackPrepContainer.add(textAndButtonContainer).height(UIProperties.EIGHTY.getValue()).expand().top().left().padTop(UIProperties.TEN.getValue());

    }

    protected void addRepairButton(Container attackButtonContainer) {
        addRepairButton(attackButtonContainer, KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_32), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24, true));
    }
    
    /**
     * Overload lets subclasses supply their own styles; the gold icon and price label are added as
     * free actors inside the button at fixed offsets, to the right of the left-aligned caption.
     */
    protected void addRepairButton(Container attackButtonContainer, TextButton.TextButtonStyle buttonStyle, Label.LabelStyle labelStyle) {
        this.repairButton = attackButtonContainer.addTextButton(UnitTrainingMenu.getSpeedUpButton(), WidgetId.REPAIR_ARMY_BUTTON, UiText.REPAIR.getText(), buttonStyle).getWidget();
        this.repairButton.setPressedImage(repairButton.getWhiteImage((int)UIProperties.TWO_HUNDRED_THIRTY_THREE.getValue(), (int)UIProperties.FIFTY_SEVEN.getValue()), 0f, 0f);
        // left
        this.repairButton.getLabel().setAlignment(8);
        this.repairButton.getLabelCell().padLeft(UIProperties.TWENTY_FIVE.getValue());
        // The price text is fixed at build time from goldCost, which is why the cost pass must run
        // first.
        speedUpCost = new CustomLabel((goldCost) + "", labelStyle);
        speedUpCost.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
        speedUpCost.setAlignment(8);
        speedUpCost.setX(UIProperties.ONE_HUNDRED_AND_FIFTY_SEVEN.getValue());
        speedUpCost.setY(UIProperties.FOURTEEN.getValue());

        TextureAssetImage goldImage = new TextureAssetImage(UiAsset.POPUP_GOLD_ICON);
        goldImage.setX(UIProperties.ONE_HUNDRED_AND_TWENTY.getValue());
        goldImage.setY(UIProperties.TEN.getValue());
        goldImage.size(UIProperties.THIRTY_TWO.getValue(), UIProperties.THIRTY_TWO.getValue());

        this.repairButton.addActor(goldImage);
        this.repairButton.addActor(speedUpCost);
    }

    /**
     * Merges partly damaged units into the dead-unit counts: each damaged unit adds 1 to its
     * asset's count, e.g. 2 dead units of one type plus 1 damaged one show as 3. The map returned
     * is the field's own map, not a new one, so the field is changed too.
     */
    private Map<Asset, Integer> getTotalDamagedUnitMap() {
        Map<Asset, Integer> unitsDamagedInBattle = unitsDeadDuringCombat;
        List<UserAsset> partialDamagedUnits = unitsDamagedDuringCombat;
        for (Iterator<UserAsset> iterator = partialDamagedUnits.iterator(); iterator.hasNext();) {
            UserAsset userAsset = iterator.next();
            int unitCount = 1;
            if (unitsDamagedInBattle.containsKey(userAsset.getAsset())) {
                unitCount = unitsDamagedInBattle.get(userAsset.getAsset()) + 1;
            }
            unitsDamagedInBattle.put(userAsset.getAsset(), unitCount);
        }
        return unitsDamagedInBattle;
    }
    
    /**
     * Empty: this popup queues no extra textures here.
     */
    @Override
    protected void pushRequiredTextureAssets() {
    };

    /**
     * Disabling the button first makes click ignore further repair presses while this runs.
     */
    protected void repairUnits() {
        repairButton.setDisabled(true);
        Map<DbResource.Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
        UserAsset dummyAsset = User.repairAllUnits();
        // With no asset returned there is nothing to charge, so the popup simply closes.
        if(dummyAsset == null) {
	    stash();
        }
        else {
	        // Gold is added to the resource difference as a negative amount, e.g. goldCost 40
	        // becomes -40, and the same map is sent to the server and applied to the local counts.
	        resourcesDifference.put(DbResource.Resource.GOLD, -goldCost);
	        EventLogger.GENERAL.error("Dummy asset is " + dummyAsset + " and gold value is " + goldCost);
	        ServerApi.assetRepairCost(dummyAsset, resourcesDifference);
            User.updateResourceCount(resourcesDifference);
            // Show Progress bar animation.
            float totalAnimationTime = 2.0f * ((100 - initialUserPercentHealth) / 100.0f);
            hpProgressBar.addAction(new ProgressBarUpdateAction(totalAnimationTime));
        }
    }

    /**
     * TemporalAction calls update with percent going from 0 to 1 over the duration.
     */
    private class ProgressBarUpdateAction extends TemporalAction {
        
        public ProgressBarUpdateAction(float duration) {
            super(duration);
        }
        
        @Override
        protected void update(float percent) {
            // Linear interpolation from the starting percentage to 100, rounded up, e.g. start 75
            // at percent 0.5 gives ceil(87.5) = 88.
            int newProgress = (int) Math.ceil(((100 - initialUserPercentHealth) * percent) + initialUserPercentHealth);
            hpProgressBar.updateProgress(newProgress);
            healthLabel.setText(UiText.CURRENT_HEALTH.getText().replaceAll("#", "" + newProgress));
        }
    }
    
    /**
     * Builds one grid tile: the unit icon with its count label overlaid at the top left.
     */
    protected Container initializeUnitDetailLayout(Asset asset, int count) {

        Container unitDetail = new Container(UnitTrainingMenu.getTrainingQueueBgAsset());
        Stack stack = new Stack();

        Container bgContainer = new Container();
        
        // Icon level defaults to 1 and is replaced by the level of the first placed actor of this
        // asset, if the user owns one.
        int currentLevel = 1;
        if (UserAsset.getAssetCount(asset) > 0) {
            List<MyPlaceableActor> actor = UserAsset.getActors(asset.getLastState(), 1);
            if (actor.size() > 0) {
                currentLevel = actor.get(0).userAsset.getLevel();
            }
        }
        
        TextureAssetImage unitImage = ResearchBuildingPopUp.getTextureUnitIcon(asset.id, currentLevel);
        bgContainer.addImage(unitImage, 0.9f, 0.9f, false);

        stack.addActor(bgContainer);
        VerticalContainer contentContainer = new VerticalContainer();
        Label countLabel = new CustomLabel("" + count, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18, true));

        contentContainer.add(countLabel).expand().top().left().padLeft(UIProperties.FIVE.getValue()).padTop(-UIProperties.ONE.getValue());

        stack.addActor(contentContainer);
        unitDetail.add(stack).expand().fill();
        return unitDetail;
    }

    /**
     * True only in base mode with no forced guided task running, and only if the dead-unit map or
     * the damaged-unit list is non-empty; null is treated as empty.
     */
    public static boolean isUnitRepairPopUpToBeShown() {
        boolean isToBeShown = false;
        if (!KiwiGame.uiStage.getGuidedTaskGroup().hasForcedTask() && Config.isBaseMode()) {
            Map<Asset, Integer> deadmap = User.getDeadUnitMap();
            if (deadmap != null && !deadmap.isEmpty()) {
                isToBeShown = true;
            }
            else {
                List<UserAsset> partialDamageUnitList = User.getDamagedUnitList();
                if (partialDamageUnitList != null && !partialDamageUnitList.isEmpty()) {
                    isToBeShown = true;
                }
            }
        }
        return isToBeShown;
    }
    
    @Override
    public void click(WidgetId widgetId) {
        // Every path that ends with break reaches the cleanup after the switch, which closes any
        // pending confirmation popup; the early returns skip it so that popup stays open.
        switch (widgetId) {
            case CONFIRM_SPEEDUP_COST_BUTTON:
                // Confirmation accepted: the popup is closed and the repair runs only if the
                // button is still enabled.
                if (confirmSpeedupCostPopup != null) {
                    confirmSpeedupCostPopup.stash();
                    if(!repairButton.isDisabled())
                    	repairUnits();
                }
                break;
            
            case REPAIR_ARMY_BUTTON:
                if(!repairButton.isDisabled()) {
	                // Too little gold opens the resource popup with the required amount instead of
	                // repairing.
	                if (User.getResourceCount(DbResource.Resource.GOLD) < goldCost) {
	                    Gdx.app.debug(UnitRepairPopup.class.getName(), "\n Don't have enough resources");
	                    JamPopup.show(null, DbResource.Resource.GOLD, goldCost, JamPopup.JamPopupSource.REPAIR, "", "UnitRepairPopup");
	                    return;
	                }
	                int speedUpCost = goldCost;
	                // Above the threshold a confirmation popup is opened; its confirm button comes
	                // back here as CONFIRM_SPEEDUP_COST_BUTTON.
	                if (speedUpCost > (AssetHelper.getConfirmThresholdSpeedupCost())) {
	                    confirmSpeedupCostPopup = new GenericCharacterMessagePopup(UiText.CONFIRM_GOLD_COST_TITLE.getText(), UiText.CONFIRM_GOLD_COST_TEXT.getText(),
	                            WidgetId.CONFIRM_SPEEDUP_COST_BUTTON, null, this, WidgetId.REPAIR_CONFIRMATION_GOLD, true, false);
	                    PopupGroup.addPopUp(confirmSpeedupCostPopup);
	                    return;
	                }
	                else {
	                	 repairUnits();
	                }
                }
                else {
                	return;
                }
            break;
            
            case CLOSE_BUTTON:
                // With a confirmation open, close dismisses only that popup; a second close
                // stashes this one.
                if (confirmSpeedupCostPopup != null) {
                    confirmSpeedupCostPopup.stash();
                    confirmSpeedupCostPopup = null;
                    return;
                }
                stash();
                break;
                
            default:
                stash();
                break;

        }
        if (confirmSpeedupCostPopup != null) {
            confirmSpeedupCostPopup.stash();
            confirmSpeedupCostPopup = null;
        }
    }

    @Override
    public void stash() {
        super.stash();
        User.getInitialUserCombatAssets().clear();
        User.deleteAllDeadUnits();
        User.setServerPreference(User.UserPreferenceName.UNITS_KILLED_DETAIL_IN_COMBAT, "");
        User.afterUnitRepairClose();
    }

    /**
     * Drops the given actor's asset from the initial combat assets, matching by id; removal
     * happens after the loop ends so the list is not changed while being iterated.
     */
    public static void removeFromRepair(
        MyPlaceableActor actor) {
        UserAsset removeasset = null;
        for(UserAsset uasset: User.getInitialUserCombatAssets()) {

            if(uasset.id==actor.userAsset.id) {
                removeasset = uasset;
                break;
            }
        }
        if(removeasset!=null) {
            User.getInitialUserCombatAssets().remove(removeasset);
        }
    }
    
}
