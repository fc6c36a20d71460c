/*
 * Shows a popup when the player cannot afford something, offering up to three rows: a free
 * offer-wall option (money plans only), a single best-value bundle purchase, and a jump to the
 * resource shop. The static show overloads turn a cost into a resource map and check storage
 * capacity first. They then send shortages of limited resources to a ResourceToGoldPopUp and other
 * shortages to showPopup, which picks a bundle plan and adds a JamPopup. The popup lays out its
 * rows in the constructor. Its click handler stashes it, performs the chosen action and logs an
 * event with the source, action, asset, resource and activity ids. Each show returns true when it
 * added some popup and false when nothing was short.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager.TextureAsset;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.actors.IAfterResourcePurchaseActionListener;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.IAssetCost;
import com.draviria.animaltown.db.Plan;
import com.draviria.animaltown.db.Plan.ItemType;
import com.draviria.animaltown.db.PlanItem;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.intl.IntlObjGeneratorFactory;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.OverlayContainer;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;
import com.draviria.events.EventManager;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Each option row is built with this instance as its listener, so a row's button press reaches
 * click with that row's WidgetId.
 */
public class JamPopup extends PopUp implements IClickListener {

	/**
	 * Action names reach the event log through getName, which passes the constant's name to
	 * Utility.toLowerCase.
	 */
	public enum JamPopupAction {
		CANCEL, TAPJOY, BEST_VALUE, MARKET;

		public String getName() {
			return Utility.toLowerCase(toString());
		}
	}

	/**
	 * The source's getName goes into the logged event, while its plain toString starts the
	 * offer-wall payload built in click.
	 */
	public enum JamPopupSource {
		QUEST_SKIP, QUEST_TASK_SKIP, SPEED_UP, EXPANSION, COMPLETE_ASSET, MARKET, ALLIANCE, ALLIANCE_PROJECTS, DAILY_NEWS, RESOURCE_SINK, NOT_ENOUGH_RESOURCE, REPAIR, DEBRIS_CLEAR, RELOAD_MINE, SKIN, NAME, OTHERS, UPGRADE, RESEARCH, TRAIN, PLANS, SKIP_ENEMY, UNLOCK_LE_MISSION, RAFLESPIN, CHARGESPIN, BOOST_PURCHASE, TICKET_POPUP;

		public String getName() {
			return Utility.toLowerCase(toString());
		}
	}

	Button closeButton;
	Cell<TextureAssetImage> icon1;
	Cell<TextureAssetImage> icon2;
	Cell<Label> optionText1;
	Cell<Label> optionText2;
	Cell<Label> optionText3;

	/**
	 * Holds res.getLocationResource() rather than the passed resource; click uses it for
	 * resourceId, the offer wall and the shop lookup, while the row layout uses the passed res.
	 */
	private Resource resource = null;
	private String questId = "";
	private String activityId = "";
	/**
	 * Refilled from resource on every click, and only when resource is non-null.
	 */
	private String resourceId = "";
	private JamPopupSource source = JamPopupSource.OTHERS;

	Cell<Button> tapJoyButton = null;
	Cell<Button> bestValueButton = null;
	Cell<Button> marketButton = null;

	/**
	 * Receives the option rows from initilizeLayout and is added to the popup after mainContainer.
	 */
	VerticalContainer notEnoughResourceContainer = new VerticalContainer();
	private Asset activeAsset;
	/**
	 * The plan chosen by showPopup; purchaseResource buys from it and initilizeLayout prices the
	 * best-value row from it.
	 */
	Plan minBundlePlan;

	/**
	 * Steps run in a fixed order: title and close button, then the full-viewport announcer layer,
	 * then the rows, and only then the row container is added to the popup.
	 */
	public JamPopup(Resource res, JamPopupSource source, Plan plan, Asset assetId, String questId, String activityId) {
		super(getBgAsset(), WidgetId.JAM_POPUP);
		this.resource = res.getLocationResource();
		this.activeAsset = assetId;
		this.questId = questId;
		this.activityId = activityId;
		this.source = source;
		this.minBundlePlan = plan;

		// The escaped pattern matches a literal '?', so every '?' in the title text is replaced
		// with the upper-cased plural name.
		initTitleAndCloseButton(UiText.JAM_POPUP_TITLE.getText().replaceAll("\\?", Utility.toUpperCase(res.getCamelNamePlural())),
				LabelStyleName.HYBREA_32.getName(), (int) UIProperties.SIXTEEN.getValue(), (int) UIProperties.TEN.getValue(), (int) UIProperties.TWENTY_THREE.getValue());
		titleLabel.setColor(Color.BLACK);
		titleLabel.drawShadow(Color.WHITE);
		initializeMainContainer();

		initilizeLayout(res, plan);

		add(notEnoughResourceContainer).width(UIProperties.FIVE_HUNDRED_TWENTY_FIVE.getValue()).height(UIProperties.TWO_HUNDRED_NINETY.getValue()).expand().fill().right()
				.padRight(UIProperties.THIRTY.getValue()).padBottom(UIProperties.TWENTY.getValue());
	}

	private static CustomNinePatch getBgAsset() {
		return UiAsset.getNonFullScreenBg("ui/notenoughresource/bg/bgnotenoughgold", 44, 45, 639, 333, 25, 25, false);
	}

	public TextureAsset getIntroAnnouncer() {
		// TextureAsset.get receives two spellings of the same file path, one with a slash after
		// the folder and one without.
		String imagePath = Config.ASSET_FOLDER_CHARACTERS + "/averyneutral.png";
		String defaultImagePath = Config.ASSET_FOLDER_CHARACTERS + "averyneutral.png";
		TextureAsset introAnnouncer = TextureAsset.get(imagePath, defaultImagePath, 0, 0, (int) UIProperties.THREE_HUNDRED_FIFTY_EIGHT.getValue(), (int) UIProperties.EIGHT_HUNDRED_THIRTY_FOUR.getValue(), false);
		return introAnnouncer;
	}

	private OverlayContainer mainContainer;

	private void initializeMainContainer() {
		// Sized to the whole UI viewport so the announcer can be placed with negative offsets and
		// the layer anchored bottom-left.
		mainContainer = new OverlayContainer();
		mainContainer.size(Config.UI_VIEWPORT_WIDTH, Config.UI_VIEWPORT_HEIGHT);

		TextureAssetImage announcerImage = new TextureAssetImage(getIntroAnnouncer());
		Container announcerImageContainer = new Container();
		announcerImageContainer.addImage(announcerImage).size(UIProperties.TWO_HUNDRED.getValue(), UIProperties.FOUR_HUNDRED_SEVENTY.getValue());
		mainContainer.add(announcerImageContainer, -UIProperties.TWENTY_SIX.getValue(), -UIProperties.FOUR_HUNDRED.getValue());

		add(mainContainer).expand().bottom().left();
	}

	protected void initilizeLayout(Resource res, Plan plan) {
		// Reads the first element of the plan's item collection, so the plan needs at least one
		// item; getResourceQuantity(true) gives the bundle size shown in the row.
		int minBundle = ((PlanItem) plan.getPlanItems().toArray()[0]).getResourceQuantity(true);
		double costinInt = 0;
		double bundleCost = plan.getCost();
		// A whole-number cost is copied into costinInt, e.g. 250.0 % 1 == 0 gives 250; otherwise
		// costinInt keeps its initial 0.
		if (bundleCost % 1 == 0)
			costinInt = (int) plan.getCost();
		String bestPackageText;
		// Percentage resource plans read like "50% Golds", all others like "50 Golds".
		if (plan.isResourcePlan() && plan.isResourceinPercentage()) {
			bestPackageText = minBundle + "% " + res.getCamelNamePlural();
		} else
			bestPackageText = minBundle + " " + res.getCamelNamePlural();

		// Money plans get two rows, the free earn row and a best-value row priced from the plan's
		// full cost. Other plans get only the best-value row priced from costinInt. The market row
		// follows in every case.
		if (plan.isMoneyPlan()) {
			notEnoughResourceContainer.add(new ResourceUpdateDetail(res, UiText.EARN.getText().replaceAll("\\?", res.getCamelNamePlural()), WidgetId.JAMPOPUP_TAPJOY_OPTION, UiText.FREE_TEXT.getText(),
					false, this)).padLeft(UIProperties.TEN.getValue());
			notEnoughResourceContainer.add(new ResourceUpdateDetail(res, bestPackageText, WidgetId.JAMPOPUP_BESTVALUE_OPTION, Utility.getFormattedCurrency(bundleCost), true, this)).padLeft(
					UIProperties.TEN.getValue());
		} else
			notEnoughResourceContainer.add(new ResourceUpdateDetail(res, bestPackageText, WidgetId.JAMPOPUP_BESTVALUE_OPTION, Utility.getFormattedCurrency(costinInt), true, this)).padLeft(
					UIProperties.TEN.getValue());
		notEnoughResourceContainer.add(new ResourceUpdateDetail(res, res.getCamelNamePlural() + " " + UiText.SHOP.getText(), WidgetId.JAMPOPUP_MARKET_OPTION, UiText.GO.getText() + "!", false, this))
				.padLeft(UIProperties.TEN.getValue());

	}

	/**
	 * One option row: a resource icon, a description label and a button. The row's WidgetId is
	 * used both for the container and for its button, which is how click tells the rows apart.
	 */
	public class ResourceUpdateDetail extends Container implements IClickListener {

		Container resourceRowContainer;

		public ResourceUpdateDetail(Resource resource, String resourceDescription, WidgetId widget, String buttonText, boolean isGoldIconVisible, final IClickListener listener) {
			super(widget);
			this.setListener(listener);
			resourceRowContainer = new Container(UiAsset.NOT_ENOUGH_RESOURCE_ROW_BG);
			resourceRowContainer.setListener(listener);
			initializeResourceDetailView(resource, resourceDescription, buttonText, widget, isGoldIconVisible, listener);

			add(resourceRowContainer).expand();
		}

		private void initializeResourceDetailView(Resource resource, String resourceDescription, String buttonText, WidgetId widget, boolean isGoldIconVisible, final IClickListener listener) {
			Container resourceIconImage = new Container();

			// Only gold, fuel, steel and crystal get an icon; any other resource leaves the icon
			// cell empty.
			if (resource.equals(Resource.GOLD))
				resourceIconImage.addImage(UiAsset.POPUP_GOLD_ICON);
			else if (resource.equals(Resource.FUEL))
				resourceIconImage.addImage(UiAsset.POPUP_FUEL_ICON);
			else if (resource.equals(Resource.STEEL))
				resourceIconImage.addImage(UiAsset.POPUP_STEEL_ICON);
			else if (resource.equals(Resource.CRYSTAL))
				resourceIconImage.addImage(UiAsset.POPUP_CRYSTAL_GLOW_ICON);

			resourceRowContainer.add(resourceIconImage).width(UIProperties.SEVENTY_SIX.getValue()).expand().fill().center().padBottom(UIProperties.TEN.getValue());

			Container resourceDetailTextContainer = new Container();
			resourceDetailTextContainer.addLabel(resourceDescription, KiwiGame.getSkin().get(LabelStyleName.HYBREA_24.getName(), LabelStyle.class)).expand().left();
			resourceRowContainer.add(resourceDetailTextContainer).width(UIProperties.TWO_HUNDRED_SEVENTY.getValue()).expand().fill().left().padBottom(UIProperties.FIFTEEN.getValue())
					.padLeft(UIProperties.FIFTEEN.getValue());
			// This container is laid over the button via addActor at a fixed offset, carrying the
			// button label and, for some rows, a small gold icon.
			Container goldButtonIcon = new Container(listener);
			goldButtonIcon.setX(UIProperties.FIFTY_SIX.getValue());
			goldButtonIcon.setY(UIProperties.TWENTY_THREE.getValue());

			// The small gold icon appears only on best-value rows whose resource is not gold
			// itself.
			if (!resource.equals(Resource.GOLD) && isGoldIconVisible) {
				goldButtonIcon.addImage(UiAsset.POPUP_GOLD_ICON).size(UIProperties.TWENTY_TWO.getValue(), UIProperties.TWENTY_TWO.getValue());
			}

			Label buttonLabel = new Label(buttonText, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
			// Gold-yellow text marks the best-value rows, the only callers passing
			// isGoldIconVisible as true.
			if (isGoldIconVisible)
				buttonLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
			goldButtonIcon.add(buttonLabel).center();
			Cell<com.badlogic.gdx.scenes.scene2d.ui.Button> textButtonCell = resourceRowContainer.addButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, widget).expand().left()
					.padBottom(UIProperties.TEN.getValue()).padRight(UIProperties.TWO.getValue());
			textButtonCell.getWidget().addActor(goldButtonIcon);
		}

		@Override
		public void doubleClick(WidgetId widgetId) {
		}
	}

	@Override
	public void unfocus() {
	}

	@Override
	public void focus() {
	}

	/**
	 * The ids are computed before the switch so each branch and the final log share them. Any
	 * unmatched id still reaches the log with the action "cancel".
	 */
	@Override
	public void click(WidgetId widgetId) {

		String assetId = "";
		if (activeAsset != null) {
			assetId = activeAsset.id;
		}
		String actionTaken = JamPopupAction.CANCEL.getName();
		if (resource != null)
			resourceId = resource.getAbsoluteName();
		switch (widgetId) {
		case CLOSE_BUTTON:
			stash();
			actionTaken = JamPopupAction.CANCEL.getName();
			// Closing also cancels the purchase on the actor selected in the game stage, when
			// there is one.
			if (KiwiGame.gameStage.contextSelectedActor != null) {
				KiwiGame.gameStage.contextSelectedActor.cancelPurchase();
			}
			break;
		case JAMPOPUP_TAPJOY_OPTION:
			stash();

			// Pipe-joined context for the offer wall, e.g. source SPEED_UP, asset "a1" and empty
			// quest and activity give "SPEED_UP|a1||".
			String devPayLoad = source.toString() + "|" + assetId + "|" + questId + "|" + activityId;
			KiwiGame.tapjoyInstance.displayTapjoyOfferWall(resource, devPayLoad);
			actionTaken = JamPopupAction.TAPJOY.getName();
			break;
		case JAMPOPUP_BESTVALUE_OPTION:
			// Runs before stash; purchaseResource may stash this popup itself and open a new one,
			// so this stash can follow that.
			purchaseResource();
			stash();
			actionTaken = JamPopupAction.BEST_VALUE.getName();
			break;
		case JAMPOPUP_MARKET_OPTION:
			stash();
			actionTaken = JamPopupAction.MARKET.getName();
			Shop.getShop().openResourceView(resource);
			List<Plan> allPlanList = AssetHelper.getAllPlansForItemType(Utility.toLowerCase(ItemType.RESOURCE.toString()));
			// Sorts all resource plans by displayOrder ascending, which the scroll search below
			// relies on to find the earliest match.
			Collections.sort(allPlanList, new Comparator<Plan>() {
				@Override
				public int compare(Plan p1, Plan p2) {
					return p1.displayOrder - p2.displayOrder;
				}
			});

			// Scroll the shop to the first non-Tapjoy plan for this resource
			Plan plan = null;
			for (Plan pl : allPlanList) {
				// Compares by identity against the location resource stored in the constructor.
				if (pl.getResource() == resource) {
					if (pl.isTapjoyPlan()) {
						continue;
					}
					plan = pl;
					break;
				}
			}
			if (plan != null) {
				Shop.getShop().getCurrentShopCategory().scrollToPlan(plan, 0f);
			}
			break;
		default:
			break;
		}
		// Logs the player's XP level together with the source, action and ids.
		EventManager.logJamPopupEvent(User.getLevel(Resource.XP), source.getName(), actionTaken, assetId, resourceId, activityId);
	}

	/**
	 * Buys the bundle in minBundlePlan. A zero bundle size shows the depot-full message instead.
	 * Money plans complete through completeMoneyPurchase with the source name. Resource plans
	 * complete only if the player holds enough of the plan's currency. Otherwise a new jam popup
	 * is opened for that currency, e.g. a 100-crystal plan with 60 held calls show with CRYSTAL
	 * and 100.
	 */
	public void purchaseResource() {

		int value = ((PlanItem) minBundlePlan.getPlanItems().toArray()[0]).getResourceQuantity(true);
		if (value == 0) {
			PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.DEPOT_FULL.getText(), UiText.DEPOT_FULL_CANT_BUY.getText(), WidgetId.OK_BUTTON));
			this.stash();
		} else {
			String assetName = "";
			if (minBundlePlan.isMoneyPlan())
				minBundlePlan.completeMoneyPurchase(source.getName());
			else {
				if (User.getResourceCount(minBundlePlan.getResourceCurrency()) >= minBundlePlan.getCost())
					minBundlePlan.completeResourcePurchase();
				else {
					this.stash();
					// assetName is still empty here, so the new popup gets empty quest and
					// activity ids.
					JamPopup.show(activeAsset, minBundlePlan.getResourceCurrency(), (int) minBundlePlan.getCost(), source, "", assetName);
				}
			}
		}
	}

	/**
	 * Checks storage first, since a cost above a limited resource's maximum cannot be met by
	 * buying. Each limited resource short of its cost goes into the shortage map with the missing
	 * amount. Without such shortages only gold is checked, e.g. with GOLD not limited, a cost of
	 * 500 against 300 held gives minBundle 200 and showPopup for gold.
	 */
	public static boolean show(Asset assetId, Map<Resource, Integer> resourceCostMap, JamPopupSource source, String questId, String activityId) {
		boolean showResourceNotEnoughPopUp = false;
		Map<Resource, Integer> resorceShortageMap;
		resorceShortageMap = User.getNewResourceDifferenceMap();
		if (!checkStorageSpaceEnough(resourceCostMap)) {
			return true;
		} else {
			for (Resource resource : resourceCostMap.keySet()) {
				int resourceCost = resourceCostMap.get(resource);
				if (resource.isLimited() && User.getResourceCount(resource) < resourceCost) {
					resorceShortageMap.put(resource, resourceCost - User.getResourceCount(resource));
					showResourceNotEnoughPopUp = true;
				}
			}
			if (showResourceNotEnoughPopUp) {
				return showResourcetoGoldPopup(resorceShortageMap, source, assetId, questId, activityId);
				
			} else {
				if (resourceCostMap.get(Resource.GOLD) != null) {
					int minBundle = resourceCostMap.get(Resource.GOLD) - User.getResourceCount(Resource.GOLD);
					if (minBundle > 0)
						return showPopup(Resource.GOLD, minBundle, source, assetId, questId, activityId);
				}
			}
		}
		return false;
	}

	/**
	 * Like the map overload above, but it also tracks a non-limited resource that is short, not
	 * only gold. When several are short, the last one iterated wins. callingActor is forwarded
	 * only to the ResourceToGoldPopUp.
	 */
	public static boolean show(Asset assetId, Map<Resource, Integer> resourceCostMap, JamPopupSource source, String questId, String activityId, IAfterResourcePurchaseActionListener callingActor) {
		boolean showResourceNotEnoughPopUp = false;
		Map<Resource, Integer> resorceShortageMap;
		resorceShortageMap = User.getNewResourceDifferenceMap();
		if (!checkStorageSpaceEnough(resourceCostMap)) {
			return true;
		} else {
			Resource shortageResource = null;
			for (Resource resource : resourceCostMap.keySet()) {
				int resourceCost = resourceCostMap.get(resource);
				if (resource.isLimited() && User.getResourceCount(resource) < resourceCost) {
					resorceShortageMap.put(resource, resourceCost - User.getResourceCount(resource));
					showResourceNotEnoughPopUp = true;
				}
				else if(User.getResourceCount(resource) < resourceCost)
					shortageResource = resource;
			}
			if (showResourceNotEnoughPopUp) {
				
				return showResourcetoGoldPopup(resorceShortageMap, source, assetId, questId, activityId, callingActor);
			} else {
				if (shortageResource != null && resourceCostMap.get(shortageResource) != null) {
					int minBundle = resourceCostMap.get(shortageResource) - User.getResourceCount(shortageResource);
					if (minBundle > 0) {
						return showPopup(shortageResource, minBundle, source, assetId, questId, activityId);
					}
				}
			}
		}
		return false;
	}

	/**
	 * With a null resource the cost map comes from the asset's costs, skipping negative
	 * quantities, so assetId must then be non-null; with a resource given, only that single cost
	 * is checked.
	 */
	public static boolean show(Asset assetId, Resource resource, int resourceCost, JamPopupSource source, String questId, String activityId, IAfterResourcePurchaseActionListener callingActor) {
		Map<Resource, Integer> resourceCostMap;
		resourceCostMap = User.getNewResourceDifferenceMap();
		if (resource != null)
			resourceCostMap.put(resource, resourceCost);
		else {
				Collection<IAssetCost> list = assetId.getCosts();
				for (int i = 0; i < list.toArray().length; i++) {
					IAssetCost aCost = (IAssetCost) list.toArray()[i];
					if (aCost.getQuantity() >= 0) {
						resourceCostMap.put(aCost.getResource(), aCost.getQuantity());
					}
				}
			}
		return show(assetId, resourceCostMap, source, questId, activityId, callingActor);
	}
	 
	/**
	 * Same map building as the overload above, then delegates to the map overload without a
	 * calling actor.
	 */
	public static boolean show(Asset assetId, Resource resource, int resourceCost, JamPopupSource source, String questId, String activityId) {
		Map<Resource, Integer> resourceCostMap;
		resourceCostMap = User.getNewResourceDifferenceMap();
		if (resource != null)
			resourceCostMap.put(resource, resourceCost);
		else {
			Collection<IAssetCost> list = assetId.getCosts();
			for (int i = 0; i < list.toArray().length; i++) {
				IAssetCost aCost = (IAssetCost) list.toArray()[i];
				if (aCost.getQuantity() >= 0) {
					resourceCostMap.put(aCost.getResource(), aCost.getQuantity());
				}
			}
		}
		return show(assetId, resourceCostMap, source, questId, activityId);
	}
	
	/**
	 * Collects every limited resource whose cost exceeds its maximum limit, joined with " & ",
	 * e.g. two such resources give "Fuel & Steel" and the multiple-resource text. In that case it
	 * shows an insufficient-storage popup and returns false; an empty map returns true.
	 */
	public static boolean checkStorageSpaceEnough(Map<Resource, Integer> resourceCostMap) {
		String message = "";
		int resourceCount = 0;
		for (Resource resource : resourceCostMap.keySet()) {
			if (resource.isLimited() && resource.getMaxLimit() < resourceCostMap.get(resource)) {
				if (resourceCount > 0)
					message = message + " & " + resource.getCamelName();
				else
					message = message + resource.getCamelName();
				resourceCount++;
			}
		}
		if (resourceCount > 0) {
			String text;
			if (resourceCount > 1)
				text = UiText.NOT_ENOUGH_SPACE_MULTIPLE.getText().replaceAll("\\?", message);
			else
				text = UiText.NOT_ENOUGH_SPACE_SINGLE.getText().replaceAll("\\?", message);
			PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.INSUFFICIENT_STORAGE.getText(), text, WidgetId.OK_BUTTON));
			return false;
		}
		return true;
	}
	
	/**
	 * Applies the same limit rule to an asset's non-negative costs, but shows nothing and returns
	 * false at the first resource over its limit.
	 */
	public static boolean checkStorageSpaceEnough(Asset assetId) {
		Collection<IAssetCost> list = assetId.getCosts();
		for (int i = 0; i < list.toArray().length; i++) {
			IAssetCost aCost = (IAssetCost) list.toArray()[i];
			if (aCost.getQuantity() >= 0) {
				Resource resource = aCost.getResource();
				if (resource.isLimited() && resource.getMaxLimit() < aCost.getQuantity()) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Scans the exclusive plans for the resource in list order and takes the first whose first
	 * item covers minCost and whose items are valid. For example, bundles of 100, 500 and 1000
	 * with minCost 300 pick the 500 plan. The list must be non-empty, since the fallback reads
	 * index size - 1.
	 */
	public static boolean showPopup(Resource res, int minCost, JamPopupSource source, Asset assetId, String questId, String activityId) 
	{
		Plan plan = null;
		String planName = res.getPlanName();
		List<Plan> planList = Shop.getExclusivePlanList(planName);
		for(Plan p : planList)
		{
			if(((PlanItem) p.getPlanItems().toArray()[0]).getResourceQuantity(true) >= minCost && p.hasValidPlanItems()){
				plan = p;
				break;
			}
		}
		// No plan covers the shortage: fall back to the last plan in the list
		if(plan == null)
			plan = planList.get(planList.size() - 1);
		PopupGroup.addPopUp(new JamPopup(res, source, plan, assetId, questId, activityId));
		return true;

	}
	
	/**
	 * Builds the popup through IntlObjGeneratorFactory with the argument array and its matching
	 * parameter types; the asset, quest and activity ids are not passed on.
	 */
	private static boolean showResourcetoGoldPopup(Map<Resource, Integer> resorceShortageMap, JamPopupSource source, Asset assetId, String questId, String activityId)
	{
		PopupGroup.addPopUp(IntlObjGeneratorFactory.getIntlPopupObj(ResourceToGoldPopUp.class, new Object[] { resorceShortageMap, source }, Map.class, 
				JamPopupSource.class));
		return true;
	}
	
	/**
	 * Same as above, with callingActor placed between the shortage map and the source, matching
	 * the listed parameter types.
	 */
	private static boolean showResourcetoGoldPopup(Map<Resource, Integer> resorceShortageMap, JamPopupSource source, Asset assetId, String questId, String activityId, IAfterResourcePurchaseActionListener callingActor)
	{
		PopupGroup.addPopUp(IntlObjGeneratorFactory.getIntlPopupObj(ResourceToGoldPopUp.class, new Object[] { resorceShortageMap, callingActor, source }, Map.class,
				IAfterResourcePurchaseActionListener.class, JamPopupSource.class));
		return true;
	}

	@Override
	protected void pushRequiredTextureAssets() {
	}
	
}
