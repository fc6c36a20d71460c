/*
 * One tile in the sale grid for a single asset. Its widget id carries the asset id as a suffix. It
 * shows the asset's market image under a rotated badge with the discount percentage. A click
 * either shows the jam popup, or starts the purchase and closes the open sale popup.
 */
package com.draviria.animaltown.ui.sale;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.JamPopup;

public class SaleItem extends Container implements IClickListener{

    private VerticalContainer itemContainer;
    private Asset backedAsset;
    Cell<Button> costButton;

    public SaleItem(Asset asset) {
        super(UiAsset.SALE_ITEM_TILE, WidgetId.SALE_ITEM.setSuffix(asset.id));
        this.backedAsset = asset;

        // The inner container is sized to the shop item tile, not to this sale tile's background.
        itemContainer = new VerticalContainer(UiAsset.SHOP_ITEM_TILE.getWidth(), UiAsset.SHOP_ITEM_TILE.getHeight());
        add(itemContainer).expand().fill().center();

        initContents();
    }

    private void initContents(){
        Group saleIconGroup = getIconSaleGroup(backedAsset);
        saleIconGroup.setX(13);
        // Places the badge near the top-left corner: tile height minus three eighths of the icon
        // height, plus 7.
        saleIconGroup.setY(getHeight() - (UiAsset.SALE_ICON.getHeight() * 3 / 8) + 7);
        itemContainer.addActor(saleIconGroup);

        TextureAssetImage marketImage = new TextureAssetImage(backedAsset.getMarketTextureAsset());
        marketImage.setScale(0.6f);
        marketImage.setX(9);
        marketImage.setY(36);
        itemContainer.addActor(marketImage);
        removeRequiredImage(marketImage);

        setListener(this);
    }


    public static Group getIconSaleGroup(Asset asset) {
        Group saleIconGroup = new Group();
        TextureAssetImage saleIcon = new TextureAssetImage(UiAsset.SALE_ICON);
        // Centring the icon on the group's origin makes the 30 degree rotation turn the badge
        // about its middle.
        saleIcon.setX(-UiAsset.SALE_ICON.getWidth() / 2);
        saleIcon.setY(-UiAsset.SALE_ICON.getHeight() / 2 - 2);
        saleIconGroup.addActor(saleIcon);
        saleIconGroup.setRotation(30f);

        // A saleDiscount of 20 gives "20%" and "OFF!" on two lines.
        Label discount = new CustomLabel(asset.saleDiscount + "%\nOFF!", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
        discount.setX(-UiAsset.SALE_ICON.getWidth() / 3 - 3);
        discount.setY(-UiAsset.SALE_ICON.getHeight() / 3 - 5);
        saleIconGroup.addActor(discount);

        return saleIconGroup;
    }

    @Override
    public void click(WidgetId widgetId) {
        // The purchase starts and the sale popup closes only when JamPopup.show returns false.
        // Otherwise this click does nothing more.
        if (!JamPopup.show(backedAsset, null, 0, JamPopup.JamPopupSource.MARKET, "", "")) {
            backedAsset.startPurchase();
            BaseSalePopUp.removeSalePopUp();
        }
    }

    @Override
    public void doubleClick(WidgetId widgetId) {
    }

    @Override
    public void focus() {
    }

    @Override
    public void unfocus() {
    }


}
