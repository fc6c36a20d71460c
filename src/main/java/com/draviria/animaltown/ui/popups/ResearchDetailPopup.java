/*
 * Builds the popup for researching one unit. For a regular unit it shows a current-versus-next
 * stats table; for a powerup it shows current and next descriptions. Below that it shows the
 * research cost and time, a lock notice, or nothing, and then either a Start button or live
 * progress with an Instant speed-up button. The constructor reads the unit's levels and whether it
 * is already under research, then builds the layout through one of the initilize methods and
 * addLowerContainer. Clicks, purchase completion and state transitions call back into this object,
 * and act refreshes the ongoing-research widgets every frame. When research ends,
 * afterStateTransition closes this popup and brings up the research building popup.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.IAfterResourcePurchaseActionListener;
import com.draviria.animaltown.actors.IStateTransitionListener;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.actors.UpgradableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.intl.IntlTranslation;
import com.draviria.animaltown.intl.IntlObjGeneratorFactory;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.CustomProgressBar;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.ProgressBar;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.Utility;
import com.draviria.util.Utilities;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener for its own containers, the state listener of the actor under
 * research, and the callback target once a resource purchase finishes.
 */
public class ResearchDetailPopup extends PopUp implements IClickListener, IStateTransitionListener, IAfterResourcePurchaseActionListener {

	private Container buttonContainer;

	protected ProgressBar researchProgressBar;
	protected Label researchProgressBarLabel;
	protected Label speedUpLabel;
	/**
	 * The level fields stay at -1 until the constructor fills them from the unit's user asset;
	 * later, maxLevel and nextLevel may be collapsed to currentLevel.
	 */
	protected int currentLevel = -1;
	int maxLevel = -1;
	int nextLevel = -1;
	/**
	 * True only when the user asset reports a next level that is not -1 and does not exceed
	 * maxLevel.
	 */
	boolean canResearch = false;
	/**
	 * Set when the research center's actor under research has the same asset id as this unit, or
	 * after startResearch succeeds; while true, act and stash touch underResearchActor.
	 */
	protected boolean onGoingResearch = false;
	ResearchCenter researchCenter;
	protected Asset unit;
	UpgradableActor currentActor;
	UserAsset userAsset;
	protected MyPlaceableActor underResearchActor;

	/**
	 * The unit is resolved to its meta actor, and every level and state read in this class comes
	 * from that actor's user asset.
	 */
	public ResearchDetailPopup(ResearchCenter researchCenter, Asset unit) {
		super(getBgAsset(), WidgetId.RESEARCH_DETAIL_POPUP);
		this.researchCenter = researchCenter;
		this.unit = unit;
		currentActor = ResearchCenter.getMetaActorForResearch(unit);
		userAsset = currentActor.userAsset;
		currentLevel = userAsset.getLevel();
		maxLevel = userAsset.getMaxLevel();
		nextLevel = userAsset.getNextLevel();
		String levelString = Utilities.toUpperCase(UiText.LEVEL.getText());
		// Example: current 3, next 4, max 5 makes canResearch true, so the rows compare level 3
		// with 4 and scale the bars to level 5. If next is -1 or above max, next and max both
		// become the current level, so the rows show the same value twice.
		if (nextLevel != -1 && nextLevel <= maxLevel) {
			String s = levelString + nextLevel;
			canResearch = true;
		} else {
			String s = levelString + (currentLevel);
			nextLevel = maxLevel = currentLevel;
		}

		underResearchActor = researchCenter.getMetaActorUnderResearch();
		// Research is shown as ongoing only when the center's busy actor has the same asset id as
		// this unit; research on a different unit leaves this popup in its Start layout.
		if (underResearchActor != null) {
			if (underResearchActor.userAsset.getAsset().id == unit.id) {
				onGoingResearch = true;
			}
		}
		// Only non-powerup units get the separator between the icon and the stats table, because
		// powerups use the description layout instead.
		if (!unit.isPowerup()) {
			TextureAssetImage verticalLine = new TextureAssetImage(getVerticalSepratorAsset());
			verticalLine.setX(UIProperties.SIX_HUNDRED_AND_EIGHTY.getValue());
			verticalLine.setY(UIProperties.TWO_HUNDRED_TWENTY_TWO.getValue());
			addActor(verticalLine);
		}

		if (unit.isPowerup()) {
			initilizeResearchPowerupUnitDetails();
		} else {
			initilizeResearchUnitDetails();
		}
	}

	private static CustomNinePatch getBgAsset() {
		return UiAsset.get("ui/research_info/bg/bgpopupresearchunitinfo", 49, 50, 738, 416, 13, 14, false);
	}

	private static UiAsset getListBgAsset() {
		return UiAsset.get("ui/research_info/bgresearchlistbg.png", 0, 0, 431, 21, false);
	}

	public static UiAsset getVerticalSepratorAsset() {
		return UiAsset.get("ui/research_info/iconvertsep.png", 0, 0, 2, 151, false);
	}

	public static UiAsset getRowProgressBarBG() {
		return UiAsset.get("ui/research_info/bgresearchmeterbase.png", 0, 0, 133, 12, false);
	}

	protected static UiAsset getOnGoingResearchBG() {
		return UiAsset.get("ui/research_info/bgprogress.png", 0, 0, 191, 57, false);
	}

	protected static UiAsset getResearchProgressBarBG() {
		return UiAsset.get("ui/research_info/iconprogressbase.png", 0, 0, 168, 16, false);
	}

	private static UiAsset getBlueBoxBG() {
		return UiAsset.get("ui/research_info/bgbluebox.png", 0, 0, 437, 95, false);
	}

	protected static UiAsset getResearchProgressBarFill() {
		return UiAsset.get("ui/research_info/iconprogressfill.png", 0, 0, 1, 12, false);
	}

	public static UiAsset getLockImage() {
		return UiAsset.get("ui/research_info/iconlock.png", 0, 0, 26, 35, false);
	}

	/**
	 * Builds a row bar ranging from 0 to maximumValue that receives both the current and the next
	 * level value, so the two levels can be drawn against the unit's max-level stat.
	 */
	public static CustomProgressBar getRowProgressBar(int maximumValue, int currentLevelValue, int nextLevelVaue) {
		return new CustomProgressBar(getRowProgressBarBG(), ShopItemInfo.getProgressBarLowerFillAsset(), ShopItemInfo.getProgressBarUpperFillAsset(),
				ShopItemInfo.getProgressBarLowerFillAsset(), null, 0, maximumValue, currentLevelValue, nextLevelVaue, 0.0f, 0.0f);
	}

	private Container getTopRow() {
		Container statsRow = new Container();

		Label.LabelStyle textStyle = skin.getHybrea11LabelStyle(CustomSkin.FontColor.CUSTOMBLUEDARK);
		Label currentLevelText = new CustomLabel(UiText.CURRENT.getText(), textStyle);
		// 16 is libGDX's right alignment, so the header text lines up over the right-aligned value
		// columns that getStatsRow builds.
		currentLevelText.setAlignment(16, 2);
		statsRow.add(currentLevelText).width(UIProperties.THREE_HUNDRED_THIRTY_TWO.getValue()).padRight(UIProperties.SEVEN.getValue()).padTop(0)
				.padBottom(UIProperties.FOUR.getValue());
		Label nextLevelText = new CustomLabel(UiText.NEXT.getText(), textStyle);
		nextLevelText.setAlignment(16);
		statsRow.add(nextLevelText).width(UIProperties.EIGHTY_TWO.getValue()).padRight(0).padTop(0).padBottom(UIProperties.FOUR.getValue());
		return statsRow;
	}

	/**
	 * Returns one table row: a label, an optional bar, and the current and next values. Rows given
	 * a background asset get no left padding, while rows without one are padded by nine so the
	 * labels line up, which lets callers alternate striped and plain rows.
	 */
	protected Container getStatsRow(UiAsset bgUiAsset, String leftText, int currentProgress, int nextLevel, int maxProgress) {
		Container statsRow;

		if (bgUiAsset != null) {
			statsRow = new Container(bgUiAsset);
		} else {
			statsRow = new Container();
		}
		Label leftLabel = new CustomLabel(leftText, (KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class)));
		leftLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
		if (bgUiAsset != null) {

			statsRow.add(leftLabel).width(UIProperties.ONE_HUNDRED_AND_SIXTEEN.getValue()).left().padLeft(0).top();
		} else {
			statsRow.add(leftLabel).width(UIProperties.ONE_HUNDRED_AND_SIXTEEN.getValue()).left().padLeft(UIProperties.NINE.getValue()).top();
		}
		Container progressBarContainer = new Container();

		// A maxProgress of zero or less adds no bar but keeps the empty container, so the value
		// columns stay in place; the supply row relies on this by passing -1.
		if (maxProgress > 0) {
			progressBarContainer.add(getRowProgressBar(maxProgress, currentProgress, nextLevel)).expand().left();
		}
		statsRow.add(progressBarContainer).width(UIProperties.ONE_HUNDRED_AND_FOURTY.getValue()).left().padLeft(UIProperties.TWO.getValue());

		Label currentLevelText = new CustomLabel("" + currentProgress, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18, true));
		currentLevelText.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUELIGHT));
		// A value of zero or below is shown as "NA". For example, a unit whose range is 0 at every
		// level shows NA in both columns.
		if (currentProgress <= 0) {
			currentLevelText.setText("NA");
		}
		currentLevelText.setAlignment(16);
		statsRow.add(currentLevelText).width(UIProperties.SIXTY_SIX.getValue()).padRight(UIProperties.SIX.getValue());
		Label nextLevelText = new CustomLabel("" + nextLevel, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18, true));
		nextLevelText.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUELIGHT));
		if (nextLevel <= 0) {
			nextLevelText.setText("NA");
		}
		nextLevelText.setAlignment(16);
		statsRow.add(nextLevelText).width(UIProperties.EIGHTY_TWO.getValue());
		return statsRow;
	}

	public static Container getIconText(UiAsset icon, String text, CustomSkin.FontColor color) {
		Container iconTextContainer = new Container();
		iconTextContainer.addImage(icon);
		Label textLabel = new CustomLabel(text, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21, true));
		textLabel.setColor(KiwiGame.getSkin().getColor(color));
		iconTextContainer.add(textLabel).padLeft(UIProperties.THREE.getValue()).padBottom(UIProperties.TWO.getValue());
		return iconTextContainer;
	}

	/**
	 * A back button is offered only when no research is running. During research only the close
	 * button exists, so the player cannot go back while the timer view is showing.
	 */
	protected void addTitle() {
		if (onGoingResearch) {
			initTitleAndCloseButton(UiText.RESEARCH.getText() + " " + Utility.toUpperCase(IntlTranslation.getTranslation((unit.name.trim()))),
					titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.EIGHTEEN.getValue(),
					UIProperties.FIFTEEN.getValue(), UIProperties.TWELVE.getValue());
		} else {
			initTitleAndCloseAndBackButton(UiText.RESEARCH.getText() + " " + Utility.toUpperCase(IntlTranslation.getTranslation((unit.name.trim()))),
					titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UiAsset.BACK_BUTTON_BLUE, UiAsset.BACK_BUTTON_BLUE,
					UIProperties.TWELVE.getValue(), UIProperties.TWELVE.getValue(), UIProperties.TWELVE.getValue(), UIProperties.EIGHT.getValue(),
					UIProperties.TWENTY.getValue());
		}
	}

	/**
	 * Each stat is read at three levels: the current and next values fill the columns, and the
	 * max-level value becomes the bar's upper bound. For example, health of 100, 120 and 200 gives
	 * a bar from 0 to 200 with values 100 and 120.
	 */
	protected void initilizeResearchUnitDetails() {
		addTitle();
		Container detailContainer = new Container();
		detailContainer.setListener(this);
		TextureAssetImage image = UnitTrainingInfo.getUnitTextureIcon(unit.id, currentLevel);
		detailContainer.addImage(image).center().left().padTop(UIProperties.FOURTEEN.getValue()).padLeft(UIProperties.FOURTY_FIVE.getValue())
				.padBottom(UIProperties.EIGHTY.getValue());

		VerticalContainer statsContainer = new VerticalContainer();
		statsContainer.defaults().expandX().left().top();
		Container topStatsRow = getTopRow();
		statsContainer.add(topStatsRow);
		int currentLevelHealth = unit.getHealth(currentLevel);
		int nextLevelHealth = unit.getHealth(nextLevel);
		int maxLevelHealth = unit.getHealth(maxLevel);
		Container statsHealthRow = getStatsRow(getListBgAsset(), UiText.HEALTH.getText(), currentLevelHealth, nextLevelHealth, maxLevelHealth);
		statsContainer.add(statsHealthRow);

		int currentLevelDPS = unit.getDPS(currentLevel);
		int nextLevelDPS = unit.getDPS(nextLevel);
		int maxLevelDPS = unit.getDPS(maxLevel);
		Container statsDPSRow = getStatsRow(null, UiText.DPS.getText(), currentLevelDPS, nextLevelDPS, maxLevelDPS);
		statsContainer.add(statsDPSRow);

		int currentLevelSpeed = unit.getWalkSpeed(currentLevel);
		int nextLevelSpeed = unit.getWalkSpeed(nextLevel);
		int maxLevelSpeed = unit.getWalkSpeed(maxLevel);
		Container statsSpeedRow = getStatsRow(getListBgAsset(), UiText.SPEED.getText(), currentLevelSpeed, nextLevelSpeed, maxLevelSpeed);
		statsContainer.add(statsSpeedRow);

		int currentLevelRange = unit.getRange(currentLevel);
		int nextLevelRange = unit.getRange(nextLevel);
		int maxLevelRange = unit.getRange(maxLevel);
		Container statsRangeRow = getStatsRow(null, UiText.RANGE.getText(), currentLevelRange, nextLevelRange, maxLevelRange);
		statsContainer.add(statsRangeRow);

		// Supply does not depend on level, so it is shown in both columns, and a max of -1
		// suppresses its bar.
		int supply = unit.getIntProperty("supply");
		Container statsBuildTimeRow = getStatsRow(getListBgAsset(), UiText.SUPPLY.getText(), supply, supply, -1);
		statsContainer.add(statsBuildTimeRow);

		// The stats table has to be fully filled before this call, because addLowerContainer
		// appends the cost or lock row beneath it and then adds the finished layout to the popup.
		addLowerContainer(statsContainer, detailContainer);
	}

	/**
	 * Shared by both detail layouts. It appends a bottom row to the given column, places that
	 * column on the right, adds the Start or ongoing-research controls, and adds everything to the
	 * popup.
	 */
	private void addLowerContainer(VerticalContainer statsContainer, Container detailContainer) {
		VerticalContainer rightContainer = new VerticalContainer();
		rightContainer.setListener(this);
		// There are three cases. If a next level exists and the center is at least the current
		// level, cost and time are shown. If the center is below the current level, the lock row
		// is shown. Otherwise an empty expanding cell keeps the buttons in the same position.
		if (canResearch && canResearch(currentLevel)) {
			AssetState state;
			// If the asset is already in an upgrade state, that state's cost and time are used;
			// otherwise they come from the actor's upgrade state. Either way they are looked up at
			// the current level.
			if (userAsset.getState().isUpgradeState()) {
				state = userAsset.getState();
			} else {
				state = currentActor.getUpgradeState();
			}
			long researchTime = state.getLongProperty("activitytime", 0l, currentLevel);
			HashMap<DbResource.Resource, Integer> costMap = state.getAssetStateCost(currentLevel);
			int crystalCost = 0;
			// Any resource missing from the cost map counts as zero rather than failing on a null
			// unbox.
			if (costMap.containsKey(DbResource.Resource.CRYSTAL)) {
				crystalCost = costMap.get(DbResource.Resource.CRYSTAL);
			}
			int steelCost = 0;
			if (costMap.containsKey(DbResource.Resource.STEEL)) {
				steelCost = costMap.get(DbResource.Resource.STEEL);
			}
			int fuelCost = 0;
			if (costMap.containsKey(DbResource.Resource.FUEL)) {
				fuelCost = costMap.get(DbResource.Resource.FUEL);
			}

			// The activitytime property is multiplied by 1000 before formatting; for example, 90
			// becomes 90000 for the duration text.
			String stringTime = Utility.getTimeTextFromDuration(researchTime * 1000);
			Container inventoryDetailContainer = new Container();
			inventoryDetailContainer.add(getIconText(UiAsset.POPUP_TIME_ICON, stringTime, CustomSkin.FontColor.TIMERBLUE)).expand().bottom().left();

			// A positive crystal cost is shown on its own. Otherwise steel and fuel are both
			// shown, even when one of them is zero.
			if (crystalCost > 0) {
				inventoryDetailContainer.add(getIconText(UiAsset.POPUP_CRYSTAL_GLOW_ICON, NumberFormat.getInstance().format(crystalCost),
						CustomSkin.FontColor.CRYSTALGREEN)).expand().bottom().left();
			} else {
				inventoryDetailContainer.add(
						getIconText(UiAsset.POPUP_STEEL_ICON, NumberFormat.getInstance().format(steelCost), CustomSkin.FontColor.WHITE)).expand()
						.bottom().left();
				inventoryDetailContainer.add(
						getIconText(UiAsset.POPUP_FUEL_ICON, NumberFormat.getInstance().format(fuelCost), CustomSkin.FontColor.OILORANGE))
						.expand().bottom().left();
			}

			statsContainer.add(inventoryDetailContainer).expand().fill().bottom().padBottom(UIProperties.TEN.getValue()).padLeft(UIProperties.TEN.getValue());
		} else if (!canResearch(currentLevel)) {
			statsContainer.add(getlockContainer()).expand().left().bottom().padBottom(UIProperties.TWELVE.getValue()).padLeft(UIProperties.FOUR.getValue());
		} else {
			statsContainer.add(new Container()).expand().bottom();
		}
		// Both branches differ only in top padding, giving a two-pixel shift between the ongoing
		// and idle layouts.
		if (onGoingResearch) {
			rightContainer.add(statsContainer).height(UIProperties.TWO_HUNDRED_NINETY_FIVE.getValue()).expandX().left().top()
					.padTop(UIProperties.TWENTY_EIGHT.getValue()).padLeft(UIProperties.TWENTY_TWO.getValue());
		} else {
			rightContainer.add(statsContainer).height(UIProperties.TWO_HUNDRED_NINETY_FIVE.getValue()).expandX().left().top()
					.padTop(UIProperties.TWENTY_SIX.getValue()).padLeft(UIProperties.TWENTY_TWO.getValue());
		}
		// The Start button is enabled under the same condition that shows the cost row; in every
		// other case it is built disabled.
		if (onGoingResearch) {
			buttonContainer = getOnGoingResearchContainer();
		} else {
			if (canResearch && canResearch(currentLevel)) {
				buttonContainer = getStartButtonContainer(false);
			} else {
				buttonContainer = getStartButtonContainer(true);

			}
		}
		rightContainer.add((buttonContainer)).expand().top().right().padRight(UIProperties.FIFTY_SIX.getValue()).padTop(UIProperties.TEN.getValue());

		detailContainer.add(rightContainer).expand().fill().padLeft(UIProperties.SIX.getValue());
		add(detailContainer).expand().fill();
	}

	/**
	 * The "#" in the requirement text is replaced with the unit's current level, which is the
	 * level that canResearch compares against the center's level.
	 */
	protected Container getlockContainer() {
		Container lockContainer = new Container();
		lockContainer.addImage(getLockImage());
		lockContainer
				.addLabel(UiText.REQUIRE_RESEARCH_LEVEL.getText().replaceAll("#", "" + currentLevel), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18))
				.expand().left().padLeft(UIProperties.FOURTEEN.getValue());
		return lockContainer;
	}

	/**
	 * Powerups always show their icon at level 1. The next description is requested for
	 * currentLevel + 1 whether or not that level is within maxLevel.
	 */
	private void initilizeResearchPowerupUnitDetails() {
		addTitle();
		Container detailContainer = new Container();
		detailContainer.setListener(this);

		Container imageContainer = new Container();
		imageContainer.addImage(UnitTrainingInfo.getUnitTextureIcon(unit.id, 1)).expand().top().padTop(UIProperties.TWENTY.getValue());
		detailContainer.add(imageContainer).width(UIProperties.TWO_HUNDRED_SIXTY_TWO.getValue()).center().left().padTop(UIProperties.FOURTEEN.getValue())
				.padLeft(UIProperties.FOURTY_FIVE.getValue()).padBottom(UIProperties.EIGHTY.getValue());

		VerticalContainer textAndCostContainer = new VerticalContainer();

		VerticalContainer currentTextContainer = new VerticalContainer();
		Label currentLabel = new CustomLabel(UiText.CURRENT.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
		currentLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUEDARK));
		currentTextContainer.add(currentLabel).expandX().left();
		String descriptionCurrentLevelText = UnitTrainingInfo.getUpdatedDescriptionString(unit, currentLevel);
		Label descriptionCurrentLevelTextLabel = new CustomLabel(descriptionCurrentLevelText,
				(KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class)), true);
		descriptionCurrentLevelTextLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUELIGHT));
		descriptionCurrentLevelTextLabel.setWrap(true);
		// The negative top padding pulls the wrapped description up toward its heading.
		currentTextContainer.add(descriptionCurrentLevelTextLabel).width(UIProperties.FOUR_HUNDRED_TWENTY.getValue()).expand().top().left()
				.padTop(-UIProperties.FOUR.getValue()).padLeft(UIProperties.EIGHT.getValue());

		VerticalContainer nextLevelContainer = new VerticalContainer(getBlueBoxBG());
		String descriptionNextLevelText = UnitTrainingInfo.getUpdatedDescriptionString(unit, currentLevel + 1);
		Label nextLabel = new CustomLabel(UiText.NEXT.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
		nextLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUEDARK));
		nextLevelContainer.add(nextLabel).expandX().left().padLeft(UIProperties.FOUR.getValue());
		Label descriptionNextLevelTextLabel = new CustomLabel(descriptionNextLevelText,
				(KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class)), true);
		descriptionNextLevelTextLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUELIGHT));
		descriptionNextLevelTextLabel.setWrap(true);
		nextLevelContainer.add(descriptionNextLevelTextLabel).width(UIProperties.FOUR_HUNDRED_TWENTY.getValue()).expand().top().left()
				.padTop(-UIProperties.FOUR.getValue()).padLeft(UIProperties.TWELVE.getValue());

		textAndCostContainer.add(currentTextContainer).height(UIProperties.ONE_HUNDRED_AND_FIVE.getValue()).expand().fill().top().left()
				.padLeft(-UIProperties.SIX.getValue());
		textAndCostContainer.add(nextLevelContainer).height(UIProperties.ONE_HUNDRED_AND_FIVE.getValue()).expand().fill().top().left()
				.padLeft(-UIProperties.TEN.getValue());

		addLowerContainer(textAndCostContainer, detailContainer);
	}

	/**
	 * A disabled button gets no listener on its container and is also marked disabled, so clicks
	 * on it never reach click().
	 */
	protected Container getStartButtonContainer(boolean disabled) {
		Container buttonContainer = new Container();
		if (!disabled) {
			buttonContainer.setListener(this);

		}
		CustomDisablingTextButton textButton = buttonContainer
				.addTextButton(
						UiAsset.BUTTON_BLUE,
						UiAsset.BUTTON_BLUE_H,
						WidgetId.BUTTON_START,
						UiText.START.getText(),
						(KiwiGame.getSkin().get(TextButtonStyleName.HYBREA_24.getName(), TextButton.TextButtonStyle.class))).getWidget();
		if (disabled) {
			textButton.setDisabled(true);
		}
		return buttonContainer;
	}

	protected Container getOnGoingResearchContainer() {
		return getOnGoingResearchContainer(UIProperties.NINETY_EIGHT.getValue(), UIProperties.TWENTY.getValue());
	}

	/**
	 * Registers this popup as a state listener on the actor under research so that
	 * afterStateTransition runs when research completes. Remaining time is total minus elapsed, in
	 * seconds; for example, 600 − 150 = 450, shown as the duration of 450000.
	 */
	protected Container getOnGoingResearchContainer(float iconPadding, float textPadding) {
		underResearchActor.addStateListener(this);
		Container buttonContainer = new Container();
		buttonContainer.setListener(this);
		long elapsedTimeInSec = underResearchActor.getElapsedTime();
		long totalResearchTime = underResearchActor.getCurrentStateTransitionDuration();
		long timeRemaining = totalResearchTime - elapsedTimeInSec;
		VerticalContainer progressBarContainer = new VerticalContainer(getOnGoingResearchBG());
		researchProgressBarLabel = (Label) progressBarContainer
				.addLabel(Utility.getTimeTextFromDuration(timeRemaining * 1000),
						KiwiGame.getSkin().get(LabelStyleName.HYBREA_21.getName(), Label.LabelStyle.class)).expandX().getWidget();
		researchProgressBarLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.TIMERBLUE));
		// The bar runs from 0 to the total duration, cast to int, and starts at the elapsed
		// seconds; act later moves it forward with updateProgress.
		researchProgressBar = new ProgressBar(getResearchProgressBarBG(), getResearchProgressBarFill(), getResearchProgressBarFill(),
				getResearchProgressBarFill(), 0, (int) totalResearchTime, (int) elapsedTimeInSec, UIProperties.ONE.getValue(), 0.0f, true);
		progressBarContainer.add(researchProgressBar).expand().top();

		buttonContainer.add(progressBarContainer).expand().fill().padRight(UIProperties.THIRTY.getValue());

		Cell<CustomDisablingTextButton> instantButtonCell = buttonContainer.addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, UiAsset.BUTTON_BLUE,
				WidgetId.BUTTON_INSTANT, UiText.INSTANT.getText(),
				((KiwiGame.getSkin().get(TextButtonStyleName.HYBREA_18.getName(), TextButton.TextButtonStyle.class))));
		instantButtonCell.getWidget().getLabelCell().padLeft(textPadding);
		// 8 is libGDX's left alignment; with textPadding it leaves room on the right for the gold
		// cost overlay.
		instantButtonCell.getWidget().getLabel().setAlignment(8);

		Container iconTextContainer = new Container();
		iconTextContainer.setListener(this);
		iconTextContainer.addImage(UiAsset.POPUP_GOLD_ICON);
		// The speed-up cost is computed from the elapsed seconds, so act recomputes it every
		// frame. Costs above 999 are narrowed horizontally to 0.9 so four or more digits fit on
		// the button.
		int speedUpCost = underResearchActor.userAsset.getSpeedCost(elapsedTimeInSec);
		speedUpLabel = (Label) iconTextContainer.addLabel("" + speedUpCost, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18))
				.padLeft(UIProperties.ONE.getValue()).getWidget();
		if (speedUpCost > 999) {
			speedUpLabel.setFontScale(0.9f, 1f);
		}
		speedUpLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
		// The gold icon and cost are placed inside the Instant button itself, offset by
		// iconPadding, instead of being placed in a separate cell.
		instantButtonCell.getWidget().addActor((iconTextContainer).left().padLeft(iconPadding).padBottom(UIProperties.SIXTY.getValue()));
		return buttonContainer;
	}

	@Override
	protected void pushRequiredTextureAssets() {
	}

	/**
	 * Reuses an open research building popup by activating it. Otherwise it creates one through
	 * the intl factory, passing the research center and its asset list together with their
	 * parameter types so the factory can match the constructor.
	 */
	private void showResearchCenterPopUp() {
		PopUp researchBuildingPopup = PopupGroup.findPopUp(WidgetId.RESEARCH_BUILDING_POPUP);
		if (researchBuildingPopup == null) {

			PopupGroup.addPopUp(IntlObjGeneratorFactory.getIntlPopupObj(ResearchBuildingPopUp.class, new Object[] {
					researchCenter, researchCenter.getAssets() }, ResearchCenter.class, List.class));
		} else {
			researchBuildingPopup.activate();
		}
	}

	/**
	 * Research starts only when the center is idle and its level is at least this unit's current
	 * level. Each failed guard shows a different message popup instead.
	 */
	private void startResearch() {
		if (!researchCenter.isUnderResearch()) {

			if (canResearch(currentLevel)) {
				// This popup is passed to the research center; afterResourcePurchaseFinish calls
				// startResearch again, and the guards are checked again on that call.
				researchCenter.startResearch(this, unit.id);
				// The actor under research is read again after starting. Only if one exists is the
				// popup cleared and rebuilt, so the Start layout gives way to the progress and
				// Instant layout.
				underResearchActor = researchCenter.getMetaActorUnderResearch();
				if (underResearchActor != null) {
					onGoingResearch = true;
					clear();
					if (unit.isPowerup()) {
						initilizeResearchPowerupUnitDetails();
					} else {
						initilizeResearchUnitDetails();
					}
				}
			} else {
				PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.ABANDON_TASK_TEXT.getText(), UiText.UPGRADE_RESEARCH_CENTER_TO_UNLOCK_UNITS_MESSAGE
						.getText(), WidgetId.UPGRADE_RESEARCH_CENTER_TO_UNLOCK_UNITS_BUTTON));
			}
		} else {
			PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.ABANDON_TASK_TEXT.getText(), UiText.RESEARCH_ALREADY_IN_PROCESS_MESSAGE.getText(),
					WidgetId.RESEARCH_ALREADY_IN_PROCESS_BUTTON));
		}
	}

	@Override
	public void click(WidgetId widgetId) {
		super.click(widgetId);
		// super.click runs first so the base popup can handle its own widgets before this switch
		// sees the id.
		switch (widgetId) {
		case BUTTON_START:
			startResearch();
			break;
		case BUTTON_INSTANT:
			// If speeding up leaves nothing under research, the popup closes and returns to the
			// research building. Otherwise the Instant button is unchecked so it can be pressed
			// again.
			researchCenter.speedUpResearch();
			if (researchCenter.getMetaActorUnderResearch() == null) {
				stash();
				showResearchCenterPopUp();
			} else {
				((TextButton) widgetId.getActor()).setChecked(false);
			}
			break;
		case BACK_BUTTON:
			stash();
			showResearchCenterPopUp();
			break;

		default:
			break;
		}
	}

	@Override
	public void stash() {
		if (onGoingResearch) {
			underResearchActor.removeListener(this);
		}
		super.stash();
	}

	/**
	 * Compares the research center's level with the given level. For example, a center at level 3
	 * allows a unit at level 3 but not one at level 4.
	 */
	public boolean canResearch(int actorLevel) {
		return (researchCenter.getLevel() >= actorLevel);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (onGoingResearch) {
			long elapsedTimeInSec = underResearchActor.getElapsedTime();
			long totalResearchTime = underResearchActor.getCurrentStateTransitionDuration();
			long timeRemaining = totalResearchTime - elapsedTimeInSec;
			researchProgressBar.updateProgress(elapsedTimeInSec);
			researchProgressBarLabel.setText(Utility.getTimeTextFromDuration(timeRemaining * 1000));
			String speedUpCost = String.valueOf(underResearchActor.userAsset.getSpeedCost(elapsedTimeInSec));
			speedUpLabel.setText(speedUpCost);

		}
	}

	@Override
	public void afterStateTransition(AssetState prevState, MyPlaceableActor actor) {
		onGoingResearch = false;
		stash();
		showResearchCenterPopUp();
	}

	@Override
	public void afterResourcePurchaseFinish() {
		startResearch();
	}
}
