/*
 * Builds the tiles of one shop category, each in its own vertical container. The category hands
 * out AssetItemContainerES objects and passes itself as their click listener. For each asset the
 * tile picks a background by whether the asset costs gold, then stacks an optional info button,
 * the name, a placeholder instance label, the market image, a cost row and, except for helpers,
 * the build time. A level lock or a storage shortfall adds an overlay; only a level lock keeps the
 * tile from getting its click listener.
 */
package com.draviria.animaltown.ui.popupses;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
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

public class ShopCategoryES extends ShopCategory{

    public ShopCategoryES(String categoryid, List<Asset> byCategory, Shop parentShop) {
        super(categoryid, byCategory, parentShop);
    }
    /**
     * Has no body, so this category pushes no texture assets from this hook.
     */
    @Override
    protected void pushRequiredTextureAssets() {
    }

    @Override
    protected  Container getAssetItemContainer(Asset asset, boolean lazyLoad, IClickListener listner){
        return new AssetItemContainerES(asset,lazyLoad,this);
    }

    /**
     * Inner class so each tile can use the category's skin assets, listener and
     * assetInstanceLabelMap.
     */
    class AssetItemContainerES extends AssetItemContainer{
        Asset asset =null;
        IClickListener parentListner=null;

        public AssetItemContainerES(Asset asset,boolean lazyLoad,  IClickListener listner) {
            super(asset,lazyLoad,listner);

        }
        @Override
        public VerticalContainer getItemContainer(Asset asset,boolean lazyLoad) {
            VerticalContainer item = new VerticalContainer();
            // A tile counts as gold type only when the gold cost exists and is above zero; an
            // asset costing 50 gold gets the resource background and no info button.
            boolean goldtype = false;
            if ((asset.getCost(DbResource.Resource.GOLD) != null) && asset.getCost(DbResource.Resource.GOLD).getQuantity() > 0) {
                goldtype = true;
            }
            if (goldtype){
                item = new VerticalContainer(getShopResourceItemBgAsset(), WidgetId.MARKET_ITEM_PANEL.setSuffix(asset.id));
            }
            else {
                item = new VerticalContainer(getShopItemBgAsset(), WidgetId.MARKET_ITEM_PANEL.setSuffix(asset.id));
            }
            // Only non-gold tiles get the more-info button, pinned to the top right.
            if(!goldtype){
                Container moreInfoContainer = new Container(WidgetId.MORE_INFO.setSuffix(asset.id));
                moreInfoContainer.addListener(getListener());
                moreInfoContainer.addImage(getUnitInfoBtnAsset(),!lazyLoad).expand().top().right();

                item.add(moreInfoContainer).width(UIProperties.FOURTY.getValue()).height(UIProperties.FOURTY.getValue()).expandX().top().right().padTop(UIProperties.SIXTEEN.getValue()).padRight(UIProperties.FIFTY_SIX.getValue());
            }

            Label label = new CustomLabel(asset.name,KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18),true);
            // The name wraps inside the background width minus EIGHTY, so long names break onto a
            // second line instead of widening the tile.
            label.setAlignment(Align.center);
            ((Label) item.add(label).top().size(getShopItemBgAsset().getWidth() - UIProperties.EIGHTY.getValue(), UIProperties.FOURTY.getValue()).padRight(UIProperties.FIFTY.getValue()).padTop(-UIProperties.THIRTY_SIX.getValue()).getWidget()).setWrap(true);
            Label instanceLabel;
            // Starts as a single space and is stored in assetInstanceLabelMap under the asset, so
            // its text can be set later by looking up the asset.
            instanceLabel=(Label)item.addLabel(" ", KiwiGame.getSkin().getHybrea11LabelStyle(CustomSkin.FontColor.WHITE, true)).top().padRight(UIProperties.FIFTY.getValue()).padTop(-UIProperties.ONE.getValue()).getWidget();
            instanceLabel.setColor(Color.LIGHT_GRAY);
            assetInstanceLabelMap.put(asset,instanceLabel);

            GameAssetManager.TextureAsset unitImage = asset.getMarketTextureAsset();
            // Registers the market texture even when the fallback below replaces it for display.
            setRequiredAsset(unitImage);

            // When the market texture file is missing, the first state's tiled texture is shown
            // instead.
            if(!GameAssetManager.TextureAsset.exists(unitImage.getFileName())) {
                unitImage = asset.getFirstState().getTiledAsset();
            }
            TextureAssetImage unitMarketImage = new TextureAssetImage(unitImage);

            // Each axis is scaled on its own, so the image is fitted to the slot without keeping
            // its aspect ratio.
            float scaleX = UIProperties.TWO_HUNDRED.getValue() / unitMarketImage.getWidth();
            float scaleY = UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue() / unitMarketImage.getHeight();
            Cell<TextureAssetImage> imageCell;
            // image larger than the slot: keep it unscaled inside a fixed-size container
            if(scaleX > 1 || scaleY > 1) {
                Container imageContainer = new Container();
                imageCell = imageContainer.addImage(unitMarketImage,1,1, !lazyLoad);
                item.add(imageContainer).size(UIProperties.TWO_HUNDRED.getValue(),UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue()).top().padRight(UIProperties.FOURTY.getValue());
            } else {
                // Both factors are at most 1 here, so the image is at least slot-sized and is
                // shrunk to fit; one twice the slot width gets scaleX 0.5.
                imageCell = item.addImage(unitMarketImage, scaleX, scaleY, !lazyLoad).top().padRight(UIProperties.FOURTY.getValue());
            }

            Container steelFuelHorizontalContainer = new Container();
            // A missing cost leaves its amount at zero, and the checks below also turn negative
            // amounts into zero, so steel of -5 is shown as 0.
            int assetFuelCost = 0;
            int assetSteelCost = 0;
            int assetGoldCost = 0;

            if(asset.getCost(DbResource.Resource.FUEL)!=null){
                assetFuelCost = asset.getCost(DbResource.Resource.FUEL).getQuantity();
            }

            if (asset.getCost(DbResource.Resource.STEEL) != null){
                assetSteelCost = asset.getCost(DbResource.Resource.STEEL).getQuantity();
            }

            if (asset.getCost(DbResource.Resource.GOLD) != null){
                assetGoldCost = asset.getCost(DbResource.Resource.GOLD).getQuantity();
            }
            if(assetSteelCost <= 0) {
                assetSteelCost = 0;
            }
            if(assetFuelCost <= 0) {
                assetFuelCost = 0;
            }
            if(assetGoldCost <= 0) {
                assetGoldCost = 0;
            }

            // Gold tiles shift the image down and right and show a gold icon with the amount in
            // gold-yellow; the cell named steelLabelCell holds the gold amount.
            if (assetGoldCost > 0){
                imageCell.padTop(UIProperties.FOURTY.getValue()).padRight(-UIProperties.FOURTY.getValue());
                steelFuelHorizontalContainer.addImage(UiAsset.POPUP_GOLD_ICON);
                Cell<Label> steelLabelCell = steelFuelHorizontalContainer.addLabel(""+assetGoldCost,KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18)).expand().center().padBottom( UIProperties.TWO.getValue());

                steelLabelCell.getWidget().setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
                steelLabelCell.getWidget().setAlignment(Align.center);
                item.add(steelFuelHorizontalContainer).width(UIProperties.ONE_HUNDRED_AND_SIX.getValue()).height(UIProperties.THIRTY_FIVE.getValue()).top().padTop(UIProperties.TWENTY.getValue()).padRight(UIProperties.TWENTY_EIGHT.getValue());
            }
            else{
                // Tiles without gold show steel then fuel, white and orange, including zero
                // amounts as "0".
                Label steelLbl = (Label)steelFuelHorizontalContainer.addLabel(""+assetSteelCost, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE, true)).width(UIProperties.FIFTY.getValue()).fill().right().padRight(UIProperties.FOURTY_SIX.getValue()).getWidget();
                steelLbl.setAlignment(Align.center);
                steelFuelHorizontalContainer.addLabel(""+assetFuelCost, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.OILORANGE, true)).expand();

                item.add(steelFuelHorizontalContainer).fill().height(UIProperties.TWENTY_FOUR.getValue()).top().padRight(UIProperties.SIXTY_EIGHT.getValue()).padLeft(UIProperties.FIFTY_FOUR.getValue()).padTop(-UIProperties.TEN.getValue());
            }

            // Uses the level-1 build time in seconds; 1000L keeps the millisecond product in long,
            // so 90 seconds becomes 90000 ms before formatting.
            long buildTime = asset.getBuildTime(1);   //building time is in seconds
            if (!asset.isHelper()){
                String formattedTime = Utility.getTimeTextFromDuration(1000L * buildTime);
                item.addLabel(formattedTime, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.TIMERBLUE, true)).expand().top().padTop(UIProperties.EIGHT.getValue()).padRight(UIProperties.TEN.getValue());
            }

            // Every "#" in the text is replaced by minLevel, so minLevel 5 puts 5 in place of each
            // mark.
            boolean locked = false;
            if(isLocked(asset)){
                Container lockContainer = new Container(getShopItemLockOverlayAsset());
                lockContainer.setX(0f);
                lockContainer.setY(0f);
                Label requiredLevelLabel = new CustomLabel(UiText.REQUIRES_USER_LEVEL.getText().replaceAll("#",""+asset.minLevel),KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
                requiredLevelLabel.setWrap(true);
                requiredLevelLabel.setAlignment(Align.center);
                lockContainer.add(requiredLevelLabel).expand().fill().width(getShopItemBgAsset().getWidth() - UIProperties.EIGHTY.getValue());
                item.addActor(lockContainer);
                locked = true;
            }

            // Checked only for unlocked assets, so at most one overlay is added; the tile stops
            // taking touches but still gets its listener below.
            if(!locked && !JamPopup.checkStorageSpaceEnough(asset)){
                Container lockContainer = new Container(getShopItemLockOverlayAsset());
                lockContainer.setX(0f);
                lockContainer.setY(0f);
                Label requiredLevelLabel = new CustomLabel(UiText.UPGRADE_RESOURCE_STORAGE.getText(),KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
                requiredLevelLabel.setWrap(true);
                requiredLevelLabel.setAlignment(Align.center);
                lockContainer.add(requiredLevelLabel).expand().fill().padTop(UIProperties.TWENTY.getValue()).width(getShopItemBgAsset().getWidth() - UIProperties.EIGHTY.getValue());
                item.addActor(lockContainer);
                item.setTouchable(Touchable.disabled);
            }

            // Level-locked tiles get no click listener; setReceiveParentEvents lets the listener
            // take events that target the tile's children.
            if(!locked) {
                item.setListener(this);
                item.getListener().setReceiveParentEvents(true);
                item.addListener(getListener());
            }
            return item;
        }

    }
}
