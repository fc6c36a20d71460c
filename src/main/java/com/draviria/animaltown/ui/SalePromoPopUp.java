/*
 * Builds a sale promotion popup for a PlanItem and picks one of three message layouts from the
 * plan's type: protection, percentage resource fill, or a gold or crystal bonus. Each layout fills
 * the inherited messageContainer and sets timerLabel to a TimerLabel that counts toward the plan's
 * sale expiry. Clicking the shop-now button opens the matching shop view, scrolls it to the sale
 * plan and then stashes the popup. Any other widget id only stashes it.
 */
package com.draviria.animaltown.ui;

import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.TimerLabel;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.Plan;
import com.draviria.animaltown.db.PlanItem;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.GenericCharacterMessagePopup;
import com.draviria.animaltown.ui.popups.Shop;
import com.draviria.animaltown.ui.popups.ShopCategory;
import com.draviria.animaltown.util.Utility;

public class SalePromoPopUp extends GenericCharacterMessagePopup {

	/**
	 * Set by whichever initializer runs, and null until then.
	 */
	protected CustomLabel timerLabel = null;
	/**
	 * Server epoch second at which updateTimer's text next needs refreshing: one hour ahead in the
	 * day view, one minute ahead in the hour view.
	 */
	private long timeToUpdateTimer = 0;
	PlanItem planItem;
	public SalePromoPopUp(PlanItem planItem){
		super(UiText.SALE.getText(),"",WidgetId.SHOP_NOW, UiText.SHOP_NOW.getText(), null, true, false);
		// The popup is its own click listener, so click below receives the shop-now button.
		setListener(this);
		setName(WidgetId.SALE_PROMO_POPUP.getName());
		setWidgetId(WidgetId.SALE_PROMO_POPUP);
		// Cleared before planItem is stored and a layout is added, so only the sale content chosen
		// below appears in the message area.
		messageContainer.clear();
		this.planItem = planItem;
		// Protection is tested first, so a plan that is both protection and percentage-based gets
		// the protection layout.
		if(planItem.getPlan().isProtectionPlan())
			initializeProtectionContainer();
		else if(planItem.getPlan().isResourceinPercentage())
			initializeResourceContainer();
		else
			initializeContainer();
	}
	/**
	 * Writes the remaining sale time into timerLabel after the ENDS_IN prefix, and changes nothing
	 * once the sale has expired. Example: timeLeft of 90000 s exceeds one day, giving 1 day and a
	 * remainder of 3600 s, so index 1 of Utility.timeValues supplies the hours and the next
	 * refresh is 3600 s away.
	 */
	private void updateTimer() {
		long currentEpochTime = Utility.getCurrentEpochTimeOnServer();
		long planExpiryTime = planItem.getPlan().getExpirySaleTime();
		long timeLeft = planExpiryTime - currentEpochTime;
		if(timeLeft > 0)
		{
			String text = "";
			if(timeLeft > 24*60*60)
			{
				int days = (int) (timeLeft / (24*60*60));
				text += days+ " Days  ";
				text += Utility.timeValues[(int) (timeLeft - (days*24*60*60))/3600] + " hours";
				timeToUpdateTimer = Utility.getCurrentEpochTimeOnServer() + 3600;
			}
			else
			{
				// Below one day, the hour count indexes timeValues and the leftover seconds
				// divided by 60 give the minutes index; for example 5400 s gives 1 hour and 30
				// min.
				int hours = (int) (timeLeft /60/60);
				text += Utility.timeValues[hours] + " hours";
				text += Utility.timeValues[(int) (timeLeft - (hours*60*60))/60] + " min";
				timeToUpdateTimer = Utility.getCurrentEpochTimeOnServer() + 60;
			}
			timerLabel.setText(UiText.ENDS_IN.getText() + " " + text);
		}
	}
	@Override
	public void click(WidgetId widgetId){
		switch (widgetId) {
			case SHOP_NOW:
				// Protection sales go to the featured category. Other sales map the item id,
				// upper-cased, to a DbResource.Resource, and Enum.valueOf throws
				// IllegalArgumentException when no constant matches.
				if(planItem.getPlan().isProtectionPlan())
					Shop.getShop().openShopCategoryView("featureds");
				else
					Shop.getShop().openResourceView(DbResource.Resource.valueOf(Utility.toUpperCase(planItem.getItemId())));
				// Runs after either view opens, so the current category is the one just shown.
				Shop.getShop().getCurrentShopCategory().scrollToPlan(planItem.getPlan(),0);
				break;
			default:
				break;
		}
		// Runs for every widget id, including the default branch.
		stash();

	}
	/**
	 * Shows the discount on base shields, then a protection image with the countdown beside it.
	 */
	private void initializeProtectionContainer()
	{
		CustomSkin.FontColor color = CustomSkin.FontColor.GOLDYELLOW;
		CustomLabel percentLabel = new CustomLabel(planItem.salePercentage+"% "+ UiText.OFF.getText()+" "+UiText.ON.getText() + " "+ UiText.BASE_SHIELD.getText() , skin.getStyle(LabelStyleName.HYBREA_24, color));
		messageContainer.add(percentLabel);
		messageContainer.row();
		Container resourceImageContainer = new Container();
		// A fresh Plan with only its id set is passed to the texture lookup to pick the image.
		Plan plan = new Plan();
		plan.id = 12;
		TextureAssetImage planImage = new TextureAssetImage(ShopCategory.getResourcePlanMarketTextureAsset("protection",plan));
		resourceImageContainer.addImage(planImage).height(UIProperties.ONE_HUNDRED.getValue());
		timerLabel = new TimerLabel(planItem.getPlan().getExpirySaleTime(), "", true, skin.getHybrea18LabelStyle(CustomSkin.FontColor.GOLDYELLOW));
		resourceImageContainer.add(timerLabel);
		messageContainer.add(resourceImageContainer).padTop(UIProperties.THIRTY.getValue()).height(UIProperties.EIGHTY.getValue());
	}
	/**
	 * Same layout as the protection one, but the countdown sits between a fuel image and a steel
	 * image.
	 */
	private void initializeResourceContainer()
	{
		CustomSkin.FontColor color = CustomSkin.FontColor.GOLDYELLOW;
		CustomLabel percentLabel = new CustomLabel(planItem.salePercentage+"% "+ UiText.OFF.getText()+" "+UiText.ON.getText() + " "+ UiText.RESOURCE_FILLS.getText() , skin.getStyle(LabelStyleName.HYBREA_24, color));
		messageContainer.add(percentLabel);
		messageContainer.row();
		Container resourceImageContainer = new Container();
		Plan plan = new Plan();
		plan.id = 9;
		TextureAssetImage planImage = new TextureAssetImage(ShopCategory.getResourcePlanMarketTextureAsset("fuel",plan));
		resourceImageContainer.addImage(planImage);
		timerLabel = new TimerLabel(planItem.getPlan().getExpirySaleTime(), "", true, skin.getHybrea18LabelStyle(CustomSkin.FontColor.GOLDYELLOW));
		resourceImageContainer.add(timerLabel);
		// The same Plan object is reused, and its id changes only after the fuel texture has been
		// built.
		plan.id = 7;
		TextureAssetImage planImage1 = new TextureAssetImage(ShopCategory.getResourcePlanMarketTextureAsset("steel",plan));
		resourceImageContainer.addImage(planImage1);
		messageContainer.add(resourceImageContainer).padTop(UIProperties.THIRTY.getValue()).height(UIProperties.EIGHTY.getValue());
	}
	
	/**
	 * Shows the bonus percentage and the resource name stacked beside two resource plan images
	 * joined by a plus sign, followed by the sale text and a red countdown.
	 */
	private void initializeContainer()
	{
		CustomSkin.FontColor color = CustomSkin.FontColor.GOLDYELLOW;
		int planId1 = 3;
		int planId2 = 1;
		// Gold is the default. A case-insensitive match on CRYSTAL switches the colour, the
		// resource name and both plan ids together.
		DbResource.Resource resource = DbResource.Resource.GOLD;
		if(planItem.getItemId().equalsIgnoreCase(DbResource.Resource.CRYSTAL.toString()))
		{
			color = CustomSkin.FontColor.CRYSTALGREEN;
			resource = DbResource.Resource.CRYSTAL;
			planId1 = 21;
			planId2 = 18;
		}
		CustomLabel percentLabel = new CustomLabel(planItem.salePercentage+"%", skin.getStyle(LabelStyleName.HYBREA_24, color));
		CustomLabel moreResourceLabel = new CustomLabel(UiText.MORE.getText() + " "+ resource.getCamelName(), skin.getStyle(LabelStyleName.HYBREA_21, color));
		CustomLabel restOfText = new CustomLabel(UiText.SALE_POPUP_TEXT.getText(), skin.getStyle(LabelStyleName.HYBREA_21, color));

		Container boldTextContainer = new Container();
		VerticalContainer container = new VerticalContainer();
		container.add(percentLabel);
		container.add(moreResourceLabel);
		boldTextContainer.add(container);
		Plan plan = new Plan();
		plan.id = planId1;
		TextureAssetImage planImage = new TextureAssetImage(ShopCategory.getResourcePlanMarketTextureAsset(Utility.toLowerCase(planItem.getItemId()),plan));
		planImage.setScale(.8f);
		// setScale does not change getWidth or getHeight, so the cell is given the scaled size
		// explicitly.
		boldTextContainer.addImage(planImage).size(planImage.getScaleX()*planImage.getWidth(),planImage.getScaleY()*planImage.getHeight()).padLeft(UIProperties.TEN.getValue());
		// The negative left padding pulls the plus sign back toward the first image.
		boldTextContainer.addLabel("+", skin.getStyle(LabelStyleName.HYBREA_24, color)).padLeft(-UIProperties.THIRTY.getValue());
		plan.id = planId2;
		TextureAssetImage planImage1 = new TextureAssetImage(ShopCategory.getResourcePlanMarketTextureAsset(Utility.toLowerCase(planItem.getItemId()),plan));
		planImage1.setScale(.8f);
		boldTextContainer.addImage(planImage1).size(planImage1.getScaleX()*planImage1.getWidth(),planImage1.getScaleY()*planImage1.getHeight()).padLeft(-UIProperties.TEN.getValue());
		messageContainer.add(boldTextContainer).padLeft(UIProperties.THIRTY_FIVE.getValue());
		messageContainer.row();
		messageContainer.add(restOfText);
		// Unlike the other layouts, this timer carries the ENDS_IN prefix and gets its own row
		// below the text.
		timerLabel = new TimerLabel(planItem.getPlan().getExpirySaleTime(), UiText.ENDS_IN.getText(), false, skin.getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMRED));
		messageContainer.row();
		messageContainer.add(timerLabel).padBottom(UIProperties.TWENTY.getValue());
		messageContainer.row();
	}
}
