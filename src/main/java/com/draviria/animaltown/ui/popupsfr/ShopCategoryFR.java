/*
 * Builds the item cards for one shop category. The category hands each asset to
 * AssetItemContainerFR through getAssetItemContainer. The inner class's getItemContainer then
 * stacks the card: background, an optional info button, the name, a blank instance label, the
 * picture, a cost row, the build time and any lock overlay. Assets with a gold price get the
 * resource background and a single gold amount, while all others show steel and fuel. Free gold
 * offers show a text label instead of an amount.
 */
package com.draviria.animaltown.ui.popupsfr;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.JamPopup;
import com.draviria.animaltown.ui.popups.Shop;
import com.draviria.animaltown.ui.popups.ShopCategory;
import com.draviria.animaltown.util.Utility;

import java.util.List;

/**
 * Shop Category: will contain all asset in single category.
 */
public class ShopCategoryFR extends ShopCategory {

    /**
     * need shop assets list to generate all asset for that.
     * @param categoryId
     * @param assets
     * @param shop
     */
    public ShopCategoryFR(String categoryId , List<Asset> assets, Shop shop) {
        super(categoryId, assets, shop);
    }

    @Override
    protected void addTapjoyGoldCost(Container goldCost) {
        Label goldCostLabel = new CustomLabel(UiText.FREE_TEXT.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14));
        goldCostLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
        goldCost.add(goldCostLabel).expand().center().padBottom(UIProperties.TWO.getValue());
    }

    @Override
    protected void pushRequiredTextureAssets() {

    }
    
    @Override
    protected Container getAssetItemContainer(Asset asset, boolean lazyLoad, IClickListener listner) {
        return new AssetItemContainerFR(asset, lazyLoad, this);
    }
    
    /**
     * Card for one asset; its layout comes entirely from the getItemContainer override below.
     */
    class AssetItemContainerFR extends ShopCategory.AssetItemContainer {
        
        Asset asset = null;
        IClickListener parentListner = null;
        
        public AssetItemContainerFR(Asset asset, boolean lazyLoad, IClickListener listner) {
            super(asset, lazyLoad, listner);
        }

        @Override
        public VerticalContainer getItemContainer(Asset asset, boolean lazyLoad) {
            VerticalContainer item = new VerticalContainer();
            // An asset counts as gold-priced only when it has a GOLD cost above zero. A missing
            // cost, or a quantity of 0 or less, gives the ordinary background.
            boolean goldtype = (asset.getCost(DbResource.Resource.GOLD) != null && asset.getCost(DbResource.Resource.GOLD).getQuantity() > 0);

            if(goldtype){
                item = new VerticalContainer(getShopResourceItemBgAsset(), WidgetId.MARKET_ITEM_PANEL.setSuffix(asset.id));
            }
            else{
                item = new VerticalContainer(getShopItemBgAsset(), WidgetId.MARKET_ITEM_PANEL.setSuffix(asset.id));
            }

            // Only cards without a gold price get the more-info button, in the top right corner.
            // It carries the MORE_INFO id suffixed with the asset id and shares the category's
            // listener.
            if (!goldtype){
                Container moreInfoContainer = new Container(WidgetId.MORE_INFO.setSuffix(asset.id));
                moreInfoContainer.addListener(getListener());


                moreInfoContainer.addImage(getUnitInfoBtnAsset(), !lazyLoad).expand().top().right();
                item.add(moreInfoContainer).width(UIProperties.FOURTY.getValue()).height(UIProperties.FOURTY.getValue()).expandX().top().right().padTop(UIProperties.SIXTEEN.getValue()).padRight(UIProperties.FIFTY_SIX.getValue());
            }
            Label label = new CustomLabel(asset.name, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18), true);
            // Alignment 1 is libGDX's centre. The name wraps inside a box as wide as the
            // background minus EIGHTY, and a negative top pad pulls it upward.
            label.setAlignment(1);
            ((CustomLabel)item.add(label).top().size(getShopItemBgAsset().getWidth() - UIProperties.EIGHTY.getValue(), UIProperties.FOURTY.getValue()).padRight(UIProperties.FIFTY.getValue()).padTop(-UIProperties.THIRTY_SIX.getValue()).getWidget()).setWrap(true);

            // This label starts as a single space and is stored in assetInstanceLabelMap under the
            // asset. Nothing in this method sets its text afterwards.
            Label instanceLabel = (Label)item.addLabel(" " ,KiwiGame.getSkin().getHybrea11LabelStyle(CustomSkin.FontColor.WHITE, true)).top().padRight(UIProperties.FIFTY.getValue()).padTop(-UIProperties.ONE.getValue()).getWidget();
            instanceLabel.setColor(Color.LIGHT_GRAY);
            assetInstanceLabelMap.put(asset, instanceLabel);

            GameAssetManager.TextureAsset unitImage = asset.getMarketTextureAsset();
            setRequiredAsset(unitImage);

            // Falls back to the first state's tiled texture when the market image file does not
            // exist.
            if(!GameAssetManager.TextureAsset.exists(unitImage.getFileName())){
                unitImage = asset.getFirstState().getTiledAsset();
            }

            TextureAssetImage unitMarketImage = new TextureAssetImage(unitImage);
            // Each ratio compares the target box, TWO_HUNDRED by ONE_HUNDRED_AND_SEVENTY, with the
            // image size on that axis.
            float scaleX = UIProperties.TWO_HUNDRED.getValue() / unitMarketImage.getWidth();
            float scaleY = UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue() / unitMarketImage.getHeight();

            Cell<TextureAssetImage> imageCell;
            // For example, an image twice the box size on each axis gives ratios of 0.5 and is
            // drawn at half size. If either ratio is above 1, the image is not enlarged: it is
            // drawn at scale 1 inside a container fixed to the box size.
            if(scaleX > 1 || scaleY > 1){
                Container imageContainer = new Container();
                imageCell = imageContainer.addImage(unitMarketImage, 1, 1, !lazyLoad);
                item.add(imageContainer).size(UIProperties.TWO_HUNDRED.getValue(), UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue()).top().padRight(UIProperties.FOURTY.getValue());
            }
            else{
                imageCell = item.addImage(unitMarketImage, scaleX,  scaleY, !lazyLoad).top().padRight(UIProperties.FOURTY.getValue());
            }

            Container steelFuelHorizontalContainer = new Container();
            int assetFuelCost = 0;
            int assetSteelCost = 0;
            int assetGoldCost = 0;

            if(asset.getCost(DbResource.Resource.FUEL) != null){
                assetFuelCost = asset.getCost(DbResource.Resource.FUEL).getQuantity();
            }
            if(asset.getCost(DbResource.Resource.STEEL) != null){
                assetSteelCost = asset.getCost(DbResource.Resource.STEEL).getQuantity();
            }
            if(asset.getCost(DbResource.Resource.GOLD) != null){
                assetGoldCost = asset.getCost(DbResource.Resource.GOLD).getQuantity();
            }

            // Negative quantities are clamped to zero. A GOLD cost of -5 therefore reads as 0 and
            // the card uses the steel and fuel row, which matches the goldtype test above.
            if(assetSteelCost <= 0) assetSteelCost = 0;
            if(assetFuelCost <= 0) assetFuelCost = 0;
            if(assetGoldCost <= 0) assetGoldCost = 0;
            // Gold cards move the image down and to the right, then show one gold icon with its
            // amount. Other cards show steel in white and fuel in orange side by side, even when a
            // value is 0.
            if(assetGoldCost > 0){
                imageCell.padTop(UIProperties.FOURTY.getValue()).padRight(-UIProperties.FOURTY.getValue());
                steelFuelHorizontalContainer.addImage(UiAsset.POPUP_GOLD_ICON);
                Cell<Label> goldLabelCell = steelFuelHorizontalContainer.addLabel("" + assetGoldCost, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18)).expand().center().padBottom(UIProperties.TWO.getValue());
                goldLabelCell.getWidget().setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
                goldLabelCell.getWidget().setAlignment(1);
                item.add(steelFuelHorizontalContainer).width(UIProperties.ONE_HUNDRED_AND_SIX.getValue()).height(UIProperties.THIRTY_FOUR.getValue()).top().padTop(UIProperties.FIFTEEN.getValue()).padRight(UIProperties.TWENTY_EIGHT.getValue());
            }else{
                ((Label)steelFuelHorizontalContainer.addLabel("" + assetSteelCost, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE, true)).width(UIProperties.FIFTY.getValue()).fill().right().padRight(UIProperties.FOURTY_SIX.getValue()).getWidget()).setAlignment(1);
                steelFuelHorizontalContainer.addLabel("" + assetFuelCost, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.OILORANGE, true)).expand();
                item.add(steelFuelHorizontalContainer).fill().height(UIProperties.TWENTY_FOUR.getValue()).top().padRight(UIProperties.SIXTY_EIGHT.getValue()).padLeft(UIProperties.FIFTY_FOUR.getValue()).padTop(-UIProperties.TEN.getValue());
            }
            // The level 1 build time is multiplied by 1000 before formatting, so 90 becomes 90000.
            // Helper assets get no timer row.
            long buildTime = asset.getBuildTime(1);
            if(!asset.isHelper()) {
                String formattedTime = Utility.getTimeTextFromDuration(buildTime * 1000l);
                item.addLabel(formattedTime, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.TIMERBLUE, true)).expand().top().padTop(UIProperties.EIGHT.getValue()).padRight(UIProperties.TEN.getValue());
            }

            boolean locked = false;

            // A level-locked card gets an overlay at the card's origin, added on top of the
            // laid-out rows. Its text replaces every # with minLevel, so a minLevel of 7 puts 7
            // wherever # appears.
            if(isLocked(asset)){
                Container lockContainer = new Container(getShopItemLockOverlayAsset());
                lockContainer.setX(0);
                lockContainer.setY(0);
                Label requiredLevelLabel = new CustomLabel(UiText.REQUIRES_USER_LEVEL.getText().replaceAll("#", "" + asset.minLevel), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
                requiredLevelLabel.setWrap(true);
                requiredLevelLabel.setAlignment(1);
                lockContainer.add(requiredLevelLabel).expand().fill().width(getShopItemBgAsset().getWidth() - UIProperties.EIGHTY.getValue());
                item.addActor(lockContainer);
                locked = true;
            }

            // Storage is checked only for cards that are not level-locked, so a card gets at most
            // one overlay. A card blocked by storage is made untouchable but still gets its
            // listener below.
            if(!locked && !JamPopup.checkStorageSpaceEnough(asset)) {
                Container lockContainer = new Container(getShopItemLockOverlayAsset());
                lockContainer.setX(0);
                lockContainer.setY(0);
                Label requiredLevelLabel = new CustomLabel(UiText.UPGRADE_RESOURCE_STORAGE.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
                requiredLevelLabel.setWrap(true);
                requiredLevelLabel.setAlignment(1);
                lockContainer.add(requiredLevelLabel).expand().fill().padTop(UIProperties.TWENTY.getValue()).width(getShopItemBgAsset().getWidth() - UIProperties.EIGHTY.getValue());
                item.addActor(lockContainer);
                item.setTouchable(Touchable.disabled);
            }
            // Only cards without a level lock get the card listener, and that listener is set to
            // receive parent events.
            if(!locked) {
                item.setListener(this);
                item.getListener().setReceiveParentEvents(true);
                item.addListener(getListener());

            }
            return item;
        }
    
    }
}
