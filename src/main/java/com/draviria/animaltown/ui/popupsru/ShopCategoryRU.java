/*
 * A shop category that builds each asset's tile itself through a nested container class.
 * getAssetItemContainer wraps each asset in AssetItemContainerRU, and its getItemContainer builds
 * the tile from top to bottom: background, optional info button, name, an empty instance label, a
 * fitted image, a cost row, the build time and any lock overlay. An asset with a positive gold
 * cost is styled as a gold item. That changes the background, hides the info button and replaces
 * the steel and fuel row with a single gold amount. Click listeners are attached only to tiles
 * that are not level-locked.
 */
package com.draviria.animaltown.ui.popupsru;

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

public class ShopCategoryRU extends ShopCategory {

    public ShopCategoryRU(String categoryId, List<Asset> assets, Shop shopRef) {
        super(categoryId, assets, shopRef);
    }
    
    /**
     * The override has an empty body, so this category pushes no textures through this hook.
     */
    @Override
    protected void pushRequiredTextureAssets() {
    }
    
    @Override
    protected Container getAssetItemContainer(Asset asset, boolean lazyLoad, IClickListener listner) {
        // This category is passed as the click listener of the new container.
        return new AssetItemContainerRU(asset, lazyLoad, this); 
    }
    
    class AssetItemContainerRU extends AssetItemContainer {
        Asset asset = null;
        IClickListener parentListner = null;

        public AssetItemContainerRU(Asset asset, boolean lazyLoad, IClickListener listner) {
            super(asset, lazyLoad, listner);
       }
        
        @Override 
        public VerticalContainer getItemContainer(Asset asset, boolean lazyLoad) {
            VerticalContainer item = new VerticalContainer();
            boolean goldtype = false;
            // Gold styling needs a gold cost that is present and above zero. A gold cost of 0 or
            // below falls through to the normal background and the steel/fuel row.
            if(asset.getCost(DbResource.Resource.GOLD) != null && asset.getCost(DbResource.Resource.GOLD).getQuantity() > 0){
                goldtype = true;
            }
            if(goldtype){
                item =new VerticalContainer(getShopResourceItemBgAsset(), WidgetId.MARKET_ITEM_PANEL.setSuffix(asset.id));
            }else {
                item =new VerticalContainer(getShopItemBgAsset(), WidgetId.MARKET_ITEM_PANEL.setSuffix(asset.id));
            }
            //info button
            if(!goldtype){
                // The info button's id carries the asset id as a suffix, so each tile's button can
                // be told apart when it is clicked.
                Container moreInfoContainer = new Container(WidgetId.MORE_INFO.setSuffix(asset.id));
                moreInfoContainer.addListener(getListener());
                moreInfoContainer.addImage(getUnitInfoBtnAsset(),!lazyLoad).expand().top().right();
                item.add(moreInfoContainer).width(UIProperties.FOURTY.getValue()).height(UIProperties.FOURTY.getValue()).expandX().top().right().padTop(UIProperties.SIXTEEN.getValue()).padRight(UIProperties.FIFTY_SIX.getValue());
            }
            
            Label label = new CustomLabel(asset.name, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18), true);
            label.setAlignment(1);
            ((CustomLabel)item.add(label).top().size(getShopItemBgAsset().getWidth() - UIProperties.EIGHTY.getValue(),  UIProperties.FOURTY.getValue()).padRight(UIProperties.FIFTY.getValue()).padTop(-UIProperties.THIRTY_SIX.getValue()).getWidget()).setWrap(true);
            //empty text
            Label instanceLabel = (Label) item.addLabel(" ", KiwiGame.getSkin().getHybrea11LabelStyle(CustomSkin.FontColor.WHITE, true)).top().padRight(UIProperties.FIFTY.getValue()).padTop(-UIProperties.ONE.getValue()).getWidget();
            instanceLabel.setColor(Color.LIGHT_GRAY);
            assetInstanceLabelMap.put(asset,instanceLabel);
            
            GameAssetManager.TextureAsset unitImage = asset.getMarketTextureAsset();
            // The market texture is registered as required before its file is checked, so the
            // registration happens even when the fallback below is used.
            setRequiredAsset(unitImage);
            // When the market texture file is missing, the image comes from the tiled asset of the
            // asset's first state.
            if(!GameAssetManager.TextureAsset.exists(unitImage.getFileName())){
                unitImage = asset.getFirstState().getTiledAsset();
            }
            TextureAssetImage unitMarketImage = new TextureAssetImage(unitImage);
            
            // Each scale is the target box (200 by 170) divided by the image size. For example, a
            // 400 by 340 image gives 0.5 and 0.5. The two axes are scaled independently, so a
            // different aspect ratio stretches the image.
            float scaleX = UIProperties.TWO_HUNDRED.getValue() / unitMarketImage.getWidth();
            float scaleY = UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue() / unitMarketImage.getHeight();
            Cell<TextureAssetImage> imageCell;
            //image
            if (scaleX > 1.0f || scaleY > 1.0f) {
                Container imageContainer = new Container();
                imageCell = imageContainer.addImage(unitMarketImage, 1.0f, 1.0f, !lazyLoad);
                item.add(imageContainer).size(UIProperties.TWO_HUNDRED.getValue(), UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue()).top().padRight(UIProperties.FOURTY.getValue());
            }else {
                 imageCell = item.addImage(unitMarketImage, scaleX, scaleY, !lazyLoad).top().padRight(UIProperties.FOURTY.getValue());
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
            // A missing cost already counts as 0. These lines also clamp negative quantities to 0,
            // so the labels never show a value below zero.
            assetSteelCost =assetSteelCost > 0 ? assetSteelCost:0;
            assetFuelCost =assetFuelCost > 0 ? assetFuelCost :0;
            assetGoldCost =assetGoldCost > 0 ? assetGoldCost :0;
            //gold
            if(assetGoldCost > 0){
                // Gold tiles have no info button row, so the image is pushed down 40 units and its
                // right padding is reversed to re-centre it.
                imageCell.padTop(UIProperties.FOURTY.getValue()).padRight(-UIProperties.FOURTY.getValue());
                steelFuelHorizontalContainer.addImage(UiAsset.POPUP_GOLD_ICON);
                // The cell is named steelLabelCell, but it holds the gold amount, shown in
                // gold-yellow and centred next to the gold icon.
                Cell<Label> steelLabelCell = steelFuelHorizontalContainer.addLabel(assetGoldCost +"", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18)).expand().center().padBottom(UIProperties.TWO.getValue());
                steelLabelCell.getWidget().setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
                steelLabelCell.getWidget().setAlignment(1);
                item.add(steelFuelHorizontalContainer).width(UIProperties.ONE_HUNDRED_AND_SIX.getValue()).height(UIProperties.THIRTY_FOUR.getValue()).top().padTop(UIProperties.FIFTEEN.getValue()).padRight(UIProperties.TWENTY_EIGHT.getValue());
            }else{
                //steel
                Label steelLabel = (Label) steelFuelHorizontalContainer.addLabel(assetSteelCost +"", KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE, true)).width(UIProperties.FIFTY.getValue()).fill().right().padRight(UIProperties.FOURTY_SIX.getValue()).getWidget();
                steelLabel.setAlignment(1);
                //fuel
                steelFuelHorizontalContainer.addLabel(assetFuelCost +"", KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.OILORANGE, true)).expand();
                item.add(steelFuelHorizontalContainer).fill().height(UIProperties.TWENTY_FOUR.getValue()).top().padRight(UIProperties.SIXTY_EIGHT.getValue()).padLeft(UIProperties.FIFTY_FOUR.getValue()).padTop(-UIProperties.TEN.getValue());
            }
            
            // The build time at level 1 is multiplied by 1000 as a long, so the product cannot
            // overflow int before it is formatted.
            long buildTime =  asset.getBuildTime(1);
            
            // Helper assets get no build-time line at all.
            if (!asset.isHelper()) { 
                String formattedTime = Utility.getTimeTextFromDuration(buildTime * 1000L);
                item.addLabel(formattedTime, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.TIMERBLUE , true)).expand().top().padTop(UIProperties.EIGHT.getValue()).padRight(UIProperties.TEN.getValue());
            }
            
            boolean locked = false;
            // A level-locked tile gets an overlay anchored at the tile origin. Every "#" in the
            // required-level text is replaced with the asset's minimum level.
            if (isLocked(asset)) {
                Container lockContainer = new Container(getShopItemLockOverlayAsset());
                lockContainer.setX(0f);
                lockContainer.setY(0f);
                Label requiredLevelLabel = new CustomLabel(UiText.REQUIRES_USER_LEVEL.getText().replaceAll("#", ""+asset.minLevel), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
                requiredLevelLabel.setWrap(true);
                requiredLevelLabel.setAlignment(1);
                lockContainer.add(requiredLevelLabel).expand().fill().width(getShopItemBgAsset().getWidth() - UIProperties.EIGHTY.getValue());
                item.addActor(lockContainer);
                locked = true;
            }
            // The storage check runs only for tiles that are not level-locked, so at most one
            // overlay is ever added.
            if (!locked && !JamPopup.checkStorageSpaceEnough(asset))
            {
                Container lockContainer = new Container(getShopItemLockOverlayAsset());
                lockContainer.setX(0f);
                lockContainer.setY(0f);
                Label requiredLevelLabel = new CustomLabel(UiText.UPGRADE_RESOURCE_STORAGE.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
                requiredLevelLabel.setWrap(true);
                requiredLevelLabel.setAlignment(1);
                lockContainer.add(requiredLevelLabel).expand().fill().padTop(UIProperties.TWENTY.getValue()).width(getShopItemBgAsset().getWidth() - UIProperties.EIGHTY.getValue());
                item.addActor(lockContainer);
                // A tile with too little storage stops receiving touches, but it is not marked
                // locked, so the listener below is still attached.
                item.setTouchable(Touchable.disabled);
            }
            // Level-locked tiles stay touchable but get no click listener here. Every other tile
            // forwards clicks to this container and also receives its parent's events.
            if(!locked) {
                item.setListener(this);
                item.getListener().setReceiveParentEvents(true);    
                item.addListener(getListener());
            }
            return item;
        }
        
    }

}
