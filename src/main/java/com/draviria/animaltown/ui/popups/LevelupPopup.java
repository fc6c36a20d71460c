/*
 * Shows the level-up popup: the constructor stores the reward data and new level, then builds the
 * whole layout at once through initializePopup. The level number sits on a glow image and grows
 * from 0.45 to full size through LabelScaleUpAction, which resizes the glow cell and label that
 * addLevelUpText creates and stores in fields. Resource amounts and asset rewards appear in a tile
 * at the bottom, and an announcer character slides in from the left. Pressing CLOSE_BUTTON stashes
 * the popup and, on levels chosen by the rate-popup schedule, queues one of two rating popups.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.Level;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.intl.IntlObjGeneratorFactory;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;

import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

public class LevelupPopup extends PopUp implements IClickListener {
	private TextureAssetImage announcerImage;
	/**
	 * Created in addLevelUpText and read by LabelScaleUpAction, which invalidates it on every
	 * frame of the animation so the glow cell's new size is laid out again.
	 */
	Container glowImageContainer;
	/**
	 * The glow image's cell; the scale action calls size on it each frame, so it must be set
	 * before the action first runs.
	 */
	Cell<TextureAssetImage> imageCell;
	CustomSkin skin = KiwiGame.getSkin();
	Map<DbResource.Resource, Integer> levelUpResourceRewards;
	List<Asset> unlockedAssets;
	ObjectIntMap<Asset> levelUpAssetRewards;
	/**
	 * Kept so that click can check the reached level against the rating schedule after the popup
	 * closes.
	 */
	Level newLevel;
	
	public static UiAsset getFlare(){
		// The whole 618 by 291 region of the burst texture, placed behind the level number.
		return UiAsset.get("ui/levelup/burst.png", 0, 0, 618, 291, false);
	}
	
	public static UiAsset getGlow(){
		return UiAsset.get("ui/levelup/glow.png", 0, 0, 338, 338, false);
	}
	
	public LevelupPopup(Map<DbResource.Resource, Integer> levelUpResourceRewards, List<Asset> unlockedAssets, ObjectIntMap<Asset> levelUpAssetRewards,
			Level newLevel){
		// The popup reuses the victory background from the end-of-attack popup.
		super(EndAttackVictoryDefeatPopup.getWinBgAsset(), WidgetId.LEVEL_UP_POPUP);
		this.levelUpResourceRewards = levelUpResourceRewards;
		this.unlockedAssets = unlockedAssets;
		this.levelUpAssetRewards = levelUpAssetRewards;
		this.newLevel = newLevel;
		// Every argument is dereferenced during layout: newLevel.level is read, the resource map
		// is queried with get and the asset map is iterated, so none of them may be null.
		initializePopup(levelUpResourceRewards, unlockedAssets, levelUpAssetRewards, newLevel);
	}
	
	protected void initializePopup(Map<DbResource.Resource, Integer> levelUpRewards, 
			List<Asset> unlockedAssets, ObjectIntMap<Asset> levelUpAssetRewards, Level newLevel){
		initTitleAndCloseButton(UiText.LEVEL_UP.getText(), titleLabelStyle,  
				this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.EIGHTEEN.getValue(),
				UIProperties.FIFTEEN.getValue(), UIProperties.FIFTEEN.getValue());
		addLevelUpText(newLevel);
		addRewardsTile(levelUpRewards, unlockedAssets, levelUpAssetRewards);
		addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, WidgetId.CLOSE_BUTTON, UiText.RETURN.getText(),
				KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24)).padBottom(UIProperties.THIRTEEN.getValue());
		// Added last, so it is drawn over the flare, number and rewards, because children draw in
		// the order they are added.
		addAnnouncerImageAndText();
	}
	
	protected void addLevelUpText(Level newLevel) {
		TextureAssetImage flareImage = new TextureAssetImage(getFlare());
		flareImage.setX(UIProperties.EIGHTY_FIVE.getValue());
		flareImage.setY(UIProperties.ONE_HUNDRED_AND_FOURTY_FIVE.getValue());
		addActor(flareImage);
		float containerWidth = UIProperties.THREE_HUNDRED_THIRTY_EIGHT.getValue();
		float containerHeght = UIProperties.THREE_HUNDRED_THIRTY_EIGHT.getValue();
		// Start scale shared by the font and the glow; for a 338 side the glow cell starts at 338
		// × 0.45 = 152.1 and grows to 338 over 0.7 seconds.
		float scale = 0.45f;
		LabelScaleUpAction action = new LabelScaleUpAction();
		action.setDuration(0.7f);
		action.setContainerSize(containerWidth, containerHeght);
		action.setScale(scale, scale);
		Container textContainer = new Container(containerWidth, containerHeght);
		glowImageContainer = new Container();
		TextureAssetImage glow = new TextureAssetImage(getGlow());
		imageCell = glowImageContainer.addImage(glow);
		
		KiwiGame.getSkin().useOrigFont = true;
		// The number is built from an int, so level 12 shows as "12" with no grouping or locale
		// formatting.
		Label completeTextLabel = new CustomLabel(""+newLevel.level, new Label.LabelStyle(KiwiGame.getSkin().get("level_number", Label.LabelStyle.class)));
		// Alignment 1 is libGDX's Align.center, keeping the number centred as its font scale
		// grows.
		completeTextLabel.setAlignment(1);
		completeTextLabel.addAction(action);
		// Setting the small scale now avoids one frame at full size before the action's begin
		// runs.
		completeTextLabel.setFontScale(scale);
		// The stack puts the glow under the label, and both fill the fixed-size container, so
		// their shared centre stays put while they grow.
		textContainer.stack(glowImageContainer, completeTextLabel).expand().fill();
		textContainer.setX(UIProperties.TWO_HUNDRED_TWENTY_FIVE.getValue());
		textContainer.setY(UIProperties.ONE_HUNDRED_AND_TWENTY.getValue());
		addActor(textContainer);
	}
	
	protected void addAnnouncerImageAndText(){
		announcerImage = new TextureAssetImage(getQuestCompleteAnnouncer());
		// Starting x equals minus the image width, so the announcer's right edge begins at the
		// popup's left edge and then slides right.
		announcerImage.setX(-UIProperties.THREE_HUNDRED_SIXTY_ONE.getValue());
		announcerImage.setY(-UIProperties.TWO_HUNDRED_FOURTY.getValue());
		// Waits 0.2 seconds, then moves to x = -106 over 0.3 seconds; y stays the same, so the
		// motion is horizontal only.
		announcerImage.addAction(Actions.delay(0.2f, Actions.moveTo(-UIProperties.ONE_HUNDRED_AND_SIX.getValue(),-UIProperties.TWO_HUNDRED_FOURTY.getValue(), 0.3f)));
		addActor(announcerImage);
	}
	
	private GameAssetManager.TextureAsset getQuestCompleteAnnouncer() {
		String defaultImagePath = Config.ASSET_FOLDER_CHARACTERS + "/averyneutral.png";
		// The region size is rounded from the UI property values because the texture region takes
		// whole pixels.
		return GameAssetManager.TextureAsset.get(defaultImagePath, 0, 0, Math.round(UIProperties.THREE_HUNDRED_SIXTY_ONE.getValue()),
				Math.round(UIProperties.SEVEN_HUNDRED_THIRTEEN.getValue()), false);
	}
	
	protected void addRewardsTile(Map<DbResource.Resource, Integer> levelUpRewards, 
			List<Asset> unlockedAssets, ObjectIntMap<Asset> levelUpAssetRewards) {
		VerticalContainer rewardsTile = new VerticalContainer();
		rewardsTile.addImage(EndAttackVictoryDefeatPopup.getBlueDividerAsset()).padLeft(UIProperties.THIRTY.getValue());
		Label rewardLabel = new CustomLabel(UiText.REWARDS.getText(), new Label.LabelStyle(KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18)));
		rewardLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
		rewardsTile.add(rewardLabel).padTop(-UIProperties.EIGHTEEN.getValue()).padLeft(UIProperties.TWENTY_EIGHT.getValue());
		
		Container rewardsDetailContainer = new Container();
		Container resourceAwardContainer = new Container();
		// Counts the resource entries shown so far; a row break is added once two are placed, so
		// no row holds more than two. With all four present, steel and gold fill row one and fuel
		// and medal fill row two.
		int cellAdded = 0;
		
		// A missing or non-positive amount is skipped entirely, so no icon or label appears for
		// it.
		if (levelUpRewards.get(DbResource.Resource.STEEL) != null && levelUpRewards.get(DbResource.Resource.STEEL) > 0) {
			resourceAwardContainer.addImage(EndAttackVictoryDefeatPopup.getSteelIconAsset());

			// NumberFormat uses the default locale, so 12500 shows as "+12,500" in an English
			// locale.
			Label steelAwardedLabel = new CustomLabel("+" + NumberFormat.getInstance().format(levelUpRewards.get(DbResource.Resource.STEEL)),
					KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24, true));
			steelAwardedLabel.setAlignment(8, 4);
			steelAwardedLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.WHITE));
			resourceAwardContainer.add(steelAwardedLabel).padLeft(UIProperties.SIX.getValue()).width(UIProperties.NINETY.getValue()).padRight(UIProperties.TWENTY_FOUR.getValue());
			cellAdded += 1;
		}
		
		if (levelUpRewards.get(DbResource.Resource.GOLD) != null && levelUpRewards.get(DbResource.Resource.GOLD) > 0) {
			resourceAwardContainer.addImage(UiAsset.POPUP_GOLD_ICON);
			
			Label goldAwardedLabel = new CustomLabel("" + NumberFormat.getInstance().format(levelUpRewards.get(DbResource.Resource.GOLD)),
					KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24, true));
			goldAwardedLabel.setAlignment(8, 4);
			goldAwardedLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
			resourceAwardContainer.add(goldAwardedLabel).padLeft(UIProperties.SIX.getValue()).width(UIProperties.NINETY.getValue()).padRight(UIProperties.TWENTY_FOUR.getValue());
			cellAdded += 1;
			// Gold can only be the second entry when steel came first, so the break comes straight
			// after it.
			if (cellAdded == 2) {
				resourceAwardContainer.row().padTop(UIProperties.SIX.getValue());
			}
		}
		
		if (levelUpRewards.get(DbResource.Resource.FUEL) != null && levelUpRewards.get(DbResource.Resource.FUEL) > 0) {
			resourceAwardContainer.addImage(EndAttackVictoryDefeatPopup.getFuelIconAsset());

			Label fuelAwardedLabel = new CustomLabel("+" + NumberFormat.getInstance().format(levelUpRewards.get(DbResource.Resource.FUEL)),
					KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24, true));
			fuelAwardedLabel.setAlignment(8, 4);
			fuelAwardedLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.OILORANGE));
			resourceAwardContainer.add(fuelAwardedLabel).padLeft(UIProperties.SIX.getValue()).width(UIProperties.NINETY.getValue()).padRight(UIProperties.TWENTY_FOUR.getValue());
			cellAdded += 1;
		}
		
		
		if (levelUpRewards.get(DbResource.Resource.MEDAL) != null && levelUpRewards.get(DbResource.Resource.MEDAL) > 0) {
			// Covers both steel plus fuel and gold plus fuel, where no break happened earlier.
			if (cellAdded == 2) {
				resourceAwardContainer.row().padTop(UIProperties.SIX.getValue());
			}
			
			resourceAwardContainer.addImage(EndAttackVictoryDefeatPopup.getMedalWonIconAsset());

			Label medalAwardedLabel = new CustomLabel("+" + NumberFormat.getInstance().format(levelUpRewards.get(DbResource.Resource.MEDAL)),
					KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24, true));
			medalAwardedLabel.setAlignment(8, 4);
			medalAwardedLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
			resourceAwardContainer.add(medalAwardedLabel).padLeft(UIProperties.SIX.getValue()).width(UIProperties.NINETY.getValue()).padRight(UIProperties.TWENTY_FOUR.getValue());
			cellAdded += 1;
		}
		
		rewardsDetailContainer.add(resourceAwardContainer).width(UIProperties.TWO_HUNDRED_SEVENTY.getValue());
		
		Container specialRewards = new Container();
		for (ObjectIntMap.Entry<Asset> award : levelUpAssetRewards.entries()) {
			// Entries with a count of zero or less are left out; each remaining one gets its own
			// tile in a single row.
			if (award.value > 0) {
				Container unitDetail = new Container(UnitTrainingMenu.getTrainingQueueBgAsset());
				Stack stack = new Stack();
				Container bgContainer = new Container();
				// The icon follows the asset's current level, as returned by
				// Asset.getAssetCurrentLevel.
				TextureAssetImage unitImage = ResearchBuildingPopUp.getTextureUnitIcon(award.key.id, Asset.getAssetCurrentLevel(award.key));
				bgContainer.addImage(unitImage, 0.9f, 0.9f, false);
				stack.addActor(bgContainer);
				VerticalContainer contentContainer = new VerticalContainer();
				Label countLabel = new CustomLabel("" + award.value, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18, true));
				contentContainer.add(countLabel).expand().top().left().padLeft(UIProperties.FIVE.getValue());
				stack.addActor(contentContainer);
				unitDetail.add(stack).expand().fill();
				// The cell is sized to the training-queue background's own size, cut to whole
				// pixels, so the stacked icon and count fill exactly that box.
				specialRewards.add(unitDetail).size((int) unitDetail.getWidth(), (int) unitDetail.getHeight()).padLeft(UIProperties.SIX.getValue());
			}
		}
		
		// Resources take a 270-wide column on the left and asset rewards a 230-wide column to
		// their right, inside a 90-high row.
		rewardsDetailContainer.add(specialRewards).width(UIProperties.TWO_HUNDRED_THIRTY.getValue()).expand().fill();
		rewardsTile.add(rewardsDetailContainer).height(UIProperties.NINETY.getValue()).expand().fill().padLeft(UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue()).padTop(UIProperties.TEN.getValue());
		add(rewardsTile).expand().bottom().padBottom(UIProperties.TWENTY.getValue()).padRight(UIProperties.THIRTY.getValue());
	}

	@Override
	public void click(WidgetId widgetId) {
		switch(widgetId){
		case CLOSE_BUTTON:
			// The level-up popup is stashed before any rating popup is queued, so the rating popup
			// is added after it is put away.
			stash();
			//popup rating popup
			int startLevel = AssetHelper.getRatePopupStartLevel();
			int recurringLevel = AssetHelper.getRatePopupRecurringLevel();
			// A rating popup is shown at the start level and every recurring interval after it;
			// with start 5 and interval 10 that means levels 5, 15 and 25, but not 10 or 20.
			if((startLevel == newLevel.level) || ((startLevel < newLevel.level) && 
					((newLevel.level - startLevel) % recurringLevel == 0))){
					int ratingThreshold = GameParameter.GameParam.RATING_ACTIVATED.getIntValue(0);
					// A RATING_ACTIVATED value of 0 picks the generic character message with a
					// rate button; any other value builds the internal rating popup through the
					// factory, which takes three string constructor arguments.
					if(ratingThreshold == 0){
						PopUp ratePopup = new GenericCharacterMessagePopup(UiText.RATE_APP_POPUP_TITLE.getText(), 
								UiText.RATE_APP_POPUP_DESC.getText(), 
								WidgetId.RATE_US_BUTTON, 
								WidgetId.RATE_APP_POPUP, 
								UiText.RATE.getText(), 
								null, true);
						PopupGroup.addPopUp(ratePopup);
					}
					else{
						RateAppInternalPopup ratingPopup = IntlObjGeneratorFactory.getIntlPopupObj(RateAppInternalPopup.class, new Object[]{UiText.RATING_POPUP.getText(), UiText.RATING_POPUP_MESSAGE.getText(), "OK"}, String.class, String.class, String.class);							
						PopupGroup.addPopUp(ratingPopup);
					}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The popup does nothing when it gains or loses focus.
	 */
	@Override
	public void unfocus() {
		
	}

	@Override
	public void focus() {
		
	}
	
	// Grows the level number and its glow from the start scale to full size
	private class LabelScaleUpAction extends TemporalAction {

		/**
		 * Set from the text container's size, so the glow at scale 1 fills the container exactly.
		 */
		protected float containerHeight;
		protected float containerWidth;
		private float startScaleX = 0.45f;
		private float startScaleY = 0.45f;
		/**
		 * The end scale is fixed at full size; only the start scale can be changed, through
		 * setScale.
		 */
		private float endScaleX =  1f;
		private float endScaleY =  1f;
		
		protected void setScale(float scaleX, float scaleY) {
			this.startScaleX = scaleX;
			this.startScaleY = scaleY;
		}
		
		protected void setContainerSize(float containerWidth, float containerHeight) {
			this.containerHeight = containerHeight;
			this.containerWidth = containerWidth;
		}
		
		/**
		 * Assumes the action's actor is a Label, since it is cast; adding this action to any other
		 * actor would throw.
		 */
		@Override
		protected void begin() {
			imageCell.size(containerWidth * startScaleX, containerHeight * startScaleY);
			((Label) actor).setFontScale(startScaleX, startScaleY);
			glowImageContainer.invalidate();
		}


		@Override
		protected void update(float percent) {
			// Linear interpolation between start and end: at percent 0.5 with start 0.45 the scale
			// is 0.725, so a 338 side becomes 245.05.
			imageCell.size(containerWidth * (startScaleX + (endScaleX - startScaleX) * percent), containerHeight * (startScaleY + (endScaleY - startScaleY) * percent));
			((Label) actor).setFontScale(startScaleX + (endScaleX - startScaleX) * percent, startScaleY + (endScaleY - startScaleY) * percent);
			glowImageContainer.invalidate();
		}
	}

	@Override
	protected void pushRequiredTextureAssets() {
		
	}

}
