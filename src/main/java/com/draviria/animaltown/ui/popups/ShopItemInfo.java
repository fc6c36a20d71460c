/*
 * Builds a popup that shows an asset at a given level: its picture, a table of health, storage
 * capacity and production rate, and its description. Each stat row shows the current level's value
 * next to the next level's value, scaled by the user's charges. When the popup is built from a
 * user's asset, a skin bar under the picture lets the player step through skins, apply one, or
 * unlock one with gold. The constructors set the asset, level and skin state, then call
 * initializeAll, which builds the image column and the detail column into finalContainer. Button
 * clicks reach click: the arrows move currentSkinOnUi through availableSkins, and apply or unlock
 * change the user's skin data; each of these rebuilds only the image column.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetSkin;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.UserAssetPropertyName;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.CustomProgressBar;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.user.UserCharge;

import java.util.ArrayList;
import java.util.List;

public class ShopItemInfo extends PopUp implements IClickListener {
    /**
     * Set only when applying a skin needs confirmation because boosts are active; OK_BUTTON and
     * CLOSE_BUTTON act on it only while it is non-null.
     */
    private PopUp confirmationPopup;
    protected TextureAssetImage currentAssetImage;    
    /**
     * Holds the asset's own skins first and then any extra unlocked ones; the arrow buttons walk
     * this order by index.
     */
    protected List<AssetSkin> availableSkins = new ArrayList<AssetSkin>();
    /**
     * The skin being previewed; null means the default look. It can differ from the user's applied
     * skin until Apply is pressed.
     */
    protected AssetSkin currentSkinOnUi = null;
    
    
    protected VerticalContainer imageContainer = new VerticalContainer();
    protected VerticalContainer detailContainer = new VerticalContainer();
    protected Container finalContainer = new Container();
    /**
     * Null when the popup is built from an asset id; then no skins are listed, no skin bar is
     * drawn and no charges scale the stats.
     */
    protected UserAsset userAsset;
    protected Asset asset;
    protected int currentLevel;    
    
    public static UiAsset getBgRowAsset() {
        return UiAsset.get("ui/shop_iteminfo/bgshopunitrow.png", 0, 0, 375, 29, false);
    }
    
    public static UiAsset getBgProgressBarAsset() {
        return UiAsset.get("ui/shop_iteminfo/bgshopunitbarbase.png", 0, 0, 105, 12, false);
    }
    
    public static UiAsset getProgressBarLowerFillAsset() {
        return UiAsset.get("ui/shop_iteminfo/bgshopunitbarfill.png", 0, 0, 1, 8, false);
    }
    
    public static UiAsset getProgressBarUpperFillAsset() {
        return UiAsset.get("ui/shop_iteminfo/bgshopunitbarfill2.png", 0, 0, 5, 8, false);
    }
    
    private static UiAsset getLeftArrowButton() {
        return UiAsset.get("ui/buttons/back-button.png", 0, 0,28,42, false);
    }
    
    private static UiAsset getRightArrowButton() {
        return UiAsset.get("ui/buttons/forward-button.png", 0, 0,28,42, false);
    }
    
    /**
     * Builds the path from the category directory, the asset id twice and the level; for example,
     * id "tower" at level 3 gives <dir>/tower/tower-l3.png.
     */
    public static GameAssetManager.TextureAsset getAnimatedDefensiveUnitImage(Asset asset, int currentLevel) {
        return GameAssetManager.TextureAsset.get(Config.getAssetDirectory(asset.getAssetCategory().id) + "/" + asset.id + "/" + asset.id + "-l" + currentLevel + ".png", false);
    }
    
    public static TextureAssetImage getTextureAssetBuilding(Asset asset, int currentLevel) {
        GameAssetManager.TextureAsset unitImage;
        // Animated defensive units use the per-level picture; every other asset uses the last
        // state's tiled texture for that level, and both fall back to the market texture.
        if (asset.isDefense() && asset.hasAnimations())
            unitImage = getAnimatedDefensiveUnitImage(asset, currentLevel);
        else
            unitImage = asset.getLastState().getTiledAsset(currentLevel);
        GameAssetManager.TextureAsset fallBackImage = asset.getMarketTextureAsset();
        TextureAssetImage unitIconImage = new TextureAssetImage(unitImage, fallBackImage, true);
        return unitIconImage;
    }
    
    public TextureAssetImage getInfoTextureAsset() {
        // While a skin is previewed, shows that skin's market texture with the plain market
        // texture as fallback; otherwise shows the building picture at currentLevel.
        return currentSkinOnUi != null ? new TextureAssetImage(asset.getSkinMarketTextureAsset(currentSkinOnUi), asset.getMarketTextureAsset(), true) : getTextureAssetBuilding(asset, currentLevel);
    }
    
    
    public ShopItemInfo(UserAsset userAsset){
        // Level and skin come from the user's asset; the skin list must be filled before
        // initializeAll, because the image column reads it.
        super(UnitTrainingInfo.getBgAsset(), WidgetId.SHOP_ITEM_INFO);        
        this.userAsset = userAsset; 
        this.asset = userAsset.getAsset();
        this.currentLevel = userAsset.getLevel();
        currentSkinOnUi = this.userAsset.getCurrentSkin();
        initAvailableSkinsList();
        initializeAll();
    }
    
    public ShopItemInfo(String assetId, Integer currentLevel){
        // No userAsset is set and initAvailableSkinsList is not called, so availableSkins stays
        // empty and initializeImageContainer draws only the picture.
        super(UnitTrainingInfo.getBgAsset(), WidgetId.SHOP_ITEM_INFO);        
        this.asset = AssetHelper.getAsset(assetId);
        this.currentLevel = currentLevel;
        initializeAll();
    }
    
    
    public void initAvailableSkinsList() {
       // Needs a non-null userAsset. It appends without clearing the list first, and the
       // constructor calls it once. Duplicates are found by id: general [a,b] and unlocked [b,c]
       // give [a,b,c].
       List<AssetSkin> generalSkins = userAsset.getAsset().getSkins();
       List<AssetSkin> unlockedSkins = userAsset.getUnlockedSkins();
       for(AssetSkin skin : generalSkins){
           availableSkins.add(skin);
       }
       // Unlocked skins that are not among the asset's general skins are appended
       boolean addSkin = true;
       for(AssetSkin unlockedSkin : unlockedSkins) {
           for(AssetSkin skin : generalSkins){
               if(unlockedSkin.id.equals(skin.id)){
                   addSkin = false;
                   break;
               }
           }
           if(addSkin)
               availableSkins.add(unlockedSkin);
           // Reset so the next unlocked skin starts out as a candidate again.
           addSkin = true;
       }
    }
    
    public void initialize() {
    }
    
    public static CustomProgressBar getRowProgressBar(int maximumValue, int currentLevelValue, int nextLevelVaue){
        // Callers pass the stat at the max level as maximumValue, so the bar shows the current and
        // next values against the top level.
        return new CustomProgressBar(getBgProgressBarAsset(), getProgressBarLowerFillAsset(), getProgressBarUpperFillAsset(), getProgressBarLowerFillAsset(), null,0, maximumValue, currentLevelValue, nextLevelVaue, UIProperties.ONE.getValue(), 0); 
    }
    
    
    
    public static Container getTopRow(){
        // Header row above the stats: the blank label and the empty container fill the first two
        // columns, so the two headings sit over the value columns.
        Container statsRow = new Container();        
        Label leftLabel = new CustomLabel("", KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMBLUE));
        statsRow.add(leftLabel).width(UIProperties.SIXTY.getValue()).left().padLeft(UIProperties.TWENTY.getValue()).top();
        
        Container progressBarContainer = new Container();
        statsRow.add(progressBarContainer).width(UIProperties.ONE_HUNDRED_AND_FOURTY.getValue()).left().padLeft(UIProperties.TWO.getValue());
        Label.LabelStyle textStyle = KiwiGame.getSkin().getHybrea11LabelStyle(CustomSkin.FontColor.CUSTOMBLUEDARK);
        Label currentLevelText = new CustomLabel(UiText.CURRENT.getText(), textStyle);
        // libGDX Align values: 16 is right for the label, and 2 is top for its lines.
        currentLevelText.setAlignment(16, 2);
        statsRow.add(currentLevelText).width(UIProperties.SIXTY_SIX.getValue()).padRight(UIProperties.TWELVE.getValue()).padBottom(UIProperties.FOUR.getValue());
        Label nextLevelText = new CustomLabel(UiText.NEXT.getText(), textStyle);
        nextLevelText.setAlignment(16);
        statsRow.add(nextLevelText).width(UIProperties.SEVENTY.getValue()).padBottom(UIProperties.FOUR.getValue());
        return statsRow;
    }
    
    public static Container getStatsRow(UiAsset bgUiAsset, String leftText, int currentProgress, int nextLevel, int maxProgress, boolean currentLevelBoosted){
        Container statsRow;
        // Rows without a current value stay empty
        if (currentProgress <= 0) {
            statsRow = new Container();
            return statsRow;
        }     
        if(bgUiAsset != null)
            statsRow = new Container(bgUiAsset);
        else
            statsRow = new Container();
       
        Label leftLabel = new CustomLabel(leftText, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMBLUE));
        leftLabel.setAlignment(8);
        leftLabel.setWrap(true);
        statsRow.add(leftLabel).width(UIProperties.ONE_HUNDRED.getValue()).left().padLeft(UIProperties.FOUR.getValue()).top().padTop(UIProperties.TWO.getValue()).padBottom(UIProperties.EIGHT.getValue());
        
        Container progressBarContainer = new Container();
        // The bar is only drawn when the max-level value is positive; otherwise the column keeps
        // its width but stays blank.
        if (maxProgress > 0) {
            progressBarContainer.add(getRowProgressBar(maxProgress, currentProgress, nextLevel)).expand().left();
        }
        statsRow.add(progressBarContainer).width(UIProperties.ONE_HUNDRED_AND_EIGHT.getValue()).left();
        CustomSkin.FontColor color = CustomSkin.FontColor.CUSTOMBLUELIGHT;
        // Only the current value turns green when boosted, even though callers scale the next
        // value too.
        if(currentLevelBoosted)
            color = CustomSkin.FontColor.CRYSTALGREEN;
        Label currentLevelText = new CustomLabel(currentProgress + "", KiwiGame.getSkin().getHybrea14LabelStyle(color,true));
        if (currentProgress <= 0)
            currentLevelText.setText("NA");
        currentLevelText.setAlignment(16);
        statsRow.add(currentLevelText).width(UIProperties.EIGHTY.getValue()).padRight(UIProperties.TEN.getValue());
        
        Label nextLevelText = new CustomLabel(nextLevel + "", KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMBLUELIGHT,true));
        // When the next value is zero or less, NA is shown instead of the number.
        if (nextLevel <= 0)
            nextLevelText.setText("NA");
        nextLevelText.setAlignment(16);
        statsRow.add(nextLevelText).width(UIProperties.SIXTY_SIX.getValue()).padRight(UIProperties.FOUR.getValue()).padLeft(UIProperties.SIX.getValue());
        
        return statsRow;
    }
    
   
    
    protected void initializeAll() {
        // The popup is cleared first, so rebuilding does not stack a second layout; the subtitle
        // reads the level text plus currentLevel.
        this.clear();
        initTitleSubTitleAndCloseButton(asset.name, LabelStyleName.RESEARCH_DETAIL_POPUP_TITLE.getName(), UiText.LEVEL.getText() + " " + currentLevel, LabelStyleName.RESEARCH_DETAIL_POPUP_SUBTITLE.getName());
        this.titleLabel.setText(asset.name, true, true, false);                
        // Both builders fill the shared imageContainer and detailContainer fields, which
        // initFinalContainer then places side by side.
        initializeImageContainer();
        initializeDetailContainer();
        this.initFinalContainer();
        add(finalContainer).expand().fill().padLeft(UIProperties.FOURTEEN.getValue()).padRight(UIProperties.TWENTY_SIX.getValue()).padTop(UIProperties.SIX.getValue()).padBottom(UIProperties.TWENTY_SIX.getValue());
        titleLabel.drawShadow(Color.WHITE);
        subTitleLabel.drawShadow(Color.WHITE);
    }
    
    protected void reInitOnSkinUpdate() {
        // Only the image column is rebuilt; the title, stats and description keep what
        // initializeAll drew.
        initializeImageContainer();
    }
    
    protected void initFinalContainer(){
        finalContainer.clear();
        // The extra 50 bottom padding under the image applies only when the user asset has neither
        // general nor unlocked skins, or when there is no user asset. These are exactly the cases
        // where availableSkins is empty and no skin buttons are drawn.
        if(userAsset != null && (!userAsset.getAsset().getSkins().isEmpty() || !userAsset.getUnlockedSkins().isEmpty()))
            finalContainer.add(imageContainer).expand().bottom().width(UIProperties.TWO_HUNDRED_SIXTY_FIVE.getValue());
        else
            finalContainer.add(imageContainer).expand().bottom().width(UIProperties.TWO_HUNDRED_SIXTY_FIVE.getValue()).padBottom(UIProperties.FIFTY.getValue());
        
        // On high resolution the detail column gets an extra top padding of four.
        if (Config.HIGH_RESOLUTION)
            finalContainer.add(detailContainer).expand().fill().padLeft(UIProperties.FOURTEEN.getValue()).padTop(UIProperties.FOUR.getValue());
        else
            finalContainer.add(detailContainer).expand().fill().padLeft(UIProperties.FOURTEEN.getValue());
    }
    
    
    
    protected void initializeDetailContainer() {
        detailContainer.clear();        
        final int maxLevel = asset.getLastState().getMaxLevel();
        // The next level is clamped to the max level: with max 5 and current 5, next becomes 5, so
        // both columns show the same value.
        int nextLevel = currentLevel + 1;
        if (nextLevel > maxLevel)
            nextLevel = maxLevel;
       
        
        // One charge variable is reused for all three stats; it is reassigned only when there is a
        // user asset.
        float charge = 0;
        
        detailContainer.add(getTopRow());
        
        int currentHealth = asset.getHealth(currentLevel);
        int nextHealth = asset.getHealth(nextLevel);
        int maxLevelHealth = asset.getHealth(maxLevel);
        if(userAsset != null)
            charge = UserCharge.getCharge(userAsset, UserAssetPropertyName.HEALTH);
        // Health counts as boosted when the charge is positive. For example, health 400 with
        // charge 0.25 gives (int)(400*1.25)=500, and the cast truncates any fraction.
        boolean healthBoosted = charge > 0;
        if(healthBoosted){
            currentHealth = (int)(currentHealth * (1 + charge));
            nextHealth = (int)(nextHealth  * (1 + charge));
            maxLevelHealth = (int)(maxLevelHealth * (1+ charge));
        }
        detailContainer.add(getStatsRow(null, UiText.HEALTH.getText(), currentHealth, nextHealth, maxLevelHealth, healthBoosted)).top();
        
        // The default of -1 for a missing capacity property makes getStatsRow return an empty row.
        int currentStorageCapacity = asset.getLastState().getIntProperty("capacity", -1, currentLevel);
        int nextStorageCapacity = asset.getLastState().getIntProperty("capacity", -1, nextLevel);
        int maxStorageCapacity = asset.getLastState().getIntProperty("capacity", -1, maxLevel);
        if(userAsset != null) {
            charge = UserCharge.getCharge(userAsset, UserAssetPropertyName.CAPACITY);
        }
        Array<UserCharge> charges = null;
        if (userAsset != null)
            charges = UserCharge.UserChargeSource.BOOSTS.getChargeForTargetAndProperty(userAsset, UserAssetPropertyName.CAPACITY);
        // For capacity, the boost flag comes from whether BOOSTS charges exist, while the
        // multiplier is the value from UserCharge.getCharge.
        boolean capacityBoosted = charges != null && charges.size > 0;
        if(capacityBoosted){
            currentStorageCapacity = (int)(currentStorageCapacity * (1 + charge));
            nextStorageCapacity = (int)(nextStorageCapacity  * (1 + charge));
            maxStorageCapacity = (int)(maxStorageCapacity * (1+ charge));
        }        
        detailContainer.add(getStatsRow(getBgRowAsset(), UiText.STORAGE_CAPACITY.getText(), currentStorageCapacity, nextStorageCapacity, maxStorageCapacity, capacityBoosted)).top();
        
        // Production rate is stored as a float and truncated to int, so 2.7 is shown as 2.
        int currentProductionRate = (int)asset.getLastState().getFloatProperty("productionrate", -1, currentLevel);
        int nextProductionRate = (int)asset.getLastState().getFloatProperty("productionrate", -1, nextLevel);
        int maxProductionRate = (int)asset.getLastState().getFloatProperty("productionrate", -1, maxLevel);
        if (userAsset != null) {
            charge = UserCharge.getCharge(userAsset, UserAssetPropertyName.PRODUCTIONRATE);
            charges = UserCharge.UserChargeSource.BOOSTS.getChargeForTargetAndProperty(userAsset, UserAssetPropertyName.PRODUCTIONRATE);
        }
        // Without a user asset, charges is still null from the capacity step, so this row is shown
        // unboosted.
        boolean productionrateBoosted = charges != null && charges.size > 0;
        if(productionrateBoosted){
            currentProductionRate = (int)(currentProductionRate * (1 + charge));
            nextProductionRate = (int)(nextProductionRate  * (1 + charge));
            maxProductionRate = (int)(maxProductionRate * (1+ charge));
        }
        detailContainer.add(getStatsRow(null, UiText.PRODUCTION_RATE.getText(), currentProductionRate, nextProductionRate, maxProductionRate, productionrateBoosted)).top();
        
        
        
        // The separator is added to the popup itself at fixed coordinates, not to a column, and
        // the clear in initializeAll removes it before each rebuild.
        TextureAssetImage verticalLine = new TextureAssetImage(ResearchDetailPopup.getVerticalSepratorAsset());
        verticalLine.setX(UIProperties.SIX_HUNDRED.getValue());
        verticalLine.setY(UIProperties.ONE_HUNDRED_AND_SIXTY_SIX.getValue());
        addActor(verticalLine);
                
        addDescriptionLabel(detailContainer);
    }
    
    
    
    
    protected void initializeImageContainer() {
        // Rebuilds the picture for currentSkinOnUi, then a bar of left arrow, action button and
        // right arrow. The bar's click listener is this popup, so its buttons report to click.
        imageContainer.clear();
        TextureAssetImage unitMarketImage = getInfoTextureAsset();
        imageContainer.addImage(unitMarketImage, 0, 0).size(UIProperties.TWO_HUNDRED_FOURTY_ONE.getValue(), UIProperties.ONE_HUNDRED_AND_EIGHTY_SIX.getValue()).padBottom(UIProperties.FIFTY.getValue());
        Container skinSelectionBar = new Container(this);
        
        if(!availableSkins.isEmpty()){
            skinSelectionBar.addTextButton(getLeftArrowButton(), getLeftArrowButton(), WidgetId.MOVE_LEFT, "", KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24));
            
            // At the default look (index -1) the left arrow is disabled; from index 0, pressing
            // left goes back to the default look.
            if(getSkinIndex() < 0){
                ((TextButton)WidgetId.MOVE_LEFT.getActor()).setDisabled(true);
                ((TextButton)WidgetId.MOVE_LEFT.getActor()).setTouchable(Touchable.disabled);
            }
            
            // Shows a disabled Applied button when the preview matches the applied skin, either
            // both null or the same id.
            if((userAsset.getCurrentSkin() == null && currentSkinOnUi == null)||(userAsset.getCurrentSkin() != null && currentSkinOnUi != null && currentSkinOnUi.id.equals(userAsset.getCurrentSkin().id))){
                skinSelectionBar.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.APPLY_SKIN_BUTTON, UiText.APPLIED.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_21)).padLeft(UIProperties.FIVE.getValue());
                ((TextButton)WidgetId.APPLY_SKIN_BUTTON.getActor()).setDisabled(true);
                ((TextButton)WidgetId.APPLY_SKIN_BUTTON.getActor()).setTouchable(Touchable.disabled);
            } else if(currentSkinOnUi != null && currentSkinOnUi.getCost().size() != 0 && !userAsset.isSkinUnLocked(currentSkinOnUi)) {
                               
                CustomDisablingTextButton buyGoldButton = (CustomDisablingTextButton)skinSelectionBar.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.UNLOCK_SKIN_BUTTON, UiText.UNLOCK.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_21)).padLeft(UIProperties.FIVE.getValue()).getWidget();
                buyGoldButton.getLabel().setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
                buyGoldButton.getLabel().setAlignment(8);
                buyGoldButton.getLabelCell().padLeft(UIProperties.TWENTY_SEVEN.getValue());
               
                // The gold price is read from the skin's cost map. The price label and gold icon
                // are placed at absolute positions inside the button, to the right of its
                // left-aligned text.
                CustomLabel goldCostLabel = new CustomLabel(""+String.valueOf(currentSkinOnUi.getCost().get(DbResource.Resource.GOLD)), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21, true));
                goldCostLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
                goldCostLabel.setAlignment(8);
                goldCostLabel.setX(UIProperties.ONE_HUNDRED_AND_SIXTY.getValue());
                goldCostLabel.setY(UIProperties.TEN.getValue());
                TextureAssetImage goldImage = new TextureAssetImage(UiAsset.POPUP_GOLD_ICON);
                goldImage.setX(UIProperties.ONE_HUNDRED_AND_TWENTY_NINE.getValue());
                goldImage.setY(UIProperties.FOURTEEN.getValue());
                goldImage.size(UIProperties.THIRTY_TWO.getValue(), UIProperties.THIRTY_TWO.getValue());
                buyGoldButton.addActor(goldImage);
                buyGoldButton.addActor(goldCostLabel);
            } else{
                skinSelectionBar.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.APPLY_SKIN_BUTTON, UiText.APPLY.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_21)).padLeft(UIProperties.FIVE.getValue());
            }
            skinSelectionBar.addTextButton(getRightArrowButton(), getRightArrowButton(), WidgetId.MOVE_RIGHT, "", KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24)).padLeft(UIProperties.FIVE.getValue());
            
            // At the last index the right arrow is disabled; with three skins that is index 2,
            // which keeps MOVE_RIGHT's index+1 within the list.
            if(getSkinIndex() == availableSkins.size() - 1){
                ((TextButton)WidgetId.MOVE_RIGHT.getActor()).setDisabled(true);
                ((TextButton)WidgetId.MOVE_RIGHT.getActor()).setTouchable(Touchable.disabled);
            }
        }       
        imageContainer.add(skinSelectionBar).padBottom(-UIProperties.FIVE.getValue()); 
    }

    
    protected void addDescriptionLabel(Container detailContainer) {
        // Uses a default bottom padding of 80.
        addDescriptionLabel(detailContainer, UIProperties.EIGHTY.getValue());
    }
    
    protected void addDescriptionLabel(Container detailContainer, float bottomPadding) {
        VerticalContainer descriptionContainer = new VerticalContainer();
        descriptionContainer.addImage(UnitTrainingInfo.getIconVerticalSeperatorAsset()).expandX().fillX().top().padTop(UIProperties.TEN.getValue());
        String descriptionText = asset.description;
        CustomLabel descriptionTextLabel = new CustomLabel(descriptionText, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMBLUELIGHT), true);
        descriptionTextLabel.setWrap(true);
        descriptionTextLabel.setTouchable(Touchable.disabled);
        // libGDX Align values: 4 is bottom for the label, and 8 is left for its lines.
        descriptionTextLabel.setAlignment(4, 8);
        descriptionContainer.add(descriptionTextLabel).expand().fill().padTop(UIProperties.TEN.getValue());
        detailContainer.add(descriptionContainer).expand().bottom().padBottom(bottomPadding).padLeft(UIProperties.TWELVE.getValue()).padRight(UIProperties.TEN.getValue());
    }
    
    @Override
    protected void pushRequiredTextureAssets() {
    }

    // Returns -1 when the default look (no skin) is shown
    public int getSkinIndex() {
        // Matches by id rather than by reference. It also returns -1 when the previewed skin is
        // not in the list.
        if(currentSkinOnUi != null) {
            for(AssetSkin skin : availableSkins) {
                if(skin.id.equals(currentSkinOnUi.id))
                    return availableSkins.indexOf(skin);
            }
        }        
        return -1;
    }
    
    public void updateSkin(){        
        // Boosts are expired and their effects removed from the associated actor before the skin
        // changes. A null preview resets the user asset to the default look.
        userAsset.expireBoosts(true);
        if(userAsset.associatedActor != null)
            userAsset.associatedActor.removeBoostEffects();
        if(currentSkinOnUi == null){
            UserAsset.updateSkin(userAsset.getAsset().id, null, true);
        }else{
            UserAsset.updateSkin(userAsset.getAsset().id, currentSkinOnUi, false); 
        }
        // The rebuilt bar now finds the preview equal to the applied skin and shows Applied.
        reInitOnSkinUpdate();
    }
    
    @Override
    public void click(WidgetId widgetId) {
        super.click(widgetId);
        switch(widgetId){
            case OK_BUTTON:
                // This case only acts when the click comes after a confirmation was opened: it
                // closes the confirmation, applies the skin and closes this popup.
                if(confirmationPopup != null){
                    confirmationPopup.stash();
                    updateSkin();
                    this.stash();
                }
                break;
            case APPLY_SKIN_BUTTON:
                // Changing the skin expires active boosts, so ask first
                if(userAsset.hasBoosts()){
                    confirmationPopup = new GenericCharacterMessagePopup(UiText.SKIN_CHANGE.getText() ,UiText.SKIN_CHANGE_DESC.getText(), WidgetId.OK_BUTTON, this, true);
                    PopupGroup.addPopUp(confirmationPopup);
                } else {
                    updateSkin();
                }
                break;
            case UNLOCK_SKIN_BUTTON:
                // Only when JamPopup.show returns false does it send the cost to the server,
                // unlock the skin locally and rebuild the bar.
                if(!JamPopup.show(userAsset.getAsset(), currentSkinOnUi.getCost(), JamPopup.JamPopupSource.SKIN, null, null)){
                    ServerApi.assetSkinCost(userAsset, currentSkinOnUi);
                    UserAsset.unlockSkin(userAsset.getAsset().id, currentSkinOnUi); 
                    reInitOnSkinUpdate();
                }
                break;
            case MOVE_LEFT:
                // Steps back one skin; from index 2 it goes to 1, and from index 0 or -1 it goes
                // to the default look.
                if(getSkinIndex() > 0)
                    currentSkinOnUi = availableSkins.get(getSkinIndex()-1);
                else 
                    currentSkinOnUi = null;
                reInitOnSkinUpdate();
                break;
            case MOVE_RIGHT:
                // From the default look (-1) this goes to index 0. The right arrow is disabled at
                // the last index, so this case is never reached from there.
                currentSkinOnUi = availableSkins.get(getSkinIndex()+1); 
                reInitOnSkinUpdate();
                break;
            case CLOSE_BUTTON:
                // Closing also dismisses a pending confirmation so it does not stay on screen.
                if(confirmationPopup != null){
                    confirmationPopup.stash();  
                }                
                break;
        }
    }
    
}
