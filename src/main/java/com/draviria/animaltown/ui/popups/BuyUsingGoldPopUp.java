/*
 * Shows a message popup whose main button spends a fixed gold amount to refill energy, either for
 * an alliance-war refill or a boss-raid energy refill. The constructor sets goldCost from the game
 * parameter for the source and then writes it into the cost label built by addMainButton.
 * updateLayout relies on that label already existing from the superclass constructor, and its text
 * was built while goldCost was still 0. On a buy click, the gold balance is checked, the gold is
 * deducted locally and reported to the server, and the parent popup is told how much energy was
 * bought.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.BIEvents;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;

import java.util.Map;

public class BuyUsingGoldPopUp extends GenericCharacterMessagePopup{
	
	/**
	 * The resource that is checked against goldCost and deducted on purchase.
	 */
	private DbResource.Resource buyingResource = DbResource.Resource.GOLD;
	private CustomDisablingTextButton buyGoldButton;
	private int goldCost;
	private Label goldCostLabel;
	/**
	 * Cast to AllianceWarMenuPopUp for AW_REFILL and to BossRaidPopup for BOSS_WAR_ENERGY_REFILL.
	 * When it is null, a buy click does nothing.
	 */
	private PopUp parent;
	private BIEvents.InvestSource investSource;
	
	public static UiAsset getSpeedUpButton() {
		return UiAsset.get("training", "speedup", 233, 57);
	}
	
	public BuyUsingGoldPopUp(BIEvents.InvestSource investSource, String title, String message, String text, PopUp parent) {
		super(title, message, WidgetId.BUY_RESORCE_WITH_GOLD, text, null, true, false);
		this.parent = parent;
		this.investSource = investSource;
		setListener(this);
		intializeCost();
		updateLayout();
	}

	private void updateLayout() {
		goldCostLabel.setText(goldCost+"");
	}

	/**
	 * Each supported source reads its own game parameter, with 20 passed to getIntValue. Any other
	 * source leaves goldCost at 0.
	 */
	public void intializeCost() {
		switch(investSource) {
		case AW_REFILL:
			goldCost = GameParameter.GameParam.AW_REFILL_ENERGY_COST.getIntValue(20);
			break;
		case BOSS_WAR_ENERGY_REFILL:
			goldCost = GameParameter.GameParam.BOSS_RAID_ENERGY_COST.getIntValue(20);
			break;
		}
	}

	@Override
	public void addMainButton(Container buttonContainer) {
		buyGoldButton = buttonContainer.addTextButton(UnitTrainingMenu.getSpeedUpButton(), WidgetId.BUY_RESORCE_WITH_GOLD,
				buttonText, KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_21)).getWidget();
		buyGoldButton.getLabel().setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
		buyGoldButton.setPressedImage(buyGoldButton.getWhiteImage((int)UIProperties.TWO_HUNDRED_THIRTY_THREE.getValue(), (int)UIProperties.FIFTY_SEVEN.getValue()), 0f, 0f);
		buyGoldButton.getLabel().setAlignment(8); // left
		buyGoldButton.getLabelCell().padLeft(UIProperties.THIRTY_SIX.getValue());
		
		goldCostLabel = new CustomLabel("" + goldCost, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21, true));
		goldCostLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
		goldCostLabel.setAlignment(8); // left
		
		float imageOffset = UIProperties.NINETY.getValue();
		float costOffset = UIProperties.ONE_HUNDRED_AND_THIRTY_TWO.getValue();
		float costHeight = UIProperties.FOURTEEN.getValue();
		
		// The cost label and the gold icon are absolute-positioned children of the button, with
		// the icon at x 90 to the left of the cost at x 132.
		goldCostLabel.setX(costOffset);
		goldCostLabel.setY(costHeight);
		
		TextureAssetImage goldImage = new TextureAssetImage(UiAsset.POPUP_GOLD_ICON);
		goldImage.setX(imageOffset);
		goldImage.setY(UIProperties.TEN.getValue());
		goldImage.size(UIProperties.THIRTY_TWO.getValue(), UIProperties.THIRTY_TWO.getValue());
		
		buyGoldButton.addActor(goldImage);
		buyGoldButton.addActor(goldCostLabel);
	}

	@Override
	public void click(WidgetId widgetId) {
		switch(widgetId){
		// Closing during an alliance-war refill reports zero energy bought to the parent before
		// stashing.
		case CLOSE_BUTTON:
			if(parent != null) {
				switch (investSource) {
				case AW_REFILL:
					((AllianceWarMenuPopUp)parent).afterPurchase(0);
					break;
				}
			}
			stash();
			break;
		case BUY_RESORCE_WITH_GOLD:
			switch(investSource) {
			case AW_REFILL:
				buyPowerUsingGold();
				break;
			case BOSS_WAR_ENERGY_REFILL:
				buyPowerUsingGold();
				break;
			}
			break;
		}
		
	}

	/**
	 * Both sources grant the AW_CHICKLET_REFILL_COUNT amount. The popup is stashed only when the
	 * purchase succeeds.
	 */
	private void buyPowerUsingGold() {
		if(parent != null) {
			switch (investSource) {
			case AW_REFILL:
				if(buyResourcesOrShowPurchaseMenu()) {
					((AllianceWarMenuPopUp)parent).afterPurchase(GameParameter.GameParam.AW_CHICKLET_REFILL_COUNT.getIntValue(0));
					stash();
				}
				break;
			case BOSS_WAR_ENERGY_REFILL:
				if(buyResourcesOrShowPurchaseMenu()) {
					((BossRaidPopup)parent).afterPurchase(GameParameter.GameParam.AW_CHICKLET_REFILL_COUNT.getIntValue(0));
					stash();
				}
				break;
			}
		}
	}
	
	/**
	 * If gold is short, a shortfall popup opens and the button is unchecked so it can be pressed
	 * again. Otherwise, for example with goldCost 20, a map of GOLD to -20 is sent to the server,
	 * applied to the local count, and the shop is refreshed.
	 */
	private boolean buyResourcesOrShowPurchaseMenu() {
		boolean bought ;
		if (User.getResourceCount(buyingResource) < goldCost) {
			JamPopup.show(null, DbResource.Resource.GOLD, goldCost, JamPopup.JamPopupSource.NOT_ENOUGH_RESOURCE,"", "");
			buyGoldButton.setChecked(false);
			bought = false;
		} else {
			Map<DbResource.Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
			resourcesDifference.put(buyingResource, -goldCost);
			ServerApi.investResources(investSource, resourcesDifference, null);
			User.updateResourceCount(resourcesDifference);
			Shop.getShop().updateShopOnPurchase();
			bought = true;
		} 
		return bought;
	}

}
