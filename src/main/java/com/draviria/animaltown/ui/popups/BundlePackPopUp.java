/*
 * Shows a time-limited offer for one Plan and lets the player buy it. The constructor stores the
 * plan and notes whether it is paid in real money. initializeLayout then fills detailContainer
 * with the title, the price row with its countdown, a grid of the plan's items and a buy button,
 * and adds decorative images on top. When the plan is paid in game currency, a buy click checks
 * the balance, shows a shortfall popup if funds are short, or asks for confirmation when a gold
 * cost is above a threshold, before completing the purchase. Opening the popup also saves the
 * current server time to user preferences.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetSkin;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.Plan;
import com.draviria.animaltown.db.PlanItem;
import com.draviria.animaltown.db.intl.IntlTranslation;
import com.draviria.animaltown.db.support.AssetHelper;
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
import com.draviria.animaltown.util.Utility;
import com.draviria.util.Utilities;

import java.util.List;
import java.util.Map;

public class BundlePackPopUp extends PopUp {

	/**
	 * Created only when a gold purchase needs confirmation, and kept so that click can stash it
	 * after the confirm or close click that follows.
	 */
	private GenericCharacterMessagePopup confirmSpeedupCostPopup;
	private VerticalContainer detailContainer = new VerticalContainer();
	/**
	 * Copied from the plan in the constructor. It chooses between dollar and currency pricing,
	 * sets the arrow's x offset, and picks the buy path.
	 */
	boolean isMoneyPlan = false;
	protected Plan bundlePack;

	public BundlePackPopUp(WidgetId widgetId, Plan plan) {
		super(EndAttackVictoryDefeatPopup.getWinBgAsset(), widgetId);
		setListener(this);
		this.bundlePack = plan;
		this.isMoneyPlan = bundlePack.isMoneyPlan();
		initializeLayout();

		// Stored as a string of the server's epoch seconds under the key plan_last_time_shown_at.
		User.userPreferences.put("plan_last_time_shown_at", Long.toString(Utility.getCurrentEpochTimeOnServer()));
	}

	public static UiAsset getPlanTile() {
		return Shop.getCategoryBgAsset();
	}

	public static UiAsset getArrow() {
		return UiAsset.get("ui/bundlepack/goldarrow.png", 0, 0, 74, 49, false);
	}

	public static UiAsset getCross() {
		return UiAsset.get("ui/bundlepack/redcross.png", 0, 0, 45, 50, false);
	}

	private void addFlare() {
		Image flare = new TextureAssetImage(UiAsset.FLARE);
		flare.setX(UiAsset.FLARE.getWidth() / 2 - UIProperties.NINETY.getValue());
		flare.setY(UiAsset.FLARE.getHeight() / 2 - UIProperties.EIGHTY.getValue());
		addActor(flare);
	}
	
	/**
	 * Unlike the private addFlare, this places the flare at exactly half the texture's size with
	 * no extra offsets. It returns the image so callers can adjust it further.
	 */
	public static Image addFlare(PopUp popup) {
		Image flare = new TextureAssetImage(UiAsset.FLARE);
		flare.setX(UiAsset.FLARE.getWidth() / 2);
		flare.setY(UiAsset.FLARE.getHeight() / 2);
		popup.addActor(flare);
		return flare;
	}

	/**
	 * The row builders add cells to detailContainer in top-to-bottom order before the container
	 * joins the table. Arrow, cross and flare are added afterwards as free actors, so they are
	 * drawn over the table content.
	 */
	private void initializeLayout() {
		intiTitle();
		addDealDetails();
		addPlanDetails();
		addBuyButton();
		add(detailContainer).expand().top();
		addArrow();
		addCross();
		addFlare();

	}

	protected void intiTitle() {
		initTitleAndCloseButton(bundlePack.description, titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.EIGHTEEN.getValue(), UIProperties.FIFTEEN.getValue(),
				UIProperties.FIFTEEN.getValue());
	}

	private void addDealDetails() {
		Container dealtext = new Container();
		VerticalContainer discounttext = new VerticalContainer();
		// Remaining time is split into parts. For example, 90061 s gives days 1, hours 25 - 24 =
		// 1, and minutes stays 0 because minutes are only computed when days is 0. 5400 s gives
		// days 0, hours 1 and minutes (5400 - 3600) / 60 = 30.
		long time = bundlePack.getExpiryTime() - Utility.getCurrentEpochTimeOnServer();
		int days = (int) (time / 86400); //86400 => seconds in a day
		int hours = (int) (days > 0 ? time / 3600 - days * 24L : time / 3600); // 3600 => seconds in an hour
		int minutes = 0;
		if (days == 0) {
			minutes = (int) (time - hours * 3600) / 60; // 3600 => seconds in an hour, 60 => seconds in a min
		}
		Label discountedTimerLabel = getDiscountTimerLabel(days, hours, minutes);

		// Money plans show both prices with a dollar prefix. Currency plans show whole-number
		// amounts tinted in the currency's skin colour, each followed by the currency icon.
		if (isMoneyPlan) {
			Label actualPriceLabel = new CustomLabel(UiText.DOLLAR.getText() + bundlePack.getCost(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_42, true));
			dealtext.add(actualPriceLabel).top().padTop(UIProperties.FIVE.getValue()).padLeft(UIProperties.TWENTY.getValue());
			Label discountedPriceLabel = new CustomLabel(UiText.DOLLAR.getText() + bundlePack.discountCost, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_42, true));
			discounttext.add(discountedPriceLabel);
			discounttext.add(discountedTimerLabel).expandX().top().center().padLeft(UIProperties.FOURTY.getValue()).padTop(-UIProperties.THIRTEEN.getValue());
			dealtext.add(discounttext).padLeft(UIProperties.EIGHTY.getValue());
			detailContainer.add(dealtext).padTop(UIProperties.TEN.getValue());
		} else {
			Container discountDetailstext = new Container();
			DbResource.Resource res = bundlePack.getResourceCurrency();
			UiAsset resourceAsset = res.getUIAsset();

			CustomLabel actualPriceLabel = new CustomLabel((int) bundlePack.getCost() + "", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_42, true));
			actualPriceLabel.setColor(KiwiGame.getSkin().getColor(bundlePack.getResourceCurrency().getColor()));
			dealtext.add(actualPriceLabel).top().padTop(UIProperties.FIVE.getValue()).padLeft(UIProperties.TWENTY.getValue());
			dealtext.addImage(resourceAsset);
			CustomLabel discountedPriceLabel = new CustomLabel((int) bundlePack.discountCost + "", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_42, true));
			discountedPriceLabel.setColor(KiwiGame.getSkin().getColor(bundlePack.getResourceCurrency().getColor()));
			discountDetailstext.add(discountedPriceLabel);
			discountDetailstext.addImage(resourceAsset);
			discounttext.add(discountDetailstext);
			discounttext.add(discountedTimerLabel).expandX().top().center().padLeft(UIProperties.FOURTY.getValue()).padTop(-UIProperties.THIRTEEN.getValue());
			dealtext.add(discounttext).padLeft(UIProperties.EIGHTY.getValue());
			detailContainer.add(dealtext).padTop(UIProperties.TEN.getValue());
		}

	}

	/**
	 * Builds the remaining-time text from the non-zero parts only, and adds minutes only when days
	 * is 0. That text replaces every # in the EXPIRE_IN template. If every part is zero or
	 * negative, the inserted text is empty.
	 */
	protected Label getDiscountTimerLabel(int days, int hours, int minutes) {
		String text = "";
		if (days > 0) {
			text = text + days + UiText.DAYS.getText();
		}
		if (hours > 0) {
			text = text + " " + hours + UiText.HOURS.getText();
		}
		if (days == 0) {
			if (minutes > 0) {
				text = text + " " + minutes + UiText.MINS.getText();
			}
		}
		Label discountedTextLabel = new CustomLabel(UiText.EXPIRE_IN.getText().replaceAll("#", text), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21));
		return discountedTextLabel;
	}

	/**
	 * The container's listener is this popup, so pressing the button reaches click with
	 * WidgetId.BUY_BUTTON.
	 */
	private void addBuyButton() {
		Container buttonContainer = new Container();
		buttonContainer.setListener(this);
		buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_LONG, UiAsset.BUTTON_BLUE_LONG_H, WidgetId.BUY_BUTTON, UiText.BUY_BUTTON.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_21)).padBottom(
				-UIProperties.TWO_HUNDRED_FIVE.getValue());
		detailContainer.add(buttonContainer);
	}

	/**
	 * Positioned relative to the popup's centre, so it depends on getWidth and getHeight at layout
	 * time.
	 */
	private void addCross() {
		Image image = new TextureAssetImage(getCross());
		image.setX(getWidth() / 2 - UIProperties.ONE_HUNDRED_AND_SIXTY_FOUR.getValue());
		image.setY(getHeight() / 2 + UIProperties.NINETY_FIVE.getValue());
		addActor(image);
	}

	private void addArrow() {
		Image image = new TextureAssetImage(getArrow());
		if (isMoneyPlan) {
			image.setX(getWidth() / 2 - UIProperties.FIFTY.getValue());
		} else {
			image.setX(getWidth() / 2 - UIProperties.THIRTY.getValue());
		}
		image.setY(getHeight() / 2 + UIProperties.NINETY.getValue());
		addActor(image);
	}

	/**
	 * Each item with a positive quantity gets a fixed-size tile holding an icon and a label. The
	 * label starts as the quantity plus the raw item id and is overwritten by whichever type
	 * branch matches. A skin item whose AssetSkin lookup returns null keeps that default label and
	 * gets no icon.
	 */
	private void addPlanDetails() {
		VerticalContainer planContainer = new VerticalContainer();
		Container planContainerList = new Container();
		VerticalContainer resourceDetail = null;
		Label resourceDetailLabel = null;
		List<PlanItem> planitems = bundlePack.getPlanItems();
		int count = 0;
		for (PlanItem item : planitems) {
			if (item.quantity > 0) {
				resourceDetail = new VerticalContainer();
				resourceDetail.setBackground(getPlanTile());
				resourceDetailLabel = new CustomLabel(item.quantity + " " + item.getItemId(), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
				// Protection items are left to their own branch below. Units get the unit icon
				// scaled by 1.3, and other assets use their market texture at a fixed size.
				if (item.isAsset() && !item.isProtection()) {
					Asset asset = AssetHelper.getAsset(item.getItemId());
					if(asset.isUnit()){
						TextureAssetImage texture = ResearchBuildingPopUp.getTextureUnitIcon(asset.id, 1);
						texture.setScale(1.3f);
						resourceDetail.addImage(texture, false).expand().bottom().padRight(UIProperties.TWENTY.getValue());
					} else {
						TextureAssetImage texture = new TextureAssetImage(asset.getMarketTextureAsset());
						resourceDetail.addImage(texture).size(UIProperties.ONE_HUNDRED.getValue(), UIProperties.ONE_HUNDRED.getValue()).expand().bottom().padBottom(-UIProperties.TWENTY_FIVE.getValue());
					}
					resourceDetailLabel.setText(item.quantity + " " + Utilities.toUpperCase(IntlTranslation.getTranslation(asset.name)));
				}
				if (item.isResource()) {
					DbResource.Resource resource = DbResource.findByID(item.getItemId());
					TextureAssetImage texture = new TextureAssetImage(ShopCategory.getResourceTapjoyTextureAsset(resource));
					resourceDetail.addImage(texture)
							.size(UIProperties.ONE_HUNDRED_AND_FIFTY.getValue(), UIProperties.ONE_HUNDRED_AND_FIFTY.getValue()).expand().bottom()
							.padRight(UIProperties.FIVE.getValue()).padBottom(-UIProperties.FIFTY_FIVE.getValue());
					resourceDetailLabel.setText(item.quantity + " " + Utilities.toUpperCase(IntlTranslation.getTranslation(resource.getAbsoluteName())));
				}
				if (item.isProtection()) {
					TextureAssetImage texture = new TextureAssetImage(ProtectionItem.getMarketTextureAsset());

					resourceDetail.addImage(texture).size(UIProperties.NINETY.getValue(), UIProperties.NINETY.getValue()).expand()
							.bottom().padBottom(-UIProperties.TEN.getValue()).padRight(UIProperties.TEN.getValue());
					// Protection quantity is shown as a number of hours rather than a translated
					// name.
					resourceDetailLabel.setText(item.quantity + UiText.HOUR.getText() + " " + UiText.PROTECTION.getText());
				}
				if (item.isSkin()) {
					AssetSkin skin = AssetHelper.getInstance(AssetSkin.class, item.getItemId());
					if (skin != null) {
						Asset asset = AssetHelper.getAsset(skin.assetid);
						TextureAssetImage texture = new TextureAssetImage(asset.getSkinMarketTextureAsset(skin));

						resourceDetail.addImage(texture).size(UIProperties.NINETY.getValue(), UIProperties.NINETY.getValue()).expand()
								.bottom().padBottom(-UIProperties.TEN.getValue()).padRight(UIProperties.TEN.getValue());
						resourceDetailLabel.setText(item.quantity + " "
								+ Utilities.toUpperCase(IntlTranslation.getTranslation(skin.name)));
					}
				}
				resourceDetail.add(resourceDetailLabel).expandX().center().padBottom(UIProperties.TWELVE.getValue()).padRight(UIProperties.TEN.getValue());
				planContainerList.add(resourceDetail).size(UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue(), UIProperties.ONE_HUNDRED_AND_TWENTY.getValue());
				// The grid breaks to a new row after every fourth tile. count 3 gives (3 + 1) % 4
				// == 0, so a row break follows; count 7 does the same.
				if ((count + 1) % 4 == 0 && count != 0) {
					planContainerList.row();
				}
				count++;
			}
		}

		planContainer.add(planContainerList).padBottom(-UIProperties.SIXTY.getValue()).padLeft(UIProperties.TWO.getValue());
		planContainer.setListener(this);
		detailContainer.add(planContainer);
	}

	@Override
	protected void pushRequiredTextureAssets() {

	}

	@Override
	public void click(WidgetId widgetId) {
		super.click(widgetId);
		switch (widgetId) {
		case BUY_BUTTON:
			if (isMoneyPlan) {
				// The purchase type passed on depends on whether the plan is a starter pack.
				bundlePack.completePurchase(bundlePack.isStarterPack() ? Plan.STARTER_PACK : Plan.BUNDLE_PACK);
				stash();
			} else {
				// The check uses getActualCost and puts it in a fresh resource-difference map. If
				// the balance is below it, a shortfall popup opens and the method returns without
				// closing this popup or completing the purchase.
				DbResource.Resource res = bundlePack.getResourceCurrency();
				Map<DbResource.Resource, Integer> resourceCostMap = User.getNewResourceDifferenceMap();
				resourceCostMap.put(res, (int) (bundlePack.getActualCost()));
				if (User.getResourceCount(res) < (resourceCostMap.get(res))) {
					JamPopup.show(null, resourceCostMap, JamPopup.JamPopupSource.PLANS, null, null, null);
					return;
				}
				// A gold cost above the confirm threshold opens a confirmation popup that sends
				// CONFIRM_BUNDLE_PURCHASE back to this click method, which completes the purchase
				// there.
				if (res == DbResource.Resource.GOLD) {
					if (resourceCostMap.get(res) > AssetHelper.getConfirmThresholdSpeedupCost()) {
						confirmSpeedupCostPopup = new GenericCharacterMessagePopup(UiText.CONFIRM_GOLD_COST_TITLE.getText(), UiText.CONFIRM_GOLD_COST_TEXT.getText(),
								WidgetId.CONFIRM_BUNDLE_PURCHASE, null, this, WidgetId.BUNDLE_CONFIRMATION_GOLD, true, false);
						PopupGroup.addPopUp(confirmSpeedupCostPopup);
						return;
					}
				}
				bundlePack.completePurchase(bundlePack.isStarterPack() ? Plan.STARTER_PACK : Plan.BUNDLE_PACK);
				stash();
			}
			break;
		// After completing the purchase this case falls through, so stash also runs for
		// CLOSE_BUTTON.
		case CONFIRM_BUNDLE_PURCHASE:
			bundlePack.completePurchase(bundlePack.isStarterPack() ? Plan.STARTER_PACK : Plan.BUNDLE_PACK);
			stash();
			// falls through to CLOSE_BUTTON
		case CLOSE_BUTTON:
			stash();
			break;
		default:
			break;
		}
		// This runs for every click that does not return early, and closes the confirmation popup
		// if one was ever created.
		if(confirmSpeedupCostPopup != null) {
			confirmSpeedupCostPopup.stash();
		}
	}

}
