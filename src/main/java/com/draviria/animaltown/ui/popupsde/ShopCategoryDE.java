/*
 * Builds the shop tiles for one category: the category makes an AssetItemContainerDE for each
 * asset, and its getItemContainer lays out a vertical panel with the asset name, an instance
 * label, the market image, a cost row, the build time and, when needed, a lock overlay. The
 * asset's gold cost picks the layout. A positive gold cost gives the resource background and a
 * gold price row. Any other cost gives the standard background, an info button and steel and fuel
 * figures. Each panel's instance label is stored in the enclosing category's
 * assetInstanceLabelMap, keyed by asset.
 */
package com.draviria.animaltown.ui.popupsde;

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

public class ShopCategoryDE extends ShopCategory {

    public ShopCategoryDE(String categoryId, List<Asset> assets, Shop shop) {
        super(categoryId, assets, shop);
    }

    /**
     * Overridden with an empty body, so this category pushes no texture assets through this hook.
     */
    @Override
    protected void pushRequiredTextureAssets() {
    }

    /**
     * Each item container gets this category as its click listener; the listener argument is not
     * passed on.
     */
    @Override
    protected Container getAssetItemContainer(Asset asset, boolean lazyLoad, IClickListener listner) {
        return new AssetItemContainerDE(asset, lazyLoad, this);
    }

    /**
     * Non-static inner class, so it can reach the enclosing category's assetInstanceLabelMap
     * through ShopCategoryDE.this.
     */
    class AssetItemContainerDE extends ShopCategory.AssetItemContainer {

        Asset asset = null;
        IClickListener parentListner = null;

        public AssetItemContainerDE(Asset asset, boolean lazyLoad, IClickListener listner) {
            super(asset, lazyLoad, listner);
        }

        @Override
        public VerticalContainer getItemContainer(Asset asset, boolean lazyLoad) {
            VerticalContainer item = new VerticalContainer();

            // An asset is gold-type only when it has a GOLD cost with a quantity above zero; a
            // GOLD cost of 0 falls back to the standard layout.
            boolean goldtype = false;
            if (asset.getCost(DbResource.Resource.GOLD) != null && asset.getCost(DbResource.Resource.GOLD).getQuantity() > 0) {
                goldtype = true;
            }
            if (goldtype) {
                item = new VerticalContainer(getShopResourceItemBgAsset(), WidgetId.MARKET_ITEM_PANEL.setSuffix(asset.id));
            } else {
                item = new VerticalContainer(getShopItemBgAsset(), WidgetId.MARKET_ITEM_PANEL.setSuffix(asset.id));
            }
            // Only non-gold panels get the more-info button, a square FOURTY cell pinned top right
            // and wired to getListener().
            if (!goldtype) {
                Container moreInfoContainer = new Container(WidgetId.MORE_INFO.setSuffix(asset.id));
                moreInfoContainer.addListener(getListener());
                moreInfoContainer.addImage(getUnitInfoBtnAsset(), !lazyLoad).expand().top().right();
                item.add(moreInfoContainer).width(UIProperties.FOURTY.getValue()).height(UIProperties.FOURTY.getValue()).expandX().top().right().padTop(UIProperties.SIXTEEN.getValue()).padRight(UIProperties.FIFTY_SIX.getValue());
            }

            // Alignment 1 is libGDX's centre value; the name wraps within the background width
            // minus EIGHTY, and the negative top padding pulls it upward.
            CustomLabel descriptionText = new CustomLabel(asset.name, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18), true);
            Label label = descriptionText;
            label.setAlignment(1);
            ((CustomLabel) item.add(label).top().size(getShopItemBgAsset().getWidth() - UIProperties.EIGHTY.getValue(), UIProperties.FOURTY.getValue())
                    .padRight(UIProperties.FIFTY.getValue()).padTop(-UIProperties.THIRTY_SIX.getValue()).getWidget()).setWrap(true);

            // Starts as a single light grey space and is registered under this asset in the
            // enclosing category's assetInstanceLabelMap.
            Label instanceLabel = (Label) item.addLabel(" ", KiwiGame.getSkin().getHybrea11LabelStyle(CustomSkin.FontColor.WHITE, true)).top().padRight(UIProperties.FIFTY.getValue()).padTop(-UIProperties.ONE.getValue()).getWidget();
            instanceLabel.setColor(Color.LIGHT_GRAY);
            ShopCategoryDE.this.assetInstanceLabelMap.put(asset, instanceLabel);

            // setRequiredAsset receives the market texture even when its file is missing; only the
            // displayed image falls back to the tiled texture of the asset's first state.
            GameAssetManager.TextureAsset unitImage = asset.getMarketTextureAsset();
            setRequiredAsset(unitImage);
            if (!GameAssetManager.TextureAsset.exists(unitImage.getFileName())) {
                unitImage = asset.getFirstState().getTiledAsset();
            }
            TextureAssetImage unitMarketImage = new TextureAssetImage(unitImage);
            Cell<TextureAssetImage> imageCell;
            // Factors above 1 mean the image is smaller than the slot on that axis. For example,
            // with a 200x170 slot, a 400x340 image gives 0.5 and 0.5 and is shrunk, while a
            // 400x100 image gives 0.5 and 1.7 and takes the unscaled branch, because one factor
            // above 1 is enough.
            float scaleX = UIProperties.TWO_HUNDRED.getValue() / unitMarketImage.getWidth();
            float scaleY = UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue() / unitMarketImage.getHeight();
            // Images smaller than the slot are shown unscaled in a fixed-size container; larger ones are scaled down
            if ((scaleX > 1 || scaleY > 1)) {
                Container imageContainer = new Container();
                imageCell = imageContainer.addImage(unitMarketImage, 1, 1, !lazyLoad);
                item.add(imageContainer).size(UIProperties.TWO_HUNDRED.getValue(), UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue()).top().padRight(UIProperties.FOURTY.getValue());
            } else {
                imageCell = item.addImage(unitMarketImage, scaleX, scaleY, !lazyLoad).top().padRight(UIProperties.FOURTY.getValue());
            }

            Container steelFuelHorizontalContainer = new Container();

            // Missing costs stay 0, and the checks below clamp negative quantities to 0, so no
            // cost label shows a negative number.
            int assetFuelCost = 0;
            int assetSteelCost = 0;
            int assetGoldCost = 0;
            if (asset.getCost(DbResource.Resource.FUEL) != null) {
                assetFuelCost = asset.getCost(DbResource.Resource.FUEL).getQuantity();
            }
            if (asset.getCost(DbResource.Resource.STEEL) != null) {
                assetSteelCost = asset.getCost(DbResource.Resource.STEEL).getQuantity();
            }
            if (asset.getCost(DbResource.Resource.GOLD) != null) {
                assetGoldCost = asset.getCost(DbResource.Resource.GOLD).getQuantity();
            }

            if (assetSteelCost <= 0) {
                assetSteelCost = 0;
            }
            if (assetFuelCost <= 0) {
                assetFuelCost = 0;
            }
            if (assetGoldCost <= 0) {
                assetGoldCost = 0;
            }

            // Gold panels show only the gold icon and price in a fixed-size row, and the image
            // cell's padding is adjusted to fit the taller layout.
            if (assetGoldCost > 0) {
                imageCell.padTop(UIProperties.FOURTY.getValue()).padRight(-UIProperties.FOURTY.getValue());
                steelFuelHorizontalContainer.addImage(UiAsset.POPUP_GOLD_ICON);
                Cell<Label> goldLabelCell = steelFuelHorizontalContainer.addLabel("" + assetGoldCost, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18)).expand().center().padBottom(UIProperties.TWO.getValue());
                goldLabelCell.getWidget().setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
                goldLabelCell.getWidget().setAlignment(1);
                item.add(steelFuelHorizontalContainer).width(UIProperties.ONE_HUNDRED_AND_SIX.getValue()).height(UIProperties.THIRTY_FOUR.getValue()).top().padTop(UIProperties.FIFTEEN.getValue()).padRight(UIProperties.TWENTY_EIGHT.getValue());
            } else {
                // Non-gold panels show the steel and fuel costs side by side as bare numbers; a
                // zero cost still prints as 0.
                Label steelLabelCell = (Label) steelFuelHorizontalContainer.addLabel("" + assetSteelCost, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE, true)).width(UIProperties.FIFTY.getValue()).fill().right().padRight(UIProperties.FOURTY_SIX.getValue()).getWidget();
                steelLabelCell.setAlignment(1);
                steelFuelHorizontalContainer.addLabel("" + assetFuelCost, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.OILORANGE, true)).expand();
                item.add(steelFuelHorizontalContainer).fill().height(UIProperties.TWENTY_FOUR.getValue()).top().padRight(UIProperties.SIXTY_EIGHT.getValue()).padLeft(UIProperties.FIFTY_FOUR.getValue()).padTop(-UIProperties.TEN.getValue());
            }

            // The level-1 build time is multiplied by 1000 before formatting, so 90 becomes 90000;
            // helper assets get no time label.
            long buildTime = asset.getBuildTime(1);
            if (!asset.isHelper()) {
                String formattedTime = Utility.getTimeTextFromDuration(buildTime * 1000L);
                item.addLabel(formattedTime, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.TIMERBLUE, true)).expand().top().padTop(UIProperties.EIGHT.getValue()).padRight(UIProperties.TEN.getValue());
            }

            // A level lock takes precedence over the storage lock, so at most one overlay is
            // drawn, and the storage check runs only when the asset is not level-locked.
            boolean locked = false;
            if (isLocked(asset)) {
                Container lockContainer = new Container(getShopItemLockOverlayAsset());
                lockContainer.setX(0);
                lockContainer.setY(0);
                // Every '#' in the text is replaced with the asset's minimum level.
                Label requiredLevelLabel = new CustomLabel(UiText.REQUIRES_USER_LEVEL.getText().replaceAll("#", ("" + asset.minLevel)), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
                requiredLevelLabel.setWrap(true);
                requiredLevelLabel.setAlignment(1);
                lockContainer.add(requiredLevelLabel).expand().fill().width(getShopItemBgAsset().getWidth() - UIProperties.EIGHTY.getValue());
                // addActor places the overlay at 0,0 over the table layout instead of in a cell of
                // its own.
                item.addActor(lockContainer);
                locked = true;
            }
            if (!locked && !JamPopup.checkStorageSpaceEnough(asset)) {
                Container lockContainer = new Container(getShopItemLockOverlayAsset());
                lockContainer.setX(0);
                lockContainer.setY(0);
                Label requiredLevelLabel = new CustomLabel(UiText.UPGRADE_RESOURCE_STORAGE.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
                requiredLevelLabel.setWrap(true);
                requiredLevelLabel.setAlignment(1);
                lockContainer.add(requiredLevelLabel).expand().fill().padTop(UIProperties.TWENTY.getValue()).width(getShopItemBgAsset().getWidth() - UIProperties.EIGHTY.getValue());
                item.addActor(lockContainer);

                // Touch is disabled on the whole panel here, but locked stays false, so the
                // listener setup below still runs.
                item.setTouchable(Touchable.disabled);
            }
            // Level-locked panels get no listener; the others use this container as their
            // listener, also receiving parent events, and additionally take getListener().
            if (!locked) {
                item.setListener(this);
                item.getListener().setReceiveParentEvents(true);
                item.addListener(getListener());
            }
            return item;
        }
    }
}
