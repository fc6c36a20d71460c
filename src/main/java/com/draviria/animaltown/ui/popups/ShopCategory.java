/*
 * Builds one shop category popup as a horizontally scrolling row of item panels and handles clicks
 * on them. The constructor runs initialize, which picks the panel kind from the category id:
 * protection plans for featured, asset tiers plus resource plans for resources, command center
 * skins for skins, and plain asset panels with notification badges otherwise. Each panel carries a
 * widget id whose suffix holds an asset, plan, resource or skin id. The click method routes on
 * that id to buyAsset, buyPlan or onSkinPurchase, which may first raise a confirmation popup whose
 * button comes back through the same click method. Lookup maps filled while building (plans by id,
 * panels and labels by asset) are what activate, act and click read later.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.actors.CommandCenter;
import com.draviria.animaltown.actors.IAfterResourcePurchaseActionListener;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.BIEvents;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetCategory;
import com.draviria.animaltown.db.AssetSkin;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.MaxAssetInstance;
import com.draviria.animaltown.db.Plan;
import com.draviria.animaltown.db.PlanItem;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.intl.IntlObjGeneratorFactory;
import com.draviria.animaltown.items.ProtectionItem;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.Utility;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener. The same click method also receives clicks forwarded from each
 * AssetItemContainer and from the confirmation popups it creates.
 */
public class ShopCategory extends PopUp implements IClickListener {

	/**
	 * Resolved once from the id given to the constructor. Its id selects the initialize branch and
	 * its name becomes the title.
	 */
	private AssetCategory category;
	/**
	 * Assets supplied by the caller. Only the resources and default branches of initialize read
	 * this list, and a null list yields no asset panels.
	 */
	List<Asset> assets;
	/**
	 * Tag passed to completeMoneyPurchase when a plan is paid for with real money.
	 */
	public static String PREMIUM="SHOP";
	/**
	 * Shared by three confirmation flows: an expensive plan, an expensive asset and an expensive
	 * skin. Click stashes whichever popup is current, and the close button checks this one first.
	 */
	private GenericCharacterMessagePopup confirmSpeedupCostPopup = null;

	/**
	 * Set only while a skin change would drop active boosts, and cleared once the user confirms or
	 * closes it.
	 */
	private GenericCharacterMessagePopup confirmSkinChangePopup;
	/**
	 * Skin id from the last APPLY_SKIN_BUTTON click, kept so the later confirmation buttons finish
	 * the same purchase.
	 */
	private String currentSkinSelected;

	/**
	 * Filled by each AssetItemContainer constructor, so scrolling and updateInstance can reach an
	 * asset's panel.
	 */
	protected Map<Asset, AssetItemContainer> assetContainerMap = new HashMap<Asset, AssetItemContainer>();

	/**
	 * Marks assets that already carry a max-count overlay, so repeated updateInstance calls add it
	 * only once.
	 */
	private Map<Asset, Boolean> assetMaxCountReachedMap = new HashMap<Asset, Boolean>();

	/**
	 * Build-count label for each asset panel; its keys are the assets that updateInstance walks.
	 */
	protected Map<Asset, Label> assetInstanceLabelMap = new HashMap<Asset, Label>();

	/**
	 * Plan panels keyed by plan id. getResourceItemContainer uses it as a cache, and act looks up
	 * its scroll target here.
	 */
	private Map<Integer, Container> resourceContainerMap = new HashMap<Integer, Container>();

	/**
	 * Every plan seen during initialize, so click can turn a panel's numeric suffix back into its
	 * Plan.
	 */
	private Map<Integer,Plan> allPlanDetails= new HashMap<Integer,Plan>();

	/**
	 * Header labels for steel, fuel, gold and crystal, rewritten by updateResources.
	 */
	private Map<DbResource.Resource, Label> resourceLabelMap = new HashMap<DbResource.Resource, Label>();

	/**
	 * Horizontal scroller that wraps every item panel; act and ScrollAction scroll it.
	 */
	private ScrollPane itemScrollPane;

	private Container scrollToItemPanel;

	private Shop shop;

	/**
	 * Plan to bring into view once layout is done. scrollToPlan sets it and act consumes it.
	 */
	private Plan scrollToPlan=null;

	public static CustomNinePatch getBgAsset() {
		return UiAsset.get("ui/shop_category/bg/bgshopitem", 49, 50, 738, 416, 13, 14, false);
	}

	public static UiAsset getShopItemBgAsset(){
		return UiAsset.get("shop_category", "bgshopitem", 270, 324);
	}

	/**
	 * Background for plan panels and for gold-priced asset panels. Its size is also the cell size
	 * given to plan panels in initialize.
	 */
	public static UiAsset getShopResourceItemBgAsset(){
		return UiAsset.get("shop_category", "bgpremiumshopitem", 270, 324);
	}

	public static UiAsset getUnitInfoBtnAsset(){
		return UiAsset.get("shop_category", "btnunitinfo", 21, 21);
	}

	/**
	 * Overlay drawn over a panel whose asset is locked by level or blocked by storage limits.
	 */
	public static UiAsset getShopItemLockOverlayAsset() {
		return UiAsset.get("shop_category", "bgshoplockoverlay", 221, 314);
	}

	/**
	 * Builds the whole layout at once. The category id must resolve through AssetHelper, because
	 * initialize reads the category's id and name.
	 */
	public ShopCategory(String categoryId, List<Asset> assets, Shop shop) {
		super(getBgAsset(), WidgetId.SHOP_CATEGORY_WINDOW);
		this.category = AssetHelper.getAssetCategory(categoryId);
		this.assets = assets;
		this.shop = shop;
		initialize();
	}
	

	/**
	 * Image for a plan panel, read from "<ui folder>/plans/<resource>_<plan id>_market.png". For
	 * example, resource "gold" with plan 3 gives ".../plans/gold_3_market.png", loaded at the box
	 * size named by the two UIProperties values.
	 */
	public static GameAssetManager.TextureAsset getResourcePlanMarketTextureAsset(String resourceName, Plan plan){

		String imagePath =  getResourcePlanTextureAssetPath(resourceName,plan);
		return GameAssetManager.TextureAsset.get(imagePath, 0, 0, (int)UIProperties.ONE_HUNDRED_AND_SEVENTY_FIVE.getValue(), (int)UIProperties.ONE_HUNDRED_AND_FOURTY.getValue(),false);
	}
	
	/**
	 * Uses the same folder as plan images, but with a fixed "_1" index where the plan id would go,
	 * and is sized by the Config market item constants.
	 */
	public static GameAssetManager.TextureAsset getResourceTapjoyTextureAsset(DbResource.Resource resource){

		String imagePath = Config.ASSET_FOLDER_UI + "/plans/"+resource.getAbsoluteName()+"_1"+"_market.png";
		return GameAssetManager.TextureAsset.get(imagePath, 0, 0, Config.MARKET_ITEM_IMAGE_WIDTH, Config.MARKET_ITEM_IMAGE_HEIGHT,false);
	}

	private static String getResourcePlanTextureAssetPath(String resourceName, Plan plan){return Config.ASSET_FOLDER_UI + "/plans/"+resourceName+"_"+plan.id+"_market.png";}

	public AssetCategory getAssetCategory(){return category;}

	/**
	 * Returns the registered panel. On a miss it builds a new one, which registers itself in
	 * assetContainerMap through its constructor but is not placed in the scroll layout.
	 */
	public Container getAssetItemContainerFromMap(Asset asset){
		if (!assetContainerMap.containsKey(asset)){
			return getAssetItemContainer(asset, true, this);
		}
		return assetContainerMap.get(asset);
	}


	/**
	 * Refreshes each asset panel's build-count label from MaxAssetInstance and UserAsset. It is
	 * called from activate, so counts reflect purchases made since the popup was built.
	 */
	public void updateInstance(){
		for(Asset asset : assetInstanceLabelMap.keySet()){

			MaxAssetInstance maxInstance = MaxAssetInstance.getInstances(asset.id);
			// With no record, or a max of zero, no limit is shown and the label falls back to a
			// single space.
			if(maxInstance != null && maxInstance.getMaxQuantity() > 0){
				int currentInstanceCount = UserAsset.getMultipleAssetCount(maxInstance.getAssetId());
				// The text reads "(", the current count, "/", the max, the localized BUILT word
				// and ")". For example, 2 built out of 3 gives "(2/3 ...)".
				assetInstanceLabelMap.get(asset).setText("(" + currentInstanceCount + "/" + maxInstance.getMaxQuantity() + " " + UiText.BUILT.getText() + ")");

				// The first time the max is reached, the panel is dimmed with a 70% black copy of
				// the item background and touch is disabled. The map check stops a second call
				// from stacking another overlay, and nothing in this class removes it.
				if(currentInstanceCount >= maxInstance.getMaxQuantity()
					&& (!assetMaxCountReachedMap.containsKey(asset) || !assetMaxCountReachedMap.get(asset))){
					assetMaxCountReachedMap.put(asset, true);

					Container lockContainer = new Container();
					TextureAssetImage pressedImage = new TextureAssetImage(getShopItemBgAsset());
					pressedImage.setColor(0, 0, 0, 0.7f);
					lockContainer.addImage(pressedImage);
					lockContainer.setX(UIProperties.ONE_HUNDRED_AND_FOURTY.getValue());
					lockContainer.setY(UIProperties.ONE_HUNDRED_AND_SIXTY.getValue());
					assetContainerMap.get(asset).addActor(lockContainer);
					assetContainerMap.get(asset).setTouchable(Touchable.disabled);

				}
			}else{
				assetInstanceLabelMap.get(asset).setText(" ");
			}
		}
	}

	/**
	 * Builds a panel for an asset-type plan (a protection shield or a unit tier) and stores it
	 * under planId, replacing any earlier panel; unlike getResourceItemContainer it never reuses
	 * one. The panel's widget id suffix is the plan id, which click parses to find the plan in
	 * allPlanDetails.
	 */
	public  Container getItemContainerforMarketAsset(int planId, String assetId, Plan plan){
		VerticalContainer item   = new VerticalContainer(ShopCategory.getShopResourceItemBgAsset(), WidgetId.MARKET_RESOURCE_ITEM_PANEL.setSuffix(""+plan.id));
		item.setListener(this);
		// Receiving parent events lets a click on any child reach this listener carrying the
		// panel's widget id.
		item.getListener().setReceiveParentEvents(true);
		item.addListener(ShopCategory.this.getListener());

		Container resourceDetail   = new Container();
		// Sale badge: the percentage plus the OFF text in black over the sale background, placed
		// at the top right.
		if(plan.isSaleOn()){
			Container saleContainer = new Container();
			saleContainer.setBackground(ShopCategory.getSaleBgAsset());
			Label label = (Label)saleContainer.addLabel(plan.getSalePercentage()+"% " + UiText.MORE.getText(), skin.getStyle(LabelStyleName.HYBREA_18)).padBottom(UIProperties.THIRTEEN.getValue()).getWidget();
			label.setText(plan.getSalePercentage()+"% " + UiText.OFF.getText());
			label.setColor(Color.BLACK);
			item.add(saleContainer).top().padTop(UIProperties.FIVE.getValue()).align(Align.right).padRight(UIProperties.TEN.getValue());
		}
		Label resourceDetailLabel ;
		// Protection plans have no Asset record, so their quantity is labelled as hours of
		// protection instead of with an asset name.
		if(assetId.equals("protection"))
		{
			resourceDetailLabel = new CustomLabel(plan.getItemQuantity(assetId)+UiText.HR_TEXT.getText()+" "+UiText.PROTECTION.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
		}
		else
		{
			Asset asset= AssetHelper.getAsset(assetId);
			resourceDetailLabel = new CustomLabel(plan.getItemQuantity(assetId)+" "+asset.name, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
		}
		resourceDetailLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
		resourceDetail.add(resourceDetailLabel);
		item.add(resourceDetail).padRight(UIProperties.FOURTY.getValue()).padBottom(UIProperties.TWENTY.getValue());
		// Resource and protection plans use the plan image file. Asset plans use the unit's market
		// image, or its first state's tiled image when no market file exists.
		if(plan.isResourcePlan()||plan.isProtectionPlan()){
			item.addImage(new TextureAssetImage(ShopCategory.getResourcePlanMarketTextureAsset(plan.getItemName(),plan))).padRight(UIProperties.FOURTY.getValue()).padBottom(UIProperties.TWENTY.getValue());
		}else if (plan.isAssetPlan()) {
			Asset asset = AssetHelper.getAsset(assetId);

			GameAssetManager.TextureAsset unitImage = asset.getMarketTextureAsset();
			if(!GameAssetManager.TextureAsset.exists(unitImage.getFileName())){
				unitImage = asset.getFirstState().getTiledAsset();
			}
			TextureAssetImage unitMarketImage= new TextureAssetImage(unitImage);
			// The scales fit the image into the TWO_HUNDRED by ONE_HUNDRED_AND_SEVENTY box. If
			// either scale is above 1 (the image is smaller than the box on that axis), the image
			// is drawn at its own size inside a box-sized container. Otherwise both scales shrink
			// it; an image twice the box on each side gets 0.5 and 0.5.
			float scaleX = UIProperties.TWO_HUNDRED.getValue() / unitMarketImage.getWidth();
			float scaleY = UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue() / unitMarketImage.getHeight();
			if(scaleX > 1 || scaleY > 1){
				Container imageContainer = new Container();
				imageContainer.addImage(unitMarketImage, 1f, 1f, false);
				item.add(imageContainer).size(UIProperties.TWO_HUNDRED.getValue(), UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue()).top().padRight(UIProperties.FOURTY.getValue());
			}else{
				item.addImage(unitMarketImage, scaleX, scaleY, false).top().padRight(UIProperties.FOURTY.getValue());
			}

		}

		Container goldCost = new Container();
		double cost = 0;
		// During a sale, the pre-sale price is rebuilt from the sale price and shown struck
		// through with a red line. A cost of 100 at 20% gives round(100 / 0.8) = 125.
		if(plan.isSaleOn()){
			Container strikeOffContainer = new Container();
			goldCost.addImage(UiAsset.POPUP_GOLD_ICON).padTop(-UIProperties.TWO.getValue());
			cost += Math.round(plan.getCost()*1.0/(1-plan.getSalePercentage()*1.0f/100));
			Label goldCostLabel = new CustomLabel(NumberFormat.getInstance().format(cost), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18,true));
			goldCostLabel.setColor(Color.BLACK);
			goldCost.add(goldCostLabel).expand().center().padBottom(UIProperties.TWO.getValue());

			TextureAssetImage redLineImage = new TextureAssetImage(getRedLineAsset());
			redLineImage.setScaling(Scaling.stretchX);
			Container redLineContainer = new Container();
			redLineContainer.add(redLineImage).width(UIProperties.ONE_HUNDRED_AND_FOURTEEN.getValue());
			strikeOffContainer.stack(goldCost, redLineContainer).width(UIProperties.ONE_HUNDRED_AND_FOURTEEN.getValue()).padTop(-UIProperties.THIRTEEN.getValue()).padRight(UIProperties.THIRTY_FOUR.getValue());
			item.add(strikeOffContainer).padTop(-UIProperties.FOURTY.getValue());
			item.row();
		}
		// Gold-priced plans get the gold icon; money plans get a currency symbol in its place.
		if(!plan.isMoneyPlan()){
			goldCost.addImage(UiAsset.POPUP_GOLD_ICON).padTop(-UIProperties.TWO.getValue());
			cost +=plan.getCost();
		}else{
			Label dollarSymbolLabel= new CustomLabel(UiText.DOLLAR.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24,true));
			dollarSymbolLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
			goldCost.add(dollarSymbolLabel).width(UIProperties.TWENTY_EIGHT.getValue()).fill().padBottom(UIProperties.FOUR.getValue()).padLeft(UIProperties.SIX.getValue());
			dollarSymbolLabel.setAlignment(Align.center);
			cost +=plan.getCost();
		}

		Label goldCostLabel = new CustomLabel(NumberFormat.getInstance().format(cost), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18,true));
		goldCostLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
		goldCost.add(goldCostLabel).expand().center().padBottom(UIProperties.TWO.getValue());
		// A sale row or a shield cooldown row pushes the price up, so the bottom padding grows
		// from TWO to FOURTY or THIRTY.
		float bottomPadding = UIProperties.TWO.getValue();
		if(plan.isSaleOn()){
			bottomPadding = UIProperties.FOURTY.getValue();
		}		
		long coolDownTimeInSec = 0;
		// A cooldown factor of -1 turns shield cooldowns off, so no timer row is shown.
		if(plan.isProtectionPlan())
		{
			int coolDownFactor = GameParameter.GameParam.SHIELD_COOLDOWN_FACTOR.getIntValue(-1);
			if(coolDownFactor != -1)
			{
				bottomPadding = UIProperties.THIRTY.getValue();
				// Only the plan's first item is used. The remaining time comes from the saved list
				// of recent shield purchases.
				coolDownTimeInSec = getProtectionCoolDownTime(plan.getPlanItems().get(0));
				String s;
				// longer than an hour: timer format, otherwise a duration text
				if(coolDownTimeInSec > 3600L){
					s =  Utility.getTimerString(coolDownTimeInSec, true, 2);
				} else {
					s = Utility.getTimeTextFromDuration(coolDownTimeInSec * 1000L);
				}
				Label coolDownTimerLabel = new CustomLabel(s, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18,true));
				coolDownTimerLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.WHITE));
				item.add(coolDownTimerLabel).padRight(UIProperties.FIFTEEN.getValue());
			}	
		}
		item.add(goldCost).width(UIProperties.ONE_HUNDRED_AND_FOURTEEN.getValue()).padBottom(bottomPadding).padRight(UIProperties.THIRTY_FOUR.getValue());
		// A shield still cooling down is dimmed like a maxed-out asset, but the panel keeps its
		// listener. buyPlan then refuses the purchase and shows the wait time instead.
		if(plan.isProtectionPlan() && coolDownTimeInSec > 0)
		{
			Container lockContainer = new Container(this);
			TextureAssetImage pressedImage = new TextureAssetImage(getShopItemBgAsset());
			pressedImage.setColor(0, 0, 0, 0.7f);
			lockContainer.addImage(pressedImage);
			lockContainer.setX(UIProperties.ONE_HUNDRED_AND_FOURTY.getValue());
			lockContainer.setY(UIProperties.ONE_HUNDRED_AND_SIXTY.getValue());
			item.addActor(lockContainer);
		}
		resourceContainerMap.put(planId, item);

		return resourceContainerMap.get(planId);
	}

	/**
	 * Builds a panel for one command center skin with its name, market image and price. The widget
	 * id suffix is the skin id that the APPLY_SKIN_BUTTON click reads.
	 */
	public  Container getSkinItemContainer(AssetSkin skin, boolean lazyLoad, final ShopCategory shopCategory){
		Container item = new Container(getShopResourceItemBgAsset(), WidgetId.APPLY_SKIN_BUTTON.setSuffix(""+skin.id));
		boolean locked = false;
		CommandCenter commandCenter = User.commandCenter;

		// With no command center loaded, nothing is dimmed. A skin found in the command center's
		// unlocked list gets the dark overlay and no click listener, so it cannot be bought from
		// here.
		if(commandCenter!=null)
		{
			if(commandCenter.userAsset.getUnlockedSkins().contains(skin))
			{
				locked = true;
			}
		}

		Container mainContainer = new VerticalContainer();
		Container resourceDetail   = new VerticalContainer();
		Label resourceDetailLabel = new CustomLabel(skin.name, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
		resourceDetailLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
		resourceDetail.add(resourceDetailLabel);

		mainContainer.add(resourceDetail).padRight(UIProperties.FOURTY.getValue());

		GameAssetManager.TextureAsset displayTexture= skin.getAsset().getSkinMarketTextureAsset(skin);

		TextureAssetImage display_image= new TextureAssetImage(displayTexture);
		Cell imageCell =mainContainer.addImage(display_image).size(UIProperties.TWO_HUNDRED.getValue(),UIProperties.ONE_HUNDRED_AND_FOURTY.getValue());
		imageCell.padTop(UIProperties.THIRTY_TWO.getValue()).padRight(UIProperties.FOURTY.getValue());

		Container goldCost = new Container();
		// Both icons appear when the skin is priced in gold and crystal. The number shown,
		// however, is the gold cost when present, otherwise the crystal cost, and 0 when neither
		// exists.
		Integer gold_cost = skin.getCost().get(DbResource.Resource.GOLD);
		Integer crystal_cost = skin.getCost().get(DbResource.Resource.CRYSTAL);
		if (gold_cost!=null){
			goldCost.addImage(UiAsset.POPUP_GOLD_ICON).padTop(-UIProperties.TWO.getValue());
		}
		if (crystal_cost!=null){
			goldCost.addImage(UiAsset.POPUP_CRYSTAL_GLOW_ICON).padTop(-UIProperties.TWO.getValue());
		}

		double cost = 0;

		if (gold_cost!=null)
			cost  +=	gold_cost;
		else if(crystal_cost!=null)
			cost +=crystal_cost;

		Label goldCostLabel = new CustomLabel(NumberFormat.getInstance().format(cost), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18,true) );
		goldCostLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
		goldCost.add(goldCostLabel).expand().center().padBottom(UIProperties.TWO.getValue());
		mainContainer.add(goldCost).width(UIProperties.ONE_HUNDRED_AND_FOURTEEN.getValue()).padTop(UIProperties.FIVE.getValue()).padRight(UIProperties.THIRTY_FOUR.getValue());
		item.add(mainContainer).align(Align.top).top();

		if(locked){
			Container lockContainer = new Container();
			TextureAssetImage pressedImage = new TextureAssetImage(getShopItemBgAsset());
			pressedImage.setColor(0, 0, 0, 0.7f);
			lockContainer.addImage(pressedImage);
			lockContainer.setX(UIProperties.ONE_HUNDRED_AND_FOURTY.getValue());
			lockContainer.setY(UIProperties.ONE_HUNDRED_AND_SIXTY.getValue());
			item.addActor(lockContainer);
		}else{
			item.setListener(this);
			item.getListener().setReceiveParentEvents(true);
			item.addListener(ShopCategory.this.getListener());
		}
		return  item;
	}


	/**
	 * Builds, or returns from the cache, the panel for a resource plan. Money plans add a fixed
	 * quantity of the resource. Other plans add a percentage, so their quantity text ends in "%"
	 * and their price uses the gold icon instead of the currency symbol.
	 */
	public  Container getResourceItemContainer(int planId, DbResource.Resource resource, Plan plan ){
		if (!resourceContainerMap.containsKey(planId)){
			Container item = new Container(getShopResourceItemBgAsset(), WidgetId.MARKET_RESOURCE_ITEM_PANEL.setSuffix(""+plan.id));
			item.setListener(this);
			item.getListener().setReceiveParentEvents(true);
			item.addListener(ShopCategory.this.getListener());

			Container mainContainer = new VerticalContainer();
			Container resourceDetail   = new VerticalContainer();
			if(plan.isSaleOn()){
				Container saleContainer = new Container();
				saleContainer.setBackground(ShopCategory.getSaleBgAsset());
				// The badge says OFF for percentage plans, whose price is discounted, and MORE for
				// fixed-quantity plans.
				Label label = (Label)saleContainer.addLabel(plan.getSalePercentage()+"% " + (plan.isResourceinPercentage()?UiText.OFF.getText():UiText.MORE.getText()) , skin.getStyle(LabelStyleName.HYBREA_18)).padBottom(UIProperties.THIRTEEN.getValue()).getWidget();
				label.setColor(Color.BLACK);
				Cell cell = mainContainer.add(saleContainer).top().align(Align.right).padRight(UIProperties.TEN.getValue());
				if(Config.HIGH_RESOLUTION)
				{
					cell.padTop(-UIProperties.TEN.getValue());
				}
			}
			boolean round = false;
			Label resourceDetailLabel ;
			if(plan.isMoneyPlan()){
				resourceDetailLabel = new CustomLabel(plan.getItemQuantity(resource.getAbsoluteName())+" "+resource.getCamelNamePlural(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
			}else{
				resourceDetailLabel = new CustomLabel(plan.getItemQuantity(resource.getAbsoluteName())+"% "+resource.getCamelNamePlural(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
				round = true;
			}
			resourceDetailLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
			// For a fixed-quantity sale, the first amount is struck through with a red line as
			// wide as the label plus THIRTY. The amount from getItemQuantity with true is shown
			// beneath it. Percentage plans keep a single label, because their sale appears on the
			// price.
			if(plan.isSaleOn() && !plan.isResourceinPercentage()){
				TextureAssetImage redLineImage = new TextureAssetImage(getRedLineAsset());
				redLineImage.setScaling(Scaling.stretchX);
				Container strikeOffContainer = new Container();
				strikeOffContainer.add(redLineImage).width(resourceDetailLabel.getWidth()+UIProperties.THIRTY.getValue()).padLeft(-UIProperties.TEN.getValue());
				Cell cell = resourceDetail.stack(resourceDetailLabel, strikeOffContainer);
				if(Config.HIGH_RESOLUTION)
				{
					cell.padTop(UIProperties.FIVE.getValue());
				}
				Label resourceDetailLabel1;
				if(plan.isMoneyPlan()){
					 resourceDetailLabel1 = new CustomLabel(plan.getItemQuantity(resource.getAbsoluteName(), true)+" "+resource.getCamelNamePlural(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
				}else{
					resourceDetailLabel1= new CustomLabel(plan.getItemQuantity(resource.getAbsoluteName())+"% "+resource.getCamelNamePlural(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
					round= true;
				}
				resourceDetailLabel1.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
				resourceDetail.add(resourceDetailLabel1);
			}else{
				resourceDetail.add(resourceDetailLabel);
			}

			mainContainer.add(resourceDetail).padRight(UIProperties.FOURTY.getValue());
			Cell imageCell = mainContainer.addImage(new TextureAssetImage(ShopCategory.getResourcePlanMarketTextureAsset(resource.getAbsoluteName(), plan)));
			imageCell.padRight(UIProperties.FOURTY.getValue());
			// The extra top padding applies only when no sale badge sits above the image.
			if(!plan.isSaleOn()){
				imageCell.padTop(UIProperties.THIRTY_TWO.getValue());
			}

			Container goldCost = new Container();
			double cost = 0;
			// A percentage plan on sale shows its pre-sale gold price struck through, rebuilt as
			// round(cost / (1 - percent/100)). For example, 90 at 10% gives 100.
			if(plan.isResourceinPercentage() && plan.isSaleOn()){
				Container strikeOffContainer = new Container();
				goldCost.addImage(UiAsset.POPUP_GOLD_ICON).padTop(-UIProperties.TWO.getValue());
				cost += Math.round(plan.getCost()*1.0/(1-plan.getSalePercentage()*1.0f/100));
				Label goldCostLabel = new CustomLabel(NumberFormat.getInstance().format(cost), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18,true));
				goldCostLabel.setColor(Color.BLACK);
				goldCost.add(goldCostLabel).expand().center().padBottom(UIProperties.TWO.getValue());

				TextureAssetImage redLineImage = new TextureAssetImage(getRedLineAsset());
				redLineImage.setScaling(Scaling.stretchX);
				Container redLineContainer = new Container();
				redLineContainer.add(redLineImage).width(UIProperties.ONE_HUNDRED_AND_FOURTEEN.getValue());
				strikeOffContainer.stack(goldCost, redLineContainer).width(UIProperties.ONE_HUNDRED_AND_FOURTEEN.getValue()).padTop(-UIProperties.THIRTEEN.getValue()).padRight(UIProperties.THIRTY_FOUR.getValue());
				mainContainer.add(strikeOffContainer);
				mainContainer.row();
			}
			// Reset so the price label below shows the plan's actual cost alone, not added to the
			// struck-through figure.
			cost =0;
			Container roundGoldCost =new Container();
			
			if(round){
				roundGoldCost.addImage(UiAsset.POPUP_GOLD_ICON).padTop(-UIProperties.TWO.getValue());
				cost +=plan.getCost();
			}else{
				Label dollarSymbolLabel= new CustomLabel(UiText.DOLLAR.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24,true));
				dollarSymbolLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
				roundGoldCost.add(dollarSymbolLabel).width(UIProperties.TWENTY_EIGHT.getValue()).fill().padBottom(UIProperties.FOUR.getValue()).padLeft(UIProperties.SIX.getValue());
				dollarSymbolLabel.setAlignment(Align.center);
				cost +=plan.getCost();
			}

			Label goldCostLabel = new CustomLabel(NumberFormat.getInstance().format(cost), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18,true));
			goldCostLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
			roundGoldCost.add(goldCostLabel).expand().center().padBottom(UIProperties.TWO.getValue());
			mainContainer.add(roundGoldCost).width(UIProperties.ONE_HUNDRED_AND_FOURTEEN.getValue()).padTop(UIProperties.FIVE.getValue()).padRight(UIProperties.THIRTY_FOUR.getValue());
			Cell mainContainerCell = item.add(mainContainer).align(Align.top).top();
			// Pulls the whole column up by THIRTY_FIVE when a sale badge added its extra row.
			if(plan.isSaleOn()){
				mainContainerCell.padTop(-UIProperties.THIRTY_FIVE.getValue());
			}
			// Cached by plan id, so a second call with the same id returns this panel even if a
			// different plan is passed.
			resourceContainerMap.put(planId, item);
		}
		return resourceContainerMap.get(planId);
	}

	private static UiAsset getRedLineAsset() 		{	return  UiAsset.get("ui/plans/redline.png",false);}
	public static UiAsset getSaleBgAsset(){ return UiAsset.get(Config.ASSET_FOLDER_UI+ "/plans/"+"salebg.png",0,0,(int)UIProperties.ONE_HUNDRED_AND_NINETY_TWO.getValue(),(int)UIProperties.FOURTY_THREE.getValue(),false);}

	/**
	 * Builds a free panel that opens an offer wall for the resource. Its widget id suffix is the
	 * resource name, which click resolves with DbResource.findByID.
	 */
	public VerticalContainer getResourceTapJoyContainer(DbResource.Resource resource) {
		VerticalContainer item= new VerticalContainer(getShopResourceItemBgAsset(), WidgetId.TAPJOY_BUY_BUTTON.setSuffix(resource.getAbsoluteName()));
		item.setListener(this);
		item.getListener().setReceiveParentEvents(true);
		item.addListener(ShopCategory.this.getListener());

		Container resourceDetail   = new Container();
		// Every "?" in the EARN text is replaced with the plural resource name.
		Label resourceDetailLabel = new CustomLabel(UiText.EARN.getText().replaceAll("\\?",  resource.getCamelNamePlural()), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
		resourceDetailLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
		resourceDetail.add(resourceDetailLabel);

		item.add(resourceDetail).top().padRight(UIProperties.FOURTY.getValue());
		item.addImage(new TextureAssetImage(getResourceTapjoyTextureAsset(resource))).padRight(UIProperties.FOURTY.getValue());

		Container goldCost = new Container();
		goldCost.addImage(UiAsset.POPUP_GOLD_ICON).padTop(-UIProperties.TWO.getValue());
		addTapjoyGoldCost(goldCost);

		item.add(goldCost).width(UIProperties.ONE_HUNDRED_AND_FOURTEEN.getValue()).height(UIProperties.THIRTY_FOUR.getValue()).bottom().padBottom(UIProperties.TWO.getValue()).padRight(UIProperties.THIRTY_FOUR.getValue());
		return item;
	}

	/**
	 * The price area shows the FREE text; subclasses may override this to show something else.
	 */
	protected void addTapjoyGoldCost(Container goldCost) {
		Label goldCostLabel = new CustomLabel(UiText.FREE_TEXT.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
		goldCostLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
		goldCost.add(goldCostLabel).expand().center().padBottom(UIProperties.TWO.getValue());
	}

	/**
	 * Builds the popup contents in order: title bar, resource header, then the scrolling row of
	 * panels for this category. It runs once, from the constructor. The maps filled here are read
	 * later by click, activate and act.
	 */
	private void initialize() {
		// Clears any rows already in the PopUp table so the layout starts empty.
		super.clear();

		setListener(this);

		initTitleAndCloseAndBackButton(category.name, titleLabelStyle, this,
                UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UiAsset.BACK_BUTTON_BLUE, UiAsset.BACK_BUTTON_BLUE,
                UIProperties.EIGHT.getValue(), UIProperties.TWELVE.getValue(), UIProperties.TWELVE.getValue(), UIProperties.EIGHT.getValue(), UIProperties.TWENTY_FOUR.getValue());
		titleLabel.setText(category.name, true, true, false);

		addResourceContainer();

		Container allItemsContainer = new Container();
		// Left-aligned cells with a negative right pad pull neighbouring panels closer together.
		allItemsContainer.defaults().left().padLeft(UIProperties.TWO.getValue()).padRight(-UIProperties.FOURTY_THREE.getValue());
		allItemsContainer.setListener(this);
		allItemsContainer.getListener().setReceiveParentEvents(true);
		
		// Featured shows only protection plans, taken from asset-type plans in display order;
		// plans with displayOrder -1 are hidden. Each shown plan is recorded in allPlanDetails so
		// its panel's click can find it.
		if(category.id.equalsIgnoreCase(Config.AssetCategoryName.FEATUREDS.toString()) ){

			List<Plan> allPlans = AssetHelper.getAllPlansForItemType(Utility.toLowerCase(Plan.ItemType.ASSET.toString()));
			Collections.sort(allPlans, new Comparator<Plan>() {
				@Override
				public int compare(Plan p1, Plan p2) {
					return p1.displayOrder - p2.displayOrder;
				}
			});
			if(allPlans != null){
				for(Plan plan : allPlans){
					if(plan.displayOrder != -1){
					allPlanDetails.put(plan.id,plan);
					String assetId =plan.getItemName();
					if(assetId.equalsIgnoreCase("protection"))
					{
						allItemsContainer.add(getItemContainerforMarketAsset(plan.id, assetId, plan)).size(ShopCategory.getShopResourceItemBgAsset().getWidth(), ShopCategory.getShopResourceItemBgAsset().getHeight());
					}
				}
			}
			}
		}
		// Each asset shows either the plan for its next tier or, failing that, a plain asset
		// panel. The first two panels are built with lazyLoad false and all later ones with
		// lazyLoad true.
		if(category.id.equalsIgnoreCase(Config.AssetCategoryName.RESOURCES.name())){
			int i = 0;
			boolean lazyLoad = false;
			List<Plan> allAssetPlanList =  AssetHelper.getAllPlansForItemType(Utility.toLowerCase(Plan.ItemType.ASSET.toString()));
			
			if (assets != null) {
				for (Asset asset : assets) {
					i++;
					if(i > 2){
						lazyLoad = true;
					}

					boolean itemAdded = false;
					MaxAssetInstance instance = MaxAssetInstance.getInstances(asset.id);
					int count = UserAsset.getAssetCount(asset);
					if(allAssetPlanList != null){
						for(Plan assetPlan : allAssetPlanList){
							// Every asset plan is recorded on each pass, not only the ones
							// displayed, so click can resolve any of them.
							allPlanDetails.put(assetPlan.id,assetPlan);
							if(assetPlan.getItemName().equalsIgnoreCase(asset.id) && assetPlan.displayOrder != -1 && assetPlan.description!=null)
							{
								// A plan's description holds the tier number it sells. With 1
								// owned and a max of 3, only the plan whose description is "2" is
								// shown. A non-numeric description throws here.
								if(Integer.parseInt(assetPlan.description) == count + 1 && instance != null && instance.getMaxQuantity()>=(count + 1))
								{
									itemAdded = true;
									allItemsContainer.add(getItemContainerforMarketAsset(assetPlan.id, asset.id, assetPlan)).size(ShopCategory.getShopResourceItemBgAsset().getWidth(), ShopCategory.getShopResourceItemBgAsset().getHeight());
								}
							}
							}
					}
					// Without a matching tier plan, a plain panel is shown only while the max
					// allows one more. An asset with no MaxAssetInstance record is skipped.
					if (!itemAdded && instance != null && count < instance.getMaxQuantity()) {
						allItemsContainer.add(getAssetItemContainer(asset, lazyLoad, this)).size(ShopCategory.getShopItemBgAsset().getWidth(), ShopCategory.getShopItemBgAsset().getHeight());
					}
				}
			}
			
			// Resource plans are shown in display order when they have valid items, are resource
			// plans and have not expired. Offer-wall plans get the free panel; the rest get a
			// priced one.
			final List<Plan> allPlanList =  AssetHelper.getAllPlansForItemType(Utility.toLowerCase(Plan.ItemType.RESOURCE.toString()));

			Collections.sort(allPlanList, new Comparator<Plan>() {
				@Override
				public int compare(Plan p1, Plan p2) {

					return p1.displayOrder - p2.displayOrder;
				}
			});
			if(allPlanList != null){
				for(Plan plan : allPlanList){
				allPlanDetails.put(plan.id,plan);
				if(plan.hasValidPlanItems() && plan.isResourcePlan() && !plan.isExpired())
				{
					if(plan.isTapjoyPlan() ){
						allItemsContainer.add(getResourceTapJoyContainer(plan.getResource())).size(ShopCategory.getShopResourceItemBgAsset().getWidth(), ShopCategory.getShopResourceItemBgAsset().getHeight());
					}else{
						allItemsContainer.add(getResourceItemContainer(plan.id, plan.getResource(), plan ));
					}
				}
				}
			}
		}else if(category.id.equalsIgnoreCase(Config.AssetCategoryName.SKINS.name())){
			// Lists the general skins of the command center asset. A trailing expanding cell takes
			// the leftover width so the panels stay at the left.
			CommandCenter commandCenter = User.commandCenter;
			
			List<AssetSkin> skins = AssetHelper.getAllGeneralSkinsByAsset("commandcenter");
			int i = 0;
			boolean lazyLoad = false;
			if (skins != null) {
				for(AssetSkin skin: skins ){
					i++;
					if(i > 2){
						lazyLoad = true;
					}
					allItemsContainer.add(getSkinItemContainer(skin, lazyLoad, this)).size(getShopItemBgAsset().getWidth(), getShopItemBgAsset().getHeight());
				}
			}
			Container emptyContainer = new Container();
			allItemsContainer.add(emptyContainer).expand();
		}

		else {
			int i = 0;
			boolean lazyLoad = false;

			if (assets != null) {
				for (Asset asset : assets) {
					i++;
					if(i > 2){
						lazyLoad = true;
					}
					Container assetItemContainer = getAssetItemContainer(asset, lazyLoad, this);

					// A positive count from the shop's notifications adds a red badge with that
					// number near the panel's top right corner.
					int count=Shop.checkAndGetActiveNotification(null, asset.name);
					if(count>0)
					{
						Container notificationImage=new Container(UiAsset.RED_NOTIFICATION_PLAIN_ON_BUTTON);
						notificationImage.add(new CustomLabel(NumberFormat.getInstance() .format(count),KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14, true)));
						assetItemContainer.addActor(notificationImage);
						notificationImage.setX(getShopItemBgAsset().getWidth()-UIProperties.EIGHTY.getValue());
						notificationImage.setY(getShopItemBgAsset().getHeight()-UIProperties.SIXTY_FIVE.getValue());
					}
					allItemsContainer.add(assetItemContainer).size(getShopItemBgAsset().getWidth(), getShopItemBgAsset().getHeight());
				}
			}

			Container emptyContainer = new Container();
			allItemsContainer.add(emptyContainer).expand();

		}

		itemScrollPane = new ScrollPane(allItemsContainer);
		// Scrolls horizontally only; vertical scrolling is disabled.
		itemScrollPane.setScrollingDisabled(false, true);
		this.add(itemScrollPane).expand().fill().padTop(UIProperties.TWENTY_ONE.getValue()).padLeft(UIProperties.NINETEEN.getValue()).padRight(UIProperties.EIGHTEEN.getValue()).padBottom(UIProperties.TWELVE.getValue());
	}

	/**
	 * Factory for asset panels that subclasses may override. This version always builds an
	 * AssetItemContainer with this category as its parent listener.
	 */
	protected Container getAssetItemContainer(Asset asset, boolean lazyLoad, IClickListener listner) {
		return new AssetItemContainer(asset, lazyLoad, this);
	}

	@Override
	protected void pushRequiredTextureAssets() {

	}

	/**
	 * Performs the scroll requested by scrollToPlan once the scroller's content is wider than its
	 * view (getMaxX above zero). The request is cleared at once, so it is queued a single time.
	 * The queued action retries every frame until the width is known, then brings into view the
	 * rectangle one panel width to the right of the plan panel's left edge. It does nothing if no
	 * panel was built for that plan.
	 */
	@Override
	public void act(float delta) {
		super.act(delta);
		if(scrollToPlan != null && itemScrollPane.getMaxX() > 0) {
			invalidateHierarchy();
			final int scrollToPlanId = scrollToPlan.id;
			Action action = new Action() {
				@Override
				public boolean act(float delta) {
					if (itemScrollPane.getMaxX() > 0) {
						int i = scrollToPlanId;
						Container container = resourceContainerMap.get(scrollToPlanId);
						if (container != null) {
							itemScrollPane.scrollTo(container.getX() + ShopCategory.getShopResourceItemBgAsset().getWidth(), 0, container.getWidth(), container.getHeight());
						}
						return true;
					}
					return false;
				}
			};
			scrollToPlan = null;
			addAction(action);
		}
	}

	/**
	 * Fetches or builds the asset's panel and forces a relayout. After delay seconds, a
	 * ScrollAction brings the panel into view.
	 */
	public void scrollTo(Asset asset, float delay) {
		scrollToItemPanel = getAssetItemContainerFromMap(asset);
		invalidateHierarchy();
		addAction(Actions.delay(delay, new ScrollAction(asset)));
	}

	/**
	 * Returns the plans with the given name, or null when the lookup throws; the stack trace is
	 * printed and the error is not rethrown.
	 */
	public static List<Plan> getExclusivePlanList(String planName){
		List<Plan> plansWithName;
		try {
			plansWithName = AssetHelper.getPlansWithName(planName);
		}catch (Exception e)
		{ e.printStackTrace();
			plansWithName = null;
		}
		return plansWithName;
	}

	/**
	 * One-shot action: it looks the panel up again when it runs, scrolls to the panel's bounds and
	 * returns true, so it finishes after a single frame.
	 */
	private class ScrollAction extends Action {

		private Asset asset;

		private ScrollAction(Asset asset) {
			this.asset = asset;
		}

		@Override
		public boolean act(float delta) {

			Container scrollToItemPanel = getAssetItemContainerFromMap(asset);
			itemScrollPane.scrollTo(scrollToItemPanel.getX(), scrollToItemPanel.getY(), scrollToItemPanel.getWidth(), scrollToItemPanel.getHeight());
			return true;
		}
	}

	/**
	 * Panel for one asset. It registers itself in assetContainerMap on creation and buys the asset
	 * on its own MARKET_ITEM_PANEL click. It forwards every click to the parent listener, and
	 * afterResourcePurchaseFinish retries the purchase.
	 */
	public class AssetItemContainer extends Container implements IClickListener, IAfterResourcePurchaseActionListener{

		Asset asset= null;
		IClickListener parentListner=null;

		public AssetItemContainer(Asset asset, boolean lazyLoad, IClickListener listner) {
			parentListner=listner;
			setListener(this);
			this.asset=asset;
			this.add(getItemContainer(asset, lazyLoad));
			assetContainerMap .put(asset, this);
		}


		/**
		 * Lays out name, build-count label, image, price and build time, then overlays a lock when
		 * the user's level is too low or storage is short. Assets with a positive gold price use
		 * the premium background and a gold price. Others show steel and fuel costs plus an info
		 * button.
		 */
		public VerticalContainer getItemContainer(final Asset asset, boolean lazyLoad) {
			final VerticalContainer shopItem = new VerticalContainer();
			boolean goldtype = true;

			if (( asset.getCost(DbResource.Resource.GOLD)==null || (asset.getCost(DbResource.Resource.GOLD).getQuantity()<=0)) )
				goldtype = false;

			VerticalContainer item;
			if(goldtype){
				item = new VerticalContainer(getShopResourceItemBgAsset(), WidgetId.MARKET_ITEM_PANEL.setSuffix(asset.id));
			}else{
				item = new VerticalContainer(getShopItemBgAsset(), WidgetId.MARKET_ITEM_PANEL.setSuffix(asset.id));
			}
			if(!goldtype)
			{
				Container moreInfoContainer = new Container(WidgetId.MORE_INFO.setSuffix(asset.id));
				moreInfoContainer.addListener(getListener());
				moreInfoContainer.addImage(getUnitInfoBtnAsset(), !lazyLoad).expand().top().right();
				item.add(moreInfoContainer).width(UIProperties.FOURTY.getValue()).height(UIProperties.FOURTY.getValue()).expandX().top().
				right().padTop(UIProperties.SIXTEEN.getValue()).padRight(UIProperties.FIFTY_SIX.getValue());
			}

			item.addLabel(asset.name, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18), true, false, false).top().padRight(UIProperties.FIFTY.getValue()).padTop(-UIProperties.TWENTY_SIX.getValue());
			// Starts as a single space. It is registered by asset here so updateInstance can fill
			// it on activate.
			Label instanceLabel = (Label)item.addLabel(" ", KiwiGame.getSkin().getHybrea11LabelStyle(CustomSkin.FontColor.WHITE, true)).top().padRight(UIProperties.FIFTY.getValue()).padTop(-UIProperties.SIX.getValue()).getWidget();
			instanceLabel.setColor(Color.LIGHT_GRAY);
			assetInstanceLabelMap.put(asset, instanceLabel);

			// Falls back to the first state's tiled image when no market file exists. The chosen
			// texture is registered as required for this panel.
			GameAssetManager.TextureAsset unitImage = asset.getMarketTextureAsset();
			if(!GameAssetManager.TextureAsset.exists(unitImage.getFileName())){
				unitImage = asset.getFirstState().getTiledAsset();
			}

			setRequiredAsset(unitImage);
			TextureAssetImage unitMarketImage = new TextureAssetImage(unitImage);
			
			Cell<TextureAssetImage> imageCell;
			// Uses the same fit-to-box rule as the plan panels. The image cell is kept so a gold
			// price can change its padding.
			float scaleX = UIProperties.TWO_HUNDRED.getValue() / unitMarketImage.getWidth();
			float scaleY = UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue() / unitMarketImage.getHeight();
			if(scaleX > 1 || scaleY > 1){
				Container imageContainer = new Container();
				imageCell = imageContainer.addImage(unitMarketImage, 1f, 1f, !lazyLoad);
				item.add(imageContainer).size(UIProperties.TWO_HUNDRED.getValue(), UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue()).top().
				padRight(UIProperties.FOURTY.getValue());
			}else{
				imageCell = item.addImage(unitMarketImage, scaleX, scaleY, !lazyLoad).top().
				padRight(UIProperties.FOURTY.getValue());
			}

			Container steelFuelHorizontalContainer = new Container();

			int assetFuelCost = 0, assetSteelCost = 0, assetGoldCost = 0;
			if (asset.getCost(DbResource.Resource.FUEL)!=null)
				assetFuelCost = asset.getCost(DbResource.Resource.FUEL).getQuantity();
			if (asset.getCost(DbResource.Resource.STEEL)!=null)
				assetSteelCost = asset.getCost(DbResource.Resource.STEEL).getQuantity();
			if (asset.getCost(DbResource.Resource.GOLD)!=null)
				assetGoldCost = asset.getCost(DbResource.Resource.GOLD).getQuantity();
			
			// Negative costs are clamped to 0, so they are neither shown nor treated as a gold
			// price.
			int fuelCost = (assetFuelCost > 0) ? assetFuelCost : 0;
			int steelCost = (assetSteelCost > 0 ) ? assetSteelCost : 0;
			int goldCost = (assetGoldCost > 0) ? assetGoldCost : 0;

			// A positive gold price shows only the gold amount, with the image cell padded down
			// and pulled right. Steel and fuel are then not shown, even if they are set.
			if(goldCost > 0){
				imageCell.padTop(UIProperties.FOURTY.getValue()).padRight(-UIProperties.FOURTY.getValue());
				steelFuelHorizontalContainer.addImage(UiAsset.POPUP_GOLD_ICON).padTop(-UIProperties.TWO.getValue());
				Cell<Label> goldLabelCell = steelFuelHorizontalContainer.addLabel(""+goldCost, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18)).expand().center().padBottom(UIProperties.TWO.getValue());
				goldLabelCell.getWidget().setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
				goldLabelCell.getWidget().setAlignment(Align.center);
				item.add(steelFuelHorizontalContainer).width(UIProperties.ONE_HUNDRED_AND_FOURTEEN.getValue()).height(UIProperties.THIRTY_FOUR.getValue()).top().padTop(UIProperties.TWENTY.getValue()).padRight(UIProperties.THIRTY_FOUR.getValue());
			}else{

				Label steelLabel = (Label)steelFuelHorizontalContainer.addLabel(""+steelCost, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE, true)).width(UIProperties.FIFTY.getValue()).fill().right().padRight(UIProperties.FOURTY_SIX.getValue()).getWidget();
				steelLabel.setAlignment(Align.center);
				steelFuelHorizontalContainer.addLabel(""+fuelCost, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.OILORANGE, true)).expand();
				item.add(steelFuelHorizontalContainer).fill().height(UIProperties.TWENTY_FOUR.getValue()).top().padRight(UIProperties.SIXTY_EIGHT.getValue()).padLeft(UIProperties.FIFTY_FOUR.getValue()).padTop(-UIProperties.TWO.getValue());
			}

			// Build time is taken at level 1 in seconds and converted to milliseconds for the
			// duration text; helper assets show no time.
			long buildTime = asset.getBuildTime(1);
			if(!asset.isHelper()) {
				String formattedTime = Utility.getTimeTextFromDuration(buildTime * 1000L);
				item.addLabel(formattedTime, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.TIMERBLUE, true)).expand().top().padTop(UIProperties.EIGHT.getValue()).padRight(UIProperties.TEN.getValue());
			}

			boolean locked = false;

			// A level lock comes first: its text replaces "#" with the asset's minimum level, and
			// no storage check follows.
			if(isLocked(asset)){
				addLockContainer(UiText.REQUIRES_USER_LEVEL.getText().replaceAll("#", ""+asset.minLevel), item, 0, WidgetId.SHOP_LOCK_ITEM.setSuffix(asset.id));
				locked = true;
			}

			if(!locked){
				// When storage is short, the message depends on which costs exceed the depot
				// maximum. Both over gives the upgrade-both text, only fuel the fuel depot text,
				// and only steel the steel depot text. For example, steel 5000 over a limit of
				// 4000 with fuel under its limit picks the steel text. A cost exactly at a limit
				// matches no case and adds no overlay.
				if(!JamPopup.checkStorageSpaceEnough(asset)){
					int fuelUpgradeRequired = asset.getCost(DbResource.Resource.FUEL)==null?0: asset.getCost(DbResource.Resource.FUEL).getQuantity();
					int steelUpgradeRequired = asset.getCost(DbResource.Resource.STEEL)==null?0:asset.getCost(DbResource.Resource.STEEL).getQuantity();
					if(steelUpgradeRequired>DbResource.Resource.STEEL.getMaxLimit()&& fuelUpgradeRequired > DbResource.Resource.FUEL.getMaxLimit())
					{
						addLockContainer(UiText.UPGRADE_RESOURCE_DEPOTS.getText(), item, UIProperties.TWENTY.getValue(), WidgetId.SHOP_LOCK_ITEM.setSuffix(asset.id));
					}
					else if(steelUpgradeRequired<DbResource.Resource.STEEL.getMaxLimit() && fuelUpgradeRequired > DbResource.Resource.FUEL.getMaxLimit())
					{
						addLockContainer(UiText.UPGRADE_FUEL_DEPOT.getText(), item, UIProperties.TWENTY.getValue(), WidgetId.SHOP_LOCK_ITEM.setSuffix(asset.id));
					}
					else if(steelUpgradeRequired>DbResource.Resource.STEEL.getMaxLimit() && fuelUpgradeRequired < DbResource.Resource.FUEL.getMaxLimit())
					{
						addLockContainer(UiText.UPGRADE_STEEL_DEPOT.getText(), item, UIProperties.TWENTY.getValue(), WidgetId.SHOP_LOCK_ITEM.setSuffix(asset.id));			
					}
				}
			}
			item.setListener(this);
			item.getListener().setReceiveParentEvents(true);
			item.addListener(getListener());
			return item;
		}

		/**
		 * Covers the panel from its origin with the lock overlay, carrying labelText wrapped to
		 * the TWO_HUNDRED width. Its widget id routes clicks to the SHOP_LOCK_ITEM case, which
		 * opens the item info popup.
		 */
		protected void addLockContainer(String labelText,VerticalContainer shopItem, float topPadding, WidgetId widgetId) {
			Container lockContainer = new Container(getShopItemLockOverlayAsset(), widgetId);
			lockContainer.addListener(getListener());
			lockContainer.setX(0);
			lockContainer.setY(0);
			Label requiredLevelLabel = new CustomLabel(labelText, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24 ) );
			requiredLevelLabel.setWrap(true);
			requiredLevelLabel.setAlignment(Align.center);
			lockContainer.add(requiredLevelLabel).expand().fill().padTop(topPadding).width(UIProperties.TWO_HUNDRED.getValue());
			shopItem.addActor(lockContainer);
		}

		/**
		 * Buys this panel's asset again once the purchase flow reports that missing resources were
		 * bought.
		 */
		@Override
		public void afterResourcePurchaseFinish() {
			if (asset!=null)
				buyAsset(asset.id, this);
		}
		
		/**
		 * Calls the base Container click first and buys on a panel click, passing itself as the
		 * follow-up listener. It always forwards the click to the parent listener, which
		 * deactivates the shop for this id.
		 */
		@Override
		public void click(WidgetId widgetId) {
			super.click( widgetId);
			switch (widgetId) {
			case MARKET_ITEM_PANEL : {
				String assetId = widgetId.getSuffix();
				buyAsset(assetId, this);
				break;
			}

		}
			parentListner.click(widgetId);
		}
	}
	public static void checkAndRepopulateFeaturedItems( Asset asset ){
	    if (asset.getAssetCategory().id.equals(Utility.toLowerCase(Config.AssetCategoryName.BOUNDHELPERS.name()))) {
	    }
	}

	/**
	 * An asset is locked while its minimum level exceeds the user's XP level: minLevel 5 at level
	 * 4 is locked, and at level 5 it is not.
	 */
	public  boolean isLocked(Asset asset){ return asset.minLevel > User.getLevel(DbResource.Resource.XP);}

	/**
	 * Tries to start building an asset and returns true only when the build starts here. A locked
	 * asset does nothing, and a reached instance limit shows a message. Otherwise JamPopup.show
	 * may take over. Only when it shows nothing does a gold price above the confirmation threshold
	 * raise a confirm popup, handled later by the PURCHASE_ASSET_CONFIRM_POPUP_BUTTON case. Any
	 * other purchase starts at once.
	 */
	public boolean buyAsset(String assetId, IAfterResourcePurchaseActionListener listner){
		boolean purchased = false;
		Asset backedAsset  = AssetHelper.getAsset(assetId);

		if (!isLocked(backedAsset))
		{
			MaxAssetInstance maxInstance = MaxAssetInstance.getInstances(assetId);
			if(maxInstance != null && !maxInstance.isNextInstancePossible()){
				PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.ABANDON_TASK_TITLE.getText(), UiText.MAX_INSTANCE_REACHED.getText().replace("?", ""+backedAsset.maxInstances) , WidgetId.BUILDING_PURCHASE_MAX_COUNT_REACH_BUTTON));
			}else{
				if(Config.debug)Gdx.app.debug(getClass().getName(), "Purchasing asset : "+backedAsset);
				boolean jamPopupVisible = true;
				if(listner != null){	
					jamPopupVisible = JamPopup.show(backedAsset, null, 0, JamPopup.JamPopupSource.MARKET, "", "", listner);
				}else{
					jamPopupVisible = JamPopup.show(backedAsset, null, 0, JamPopup.JamPopupSource.MARKET, "", "");
				}
				if(!jamPopupVisible){
					Map<DbResource.Resource, Integer> costMap = backedAsset.getCostMap();
					if(costMap.containsKey(DbResource.Resource.GOLD) && costMap.get(DbResource.Resource.GOLD) > AssetHelper.getConfirmThresholdSpeedupCost()){
						confirmSpeedupCostPopup = new GenericCharacterMessagePopup(UiText.CONFIRM_GOLD_COST_TITLE.getText(), UiText.CONFIRM_GOLD_COST_TEXT.getText(),
								WidgetId.PURCHASE_ASSET_CONFIRM_POPUP_BUTTON.setSuffix(assetId), this, true);
						PopupGroup.addPopUp(confirmSpeedupCostPopup);
					}else if(backedAsset.startPurchase() != null) {
						checkAndRepopulateFeaturedItems( backedAsset);

						KiwiGame.uiStage.refreshShop();
						deactivate();
						purchased = true;
					}
				}
			}
		}

		return purchased;
	}

	/**
	 * Returns the seconds left before a shield of the same quantity can be bought again, or 0.
	 * Each saved entry's cooldown ends at lastBought + factor × quantity × 3600. With factor 2 and
	 * quantity 8 bought at T, it ends at T + 57600, so at T + 3600 this returns 54000.
	 */
	public long getProtectionCoolDownTime(PlanItem protectionPlan)
	{
		long remainingCoolDown = 0;
		int coolDownFactor = GameParameter.GameParam.SHIELD_COOLDOWN_FACTOR.getIntValue(-1);
		if(coolDownFactor != -1)
		{
			if(User.userCommandCenter != null)
			{
				// entries are "quantity:lastBoughtTimestamp", comma separated
				String[] activeProtections = User.getServerPreference(User.UserPreferenceName.ACTIVE_PROTECTION_LIST, "").split(",");
				long currentTime = Utility.getCurrentEpochTimeOnServer();
				for(String item : activeProtections)
				{
					// Entries without exactly two parts are skipped, including the single empty
					// entry that splitting an empty preference yields.
					String[] temp = item.trim().split("\\:");
					if(temp.length == 2)
					{
						int quantity = Integer.parseInt(temp[0]);
						long lastBoughtTimeStamp = Long.parseLong(temp[1]);
						// When several live entries match the quantity, the last one in the list
						// decides the result.
						if(currentTime < (coolDownFactor * quantity * 60 * 60 + lastBoughtTimeStamp)
								&& quantity == protectionPlan.quantity)
						{
							remainingCoolDown = (coolDownFactor * quantity * 60 * 60 + lastBoughtTimeStamp) - currentTime;
						}
					}
				}
			}
		}
		return remainingCoolDown;
	}

	/**
	 * Rewrites the saved shield list: expired entries are dropped and live ones kept. A new entry
	 * stamped with the current server time is appended unless a live entry for this quantity
	 * exists, and the preference is written only if something changed. For example, with factor 1
	 * at time 30000, "8:1000" ends at 29800 and is dropped, and "8:30000," is appended.
	 */
	public void updateProtectionCoolDown(PlanItem protectionPlan)
	{
		int coolDownFactor = GameParameter.GameParam.SHIELD_COOLDOWN_FACTOR.getIntValue(-1);
		if(coolDownFactor != -1)
		{
			String[] activeProtections = User.getServerPreference(User.UserPreferenceName.ACTIVE_PROTECTION_LIST, "").split(",");
			boolean isUnderCoolDown= false, isDirty = false;
			long currentTime = Utility.getCurrentEpochTimeOnServer();
			String newProtectionList = "";
			for(String item : activeProtections)
			{
				item = item.trim();
				String[] temp = item.split("\\:");
				if(temp.length == 2)
				{
					int quantity = Integer.parseInt(temp[0]);
					long lastBoughtTimeStamp = Long.parseLong(temp[1]);
					if(currentTime < coolDownFactor * quantity * 60 * 60 + lastBoughtTimeStamp)
					{
						if(quantity == protectionPlan.quantity)
						{
							isUnderCoolDown = true;
						}
						newProtectionList += temp[0] +":"+temp[1] + ",";
					}
					else
					{
						isDirty = true;
					}
				}
			}

			if(!isUnderCoolDown)
			{
				newProtectionList += protectionPlan.quantity +":"+Utility.getCurrentEpochTimeOnServer() + ",";
				isDirty = true;
			}

			if(isDirty)
			{
				User.setServerPreference(User.UserPreferenceName.ACTIVE_PROTECTION_LIST, newProtectionList);
			}
		}
	}

	/**
	 * Completes a plan purchase for each plan item. Money plans go to completeMoneyPurchase. Other
	 * currencies are checked against the user's balance first, and a shortage shows a message and
	 * stops. Asset plans either grant shield time, subject to cooldown, or spawn the asset;
	 * resource plans call completeResourcePurchase.
	 */
	public void buyPlan(Plan plan){
		List<PlanItem> planItems =plan.getPlanItems();
		for(PlanItem planItem: planItems){
			if(plan.currency.equals("money"))
			{
				plan.completeMoneyPurchase(PREMIUM);
				deactivate();
				continue;
			}
			// Currency and item are the text after the last underscore: currency "resource_gold"
			// gives "gold", and a plan name ending in "_protection" gives "protection".
			String resourceCurrency=plan.currency.substring(plan.currency.lastIndexOf("_") + 1);
			String buyingItem=plan.name.substring(plan.name.lastIndexOf("_") + 1);
			DbResource.Resource resource =DbResource.findByID(resourceCurrency);
			if( plan.getCost()>User.getResourceCount(resource) ){
				PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.GOLD_NEEDED.getTextWithPlaceholders(plan.getResourceCurrency().getAbsoluteName()),
						UiText.GOLD_NEEDED_MESSAGE.getTextWithPlaceholders(plan.getResourceCurrency().getAbsoluteName()), WidgetId.EXIT_BUTTON)); 
				break;
			}

			if(plan.itemType.equals(Utility.toLowerCase(Plan.ItemType.ASSET.toString()))){
				if(buyingItem.equals("protection"))
				{
					long coolDownTime = getProtectionCoolDownTime(planItem);
					if(coolDownTime > 0)
					{
						PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.SHIELD_UNDER_COOLDOWN.getText(), UiText.WAIT_FOR_COOLDOWN.getTextWithPlaceholders(Utility.getTimerString(coolDownTime, false, 2)), WidgetId.OK_BUTTON));
						// Leaves the method, skipping the deactivate below, so the category stays
						// open behind the cooldown message.
						return;
					}
					else
					{
						// The cooldown is recorded before the shield starts, so a later purchase
						// finds it cooling down. The shield call receives quantity × 60 and the
						// timer receives quantity × 3600; for quantity 8 that is 480 and 28800.
						updateProtectionCoolDown(planItem);
						deactivate();
						shop.refreshShopCategories();

						ProtectionItem protectionItem = new ProtectionItem();
						Map<DbResource.Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
						resourcesDifference.put(plan.getResourceCurrency(), -(int) plan.getCost());
						protectionItem.setUserUnderProtection(planItem.quantity*60, ProtectionItem.ProtectionSource.PURCHASE,resourcesDifference);
						KiwiGame.uiStage.protectionShield.updateProtectionTimer(planItem.quantity * 60 * 60);
						PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.PROTECTION_ON.getText(), UiText.PROTECTION_ON_MESSAGE.getText().replaceAll("#",""+planItem.quantity), WidgetId.OK_BUTTON));
					}
				}
				else
				{
					// Creates one actor and makes one completeAssetPurchase call for each unit in
					// the item quantity.
					for(int i =0; i< planItem.quantity; i++){
						Asset asset = AssetHelper.getAsset(planItem.getItemId());
						asset.generateActor(BIEvents.RewardSource.PLANS);
						plan.completeAssetPurchase();
					}
				}
			}
			if(plan.itemType.equals(Utility.toLowerCase(Plan.ItemType.RESOURCE.toString()))){
				plan.completeResourcePurchase();
			}

			deactivate();
		}
	}

	/**
	 * Dispatches clicks from this popup, its panels and its confirmation popups by widget id; the
	 * suffixes carry the plan, asset, resource or skin id.
	 */
	@Override
	public void click(WidgetId widgetId) {
		switch (widgetId) {
		case MARKET_ITEM_PANEL : {
			shop.deactivate();
			break;
		}
		case MARKET_RESOURCE_ITEM_PANEL :{
			shop.deactivate();
			Plan plan = allPlanDetails.get(Integer.parseInt(widgetId.getSuffix()));

			// Only gold-priced plans above the confirmation threshold ask first. The confirm
			// button repeats the plan id in its suffix, so the USE_GOLD_CONFIRM_POPUP_BUTTON case
			// buys the same plan.
			if(plan.currency.equals("resource_gold") && plan.getCost() > AssetHelper.getConfirmThresholdSpeedupCost()){
				confirmSpeedupCostPopup = new GenericCharacterMessagePopup(UiText.CONFIRM_GOLD_COST_TITLE.getText(), UiText.CONFIRM_GOLD_COST_TEXT.getText(),
						WidgetId.USE_GOLD_CONFIRM_POPUP_BUTTON.setSuffix(widgetId.getSuffix()), this, true);
				PopupGroup.addPopUp(confirmSpeedupCostPopup);
				break;
			}
			buyPlan(plan);
			break;}

		case USE_GOLD_CONFIRM_POPUP_BUTTON:{
			// Acts only when this category has raised a confirmation popup.
			if(confirmSpeedupCostPopup != null){
				confirmSpeedupCostPopup.stash();
				shop.deactivate();
				Plan plan = allPlanDetails.get(Integer.parseInt(widgetId.getSuffix()));
				buyPlan(plan);
			}
			break;
		}
		case BACK_BUTTON:{
			deactivate();
			Shop.getShop().activate();
			break;
		}
		case MORE_INFO:
		case SHOP_LOCK_ITEM:{
			shop.deactivate();
			String assetid = widgetId.getSuffix();
			// Opens the item info popup for the asset id, with 1 as the second argument, built
			// through the localized popup factory.
			PopupGroup.addPopUp(IntlObjGeneratorFactory.getIntlPopupObj(ShopItemInfo.class, new Object[] { assetid, 1 }, String.class, Integer.class));
			break;
		}

		case TAPJOY_BUY_BUTTON:
		{
			deactivate();
			// The suffix is the resource name set when the offer-wall panel was built, and it is
			// resolved back to a resource here.
			String resourceId = widgetId.getSuffix();
			DbResource.Resource resource = DbResource.findByID(resourceId);
			String devPayLoad = "market|||";
			KiwiGame.tapjoyInstance.displayTapjoyOfferWall(resource,
					devPayLoad);
			break;
		}
		case APPLY_SKIN_BUTTON:
		{
			// Walks the skin's cost map in its iteration order. The first resource the user lacks
			// opens the jam popup. The first cost above the confirmation threshold opens a confirm
			// popup routed to CONFIRM_SKIN_PURCHASE. Either case stops the loop, and a resource
			// that passes both checks goes straight to onSkinPurchase with boost checking.
			currentSkinSelected =widgetId.getSuffix();
			AssetSkin skin = AssetHelper.getAssetSkin(currentSkinSelected);
			Map<DbResource.Resource, Integer> cost = skin.getCost();
			for(DbResource.Resource res : cost.keySet()){	//show the jam popup when a resource is not enough
				if(User.getResourceCount(res)<cost.get(res)) {
					JamPopup.show(null, cost, JamPopup.JamPopupSource.SKIN, null, null, null );
					break;
				} if(cost.get(res)>AssetHelper.getConfirmThresholdSpeedupCost()){
					confirmSpeedupCostPopup = new GenericCharacterMessagePopup(UiText.CONFIRM_GOLD_COST_TITLE.getText(), UiText.CONFIRM_GOLD_COST_TEXT.getText(),
							WidgetId.CONFIRM_SKIN_PURCHASE, null, this, WidgetId.REPAIR_CONFIRMATION_GOLD, true, false);
					PopupGroup.addPopUp(confirmSpeedupCostPopup);
					break;
				} else
			{
				onSkinPurchase(currentSkinSelected, true);
			}
			}
			break;
		}

		case CONFIRM_SKIN_PURCHASE:
		{
			// The confirmation is stashed and cleared before purchasing, so onSkinPurchase can
			// raise the boost warning next.
			if(confirmSpeedupCostPopup != null){
				confirmSpeedupCostPopup.stash();
				confirmSpeedupCostPopup = null;
				onSkinPurchase(currentSkinSelected, true);
			}
			break;

		}
		case CONFIRM_SKIN_PURCHASE_ON_BOOSTS:
		{
			// Reached from the boost warning: applies the skin without checking boosts again, then
			// clears the selection and the warning.
			onSkinPurchase(currentSkinSelected, false);
			currentSkinSelected = null;
			if(confirmSkinChangePopup != null)
			{
				confirmSkinChangePopup.stash();
				confirmSkinChangePopup = null;
			}
			break;
		}
		case PURCHASE_ASSET_CONFIRM_POPUP_BUTTON:{
			String assetId = widgetId.getSuffix();
			Asset asset  = AssetHelper.getAsset(assetId);
			if(asset.startPurchase() != null) {
				checkAndRepopulateFeaturedItems( asset);
				KiwiGame.uiStage.refreshShop();
				if(confirmSpeedupCostPopup != null){
					confirmSpeedupCostPopup.stash();
					confirmSpeedupCostPopup = null;
				}
				deactivate();
			} 
			break;
		}
		// Closes only the showing confirmation popup when there is one. Otherwise it closes this
		// category and the shop and refreshes the shop's categories.
		case CLOSE_BUTTON:
		{	if(confirmSpeedupCostPopup != null&& confirmSpeedupCostPopup.isVisible()){
			confirmSpeedupCostPopup.stash();
		} else if(confirmSkinChangePopup != null && confirmSkinChangePopup.isVisible()){
			confirmSkinChangePopup.stash();
			confirmSkinChangePopup = null;
		}else{
			this.deactivate();
			shop.deactivate();
			shop.refreshShopCategories();
		}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Expires the command center's boosts and removes their effects before unlocking and setting
	 * the new skin, so the old boosts are gone before the skin's boost is applied. associatedActor
	 * must be set, because applySkinBoost is called on it without a check.
	 */
	private void updateSkin(UserAsset commandcenter, AssetSkin skin) {
		commandcenter.expireBoosts(true);
		if(commandcenter.associatedActor != null)
			commandcenter.associatedActor.removeBoostEffects();

		commandcenter.addunLockedSkin(skin);
		commandcenter.setSkin(skin);
		commandcenter.associatedActor.applySkinBoost(skin);
	}

	/**
	 * Builds the steel, fuel, gold and crystal header. The largest count across all resources'
	 * location resources picks the font: above Config.MAX_UI_NUMBER every label uses HYBREA_14
	 * instead of HYBREA_18.
	 */
	private void addResourceContainer() {
		Container resourceContainer = new Container();

		int max =0;
		for(DbResource.Resource resource : DbResource.Resource.values()){
			if(max < User.getResourceCount(resource.getLocationResource())){
				max = User.getResourceCount(resource.getLocationResource());
			}
		}

		LabelStyleName name =null ;
		if(max > Config.MAX_UI_NUMBER){
			name = LabelStyleName.HYBREA_14;
		}else{
			name = LabelStyleName.HYBREA_18;
		}

		Cell<Label> steelLabel = resourceContainer.addLabel("0", KiwiGame.getSkin().getStyle(name, true)).width(UIProperties.ONE_HUNDRED_AND_SIXTEEN.getValue()).expand().fill().left().padLeft(UIProperties.THIRTY.getValue());
		steelLabel.getWidget().setAlignment(Align.left, Align.center);
		resourceLabelMap.put(DbResource.Resource.STEEL, steelLabel.getWidget());

		Cell<Label> fuelLabel = resourceContainer.addLabel("0", KiwiGame.getSkin().getStyle(name, true)).width(UIProperties.ONE_HUNDRED_AND_SIXTEEN.getValue()).expand().fill().left().padLeft(UIProperties.THIRTY.getValue());
		fuelLabel.getWidget().setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.OILORANGE));
		fuelLabel.getWidget().setAlignment(Align.left, Align.center);
		resourceLabelMap.put(DbResource.Resource.FUEL, fuelLabel.getWidget());

		Cell<Label> goldLabel = resourceContainer.addLabel("0", KiwiGame.getSkin().getStyle(name, true)).width(UIProperties.NINETY.getValue()).expand().fill().left().padLeft(UIProperties.FOURTY_TWO.getValue());
		goldLabel.getWidget().setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
		goldLabel.getWidget().setAlignment(Align.left, Align.center);
		resourceLabelMap.put(DbResource.Resource.GOLD, goldLabel.getWidget());

		Cell<Label> crystalLabel = resourceContainer.addLabel("0", KiwiGame.getSkin().getStyle(name, true)).width(UIProperties.NINETY.getValue()).expand().fill().left().padLeft(UIProperties.FIFTY.getValue());
		crystalLabel.getWidget().setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CRYSTALGREEN));
		crystalLabel.getWidget().setAlignment(Align.left, Align.center);
		resourceLabelMap.put(DbResource.Resource.CRYSTAL, crystalLabel.getWidget());

		// The labels start as "0" and are filled right away from the user's counts.
		updateResources();

		this.add(resourceContainer).width(UIProperties.FOUR_HUNDRED_SIXTY_TWO.getValue()).height(UIProperties.FOURTY.getValue()).expandX().padRight(UIProperties.TWELVE.getValue()).padTop(UIProperties.FOUR.getValue());
	}

	/**
	 * Counts are read from each resource's location resource and formatted with the default
	 * locale's grouping; for example, 12500 becomes "12,500" in an English locale.
	 */
	public void updateResources(){
		for(DbResource.Resource resource : resourceLabelMap.keySet()){
			int count = User.getResourceCount(resource.getLocationResource());
			resourceLabelMap.get(resource).setText(NumberFormat.getInstance().format(count));
		}
	}

	/**
	 * Refreshes the header counts and build-count labels each time the popup opens, since
	 * purchases may have changed them after it was built.
	 */
	@Override
	public boolean activate() {
		updateResources();
		updateInstance();
		return super.activate();
	}

	/**
	 * Only records the plan; act performs the scroll once layout has given the scroller its width.
	 */
	public void scrollToPlan(Plan plan, float delay) {
		scrollToPlan = plan;
	}

    /**
     * Applies a skin, or first asks for confirmation when the command center has active boosts and
     * checkBoosts is true. That confirmation returns through CONFIRM_SKIN_PURCHASE_ON_BOOSTS,
     * which calls back with false. User.commandCenter must be set.
     */
    public void onSkinPurchase(String skinId, boolean checkBoosts) {

       AssetSkin assetSkin = AssetHelper.getAssetSkin(skinId);
       UserAsset commandcenter=User.commandCenter.userAsset;

       	if(commandcenter.hasBoosts() && checkBoosts)
        {
			confirmSkinChangePopup = new GenericCharacterMessagePopup(UiText.SKIN_CHANGE.getText(), UiText.SKIN_CHANGE_DESC.getText(),
					WidgetId.CONFIRM_SKIN_PURCHASE_ON_BOOSTS, this, true);
			PopupGroup.addPopUp(confirmSkinChangePopup);
        }
        else
        {
            updateSkin(commandcenter, assetSkin);
            this.deactivate();
            shop.deactivate();
            shop.refreshShopCategories();
        }
    }

}
