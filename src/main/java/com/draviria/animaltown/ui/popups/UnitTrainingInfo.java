/*
 * Builds a popup that describes one combat asset. For units and buildings it shows an icon, a
 * stats column and a two-by-two grid of category boxes; for powerups it shows an icon beside a
 * description whose bracketed placeholders are filled with stats for the current level. Both
 * constructors set the asset, and optionally a placed actor, before initializeLayout runs, because
 * every layout step reads those two fields. Each category box holds a compact row of icons and a
 * hidden detail callout. The fill methods reset and recount the shared totalItemsInCategory field
 * on every call, so each callout's height must be read right after its own fill. Clicks on a box
 * reach click, which opens that box's callout and hides the others.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.combat.actors.CombatActor;
import com.draviria.animaltown.combat.behaviour.CombatBehaviour;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetSkin;
import com.draviria.animaltown.db.Project;
import com.draviria.animaltown.db.UserAssetPropertyName;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.user.UserCharge;
import com.draviria.animaltown.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The popup registers itself as the detail container's listener, so clicks on the category boxes
 * come back to click here.
 */
public class UnitTrainingInfo extends PopUp implements IClickListener {

    /**
     * This method is static because both constructors must pass its result to the PopUp
     * constructor before any instance field exists.
     */
    public static CustomNinePatch getBgAsset() {
        return UiAsset.getNonFullScreenBg("ui/training_unitinfo/bg/bgtrainingunitinfo01", 48, 49, 635, 329, 25, 25, false);
    }

    /**
     * This striped background goes under the health, speed and supply rows; the other rows get
     * none, so the rows alternate.
     */
    private static UiAsset getBgSeperatorAsset() {
        return UiAsset.get("ui/training_unitinfo/bgstaticbg.png", 0, 0, 369, 22, false);
    }

    /**
     * The path depends on the level: for asset id "tank" at level 3 it resolves to
     * ASSET_FOLDER_COMBAT + "/tank/tank-l3.png".
     */
    private static GameAssetManager.TextureAsset getUnitIcon(String assetId, int level) {
        return GameAssetManager.TextureAsset.get(Config.ASSET_FOLDER_COMBAT + "/" + assetId + "/" + assetId + "-l" + level + ".png", 0, 0, (int) UIProperties.TWO_HUNDRED_FIFTY.getValue(), (int) UIProperties.ONE_HUNDRED_AND_EIGHTY_NINE.getValue(), false);
    }

    /**
     * This builds the same path as getUnitIcon with the level fixed at 1.
     */
    private static GameAssetManager.TextureAsset getFallBackUnitIcon(String assetId) {
        return GameAssetManager.TextureAsset.get(Config.ASSET_FOLDER_COMBAT + "/" + assetId + "/" + assetId + "-l1.png", 0, 0, (int) UIProperties.TWO_HUNDRED_FIFTY.getValue(), (int) UIProperties.ONE_HUNDRED_AND_EIGHTY_NINE.getValue(), false);
    }

    public static TextureAssetImage getUnitTextureIcon(String assetId, int level) {
        // At level 1 no fallback is passed, because the primary path is already the level-one
        // image; at level 2 and above, the level-one image is handed to TextureAssetImage as the
        // fallback.
        GameAssetManager.TextureAsset fallBackAsset = null;
        if (level > 1) {
            fallBackAsset = getFallBackUnitIcon(assetId);
        }
        TextureAssetImage unitIconImage = new TextureAssetImage(getUnitIcon(assetId, level), fallBackAsset, true);
        return unitIconImage;
    }

    /**
     * This image is the divider added below the stats rows, above the category grid.
     */
    public static UiAsset getIconVerticalSeperatorAsset() {
        return UiAsset.get("ui/training_unitinfo/icoverticalseperator.png", 0, 0, 367, 2, false);
    }

    /**
     * This box image is drawn behind each of the four category cells in the grid.
     */
    private static UiAsset getStrongWeakBoxAsset() {
        return UiAsset.get("ui/training_unitinfo/detailbg.png", 0, 0, 178, 45, false);
    }

    /**
     * The icon path is built from the given name, so getIcon("iconbarracks") loads
     * ui/training_unitinfo/iconbarracks.png with a 48 by 37 region.
     */
    private static UiAsset getIcon(String category) {
        return UiAsset.get("ui/training_unitinfo/" + category + ".png", 0, 0, 48, 37, false);
    }

    /**
     * This nine-patch is the background of every hidden detail callout; its four insets come from
     * UIProperties values.
     */
    public static NinePatch getUnitPropertyDetailBackground() {
        UiAsset submenuPatch = UiAsset.get("ui/training_unitinfo/blkcallout.png", 0, 0, 118, 77, false);
        return submenuPatch.getNinePatch((int) UIProperties.SIX.getValue(), (int) UIProperties.TWELVE.getValue(), (int) UIProperties.SIX.getValue(), (int) UIProperties.TWENTY_EIGHT.getValue());
    }

    /**
     * The four callout fields are assigned only in initilizeUnitDetailLayout, so they stay null
     * when the powerup layout is used.
     */
    Container neutralDetailContainer;
    /**
     * This is the background cell of the Strong box; the other three boxes keep their backgrounds
     * in locals.
     */
    private Container strongBoxContainer;
    Container strongDetailContainer;
    Container weakDetailContainer;
    Container specialAbilityDetailContainer;
    /**
     * This holds the number of rows written by the most recent addUnitPropertiesDetail or
     * addSpecialAbilityUnitDetail call. Each of those calls resets it to zero, and the layout
     * reads it right afterwards to size a callout.
     */
    int totalItemsInCategory = 0;
    /**
     * This is the asset whose stats and categories are displayed.
     */
    protected Asset unit;
    /**
     * This is null when the popup is built from an Asset alone. In that case stats fall back to
     * the asset's base values and skin abilities are not listed.
     */
    protected MyPlaceableActor actor;

    /**
     * The asset is taken from the actor's user asset, and the actor is kept so that health, DPS
     * and range come from the owned instance.
     */
    public UnitTrainingInfo(MyPlaceableActor actor) {
        super(getBgAsset(), WidgetId.UNIT_TRAINING_INFO_POPUP);
        unit = actor.userAsset.getAsset();
        this.actor = actor;
        // This call must come last, because the layout reads unit and actor.
        initializeLayout();
    }

    /**
     * This form has no actor, so every stat shown is the asset's base value at the computed level.
     */
    public UnitTrainingInfo(Asset unit) {
        super(getBgAsset(), WidgetId.UNIT_TRAINING_INFO_POPUP);
        this.unit = unit;
        initializeLayout();
    }

    /**
     * Builds one two-column row with the name on the left and the value on the right. When
     * propertyName is given and the unit's last state has a positive charge for it, the name gets
     * a suffix and both labels turn gold. A charge of 0.25 appends " (charged +25.0%)", because
     * the float product is concatenated as text.
     */
    private Container getStatsRow(UiAsset bgUiAsset, String property, String value, UserAssetPropertyName propertyName) {
        Container statsRow;
        // A null background gives a plain row; callers pass null on every other row to make the
        // stripes.
        if (bgUiAsset != null) {
            statsRow = new Container(bgUiAsset);
        } else {
            statsRow = new Container();
        }
        String labelText = property;
        CustomSkin.FontColor propertyColor = CustomSkin.FontColor.CUSTOMBLUE;
        CustomSkin.FontColor valueColor = CustomSkin.FontColor.CUSTOMBLUELIGHT;
        if (propertyName != null) {
            float charge = UserCharge.getCharge(unit.getLastState(), propertyName);
            // A charge of zero or less leaves the default blue colors and the plain name.
            if (charge > 0) {
                labelText += " (charged +" + charge * 100 + "%)";
                propertyColor = CustomSkin.FontColor.GOLDYELLOW;
                valueColor = CustomSkin.FontColor.GOLDYELLOW;
            }
        }
        Label dpsLabel = new CustomLabel(labelText, KiwiGame.getSkin().getHybrea14LabelStyle(propertyColor));
        statsRow.add(dpsLabel).expand().left().padLeft(UIProperties.TEN.getValue()).top();

        Label dpsUpgradeText = new CustomLabel(value, KiwiGame.getSkin().getHybrea14LabelStyle(valueColor, true));
        statsRow.add(dpsUpgradeText).expand().right().padRight(UIProperties.SIX.getValue());
        return statsRow;
    }

    /**
     * This overload skips the charge lookup; every row except health uses it.
     */
    private Container getStatsRow(UiAsset bgUiAsset, String leftText, String rightText) {
        return getStatsRow(bgUiAsset, leftText, rightText, null);
    }

    protected void initializeLayout() {
        // Units read their level from ResearchCenter even when an actor is present. Other assets
        // use the actor's level, and a non-unit shown without an actor stays at 1.
        int currentLevel = 1;
        if(unit.isUnit()) {
            currentLevel = ResearchCenter.getCurrentActorLevel(unit);
        } else if(actor != null) {
            currentLevel = actor.getLevel();
        }
        String unitName = unit.name;
        // The subtitle is the LEVEL text, upper-cased, with the level number appended; at level 4
        // it is that text followed by 4.
        String subTitle = Utility.toUpperCase(UiText.LEVEL.getText().toUpperCase() + currentLevel);
        // The title starts empty and is replaced with the unit name on the next line; then shadows
        // are drawn on both title and subtitle.
        initTitleSubTitleAndCloseButton("", LabelStyleName.RESEARCH_DETAIL_POPUP_TITLE.getName(), subTitle, LabelStyleName.RESEARCH_DETAIL_POPUP_SUBTITLE.getName());
        titleLabel.setText(unitName,true,true,false);
        titleLabel.drawShadow(Color.WHITE);
        subTitleLabel.drawShadow(Color.WHITE);

        Container detailContainer = new Container();
        // The popup listens on this container so that clicks on the category boxes are forwarded
        // to click.
        detailContainer.setListener(this);
        // Powerups get only an icon and a filled-in description. Every other asset, buildings
        // included, gets the full stats layout.
        if(unit.isPowerup()) {
            initilizePowerupDetailLayout(detailContainer, currentLevel);
        } else {
            initilizeUnitDetailLayout(detailContainer, currentLevel);
        }

        add(detailContainer).expand().fill().padTop(UIProperties.SIX.getValue()).padBottom(UIProperties.TEN.getValue()).padRight(UIProperties.SIX.getValue()).padLeft(UIProperties.EIGHT.getValue());

    }

    /**
     * The left column holds the icon. The right column holds the stats rows, a divider, the
     * four-cell category grid and the unit description.
     */
    protected void initilizeUnitDetailLayout(Container detailContainer, int currentLevel) {
        Container imageContainer = new Container();
        // Units use the combat icon path for their level; other assets use the building texture
        // from ShopItemInfo.
        if(unit.isUnit()) {
            imageContainer.addImage(getUnitTextureIcon(unit.id,currentLevel));
        } else {
            imageContainer.addImage(ShopItemInfo.getTextureAssetBuilding(unit, currentLevel));
        }

        detailContainer.add(imageContainer).width(UIProperties.TWO_HUNDRED_SIXTY_TWO.getValue()).padLeft(UIProperties.FOURTEEN.getValue()).padRight(UIProperties.SIXTEEN.getValue());

        VerticalContainer rightContainer = new VerticalContainer();
        rightContainer.setListener(this);

        VerticalContainer statsContainer = new VerticalContainer();
        statsContainer.defaults().padLeft(UIProperties.FOUR.getValue()).padRight(UIProperties.TWENTY_EIGHT.getValue());
        // Base health comes from the asset at this level. With an actor, the user asset's HEALTH
        // value for its current state replaces it, truncated to int by the cast.
        int currentLevelHealth = unit.getHealth(currentLevel);
        if(actor != null) {
            currentLevelHealth = (int) UserAssetPropertyName.HEALTH.get(actor.userAsset, actor.userAsset.getState(), currentLevel, 0f);
        }
        // This is the only row that passes a property name, so only health can show the charged
        // suffix.
        Container statsHealthRow = getStatsRow(getBgSeperatorAsset(), UiText.HEALTH.getText(), "" + currentLevelHealth, UserAssetPropertyName.HEALTH);
        statsContainer.add(statsHealthRow).expandX().fillX().top();

        // With an actor, DPS comes from the user asset at this level instead of the asset's base
        // value.
        int currentLevelDPS = unit.getDPS(currentLevel);
        if(actor != null) {
            currentLevelDPS = actor.userAsset.getDPS(currentLevel);
        }
        Container statsDPSRow = getStatsRow(null, UiText.DPS.getText(), "" + currentLevelDPS);
        statsContainer.add(statsDPSRow).expandX().fillX().top();

        // Speed is always the asset's base value; there is no actor override.
        int speed = unit.getWalkSpeed(currentLevel);
        Container statsSpeedRow = getStatsRow(getBgSeperatorAsset(), UiText.SPEED.getText(), "" + speed);
        statsContainer.add(statsSpeedRow).expandX().fillX().top();

        // Range follows the same override rule as health: with an actor, the user asset's RANGE
        // value for its state replaces the base value.
        int currentLevelRange = unit.getRange(currentLevel);
        if(actor != null) {
            currentLevelRange = (int) UserAssetPropertyName.RANGE.get(actor.userAsset, actor.userAsset.getState(), currentLevel, 0f);
        }
        Container statsRangeRow = getStatsRow(null, UiText.RANGE.getText(), "" + currentLevelRange);
        statsContainer.add(statsRangeRow).expandX().fillX().top();

        // Supply and training time are shown only for units.
        if(unit.isUnit()) {
            int supply = unit.getIntProperty("supply");
            Container statsSupplyRow = getStatsRow(getBgSeperatorAsset(), UiText.SUPPLY.getText(), "" + supply);
            statsContainer.add(statsSupplyRow).expandX().fillX().top();

            // Training time reads activitytime from the first state at the asset's current level,
            // defaulting to 0. It is multiplied by 1000 before formatting, so a stored value of 90
            // is passed as 90000.
            long trainingTime = unit.getFirstState().getLongProperty("activitytime", 0L, Asset.getAssetCurrentLevel(unit));
            Container trainingTimeRow = getStatsRow(null, UiText.TRAINING_TIME.getText(), Utility.getTimeTextFromDuration(trainingTime * 1000));
            statsContainer.add(trainingTimeRow).expandX().fillX().top();
        }

        statsContainer.addImage(getIconVerticalSeperatorAsset()).expandX().fillX().top().padTop(UIProperties.ONE.getValue());

        // This grid has four cells in two rows. Each cell stacks a box image under a data
        // container that holds the compact icon row and its hidden callout.
        Container strongWeakDetailContainer = new Container();
        strongBoxContainer = new Container();
        strongBoxContainer.addImage(getStrongWeakBoxAsset());

        // The data container carries the widget id and the popup's listener, so tapping it sends
        // UNIT_TRAINING_STRONG_PROPERTY_BUTTON to click.
        Container strongDataContainer = new Container(WidgetId.UNIT_TRAINING_STRONG_PROPERTY_BUTTON);
        strongDataContainer.addListener(getListener());
        // Filling the compact row also resets totalItemsInCategory. That is why the callout is
        // filled next, before its height is read.
        addCategoryForUnit(strongDataContainer, "Strong");
        strongDetailContainer = new Container(getUnitPropertyDetailBackground());

        addUnitPropertiesDetail(strongDetailContainer, "Strong", true);
        // The height scales with the rows just counted: two matching target types give 2 ×
        // THIRTY_SEVEN + THIRTY, and none gives just THIRTY.
        strongDetailContainer.setHeight(totalItemsInCategory*UIProperties.THIRTY_SEVEN.getValue() + UIProperties.THIRTY.getValue());
        // The callout starts hidden. addActor places it as a plain child at a fixed offset, not in
        // a table cell, so it floats over the grid when shown.
        strongDetailContainer.setVisible(false);
        strongDetailContainer.setY(UIProperties.FIFTY.getValue());
        strongDetailContainer.setX(UIProperties.THIRTY.getValue());
        strongDataContainer.addActor(strongDetailContainer);
        strongWeakDetailContainer.stack(strongBoxContainer, strongDataContainer);

        Container weakBoxContainer = new Container();
        weakBoxContainer.addImage(getStrongWeakBoxAsset());
        Container weakDataContainer = new Container(WidgetId.UNIT_TRAINING_WEAK_PROPERTY_BUTTON);
        weakDataContainer.addListener(getListener());
        // The Weak cell repeats the Strong steps in the same order: compact row, callout fill,
        // then height from the fresh count.
        addCategoryForUnit(weakDataContainer, "Weak");
        weakDetailContainer = new Container(getUnitPropertyDetailBackground());
        addUnitPropertiesDetail(weakDetailContainer, "Weak", true);
        weakDetailContainer.setHeight(totalItemsInCategory*UIProperties.THIRTY_SEVEN.getValue() + UIProperties.THIRTY.getValue());
        weakDetailContainer.setVisible(false);
        weakDetailContainer.setY(UIProperties.FIFTY.getValue());
        weakDetailContainer.setX(UIProperties.THIRTY.getValue());
        weakDataContainer.addActor(weakDetailContainer);

        strongWeakDetailContainer.stack(weakBoxContainer, weakDataContainer);
        // The row break ends the first grid row after Strong and Weak.
        strongWeakDetailContainer.row();

        Container noAttackBoxContainer = new Container();
        noAttackBoxContainer.addImage(getStrongWeakBoxAsset());
        Container noAttackDataContainer = new Container(WidgetId.UNIT_TRAINING_CANNOT_ATTACK_PROPERTY_BUTTON);
        noAttackDataContainer.addListener(getListener());
        // The Neutral category is labelled with the CANNOT_ATTACK text and sends
        // UNIT_TRAINING_CANNOT_ATTACK_PROPERTY_BUTTON.
        addCategoryForUnit(noAttackDataContainer, "Neutral");
        neutralDetailContainer = new Container(getUnitPropertyDetailBackground());
        addUnitPropertiesDetail(neutralDetailContainer, "Neutral", true);
        neutralDetailContainer.setHeight(totalItemsInCategory*UIProperties.THIRTY_SEVEN.getValue() + UIProperties.THIRTY.getValue());
        neutralDetailContainer.setVisible(false);
        neutralDetailContainer.setY(UIProperties.FIFTY.getValue());
        neutralDetailContainer.setX(UIProperties.THIRTY.getValue());
        noAttackDataContainer.addActor(neutralDetailContainer);

        // The negative top padding pulls the second grid row up by TEN, closer to the first.
        strongWeakDetailContainer.stack(noAttackBoxContainer, noAttackDataContainer).padTop(-UIProperties.TEN.getValue());

        Container specialAbilityBoxContainer = new Container();
        specialAbilityBoxContainer.addImage(getStrongWeakBoxAsset());
        Container specialAbilityDataContainer = new Container(WidgetId.UNIT_TRAINING_SPECIAL_ABILITY_PROPERTY_BUTTON);
        specialAbilityDataContainer.addListener(getListener());
        // The special-ability cell uses its own fill methods instead of the four target-type
        // checks.
        addSpecialAbilityForUnit(specialAbilityDataContainer);
        specialAbilityDetailContainer = new Container(getUnitPropertyDetailBackground());
        addSpecialAbilityUnitDetail(specialAbilityDetailContainer, true);
        // This height comes from the count left by addSpecialAbilityUnitDetail just above.
        specialAbilityDetailContainer.setHeight(totalItemsInCategory*UIProperties.THIRTY_SEVEN.getValue() + UIProperties.THIRTY.getValue());
        // Unlike the other callouts, this one has a fixed width of TWO_HUNDRED and sits at x FIVE
        // instead of THIRTY.
        specialAbilityDetailContainer.setWidth(UIProperties.TWO_HUNDRED.getValue());
        specialAbilityDetailContainer.setVisible(false);
        specialAbilityDetailContainer.setY(UIProperties.FIFTY.getValue());
        specialAbilityDetailContainer.setX(UIProperties.FIVE.getValue());
        specialAbilityDataContainer.addActor(specialAbilityDetailContainer);

        strongWeakDetailContainer.stack(specialAbilityBoxContainer, specialAbilityDataContainer).padTop(-UIProperties.TEN.getValue());

        statsContainer.add(strongWeakDetailContainer).expand().top().left();

        // The plain description is shown as-is; only the powerup layout fills bracketed
        // placeholders.
        String descriptionText = unit.description;
        final Label descriptionTextLabel = new CustomLabel(descriptionText, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMBLUELIGHT),true);
        descriptionTextLabel.setWrap(true);
        // top-aligned label, left-aligned lines
        descriptionTextLabel.setAlignment(2, 8);
        // The negative top padding pulls the description up under the grid by TWENTY_FIVE.
        statsContainer.add(descriptionTextLabel).expand().fill().top().padTop(-UIProperties.TWENTY_FIVE.getValue()).padLeft(UIProperties.SIX.getValue()).padRight(UIProperties.TWENTY_SIX.getValue());
        rightContainer.add(statsContainer).expand().fill().top().padTop(UIProperties.TEN.getValue());

        detailContainer.add(rightContainer).expand().fill().padLeft(UIProperties.FOUR.getValue()).padTop(-UIProperties.FIVE.getValue());
    }

    /**
     * Builds the compact content of a box: a tinted heading and one icon per matching target type,
     * with no text labels.
     */
    private void addCategoryForUnit(Container categoryDataContainer, String categoryType) {

        VerticalContainer categoryDetail = new VerticalContainer();
        Label.LabelStyle categoryLabelStyle = KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE);
        Label categoryLabel = new CustomLabel(getCategoryText(categoryType), categoryLabelStyle);
        // The heading tint uses the same values that setIconColor uses for Weak icons.
        categoryLabel.setColor(0.3647059f, 0.6431373f, 1f, 1);
        categoryDetail.add(categoryLabel).expandX().left();
        Container categoryImageIconContainer = new Container();
        // Passing false gives icons only; this call also overwrites totalItemsInCategory.
        addUnitPropertiesDetail(categoryImageIconContainer, categoryType, false);
        categoryDetail.add(categoryImageIconContainer).height(UIProperties.THIRTY.getValue()).expand().left();
        categoryDataContainer.add(categoryDetail).width(UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue()).expand().left().padLeft(UIProperties.FIFTEEN.getValue()).padBottom(UIProperties.FIFTEEN.getValue());
    }

    /**
     * For each of four target types, decides whether it belongs to the category and, if so, adds a
     * tinted icon. When building a callout, it also adds a text label and a row break. The types
     * are infantry from "barracks", vehicles from "factory", air units from "airbase" and
     * buildings from "others".
     */
    private void addUnitPropertiesDetail(Container categoryImageIconContainer, String categoryType, boolean isDeatilContainer) {
        totalItemsInCategory = 0;
        CombatActor combatActor = null;
        // If the user owns at least one of this asset, the first actor of its last state is cast
        // to CombatActor and its bonus values are used. Otherwise the asset's values at level 1
        // are used.
        if(UserAsset.getAssetCount(unit) > 0) {
            List<MyPlaceableActor> actor = UserAsset.getActors(unit.getLastState(), 1);
            if(actor.size() > 0) {
                combatActor = (CombatActor) actor.get(0);
            }
        }

        float bonusDamageInfantary;
        float bonusDamageTanks;
        float bonusDamageAirUnits;
        float bonusDamageBuildings;

        if(combatActor != null) {
            bonusDamageInfantary =  combatActor.getBonusDamage("barracks");
            bonusDamageTanks =  combatActor.getBonusDamage("factory");
            bonusDamageAirUnits =  combatActor.getBonusDamage("airbase");
            bonusDamageBuildings = combatActor.getBonusDamage("others");

        } else {
            bonusDamageInfantary =  Asset.getBonusDamage(unit, "barracks", 1);
            bonusDamageTanks =  Asset.getBonusDamage(unit, "factory", 1);
            bonusDamageAirUnits =  Asset.getBonusDamage(unit, "airbase", 1);
            bonusDamageBuildings =  Asset.getBonusDamage(unit, "others", 1);
        }

        // The splash value is read at the owned actor's level, or at 1, and changes how infantry
        // is sorted below.
        float splashDamageEnabled = unit.getLastState().getIntProperty("sdtotaldpb", 0, combatActor != null ? combatActor.userAsset.getLevel(): 1);

        // Only infantry has a splash rule. Without splash, it follows isUnitInCategory like the
        // other types. With splash, it goes to Strong unless its bonus is exactly -1, and never to
        // Weak. A bonus of exactly -1 lists it under Neutral either way. Example: splash 10 with
        // bonus -0.5 puts infantry under Strong, not Weak.
        if((isUnitInCategory(categoryType, bonusDamageInfantary) && splashDamageEnabled <= 0)
                || (splashDamageEnabled > 0 && categoryType.equals("Strong") && bonusDamageInfantary != -1) ||(categoryType.equals("Neutral") && bonusDamageInfantary == -1)) {
            totalItemsInCategory++;
            TextureAssetImage categoryUnitIcon = new TextureAssetImage(getIcon("iconbarracks"));
            setIconColor(categoryType, categoryUnitIcon);
            categoryImageIconContainer.addImage(categoryUnitIcon).size(UIProperties.FOURTY.getValue(), UIProperties.THIRTY_FIVE.getValue()).expand().left().bottom();
            // Labels, bottom padding and row breaks are added only in the callout, so each type
            // gets its own line there while the compact row keeps the icons side by side.
            if(isDeatilContainer) {
                Label.LabelStyle categoryLabelStyle = KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE);
                Label categoryLabel = new CustomLabel(UiText.INFANTRY.getText(), categoryLabelStyle);
                categoryImageIconContainer.add(categoryLabel).expand().left().center();
                categoryImageIconContainer.padBottom(UIProperties.TWENTY.getValue());
                categoryImageIconContainer.row();
            }
        }
        // Vehicles, air units and buildings follow isUnitInCategory alone, with no splash rule.
        if(isUnitInCategory(categoryType, bonusDamageTanks)) {
            totalItemsInCategory++;
            TextureAssetImage categoryUnitIcon = new TextureAssetImage(getIcon("iconfactory"));
            setIconColor(categoryType, categoryUnitIcon);
            categoryImageIconContainer.addImage(categoryUnitIcon).size(UIProperties.FOURTY.getValue(), UIProperties.THIRTY_FIVE.getValue()).expand().left().bottom();
            if(isDeatilContainer) {
                Label.LabelStyle categoryLabelStyle = KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE);
                Label categoryLabel = new CustomLabel(UiText.VEHICLES.getText(), categoryLabelStyle);
                categoryImageIconContainer.add(categoryLabel).expand().left().center();
                categoryImageIconContainer.padBottom(UIProperties.TWENTY.getValue());
                categoryImageIconContainer.row();
            }
        }
        if(isUnitInCategory(categoryType, bonusDamageAirUnits)) {
            totalItemsInCategory++;
            TextureAssetImage categoryUnitIcon = new TextureAssetImage(getIcon("iconairbase"));
            setIconColor(categoryType, categoryUnitIcon);
            categoryImageIconContainer.addImage(categoryUnitIcon).size(UIProperties.FOURTY.getValue(), UIProperties.THIRTY_FIVE.getValue()).expand().left().bottom();
            if(isDeatilContainer) {
                Label.LabelStyle categoryLabelStyle = KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE);
                Label categoryLabel = new CustomLabel(UiText.AIRUNITS.getText(), categoryLabelStyle);
                categoryImageIconContainer.add(categoryLabel).expand().left().center();
                categoryImageIconContainer.padBottom(UIProperties.TWENTY.getValue());
                categoryImageIconContainer.row();
            }
        }
        if(isUnitInCategory(categoryType, bonusDamageBuildings)) {
            totalItemsInCategory++;
            TextureAssetImage categoryUnitIcon = new TextureAssetImage(getIcon("iconbuilding"));
            setIconColor(categoryType, categoryUnitIcon);
            categoryImageIconContainer.addImage(categoryUnitIcon).size(UIProperties.FOURTY.getValue(), UIProperties.THIRTY_FIVE.getValue()).expand().left().bottom();
            if(isDeatilContainer) {
                Label.LabelStyle categoryLabelStyle = KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE);
                Label categoryLabel = new CustomLabel(UiText.BUILDINGS.getText(), categoryLabelStyle);
                categoryImageIconContainer.add(categoryLabel).expand().left().center();
                categoryImageIconContainer.padBottom(UIProperties.TWENTY.getValue());
                categoryImageIconContainer.row();
            }
        }


    }

    /**
     * Mirrors addCategoryForUnit for the special-ability box. The key "SpecialCategory" falls
     * through getCategoryText to the SPECIAL_ABILITY heading.
     */
    private void addSpecialAbilityForUnit(Container categoryDataContainer) {

        VerticalContainer categoryDetail = new VerticalContainer();
        Label.LabelStyle categoryLabelStyle = KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE);
        Label categoryLabel = new CustomLabel(getCategoryText("SpecialCategory"), categoryLabelStyle);
        categoryLabel.setColor(0.3647059f, 0.6431373f, 1f, 1);
        categoryDetail.add(categoryLabel).expandX().left();
        Container categoryImageIconContainer = new Container();
        addSpecialAbilityUnitDetail(categoryImageIconContainer, false);
        categoryDetail.add(categoryImageIconContainer).height(UIProperties.THIRTY.getValue()).expand().left();
        categoryDataContainer.add(categoryDetail).width(UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue()).expand().left().padLeft(UIProperties.FIFTEEN.getValue()).padBottom(UIProperties.FIFTEEN.getValue());
    }

    /**
     * Lists up to two fixed abilities and, when an actor is present, the abilities granted by its
     * active skins. Each entry adds one to totalItemsInCategory for sizing the callout.
     */
    private void addSpecialAbilityUnitDetail(Container categoryImageIconContainer, boolean isDetailContainer) {
        totalItemsInCategory = 0;
        CombatActor combatActor = null;
        if(UserAsset.getAssetCount(unit) > 0) {
            List<MyPlaceableActor> actor = UserAsset.getActors(unit.getLastState(), 1);
            if(actor.size() > 0) {
                combatActor = (CombatActor) actor.get(0);
            }
        }

        // bulletgravity defaults to 0. A positive value, or any air unit, gives the over-walls
        // entry.
        float bulletGravityProperty = unit.getIntProperty("bulletgravity", 0);
        float splashDamageProperty = unit.getLastState().getIntProperty("sdtotaldpb", 0, combatActor != null ? combatActor.userAsset.getLevel(): 1);

        if(bulletGravityProperty > 0 || unit.isAirUnit()) {
            totalItemsInCategory++;
            TextureAssetImage categoryUnitIcon = new TextureAssetImage(getIcon("iconwall"));
            // "SpecialAbility" matches none of the named categories, so the icon gets the last
            // tint in setIconColor.
            setIconColor("SpecialAbility", categoryUnitIcon);
            categoryImageIconContainer.addImage(categoryUnitIcon).expand().left().bottom();
            if(isDetailContainer) {
                Label.LabelStyle categoryLabelStyle = KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE);
                Label categoryLabel = new CustomLabel(UiText.CAN_ATTACK_OVER_WALLS.getText(), categoryLabelStyle);
                categoryImageIconContainer.add(categoryLabel).expand().left().center();
                categoryImageIconContainer.padBottom(UIProperties.TWENTY.getValue());
                categoryImageIconContainer.row();
            }
        }
        if(splashDamageProperty > 0) {
            totalItemsInCategory++;
            TextureAssetImage categoryUnitIcon = new TextureAssetImage(getIcon("iconsplash"));
            setIconColor("SpecialAbility", categoryUnitIcon);
            categoryImageIconContainer.addImage(categoryUnitIcon).expand().left().bottom();
            if(isDetailContainer) {
                Label.LabelStyle categoryLabelStyle = KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE);
                Label categoryLabel = new CustomLabel(UiText.SPLASH_DAMAGE.getText(), categoryLabelStyle);
                categoryImageIconContainer.add(categoryLabel).expand().left().center();
                categoryImageIconContainer.padBottom(UIProperties.TWENTY.getValue());
                categoryImageIconContainer.row();
            }
        }

        // Skin abilities need the actor's active skins, so a popup built without an actor never
        // lists them.
        if(actor != null) {
            ArrayList<CombatBehaviour.CombatBehaviourType> behaviours = new ArrayList<CombatBehaviour.CombatBehaviourType>();
            // Only the list filled by this call is used here; the icon container it returns is
            // discarded.
            getSpecialAbilitiesFromSkins(behaviours);
            for (CombatBehaviour.CombatBehaviourType behaviourType : behaviours) {
                // The count is raised before the icon lookup, so a behaviour for which
                // getCombatBehaviourIcon returns null still adds to the callout height while
                // drawing nothing.
                totalItemsInCategory++;
                UiAsset icon = UiAsset.getCombatBehaviourIcon(behaviourType);
                if(icon != null) {
                    categoryImageIconContainer.addImage(icon).size(UIProperties.TWENTY_FIVE.getValue(), UIProperties.THIRTY.getValue());
                    if(isDetailContainer) {
                        Label.LabelStyle categoryLabelStyle = KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE);
                        // The label shows the behaviour enum's toString value.
                        Label categoryLabel = new CustomLabel(behaviourType.toString(), categoryLabelStyle);
                        categoryImageIconContainer.add(categoryLabel).expand().left().center();
                        categoryImageIconContainer.padBottom(UIProperties.TWENTY.getValue());
                        categoryImageIconContainer.row();
                    }
                }

            }
        }

    }

    /**
     * Maps a category key to its heading. Any key other than Strong, Weak or Neutral, such as
     * "SpecialCategory", gets the SPECIAL_ABILITY text.
     */
    private String getCategoryText(String category) {
        return category.equals("Strong") ? UiText.STRONG_AGAINST.getText() : category.equals("Weak") ? UiText.WEAK_AGAINST.getText() : category.equals("Neutral") ? UiText.CANNOT_ATTACK.getText() : UiText.SPECIAL_ABILITY.getText();
    }

    /**
     * Tints an icon by category. Any key other than the three named ones, such as
     * "SpecialAbility", gets the last tint.
     */
    private void setIconColor(String category, TextureAssetImage iconImage) {
        if(category.equals("Strong")) {
            iconImage.setColor(0.23529412f, 1f, 0, 1);
        } else if(category.equals("Weak")) {
            iconImage.setColor(0.3647059f, 0.6431373f, 1f, 1);
        } else if (category.equals("Neutral")){
            iconImage.setColor(1f,0,0,1);
        } else {
            iconImage.setColor(0.58431375f, 0.85882354f, 1f, 1);
        }
    }

    /**
     * Sorts a bonus value into a category: 0 and above is Strong, strictly between -1 and 0 is
     * Weak, and exactly -1 is Neutral. So 0.2 is Strong, -0.4 is Weak and -1 is Neutral. A value
     * below -1 matches none of them, and an unknown category name returns false.
     */
    private boolean isUnitInCategory(String category, float itemValue) {
        return category.equals("Strong") ? itemValue >= 0 : category.equals("Weak") ? itemValue < 0 && itemValue > -1 : category.equals("Neutral") && itemValue == -1;
    }

    /**
     * The powerup layout shows the level icon and the filled-in description only, with no stats
     * and no grid, so the four callout fields stay unassigned.
     */
    protected void initilizePowerupDetailLayout(Container detailContainer, int currentLevel) {
        Container imageContainer = new Container();
        imageContainer.addImage(getUnitTextureIcon(unit.id,currentLevel));

        detailContainer.add(imageContainer).width(UIProperties.TWO_HUNDRED_SIXTY_TWO.getValue()).padLeft(UIProperties.FOURTEEN.getValue()).padRight(UIProperties.SIXTEEN.getValue());

        VerticalContainer statsContainer = new VerticalContainer();

        String descriptionText = getUpdatedDescriptionString(unit, currentLevel);
        final Label descriptionTextLabel = new CustomLabel(descriptionText, KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class),true);
        // The HYBREA_18 style is loaded from the skin, and the blue color is applied separately on
        // top of it.
        descriptionTextLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUELIGHT));
        descriptionTextLabel.setWrap(true);
        // top-aligned label, left-aligned lines
        descriptionTextLabel.setAlignment(2, 8);
        statsContainer.add(descriptionTextLabel).expand().fill().top().padRight(UIProperties.TWENTY_SIX.getValue()).padLeft(UIProperties.FOUR.getValue());

        detailContainer.add(statsContainer).expand().fill().padTop(UIProperties.FOUR.getValue());
    }

    /**
     * Replaces each bracketed stat name in the description with the asset's value at the given
     * level. The text is split on runs of '['; the first part is kept as it is. Each later part
     * sends its text up to ']' to getDetail and keeps what follows. Example: "Hits for [DPS] each"
     * with DPS 40 returns "Hits for 40 each".
     */
    public static String getUpdatedDescriptionString(Asset unit, int level) {
        // A run such as "[[" counts as a single split point.
        String[] parts = unit.description.split("\\[+");
        String returnDesc = null;
        // The method returns null when the split yields no parts, as happens for a description
        // made only of '[' characters.
        if (parts.length > 0) {
            returnDesc = parts[0];
            for (int index = 1; index < parts.length; index++) {
                returnDesc = returnDesc + getDetail(unit, parts[index].substring(0, parts[index].indexOf("]")), level);
                returnDesc = returnDesc + parts[index].substring(parts[index].indexOf("]")+1);
            }
        }
        return returnDesc;
    }

    /**
     * Only Range, DPS, Health and Speed are recognised, matched case-sensitively; any other name
     * becomes 0.
     */
    private static int getDetail(Asset unit, String property, int level) {
        return property.equals("Range") ? unit.getRange(level) : property.equals("DPS") ? unit.getDPS(level) : property.equals("Health") ? unit.getHealth(level) : property.equals("Speed") ?  unit.getWalkSpeed(level) : 0;
    }

    /**
     * This popup queues no textures through this hook.
     */
    @Override
    protected void pushRequiredTextureAssets() {
    }

    /**
     * Hides all four callouts. It is only called after the unit layout has assigned them.
     */
    private void clearAllDetailContainers() {
        strongDetailContainer.setVisible(false);
        weakDetailContainer.setVisible(false);
        neutralDetailContainer.setVisible(false);
        specialAbilityDetailContainer.setVisible(false);
    }

    /**
     * Tapping the box of the open callout closes all of them. Tapping another box closes the rest
     * and opens its own callout, but only if that callout has at least one cell, so an empty
     * category never opens. Any other widget id is ignored.
     */
    private void toggleDetailContainer(WidgetId widgetId) {
        switch (widgetId) {
            case UNIT_TRAINING_STRONG_PROPERTY_BUTTON:
                if(strongDetailContainer.isVisible()) {
                    clearAllDetailContainers();
                } else if(strongDetailContainer.getCells().size() > 0){
                    clearAllDetailContainers();
                    strongDetailContainer.setVisible(true);
                }
                break;
            case UNIT_TRAINING_WEAK_PROPERTY_BUTTON:
                if(weakDetailContainer.isVisible()) {
                    clearAllDetailContainers();
                } else if(weakDetailContainer.getCells().size() > 0){
                    clearAllDetailContainers();
                    weakDetailContainer.setVisible(true);
                }
                break;
            case UNIT_TRAINING_CANNOT_ATTACK_PROPERTY_BUTTON:
                if(neutralDetailContainer.isVisible()) {
                    clearAllDetailContainers();
                } else if(neutralDetailContainer.getCells().size() > 0){
                    clearAllDetailContainers();
                    neutralDetailContainer.setVisible(true);
                }
                break;
            case UNIT_TRAINING_SPECIAL_ABILITY_PROPERTY_BUTTON:
                if(specialAbilityDetailContainer.isVisible()) {
                    clearAllDetailContainers();
                } else if(specialAbilityDetailContainer.getCells().size() > 0){
                    clearAllDetailContainers();
                    specialAbilityDetailContainer.setVisible(true);
                }
                break;
        }
    }

    @Override
    public void click(WidgetId widgetId) {
        // The parent handles the click first; then the callout toggle runs for category box ids.
        super.click(widgetId);
        toggleDetailContainer(widgetId);
    }

    /**
     * Gathers combat behaviours from the actor's active BOOST skins whose project is unlocked for
     * the relevant alliance. They go into behaviourList when it is given, and their icons go into
     * the returned container. Each behaviour is added once. A non-null actor is required.
     */
    public Container getSpecialAbilitiesFromSkins(List<CombatBehaviour.CombatBehaviourType> behaviourList) {
        Container behaviourIconsContainer = new Container();
        // Keys are behaviour ordinals, used only to drop repeats, so a behaviour named twice
        // across skins is added once.
        Map<Integer, Boolean> temp = new HashMap<Integer, Boolean>();
        for(AssetSkin skin : actor.activeSkins) {
            AssetSkin.SkinType type = AssetSkin.SkinType.getType(skin.type);
            switch (type) {
                case BOOST:
                    if(skin.isCombatBehaviourSkin()) {
                        Project project = AssetHelper.getProject(skin.getProperty("project"));
                        UserAlliance userAlliance;
                        // In enemy mode the enemy's alliance decides which projects are unlocked;
                        // otherwise the user's own alliance does.
                        if(!Config.isEnemyMode())
                            userAlliance = User.getUserAlliance();
                        else
                            userAlliance = User.getEnemyAlliance();
                        // The skin is skipped when its project is unknown, when there is no
                        // alliance, or when the project is not unlocked.
                        if(project != null && userAlliance != null && userAlliance.isProjectUnlocked(project)) {
                            // Behaviour names are split on commas exactly as stored, with no
                            // trimming.
                            String[] behaviours = skin.getProperty("combatbehaviour").split(",");
                            for(String behaviour : behaviours) {
                                CombatBehaviour.CombatBehaviourType behaviourType = CombatBehaviour.CombatBehaviourType.getType(behaviour);
                                if(!temp.containsKey(behaviourType.ordinal())) {
                                    temp.put(behaviourType.ordinal(), true);
                                    if(behaviourList != null) {
                                        behaviourList.add(behaviourType);
                                    }
                                    UiAsset icon = UiAsset.getCombatBehaviourIcon(behaviourType);
                                    if(icon != null) {
                                        // Each icon is sized to 37 by 52 times the ONE value.
                                        behaviourIconsContainer.addImage(icon).size(UIProperties.ONE.getValue()*37, UIProperties.ONE.getValue()*52);
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }
        return behaviourIconsContainer;
    }
}
