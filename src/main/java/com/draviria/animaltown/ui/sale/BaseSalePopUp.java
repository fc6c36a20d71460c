/*
 * Full-screen sale popup built from a PopupDefinition. It shows a title with a close button, a
 * central scroll window with the description, a countdown to GameParameter.saleEndTime, an
 * announcer image, and a scrolling grid of sale assets valid for the user's XP level. The
 * constructor steps must run in order, because the later ones place actors inside itemContainer,
 * which initializeBackground creates. The timer running out and both buttons stash the popup. The
 * static checkForSalePopUp picks the general or last chance variant and throttles how often one
 * appears, using the time of the last shown sale kept in user preferences.
 */
package com.draviria.animaltown.ui.sale;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.PopupDefinition;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.GameStack;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.TimeCounter;
import com.draviria.animaltown.ui.common.TimerListener;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.Shop;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;

import java.util.List;

public class BaseSalePopUp extends PopUp implements TimerListener {
    Container itemContainer;
    Label     titleLabel;
    PopupDefinition          myDef;

    public BaseSalePopUp(WidgetId widgetId, PopupDefinition def){
        super(UiAsset.BACKGROUND_FULLSCREEN, widgetId);
        myDef = def;
        initializeBackground();
        initItemContainer();
        initSaleItems();
    }

    private void initializeBackground() {
        GameStack titleStack = initTitleAndCloseButton(Utility.toUpperCase(myDef.title), 410, (int) getWidth(), UiAsset.CLOSE_BUTTON, UiAsset.CLOSE_BUTTON_H, LabelStyleName.BOLD_32_CUSTOM_BROWN);
        // The title label is kept so setTitle can change its text later, as the last chance
        // variant does.
        titleLabel = (Label) titleStack.findActor(PopUp.POPUP_TITLE);
        itemContainer = new Container(UiAsset.SHOP_SCROLL_WINDOW);
        // Centres the scroll window: a popup 800 wide with a container 600 wide gives x = 100.
        itemContainer.setX((getWidth() - itemContainer.getWidth()) / 2.0f);
        itemContainer.setY((getHeight() - itemContainer.getHeight()) / 2.0f);
        addActor(itemContainer);

        addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.GO_TO_SHOP_BUTTON, UiText.GO_TO_SHOP.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.SALE_TO_SHOP)).bottom().expandY().padBottom(17);
    }

    private void initItemContainer() {
        Label announcement = new CustomLabel(myDef.description, KiwiGame.getSkin().getStyle(LabelStyleName.BOLD_18_WHITE));
        announcement.setAlignment(4, 1);
        announcement.setX(16);
        // The description sits 63 above the container's bottom edge. The timer icon is stacked
        // just below it, and the counter sits to the icon's right.
        announcement.setY(itemContainer.getHeight() - 63);
        itemContainer.addActor(announcement);

        TextureAssetImage timerIcon = new TextureAssetImage(UiAsset.LIMITED_TIME_ICON);
        timerIcon.setX(23);
        timerIcon.setY(announcement.getY() - timerIcon.getHeight() + 3);
        itemContainer.addActor(timerIcon);

        // The counter runs toward saleEndTime and reports to this popup as its TimerListener, so
        // endTimer closes the popup when the sale runs out.
        TimeCounter counter = new TimeCounter(KiwiGame.getSkin().getStyle(LabelStyleName.BOLD_24_CUSTOM_YELLOW), GameParameter.saleEndTime, this);
        counter.setX(timerIcon.getX() + timerIcon.getWidth() + 4);
        counter.setY(timerIcon.getY() + 20);
        itemContainer.addActor(counter);

        TextureAssetImage announcer = new TextureAssetImage(getAnnouncer(myDef.announcerImage));
        announcer.setScale(0.7f);
        announcer.setX(timerIcon.getX() + 52);
        // A negative y puts the scaled announcer partly below the container's bottom edge.
        announcer.setY(-121);
        itemContainer.addActor(announcer);
    }

    private void initSaleItems() {
        Container saleItems = new Container();
        saleItems.padTop(12).align(2).left().padLeft(16);
        ScrollPane salePane = new ScrollPane(saleItems);
        // The scroll pane is 483 wide and 25 shorter than the container, so the grid scrolls
        // inside the window.
        itemContainer.add(salePane).prefWidth(483).prefHeight((int) itemContainer.getHeight() - 25).right().padRight(8).padTop(3).expandX();

        List<Asset> saleAssets = getAllValidSaleAssets();
        int i = 0;
        // Lay the sale items out three per row
        for (Asset asset : saleAssets) {
            Cell<Container> cell = saleItems.add(new SaleItem(asset));
            // Only items after the first in a row get left padding. Indices 0, 1 and 2 pad 0, 19
            // and 19, then i reaches 3 and a new row starts.
            if (i % 3 != 0) {
                cell.padLeft(19);
            }
            cell.padBottom(8);
            i++;
            if (i % 3 == 0) {
                saleItems.row();
            }
        }
    }

    @Override
    public void click(WidgetId widgetId) {
        switch (widgetId) {
        case CLOSE_BUTTON:
            // Both buttons stash the popup, and the shop button then also opens the market.
            stash();
            break;
        case GO_TO_SHOP_BUTTON:
            stash();
            KiwiGame.uiStage.market.activate();
            break;
         default:
            break;
        }
    }

    @Override
    protected void pushRequiredTextureAssets() {
    }


    public static void removeSalePopUp() {
        // Static so a SaleItem can close whichever variant is open. Both variants register under
        // SALE_POPUP, so one lookup finds either.
        PopUp salePopUp = PopupGroup.findPopUp(WidgetId.SALE_POPUP);
        if (salePopUp != null) {
            salePopUp.stash();
        }
    }

    @Override
    public void endTimer() {
        // Called by the TimeCounter once the sale end time is reached.
        stash();
    }

    @Override
    public void notifyTimerUpdate() {
    }

    @Override
    protected void setTitle(String title) {
        titleLabel.setText(title);

    }

    public static List<Asset> getAllValidSaleAssets() {
        // Takes the sale assets for the user's current XP level, then keeps only those that
        // Shop.validateAssets returns.
        List<Asset> saleAssets = AssetHelper.getAllSaleAssets(User.getLevel(DbResource.Resource.XP));
        return Shop.validateAssets(saleAssets);
    }

    public static void checkForSalePopUp() {
        // Nothing is shown while the guided task group has a forced task.
        if (!KiwiGame.uiStage.getGuidedTaskGroup().hasForcedTask()) {
            long currentEpochTime = Utility.getCurrentEpochTimeOnServer();

            // Only continues while the server clock is still before the sale end.
            if (GameParameter.saleEndTime - currentEpochTime > 0) {
                long lastSaleTime = 0;

                // The time is stored as a string. The empty default means no sale popup was
                // recorded, which leaves lastSaleTime at 0 so the interval check below passes.
                String lastSale = User.userPreferences.getString(GameParameter.GameParam.PREVIOUS_SALE_POPUP_TIME.getKey(), "");
                if (!lastSale.equals("")) {
                    lastSaleTime = Long.parseLong(lastSale);
                }

                // Throttles repeats: with saleProgressiveTimer 3600, a last showing at 1000 and
                // now at 4700, the gap is 3700 > 3600, so a popup is shown.
                if (currentEpochTime - lastSaleTime > GameParameter.saleProgressiveTimer) {
                    // Less than a day left: show the last chance variant
                    if (GameParameter.saleEndTime - currentEpochTime < 86400) {
                        LastChanceSalePopUp.addLastChanceSalePopUp();
                    } else {
                        GeneralSalePopUp.addGeneralSalePopUp();
                    }
                    // Saves the current time so the next check measures its interval from this
                    // showing.
                    User.userPreferences.put(GameParameter.GameParam.PREVIOUS_SALE_POPUP_TIME.getKey(), "" + currentEpochTime);
                }
            }
        }
    }
}
