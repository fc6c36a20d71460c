/*
 * Popup listing the boost skins a placeable actor can receive, under a row showing the player's
 * steel, fuel, gold and crystal counts. Construction builds the title, the resource row and then a
 * scroll pane holding one card per boost skin, skipping skins that come from projects. Each card
 * shows whether a matching boost charge is active, the boost percentage, a duration or live
 * countdown, the gold or crystal cost and an activate button. Clicking a card checks every cost
 * resource against the player's counts, opens JamPopup for the first shortfall, and otherwise
 * applies the boost and stashes the popup; a finished countdown rebuilds all cards.
 */
package com.draviria.animaltown.ui;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.AssetSkin;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.UserAssetPropertyName;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.TimerListener;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.JamPopup;
import com.draviria.animaltown.ui.popups.ShopCategory;
import com.draviria.animaltown.ui.popups.UnitTrainingMenu;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserCharge;
import com.draviria.animaltown.util.Utility;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public class BoostPopup extends PopUp implements TimerListener{
	/**
	 * Holds the per-skin cards; addSkinBoosts clears and refills it.
	 */
	private Container skinItemContainer;
	MyPlaceableActor targetActor = null;
	/**
	 * updateResources iterates this map's keys, so only the four resources registered in
	 * addResourceContainer are refreshed.
	 */
	private Map<DbResource.Resource, Label> resourceLabelMap = new HashMap<DbResource.Resource, Label>();
	VerticalContainer detailContainer;
	/**
	 * initializeAll adds the title and resource row before detailContainer is added, so the
	 * scrolling card list lands below them.
	 */
	public BoostPopup(MyPlaceableActor actor) {
		super(ShopCategory.getBgAsset(), WidgetId.BOOSTS_POPUP);
		targetActor = actor;
		detailContainer = new VerticalContainer();
		initializeAll();
		add(detailContainer).expand().fill();
	}

	private void initializeAll() {
		initTitleAndCloseButton(UiText.BOOSTS_BUTTON.getText(), titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.FIFTEEN.getValue(), UIProperties.FIFTEEN.getValue(), UIProperties.TWELVE.getValue());
		addResourceContainer();
		initilizeLayout();
	}

	private void addResourceContainer() {
		Container resourceContainer = new Container();
		Cell<Label> steelLabel = resourceContainer.addLabel("0", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18, true)).width(UIProperties.ONE_HUNDRED_AND_SIXTEEN.getValue()).expand().fill().left().padLeft(UIProperties.THIRTY.getValue());
		// Label alignment 8 is left and line alignment 1 is centre in libGDX's Align values.
		steelLabel.getWidget().setAlignment(8, 1);
		resourceLabelMap.put(DbResource.Resource.STEEL, steelLabel.getWidget());
		
		Cell<Label> fuelLabel = resourceContainer.addLabel("0", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18, true)).width(UIProperties.ONE_HUNDRED_AND_SIXTEEN.getValue()).expand().fill().left().padLeft(UIProperties.THIRTY.getValue());
		fuelLabel.getWidget().setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.OILORANGE));
		fuelLabel.getWidget().setAlignment(8, 1);
		resourceLabelMap.put(DbResource.Resource.FUEL, fuelLabel.getWidget());
		
		
		Cell<Label> goldLabel = resourceContainer.addLabel("0", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18, true)).width(UIProperties.NINETY.getValue()).expand().fill().left().padLeft(UIProperties.FOURTY_TWO.getValue());
		goldLabel.getWidget().setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
		goldLabel.getWidget().setAlignment(8, 1);
		resourceLabelMap.put(DbResource.Resource.GOLD, goldLabel.getWidget());
		
		
		Cell<Label> crystalLabel = resourceContainer.addLabel("0", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18, true)).width(UIProperties.NINETY.getValue()).expand().fill().left().padLeft(UIProperties.FIFTY.getValue());
		crystalLabel.getWidget().setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CRYSTALGREEN));
		crystalLabel.getWidget().setAlignment(8, 1);
		resourceLabelMap.put(DbResource.Resource.CRYSTAL, crystalLabel.getWidget());
		// Runs after all four labels are registered so each starts with the player's current
		// count.
		updateResources();
		add(resourceContainer).width(UIProperties.FOUR_HUNDRED_SIXTY_TWO.getValue()).height(UIProperties.FOURTY.getValue()).expandX().padRight(UIProperties.TWELVE.getValue()).padTop(UIProperties.TEN.getValue());
	}
	
	/**
	 * Counts use the default locale's number format, e.g. 12345 becomes "12,345" in an English
	 * locale.
	 */
	public void updateResources() {
		for (DbResource.Resource resource : resourceLabelMap.keySet()) {
			int count = User.getResourceCount(resource.getLocationResource());
			resourceLabelMap.get(resource).setText(NumberFormat.getInstance().format(count));
		}
	}
	
	private Container getSkinItemContainer(AssetSkin skin){
		// The widget id carries the skin id as its suffix, which click later uses to look the skin
		// up.
		Container item = new Container(UnitTrainingMenu.getTrainingBgAsset(),WidgetId.BOOST_ITEM.setSuffix(""+skin.id));
		item.setListener(this);
		item.getListener().setReceiveParentEvents(true);
		Container mainContainer = new VerticalContainer(this);
		UserCharge charge = null;
		int propertyBoost = 0;
		// only the first property the skin defines is considered
		for(UserAssetPropertyName prop : UserAssetPropertyName.values()){
			if(skin.getProperty(prop.getName()) == null) continue;
			propertyBoost = Integer.parseInt(skin.getProperty(prop.getName()));
			// Fetches the boost charges on the target asset for this property and keeps the one
			// whose source info equals this skin's id; the array may be null.
			Array<UserCharge> arr =	UserCharge.UserChargeSource.BOOSTS.getChargeForTargetAndProperty(targetActor.userAsset, prop, false,true);
			if(arr!=null){
				for(UserCharge ch: arr){
					if(ch.getSourceInfo().equals(skin.id)){
						charge = ch;
						break;
					}
				}
			}
			break;
		}
		if(charge != null){
			mainContainer.addLabel(UiText.ACTIVE.getText()+"!", this.skin.getHybrea18LabelStyle(CustomSkin.FontColor.CUSTOMRED));
		}
		// Example: name "Armor" with boost 10 gives "Armor\n +10%\n"; a boost of 0 or less has no
		// plus sign, e.g. -5 gives "Armor\n -5%\n".
		String descText = skin.name+"\n "+ propertyBoost +"%\n";
		if(propertyBoost > 0){
			descText = skin.name+"\n +"+ propertyBoost +"%\n";	
		}
		// A command-centre skin with the defense-units property shows a defence-boost caption
		// instead of a percentage.
		if(skin.getAsset().id.equalsIgnoreCase("commandcenter") && (skin.getProperty(Config.SKIN_DEFENSE_UNITS) != null)){
			descText = skin.name + "\n " + UiText.DEFENCE.getText() + " " + UiText.BOOSTS_BUTTON.getText();
		}
		Label resourceDetailLabel = new CustomLabel(descText, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
		resourceDetailLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
		resourceDetailLabel.setAlignment(1);
		mainContainer.add(resourceDetailLabel).padRight(UIProperties.FOURTY.getValue()).padBottom(UIProperties.THIRTY.getValue()).padLeft(UIProperties.THIRTY.getValue()).top();
		
		
		// An active charge shows a countdown to its start time plus the activation time, with this
		// popup as listener so endTimer fires when it ends.
		if(charge!=null){
			mainContainer.addTimerLabel(charge.getStartTime()+skin.getActivationTime(), "", true, this.skin.getHybrea18LabelStyle(CustomSkin.FontColor.CUSTOMRED), this);
		}else{
			long time = skin.getActivationTime();
			// An activation time of -1 shows no duration; other values are seconds, converted to
			// milliseconds for formatting.
			if(time != -1){
				mainContainer.addLabel((Utility.getTimeTextFromDuration(time*1000)), this.skin.getHybrea18LabelStyle(CustomSkin.FontColor.CUSTOMBLUE));
			}
		}

		Container goldCost = new Container();
		UiAsset costIcon = UiAsset.POPUP_GOLD_ICON;
		DbResource.Resource resource = DbResource.Resource.GOLD ;
		Map<DbResource.Resource, Integer> cost = skin.getCost();
		// The cost shown is crystal when the skin's cost map has a crystal entry, and gold
		// otherwise.
		if(cost.get(DbResource.Resource.CRYSTAL) != null){
			costIcon = UiAsset.POPUP_CRYSTAL_GLOW_ICON;
			resource = DbResource.Resource.CRYSTAL;
		}		
		goldCost.addImage(costIcon).padTop(-UIProperties.TWO.getValue());
		Label goldCostLabel = new CustomLabel(NumberFormat.getInstance().format(cost.get(resource))  , KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18, true));
		goldCostLabel.setColor(KiwiGame.getSkin().getColor(resource.getColor()));
		goldCost.add(goldCostLabel).padBottom(UIProperties.TWO.getValue());
		mainContainer.add(goldCost).width(UIProperties.ONE_HUNDRED_AND_FOURTEEN.getValue()).padTop(UIProperties.SEVENTY.getValue()).padRight(UIProperties.THIRTY_FOUR.getValue());
		String s = charge != null?UiText.ACTIVE.getText() : UiText.ACTIVATE.getText();
		CustomDisablingTextButton button = mainContainer.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT, WidgetId.BOOST_ITEM, s, KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18, true)).getWidget();
		// An active boost's button is disabled and untouchable, so it cannot be bought again while
		// running.
		if(charge!=null){
			button.setDisabled(true);
			button.setTouchable(Touchable.disabled);
		}
		item.add(mainContainer).size(UnitTrainingMenu.getTrainingBgAsset().getWidth(), UnitTrainingMenu.getTrainingBgAsset().getHeight()).padBottom(UIProperties.TEN.getValue());
		return item;
	}
	private void initilizeLayout() {
		skinItemContainer = new Container();
		ScrollPane scrollPane = new ScrollPane(skinItemContainer);
		addSkinBoosts();
		detailContainer.add(scrollPane).padTop(UIProperties.THREE.getValue()).align(8).left().width(UIProperties.SEVEN_HUNDRED_SIXTY_FIVE.getValue());
	}

	private void addSkinBoosts(){
		// Clearing first lets endTimer rebuild the cards without duplicating them.
		skinItemContainer.clear();
		for(AssetSkin skin: targetActor.getAllPossibleBoosts()){
			if(skin.isFromProject()) continue;
			Container container = getSkinItemContainer(skin);
			// Each card is 85% of a shop item background's width and its full height.
			skinItemContainer.add(container).size(ShopCategory.getShopItemBgAsset().getWidth()*.85f, ShopCategory.getShopItemBgAsset().getHeight());
		}
		// A trailing empty 300-high cell expands to push the cards to the top left.
		skinItemContainer.add().height(UIProperties.THREE_HUNDRED.getValue()).expand().top().left();

	}
	@Override
	protected void pushRequiredTextureAssets() {
	}
	
	@Override
	public void click(WidgetId widgetId) {
		// The suffix set on BOOST_ITEM when the card was built is the skin id.
		super.click(widgetId);
		switch (widgetId) {
		case BOOST_ITEM:
			String skinId = widgetId.getSuffix();
			if(targetActor!=null){
				AssetSkin skin = AssetHelper.getAssetSkin(skinId);
				Map<DbResource.Resource, Integer> cost = skin.getCost();
				for(DbResource.Resource r: cost.keySet()){
					// The first resource the player lacks opens JamPopup with that resource and
					// required amount, and the early return leaves this popup open without buying.
					if(User.getResourceCount(r).intValue() < cost.get(r).intValue()){
						JamPopup.showPopup(r,cost.get(r).intValue(),JamPopup.JamPopupSource.BOOST_PURCHASE, null, null, null);
						return;
					}
				}
				
				targetActor.applySkinBoost(skin);
			}
			// Stashing also happens when there is no target actor, so the popup closes either way
			// once the costs pass.
			stash();
			
			break;
		default:
			break;
		}
	}
	@Override
	public void endTimer() {
		addSkinBoosts();
	}
	@Override
	public void notifyTimerUpdate() {
		
	}
}
