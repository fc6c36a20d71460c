/*
 * Shows a popup offering to cover missing steel and fuel by paying gold instead. The constructor
 * stores the map of missing amounts, builds the layout through initializeAll and initializeLayout,
 * and getBuyButton totals the gold price into goldCost and goldCostMap while it builds the button.
 * click handles the close, buy and confirm buttons: buying checks the player's gold, may route
 * through a confirmation popup above a threshold, then calls buyResourceFromGold. That method
 * sends the purchase to the server, applies the same difference locally and notifies an optional
 * listener.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.IAfterResourcePurchaseActionListener;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.events.EventManager;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public class ResourceToGoldPopUp extends PopUp implements IClickListener {

    private Container exchangeContainer;
    /**
     * Missing amount for each resource; every entry is shown, credited on purchase and logged on
     * each handled click.
     */
    private Map<DbResource.Resource, Integer> resorceExchangeMap;
    protected String titleString;
    private String messageString;
    private String characterName;
    private String DEFAULT_CHARACTER_NAME = "averyneutral";
    private GenericCharacterMessagePopup confirmResourcePurchasePopup;
    /**
     * Set to GOLD in the constructor and not reassigned here; it is the currency debited and
     * checked against goldCost.
     */
    private DbResource.Resource buyingResource;
    /**
     * Total gold price, computed once while the layout is built in getBuyButton and read by click
     * and buyResourceFromGold.
     */
    private int goldCost;
    private Label goldCostLabel;
    /**
     * Per-resource gold price, filled alongside goldCost and sent to the server with the purchase.
     */
    private Map<DbResource.Resource, Integer> goldCostMap;
    private Label messageTextLabel;
    private IAfterResourcePurchaseActionListener actor;
    private CustomDisablingTextButton buyGoldButton;
    private MyPlaceableActor placeableParent;
    private JamPopup.JamPopupSource source;

    public ResourceToGoldPopUp(Map<DbResource.Resource, Integer> resorceExchangeMap, JamPopup.JamPopupSource source) {
        super(GenericCharacterMessagePopup.getBgAsset(), WidgetId.NOT_ENOUGH_RESOURCES_POPUP);

        actor = null;
        // A null source falls back to OTHERS, so source.getName() in the purchase and logging
        // calls always has a value.
        this.source = JamPopup.JamPopupSource.OTHERS;
        buyingResource = DbResource.Resource.GOLD;
        goldCostMap = new HashMap<DbResource.Resource, Integer>();
        confirmResourcePurchasePopup = null;
        this.resorceExchangeMap = resorceExchangeMap;
        this.titleString = UiText.NOT_ENOUGH_RESOURCE.getText();
        this.messageString = UiText.BUY_USING_GOLD_MESSAGE.getText();
        this.characterName = DEFAULT_CHARACTER_NAME;
        if(source != null) {
            this.source = source;
        }
        exchangeContainer = new Container();

        // Runs before the second constructor assigns actor, so actor is still null while the
        // layout is built.
        initializeAll();

        // The negative top pad pulls the exchange panel up toward the title.
        add(exchangeContainer).expand().top().padTop(-UIProperties.TWELVE.getValue());
    }

    public ResourceToGoldPopUp(Map<DbResource.Resource, Integer> resorceExchangeMap, IAfterResourcePurchaseActionListener resourcePurchaseActiveActor, JamPopup.JamPopupSource source) {
        this(resorceExchangeMap, source);
        // Only this constructor sets a listener; with the other one, no callback follows a
        // purchase.
        this.actor = resourcePurchaseActiveActor;
    }

    protected void initializeAll() {
        initTitleAndCloseButton(titleString, titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H,
                UIProperties.THIRTY.getValue(), UIProperties.TWENTY_FIVE.getValue(), UIProperties.TWENTY_FIVE.getValue());
        titleLabel.setColor(Color.BLACK);
        titleLabel.drawShadow(Color.WHITE);
        // Routes the close button's clicks to this popup's click method.
        setListener(this);
        initializeLayout();
    }

    protected void initializeLayout() {
        Container backgroundImageContainer = new Container();
        backgroundImageContainer.addImage(GenericCharacterMessagePopup.getBlackBgAsset());

        Container characterAndMessageContainer = new Container();

        Container imageContainer = new Container();
        imageContainer.addImage(GenericCharacterMessagePopup.getCharacter(characterName));

        characterAndMessageContainer.add(imageContainer).left().padLeft(-UIProperties.FIFTY.getValue()).padBottom(UIProperties.TWENTY_NINE.getValue());

        VerticalContainer messageAndButtonContainer = new VerticalContainer(GenericCharacterMessagePopup.getmessageBorder());
        messageAndButtonContainer.setListener(this);

        Container messageContainer = new Container();
        messageTextLabel = new CustomLabel(messageString, KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
        messageTextLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUELIGHT));
        // libGDX alignment 1 is Align.center, so wrapped message lines are centred.
        messageTextLabel.setAlignment(1);
        messageTextLabel.setWrap(true);
        messageContainer.add(messageTextLabel).expand().fill().center().width(UIProperties.THREE_HUNDRED_TWENTY.getValue()).top().padTop(UIProperties.FIFTEEN.getValue());

        messageAndButtonContainer.add(messageContainer).expand().fill().center().width(UIProperties.THREE_HUNDRED_FIFTY.getValue()).height(UIProperties.EIGHTY_FIVE.getValue());

        // A steel row appears only when the map has a non-null steel amount; the fuel row below
        // follows the same rule.
        if(resorceExchangeMap.get(DbResource.Resource.STEEL) != null) {
            Container steelCostContainer = new Container();
            steelCostContainer.addImage(UiAsset.POPUP_STEEL_ICON).size(UIProperties.TWENTY_THREE.getValue(), UIProperties.TWENTY_SEVEN.getValue())
                    .expand().fill().right();
            // Amounts are locale-formatted, e.g. 1500 may show as "1,500", unlike the plain gold
            // total on the button.
            Label steelCostLabel = new CustomLabel(NumberFormat.getInstance().format(resorceExchangeMap.get(DbResource.Resource.STEEL)), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21, true));
            steelCostContainer.add(steelCostLabel).width(UIProperties.ONE_HUNDRED_AND_NINETY.getValue()).left().padTop(-UIProperties.TWO.getValue()).padLeft(UIProperties.FOUR.getValue());
            messageAndButtonContainer.add(steelCostContainer).fillX().padBottom(UIProperties.FIVE.getValue());
        }
        if(resorceExchangeMap.get(DbResource.Resource.FUEL) != null) {
            Container fuelCostContainer = new Container();
            fuelCostContainer.addImage(UiAsset.POPUP_FUEL_ICON).size(UIProperties.TWENTY_ONE.getValue(), UIProperties.TWENTY_FIVE.getValue())
                    .expand().fill().right().padRight(UIProperties.TWO.getValue());
            Label fuelCostLabel = new CustomLabel(NumberFormat.getInstance().format(resorceExchangeMap.get(DbResource.Resource.FUEL)), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21, true));
            fuelCostLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.OILORANGE));
            fuelCostContainer.add(fuelCostLabel).width(UIProperties.ONE_HUNDRED_AND_NINETY.getValue()).left().padLeft(UIProperties.FOUR.getValue());
            messageAndButtonContainer.add(fuelCostContainer).fillX().expand().top().padBottom(UIProperties.FIFTEEN.getValue());
        }
        // Building the button here is also what computes goldCost, so the price is fixed as soon
        // as the layout exists.
        messageAndButtonContainer.add(getBuyButton()).padBottom(UIProperties.TEN.getValue());

        characterAndMessageContainer.add(messageAndButtonContainer).expand().top().right().padTop(UIProperties.TWENTY_EIGHT.getValue()).padRight(UIProperties.FOURTY.getValue());

        exchangeContainer.stack(backgroundImageContainer, characterAndMessageContainer).padBottom(UIProperties.TWENTY.getValue());
    }

    protected Container getBuyButton() {
        // Default layout: icon at x 90, cost at x 132, no text padding; the next overloads add
        // cost height 14 and the HYBREA_21 button style.
        return   getBuyButton(UIProperties.NINETY.getValue(), UIProperties.ONE_HUNDRED_AND_THIRTY_TWO.getValue(), 0f);
    }

    protected Container getBuyButton(float imageOffset, float costOffset, float textPadding) {
        return   getBuyButton(imageOffset, costOffset, textPadding, UIProperties.FOURTEEN.getValue());
    }

    protected Container getBuyButton(float imageOffset, float costOffset, float textPadding, float costHeight) {
        return   getBuyButton(imageOffset, costOffset, textPadding, costHeight, KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_21));
    }

    protected Container getBuyButton(float imageOffset, float costOffset, float textPadding, float costHeight, TextButton.TextButtonStyle buttonStyle) {
        // The container is created with this popup, so the button's clicks arrive in click with
        // PURCHASE_RESOURCE_POPUP_BUTTON.
        Container speedupButtonContainter = new Container(this);
        buyGoldButton = speedupButtonContainter.addTextButton(UnitTrainingMenu.getSpeedUpButton(), WidgetId.PURCHASE_RESOURCE_POPUP_BUTTON,
                UiText.BUY_BUTTON.getText(), buttonStyle).getWidget();

        buyGoldButton.getLabel().setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));

        buyGoldButton.padLeft(textPadding);
        // Pressed state is a plain white image of 233 by 57 drawn at the button origin.
        buyGoldButton.setPressedImage(buyGoldButton.getWhiteImage((int) UIProperties.TWO_HUNDRED_THIRTY_THREE.getValue(),
                (int) UIProperties.FIFTY_SEVEN.getValue()), 0,0);

        // Only fuel and steel are converted to a gold cost
        goldCost = 0;
        for(DbResource.Resource resource : resorceExchangeMap.keySet()) {
            if(resource == DbResource.Resource.FUEL || resource == DbResource.Resource.STEEL) {
                int cost = DbResource.getGoldCostForResourceFromMap(resorceExchangeMap.get(resource));
                goldCostMap.put(resource, cost);
                goldCost += cost;
            }
        }

        // libGDX alignment 8 is Align.left; the 36 pad leaves room for the gold icon before the
        // text.
        buyGoldButton.getLabel().setAlignment(8);
        buyGoldButton.getLabelCell().padLeft(UIProperties.THIRTY_SIX.getValue());

        goldCostLabel = new CustomLabel(""+goldCost, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21, true));
        goldCostLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
        goldCostLabel.setAlignment(8);
        // The cost label and gold icon are placed at fixed coordinates inside the button, not
        // through table cells.
        goldCostLabel.setX(costOffset);
        goldCostLabel.setY(costHeight);

        TextureAssetImage goldImage = new TextureAssetImage(UiAsset.POPUP_GOLD_ICON);
        goldImage.setX(imageOffset);
        goldImage.setY(UIProperties.TEN.getValue());
        goldImage.size(UIProperties.THIRTY_TWO.getValue(), UIProperties.THIRTY_TWO.getValue());
        buyGoldButton.addActor(goldImage);
        buyGoldButton.addActor(goldCostLabel);
        return speedupButtonContainter;
    }

    @Override
    protected void pushRequiredTextureAssets() {
    }


    protected Label getTitleLabel() {
        return titleLabel;
    }

    private void buyResourceFromGold(int goldCost) {
        // Starts from a fresh difference map, debits gold and credits each exchange entry at its
        // listed amount. With goldCost 14 and STEEL 500, FUEL 200, it holds GOLD -14, STEEL 500,
        // FUEL 200.
        Map<DbResource.Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
        resourcesDifference.put(buyingResource, -goldCost);
        for(DbResource.Resource resource : resorceExchangeMap.keySet()) {
            resourcesDifference.put(resource, resorceExchangeMap.get(resource));
        }
        // The server is called first, then the same difference is applied locally and the shop
        // refreshed, so the local counts do not wait on a server reply.
        ServerApi.purchaseResource(resourcesDifference, goldCostMap, source.getName(), true);
        User.updateResourceCount(resourcesDifference);
        Shop.getShop().updateShopOnPurchase();
        // The listener runs last, after resource counts are already updated.
        if(actor != null) {
            actor.afterResourcePurchaseFinish();
        }
    }

    @Override
    public void click(WidgetId widgetId) {
        switch (widgetId) {
            case CLOSE_BUTTON:
                // Closing also hides a confirmation popup still open from an earlier buy click.
                if (confirmResourcePurchasePopup != null) {
                    confirmResourcePurchasePopup.stash();
                }
                stash();
                break;
            case PURCHASE_RESOURCE_POPUP_BUTTON:
                // When gold is short, the jam popup offers the missing gold and the button is
                // unchecked so it does not stay pressed. The early return skips the event logging
                // at the end.
                if (User.getResourceCount(buyingResource) < goldCost) {
                    JamPopup.show(null, DbResource.Resource.GOLD, goldCost, JamPopup.JamPopupSource.NOT_ENOUGH_RESOURCE, "", "");
                    buyGoldButton.setChecked(false);
                    return;
                }
                // Strict comparison: a price equal to the threshold buys at once without
                // confirmation.
                if (goldCost > AssetHelper.getConfirmThresholdSpeedupCost()) {
                    // This popup is passed as listener, so its confirm button comes back here as
                    // PURCHASE_RESOURCE_CONFIRM_POPUP_BUTTON.
                    confirmResourcePurchasePopup = new GenericCharacterMessagePopup(UiText.CONFIRM_GOLD_COST_TITLE.getText(),
                            UiText.CONFIRM_GOLD_COST_TEXT.getText(), WidgetId.PURCHASE_RESOURCE_CONFIRM_POPUP_BUTTON, this, true);
                    PopupGroup.addPopUp(confirmResourcePurchasePopup);
                } else {
                    buyResourceFromGold(goldCost);
                    stash();
                }
                break;
            case PURCHASE_RESOURCE_CONFIRM_POPUP_BUTTON:
                // Acts only if a confirmation popup was opened by an earlier buy click. It then
                // buys with the goldCost computed at construction and closes both popups.
                if (confirmResourcePurchasePopup != null) {
                    {
                        confirmResourcePurchasePopup.stash();
                        buyResourceFromGold(goldCost);
                        stash();
                    }
                }
                break;
        }
        // Runs after every handled click except the insufficient-gold return, including close and
        // unknown ids. It logs one event per exchange entry with the player's XP level and the
        // popup source.
        for(DbResource.Resource resource : resorceExchangeMap.keySet()) {
            EventManager.logJamPopupEvent(User.getLevel(DbResource.Resource.XP),  source.getName(), "", "",
                    resource.getAbsoluteName(), "" +  String.valueOf(resorceExchangeMap.get(resource)));
        }
    }
}
