/*
 * Builds a popup with a horizontally scrolling row of daily reward boxes, one per entry in the
 * user's daily bonus reward list, and stamps every box up to today's index as collected. The
 * constructor sets the title and close button and then calls initialize, which walks the rewards
 * once. That pass builds the boxes, counts collected ones into itemsChecked and computes
 * daysToWait, which the counter under the row reads afterwards. The first act call that finds
 * scrollable width scrolls the row toward the collected boxes. Clicks stash the popup for the play
 * button and add an inventory message popup.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.DailyBonusItem;
import com.draviria.animaltown.db.GenericReward;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;

public class DailyBonusPopup extends PopUp{

	public static CustomNinePatch getBgAsset() {
		return UiAsset.getNonFullScreenBg("ui/dailybonus/bg/bgdailybonus", 46, 50, 638, 328, 24, 25, false);
	}
	
	private static UiAsset getCollectedStamp() {
		return UiAsset.get("ui/dailybonus/collectedstamp.png", 0, 0, 180, 129, false);
	}
	
	private static UiAsset getDailyBonusBox() {
		return UiAsset.get("ui/dailybonus/dailybonusbox.png", 0, 0, 180, 129, false);
	}
	
	protected static UiAsset getCounterBg() {
		return UiAsset.get("ui/dailybonus/bgcounter.png", 0, 0, 49, 48, false);
	}
	
	public static UiAsset getGoldImage() {
		return UiAsset.get("ui/dailybonus/gold1.png", 0, 0, 66, 48, false);
	}
	
	ScrollPane scrollPane;
	/**
	 * Cleared after the one-time initial scroll in act, so later frames leave the user's scroll
	 * position alone.
	 */
	boolean firstRender = true;
	/**
	 * Number of boxes drawn as collected; act uses it to choose the starting scroll offset.
	 */
	int itemsChecked = 0;
	/**
	 * Days until the next reward, shown in the counter; it is filled during initialize and is
	 * always at least 1 once that finishes.
	 */
	protected int daysToWait = 0;
	
	public DailyBonusPopup() {
		super(getBgAsset(), WidgetId.DAILY_BONUS_POP_UP);
		setListener(this);
		
		Label.LabelStyle dailyBonusStyle = new Label.LabelStyle(KiwiGame.getSkin()
				.get(LabelStyleName.HYBREA_32.getName(), Label.LabelStyle.class));
		dailyBonusStyle.fontColor.set(Color.BLACK);
		
		initTitleAndCloseButton(UiText.DAILY_BONUS_TITLE.getText(), dailyBonusStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.TWENTY_TWO.getValue(), UIProperties.TEN.getValue(), UIProperties.TWENTY.getValue());
		titleLabel.drawShadow(Color.WHITE);
		initialize();
	}

	@Override
	protected void pushRequiredTextureAssets() { }

	private void initialize() {
		int todayIndex;
		// A retention count of zero or less still gives todayIndex 1, so the first box always
		// shows as collected.
		if(User.userDailyBonus.retentionDayCount() > 0) {
			todayIndex = User.userDailyBonus.retentionDayCount();
		}else {
			todayIndex = 1;
		}
		VerticalContainer dailyBonusDetailContainer = new VerticalContainer(this);
		VerticalContainer dailyBonusContentContainer = new VerticalContainer();
		Container dailyBonusGroupContainer = new Container();

		scrollPane = new ScrollPane(dailyBonusGroupContainer);
		scrollPane.setFadeScrollBars(false);
		scrollPane.setScrollingDisabled(false, true);
		// The loop runs from 1, so the reward index is i-1 and the comparisons against todayIndex
		// stay 1-based.
		for(int i = 1; i<=User.userDailyBonus.rewards.size(); i++) {
			// Only the last box gets no right padding, so the row ends without a trailing gap.
			if(i != User.userDailyBonus.rewards.size()) {
				dailyBonusGroupContainer.add(getCollectItemContainer(User.userDailyBonus.rewards.get(i-1), i, i<= todayIndex)).padRight(UIProperties.FOURTY.getValue());
			}else {
				dailyBonusGroupContainer.add(getCollectItemContainer(User.userDailyBonus.rewards.get(i-1), i, i<= todayIndex));
			}
			// The first box past today whose reward day differs from the retention count sets the
			// wait. For example, retention 3 and reward days 1 to 7 give i=4, day 4, so the wait
			// is 1.
			if(daysToWait==0 && i>todayIndex) {
				daysToWait = User.userDailyBonus.rewards.get(i-1).day - User.userDailyBonus.retentionDayCount();
			}
			if(i<=todayIndex) {
				itemsChecked ++;
			}
		}
		// Falls back to 1 when no later box changed it, for example when every box is already
		// collected.
		if(daysToWait==0){
			daysToWait = 1;
		}
		dailyBonusContentContainer.add(scrollPane).width(UIProperties.SIX_HUNDRED_AND_SIXTY.getValue());
		// Built after the loop because the counter label copies daysToWait when it is created.
		dailyBonusContentContainer.add(getDailyBonustextContainer()).padTop(UIProperties.TEN.getValue());
		dailyBonusDetailContainer.add(dailyBonusContentContainer).height(UIProperties.TWO_HUNDRED_THIRTY.getValue()).expand().top().padRight(8);
		dailyBonusDetailContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.PLAY_DAILY_BONUS_BUTTON, UiText.PLAY.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24)).padTop(UIProperties.TWELVE.getValue());
		add(dailyBonusDetailContainer).expand().top().padTop(UIProperties.FOURTEEN.getValue());
	}

	/**
	 * Lays out the daysToWait number on the counter background, followed by the check-in text.
	 */
	protected Container getDailyBonustextContainer() {
		Container dailyBonusTextContainer = new Container();
		Container collectionCount = new Container(getCounterBg());
		Label daysCount = new Label(""+daysToWait, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
		daysCount.setColor(Color.BLACK);
		collectionCount.add(daysCount).expand().center().padRight(UIProperties.TWO.getValue());
		dailyBonusTextContainer.add(collectionCount);
		Label daysCountText = new Label(UiText.DAILY_BONUS_CHECKIN.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
		daysCountText.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUELIGHT));
		dailyBonusTextContainer.add(daysCountText).padLeft(UIProperties.FIVE.getValue());
		return dailyBonusTextContainer;
	}

	private Container getCollectItemContainer(DailyBonusItem bonusitem, int dayCount, boolean isCollected) {

		VerticalContainer collectItemContainer = new VerticalContainer();
		Container itemContainer = new Container(getDailyBonusBox());
		// Reward types other than ASSET and RESOURCE keep this gold image.
		TextureAssetImage assetImage = new TextureAssetImage(getGoldImage());
		
		switch(GenericReward.RewardType.getRewardType(bonusitem.rewardType)) {
		case ASSET:
			assetImage = ResearchBuildingPopUp.getTextureUnitIcon(bonusitem.getRewardId(), 1);
			break;
		case RESOURCE:
			assetImage = new TextureAssetImage(getGoldImage());
			break;
		default:
			break;
		}
		Container imageContainer = new Container();
		Container countContainer = new Container();
		// The negative top padding lifts the icon above the box's centre.
		imageContainer.addImage(assetImage).height(UIProperties.FOURTY_EIGHT.getValue()).width(UIProperties.SIXTY_SIX.getValue()).expand().center().padTop(-UIProperties.TEN.getValue());
		Label itemCount = new Label(UiText.X.getText()+bonusitem.quantity, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24, true));
		// Negative bottom and right padding push the quantity past the box's lower-right corner.
		// Stacking it with the image overlays the two.
		countContainer.add(itemCount).expand().right().bottom().padBottom(-UIProperties.THIRTY.getValue()).padRight(-UIProperties.TWENTY.getValue());
		itemContainer.stack(imageContainer, countContainer);
		collectItemContainer.add(itemContainer);
		// Every "#" in the day text is replaced by the 1-based day number.
		Label dayCountLabel = new Label(UiText.DAY.getText().replaceAll("#", dayCount+""), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
		dayCountLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUEDARK));
		collectItemContainer.add(dayCountLabel).padTop(-UIProperties.SIX.getValue());
		// Both overlays are added as raw actors at fixed offsets, outside the container's layout.
		// The first is a copy of the box tinted black at 70% alpha, and the second is a stamp
		// group rotated 13 degrees.
		if(isCollected) {
			TextureAssetImage checkedImage = new TextureAssetImage(getDailyBonusBox());
			checkedImage.setColor(0.0f, 0.0f, 0.0f, 0.7f);
			checkedImage.setY(UIProperties.THIRTY_THREE.getValue());
			checkedImage.setX(-UIProperties.TWO.getValue());
			collectItemContainer.addActor(checkedImage);
			Container collectedStampContainer = new Container(getCollectedStamp());
			Label collectedLabel = new Label(UiText.COLLECTED.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
			collectedLabel.setColor(0.29411766f, 0.9137255f, 0.078431375f, 1f);
			collectedStampContainer.add(collectedLabel).padBottom(UIProperties.TEN.getValue());
			Group collectedStamp = new Group();
			collectedStamp.addActor(collectedStampContainer);
			collectedStamp.rotate(13);
			collectedStamp.setX(UIProperties.TEN.getValue());
			collectedStamp.setY(UIProperties.TEN.getValue());
			collectItemContainer.addActor(collectedStamp);
		}
		return collectItemContainer;
	}

	@Override
	public void act(float delta) {
		// getMaxX stays 0 until the pane has content wider than itself, so this check repeats
		// every frame until scrolling is possible. With the gold width of 66 and padding p, three
		// checked items give an offset of (3-1)*2*(66+p).
		if(firstRender && scrollPane.getMaxX()>0) {
			firstRender = false;
			scrollPane.setScrollX((itemsChecked -1) * 2 *(getGoldImage().getWidth() + UIProperties.FOURTY.getValue()));
		}
		super.act(delta);
	}
	
	@Override
	public void click(WidgetId widgetId) {
		switch (widgetId) {
		case PLAY_DAILY_BONUS_BUTTON:
			// Only the play button stashes the popup here.
			this.stash();
			break;
		default:
		}
		// This runs for every clicked widget, not just the play button, before the parent's click
		// handling.
		PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.DAILY_BONUS_REWARD_INVENTORY_TITLE.getText(), UiText.DAILY_BONUS_REWARD_INVENTORY_TEXT.getText(), WidgetId.DAILY_BONUS_INVENTORY_BUTTON));
		super.click(widgetId);
	}
}
